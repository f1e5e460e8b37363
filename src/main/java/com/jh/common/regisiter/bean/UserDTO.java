/*
 * The user inside RegisterReqestDTO, filled by the caller before RegisterNewTask sends it.
 * AccountType has only a setter, so it is read only when the object becomes JSON.
 */
package com.jh.common.regisiter.bean;

/**
 * A user to register.
 */
public class UserDTO {
	private String Id;
	private String Name;
	private String Password;
	private int AccountType;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String Password) {
		this.Password = Password;
	}

	public void setAccountType(int AccountType) {
		this.AccountType = AccountType;
	}
}

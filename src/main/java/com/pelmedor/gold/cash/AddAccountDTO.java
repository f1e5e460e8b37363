/*
 * A setter-only request body that CashTaskManager's bind task fills with the wallet user's id.
 * GoldService posts it to AddAccount and parses the answer as the new AccountDTO.
 */
package com.pelmedor.gold.cash;

/**
 * A bank account to bind: bank, holder, number and type (0 personal, 3 company).
 */
public class AddAccountDTO {
	private String userId;
	private String acntName;
	private String bank;
	private String acntNumber;
	private int type;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAcntName(String acntName) {
		this.acntName = acntName;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setAcntNumber(String acntNumber) {
		this.acntNumber = acntNumber;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * The account picker builds it from the typed gold, the account holder's name, the phone and the
 * account id. Intent extras then carry it to the later screens. GoldService turns it into JSON and
 * adds the user id and the password beside its fields before posting it.
 */
package com.pelmedor.gold.cash;

import java.io.Serializable;

/**
 * An application to turn gold into cash: the gold spent, who draws it, a phone, and the account it goes to.
 */
public class ApplyWithdrawDTO implements Serializable {
	private long gold;
	private String drawer;
	private String phone;
	private String accountId;

	public long getGold() {
		return gold;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}

	public String getDrawer() {
		return drawer;
	}

	public void setDrawer(String drawer) {
		this.drawer = drawer;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}

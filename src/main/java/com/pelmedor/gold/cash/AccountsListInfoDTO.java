/*
 * Wraps the list so the whole set of accounts can go into one Intent extra as a single
 * Serializable.
 */
package com.pelmedor.gold.cash;

import java.io.Serializable;
import java.util.List;

/**
 * The accounts a user can draw cash to.
 */
public class AccountsListInfoDTO implements Serializable {
	private List<AccountDTO> data;

	public List<AccountDTO> getData() {
		return data;
	}

	public void setData(List<AccountDTO> data) {
		this.data = data;
	}
}

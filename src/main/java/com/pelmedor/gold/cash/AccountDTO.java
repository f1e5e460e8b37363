/*
 * Serializable so that accounts can travel between wallet screens in Intent extras; it has getters
 * only.
 */
package com.pelmedor.gold.cash;

import java.io.Serializable;

/**
 * A bound account as the server lists it: M_Item1 its id, M_Item2 the bank and the number's tail
 * ("建设银行尾号1234"), M_Item3 the holder's name.
 */
public class AccountDTO implements Serializable {
	private String M_Item1;
	private String M_Item2;
	private String M_Item3;

	public String getM_Item1() {
		return M_Item1;
	}

	public String getM_Item2() {
		return M_Item2;
	}

	public String getM_Item3() {
		return M_Item3;
	}
}

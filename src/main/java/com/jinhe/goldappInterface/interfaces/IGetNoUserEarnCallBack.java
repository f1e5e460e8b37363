/*
 * A one-method callback that receives the earnings as a list of strings.
 */
package com.jinhe.goldappInterface.interfaces;

import java.util.List;

/**
 * Told the earnings the wallet holds for a user who was not logged in.
 */
public interface IGetNoUserEarnCallBack {

	void doTaskWithData(List<String> stringList);
}

/*
 * Success carries the raw answer JSON, which the listener parses itself.
 */
package com.ixririo.publiccomponent.ad.controller;

/**
 * Hears the end of a LoadADsTask: the answer's JSON when the ads were loaded, or the failure.
 */
public interface ITurnADsLoad {
	void LoadADsSuccess(String resJson);

	void LoadADsFailed();
}

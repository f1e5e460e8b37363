/*
 * Implementers receive the paper and column ids of the column whose mark was cleared.
 */
package com.jh.commercia.Interface;

/**
 * Told when the news home has loaded, and when a column's new-news mark is cleared.
 */
public interface ILoadFinish {

	void loadFinishListener();

	void RemovehasNewListener(String paperId, String partId);
}

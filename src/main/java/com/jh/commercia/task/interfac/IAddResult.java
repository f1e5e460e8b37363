/*
 * Callback whose results are untyped; InitPraiseTask passes its int state boxed.
 */
package com.jh.commercia.task.interfac;

/**
 * Result of a news task: what it produced, or why it failed.
 */
public interface IAddResult {

	void success(Object object);

	void fail(Object object);
}

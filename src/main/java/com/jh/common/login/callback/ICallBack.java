package com.jh.common.login.callback;

/**
 * The answer of a login-side check: the server's success flag, or the failure's message. The same
 * callback as the publishing part's.
 */
public interface ICallBack<T> extends com.jh.publish.task.ICallBack<T> {
}

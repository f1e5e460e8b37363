package com.jh.publish.task;

/**
 * 
  * @ClassName: ICallBack
  * @Description: 回调接口
  *
 */
public interface ICallBack<T>
{

	 /**
	  * The parameter named T is a boolean, not the type parameter. Implementations receive only
	  * the server's IsSuccess flag.
	  */
	 void success(boolean T);
	 
	 void fail(String msg);
}

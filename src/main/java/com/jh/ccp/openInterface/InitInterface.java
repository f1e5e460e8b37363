/*
 * Exposes the chat plugin to the platform as an IInterface singleton. Most methods pass straight
 * through to the CCPAppinit instance for the given context, to HomePagerActivity, or to
 * UpdateMessageObserverList, keeping no state of their own. getNoReadCount instead reads message
 * summaries for the last logged-in user and adds up their counts.
 */
package com.jh.ccp.openInterface;

import android.app.Application;
import android.content.Context;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UpdateMessageObserverList;
import com.jh.chatPlatformInterface.interfaces.IInterface;
import com.jh.chatPlatformInterface.interfaces.INotifyHomepager;
import com.jh.chatPlatformInterface.interfaces.IUpdateMessageObserver;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;

import java.util.List;

/**
 * Description: C重构后面开放给平台的接口
 * 
 */
public class InitInterface implements IInterface {

	private String TAG = "InitInterface";
	
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static InitInterface instance = new InitInterface();

	private InitInterface() {
	}

	public static InitInterface getInstance() {
		return instance;
	}

	@Override
	public boolean getCCPClickable(Context mContext) {
		return CCPAppinit.getInstance(mContext).getCCPClickable();
	}

	@Override
	public void startHomePageActivityFilter(Context context, int index,boolean isCallBack) {
		HomePagerActivity
		.startHomePageActivityFilter(context,
									index,
									isCallBack);
	}

	/**
	 * 获取C意义上，整个CCP插件都可以使用的文件夹
	 * @param context
	 */
	@Override
	public void mkAppDir(Context context) {
		CCPAppinit.getInstance(context).mkAppDir();
	}
	
	/**
	 * CCP app的初始化方法
	 * 
	 * @param application
	 */
	@Override
	public void initApp(Application application, String config) {
		// The config argument is not forwarded; CCPAppinit.initApp receives null in its place.
		CCPAppinit.getInstance(application).initApp(application, null);
	}

	/**
	 * 登陆成功后，CPP初始化socket
	 * 
	 * @param mContext
	 */
	@Override
	public void loginSuccessInitSocket(Context mContext) {
		CCPAppinit.getInstance(mContext).loginSuccessInitSocket();
	}
	
	/**
	 * 重新匿名登陆
	 * 
	 * @param context
	 */
	@Override
	public void reAnonymousLogin(Context context) {
		CCPAppinit.getInstance(context).reAnonymousLogin();
	}

	@Override
	public void setNotifyHomepager(Context mContext, INotifyHomepager mNotifyHomepager) {
		CCPAppinit.getInstance(mContext).setNotifyHomepager(mNotifyHomepager);
	}

	@Override
	public void addObserver(IUpdateMessageObserver observer) {
		UpdateMessageObserverList.getManager().addObserver(observer);
	}

	@Override
	public int getNoReadCount() {
		int unReadCount = 0;
		// This method takes no Context, so it uses AppSystem's context and the last logged-in user
		// id as the summary owner.
		String ownerId = ILoginService.getIntance().getLastUserId();
		List<MessageSummary> list = SummaryDao.getInstance(AppSystem.getInstance().getContext()).findMessageSummarys(ownerId);
		// Adds every summary's count; an empty list gives 0, and counts 3 and 5 give 8.
		for(MessageSummary msg : list){
			unReadCount = msg.getCount() + unReadCount;
		}
		return unReadCount;
	}
}

/*
 * Builds the service endpoint URLs the contact module calls and provides one generic JSON request
 * helper. Each URL is a base address looked up in AddressConfig, by key or through its CBC getter,
 * followed by a fixed service path. The getters look the base up again on every call, while the
 * three public constants capture theirs once when the class loads. request sends a serialized body
 * through the shared web client and unwraps the IsSuccess, Message and Data fields of the
 * response.
 */
package com.jh.contact.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.lang.reflect.Type;

/**
 * 包含所有HTTP请求端的请求路径
 * 
 * 
 */
public class HttpUtils {

	/**
	 * The private constructor keeps this a static-only class.
	 */
	private HttpUtils() {
	}
	
	/**
	 * These are evaluated once during class initialization. If AddressConfig changes afterwards
	 * they keep the old value, unlike the get...URL methods.
	 */
	public static final String AD_URL_BASE = AddressConfig.getInstance().getAddress("JQYXAddress");
	public static final String SNS_BASE = AddressConfig.getInstance().getAddress("SNSAddress");
	public static final String DSS_BASE = AddressConfig.getInstance().getAddress("DSSAddress");
	
	/**
	 * Looks the address up on every call. Callers append their path directly, with no separator
	 * inserted between base and path.
	 */
	private static String getBaseAddress(String key){
		return AddressConfig.getInstance().getAddress(key);
	}

	/**
	 * 广告回复
	 * 
	 * @return
	 */
	@Deprecated
	public static String getAdReplyURL() {
		// Although deprecated, this still returns a URL built the same way as the others.
		return getBaseAddress("JQYXAddress") + "Pelmedor.AMP.ADM.SV.MessageReplySV.svc/GetReply";
	}

	/**
	 * This is the same JQYX message-reply service as the reply URL, with a different method name.
	 */
	public static String getGoldSubledgerURL() {
		return getBaseAddress("JQYXAddress") + "Pelmedor.AMP.ADM.SV.MessageReplySV.svc/GoldSubLedger";
	}

	/**
	 * 获取广场用户历史回话
	 * 
	 * @return
	 */
	public static String getHistorySquareChatURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.ChatQuery.svc/GetSquareHistoryChat";
	}

	/**
	 * 获取话题用户历史回话
	 * 
	 * @return
	 */
	public static String getTopicHistoryChatURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.ChatQuery.svc/GetTopicHistoryChat";
	}

	/**
	 * 获取没有经纬度用户信息
	 * 
	 * @return
	 */
	@Deprecated
	public static String getUserInfosURL() {
		// The CBC base comes from AddressConfig's dedicated getter, not a keyed lookup;
		// getSingleUserInfoURL does the same.
		return AddressConfig.getInstance().getCBCAddress() + "Pelmedor.AMP.CBC.SV.UserSV.svc/GetAppUserInfos";
	}

	public static String getSingleUserInfoURL() {
		return AddressConfig.getInstance().getCBCAddress() + "Pelmedor.AMP.CBC.SV.UserSV.svc/GetUserNameIconDTO";
	}

	/**
	 * 获取场景
	 * 
	 * @return
	 */
	public static String getScenesURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSceneQuerySV.svc/GetScenes";
	}

	/**
	 * 获取联系人
	 * 
	 * @return
	 */
	public static String getSceneUserURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUser";
	}

	/**
	 * 获取联系人
	 * 
	 * @return
	 */
	public static String getAllSceneUserURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetAppSceneUser";
	}

	public static String getSingleUserSceneInfoURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUserInfo";
	}

	/**
	 * 获取附近的人定位信息
	 * 
	 * @return
	 */
	public static String getUserLocationURL() {
		// This is the only endpoint built on the DSS base.
		return getBaseAddress("DSSAddress") + "Pelmedor.AMP.DSS.BP.SocialBP.svc/GetUserLocationList";
	}

	/**
	 * 获取联系人
	 * 
	 * @return
	 */
	public static String getSceneUsersByIndexURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUsersByIndex";
	}

	/**
	 * 获得附近联系人信息
	 * 
	 * @return
	 */
	public static String getNearYouUserURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetOnlineUserCrossApp";
	}

	public static String getAppUserURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetAppRegisterUser";
	}

	/**
	 * 获得广场列表信息
	 * 
	 * @return
	 */
	public static String getCollectedSquareURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppContactQuerySV.svc/GetAllFromContact";
	}

	public static String getCollectSquareURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppContactQuerySV.svc/AddToContact";
	}

	public static String getRemoveSquareURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppContactQuerySV.svc/RemoveFromContact";
	}

	/**
	 * 获得话题列表信息
	 * 
	 * @return
	 */
	public static String getTopicURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.TopicQuerySV.svc/GetAllFromTopic";
	}

	/**
	 * 获得客服
	 * 
	 * @return
	 */
	public static String getAssignServiceUserURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.MessageProxySV.svc/AssignServiceUser";
	}

	/**
	 * 获取业务客服
	 * 
	 * @return
	 */
	public static String assignServiceUserURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.MessageProxySV.svc/AssignAppServiceUser";
	}

	/**
	 * 获取主持人
	 * 
	 * @return
	 */
	public static String getCompereURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.TopicQuerySV.svc/GetTopicUsers";
	}

	/**
	 * 获取自己所属的群组信息
	 * 
	 * @return
	 */
	public static String getUserSquaresURL() {
		// The group endpoints here use short REST-style paths instead of the ".svc/Method" form.
		// Case differs between them ("appsquare" versus "AppSquare"), and each string is sent
		// exactly as written.
		return getBaseAddress("SNSAddress") + "appsquare/usersquares";
	}

	/**
	 * 获取所有群组信息
	 * 
	 * @return
	 */
	public static String getAllSquaresURL() {
		return getBaseAddress("SNSAddress") + "appsquare/index";
	}

	/**
	 * 获取群信息
	 * 
	 * @return
	 */
	public static String getSquareInfoURL() {
		return getBaseAddress("SNSAddress") + "AppSquare/Info";
	}

	/**
	 * 获取群组详情
	 * 
	 * @return
	 */
	public static String getGroupDeltailURL() {
		return getBaseAddress("SNSAddress") + "appsquare/detail";
	}

	/**
	 * 退出群，解散群
	 * 
	 * @return
	 */
	public static String getExitSquareURL() {
		// Group exit, audit and switch settings go back to the ".svc/Method" form.
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSquareUserQuerySV.svc/ExitSquare";
	}

	/**
	 * 审核群组事件
	 * 
	 * @return
	 */
	public static String getAuditSquareEventURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSquareQuerySV.svc/AuditSquareEvent";
	}

	/**
	 * 群组入群审核、群内禁言开关
	 */
	public static String getSetGroupApproveURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSquareQuerySV.svc/SetGroupApprove";
	}

	/**
	 * The gag switch has its own endpoint, separate from the approve switch.
	 */
	public static String getSetGroupGagURL() {
		return getBaseAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppSquareQuerySV.svc/SetGroupGag";
	}

	/**
	 * Posts the request as JSON and returns the answer's Data as the given type; an answer that
	 * is not a success fails with its Message.
	 */
	public static <T> T request(String url, Object req, Type dataType) throws JHException {
		// The body is req serialized by GsonUtil.format, and the call waits for the web client's
		// raw response text.
		String json = ContextDTO.getWebClient().request(url, GsonUtil.format(req));
		// The response must be a JSON object. Malformed text makes the parser throw
		// JsonSyntaxException, and an array or primitive makes getAsJsonObject throw
		// IllegalStateException.
		JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
		// If IsSuccess is absent, get returns null and the call fails with NullPointerException
		// rather than JHException.
		if (!answer.get("IsSuccess").getAsBoolean()) {
			throw new JHException(answer.get("Message").getAsString());
		}
		// Data is deserialized with a fresh default Gson into dataType, for example new
		// TypeToken<List<ContactDTO>>(){}.getType() for a list. A missing Data field yields null.
		return new Gson().fromJson(answer.get("Data"), dataType);
	}
}

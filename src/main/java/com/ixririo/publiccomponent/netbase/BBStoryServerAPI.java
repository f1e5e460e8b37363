/*
 * Abstract base for one server endpoint. It holds the relative path and the response handler, and
 * gives defaults that subclasses override: POST, a JSON content type, an empty body, and parsing
 * into a BasicResponse. BBStoryRestClient reads the request type, absolute URL, body and handler.
 * The handler later calls parseResponse or requestFailed. So setResponseHandler must be called
 * before execution.
 */
package com.ixririo.publiccomponent.netbase;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.util.LogUtils;
import com.pelmedor.commonlib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事相关服务端接口封装抽象类
 */
public abstract class BBStoryServerAPI {

    // POST请求类型
    public static final int HTTP_REQUEST_TYPE_POST = 0x02;
    // GET请求类型
    public static final int HTTP_REQUEST_TYPE_GET = 0X01;
    public static final int HTTP_REQUEST_TYPE_PUT = 0X03;
    // DELETE请求类型
    public static final int HTTP_REQUEST_TYPE_DELETE = 0X04;
    // 无需登录
    public static final int COOKIE_FORBIDDEN = 0x00;
    // 优先登录
    public static final int COOKIE_PREFERED = 0x01;
    // 必须登录
    public static final int COOKIE_REQUIRED = 0x02;

    public final static String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    /**
     * Resolved once when the class loads, from the "MVPAddress" entry of AddressConfig.
     */
    public static final String BASE_URL = AddressConfig.getInstance().getAddress("MVPAddress");


    /**
     * 服务端相对请求路径
     */
    private final String mRelativeURL;
    /**
     * Set by the handler's constructor; stays null until a handler is built for this API.
     */
    private JHResponseHandler mResponseHandler;

    public BBStoryServerAPI(String relativeURL) {
        this.mRelativeURL = relativeURL;
    }

    public void setResponseHandler(JHResponseHandler httpResHandler) {
        mResponseHandler = httpResHandler;
    }

    public String getUrl() {
        return mRelativeURL;
    }

    public JHResponseHandler getResponseHandler() {
        return mResponseHandler;
    }

    /**
     * Always COOKIE_PREFERED in this class; subclasses may override it.
     */
    public int isCookiedRequired() {
        return COOKIE_PREFERED;
    }

    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    protected String getRequestParams() {
        return "";
    }

    /**
     * Returns null when the envelope cannot be read, and BBStoryHttpResponseHandler turns that
     * into the JSON-exception message.
     */
    protected BasicResponse parseResponse(JSONObject json) {
        BasicResponse response = null;
        try {
            LogUtils.getInst().logD("BBSAPI", "response === " + json.toString());
            response = new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * With no Throwable this returns the localized network-unavailable text. Otherwise it returns
     * the error's own message, and content is only logged.
     */
    protected String requestFailed(Throwable error, String content) {
        String errMsg = AppSystem.getInstance().getContext().getString(R.string.errcode_network_unavailable);
        if (error != null) {
            LogUtils.getInst().logW("BBStoryAPI", error.getMessage() + " " + content);
            errMsg = error.getMessage();
        }
        return errMsg;
    }

    /**
     * When error is non-null, content must also be non-null because its text is appended, e.g.
     * "timeout, {...}".
     */
    protected String requestFailed(Throwable error, JSONObject content) {
        String errMsg = AppSystem.getInstance().getContext().getString(R.string.errcode_network_unavailable);
        if (error != null) {
            errMsg = error.getMessage() + ", " + content.toString();
        }
        return errMsg;
    }

    protected String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    protected String getAbsoluteUrl() {
        String res = "";
        // The absolute URL is a prefix plus the relative path. For the com.jh.bbstory package a
        // fixed host is used; every other package uses BASE_URL.
        if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
            String bbstory_url="";
            bbstory_url="http://story.service.example/";
            res = bbstory_url + mRelativeURL;
        } else
            res = BASE_URL + mRelativeURL;
        return res;
    }
}

/*
 * Holds the envelope common to every server reply: the top-level IsSuccess, Message and Code
 * fields. A missing field defaults to false or null instead of throwing. Endpoint responses call
 * super(json) first and then read their own Data, and APIFinishCallback is how a finished call
 * reports back.
 */
package com.ixririo.publiccomponent.netbase;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResponse {

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int TOKEN_EXPIRED = 17;
    private final boolean status;
    private final String msg;
    private final String code;

    public BasicResponse(JSONObject jsonObj) throws JSONException {

        String tagSUCCESS = "IsSuccess";
        String tagMsg = "Message";
        String tagCode = "Code";

        // 获取状态
        if (jsonObj.has(tagSUCCESS)) {
            // If IsSuccess is present but is neither a boolean nor the string "true" or "false",
            // JSONException is thrown.
            status = jsonObj.getBoolean(tagSUCCESS);
        } else {
            status = false;
        }

        // 获取消息
        if (jsonObj.has(tagMsg)) {
            // Null here makes the handler pass an empty string to the callback.
            msg = jsonObj.getString(tagMsg);
        } else {
            msg = null;
        }
        if (jsonObj.has(tagCode)) {
            code = jsonObj.getString(tagCode);
        } else {
            code = null;
        }
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("status = " + status).append(",");
        logBuilder.append("msg = " + msg).append(",");
        logBuilder.append("code = " + code);
        return logBuilder.toString();
    }

    /**
     * response is null when the transport failed or the reply could not be parsed.
     * displayErrMessage is then the only result.
     */
    public static interface APIFinishCallback {
        /**
         * @param response            服务端返回的数据结构
         * @param displayErrMessage   界面显示错误提示, 调用函数时不用判断特定错误码, 使用此字段展示
         *                            友好的错误提示信息.
         */
        public void onRemoteApiFinish(BasicResponse response, String displayErrMessage);
    }
}

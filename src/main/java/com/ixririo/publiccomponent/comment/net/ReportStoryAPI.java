/*
 * Describes one report-story request for the base server API. The constructor fixes the service
 * path and stores the app id, story id and report type, and getRequestParams turns them into the
 * JSON body. Response parsing is left entirely to the base class.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报故事的API
 */
public class ReportStoryAPI extends BBStoryServerAPI {
    /**
     * Report type codes passed as the constructor's type argument and sent unchanged as the Type
     * field.
     */
    public static final int ILLEGAL = 1;

    /**
     * 其它
     */
    public static final int OTHER = 0;

    public static final int JURISPRUDENCE = 3;

    /**
     * 侵权
     */
    public static final int INFRINGEMENT = 2;

    private static final String REPORT_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ReportStory";
    private String mAppId = "";
    private String mStoryId = "";
    private int mType = OTHER;

    public ReportStoryAPI(String appId, String storyId, int type) {
        super(REPORT_PATH);
        mAppId = appId;
        mStoryId = storyId;
        mType = type;
    }

    @Override
    protected String getRequestParams() {
        String request = null;
        JSONObject json = new JSONObject();

        try {
            json.put("AppId", mAppId);
            json.put("StoryId", mStoryId);
            json.put("Type", mType);
            StringBuffer sb = new StringBuffer();
            // The fields are nested under an arg key, so appId "a", storyId "s" and type 2 give
            // {"arg":{"AppId":"a","StoryId":"s","Type":2}}.
            sb.append("{\"arg\":");
            sb.append(json.toString());
            sb.append("}");
            request = sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            request = super.getRequestParams();
        }

        return request;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        return super.parseResponse(json);
    }
}

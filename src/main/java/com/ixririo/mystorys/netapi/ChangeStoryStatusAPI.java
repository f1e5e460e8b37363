/*
 * Sends one audit verdict. The constructor stores the app id, story id, verdict and client type.
 * getRequestParams wraps them in an object under "arg", together with the last logged-in user's
 * id, which it reads when it builds the body. For example, app a1 and story s9 passed give
 * {"arg":{"AppId":"a1","StoryId":"s9","IsPass":true,"ClientType":…,"UserId":…}}.
 */
package com.ixririo.mystorys.netapi;

import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/** An administrator's verdict on a story waiting for audit (StorySV ChangeStoryStatus): passed or rejected. */
public class ChangeStoryStatusAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/ChangeStoryStatus";
    private String mAppId;
    private String mStoryId;
    private boolean mIsPass;
    private int mClientType;

    public ChangeStoryStatusAPI(String appId, String storyId, boolean isPass, int clientType) {
        super(RELATIVE_URL);
        mAppId = appId;
        mStoryId = storyId;
        mIsPass = isPass;
        mClientType = clientType;
    }

    @Override
    protected String getRequestParams() {
        JSONObject arg = new JSONObject();
        try {
            arg.put("AppId", mAppId);
            arg.put("StoryId", mStoryId);
            arg.put("IsPass", mIsPass);
            arg.put("ClientType", mClientType);
            arg.put("UserId", ILoginService.getIntance().getLastUserId());
            return new JSONObject().put("arg", arg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }
}

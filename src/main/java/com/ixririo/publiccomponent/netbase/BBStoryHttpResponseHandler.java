/*
 * Turns the raw HTTP callbacks for one API call into a single onRemoteApiFinish call carrying a
 * parsed response and a display message. The constructor registers this handler on the API, so it
 * must be created before the request is executed. Once a result has been delivered, mApi is
 * cleared, and later success or failure callbacks for the same request are then ignored.
 */
package com.ixririo.publiccomponent.netbase;

import com.jh.common.app.application.AppSystem;
import com.pelmedor.commonlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BBStoryHttpResponseHandler extends JHResponseHandler {

    private BasicResponse.APIFinishCallback mCallback;
    private BBStoryServerAPI mApi;

    public BBStoryHttpResponseHandler(BBStoryServerAPI api, BasicResponse.APIFinishCallback callback) {
        mApi = api;
        mCallback = callback;
        // Registration links the API to this handler; BBStoryRestClient reads it back through
        // getResponseHandler.
        mApi.setResponseHandler(this);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        // A null mApi means an outcome was already delivered, so the failure is dropped.
        if (mApi != null) {
            mCallback.onRemoteApiFinish(null, mApi.requestFailed(error, content));
            mApi = null;
        }
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        super.onSuccess(statusCode, response);

        // A null body is reported with a localized message without calling the API's parser.
        if (response == null) {
            String errMsg = AppSystem.getInstance().getContext().getString(R.string.errcode_network_responseisnull);
            mCallback.onRemoteApiFinish(null, errMsg);
        } else {
            if (mApi == null) {
                return;
            }
            try {
                BasicResponse resp;
                JSONObject json = new JSONObject(response);
                resp = mApi.parseResponse(json);
                String errMsg;
                // A null result means the base parser hit a JSONException. In both the failed and
                // the successful case, the server's own Message is passed through.
                if (resp == null) {
                    errMsg = AppSystem.getInstance().getContext().getString(R.string.errcode_network_jsonexception);
                } else if (!resp.getStatus()) {
                    errMsg = resp.getMessage();
                } else {
                    errMsg = resp.getMessage(); //正常返回msg
                }
                // A null message becomes an empty string, so this path never passes a null text.
                if (mCallback != null)
                    mCallback.onRemoteApiFinish(resp, errMsg == null ? "" : errMsg);
            } catch (JSONException e) {
                e.printStackTrace();
                mCallback.onRemoteApiFinish(null, e.getMessage());
            }
        }
        mApi = null;
    }

}

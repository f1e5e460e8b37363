/*
 * Loads the user's group types for this app and passes them to an IGetUserGroupDataCallback, which
 * must be set through setCallback before the task runs. doTask first resolves an owner id through
 * getAppOwnerType. That method reads a SharedPreferences cache and, on a miss, asks the server and
 * caches the answer. It then posts the app id, login user id and, if the owner id is non-empty,
 * the org id to the SNS GetExistTypesOfUser service. The content of the parsed reply becomes
 * groupIds. Success hands groupIds to the callback and fail hands it null.
 */
package com.jh.commercia.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.commercia.CommerciaApplication;
import com.jh.commercia.bean.GetUserGroupDataRes;
import com.jh.commercia.bean.QureyUserGroupReq;
import com.jh.commercia.bean.ReturnAppGroupDTO;
import com.jh.commercia.task.interfac.IGetUserGroupDataCallback;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 获取用户权限的task
 * */
public class GetUserGroupDataTask extends BaseTask {
    /**
     * The static application instance is used only to open SharedPreferences.
     */
    private Context context = CommerciaApplication.mInstance;
    private IGetUserGroupDataCallback callback;
    /**
     * Stays null when the request fails or the reply does not parse, so success may also deliver
     * null.
     */
    private List<ReturnAppGroupDTO> groupIds;

    public IGetUserGroupDataCallback getCallback() {
        return callback;
    }

    public void setCallback(IGetUserGroupDataCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void doTask() throws JHException {
        try {
            String ownerid = getAppOwnerType();
            JHHttpClient client = ContextDTO.getWebClient();
            // A 10 000 ms connect timeout and one retry for this client.
            client.setConnectTimeout(10 * 1000);
            client.setRetryTimes(1);
            QureyUserGroupReq dto = new QureyUserGroupReq();
            dto.setAppId(AppSystem.getInstance().getAppId());
            dto.setUserId(ILoginService.getIntance().getLoginUserId());
            // Remains null if the request throws, because these request errors are only printed,
            // not rethrown.
            String colomns = null;
            // Both branches send the same request; the only difference is whether the org id is
            // set.
            if (!TextUtils.isEmpty(ownerid)) {
                dto.setOrgId(ownerid);
                try {
                    colomns = client.request(AddressConfig.getInstance().getAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppGroupUserQuerySV.svc/GetExistTypesOfUser", GsonUtil.format(dto));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    colomns = client.request(AddressConfig.getInstance().getAddress("SNSAddress") + "Pelmedor.AMP.SNS.SV.AppGroupUserQuerySV.svc/GetExistTypesOfUser", GsonUtil.format(dto));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // groupIds is assigned only when parsing yields an object.
            GetUserGroupDataRes data = GsonUtil.parseMessage(colomns, GetUserGroupDataRes.class);
            if (data != null) {
                groupIds = data.getContent();
            }
        } catch (ContextDTO.UnInitiateException e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public void fail(String errorMessage) {
        super.fail(errorMessage);
        if (callback != null) {
            callback.arrangeUserGroupData(null);
        }
    }

    @Override
    public void success() {
        super.success();
        if (callback != null) {
            callback.arrangeUserGroupData(groupIds);
        }
    }

    /**
     * Returns the cached owner id when the cache says Personal or Enterprise. Otherwise it fetches
     * the owner type from the FaceShareUrl service and caches it. For example, a cached Personal
     * entry holds an empty owner id, which is non-null, so no network call is made and doTask
     * omits the org id.
     */
    private String getAppOwnerType() throws JHException {
        String ownerid = null;
        SharedPreferences sp = context.getSharedPreferences("publishcontent", Context.MODE_PRIVATE);
        String publishcontent = sp.getString("publishcontent", "");
        // Both branches read the same key; any other value, including the empty default, leaves
        // ownerid null and forces the network lookup.
        if ("Personal".equals(publishcontent)) {
            ownerid = sp.getString("ownerid", null);
        } else if ("Enterprise".equals(publishcontent)) {
            ownerid = sp.getString("ownerid", null);
        }

        // 如果本地缓存拿不到，就去网上拿。
        if (ownerid == null) {
            String resultString = null;
            AppIdOwnerIdTypeDTO ownerInfo = null;
            try {
                JHHttpClient client = ContextDTO.getWebClient();
                
                StringBuilder sb = new StringBuilder();
                // Builds the body {"appId":"<app id>"} by hand.
                sb.append("{\"appId\":\"");
                sb.append(AppSystem.getInstance().getAppId());
                sb.append("\"}");
                
                resultString = client.request(AddressConfig.getInstance().getAddress("FaceShareUrl") + "Pelmedor.AMP.App.SV.ShareInfoSV.svc/GetAppOwnerType",
                        sb.toString());
                // An empty reply is an error; the catch below replaces it with a message-less
                // JHException.
                if (TextUtils.isEmpty(resultString)) {
                    throw new JHException("获取失败");
                } else {
                    ownerInfo = GsonUtil.parseMessage(resultString, AppIdOwnerIdTypeDTO.class);
                }
                // 存入本地sp
                SharedPreferences.Editor editor = context.getSharedPreferences("publishcontent", Context.MODE_PRIVATE).edit();
                // Owner type 0 is cached as Personal with an empty owner id; any other type is
                // cached as Enterprise with the server's owner id.
                if (ownerInfo.getOwnerType() == 0) {
                    editor.putString("publishcontent", "Personal");
                    editor.putString("ownerid", "");
                } else {
                    editor.putString("publishcontent", "Enterprise");
                    editor.putString("ownerid", ownerInfo.getOwnerId());
                }
                // commit writes synchronously, so the cache is in place before the method returns.
                editor.commit();
                
                // Returns the server's owner id in both cases, while the Personal cache holds an
                // empty string, so later calls can differ from this first one.
                ownerid = ownerInfo.getOwnerId();
                
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including the empty-reply case, propagates out of doTask as a new
                // JHException.
                throw new JHException();
            }
        }

        return ownerid;
    }
}

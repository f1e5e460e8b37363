/*
 * Keeps per-user, per-part "has new message" flags in a private preferences file and forwards each
 * change to a registered IMVPMessageNotify listener. Keys combine a fixed prefix, the current user
 * id and the part id; the parent part id only goes to the listener. getInstance opens the file, so
 * it must run before any other method.
 */
package com.ixririo.publiccomponent.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.pelmedor.mvpPublicComponentInterface.interfaces.IMVPMessageNotify;

public class MVPMessageManager {
    private static final String KEY_SP_FILENAME = "cache_mvpmessage_file";
    private final String SP_KEY_HASNEW = "sp_key_hasNew";
    private static MVPMessageManager manager;
    /**
     * Static, and assigned only when the first instance is created.
     */
    private static SharedPreferences sp;

    public static MVPMessageManager getInstance() {
        if (manager == null) {
            manager = new MVPMessageManager();
            sp = AppSystem.getInstance().getContext().getSharedPreferences(KEY_SP_FILENAME,
                    Context.MODE_PRIVATE);
        }
        return manager;
    }

    private void setNewMessageStatus(String partId) {
        SharedPreferences.Editor editor = sp.edit();
        // For user "u1" and part "p9", the key is "sp_key_hasNewu1p9". commit writes synchronously
        // before returning.
        editor.putBoolean(SP_KEY_HASNEW + ContextDTO.getCurrentUserId() + partId, true);
        editor.commit();
    }

    private void removeNewMessageStatus(String partId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_HASNEW + ContextDTO.getCurrentUserId() + partId, false);
        editor.commit();
    }

    public boolean hasNewMessage(String partId) {
        // A key that was never written reads as false.
        return sp.getBoolean(SP_KEY_HASNEW + ContextDTO.getCurrentUserId() + partId, false);
    }

    /**
     * Optional listener; while it is null, only the stored flag changes.
     */
    IMVPMessageNotify messageNotify;

    public void setMVPMessageNotify(IMVPMessageNotify messageNotify) {
        this.messageNotify = messageNotify;
    }

    public void addNewMessage(String parentPartId, String partId) {
        setNewMessageStatus(partId);
        if (null != messageNotify) {
            messageNotify.addNewMessageStatus(parentPartId, partId);
        }
    }

    public void removeNewMessage(Activity activity, String parentPartId, String partId) {
        removeNewMessageStatus(partId);
        if (null != messageNotify) {
            messageNotify.remvoeNewMessageStatus(activity, parentPartId, partId);
        }

    }

}

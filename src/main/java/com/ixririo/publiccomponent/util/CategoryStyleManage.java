/*
 * Stores an app background image address in shared preferences and applies it to a view.
 * putAppLayoutStyle writes the value, turning null into an empty string. setAppBackgroudToView
 * reads it back and loads it into the view only when it is an http or https URL. It passes a
 * default provider that paints the appbackgroundone color.
 */
package com.ixririo.publiccomponent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.pelmedor.commonlib.R;

import java.util.Objects;

public class CategoryStyleManage {
    private static CategoryStyleManage manage = null;
    /**
     * Assigned only on the first getInstance call, so the instance methods work only after going
     * through getInstance.
     */
    private static SharedPreferences sp;

    public static CategoryStyleManage getInstance() {
        if (manage == null) {
            manage = new CategoryStyleManage();
            sp = AppSystem.getInstance().getContext()
                    .getSharedPreferences("appBackground", Context.MODE_PRIVATE);
        }
        return manage;
    }

    public void putAppLayoutStyle(String background) {
        if (TextUtils.isEmpty(background)) {
            // Null and empty both store an empty string, which setAppBackgroudToView then ignores.
            PreferenceUtils.putString(sp, "appBackground", "");
        } else {
            PreferenceUtils.putString(sp, "appBackground", background);
        }
    }

    private String getAppLayoutStyle() {
        return PreferenceUtils.getString(sp, "appBackground");
    }

    public void setAppBackgroudToView(View appbackgroundone) {
        String background = getAppLayoutStyle();
        // Whitespace is trimmed only for the scheme check; the untrimmed value is what loadPhoto
        // receives. Any non-URL value leaves the view untouched.
        if (!TextUtils.isEmpty(background)
                && (background.trim().startsWith("http://") || background.trim().startsWith("https://"))) {
            PhotoManager.DefaultImageProvider defaultImageProvider = Objects.requireNonNull(PhotoManager.getInstance())
                    .new DefaultImageProvider() {
                @Override
                public void applyDefaultImage(View imageView, PhotoManager.PhotoShapeType shapeType, boolean isPlayIcon) {
                    imageView.setBackgroundColor(imageView.getResources().getColor(R.color.appbackgroundone));
                }
            };
            PhotoManager.getInstance().loadPhoto(appbackgroundone, background, PhotoManager.PhotoShapeType.quadrate,
                    defaultImageProvider, true, false);
        }
    }
}

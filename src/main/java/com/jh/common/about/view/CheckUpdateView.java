/*
 * The constructor shows "V" plus the installed version name. The public listener is not attached
 * by the view itself. Once a caller sets it, each click queues a VersionTask with the app id and
 * current version on the shared executor, and the result is shown in a toast.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.bean.ReqVersionDTO;
import com.jh.ccp.bean.VersionRes;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.VersionTask;
import com.jh.common.app.application.AppSystem;
import com.pelmedor.commonlib.R;

/**
 * The about page's version line: shows the installed version; its onClickListener asks the version
 * service whether a newer one is out and says so.
 */
public class CheckUpdateView extends TextView {

	public final OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			ConcurrenceExcutor.getInstance().appendTask(new VersionTask(new ReqVersionDTO(AppSystem.getInstance()
					.getAppId(), AppSystem.getInstance().getVersionName()), new ITaskCallBack() {
				@Override
				public void success(Object obj) {
					// A null or unsuccessful response is sent to fail, so both cases show the same
					// failure toast.
					VersionRes res = (VersionRes) obj;
					if (res == null || !res.isIsSuccess()) {
						fail(obj);
					} else if (res.isNew()) {
						// When a newer version exists, the line's text is replaced with the
						// new-version message, and that same text is shown as the toast.
						setText(getContext().getString(R.string.str_new_version, res.getVersionName()));
						Toast.makeText(getContext(), getText(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), R.string.str_version_newest, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void fail(Object obj) {
					Toast.makeText(getContext(), R.string.str_check_update_fail, Toast.LENGTH_SHORT).show();
				}
			}));
		}
	};

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("V" + AppSystem.getInstance().getVersionName());
	}
}

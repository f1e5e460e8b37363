/*
 * Loads a contact photo by id in doTask and puts the resulting bitmap into the given ImageView in
 * success.
 */
package com.jh.ccp.dao.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.ccp.utils.ContactsProvider;
import com.jh.exception.JHException;

public class LoadPhotoTask extends BaseTask {

	private ImageView view;
	private String photoid;
	private Bitmap bm;
	public LoadPhotoTask(ImageView view,String photoid ) {
		this.view = view;
		this.photoid = photoid;
	}
	@Override
	public void doTask() throws JHException {

		bm = ContactsProvider.getInstance(getContext()).getPhotoBitmap(photoid);
		
	}


	@Override
	public void success() {
		super.success();
		// bm is whatever ContactsProvider returned for photoid; the view is touched only here,
		// after doTask has run.
		view.setImageBitmap(bm);
	}
	@Override
	public void fail(String str) {
		super.fail(str);
	}

}

/*
 * Renders each attachment of an image collection as a PublishPicView above an EditText. The text
 * field writes its text straight back into that attachment's bean as the user types.
 */
package com.jh.publish.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.view.PublishPicView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * The rows of an image collection: each picture with the description typed under it.
 */
public class PublishImageCollectionsAdapter extends PublishBaseAdapter {

	public PublishImageCollectionsAdapter(Context context, List<CompressImageBean> list,
			List<CompressImageBean> imageList, List<CompressImageBean> uploadList) {
		super(context, list, imageList, uploadList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean is final so that this row's text watcher always writes into this attachment.
		final CompressImageBean bean = list.get(position);
		// A new row is built on every call and convertView is ignored, so a recycled EditText
		// never carries an old watcher that would write into the wrong bean.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.addView(new PublishPicView(context, bean));
		EditText detail = new EditText(context);
		detail.setHint(R.string.publish_image_detail_hint);
		// The saved description is set before the watcher is added, so filling the field does not
		// write back into the bean.
		detail.setText(bean.getDetail());
		detail.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Each edit updates the bean at once, so no separate save step is needed before
			// publishing.
			public void afterTextChanged(Editable s) {
				bean.setDetail(s.toString());
			}
		});
		row.addView(detail);
		return row;
	}
}

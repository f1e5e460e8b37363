/*
 * Inflates publish_pic_item for one attachment. It shows a picture decoded at reduced size or a
 * media mark, plus a status label taken from the bean's upload state. The view reads the bean once
 * and does not watch it later.
 */
package com.jh.publish.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.publish.domain.CompressImageBean;
import com.pelmedor.commonlib.R;

/**
 * One attachment of a post in the publish grid: its picture (a mark for audio and video) and how
 * its upload goes.
 */
public class PublishPicView extends FrameLayout {

	public enum PublishAttachType {
		TYPE_PIC, TYPE_AUD, TYPE_VED
	}

	public enum UploadStatus {
		pre, uploading, uploaded, failed
	}

	public PublishPicView(Context context, CompressImageBean bean) {
		super(context);
		inflate(context, R.layout.publish_pic_item, this);
		ImageView image = (ImageView) findViewById(R.id.iv_pic);
		if (bean.getUploadType() == PublishAttachType.TYPE_PIC) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at 1/8 size keeps grid thumbnails small: a 4000x3000 photo becomes 500x375,
			// one sixty-fourth of the pixels.
			options.inSampleSize = 8;
			// decodeFile returns null for a missing or unreadable file, which leaves the image
			// empty.
			image.setImageBitmap(BitmapFactory.decodeFile(bean.getLocalPath_temp() != null ? bean.getLocalPath_temp()
					: bean.getLocalPath(), options));
		} else {
			image.setImageResource(R.drawable.publish_media);
		}
		TextView status = (TextView) findViewById(R.id.tv_status);
		// A pre status sets no text, so the label keeps its layout default.
		if (bean.getUploadStatus() == UploadStatus.uploading) {
			status.setText(bean.getProgress() + "%");
		} else if (bean.getUploadStatus() == UploadStatus.uploaded) {
			status.setText(R.string.publish_uploaded);
		} else if (bean.getUploadStatus() == UploadStatus.failed) {
			status.setText(R.string.publish_upload_failed);
		}
	}
}

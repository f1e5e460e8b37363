/*
 * Stand-in for the advertisement component's in-page ad view (the maker's ad SDK, which no
 * registry serves). It is not that SDK: it shows the first of the ads it is given as an image
 * loaded from the ad's ImageUrl, tells the page once the image is there, and hands clicks on.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AdsViewForIndieApp extends RelativeLayout {
	private AdvertiseShow advertiseShow;
	private AdvertiseClick advertiseClick;

	public AdsViewForIndieApp(Context context) {
		super(context);
	}

	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdvertiseShow(AdvertiseShow advertiseShow) {
		this.advertiseShow = advertiseShow;
	}

	public void setAdvertiseClick(AdvertiseClick advertiseClick) {
		this.advertiseClick = advertiseClick;
	}

	public void clearOldAdvertiseView() {
		removeAllViews();
	}

	public void FillDataByContentPage(List<AdvertiseResponseDTO> advertises, final int type) {
		if (advertises == null || advertises.isEmpty()) {
			return;
		}
		final AdvertiseResponseDTO advertise = advertises.get(0);
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (advertiseClick != null) {
					advertiseClick.advertiseOnClick(advertise, type);
				}
			}
		});
		addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadImage(image, advertise.getImageUrl(), new Runnable() {
			@Override
			public void run() {
				if (advertiseShow != null) {
					advertiseShow.advertiseShowing(AdsViewForIndieApp.this, type);
				}
			}
		});
	}

	public void clickAdvertise(AdvertiseResponseDTO advertise, int type) {
		AdvertiseOperateManager.getInstance().clickAdvertise(getContext(), advertise, type);
	}

	/** Loads the image at url into the view in the background, then runs shown on the main thread. */
	static void loadImage(final ImageView view, final String url, final Runnable shown) {
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			private Bitmap bitmap;

			@Override
			public void doTask() throws JHException {
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				view.setImageBitmap(bitmap);
				shown.run();
			}
		});
	}
}

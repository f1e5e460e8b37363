/*
 * Stand-in for the advertisement component's start-page advertisement (the component is the
 * maker's ad SDK, which no registry serves). It is not that SDK: it asks the ad service (the
 * stand-in server's GetBiddingAD) for the app's advertisements and shows the first one's image
 * full screen; with none listed there is no advertisement. AdvertisementReflection reaches it.
 */
package com.jh.advertisement.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsFisrtPageCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsFisrtPageCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class StartPageAdvertiseManager {
	private static AdvertiseShow advertiseShow;
	private static AdvertiseResponseDTO advertise;

	/**
	 * Returns the view the advertisement will fill, and loads the advertisement in the background;
	 * the start page's IAdsFisrtPageCallBack hears the result.
	 */
	public static View executeStartLoadAdvertiseAndSetAdvertiseShow(final Context context, RelativeLayout advertiseView,
			AdvertiseShow show, View.OnClickListener onClick) {
		advertiseShow = show;
		RelativeLayout view = new RelativeLayout(context);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		view.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setOnClickListener(onClick);
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			private AdvertiseResponseDTO loaded;
			private File file = new File(context.getCacheDir(), "start_advertise");

			@Override
			public void doTask() throws JHException {
				JsonObject request = new JsonObject();
				request.addProperty("AppId", AppSystem.getInstance().getAppId());
				request.addProperty("ADNum", 1);
				String result = ContextDTO.getWebClient().request(AddressConfig.getInstance().getAddress("Advertisement")
						+ "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD", request.toString());
				JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
				if (!answer.get("IsSuccess").getAsBoolean() || answer.getAsJsonArray("Data").size() == 0) {
					throw new JHException("no advertisement");
				}
				loaded = GsonUtil.parseMessage(answer.getAsJsonArray("Data").get(0).toString(), AdvertiseResponseDTO.class);
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(JHHttpClient.readStream(new URL(loaded.getImageUrl()).openStream()));
					out.close();
				} catch (IOException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				IAdsFisrtPageCallBack callBack = AdsFisrtPageCallBackManager.getInstance().getCurrentActivity();
				if (callBack != null) {
					callBack.loadAdsSuccess(loaded, file.getAbsolutePath());
				}
			}

			@Override
			public void fail(String errorMessage) {
				IAdsFisrtPageCallBack callBack = AdsFisrtPageCallBackManager.getInstance().getCurrentActivity();
				if (callBack != null) {
					callBack.loadAdsFailed(errorMessage);
				}
			}
		});
		return view;
	}

	/**
	 * Puts the loaded image into the view and tells the start page that the advertisement is ready.
	 */
	public static void executeFillDataByFirstPage(View advertiseView, AdvertiseResponseDTO advertisebean, String path) {
		advertise = advertisebean;
		((ImageView) ((ViewGroup) advertiseView).getChildAt(0)).setImageDrawable(Drawable.createFromPath(path));
		advertiseShow.advertiseShowing((RelativeLayout) advertiseView, 0);
	}

	/**
	 * Opens the advertisement's link.
	 */
	public static void executeClickAdvertise(View advertiseView) {
		advertiseView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertise.getURL())));
	}

	/**
	 * The stand-in ad service keeps no statistics, so a view is not recorded.
	 */
	public static void executeBrowseAdvertise(View advertiseView, int type) {
	}
}

/*
 * Stand-in for the advertisement component's full-page ad view (the maker's ad SDK, which no
 * registry serves). It is not that SDK: once a page waits for it, it asks the ad service for one
 * ad of its product type, shows its image and title and tells the page that an ad exists; with
 * none listed the page hears nothing.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.List;

public class AdsCommonView extends LinearLayout {
	private int adsProType;
	private IAdsExistCallBack adsExistCallBack;
	private AdvertiseResponseDTO advertise;
	private final TextView title;
	private final ImageView image;

	public AdsCommonView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		title = new TextView(context);
		image = new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertiseOperateManager.getInstance().clickAdvertise(getContext(), advertise, adsProType);
			}
		});
		addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setAdsProType(int adsProType) {
		this.adsProType = adsProType;
	}

	public void setAdsTitleVisibility(int visibility) {
		title.setVisibility(visibility);
	}

	public void setAdsExistCallBack(IAdsExistCallBack callBack) {
		adsExistCallBack = callBack;
		if (callBack == null) {
			return;
		}
		AdvertiseLoadManager.loadAdvertiseInfos(getContext(), adsProType, 1, new IAdvertiseLoadResult() {
			@Override
			public void success(List<AdvertiseResponseDTO> advertiseInfos) {
				if (advertiseInfos == null || advertiseInfos.isEmpty()) {
					return;
				}
				advertise = advertiseInfos.get(0);
				title.setText(advertise.getContent());
				AdsViewForIndieApp.loadImage(image, advertise.getImageUrl(), new Runnable() {
					@Override
					public void run() {
						if (adsExistCallBack != null) {
							adsExistCallBack.notifyAdsExist(1);
						}
					}
				});
			}

			@Override
			public void faild(String errMeg) {
			}
		});
	}

	/** The page shows the ad now. */
	public void showAdvertise() {
		AdvertiseOperateManager.getInstance().browseAdvertise(getContext(), advertise, adsProType);
	}

	public interface IAdsExistCallBack {
		void notifyAdsExist(int flag);
	}
}

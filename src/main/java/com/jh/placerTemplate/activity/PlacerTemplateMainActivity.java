/*
 * Builds the placer template's main screen from the parsed layout and menus and fills its
 * carousels from the app server. onCreate parses menu.xml and layout.xml into shared controllers
 * when they are missing. The recursive build then turns each top-level container into views inside
 * a vertical scroll, and it records and registers on the event bus every carousel it creates. When
 * a carousel exists, a background task fetches the pictures and posts them as a
 * CarouselFigureRepEvent to those carousels. The screen also posts OnPauseEvent on resume and
 * pause, and sends click events to the enterprise screen's openClicked.
 */
package com.jh.placerTemplate.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateMainActivity;
import com.jh.eventControler.EventControler;
import com.jh.exception.JHException;
import com.jh.placerTemplate.analytical.layout.LayoutConfigLoader;
import com.jh.placerTemplate.analytical.layout.LayoutControllerImpl;
import com.jh.placerTemplate.analytical.layout.model.CarouselFigure;
import com.jh.placerTemplate.analytical.layout.model.Container;
import com.jh.placerTemplate.analytical.layout.model.Grid;
import com.jh.placerTemplate.analytical.layout.model.Widget;
import com.jh.placerTemplate.analytical.menu.MenuConfigLoader;
import com.jh.placerTemplate.analytical.menu.MenuControllerImpl;
import com.jh.placerTemplate.placer.widget.carouselFigureView.CarouselFigureView;
import com.jh.placerTemplate.placer.widget.gridView.GridView;
import com.jh.templateinterface.event.CarouselFigureRepEvent;
import com.jh.templateinterface.event.ClickEvent;
import com.jh.templateinterface.event.OnPauseEvent;
import com.jh.templateinterface.model.CarouselFigureDto;
import com.jh.util.GsonUtil;

import java.util.ArrayList;

/**
 * Main screen of the placer template: the containers of the layout asset with their grids of
 * menu items and their carousels, whose pictures the app server lists. Unhandled clicks open
 * what the item stands for, as on the enterprise main screen.
 */
public class PlacerTemplateMainActivity extends Activity {
	/**
	 * Filled only by build during onCreate. It decides whether pictures are fetched and lists the
	 * carousels to unregister in onDestroy.
	 */
	private ArrayList<CarouselFigureView> carousels = new ArrayList<CarouselFigureView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each parser runs only while its controller is missing, so a recreated screen reuses the
		// configuration parsed before.
		if (MenuControllerImpl.getInstance() == null) {
			MenuConfigLoader.newInstance().pase(this, "menu.xml");
		}
		if (LayoutControllerImpl.getInstance() == null) {
			LayoutConfigLoader.newInstance().pase(this, "layout.xml");
		}
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		for (Container container : LayoutControllerImpl.getInstance().getLayout()) {
			page.addView(build(container));
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(page);
		setContentView(scroll);
		// With no carousel in the layout, the server is not asked at all.
		if (!carousels.isEmpty()) {
			ConcurrenceExcutor.getInstance().addTask(new GetCarouselTask());
		}
	}

	/**
	 * Grids and carousels are leaves here, and their child elements are not built. Any other
	 * widget becomes a LinearLayout of its built children, styled only when it is a Container.
	 */
	private View build(Widget widget) {
		if (widget instanceof Grid) {
			return new GridView(this, widget);
		}
		if (widget instanceof CarouselFigure) {
			CarouselFigureView carousel = new CarouselFigureView(this, widget);
			carousels.add(carousel);
			// Registered before the task is queued, so each carousel is subscribed by the time its
			// pictures are posted.
			EventControler.getDefault().register(carousel);
			return carousel;
		}
		LinearLayout box = new LinearLayout(this);
		if (widget instanceof Container) {
			Container container = (Container) widget;
			// Only the exact string "horizontal" makes a row; null or any other value gives a
			// column.
			box.setOrientation("horizontal".equals(container.orientation) ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);
			if (!TextUtils.isEmpty(container.backgroundColor)) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot read.
				box.setBackgroundColor(Color.parseColor(container.backgroundColor));
			}
			// Padding values are passed as given, so they are in pixels.
			box.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, container.paddingBottom);
		}
		for (Widget element : widget.elements) {
			box.addView(build(element));
		}
		return box;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventControler.getDefault().register(this);
		// The event carries this activity on resume and null on pause, so subscribers can tell a
		// shown screen from a paused one.
		EventControler.getDefault().post(new OnPauseEvent(this));
	}

	@Override
	protected void onPause() {
		EventControler.getDefault().unregister(this);
		EventControler.getDefault().post(new OnPauseEvent(null));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Carousels stay registered until destroy, unlike the activity, so they can still receive
		// pictures while the screen is paused.
		for (CarouselFigureView carousel : carousels) {
			EventControler.getDefault().unregister(carousel);
		}
		super.onDestroy();
	}

	public void onEventMainThread(ClickEvent event) {
		// Same routing as the enterprise main screen, with this activity as the fallback context.
		EnterpriseTemplateMainActivity.openClicked(event.getContext() != null ? event.getContext() : this,
				event.getObject());
	}

	/**
	 * Asks the app server for the carousel's pictures and hands them to the carousels.
	 */
	private class GetCarouselTask extends BaseTask {
		/**
		 * Filled by doTask and read by success, which posts it as the event's payload.
		 */
		private ArrayList<CarouselFigureDto> pictures = new ArrayList<CarouselFigureDto>();

		@Override
		public void doTask() throws JHException {
			JsonObject req = new JsonObject();
			req.addProperty("appId", AppSystem.getInstance().getAppId());
			// The request body holds only the app's id, and the reply is parsed as a JSON object.
			JsonObject answer = JsonParser.parseString(ContextDTO.getWebClient().request(
					AddressConfig.getInstance().getAPPAddress() + "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetCarouselFigures",
					req.toString())).getAsJsonObject();
			// IsSuccess false becomes a JHException with the server's Message; a missing IsSuccess
			// field throws a NullPointerException instead.
			if (!answer.get("IsSuccess").getAsBoolean()) {
				throw new JHException(answer.get("Message").getAsString());
			}
			// Data is turned back into text so GsonUtil can parse it as a list of
			// CarouselFigureDto.
			pictures.addAll(GsonUtil.parseList(answer.get("Data").toString(), CarouselFigureDto.class));
		}

		@Override
		public void success() {
			// Every registered carousel receives the same list.
			EventControler.getDefault().post(new CarouselFigureRepEvent(pictures));
		}
	}
}

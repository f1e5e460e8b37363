/*
 * Fetches one app's scenes, tags each with the app id, and replaces the contact_scene cache within
 * the same background run. The callback, when present, receives the fetched list.
 */
package com.jh.contact.task;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's customer-service scenes (AppSceneQuerySV.svc/GetScenes), kept in contact_scene.
 */
public class GetSceneTask extends BaseTask {
	private final String appId;
	private final String appMaster;
	private final ICallBack<List<SceneDTO>> callBack;
	private List<SceneDTO> scenes;

	public GetSceneTask(String appId, String appMaster, ICallBack<List<SceneDTO>> callBack) {
		this.appId = appId;
		this.appMaster = appMaster;
		this.callBack = callBack;
	}

	/**
	 * Refreshes the stored scenes, with no one to tell.
	 */
	public static void getScenes() {
		// appMaster is sent as "" and the callback is null, so success and fail do nothing.
		ConcurrenceExcutor.getInstance().appendTask(new GetSceneTask(AppSystem.getInstance().getAppId(), "", null));
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", appId);
		req.put("appMaster", appMaster);
		scenes = HttpUtils.request(HttpUtils.getScenesURL(), req, new TypeToken<List<SceneDTO>>() {
		}.getType());
		for (SceneDTO scene : scenes) {
			// Cached rows are read back by scene_app_id, so each scene must carry the app id it
			// was requested for.
			scene.setAppId(appId);
		}
		// insertAllAndClearDB drops every cached scene first, so afterwards the table holds only
		// this app's list.
		SceneDBHelper.getInstance().insertAllAndClearDB(scenes);
	}

	@Override
	public void success() {
		// Null-checked because getScenes passes no callback.
		if (callBack != null) {
			callBack.success(scenes);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}

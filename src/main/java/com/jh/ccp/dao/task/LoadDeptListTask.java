/*
 * Reads the org id from appId.xml in the assets and asks the server for that org's departments. It
 * then replaces the whole local dept table with the answer in one transaction. Because the table
 * is cleared and refilled, departments that are gone from the server also disappear locally. No
 * callback is held; the task only refreshes the table.
 */
package com.jh.ccp.dao.task;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * Loads the org's departments from the server into the local dept table.
 */
public class LoadDeptListTask extends BaseTask {
	private final Context context;

	public LoadDeptListTask(Context context) {
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		JsonObject req = new JsonObject();
		req.addProperty("OrgId", AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));
		String answer = ContextDTO.getWebClient().request(HttpUtils.GET_DEPT_LIST, req.toString());
		List<DeptInfoDTO> depts = GsonUtil.parseList(
				GsonUtil.parseMessage(answer, JsonObject.class).get("Data").toString(), DeptInfoDTO.class);
		DBHelper helper = DBHelper.getInstance(context);
		// The delete and the inserts share one transaction. If any step throws, endTransaction
		// runs without setTransactionSuccessful, which rolls back and leaves the old departments
		// in place.
		helper.mDB.beginTransaction();
		try {
			helper.mDB.delete("dept", null, null);
			// An empty list commits an empty table.
			for (DeptInfoDTO dept : depts) {
				ContentValues v = new ContentValues();
				v.put("deptId", dept.getDeptId());
				v.put("deptName", dept.getDeptName());
				v.put("parent_id", dept.getParentId());
				v.put("sort_number", dept.getSortNumber());
				helper.mDB.insert("dept", null, v);
			}
			helper.mDB.setTransactionSuccessful();
		} finally {
			helper.mDB.endTransaction();
		}
	}
}

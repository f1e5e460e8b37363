/*
 * Looks through the SMS inbox for a recent verification code. doTask runs the scan and keeps its
 * result. success hands that to the callback as a single-entry map from sender number to code, or
 * null when nothing matched.
 */
package com.jh.ccp.dao.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanSMSTask extends BaseTask {

	private ITaskCallBack scanCallBack;
	Map<String, String> smsInPhone = null;
	public ScanSMSTask(ITaskCallBack scanCallBack) {
		this.scanCallBack = scanCallBack;
	}

	/**
	 * Messages from the last 24 hours are read newest first, so the first body holding a code wins
	 * and the scan stops there.
	 */
	private Map<String, String> getSmsInPhone() {
		Cursor cur = null;
		try {
			ContentResolver cr = AppSystem.getInstance().getContext()
					.getContentResolver();
			// 读取收件箱中最近一天的短信
			String[] projection = new String[] { "_id", "address", "date",
					"body", "type" };
			// 24*60*60*1000 is 86,400,000 ms, which fits in int before it is subtracted from the
			// long time.
			Long time = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
			String isDate = time.toString();
			String[] args = { isDate };
			Uri uri = Uri.parse("content://sms/inbox");
			cur = cr.query(uri, projection, " date >= ? ", args, "date desc");
			// query() may return null, so the cursor is checked first.
			if (cur != null && cur.moveToFirst()) {
				int index_PhoneNumber = cur.getColumnIndex("address");
				int index_Body = cur.getColumnIndex("body");
				do {
					String strAddress = cur.getString(index_PhoneNumber);
					String strbody = cur.getString(index_Body);
					// Spaces and the +86 prefix are removed, so "+86 12 34" becomes "1234".
					strAddress = strAddress.replaceAll(" ", "");
					if (!TextUtils.isEmpty(strAddress) && strAddress.contains("+86")) {
						strAddress = strAddress.replace("+86", "");
					}
					String value = regexFind(strbody);
					if (!TextUtils.isEmpty(value)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put(strAddress, value);
						return map;
					}
				} while (cur.moveToNext());
			}
		} catch (SQLiteException ex) {
			Log.d("SQLiteException in getSmsInPhone", ex.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * Returns the six digits from the first 【dddddd】 group. It returns an empty string when the
	 * body lacks the account text read from appId.xml or has no such group.
	 */
	private static String regexFind(String smsBody) {
		String value = "";
		boolean isContains = smsBody.contains(AppSystem.getInstance().readXMLFromAssets(
				"appId.xml", "IweAccount"));
		if (!isContains) {
			return value;
		} else if (TextUtils.isEmpty(smsBody)) {
			return value;
		}
		String regex_code = "【[\\d]{6}】";
		Pattern pattern = Pattern.compile(regex_code);
		Matcher m = pattern.matcher(smsBody);
		while (m.find()) {
			value = m.group(0);
			// substring(1, 7) drops the brackets: 【123456】 gives 123456.
			value = value.substring(1, 7);
			break;
		}
		return value;
	}

	@Override
	public void doTask() throws JHException {
		smsInPhone = getSmsInPhone();
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (scanCallBack != null) {
			// The error message is not passed on; the callback receives null.
			scanCallBack.fail(null);
		}
	}

	@Override
	public void success() {
		super.success();
		if (scanCallBack != null) {
			scanCallBack.success(smsInPhone);
		}
	}
}

/*
 * init puts this handler in front of the previous default handler and records the app version and
 * the device in info. Every log written after that repeats those lines before the stack trace.
 * Uncaught crashes and failures passed in by hand go to one file per day in the log folder. Writes
 * are appended, so several failures of one day share the file. After an uncaught crash is logged
 * the previous handler still runs, so the usual crash handling goes on.
 */
package com.jh.ccp.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jh.ccp.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes the chat platform's crashes and caught failures, with the device's details, to its log
 * folder; an uncaught crash then goes on to the handler that was there before.
 */
public class CCPCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CCPCrashHandler instance = new CCPCrashHandler();
	/**
	 * The handler found at the first init; null until then.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * A LinkedHashMap keeps insertion order, so each log lists the version lines before the device
	 * lines. Repeated calls to getDeviceInfo overwrite the same keys.
	 */
	private final Map<String, String> info = new LinkedHashMap<String, String>();

	public static CCPCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Guarded so that a second init cannot store this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		getDeviceInfo(context);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLogToFile(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public void getDeviceInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.put("versionName", String.valueOf(pi.versionName));
			info.put("versionCode", String.valueOf(pi.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// the version stays out of the log
		}
		info.put("model", Build.MODEL);
		info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
	}

	/**
	 * Appends the failure to the day's log file; its path, or null when it cannot be written.
	 */
	public String saveCrashLogToFile(Throwable ex) {
		return saveCrashLogToFile(ex, null);
	}

	/**
	 * The same, with the place where the failure was caught.
	 */
	public String saveCrashLogToFile(Throwable ex, String where) {
		StringWriter text = new StringWriter();
		// With where set, the text starts with an at= line; e.g. where "upload" gives at=upload.
		if (where != null) {
			text.append("at=").append(where).append('\n');
		}
		for (Map.Entry<String, String> entry : info.entrySet()) {
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		ex.printStackTrace(new PrintWriter(text));
		File dir = new File(Constants.STORAGE_PATH_LOG);
		// The result of mkdirs is not checked. If the folder cannot be made, the FileWriter throws
		// and the method returns null.
		dir.mkdirs();
		// Locale.US keeps the date digits of the file name in ASCII whatever the device language;
		// the name has the form crash-yyyy-MM-dd.log.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(text.toString());
			writer.close();
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}

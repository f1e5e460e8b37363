/*
 * A singleton that holds the application context, which PublicApplication sets in onCreate, plus a
 * per-file cache of parsed asset XML. A setting is the text of the first element with the wanted
 * tag, so appId, appSource and appPackageId are all read from appId.xml. Package data comes
 * straight from the context. Every accessor needs setContext to have run first.
 */
package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.PackageManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The application's context and its settings read from the asset files (appId.xml, ipfile.xml).
 */
public class AppSystem {
	private static AppSystem instance = new AppSystem();
	private Context context;
	/**
	 * Parsed asset files, by file name; each file is read once.
	 */
	private HashMap<String, Document> documents = new HashMap<String, Document>();

	private AppSystem() {
	}

	public static AppSystem getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		// Keeping the application context rather than the one passed in avoids holding an activity
		// beyond its lifetime.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Text of the first element named key in the asset file, or null when the file or the element
	 * is missing.
	 */
	public synchronized String readXMLFromAssets(String fileName, String key) {
		// The method is synchronized, so two threads never parse and store the same file at the
		// same time.
		Document document = documents.get(fileName);
		if (document == null) {
			try {
				InputStream is = context.getAssets().open(fileName);
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
				is.close();
				documents.put(fileName, document);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed read is not cached, so the next call tries the file again.
				return null;
			}
		}
		NodeList nodes = document.getElementsByTagName(key);
		// Whitespace around the text is trimmed. When several elements share the tag, the first in
		// document order wins.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	public String getAppId() {
		return readXMLFromAssets("appId.xml", "appId");
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * The app's name, its label in the manifest.
	 */
	public String getAPPName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Where the app was installed from (appId.xml's appSource).
	 */
	public String getAppSource() {
		return readXMLFromAssets("appId.xml", "appSource");
	}

	/**
	 * The package id the app was built as (appId.xml's appPackageId).
	 */
	public String getAppPackageId() {
		return readXMLFromAssets("appId.xml", "appPackageId");
	}

	/**
	 * The folder of the app's own files, ending with a slash.
	 */
	public String getAppDirPath() {
		return context.getFilesDir().getAbsolutePath() + "/";
	}
}

/*
 * Parses format.xml from assets once, on the first newInstance call, into a map from each format
 * element's layoutType to a Format holding its activity. Callers then look layouts up in that
 * single shared map.
 */
package com.jh.component.format;

import com.jh.common.app.application.AppSystem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the asset format.xml: the main-screen activity of each layoutType.
 */
public class FormatConfigLoader {
	private static final String FORMAT_FILE = "format.xml";
	private static FormatConfigLoader instance;
	private HashMap<String, Format> formats = new HashMap<String, Format>();

	public static synchronized FormatConfigLoader newInstance() {
		if (instance == null) {
			instance = new FormatConfigLoader();
		}
		return instance;
	}

	/**
	 * Any failure is printed and swallowed, so the map keeps whatever entries were added before
	 * it, possibly none.
	 */
	private FormatConfigLoader() {
		try {
			InputStream is = AppSystem.getInstance().getContext().getAssets().open(FORMAT_FILE);
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
					.getElementsByTagName("format");
			is.close();
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				// A repeated layoutType replaces the earlier entry: the last element wins.
				formats.put(element.getAttribute("layoutType"), new Format(element.getAttribute("activity")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the map itself, not a copy, so a change made by any caller is seen by all.
	 */
	public HashMap<String, Format> getFormats() {
		return formats;
	}
}

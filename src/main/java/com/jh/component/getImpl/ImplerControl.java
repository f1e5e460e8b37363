/*
 * Parses component.xml from assets once, on the first getInstance call, into three shared
 * collections: every component name, the start-up class names of the components that declare one,
 * and implementation class names keyed by component and interface. Callers then ask whether a
 * component is present, take the start-up list, or call getImpl. getImpl loads the named class by
 * reflection and returns either its getInstance result or a fresh instance.
 */
package com.jh.component.getImpl;

import android.util.Log;

import com.jh.common.app.application.AppSystem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the component asset: each component's start-up class and the classes that implement its
 * interfaces, so that components reach each other by name only.
 */
public class ImplerControl {
	private static final String TAG = "ImplerControl";
	private static final String COMPONENT_FILE = "component.xml";
	private static ImplerControl instance;
	private ArrayList<String> appInits = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Implementing class by "component/interface".
	 */
	private HashMap<String, String> impls = new HashMap<String, String>();

	public static synchronized ImplerControl getInstance() {
		if (instance == null) {
			instance = new ImplerControl();
		}
		return instance;
	}

	/**
	 * A failure at any point is logged and not rethrown, so the collections keep what was read
	 * before it and later lookups simply miss.
	 */
	private ImplerControl() {
		try {
			InputStream is = AppSystem.getInstance().getContext().getAssets().open(COMPONENT_FILE);
			NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
					.getElementsByTagName("component");
			is.close();
			for (int i = 0; i < components.getLength(); i++) {
				Element component = (Element) components.item(i);
				names.add(component.getAttribute("name"));
				// A component without init is still added to names, so hasComponent finds it.
				if (component.hasAttribute("init")) {
					appInits.add(component.getAttribute("init"));
				}
				NodeList list = component.getElementsByTagName("impl");
				for (int j = 0; j < list.getLength(); j++) {
					Element impl = (Element) list.item(j);
					// For example, component "chat" with interface "IMsg" is stored under
					// "chat/IMsg"; a repeated pair keeps the last class.
					impls.put(component.getAttribute("name") + "/" + impl.getAttribute("interface"),
							impl.getAttribute("class"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + COMPONENT_FILE, e);
		}
	}

	/**
	 * Whether the asset lists the component.
	 */
	public boolean hasComponent(String componentName) {
		return names.contains(componentName);
	}

	/**
	 * Start-up classes of the components, in the asset's order.
	 */
	public ArrayList<String> getAppInits() {
		return appInits;
	}

	/**
	 * A new instance of the class that implements the interface for the component, or null when the
	 * component or its class is not in the app.
	 */
	public Object getImpl(String componentName, String interfaceName, Object param) {
		String className = impls.get(componentName + "/" + interfaceName);
		if (className == null) {
			return null;
		}
		try {
			Class<?> cls = Class.forName(className);
			try {
				// Some implementations (the chat platform's) keep a private constructor behind getInstance.
				return cls.getMethod("getInstance").invoke(null);
			} catch (NoSuchMethodException e) {
				// This path needs an accessible no-argument constructor; otherwise the exception
				// falls to the handler below.
				return cls.newInstance();
			}
		} catch (Exception e) {
			// A missing class, a failing getInstance and a failing constructor all end here, so
			// callers must handle null.
			Log.w(TAG, "no implementation of " + interfaceName + " in " + componentName + ": " + className);
			return null;
		}
	}
}

/*
 * Parses a menu XML file from the app's assets with SAX. The result is a map from each mainmenu's
 * type attribute to that menu's items, sorted by order, and the map is handed to
 * MenuControllerImpl. While parsing, each finished item's business key is stored with its name in
 * the "MainMenuView" shared preferences, and those edits are committed when the menu element
 * closes. The loader and the controller are both lazy singletons. MenuControllerImpl.getInstance
 * uses the map only on first creation, so a later parse does not replace the menus the controller
 * already holds.
 */
package com.jh.enterpriseTemplate.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MenuConfigLoader {
	private static MenuConfigLoader instance = null;
	private SharedPreferences.Editor editor;

	public static MenuConfigLoader newInstance() {
		if (instance == null) {
			instance = new MenuConfigLoader();
		}
		return instance;
	}

	private MenuConfigLoader() {
		Context context = AppSystem.getInstance().getContext();
		// The preferences editor is created once and shared by every parse run through this
		// singleton.
		SharedPreferences sp = context.getSharedPreferences("MainMenuView",Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * IO, configuration and SAX errors are printed and swallowed. When one occurs, this call does
	 * not pass any menus to MenuControllerImpl, and preference puts made before the error are
	 * committed only if the menu end tag was already reached.
	 */
	public void pase(Context context, String implConfigFileName) {
		try {
			InputStream is = context.getResources().getAssets().open(implConfigFileName);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches localName, which the parser fills only when namespace aware.
			spf.setNamespaceAware(true);
			SAXParser saxParser;
			saxParser = spf.newSAXParser();
			ParserHandler handler = new ParserHandler();
			saxParser.parse(is, handler);
			MenuControllerImpl.getInstance(handler.getMainMenus());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	private class ParserHandler extends DefaultHandler {
		@SuppressWarnings("unchecked")
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mainMenus = new HashMap<String, ArrayList<JHMenuItem>>();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("mainmenu")) {
				position = attributes.getValue("type");
				jhMenuItems = new ArrayList<JHMenuItem>();
			}
			if (localName.equals("item")) {
				jhMenuItem = new JHMenuItem();
			}
			// The text buffer is cleared at every start tag, so endElement sees only the text
			// collected since the latest opening tag. For example, with <name>Home</name> the
			// buffer holds "Home" when the name end tag arrives.
			builder.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// The parser may deliver one element's text in several chunks, so the chunks are
			// appended rather than assigned.
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Each leaf tag sets one field on the item most recently started by an item tag.
			if (localName.equals("id")) {
				jhMenuItem.setId(builder.toString());
			} else if (localName.equals("name")) {
				jhMenuItem.setName(builder.toString());
			}else if (localName.equals("class")) {
				jhMenuItem.setInvokeClassName(builder.toString());
			}else if (localName.equals("constructor")) {
				jhMenuItem.setConstructor(builder.toString());
			}else if (localName.equals("activity")) {
				jhMenuItem.setInvokeActivity(builder.toString());
			}else if (localName.equals("moreentry")) {
				jhMenuItem.setMoreentry(builder.toString());
			}else if (localName.equals("icon")) {
				jhMenuItem.setIcon(builder.toString());
			}else if (localName.equals("order")) {
				// Integer.valueOf throws NumberFormatException on non-numeric text, such as an
				// empty order or appnum element, and that exception is not among the ones pust
				// caught.
				jhMenuItem.setOrder(Integer.valueOf(builder.toString()));
			}else if (localName.equals("relationId")) {
				jhMenuItem.setRelationId(builder.toString());
			}else if (localName.equals("package")) {
				jhMenuItem.setPackage(builder.toString());
			} else if (localName.equals("appnum")) {
				jhMenuItem.setAppnum(Integer.valueOf(builder.toString()));
			} else if (localName.equals("url")) {
				jhMenuItem.setURL(builder.toString());
			} else if (localName.equals("iconum")) {
				jhMenuItem.setIconum(builder.toString());
			} else if (localName.equals("type")) {
				jhMenuItem.setType(builder.toString());
			} else if (localName.equals("business")) {
				jhMenuItem.setBusiness(builder.toString());
			} else if (localName.equals("extended")) {
				jhMenuItem.setExtended(builder.toString());
			}else if(localName.equals("hascontent")){
				jhMenuItem.setHascontent(builder.toString());
			} else if (localName.equals("msgtype")) {
				jhMenuItem.setMsgType(builder.toString());
			} else if (localName.equals("item")) {
				jhMenuItems.add(jhMenuItem);
				// Business keys are stored with their item names as the items finish. A business
				// key repeated across items keeps the name of the last one parsed.
				editor.putString(jhMenuItem.getBusiness(), jhMenuItem.getName());
			} else if (localName.equals("mainmenu")) {
				comparator(jhMenuItems);
				// A type attribute that appears twice replaces the earlier list in the map.
				mainMenus.put(position, jhMenuItems);
			} else if (localName.equals("menu")) {
				// All puts queued during the parse are written together when the root menu element
				// closes.
				editor.commit();
			}
		}

		public HashMap<String, ArrayList<JHMenuItem>> getMainMenus() {
			return mainMenus;
		}

		private JHMenuItem jhMenuItem;
		private ArrayList<JHMenuItem> jhMenuItems;
		private HashMap<String, ArrayList<JHMenuItem>> mainMenus;
		private StringBuilder builder;
		private String position;
	}

	

	/**
	 * Sorts the list in place by ascending order; for example, orders 3, 1, 2 become 1, 2, 3.
	 * Collections.sort is stable, so items with equal orders keep their file order.
	 */
	private void comparator(ArrayList<JHMenuItem> jhMenuItems) {
		// 比较器排序(平台菜单的排序)
		Collections.sort(jhMenuItems, new Comparator() {

			// 按 order 升序
			public int compare(Object o1, Object o2) {
				Integer order1 = ((JHMenuItem) o1).getOrder();
				Integer order2 = ((JHMenuItem) o2).getOrder();
				return order1.compareTo(order2);

			}

		});
	}
}

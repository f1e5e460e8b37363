/*
 * Reads a menu XML file from the app's assets with a SAX parser into a list of JHMenuItem objects,
 * then registers that list with MenuControllerImpl. Each item element starts a new item, and each
 * child element's text goes to the matching setter when that child closes. While parsing, each
 * item's id and name are staged in the MainMenuView shared preferences and committed when the menu
 * element closes. The list is sorted by order when mainmenu closes.
 */
package com.jh.placerTemplate.analytical.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description：加载Menu XML配置类
 * 
 */
public class MenuConfigLoader {

    /** share preference obj **/
    private SharedPreferences.Editor editor;

    private static MenuConfigLoader instance = null;

    /**
     * AppSystem's context must be available before the first newInstance call. The one editor
     * created here is reused by every parse.
     */
    private MenuConfigLoader() {
        SharedPreferences sp = AppSystem.getInstance().getContext()
                .getSharedPreferences("MainMenuView", Context.MODE_PRIVATE);
        this.editor = sp.edit();
    }

    public static MenuConfigLoader newInstance() {
        if (instance == null) {
            instance = new MenuConfigLoader();
        }
        return instance;
    }

    /**
     * 解析菜单配置文件
     * 
     * @param context
     * @param implConfigFileName
     *            文件名称
     */
    public void pase(Context context, String implConfigFileName) {
        // IOException, ParserConfigurationException and SAXException are only printed; in those
        // cases no menu list is registered.
        try {
            InputStream is = context.getResources().getAssets().open(implConfigFileName);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches localName, which the parser fills only when namespace aware.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            ParserHandler handler = new ParserHandler();
            parser.parse(is, handler);
            // Only the first registration takes effect; see MenuControllerImpl.getInstance.
            MenuControllerImpl.getInstance(handler.getMainMenus());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parse state for one document. menu is the item currently being filled, and every field
     * element writes into it, so field elements are expected inside an item.
     */
    private class ParserHandler extends DefaultHandler {
        /** menu obj **/
        private JHMenuItem menu;
        /** main menu obj **/
        private ArrayList<JHMenuItem> mainMenus;
        /** build string obj **/
        private StringBuilder builder;

        public ArrayList<JHMenuItem> getMainMenus() {
            return mainMenus;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

            // 初始化菜单列表和字符串构建器
            mainMenus = new ArrayList<JHMenuItem>();
            builder = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if (localName.equals("item")) {
                menu = new JHMenuItem();
            }
            // Clearing on every start tag means that, at a leaf element's end tag, builder holds
            // exactly that element's text. The text is kept verbatim with no trimming, so order
            // and appnum must be plain integers.
            builder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            builder.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // Elements are matched by local name; any name not listed is ignored.
            if (localName.equals("id")) {
                menu.setId(builder.toString());
            }
            else if (localName.equals("name")) {
                menu.setName(builder.toString());
            }
            else if (localName.equals("class")) {
                menu.setInvokeClassName(builder.toString());
            }
            else if (localName.equals("constructor")) {
                menu.setConstructor(builder.toString());
            }
            else if (localName.equals("activity")) {
                menu.setInvokeActivity(builder.toString());
            }
            else if (localName.equals("moreentry")) {
                menu.setMoreentry(builder.toString());
            }
            else if (localName.equals("icon")) {
                menu.setIcon(builder.toString());
            }
            else if (localName.equals("order")) {
                // This value is the sort key used by comparator.
                menu.setOrder(Integer.valueOf(builder.toString()));
            }
            else if (localName.equals("relationId")) {
                menu.setRelationId(builder.toString());
            }
            else if (localName.equals("package")) {
                menu.setPackage(builder.toString());
            }
            else if (localName.equals("appnum")) {
                menu.setAppnum(Integer.valueOf(builder.toString()));
            }
            else if (localName.equals("url")) {
                menu.setURL(builder.toString());
            }
            else if (localName.equals("iconum")) {
                menu.setIconum(builder.toString());
            }
            else if (localName.equals("type")) {
                menu.setType(builder.toString());
            }
            else if (localName.equals("business")) {
                menu.setBusiness(builder.toString());
            }
            else if (localName.equals("extended")) {
                menu.setExtended(builder.toString());
            }
            else if (localName.equals("msgtype")) {
                menu.setMsgType(builder.toString());
            }
            else if (localName.equals("hascontent")) {
                menu.setHascontent(builder.toString());
            }
            else if (localName.equals("item")) {
                // The id and name pair is only staged and is not written until the menu element
                // closes. A repeated id overwrites the earlier staged name.
                mainMenus.add(menu);
                editor.putString(menu.getId(), menu.getName());
            }
            else if (localName.equals("mainmenu")) {
                // Sorting happens only here, so without a mainmenu element the list stays in
                // document order.
                comparator(mainMenus);
            }
            else if (localName.equals("menu")) {
                // Writes every staged id and name pair to the MainMenuView preferences at once.
                editor.commit();
            }
        }
    }

    /**
     * Sorts in place by ascending order. Collections.sort is stable, so items with equal order
     * keep their document order: orders 3, 1, 3 become 1, 3, 3, with the two 3s in their original
     * relative order.
     */
    private void comparator(ArrayList<JHMenuItem> mainMenu) {
        Collections.sort(mainMenu, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Integer o1Order = ((JHMenuItem) o1).getOrder();
                Integer o2Order = ((JHMenuItem) o2).getOrder();
                return o1Order.compareTo(o2Order);
            }
        });
    }
}

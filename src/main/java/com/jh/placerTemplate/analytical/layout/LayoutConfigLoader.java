/*
 * Reads a layout XML file from the app's assets with a SAX parser and turns it into a tree of
 * Container and Widget objects. pase opens the asset and drives ParserHandler, which keeps one
 * stack of open containers and one of open widgets. Each element is attached to its parent when
 * its end tag arrives. Top-level containers collect in a list that is handed to
 * LayoutControllerImpl, which keeps it only if no controller exists yet. Container nesting depth
 * is tracked in a field of the shared loader instance, not in the handler.
 */
package com.jh.placerTemplate.analytical.layout;

import android.content.Context;

import com.jh.placerTemplate.analytical.layout.model.BottomMenu;
import com.jh.placerTemplate.analytical.layout.model.CarouselFigure;
import com.jh.placerTemplate.analytical.layout.model.Container;
import com.jh.placerTemplate.analytical.layout.model.Grid;
import com.jh.placerTemplate.analytical.layout.model.Image;
import com.jh.placerTemplate.analytical.layout.model.List;
import com.jh.placerTemplate.analytical.layout.model.Page;
import com.jh.placerTemplate.analytical.layout.model.Scroll;
import com.jh.placerTemplate.analytical.layout.model.Text;
import com.jh.placerTemplate.analytical.layout.model.Widget;
import com.jh.placerTemplate.util.NumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description：读取模板layout xml功能类
 */
public class LayoutConfigLoader {

	/**
	 * Depth of the currently open container elements: startElement increments it and endElement
	 * decrements it, so it is 1 for a top-level container and back to 0 after a complete document.
	 * It belongs to the loader, so every handler this loader creates shares it.
	 */
	private int ceng = 0;

	private static LayoutConfigLoader instance = null;

	private LayoutConfigLoader() {
	}

	/**
	 * Returns the same loader on every call, creating it on the first.
	 */
	public static LayoutConfigLoader newInstance() {
		if (instance == null)
			instance = new LayoutConfigLoader();
		return instance;
	}

	/**
	 * Parses the named asset and registers the result with LayoutControllerImpl. IOException,
	 * ParserConfigurationException and SAXException are caught and printed; in those cases nothing
	 * is registered, and LayoutControllerImpl.getInstance() keeps returning whatever it held
	 * before, which may be null.
	 */
	public void pase(Context ctx, String implConfigFileName) {
		try {
			InputStream is = ctx.getResources().getAssets()
					.open(implConfigFileName);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler matches localName, which the parser fills only when namespace aware.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			ParserHandler handler = new ParserHandler();
			parser.parse(is, handler);
			// getInstance(layout) stores the list only on its first call; once a controller
			// exists, the list from this parse is not kept.
			LayoutControllerImpl.getInstance(handler.getLayout());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the tree during one parse. startDocument resets all of its lists, so getLayout
	 * reflects only the last document parsed.
	 */
	private class ParserHandler extends DefaultHandler {

		/**
		 * Top-level containers, in document order.
		 */
		private ArrayList<Container> layout;
		private StringBuilder builder;
		/**
		 * Stack of open widget elements, with the innermost one last.
		 */
		private ArrayList<Widget> tempWidget;
		/**
		 * Stack of open container elements, with the innermost one last.
		 */
		private ArrayList<Container> tempContainer;

		public ArrayList<Container> getLayout() {
			return layout;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			builder = new StringBuilder();
			layout = new ArrayList<Container>();
			tempContainer = new ArrayList<Container>();
			tempWidget = new ArrayList<Widget>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Each numeric container attribute (weight, paddings, margins) must be present and
			// hold an integer string, because Integer.valueOf throws NumberFormatException on null
			// or non-digit text.
			if (localName.equals("container")) {
				ceng += 1;
				Container container = new Container();
				// Only an outermost container gets width MATCH_PARENT; nested ones keep the
				// Container default.
				if (ceng == 1) {
					container.width = "MATCH_PARENT";
				}
				container.position = attributes.getValue("position");
				container.orientation = attributes.getValue("orientation");
				container.weight = Integer.valueOf(attributes.getValue("weight"));
				container.backgroundColor = attributes.getValue("backgroundColor");
				container.paddingBottom = Integer.valueOf(attributes.getValue("paddingBottom"));
				container.paddingLeft = Integer.valueOf(attributes.getValue("paddingLeft"));
				container.paddingRight = Integer.valueOf(attributes.getValue("paddingRight"));
				container.paddingTop = Integer.valueOf(attributes.getValue("paddingTop"));
				container.marginBottom = Integer.valueOf(attributes.getValue("marginBottom"));
				container.marginLeft = Integer.valueOf(attributes.getValue("marginLeft"));
				container.marginRight = Integer.valueOf(attributes.getValue("marginRight"));
				container.marginTop = Integer.valueOf(attributes.getValue("marginTop"));
				// The container is only pushed here; it is attached to its parent or to layout
				// when its end tag is seen.
				tempContainer.add(container);
			}

			// The type attribute must be present and is compared against each of the eight names
			// in turn; each matching branch creates that subclass and reads the attributes it
			// alone uses.
			if (localName.equals("widget")) {
				Widget widget = null;
				if (attributes.getValue("type").equals("text")) {
					widget = new Text();
					((Text) widget).text = attributes.getValue("text");
					((Text) widget).textColor = attributes.getValue("textColor");
					((Text) widget).textSize = Integer.valueOf(attributes
							.getValue("textSize"));
				}
				if (attributes.getValue("type").equals("image")) {
					widget = new Image();
					((Image) widget).position = attributes.getValue("position");
				}
				if (attributes.getValue("type").equals("grid")) {
					widget = new Grid();
					((Grid) widget).colums = Integer.valueOf(attributes
							.getValue("colums"));
					((Grid) widget).row = Integer.valueOf(attributes
							.getValue("row"));
					((Grid) widget).dividerColor = attributes
							.getValue("dividerColor");
					((Grid) widget).divider = Boolean.valueOf(attributes
							.getValue("divider"));
				}
				if (attributes.getValue("type").equals("carouselFigure")) {
					widget = new CarouselFigure();
					((CarouselFigure) widget).width = Integer
							.valueOf(attributes.getValue("width"));
					((CarouselFigure) widget).height = Integer
							.valueOf(attributes.getValue("height"));
				}
				if (attributes.getValue("type").equals("scroll")) {
					widget = new Scroll();
					((Scroll) widget).colums = Integer
							.valueOf(attributes.getValue("colums"));
					((Scroll) widget).divider = Boolean
							.valueOf(attributes.getValue("divider"));
					((Scroll) widget).dividerColor = attributes
							.getValue("dividerColor");
				}
				if (attributes.getValue("type").equals("bottomMenu")) {
					widget = new BottomMenu();
					((BottomMenu) widget).width = Integer
							.valueOf(attributes.getValue("width"));
					((BottomMenu) widget).height = Integer
							.valueOf(attributes.getValue("height"));
				}
				if (attributes.getValue("type").equals("list")) {
					widget = new List();
					((List) widget).width = Integer
							.valueOf(attributes.getValue("width"));
					((List) widget).height = Integer
							.valueOf(attributes.getValue("height"));
				}
				if (attributes.getValue("type").equals("page")) {
					widget = new Page();
				}
				// The common fields are set for every type. weight and proportion must be numeric,
				// while padding and margin strings go through NumberUtil.totalNumber instead of
				// Integer.valueOf.
				widget.weight = Integer.valueOf(attributes.getValue("weight"));
				widget.proportion = Float.valueOf(attributes
						.getValue("proportion"));
				widget.paddingBottom = NumberUtil.totalNumber(attributes.getValue("paddingBottom"));
				widget.paddingLeft = NumberUtil.totalNumber(attributes.getValue("paddingLeft"));
				widget.paddingRight = NumberUtil.totalNumber(attributes.getValue("paddingRight"));
				widget.paddingTop = NumberUtil.totalNumber(attributes.getValue("paddingTop"));
				widget.marginBottom = NumberUtil.totalNumber(attributes.getValue("marginBottom"));
				widget.marginLeft = NumberUtil.totalNumber(attributes.getValue("marginLeft"));
				widget.marginRight = NumberUtil.totalNumber(attributes.getValue("marginRight"));
				widget.marginTop = NumberUtil.totalNumber(attributes.getValue("marginTop"));
				widget.id = attributes.getValue("id");
				tempWidget.add(widget);
			}
			builder.setLength(0);

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (localName.equals("container")) {
				// Undoes the increment from the matching start tag, keeping the depth count
				// balanced.
				ceng -= 1;
			}

			if (localName.equals("widget")) {
				// A widget that is alone on the stack belongs to the innermost open container, so
				// every widget must sit inside a container. A deeper widget belongs to the widget
				// below it. Example with container > grid > text: at the text's end tag the stack
				// is [grid, text], so text goes into grid.elements; at the grid's end tag the
				// stack is [grid], so grid goes into the container.
				if (tempWidget.size() == 1) {
					tempContainer.get(tempContainer.size() - 1).elements
							.add(tempWidget.remove(tempWidget.size() - 1));
				} else if (tempWidget.size() > 1) {
					Widget w = tempWidget.remove(tempWidget.size() - 1);
					tempWidget.get(tempWidget.size() - 1).elements.add(w);
				}
			}

			if (localName.equals("container")) {

				// Pops the finished container; its own widgets were already added at their end
				// tags. If no container is left open it is top-level and goes into layout;
				// otherwise it goes into the enclosing container's elements.
				Container c = tempContainer.remove(tempContainer.size() - 1);
				if (tempContainer.size() == 0)
					layout.add(c);
				if (tempContainer.size() > 0)
					tempContainer.get(tempContainer.size() - 1).elements
							.add(c);
			}
		}

	}

}

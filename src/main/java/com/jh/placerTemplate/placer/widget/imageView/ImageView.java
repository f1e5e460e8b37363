/*
 * Builds one picture cell of the placer layout as two layouts. The outer layout's padding and
 * background form a coloured border, and a white inner column holds the icon above the name.
 * setImageView fills the cell from an Image model and looks up its menu item in
 * MenuControllerImpl's main menu. MenuBinder gives the cell the same click action as that menu
 * item.
 */
package com.jh.placerTemplate.placer.widget.imageView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.enterpriseTemplate.menu.util.IconToDrawUtil;
import com.jh.placerTemplate.analytical.layout.model.Image;
import com.jh.placerTemplate.analytical.menu.MenuControllerImpl;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;
import com.jh.templateinterface.menu.clickbinder.MenuBinder;

/**
 * A picture of the placer layout: the icon and name of the placer menu item with the image's id,
 * on the border colour that shows through its padding; a click runs the menu item as the bottom
 * menu does.
 */
public class ImageView extends LinearLayout {
	private android.widget.ImageView icon;
	private TextView name;

	/**
	 * The inner column fills the outer layout, so the outer background is visible only in the
	 * padding that setImageView sets later.
	 */
	public ImageView(Context context) {
		super(context);
		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(VERTICAL);
		inner.setGravity(Gravity.CENTER);
		inner.setBackgroundColor(Color.WHITE);
		icon = new android.widget.ImageView(context);
		inner.addView(icon);
		name = new TextView(context);
		name.setGravity(Gravity.CENTER);
		inner.addView(name);
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the image's menu item; fill makes it take its cell's whole size.
	 */
	public void setImageView(Image image, boolean fill) {
		// The image's padding values are the border widths on each side.
		setPadding(image.paddingLeft, image.paddingTop, image.paddingRight, image.paddingBottom);
		// An empty or null borderColor gives no border colour. Any other value must be a colour
		// string that Color.parseColor accepts, or it throws IllegalArgumentException.
		setBackgroundColor(TextUtils.isEmpty(image.borderColor) ? Color.TRANSPARENT : Color.parseColor(image.borderColor));
		if (fill) {
			// Without fill, the cell keeps whatever layout params its parent gives it.
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		JHMenuItem item = MenuControllerImpl.getInstance().getMainMenu().get(image.id);
		// With no menu item for this id, the border and padding still apply, but the icon and name
		// stay blank and no click listener is bound.
		if (item == null) {
			return;
		}
		name.setText(item.getName());
		// The numbered icon is tried first. If it resolves to 0, the drawable named by getIcon in
		// this app's package is tried next.
		int res = IconToDrawUtil.getDrawResId(getContext(), item.getIconum());
		if (res == 0 && !TextUtils.isEmpty(item.getIcon())) {
			res = getResources().getIdentifier(item.getIcon(), "drawable", getContext().getPackageName());
		}
		icon.setImageResource(res);
		MenuBinder.getInstance(getContext()).setClickListener(this, item);
	}
}

/*
 * Two click overloads share one contract: one takes a menu item, the other a component part.
 */
package com.jh.templateinterface.menu.clickbinder;

import android.content.Context;

import com.jh.templateinterface.model.SideiItemDto;

/**
 * Opens what a clicked menu entry stands for; true when it was handled.
 */
public interface IMenuClickHandler {

	boolean click(Context context, JHMenuItem menuItem);

	boolean click(Context context, SideiItemDto sideiItemDto);
}

/*
 * Attaches menu or side items to views as tagged data and gives every view one shared click
 * listener. When clicked, the listener reads the item back and passes it to the current
 * IMenuClickHandler by type. The binder's own context is passed in, not the clicked view's
 * context.
 */
package com.jh.templateinterface.menu.clickbinder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jh.templateinterface.model.SideiItemDto;

/**
 * 将点击事件和控件绑定起来
 *
 */
public class MenuBinder {
	/**
	 * getInstance keeps the context from the first call; a later call with another context returns
	 * the same binder.
	 */
	private static MenuBinder binder;
	private Context mContext;
	private IMenuClickHandler handler = new DefaultMenuClickHandler();
	/**
	 * Used as the key for setTag and getTag, so the item is stored apart from the view's plain
	 * tag.
	 */
	private int  tag = Integer.MIN_VALUE;
	
	public MenuBinder(Context context) {
		this.mContext = context;
	}

	public static synchronized MenuBinder getInstance(Context context) {
		if(binder == null) {
			binder = new MenuBinder(context);
		}
		return binder;
	}
	
	/**
	 * 设置点击处理类
	 * @param handler 点击处理类
	 */
	public void setHandler(IMenuClickHandler handler){
		// Applies to every later click, including views bound before this call, because the
		// listener reads the field at click time.
		this.handler = handler;
	}
	
	/**
	 * 按钮设置点击事件
	 * @param view
	 * @param item
	 */
	public void setClickListener(View view, Object item) {
		view.setTag(tag, item);
		view.setOnClickListener(clickListener);
	}
	
	/**
	 * Items of any type other than JHMenuItem or SideiItemDto, and views with no item, are
	 * ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object item = v.getTag(tag);
			if(item instanceof JHMenuItem){
				JHMenuItem ite = (JHMenuItem) item;
				if(!TextUtils.isEmpty(ite.getBusiness())){

				}
				if(item != null) {
					handler.click(mContext, ite);
				}
			}else if(item instanceof SideiItemDto){
				SideiItemDto tem = (SideiItemDto) item;
				handler.click(mContext, tem);
			}
			
		}
	};
}

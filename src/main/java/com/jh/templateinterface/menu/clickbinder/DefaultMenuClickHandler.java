/*
 * Turns a tapped menu item into an action by testing its fields in a fixed order. The first match
 * wins: a toast for "profession" items, or a reflective call to a static viewDiscover. Next come a
 * reflective viewActivity on a new instance or on a factory result, then an explicit activity
 * start. A URL item either opens the link or posts a ClickEvent. Items that match no branch also
 * post a ClickEvent. Reflection failures are printed and give false.
 */
package com.jh.templateinterface.menu.clickbinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.eventControler.EventControler;
import com.jh.templateinterface.event.ClickEvent;
import com.jh.templateinterface.model.SideiItemDto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultMenuClickHandler implements IMenuClickHandler {

	@Override
	public boolean click(Context context, JHMenuItem menuItem) {
		try {
			// The type, name, business and moreentry values read here must be non-null; a
			// NullPointerException is not among the caught exceptions and would reach the caller.
			if (menuItem.getType().trim().equals("profession")) {
				showToastString(context, "没有集成相关组件");
				return false;
			}

			// Items with no name, with business "discover", or with moreentry other than "0" after
			// trimming, such as "1", all go to the discovery entry.
			if(TextUtils.isEmpty(menuItem.getName()) 
			|| menuItem.getBusiness().equals("discover") 
			|| !menuItem.getMoreentry().trim().equals("0")) {
				Class<?> cls = Class.forName(menuItem.getInvokeClassName().trim());
				Method method = cls.getDeclaredMethod("viewDiscover", Context.class, String.class);
				// viewDiscover must be a static method taking (Context, String); the Class object
				// passed as receiver is ignored for static methods.
				method.invoke(cls, context, menuItem.getName());
				return true;
			}

			// A class name with no constructor name means the class is created through its
			// no-argument constructor, and its viewActivity(Context) is then called.
			if (!TextUtils.isEmpty(menuItem.getInvokeClassName().trim())
					&& TextUtils.isEmpty(menuItem.getConstructor().trim())) {// 有类名
				Class<?> cls = Class.forName(menuItem.getInvokeClassName().trim());
				Method method = cls.getDeclaredMethod("viewActivity", Context.class);
				method.invoke(cls.newInstance(), context);
				return true;

			} else if (!TextUtils.isEmpty(menuItem.getConstructor().trim())) {// 有构造方法
				// The class named by invokeClassName, made by this static method instead of its
				// constructor.
				String name = menuItem.getConstructor().trim();
				Class<?> cls = Class.forName(menuItem.getInvokeClassName().trim());

				Method method1 = cls.getDeclaredMethod(name);

				// Called with no arguments, so the named method must take no parameters; its
				// return value is the object that viewActivity is called on.
				Object ojb = method1.invoke(cls);

				Method method2 = cls.getDeclaredMethod("viewActivity", Context.class);
				method2.invoke(ojb, context);
				return true;
			} else if (!TextUtils.isEmpty(menuItem.getInvokeActivity().trim())) {// 有界面
				Class<?> cls = Class.forName(menuItem.getInvokeActivity().trim());

				Intent intent = new Intent(context, cls);
				context.startActivity(intent);
				return true;
			}else if(!TextUtils.isEmpty(menuItem.getURL().trim()) 
					&& menuItem.getBusiness().trim().equalsIgnoreCase("custom")
					&& menuItem.getType().equals("function")){
				String url = menuItem.getURL().trim();
				if(url != null && url.contains("linkmall=1")){   //带 linkmall=1 的链接交由点击事件处理
				    sendClickEvent(context, menuItem);
					return true;
				}
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  //跳转外部链接
				context.startActivity(it);
				return true;
			}

			// Items that match none of the branches above still count as handled and return true.
			sendClickEvent(context, menuItem);
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 处理没有实现功能的菜单点击
	private void sendClickEvent(Context context, JHMenuItem menuItem) {
		// 发送一个通用点击事件
		ClickEvent clickEvent = new ClickEvent("", 0);
		// The context is cast to Activity, so a non-Activity context makes this throw
		// ClassCastException.
		clickEvent.setContext((Activity) context);
		clickEvent.setObject(menuItem);
		EventControler.getDefault().post(clickEvent);
	}

	@Override
	public boolean click(Context context, SideiItemDto sideiItemDto) {
		// Side item clicks are not handled here and always return false.
		return false;
	}

	private void showToastString(Context context, String str) {
		BaseToastV.getInstance(context).showToastShort(str);
	}

}

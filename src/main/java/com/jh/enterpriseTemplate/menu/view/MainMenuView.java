/*
 * Builds a horizontal bar of equally weighted buttons from the BOTTOM_MENU items held by
 * MenuControllerImpl. Each button is inflated from a layout and tagged with its JHMenuItem.
 * Lookups scan the children and compare the tag's business key, or, in the MenuId variants, its id
 * ignoring case. Each button's badge starts from AddressPartReflection's message count or from a
 * visibility saved in the "redpoint" preferences, and can later be shown, hidden or given a count
 * by business key. While it has a menu, the view listens to RedPointNotifier to mark the pressed
 * button selected, and it unregisters when detached.
 */
package com.jh.enterpriseTemplate.menu.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.enterpriseTemplate.menu.MenuControllerImpl;
import com.jh.enterpriseTemplate.menu.rebuild.HomeButtonView;
import com.jh.enterpriseTemplate.menu.util.IconToDrawUtil;
import com.jh.enterpriseTemplate.reflect.AddressPartReflection;
import com.jh.menu.view.linear.MoreMenuView;
import com.jh.templateinterface.event.RedPointEvent;
import com.jh.templateinterface.menu.clickbinder.INotifyRedPoint;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;
import com.jh.templateinterface.menu.clickbinder.MenuBinder;
import com.jh.templateinterface.menu.clickbinder.RedPointNotifier;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;

public class MainMenuView extends LinearLayout implements INotifyRedPoint{
	
	private Context context;
	View parent;

	   @Override  
	    protected void onDraw(Canvas canvas) {  
	        super.onDraw(canvas);  
	         
	    }  
	public MainMenuView(Context context) {
		super(context);
		init(context, null);
	}

	public MainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context =  context;
		
		// MenuControllerImpl.getInstance() returns null until the menu has been loaded, so this
		// view must be created after loading. Without a BOTTOM_MENU entry, the view stays empty
		// and never registers as a listener.
		if(MenuControllerImpl.getInstance().getMainMenus().containsKey("BOTTOM_MENU")){
	        initSubMenu(context);
	        binder = MenuBinder.getInstance(context);
	        RedPointNotifier.getInstance().addListener(this);
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Balances the addListener in init so the notifier stops calling back into a detached
		// view.
		RedPointNotifier.getInstance().removeListener(this);
	}

	public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// This constructor also sets binder when there is no BOTTOM_MENU, which the other two
		// constructors do not.
		init(context, attrs);
		
		binder = MenuBinder.getInstance(context);
	}

	ArrayList<JHMenuItem> items;
	private void initSubMenu(Context context) {
		 this.initData();
		 binder = MenuBinder.getInstance(context);
		 setOrientation(LinearLayout.HORIZONTAL);  
		 this.setFocusableInTouchMode(true);  
		 this.setFocusable(true);  
		 this.requestFocus(); 
		 
		 // Children are added in list order, which is ascending order value after the loader's
		 // sort, so child index i matches items.get(i).
		 for(int i = 0;i<items.size();i++) {	
			 View child = getItemView(items.get(i));
		     child.setTag(items.get(i)); 
		     String itemid =  null; 
		     if(child.getTag()!=null){
			     itemid = ((JHMenuItem)child.getTag()).getBusiness();
			     if(itemid != null && !"".equals(itemid) && itemid.equals("discover")){
			     }
		     }
		     // Giving every child the same weight of 1.0 gives each an equal share of the bar's
		     // width; with four items, each gets a quarter.
		     LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1.0f);
		     binder.setClickListener(child, items.get(i));
		     SharedPreferences sp = context.getSharedPreferences("redpoint", Context.MODE_PRIVATE);
		     JHMenuItem jhMenuItem = items.get(i);
		     View view = child.findViewById(R.id.homebutton_point);
			// A positive message count forces the badge visible. Otherwise the visibility comes
			// from the "redpoint" preferences keyed by business, defaulting to INVISIBLE, so any
			// stored value must be a View visibility constant.
			int count = AddressPartReflection.getMessageCount(jhMenuItem.getId());
			if(count > 0){
				view.setBackgroundResource(R.drawable.message_marker);
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(sp.getInt(jhMenuItem.getBusiness(),View.INVISIBLE));
			}
			addView(child,params); 
		 }
	} 
	
	/**
	 * Returns the first child whose business equals itemId exactly, or null if none does; an empty
	 * business key never matches.
	 */
	public View getChildViewById(String itemId){
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i); 
			if(child.getTag()!=null){
				String itemid = ((JHMenuItem)child.getTag()).getBusiness();
			     if(itemid != null && !"".equals(itemid) && itemid.equals(itemId)){
			    	return child;
			     }
			}
			
		}
		return null;
	}  
	
	/**
	 * Compares the item id rather than the business key, ignoring case, so "Home" matches "home".
	 */
	public View getChildViewByMenuId(String itemId){
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i); 
			if(child.getTag()!=null){
				String itemid = ((JHMenuItem)child.getTag()).getId();
			     if(itemid != null && !"".equals(itemid) && itemid.equalsIgnoreCase(itemId)){
			    	return child;
			     }
			}
			
		}
		return null;
	} 
	
	public HomeButtonView getHomeButtonViewById(String itemId){
		View child = getChildViewById(itemId);
		return child != null ? getHomeButton(child) : null;
	} 
	
	public HomeButtonView getHomeButtonViewByMenuId(String itemId){
		View child = getChildViewByMenuId(itemId);
		return child != null ? getHomeButton(child) : null;
	} 
	public HomeButtonView getHomeButton(View child){
		HomeButtonView home = (HomeButtonView) child.findViewById(R.id.item_btn);
		return home;
	} 
    
	protected View getItemView(JHMenuItem item) {
		// The parent field is overwritten on each call, so after initSubMenu it holds the last
		// button inflated.
		parent = null;
		item.getBusiness();
		parent = View.inflate(getContext(), R.layout.enterprise_option_menu_item, null);
		
		HomeButtonView home = (HomeButtonView)parent.findViewById(R.id.item_btn);
		home.setText(LimitFour(item.getName()));
		setImageIcon(item, home);
		
		return parent;
	}
	
	public String getPackageName() {
		return context.getPackageName();
	}
	
	 private void initData() {
		 items =  MenuControllerImpl.getInstance().getMenuItems("BOTTOM_MENU");
	 }
	private MenuBinder binder; 

	public void setBinder(MenuBinder binder){
		this.binder=binder;
		
	}

	/**
	 * Changes the whole button, and only the first one whose business matches.
	 */
	public void setVisiableById(int visiable,String id) {
		View child = getChildViewById(id);
		if(child!=null)
		child.setVisibility(visiable);
		
	}

	/**
	 * Unlike setVisiableById, this changes only the badge, and it does so on every child whose
	 * business matches, not just the first.
	 */
	public void setRedById(int visibility,String id) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i); 
			if(child.getTag()!=null){
				String itemid = ((JHMenuItem)child.getTag()).getBusiness();
			     if(itemid != null && !"".equals(itemid) && itemid.equals(id)){
			    	 child.findViewById(R.id.homebutton_point).setVisibility(visibility);
			     }
			}
			
		}
		
	}
	/**
	 * 设置按钮名称，如果长度大于五个字符，则只显示前五个
	 */
	 private String LimitFour(String name){
		 
		// Length is counted in UTF-16 code units, the same units substring uses. For example,
		// "Settings" becomes "Setti".
		if(name.length() > 5){
			return name.substring(0,5);
		}else{
			return name;
		}
	 }
	 
	public void setImageIcon(JHMenuItem item, HomeButtonView view){
		
		String temicon = item.getIcon();
		String icoNum = item.getIconum();
		
		// IconToDrawUtil is tried first: a nonzero drawable id for the item's icon number wins.
		// Otherwise an icon starting with assets/ is loaded by its file name, so
		// "assets/img/home.png" loads "home.png", and menu_icon11 is used if that load returns
		// null. Any other icon string is looked up as a drawable name in this app's package.
		if(IconToDrawUtil.getDrawResId(context, icoNum) != 0){
			((ImageView)view.findViewById(R.id.but_image)).setImageResource(IconToDrawUtil.getDrawResId(context, icoNum));
			View point = view.findViewById(R.id.homebutton_point);
			point.setBackgroundResource(R.drawable.message_marker);
			
		} else{
			if (temicon.startsWith("assets/")) {
				Drawable drawable = MoreMenuView.formAssert(getContext(), temicon.substring(temicon.lastIndexOf("/") + 1));
				if (drawable != null) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bm = bd.getBitmap();
					((ImageView)view.findViewById(R.id.but_image)).setImageBitmap(bm);	
					
				} else {
					((ImageView)view.findViewById(R.id.but_image)).setImageResource(R.drawable.menu_icon11);
				}
			} else {
				// getIdentifier returns 0 when no drawable has that name.
				int resId =getResources().getIdentifier(item.getIcon(),  "drawable", getPackageName());
				((ImageView)view.findViewById(R.id.but_image)).setImageResource(resId);
			}
			
			(view.findViewById(R.id.homebutton_point)).setBackgroundResource(R.drawable.message_marker);
		}
		
	}

	@Override
	public void notifyPress(RedPointEvent e) {
		
	}
	@Override
	public void notifyPress(String id) {
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout child = (LinearLayout) getChildAt(i);
			if(id!=null&&!id.equals("")){
				JHMenuItem tageItem= (JHMenuItem) child.getTag();
				String business=tageItem.getBusiness();
				if(business.equals(id)){
					child.getChildAt(0).setSelected(true);
				}else{
					child.getChildAt(0).setSelected(false);
				}
			}else{
				child.getChildAt(0).setSelected(false);
			}
		}
		
	}
	/**
	 * 显示消息数量
	 * @param id
	 * @param num
	 */
	public void showShopNUm(String id,String num){
		// Shows num as the badge text on each button whose business equals id; a null or empty id
		// changes nothing.
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout child = (LinearLayout) getChildAt(i);
			if(id!=null&&!id.equals("")){
				JHMenuItem tageItem= (JHMenuItem) child.getTag();
				String business=tageItem.getBusiness();
				if(business.equals(id)){
					((TextView)child.findViewById(R.id.homebutton_point)).setText(num);
					((TextView)child.findViewById(R.id.homebutton_point)).setVisibility(VISIBLE);
				}
			}
		}
		
	}
	/**
	 * 消息清除
	 * @param id
	 */
	public void cleanShopNUm(String id){
		// Empties and hides the badge on each button whose business equals id, undoing
		// showShopNUm; a null or empty id changes nothing.
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout child = (LinearLayout) getChildAt(i);
			if(id!=null&&!id.equals("")){
				JHMenuItem tageItem= (JHMenuItem) child.getTag();
				String business=tageItem.getBusiness();
				if(business.equals(id)){
					((TextView)child.findViewById(R.id.homebutton_point)).setText("");
					((TextView)child.findViewById(R.id.homebutton_point)).setVisibility(INVISIBLE);
				}
			}
		}
	}
}

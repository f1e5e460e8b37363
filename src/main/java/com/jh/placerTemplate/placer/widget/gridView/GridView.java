/*
 * Wraps a SonGridView in an inflated layout and sizes the wrapper from the Grid model. The height
 * is the item width (screen width / xColums) times the row count, where rows = elements / colums
 * rounded up. The model's margins are zeroed before the child is built, so both the child and this
 * wrapper see zero margins. A colums value of 0 skips all setup.
 */
package com.jh.placerTemplate.placer.widget.gridView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.placerTemplate.analytical.layout.model.Grid;
import com.jh.placerTemplate.analytical.layout.model.Widget;
import com.jh.placerTemplate.placer.INotifyData;
import com.pelmedor.commonlib.R;

/**
 * 二级的表
 */
public class GridView extends LinearLayout implements INotifyData {

	private RelativeLayout ll_grid_content;
	private View view;
	private int itemWidth;
	private Context context;
	private Grid widget;
	private SonGridView gridview;

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 初始化操作 
	 * 方法名：init
	 * @param context 上下文
	 */
	private void init(Context context) {
		// With zero columns nothing is inflated and no layout params are set; this also guards the
		// division and modulo below.
		if(widget.colums==0)
		{
			return;
		}
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.placer_template_gridview, this, true);
		ll_grid_content = (RelativeLayout)view.findViewById(R.id.rl_grid_content);
		
		//设置内部的子Grid的外边距为0
		widget.marginBottom = 0;
		widget.marginLeft = 0;
		widget.marginRight = 0;
		widget.marginTop = 0;
		
		// The child gets the same Grid object, so it sees the margins zeroed above, and the
		// margins applied to this view later are zero as well.
		gridview = new SonGridView(context, widget);
		// Calling notify$ here makes the child resolve its menu items and attach its adapter right
		// away.
		gridview.notify$();
		ll_grid_content.removeAllViews();
		ll_grid_content.addView(gridview);
		
		//设置宽度
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		// Width uses xColums but the row count uses colums: width 1080 with xColums 4 gives 270,
		// and 10 elements over 4 columns gives 2 + 1 = 3 rows, so the height is 810.
		itemWidth = width/widget.xColums;
		
		//算行数
		int hen = widget.elements.size() / widget.colums;
		int xiao = widget.elements.size()%widget.colums;
		if(xiao>0)
			hen++;
		
		//设置宽高
		LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(width, itemWidth*hen,widget.weight);
		
		//设置外边距
		rllp.setMargins(widget.marginLeft, widget.marginTop, widget.marginRight, widget.marginBottom);
		//设置内边距
		setPadding(widget.paddingLeft, widget.paddingTop, widget.paddingRight, widget.paddingBottom);
		setLayoutParams(rllp);
	}

	/**
	 * Only this constructor stores the model and runs init.
	 */
	public GridView(Context context, Widget mWidget) {
		super(context);
		this.context = context;
		this.widget = (Grid) mWidget;
		init(context);
	}

	public GridView(Context context) {
		super(context);
	}

	@Override
	public void notify$() {

	}

	@Override
	public String getWidgetID() {
		// Returns the id of the Grid model passed to the Widget constructor.
		return widget.id;
	}

}

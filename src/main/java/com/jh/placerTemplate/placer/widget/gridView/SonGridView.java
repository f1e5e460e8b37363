/*
 * An Android GridView that shows the Grid model's elements as image cells. Init, run from the
 * Widget constructor, computes the cell size and column settings. Afterwards notify$ must be
 * called to resolve menu items and attach the adapter. Each cell takes its Image model, sets its
 * border colour to the grid's dividerColor, and resets its padding and margins to 0 with 1-unit
 * paddings on some sides before rendering it through the project's ImageView. Move events are
 * consumed at dispatch, so the grid never receives drags.
 */
package com.jh.placerTemplate.placer.widget.gridView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jh.placerTemplate.analytical.layout.model.Grid;
import com.jh.placerTemplate.analytical.layout.model.Image;
import com.jh.placerTemplate.analytical.layout.model.Widget;
import com.jh.placerTemplate.analytical.menu.MenuControllerImpl;
import com.jh.placerTemplate.placer.INotifyData;
import com.jh.placerTemplate.placer.widget.imageView.ImageView;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表
 */
public class SonGridView extends android.widget.GridView implements INotifyData {

	private Context context;
	private int itemWidth;
	private int itemHeight;
	private Grid widget;
	/**
	 * Built lazily on the first initGrid call and reused by later notify$ calls.
	 */
	private List<JHMenuItem> items;
	
	/**
	 * Element count and ceiling row count, set in init; rowNum is used when choosing bottom
	 * paddings.
	 */
	private int size;
	private int rowNum;

	public SonGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 初始化操作 
	 * 方法名：init
	 * @param context 上下文
	 */
	private void init(Context context) {
		// Zero columns skip all setup; notify$ checks the same condition before building the
		// adapter.
		if(widget.colums==0)
		{
			return;
		}
		
		//设置宽度
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		// Visible columns are capped at the real column count and forced equal for paged grids,
		// e.g. colums 3 with xColums 4 becomes 3.
		if(widget.colums<widget.xColums)
		{
			widget.xColums = widget.colums;
		}
		
		if(widget.isPager)
		{
			widget.xColums = widget.colums;
		}
		
		itemWidth = width/widget.xColums;
		
		// Paged cells split width*proportion across the rows, e.g. 1080*0.5/2 = 270; otherwise
		// cells are square.
		if(widget.isPager)
			itemHeight = (int)(width*widget.proportion/widget.row);
		else
		{
			itemHeight = itemWidth;
		}
		// The total width can exceed the screen: colums 8 with xColums 4 at width 1080 gives
		// itemWidth 270 and allWidth 2160; the height uses the model's row rather than rowNum.
		int allWidth = itemWidth*widget.colums;
		//设置宽高
		LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(allWidth, itemHeight*widget.row);
		setLayoutParams(rllp);
		//设置列宽
		setColumnWidth(itemWidth);
		//设置内边距
		setPadding(0, 0, 0, 0);
		//设置对齐方式
		setGravity(Gravity.CENTER);
		
		Drawable drawable = getResources().getDrawable(R.drawable.common_about_top_background);
		setSelector(drawable);
		//设置拉申
		setStretchMode(STRETCH_COLUMN_WIDTH);
		//总列数
		setNumColumns(widget.colums);
		//子类索引
		size = widget.elements.size();
		// Ceiling division: 10 elements over 4 columns gives 2 + 1 = 3.
		rowNum = size/widget.colums+(size%widget.colums>0?1:0);
		
	}

	public SonGridView(Context context, Widget mWidget) {
		super(context);
		this.context = context;
		this.widget = (Grid) mWidget;
		init(context);
	}

	public SonGridView(Context context) {
		super(context);
	}

	public void notify$() {
		if(widget.colums==0)
		{
			return;
		}
		initGrid(context);
	}

	/** 初始化表格
	 * | 图片 | 文本 |
	 * ----------------  
	 * | 图片 | 文本 |
	 * @param context 上下文
	 */
	private void initGrid(Context context) {
		// Elements whose id is not in the main menu are skipped, so items can be shorter than
		// elements, which is why getItem checks bounds.
		if (null == items) {
			// 状态初始化
			items = new ArrayList<JHMenuItem>();
			
			// 根据指定的id从Menu中获取图片和文本；
			ArrayList<Widget> widgets = widget.elements;
			HashMap<String, JHMenuItem> mainMenu = MenuControllerImpl.getInstance().getMainMenu();
			for (Widget w : widgets) {
				if (mainMenu.containsKey(w.id)) {
					JHMenuItem item = mainMenu.get(w.id);
					items.add(item);
				}
			}
		}
		// A new adapter is attached on every notify$ call.
		setAdapter(new GridViewAdapter());
	}

	final class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts elements, not items, so every element gets a cell even without a menu entry.
			return widget.elements.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();

				//竖
				convertView = View.inflate(context, R.layout.placer_template_gridview_item, null);
				
				holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
			
				// The cell size is fixed when the view is first created; recycled views keep it.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
				convertView.setLayoutParams(layoutParams);
				
				holder.image = new ImageView(context);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled cells drop their old child before the same holder ImageView is
				// reconfigured and added again.
				holder.mLinearLayout.removeAllViews();
			}
			
			// The Image model is changed in place, so these padding and margin values stay on the
			// shared model.
			Image image = (Image)widget.elements.get(position);
			image.borderColor = widget.dividerColor;
			
			// Computes a 1-based position: with 3 columns, position 2 gives remainder 0 and row 1,
			// and position 3 gives remainder 1 and row 2.
			int colums = (position+1)%widget.colums;
			int row = ((position+1)/widget.colums) + (colums>0?1:0);
			
			image.paddingTop = 0;
			image.paddingRight = 0;
			image.paddingBottom = 0;
			image.paddingLeft = 0;
			image.marginBottom = 0;
			image.marginLeft = 0;
			image.marginRight = 0;
			image.marginTop = 0;
			
			// Only the first row gets top padding.
			if(row == 1)
			{
				image.paddingTop = 1;
			}

			// Gives bottom padding to every row after the first, and to row 1 when it is also the
			// last row.
			if(row == rowNum || row>1)
			{
				image.paddingBottom = 1;
			}

			if(colums<widget.colums)
			{
				image.paddingRight = 1;
			}
			
			holder.image.setImageView(image,true);
			holder.mLinearLayout.addView(holder.image);
			
			return convertView;
		}

		class ViewHolder{
			public LinearLayout mLinearLayout; 
			public ImageView image;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
        //拦截移动事件，避免与外层的左右滑动冲突
        int action = ev.getAction();  
        // Moves are consumed without reaching super, while down and up still pass through, so taps
        // continue to work.
        if (action == MotionEvent.ACTION_MOVE) {  
            return true;  
        }  
        return super.dispatchTouchEvent(ev);  
    }

	@Override
	public String getWidgetID() {
		return null;
	}
}

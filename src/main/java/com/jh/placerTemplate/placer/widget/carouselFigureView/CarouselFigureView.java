/*
 * Shows a paged image carousel that stays hidden until a CarouselFigureRepEvent delivers image
 * data. That handler builds one ImageView per entry, and initPage then sets the ViewPager adapter,
 * the indicator dots, the title text and the auto-advance loop. Auto-advance is Handler message 0:
 * it moves the pager one page forward and re-posts itself every 5000 ms while isRunning is true.
 * Touch handling, pause events and setRunning remove or re-post that same message. Only the
 * constructor taking a Widget sets the context and widget that init needs for sizing. Tapping an
 * image posts a ClickEvent carrying that image's data.
 */
package com.jh.placerTemplate.placer.widget.carouselFigureView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.eventControler.EventControler;
import com.jh.placerTemplate.analytical.layout.model.CarouselFigure;
import com.jh.placerTemplate.analytical.layout.model.Widget;
import com.jh.placerTemplate.placer.INotifyData;
import com.jh.templateinterface.event.CarouselFigureRepEvent;
import com.jh.templateinterface.event.ClickEvent;
import com.jh.templateinterface.event.OnPauseEvent;
import com.jh.templateinterface.model.CarouselFigureDto;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;

/**
 * 轮播
 */
public class CarouselFigureView extends LinearLayout implements INotifyData{

	private ViewPager vp_content;
	private LinearLayout pointGroup;
	/**
	 * Holds the dot index, which is the pager position reduced modulo the real image count, set on
	 * every page selection.
	 */
	protected int lastPosition;
	private ArrayList<View> list;
	/**
	 * True while a finger is down or moving, so the handler skips advancing during a drag.
	 */
	private boolean isDown;
	/**
	 * Entry data from the event; with exactly two entries the list is doubled in place to four.
	 */
	private ArrayList<CarouselFigureDto> hots;
	private Context context;
	private boolean isRunning = true;// 是否允许轮播图片
	private TextView iamgeDesc;
	/**
	 * Cleared by an OnPauseEvent with a null context; while false, the handler neither advances
	 * nor reschedules, so the loop stops until something re-posts message 0.
	 */
	private boolean isHua = true;
	/**
	 * Computed once in init from the screen width and reused as the target size when loading
	 * images.
	 */
	private int width,height;// 自适应宽高
	private View view;
	private CarouselFigure widget;
	
	/**
	 * @param isRunning
	 */
	public void setRunning(boolean isRunning){
		// Setting true posts message 0 at once; setting false removes nothing, but the next
		// handler run will not reschedule.
		this.isRunning = isRunning;
		if (isRunning) {
			handler.sendEmptyMessage(0);
		}
	}
	
	/** 初始化操作
	 * 方法名：init
	 */
	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this view, so the returned view is this layout and the lookups below search
		// it.
		view = layoutInflater.inflate(R.layout.placer_template_pageview, this, true);
		
		vp_content = (ViewPager)view.findViewById(R.id.vp_content);
		pointGroup = (LinearLayout)view.findViewById(R.id.point_group);
		iamgeDesc = (TextView)view.findViewById(R.id.image_desc);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Integer division happens before the multiply: width 1080 gives 270*3 = 810, and width
		// 1081 also gives 810.
		width = dm.widthPixels;
		// 默认4:3
		height = width/4*3;
		// A positive proportion replaces the 4:3 default as a height-to-width ratio, e.g. 0.5 with
		// width 1080 gives 540.
		if (widget.proportion > 0) {
			height = (int) (width*widget.proportion);
		}
		
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		// 外边距
		rllp.setMargins(widget.marginLeft, widget.marginTop, widget.marginRight, widget.marginBottom);
		// 内边距
		setPadding(widget.paddingLeft, widget.paddingTop, widget.paddingRight, widget.paddingBottom);
		setLayoutParams(rllp);
		
		// Stays hidden until a non-empty CarouselFigureRepEvent sets it VISIBLE.
		setVisibility(View.GONE);
	}
	
	/**
	 * 图片列表的重复倍数（两张图时复制为四张）
	 */
	private int size = 1;
	
	/************轮播图片自加装置 start**********/
	private Handler handler = new Handler(){
		// Advances one page only when not touched and not paused, and keeps the chain alive only
		// while isRunning holds.
		public void handleMessage(Message msg) {
			if(!isDown && isHua){
				vp_content.setCurrentItem(vp_content.getCurrentItem()+1);
				if (isRunning) {
					handler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		};
	};
	/************轮播图片自加装置 end**********/
	
	private void initPage(final Context context){
		// Any touch cancels the pending advance; release restarts it after 4000 ms when there is
		// more than one image.
		vp_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDown = true;
					handler.removeMessages(0);
					break;
	
				case MotionEvent.ACTION_MOVE:
					isDown = true;
					handler.removeMessages(0);
					break;
	
				case MotionEvent.ACTION_UP:
					isDown = false;
					handler.removeMessages(0);
					if(list.size() > 1){
						handler.sendEmptyMessageDelayed(0, 4000);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ViewPager so swiping still works.
				return false;
			}
		});
		vp_content.setAdapter(new ViewPagerAdapter(list));
		
		// 初始化点图片
		pointGroup.removeAllViews();
		// One dot per real image: four views with size 2 give 4/2 = 2 dots; a single image gets no
		// dots.
		for (int i = 0; i < list.size()/size && list.size() > 1; i++) {
			
			ImageView point = new ImageView(context);
			
			// Dots are 5 dp square, while rightMargin 10 is in raw pixels.
			LayoutParams params = new LayoutParams(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5));
			params.rightMargin = 10;
			
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			
			if (i == 0) {
				// 默认第一个亮
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps the pager position to a real index: with four views and size 2, position 3
				// becomes 1, and hots.get(1) is the second original entry because of the doubling.
				position = position%(list.size()/size);
				
				String title = hots.get(position).getTitle();
				if (!TextUtils.isEmpty(title)) {
					iamgeDesc.setVisibility(VISIBLE);
					iamgeDesc.setText(title);
				}else{
					iamgeDesc.setVisibility(GONE);
				}

				lastPosition = position;
				// Dots exist only when there are several images, so this check keeps getChildAt
				// from being called on an empty group.
				if (list.size() > 1) {
					// 让所有的点处于灰色状态
					for (int i = 0; i < pointGroup.getChildCount(); i++) {
						View childAt = pointGroup.getChildAt(i);
						childAt.setEnabled(false);
					}
					// 让当前位置处于亮色状态
					pointGroup.getChildAt(position).setEnabled(true);
					
				}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Clears any pending message so rebuilding after a new event does not start a second
		// chain.
		handler.removeMessages(0);
		
		if(list.size()>1){
			// No delay, so the first message advances from page 0 straight away.
			handler.sendEmptyMessage(0);
		}else{
			// With a single image no auto-advance runs, so the title is set here directly.
			String title = hots.get(0).getTitle();
			if (!TextUtils.isEmpty(title)) {
				iamgeDesc.setVisibility(VISIBLE);
				iamgeDesc.setText(title);
			}else{
				iamgeDesc.setVisibility(GONE);
			}
		}
	}

	@Override
	public String getWidgetID() {
		return null;
	}

	/**
	 * 暂停或恢复轮播
	 */
	public void onEventMainThread(OnPauseEvent event) {
		handler.removeMessages(0);
		// A null context pauses the carousel; a non-null one resumes it after 2000 ms if data has
		// been loaded.
		if (event.getContext() == null) {
			isHua = false;
		} else {
			isHua = true;
			if (hots!=null && hots.size() > 0) {
				handler.sendEmptyMessageDelayed(0, 2000);
			}
		}
	}

	public void onEventMainThread(CarouselFigureRepEvent event) {
		// The list received from the event is used directly, so the doubling below extends that
		// same list.
		hots = event.getCarouselFigureDto();
		if(hots==null || hots.size()==0){
			handler.removeMessages(0);
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		list = new ArrayList<View>();
		// Two entries become four and size becomes 2, so dot counts and title indexes wrap every
		// two pages.
		if(hots.size()==2){
			hots.addAll(hots);
			size = 2;
		}
		else
		{
			size = 1;
		}
		for (int i = 0; i < hots.size(); i++) {
			ImageView view = new ImageView(context);
			// Final so the click listener captures this entry rather than the loop index.
			final CarouselFigureDto dto = hots.get(i);
			ImageLoader.load(context, view, dto.getHotSpotPhoto(), R.drawable.default_rebo, width, height);
			list.add(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickTurnView(dto);
				}
			});
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		initPage(context);
	}

	/**
	 * 点击轮播的图片时触发的事件方法体
	 * 方法名：clickTurnView
	 */
	private void clickTurnView(CarouselFigureDto hot) {
		// The event carries the context cast to Activity and the tapped entry.
		ClickEvent event = new ClickEvent("", 0);
		event.setContext((Activity)context);
		event.setObject(hot);
		EventControler.getDefault().post(event);
	}

	public CarouselFigureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CarouselFigureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor sets context and widget and runs init; the others leave them unset.
	 */
	public CarouselFigureView(Context context, Widget mWidget) {
		super(context);
		this.context = context;
		this.widget = (CarouselFigure) mWidget;
		init();
	}

	public CarouselFigureView(Context context) {
		super(context);
	}

	@Override
	public void notify$() {
		
	}

}

/*
 * Caches pages by position in views and reuses them in instantiateItem. destroyItem only detaches
 * a page and marks its position recycled; setClearRecycle later drops those pages so they are
 * inflated and loaded anew. loadMap records the positions whose news were loaded, and whoever
 * loads must call setLoadedMap so that a page is not loaded again. setViewId must be called before
 * the first page is made, because every page is inflated from that layout.
 */
package com.jh.commercia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.commercia.bean.PartDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the columns, one view a column from the same layout. A column's news are loaded once,
 * lazily: the shown page when it is made, the others when the pager is turned to them.
 */
public abstract class NewViewPagerAdapter extends PagerAdapter {

	/**
	 * Loads the news of the column at this position into its page.
	 */
	public interface ILoadProNextPartInfo {
		void loadPart(int currentIndex, View newView);
	}

	protected final Context context;
	private List<PartDTO> parts;
	private int viewId;
	private ILoadProNextPartInfo loadInfo;
	/**
	 * Made pages by position. A page stays here after the pager detaches it, until setClearRecycle
	 * or resetData drops it.
	 */
	private final Map<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * True for positions whose news were loaded; an absent entry means not loaded yet.
	 */
	private final Map<Integer, Boolean> loadMap = new HashMap<Integer, Boolean>();
	/**
	 * Positions whose cached page the pager detached and has not asked for again.
	 */
	private final List<Integer> recycled = new ArrayList<Integer>();
	private boolean first;

	public NewViewPagerAdapter(List<PartDTO> parts, Context context) {
		this.parts = parts;
		this.context = context;
	}

	public void setParts(List<PartDTO> parts) {
		this.parts = parts;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	/**
	 * The page of the column at this position, or null while it is not made.
	 */
	public View getView(int position) {
		return views.get(position);
	}

	public Boolean getLoadMap(int position) {
		return loadMap.get(position);
	}

	public void setLoadedMap(int position) {
		loadMap.put(position, true);
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * Forgets every page, after the columns changed.
	 */
	public void resetData(ViewPager viewPager, int currentPosition) {
		// After these clears getItemPosition answers POSITION_NONE for every old page, so
		// notifyDataSetChanged makes the pager drop them all and ask for new ones.
		views.clear();
		loadMap.clear();
		recycled.clear();
	}

	/**
	 * Forgets the pages that the pager let go of, so that they are made and loaded again.
	 */
	public void setClearRecycle() {
		for (Integer position : recycled) {
			views.remove(position);
			loadMap.remove(position);
		}
		recycled.clear();
	}

	@Override
	public int getCount() {
		return parts == null ? 0 : parts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// A page that is no longer cached, for example after resetData or setClearRecycle, is
		// reported gone so that notifyDataSetChanged removes it; cached pages keep their place.
		return views.containsValue(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(viewId, container, false);
			views.put(position, view);
		}
		// The page is in use again, so setClearRecycle must not drop it. Integer.valueOf makes
		// this remove the value, not the element at index position.
		recycled.remove(Integer.valueOf(position));
		// A cached page may still be attached to the container, and adding it a second time would
		// throw.
		if (view.getParent() == null) {
			container.addView(view);
		}
		// Only the page the pager shows is loaded here. Neighbours that the pager makes in advance
		// wait until they are selected. The cast requires the container to be a ViewPager.
		if (loadMap.get(position) == null && position == ((ViewPager) container).getCurrentItem()
				&& loadInfo != null) {
			loadInfo.loadPart(position, view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Only the page held in the cache is marked. A stale page passed in for a position whose
		// cache was reset is just detached.
		if (views.get(position) == object) {
			recycled.add(position);
		}
	}
}

/*
 * Feeds a list view with the news of one column, one padded TextView per row. setDataList takes
 * the column's own news list rather than a copy, and getCount and getView read it. Each time a row
 * is bound, its colour is looked up in the read-news table, so changes to the column's list or to
 * its read state show at the next redraw.
 */
package com.jh.commercia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.db.NewsPraiseStepDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The news of one column, a title a row; the news already read are greyed.
 */
public class HomeDataAdapter extends BaseAdapter {

	/**
	 * Told which item the list's head shows.
	 */
	public interface IRefreshCurrentIndex {
		void refreshCurrent(int position);
	}

	private final Context context;
	private List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
	private IRefreshCurrentIndex refreshCurrent;

	public HomeDataAdapter(Context context) {
		this.context = context;
	}

	public void setDataList(PartDTO part) {
		list = part.getDefaultNews();
	}

	public List<ReturnNewsDTO> getList() {
		return list;
	}

	public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
		this.refreshCurrent = refreshCurrent;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows; setDataList stores null when the column's news were set
		// to null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title = (TextView) convertView;
		if (title == null) {
			title = new TextView(context);
			// 12 dp in pixels: on a screen of density 2 the padding is 24 px. It is set only when
			// the row is made, because a recycled row keeps its padding.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			title.setPadding(pad, pad, pad, pad);
		}
		ReturnNewsDTO news = list.get(position);
		title.setText(news.getTitle());
		// The read-news table is queried on the calling thread at every bind, so an item marked
		// read turns grey the next time its row is drawn.
		title.setTextColor(NewsPraiseStepDBHelper.getInstance().isNewsRead(news.getNewsId()) ? Color.GRAY
				: Color.BLACK);
		return title;
	}
}

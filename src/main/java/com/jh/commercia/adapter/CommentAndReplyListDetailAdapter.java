/*
 * Feeds an ExpandableListView one plain text row per comment with no children, so no row expands.
 * The list is held by reference, and notifyListInfo swaps it and redraws.
 */
package com.jh.commercia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh.commercia.bean.ReturnCommentDTO;

import java.util.List;

/**
 * The comments of a news item, one group a comment: who wrote it and what.
 */
public class CommentAndReplyListDetailAdapter extends BaseExpandableListAdapter {
	private final Activity activity;
	private List<ReturnCommentDTO> list;

	/**
	 * @param newsId the news item commented on
	 * @param listView the list that shows the comments
	 * @param type 1 for the comments under the news item's page
	 */
	public CommentAndReplyListDetailAdapter(Activity activity, List<ReturnCommentDTO> list, String newsId,
			ExpandableListView listView, int type) {
		this.activity = activity;
		this.list = list;
	}

	public void notifyListInfo(List<ReturnCommentDTO> list) {
		// Callers may pass the same list after refilling it; the redraw still picks up the new
		// contents.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With no children, the list never asks getChild or getChildView for a real row.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and are not stable, so they shift as comments are added.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; otherwise a new one is made.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		ReturnCommentDTO comment = list.get(groupPosition);
		// Joins the name and content with a full-width colon; user name "a" and content "hi" give
		// "a：hi".
		text.setText(comment.getUserName() + "：" + comment.getContent());
		return text;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

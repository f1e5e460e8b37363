/*
 * Builds a focusable popup around an ExpandableListView whose adapter reads straight from the
 * category list it was given. Clicking a group with children lets the list expand or collapse it.
 * Clicking a leaf group or a child stores the pick in three position fields, redraws the list so
 * the pick shows in the SELECTED colour, and hands name, id and group position to DealSelected.
 * The list is kept by reference, so changes to it show at the next redraw.
 */
package com.ixririo.publiccomponent.record.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixririo.publiccomponent.record.entity.CategoryTreeDTO;

import java.util.List;

/**
 * The category picker of the record screen: the category tree, a group's children shown when it
 * is expanded. Picking a category without children, or a child, hands its name and id on.
 */
public class ChooseLabelsPop extends PopupWindow {
	private static final int SELECTED = Color.rgb(0x15, 0x65, 0xC0);
	private final List<CategoryTreeDTO> categorys;
	private final ExpandableListView listView;
	private DealSelected dealSelected;
	/**
	 * The three positions encode one pick: a leaf group sets only groupSelectPos, while a child
	 * sets childSelectPos and parentSelectPos and leaves groupSelectPos at -1. All three at -1
	 * means nothing is marked.
	 */
	private int groupSelectPos = -1;
	private int childSelectPos = -1;
	private int parentSelectPos = -1;

	public ChooseLabelsPop(Context context, int width, int height, List<CategoryTreeDTO> categorys) {
		super(width, height);
		this.categorys = categorys;
		listView = new ExpandableListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new Adapter());
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CategoryTreeDTO group = ChooseLabelsPop.this.categorys.get(groupPosition);
				if (group.getChildList() != null && !group.getChildList().isEmpty()) {
					// Returning false lets ExpandableListView do its default, toggling the group
					// open or shut, and nothing is picked.
					return false;
				}
				setSelectData(groupPosition, -1, -1);
				if (dealSelected != null) {
					dealSelected.deal(group.getName(), group.getId(), groupPosition);
				}
				// Returning true consumes the click, so a leaf group is not toggled.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				CategoryTreeDTO child = ChooseLabelsPop.this.categorys.get(groupPosition).getChildList().get(childPosition);
				// For child 2 of group 1 this stores (-1, 2, 1). The group row is then drawn
				// selected through parentSelectPos, and only the child row where both positions
				// match is coloured.
				setSelectData(-1, childPosition, groupPosition);
				if (dealSelected != null) {
					// expandPos is the group position for both kinds of pick, so a caller can
					// later pass it to setExpandGroupPos to reopen the same group.
					dealSelected.deal(child.getName(), child.getId(), groupPosition);
				}
				return true;
			}
		});
		setContentView(listView);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setDealSelected(DealSelected dealSelected) {
		this.dealSelected = dealSelected;
	}

	/**
	 * Marks the chosen category: a group (groupPos), or a child (childPos) of a group (parentPos); -1 for none.
	 */
	public void setSelectData(int groupPos, int childPos, int parentPos) {
		groupSelectPos = groupPos;
		childSelectPos = childPos;
		parentSelectPos = parentPos;
		((BaseExpandableListAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
	}

	public void setExpandGroupPos(int groupPos) {
		// Positions outside the list, including -1 for no group, are ignored instead of reaching
		// expandGroup.
		if (groupPos >= 0 && groupPos < categorys.size()) {
			listView.expandGroup(groupPos);
		}
	}

	public interface DealSelected {
		void deal(String categoryName, String categoryId, int expandPos);
	}

	private class Adapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return categorys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<CategoryTreeDTO> children = categorys.get(groupPosition).getChildList();
			return children == null ? 0 : children.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categorys.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return categorys.get(groupPosition).getChildList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds says false, so an id tells nothing about a
			// row once the list changes.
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
			return label(convertView, parent, categorys.get(groupPosition).getName(), 48,
					groupPosition == groupSelectPos || groupPosition == parentSelectPos);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return label(convertView, parent, categorys.get(groupPosition).getChildList().get(childPosition).getName(), 80,
					groupPosition == parentSelectPos && childPosition == childSelectPos);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private View label(View convertView, ViewGroup parent, String text, int indent, boolean selected) {
			// A recycled row is reused only if it is a TextView. Padding, text and colour are
			// reset every time, so nothing carries over from an earlier row; the indent is the
			// left padding, 48 for groups and 80 for children.
			TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			label.setPadding(indent, 24, 24, 24);
			label.setText(text);
			label.setTextColor(selected ? SELECTED : Color.BLACK);
			return label;
		}
	}
}

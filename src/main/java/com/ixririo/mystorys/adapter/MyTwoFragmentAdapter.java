/*
 * Binds ExtPlayList entries to listitem_my_two rows: the name, and a story count that IsSystem
 * shows or hides. The list is held, not copied, so the caller changes rows by changing it and then
 * notifying the adapter.
 */
package com.ixririo.mystorys.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.pelmedor.commonlib.R;

import java.util.List;

/** The rows of the my-stories hub: the user's lists with their story counts, then audit, specials, files and "add". */
public class MyTwoFragmentAdapter extends MVPBaseAdapter {
	private final LayoutInflater inflater;
	private final List<ExtPlayList> myStoryTypes;

	public MyTwoFragmentAdapter(Activity context, List<ExtPlayList> list) {
		myStoryTypes = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myStoryTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return myStoryTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_my_two, null);
		ExtPlayList type = myStoryTypes.get(position);
		((TextView) view.findViewById(R.id.title)).setText(type.getName());
		// Visibility is set both ways on every bind, because a recycled row may last have shown an
		// IsSystem 2 entry.
		TextView number = (TextView) view.findViewById(R.id.tab_my_item_number);
		// The rows added after the lists (IsSystem 2) hold no stories of their own.
		number.setVisibility(type.getIsSystem() == 2 ? View.GONE : View.VISIBLE);
		number.setText(String.valueOf(type.getCount()));
		return view;
	}
}

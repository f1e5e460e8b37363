/*
 * Binds PlayListSelectDTO entries to checkable rows and passes row taps to a StoryMoveDeal.
 * getView draws either a playlist row with its name or the new-list row with a fixed label. It
 * checks the row by isSelected and tags it with its position, and onClick uses that position to
 * pick the callback. The adapter never changes a selection itself, so for the check to move the
 * deal must update the DTOs and redraw.
 */
package com.ixririo.mystorys.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.ixririo.mystorys.entity.PlayListSelectDTO;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.pelmedor.commonlib.R;

import java.util.List;

/** The playlists a story can be added to, one of them checked, and last the row that makes a new list. */
public class StoryMoveDialogAdapter extends MVPBaseAdapter implements View.OnClickListener {

	/** What a tap on a row does: pick a list, or make a new one. */
	public interface StoryMoveDeal {
		void select(int pos);

		void addNew();
	}

	private final LayoutInflater inflater;
	private final List<PlayListSelectDTO> dtos;
	private StoryMoveDeal storyMoveDeal;

	public StoryMoveDialogAdapter(Activity context, List<PlayListSelectDTO> dtos) {
		this.dtos = dtos;
		inflater = LayoutInflater.from(context);
	}

	public void setStoryMoveDeal(StoryMoveDeal storyMoveDeal) {
		this.storyMoveDeal = storyMoveDeal;
	}

	@Override
	public int getCount() {
		return dtos.size();
	}

	@Override
	public Object getItem(int position) {
		return dtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.listitem_story_move, null));
		PlayListSelectDTO dto = dtos.get(position);
		// The new-list row is found by isPlayList, not by being last, so it works at any position.
		if (dto.isPlayList()) {
			view.setText(dto.getPlaylistName());
		} else {
			view.setText(R.string.tab_my_add);
		}
		view.setChecked(dto.isSelected());
		view.setTag(R.id.tag_position, position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.tag_position);
		if (storyMoveDeal == null) {
			return;
		}
		// For example, a tap on row 2 whose DTO is a playlist calls select(2); the index refers to
		// dtos, as it does in getItem.
		if (dtos.get(position).isPlayList()) {
			storyMoveDeal.select(position);
		} else {
			storyMoveDeal.addNew();
		}
	}
}

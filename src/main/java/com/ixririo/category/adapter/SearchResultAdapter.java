/*
 * Binds search-result stories to reusable row views and turns taps on a row's five action views
 * into calls on the ClickDeal the host sets. getView fills the texts and tags each action view
 * with its row position. onClick reads that tag back to find the story and dispatches by view id.
 * When StoryOperateUtils reports that an action ended, actionFinish redraws every row, so counts
 * changed in the shared story list show up.
 */
package com.ixririo.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixririo.publiccomponent.entity.SearchResultStoryDTO;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * The stories a search found: name, author and counts, with play, praise, collect and download on
 * each row. Redraws when a row action ends.
 */
public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener,
		StoryOperateUtils.StoryActionCallback {

	/** The row actions, each given the row's story. */
	public interface ClickDeal {
		void startPlay(SearchResultStoryDTO dto);

		void picture(SearchResultStoryDTO dto);

		void liked(SearchResultStoryDTO dto);

		void favorite(SearchResultStoryDTO dto);

		void download(SearchResultStoryDTO dto);
	}

	/**
	 * The five views made clickable in each row; each id must also be matched in onClick, and the
	 * liked, favorite and download views also serve as count labels.
	 */
	private static final int[] ACTION_IDS = {R.id.start_play, R.id.picture, R.id.liked, R.id.favorite, R.id.download};

	private final LayoutInflater inflater;
	private final List<SearchResultStoryDTO> mStorys;
	private ClickDeal clickDeal;

	public SearchResultAdapter(Context context, List<SearchResultStoryDTO> storys) {
		inflater = LayoutInflater.from(context);
		mStorys = storys;
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

	@Override
	public int getCount() {
		return mStorys.size();
	}

	@Override
	public Object getItem(int position) {
		return mStorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Row views are reused, so everything below is set again for every position, including
			// the tags and the listener on recycled views.
			view = inflater.inflate(R.layout.storystyletwoitemlayout, null);
		}
		SearchResultStoryDTO story = mStorys.get(position);
		((TextView) view.findViewById(R.id.title)).setText(story.getName());
		((TextView) view.findViewById(R.id.author)).setText(story.getCreatorNickName());
		((TextView) view.findViewById(R.id.listening)).setText(story.getListenStr());
		((TextView) view.findViewById(R.id.liked)).setText(story.getLikeStr());
		((TextView) view.findViewById(R.id.favorite)).setText(story.getCollectStr());
		((TextView) view.findViewById(R.id.download)).setText(story.getDowloadStr());
		// The position is stored on each action view rather than captured, so a recycled view
		// always points at the row it now shows.
		for (int id : ACTION_IDS) {
			View action = view.findViewById(id);
			action.setTag(R.id.tag_position, position);
			action.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (clickDeal == null) {
			return;
		}
		// Reads back the row index getView left, e.g. a tap on the download view of row 3 takes
		// story 3 and calls clickDeal.download with it.
		SearchResultStoryDTO story = mStorys.get((Integer) v.getTag(R.id.tag_position));
		if (v.getId() == R.id.start_play) {
			clickDeal.startPlay(story);
		} else if (v.getId() == R.id.picture) {
			clickDeal.picture(story);
		} else if (v.getId() == R.id.liked) {
			clickDeal.liked(story);
		} else if (v.getId() == R.id.favorite) {
			clickDeal.favorite(story);
		} else if (v.getId() == R.id.download) {
			clickDeal.download(story);
		}
	}

	/**
	 * Ignores both the result and the action type: any finished action, failed or not, refreshes
	 * the whole list.
	 */
	@Override
	public void actionFinish(boolean result, StoryOperateUtils.StoryOperateType type) {
		notifyDataSetChanged();
	}
}

/*
 * Binds a playlist of stories to numbered rows. Each row has an icon showing whether the story has
 * been downloaded, as reported by DownloadDataObserver, and a go-into button. Tapping that button
 * hides it and records the story in a set. getView checks the set on every bind, so the button
 * stays hidden for that story even after rows are recycled or the list is refreshed.
 */
package com.ixririo.mystorys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.pelmedor.commonlib.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyCustomPlayStoryAdapter extends MVPBaseAdapter{
	


	private List<MediaDTO> mStories;
	private LayoutInflater inflater; 
	private DownloadDataObserver dataObserver;
	private Context mContext;
	/**
	 * Holds the stories whose go-into button was tapped. Membership uses MediaDTO's equals and
	 * hashCode, so it follows the story object rather than the row position.
	 */
	private Set<MediaDTO> mHiddenStories = new HashSet<MediaDTO>();
	
	public MyCustomPlayStoryAdapter(Context context, List<MediaDTO> storyLists){
		this.mStories = storyLists;
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		dataObserver = DownloadDataObserver.getInst(mContext);
	}

	@Override
	public int getCount() {
		return mStories.size();
	}

	@Override
	public Object getItem(int position) {
		return mStories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.mystorylistitemlayout, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		}else{
			holder = (ViewHolder) currentView.getTag();
		}
		MediaDTO story = mStories.get(position);
		// The icon is resolved by drawable name through ThemeUtil: the local icon for downloaded
		// stories, the remote one otherwise.
		if(dataObserver.hasDownLoaded(story.getId())){
			holder.placeStatus.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext,"icon_local"));
		}else{
			holder.placeStatus.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext,"icon_remote"));
		}
		
		// Rows are numbered from 1: position 0 with name "A" passes 1 and "A" to the
		// playlist_format string.
		holder.storyName.setText(String.format(mContext.getString(R.string.playlist_format), position+1,story.getName()));
		holder.playStatus.setVisibility(mHiddenStories.contains(story) ? View.GONE : View.VISIBLE);
		holder.playStatus.setOnClickListener(clickListener);
		// The tag stores the MediaDTO itself under the tag_position key, and the click listener
		// casts it back to MediaDTO.
		holder.playStatus.setTag(R.id.tag_position, story);

		return currentView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides only the tapped view and remembers its story, so getView keeps the button
			// hidden for that story alone.
			mHiddenStories.add((MediaDTO) v.getTag(R.id.tag_position));
			v.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
	};

	private static class ViewHolder{
		private ImageView placeStatus;
		private ImageView playStatus;
		private TextView storyName;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.placeStatus = (ImageView) view.findViewById(R.id.place_playlist_icon);
			holder.playStatus = (ImageView) view.findViewById(R.id.playlist_go_into);
			holder.storyName = (TextView) view.findViewById(R.id.playlist_name);
			return holder;
		}
	}

}

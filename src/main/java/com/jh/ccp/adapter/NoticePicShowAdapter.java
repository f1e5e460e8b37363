/*
 * Adapts a list of picture urls to ImageViews sized for a grid, loading each url through the
 * shared ImageLoader. Callers fill the list through getPicUrlList and then refresh the adapter.
 * Several pictures show as small squares, while a single one is drawn larger with placeholder and
 * error drawables.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.utils.ImageLoader;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class NoticePicShowAdapter extends BaseAdapter {
    private Context mContext;
    private AbsListView.LayoutParams layoutParams;
    private ImageLoader imageLoader;
    private List<String> picUrlList=new ArrayList<String>();
    
    public NoticePicShowAdapter(Context c) {
        mContext = c;
        // Square cells a quarter of the screen wide; for example, a screen width of 1080 gives 270
        // by 270.
        layoutParams = new AbsListView.LayoutParams(CCPAppinit.screenWidth/4,CCPAppinit.screenWidth/4);
        imageLoader = ImageLoader.getInstance(mContext);
    }

	/**
	 * Returns the adapter's own list, so changes made through it change what the adapter shows.
	 */
	public List<String> getPicUrlList() {
		return picUrlList;
	}

	@Override
	public int getCount() {
		return picUrlList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the url.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView=new ImageView(mContext);
        }
        if(picUrlList.size()>1){
        	convertView.setLayoutParams(layoutParams);
        	imageLoader.DisplayImage(picUrlList.get(position),(ImageView) convertView);
        }else if(picUrlList.size()==1){
        	// Multiplies before dividing so integer division loses less; for example, 1080 gives
        	// 1080*3/5 = 648.
        	int size=(CCPAppinit.screenWidth*3/5);
        	convertView.setLayoutParams(new AbsListView.LayoutParams(size,size));
        	imageLoader.DisplayImage(picUrlList.get(position),(ImageView)convertView,R.drawable.friends_sends_pictures_no,size,R.drawable.image_damage);
        }
        ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);  
        return convertView;
	}

}

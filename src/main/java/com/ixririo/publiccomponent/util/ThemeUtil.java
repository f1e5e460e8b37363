/*
 * Maps a fixed set of string keys to theme-specific drawable or color resources, choosing the set
 * from the theme index that CommonUtils.getThemeIndex returns. Both public methods read the index
 * on every call and dispatch to one private lookup per theme. Each lookup is a chain of exact key
 * comparisons that yields 0 for an unknown key. The shared instance from getInstance holds no
 * state.
 */
package com.ixririo.publiccomponent.util;

import android.content.Context;
import android.util.Log;

import com.jh.common.app.util.CommonUtils;
import com.pelmedor.commonlib.R;

public class ThemeUtil {
	private static ThemeUtil util;
	
	
	/**
	 * Creates the instance on the first call only and returns that same object on every later
	 * call.
	 */
	public static ThemeUtil getInstance(){
		if(util==null){
			util = new ThemeUtil();
		}
		return util;
	}
	
	/**
	 * Indexes 1 to 4 select the Read, Green, Blue and Black lookups. Any other index falls back to
	 * Read, so an index of 0 or 7 returns the _red drawables.
	 */
	public int getDrawableResId(Context ctx, String key){
		int returnId = 0;
		int index = CommonUtils.getThemeIndex(ctx);
		// Writes the current index to the log at error level on every call.
		Log.e("PelmeDorNews", "index:"+index);
		switch (index) {
			case 1:
				returnId = getDrawableResIdThemeRead(ctx,key);
				break;
			case 2:
				returnId = getDrawableResIdThemeGreen(ctx,key);
				break;
			case 3:
				returnId = getDrawableResIdThemeBlue(ctx,key);
				break;
			case 4:
				returnId = getDrawableResIdThemeBlack(ctx,key);
				break;
			
			default:
				returnId = getDrawableResIdThemeRead(ctx,key);
				break;
		}
		return returnId;
	}
	
	/**
	 * Uses the same dispatch as getDrawableResId, except that an index outside 1 to 4 falls back
	 * to the Green lookup rather than Read. The default theme therefore differs between the two
	 * methods.
	 */
	public int getColorResId(Context ctx, String key){
		int returnId = 0;
		int index = CommonUtils.getThemeIndex(ctx);
		switch (index) {
			case 1:
				returnId = getColorResIdThemeRead(ctx,key);
				break;
			case 2:
				returnId = getColorResIdThemeGreen(ctx,key);
				break;
			case 3:
				returnId = getColorResIdThemeBlue(ctx,key);
				break;
			case 4:
				returnId = getColorResIdThemeBlack(ctx,key);
				break;
			
			default:
				returnId = getColorResIdThemeGreen(ctx,key);
				break;
		}
		return returnId;
	}
	
	/**
	 * Returns the _red variant for each known key. A null key throws NullPointerException because
	 * equals is called on it, and an unknown key returns 0.
	 */
	private int getDrawableResIdThemeRead(Context ctx, String key){
		int returnId = 0;
		if(key.equals("praise_normal")){
			returnId = R.drawable.praise_normal_red;
		}else if(key.equals("collect_normal")){
			returnId = R.drawable.collect_normal_red;
		}else if(key.equals("download_normal")){
			returnId = R.drawable.download_normal_red;
		}else if(key.equals("icon_like")){
			returnId = R.drawable.icon_liked_enable_red;
		}else if(key.equals("icon_favorite_enable")){
			returnId = R.drawable.icon_favorite_enable_red;
		}else if(key.equals("icon_download_enable")){
			returnId = R.drawable.icon_download_enable_red;
		}else if(key.equals("label_item_selected")){
			returnId = R.drawable.label_item_selected_red;
		}else if(key.equals("share")){
			returnId = R.drawable.share_red;
		}else if(key.equals("comment")){
			returnId = R.drawable.comment_red;
		}else if(key.equals("pause_play_selector")){
			returnId = R.drawable.pause_play_selector_red;
		}else if(key.equals("play_song_selector")){
			returnId = R.drawable.play_song_selector_red;
		}else if(key.equals("icon_liked_disable")){
			// This key maps to the same shared drawable in every theme.
			returnId = R.drawable.icon_liked_disable;
		}else if(key.equals("tab_button_nor")){
			// Unlike the other branches, this returns a resolved color value rather than a
			// resource id. Callers of getDrawableResId get a color int for this key, while
			// getColorResId returns the R.color id.
			returnId = ctx.getResources().getColor(R.color.tab_button_nor_red);
		}
		return returnId;
	}
	
	/**
	 * The color lookups know only "tab_button_nor"; every other key yields 0.
	 */
	private int getColorResIdThemeRead(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("tab_button_nor")){
			returnId = R.color.tab_button_nor_red;
		}
		return returnId;
	}
	
	/**
	 * Returns the _orange resources for the same keys that the other themes handle.
	 */
	private int getDrawableResIdThemeBlack(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("praise_normal")){
			returnId = R.drawable.praise_normal_orange;
		}else if(key.equals("collect_normal")){
			returnId = R.drawable.collect_normal_orange;
		}else if(key.equals("download_normal")){
			returnId = R.drawable.download_normal_orange;
		}else if(key.equals("icon_like")){
			returnId = R.drawable.icon_liked_enable_orange;
		}else if(key.equals("icon_favorite_enable")){
			returnId = R.drawable.icon_favorite_enable_orange;
		}else if(key.equals("icon_download_enable")){
			returnId = R.drawable.icon_download_enable_orange;
		}else if(key.equals("label_item_selected")){
			returnId = R.drawable.label_item_selected_orange;
		}else if(key.equals("share")){
			returnId = R.drawable.share_orange;
		}else if(key.equals("comment")){
			returnId = R.drawable.comment_orange;
		}else if(key.equals("pause_play_selector")){
			returnId = R.drawable.pause_play_selector_orange;
		}else if(key.equals("play_song_selector")){
			returnId = R.drawable.play_song_selector_orange;
		}else if(key.equals("icon_liked_disable")){
			returnId = R.drawable.icon_liked_disable;
		}else if(key.equals("tab_button_nor")){
			returnId = ctx.getResources().getColor(R.color.tab_button_nor_orange);
		}
		return returnId;
	}
	
	private int getColorResIdThemeBlack(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("tab_button_nor")){
			returnId = R.color.tab_button_nor_orange;
		}
		return returnId;
	}
	
	/**
	 * Checks the same keys in a different order. Each key can equal only one literal, so the order
	 * does not change the result.
	 */
	private int getDrawableResIdThemeBlue(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("praise_normal")){
			returnId = R.drawable.praise_normal_blue;
		}else if(key.equals("collect_normal")){
			returnId = R.drawable.collect_normal_blue;
		}else if(key.equals("download_normal")){
			returnId = R.drawable.download_normal_blue;
		}else if(key.equals("icon_like")){
			returnId = R.drawable.icon_liked_enable_blue;
		}else if(key.equals("icon_liked_disable")){
			returnId = R.drawable.icon_liked_disable;
		}else if(key.equals("icon_favorite_enable")){
			returnId = R.drawable.icon_favorite_enable_blue;
		}else if(key.equals("icon_download_enable")){
			returnId = R.drawable.icon_download_enable_blue;
		}else if(key.equals("label_item_selected")){
			returnId = R.drawable.label_item_selected_blue;
		}else if(key.equals("share")){
			returnId = R.drawable.share_blue;
		}else if(key.equals("comment")){
			returnId = R.drawable.comment_blue;
		}else if(key.equals("pause_play_selector")){
			returnId = R.drawable.pause_play_selector_blue;
		}else if(key.equals("play_song_selector")){
			returnId = R.drawable.play_song_selector_blue;
		}else if(key.equals("tab_button_nor")){
			returnId = ctx.getResources().getColor(R.color.tab_button_nor_blue);
		}
		return returnId;
	}
	
	private int getColorResIdThemeBlue(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("tab_button_nor")){
			returnId = R.color.tab_button_nor_blue;
		}
		return returnId;
	}
	
	/**
	 * Uses the unsuffixed resource names.
	 */
	private int getDrawableResIdThemeGreen(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("praise_normal")){
			returnId = R.drawable.praise_normal;
		}else if(key.equals("collect_normal")){
			returnId = R.drawable.collect_normal;
		}else if(key.equals("download_normal")){
			returnId = R.drawable.download_normal;
		}else if(key.equals("icon_like")){
			returnId = R.drawable.icon_liked_enable;
		}else if(key.equals("icon_favorite_enable")){
			returnId = R.drawable.icon_favorite_enable;
		}else if(key.equals("icon_download_enable")){
			returnId = R.drawable.icon_download_enable;
		}else if(key.equals("label_item_selected")){
			returnId = R.drawable.label_item_selected;
		}else if(key.equals("share")){
			returnId = R.drawable.share;
		}else if(key.equals("comment")){
			returnId = R.drawable.comment;
		}else if(key.equals("pause_play_selector")){
			returnId = R.drawable.pause_play_selector;
		}else if(key.equals("play_song_selector")){
			returnId = R.drawable.play_song_selector;
		}else if(key.equals("icon_liked_disable")){
			returnId = R.drawable.icon_liked_disable;
		}else if(key.equals("tab_button_nor")){
			returnId = ctx.getResources().getColor(R.color.tab_button_nor);
		}
		return returnId;
	}
	
	/**
	 * Also reached through getColorResId's default branch for any index outside 1 to 4.
	 */
	private int getColorResIdThemeGreen(Context ctx,String key){
		int returnId = 0;
		
		if(key.equals("tab_button_nor")){
			returnId = R.color.tab_button_nor;
		}
		return returnId;
	}

	
}

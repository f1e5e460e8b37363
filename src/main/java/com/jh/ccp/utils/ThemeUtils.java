/*
 * Maps a stored theme index to Android style and resource ids so screens can match the chosen
 * color theme. getTheme applies an action-bar style to a context and also writes a matching style
 * id and a theme callback into static fields of AppEnvironment, which other code can read later.
 * getThemeDrawable swaps a fixed set of classic resource ids for themed variants, and
 * getSearchTheme returns a frame style. getTheme and getSearchTheme read the index from
 * CommonUtils, while getThemeDrawable reads it from StoreUtils, and the two switches use different
 * index-to-color tables.
 */
package com.jh.ccp.utils;

import android.content.Context;

import com.jh.common.app.util.CommonUtils;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.squareinterface.entry.IGetTheme;
import com.pelmedor.commonlib.R;

/**
 * 设置主题工具类
 */
public class ThemeUtils {

	/**
	 * 设置主题风格
	 * 
	 */
	public static void getTheme(Context mContext){
		// The index is read fresh on every call; nothing is cached here.
		int mTheme = CommonUtils.getThemeIndex(mContext);
		// Index 2 is green, 3 is blue, 4 uses the unsuffixed style paired with the black square
		// theme, and any other value, including 1 or 0, falls to red.
		switch (mTheme) {
		case 2:
			mContext.setTheme(R.style.Themes_JH_ActionBar_Green_CCP);
			AppEnvironment.ThemeId=R.style.ThemeGreen_squ;
			break;
		case 3:
			mContext.setTheme(R.style.Themes_JH_ActionBar_Blue_CCP);
			AppEnvironment.ThemeId=R.style.ThemeBlue_squ;
			break;
		case 4:
			mContext.setTheme(R.style.Themes_JH_ActionBar_CCP);
			AppEnvironment.ThemeId=R.style.ThemeBlack_squ;
			break;
		default:
			mContext.setTheme(R.style.Themes_JH_ActionBar_Red_CCP);
			AppEnvironment.ThemeId=R.style.ThemeRed_squ;
			break;
		}
		
		// The callback re-reads the index each time getTheme() is called instead of capturing
		// mTheme, so it follows later changes to the stored index; it keeps a reference to
		// mContext for as long as AppEnvironment.themeSet holds it.
		AppEnvironment.themeSet = new IGetTheme() {
			@Override
			public int getTheme() {
				return CommonUtils.getThemeIndex(mContext);
			}
		};
	}
	
	/**
	 * 根据当前主题返回对应的资源id，无对应资源时返回原id
	 */
	public static int getThemeDrawable(int resId,Context mContext){
		int mTheme = StoreUtils.getInstance().getTeme(mContext);
    	// Case 1 is red, 2 is green and 3 is blue; there is no default, so any other index, for
    	// example 4, returns resId unchanged.
    	switch(mTheme){
		case 1:
			// Only the listed classic ids are swapped, the first match wins, and an unlisted id
			// passes through unchanged; for example input_bar_bg_active with index 2 becomes
			// input_bar_bg_green.
			if (resId==R.drawable.ic_tree_list_expand_classic) {
				resId=R.drawable.ic_tree_list_expand_red;
			}else if (resId==R.drawable.ic_tree_list_collapse_classic) {
				resId=R.drawable.ic_tree_list_collapse_red;
			}else if (resId==R.color.green) {
				resId=R.color.themered;
			}else if (resId==R.drawable.selector_message_item_top) {
				resId=R.drawable.selector_message_item_top_red;
			}else if (resId==R.drawable.input_bar_bg_active) {
				resId=R.drawable.input_bar_bg_red;
			}else if (resId==R.drawable.selector_edit_text_classic) {
				resId=R.drawable.selector_edit_text_red;
			}else if (resId==R.drawable.btn_vic_left_3_classic) {
				resId=R.drawable.btn_vic_left_3_red;
			}else if (resId==R.anim.animation_audio_left_play) {
				resId=R.anim.animation_audio_left_play_red;
			}else if (resId==R.drawable.abs__item_background_holo_black) {
				resId=R.drawable.abs__item_background_holo_red;
			} 
			break;
		case 2:
			if (resId==R.drawable.ic_tree_list_expand_classic) {
				resId=R.drawable.ic_tree_list_expand_green;
			}else if (resId==R.drawable.ic_tree_list_collapse_classic) {
				resId=R.drawable.ic_tree_list_collapse_green;
			}else if (resId==R.color.green) {
				resId=R.color.themegreen;
			}else if (resId==R.drawable.selector_message_item_top) {
				resId=R.drawable.selector_message_item_top_green;
			}else if (resId==R.drawable.input_bar_bg_active) {
				resId=R.drawable.input_bar_bg_green;
			}else if (resId==R.drawable.selector_edit_text_classic) {
				resId=R.drawable.selector_edit_text_green;
			}else if (resId==R.drawable.btn_vic_left_3_classic) {
				resId=R.drawable.btn_vic_left_3_green;
			}else if (resId==R.anim.animation_audio_left_play) {
				resId=R.anim.animation_audio_left_play_green;
			}else if (resId==R.drawable.abs__item_background_holo_black) {
				resId=R.drawable.abs__item_background_holo_green;
			} 
			break;
		case 3:
			if (resId==R.drawable.ic_tree_list_expand_classic) {
				resId=R.drawable.ic_tree_list_expand_blue;
			}else if (resId==R.drawable.ic_tree_list_collapse_classic) {
				resId=R.drawable.ic_tree_list_collapse_blue;
			}else if (resId==R.color.green) {
				resId=R.color.themeblue;
			}else if (resId==R.drawable.selector_message_item_top) {
				resId=R.drawable.selector_message_item_top_blue;
			}else if (resId==R.drawable.input_bar_bg_active) {
				resId=R.drawable.input_bar_bg_blue;
			}else if (resId==R.drawable.selector_edit_text_classic) {
				resId=R.drawable.selector_edit_text_blue;
			}else if (resId==R.drawable.btn_vic_left_3_classic) {
				resId=R.drawable.btn_vic_left_3_blue;
			}else if (resId==R.anim.animation_audio_left_play) {
				resId=R.anim.animation_audio_left_play_blue;
			}else if (resId==R.drawable.abs__item_background_holo_black) {
				// In the blue case the holo background maps to the dark variant rather than a blue
				// one.
				resId=R.drawable.abs__item_background_holo_dark;
			} 
			break;
		}
    	return resId;
    }
	
	 /**
	  * Uses the same index table as getTheme but only returns a frame style, without touching any
	  * context or AppEnvironment.
	  */
	 public static int getSearchTheme(Context mContext) {
			int mTheme = CommonUtils.getThemeIndex(mContext);
			switch (mTheme) {
			case 2:
				return R.style.Themes_JH_ActionBar_Green_Frame;
			case 3:
				return R.style.Themes_JH_ActionBar_Blue_Frame;
			case 4:
				return R.style.Themes_JH_ActionBar_Frame;
			default:
				return R.style.Themes_JH_ActionBar_Red_Frame;
			}
		}

}

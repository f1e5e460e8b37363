/*
 * Maps a resource name to a drawable or color resource ID for the current theme. getDrawableResId
 * and getColorResId read the theme index from CommonUtils and pass the name to one private lookup
 * per theme. Indexes 1 to 4 choose the Read, Green, Blue and Black lookups, and any other index
 * falls back to Green. Each lookup recognises two names and returns 0 for every other name. The
 * class keeps no state, so the shared getInstance object and instances from the public constructor
 * behave the same.
 */
package com.ixririo.videoplay.util;

import android.content.Context;

import com.jh.common.app.util.CommonUtils;
import com.pelmedor.commonlib.R;

public class ThemeUtil {

    /**
     * Created by the first getInstance call and reused by later calls.
     */
    private static ThemeUtil util;
    public ThemeUtil(){
    }
    public static ThemeUtil getInstance(){
        if(util==null){
            util=new ThemeUtil();
        }
        return util;
    }

    /**
     * Example: theme index 3 with "bt_video_num_checked" returns
     * R.drawable.bt_video_num_checked_blue, while index 0 or 7 uses the Green lookup; an unknown
     * name yields 0 under every theme.
     */
    public int getDrawableResId(Context context,String name){
        int id = 0;
        switch (CommonUtils.getThemeIndex(context)) {
            case 1:
                id=getDrawableResIdThemeRead(context,name);
                break;
            case 2:
                id=getDrawableResIdThemeGreen(context,name);
                break;
            case 3:
                id=getDrawableResIdThemeBlue(context,name);
                break;
            case 4:
                id=getDrawableResIdThemeBlack( context,name);
                break;
            default:
                id=getDrawableResIdThemeGreen(context,name);
                break;
        }
        return id;
    }
    /**
     * Same dispatch as getDrawableResId but for colors; callers should treat 0 as no match, since
     * Android never assigns 0 as a resource ID.
     */
    public int getColorResId(Context context,String name){
        int id = 0;
        switch (CommonUtils.getThemeIndex(context)) {
            case 1:
                id=getColorResIdThemeRead(context,name);
                break;
            case 2:
                id=getColorResIdThemeGreen(context,name);
                break;
            case 3:
                id=getColorResIdThemeBlue(context,name);
                break;
            case 4:
                id=getColorResIdThemeBlack(context,name);
                break;
            default:
                id=getColorResIdThemeGreen(context,name);
        }
        return id;
    }
    /**
     * Lookup for theme index 1; it picks the resources ending in _red, and name must be non-null
     * because equals is called on it.
     */
    private int getDrawableResIdThemeRead(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_num_checked")){
            resource=R.drawable.bt_video_num_checked_red;
        }else if(name.equals("bt_video_num_selector")){
            resource=R.drawable.bt_video_num_selector_red;
        }
        return resource;
    }

    /**
     * Here "bt_video_color" resolves to tab_button_nor_red, not to a bt_video_* color.
     */
    private int getColorResIdThemeRead(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_selector")){
            resource=R.color.bt_video_selector_red;
        }else if(name.equals("bt_video_color")){
            resource=R.color.tab_button_nor_red;
        }
        return resource;
    }

    private int getDrawableResIdThemeBlack(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_num_checked")){
            resource=R.drawable.bt_video_num_checked_black;
        }else if(name.equals("bt_video_num_selector")){
            resource=R.drawable.bt_video_num_selector_black;
        }
        return resource;
    }

    /**
     * In this theme "bt_video_color" resolves to the orange tab button color.
     */
    private int getColorResIdThemeBlack(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_selector")){
            resource=R.color.bt_video_selector_balck;
        }else if(name.equals("bt_video_color")){
            resource=R.color.tab_button_nor_orange;
        }
        return resource;
    }
    private int getDrawableResIdThemeBlue(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_num_checked")){
            resource=R.drawable.bt_video_num_checked_blue;
        }else if(name.equals("bt_video_num_selector")){
            resource=R.drawable.bt_video_num_selector_blue;
        }
        return resource;
    }

    private int getColorResIdThemeBlue(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_selector")){
            resource=R.color.bt_video_selector_blue;
        }else if(name.equals("bt_video_color")){
            resource=R.color.tab_button_nor_blue;
        }
        return resource;
    }
    /**
     * Besides index 2, this lookup serves any theme index outside 1 to 4.
     */
    private int getDrawableResIdThemeGreen(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_num_checked")){
            resource=R.drawable.bt_video_num_checked_green;
        }else if(name.equals("bt_video_num_selector")){
            resource=R.drawable.bt_video_num_selector_green;
        }
        return resource;
    }

    /**
     * Green's "bt_video_color" uses the unsuffixed tab_button_nor color.
     */
    private int getColorResIdThemeGreen(Context context,String name) {
        int resource = 0;
        if (name.equals("bt_video_selector")){
            resource=R.color.bt_video_selector_green;
        }else if(name.equals("bt_video_color")){
            resource=R.color.tab_button_nor;
        }
        return resource;
    }
}

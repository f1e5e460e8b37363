/*
 * Opens the story screens for other modules through the IStartMyStorysActivity interface, using
 * one shared instance. startMyPublishMediasActivity launches MyStoryActivity on a fixed playlist
 * id whose title comes from a string resource. getMyStorysFragment builds a fragment from a class
 * chosen by MyFragmentUtil.
 */
package com.ixririo.mystorys.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixririo.mystorys.activity.MyStoryActivity;
import com.ixririo.mystorys.util.MyFragmentUtil;
import com.pelmedor.commonlib.R;
import com.pelmedor.mystorysinterface.interfaces.IStartMyStorysActivity;

public class StartMyStorysActivity implements IStartMyStorysActivity{
    private static StartMyStorysActivity inst;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StartMyStorysActivity getInstance(){
        if(inst == null){
            inst = new StartMyStorysActivity();
        }
        return inst;
    }

    /**
     * isFromMVP only picks the list type: true opens the myPublish list and false opens the
     * mySimplePublish list. The playlist id and name passed are the same either way.
     */
    @Override
    public void startMyPublishMediasActivity(Activity curAct, boolean isFromMVP) {
        String playListId  = "MySpeak_00000000-0000-0000-0000-000000000000";
        String playlistName = curAct.getString(R.string.tab_my_speak);
        if(isFromMVP){
            MyStoryActivity.startActivity(curAct, MyStoryActivity.MyStoryListType.myPublish, playListId,playlistName);
        }else{
            MyStoryActivity.startActivity(curAct, MyStoryActivity.MyStoryListType.mySimplePublish, playListId,playlistName);
        }
    }

    /**
     * Fragment.instantiate creates the fragment by class name through reflection, so the class
     * returned by MyFragmentUtil needs a public no-argument constructor.
     */
    @Override
    public Fragment getMyStorysFragment(FragmentActivity curAct) {
        String className = MyFragmentUtil.getMyFragment().getName();
        FragmentActivity activity = curAct;
        Fragment fragment = Fragment.instantiate(activity, className);
        return fragment;
    }

}

/*
 * Opens the recording screens for other modules through IStartAudioRecordActivity, writing context
 * into RecordCache before each launch. Calls without part details set saveFromMVP to true, except
 * the for-result launch. Calls with part details store them and set it to false. The recording
 * screen opens only when external storage has at least RECORD_AVALIABLE_BYTES free; otherwise a
 * short toast is shown instead.
 */
package com.ixririo.audiorecord.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.ixririo.audiorecord.activity.LocalAudiosActivity;
import com.ixririo.audiorecord.activity.RecordAudioActivity;
import com.ixririo.publiccomponent.cache.RecordCache;
import com.ixririo.publiccomponent.util.Helpers;
import com.pelmedor.audiorecordinterface.interfaces.IStartAudioRecordActivity;
import com.pelmedor.commonlib.R;

import java.io.File;

/**
 * 开启录音Activity
 */
public class StartAudioRecordActivity implements IStartAudioRecordActivity{
    private static StartAudioRecordActivity inst;

    /**
     * Created on the first call and shared afterwards.
     */
    public static StartAudioRecordActivity getInstance() {
        if (inst == null) {
            inst = new StartAudioRecordActivity();
        }
        return inst;
    }

    @Override
    public void startLocalAudiosActivity(Activity activity) {
        RecordCache.getInstance().saveFromMVP(true);
        // The same value, true, goes into RecordCache and into the last launch argument.
        LocalAudiosActivity.startLocalAudiosActivity(activity, 0, 98, null, true);
    }

    @Override
    public void startLocalAudiosActivityForResult(Activity activity, int request) {
        RecordCache.getInstance().saveFromMVP(false);
        LocalAudiosActivity.startActivityForResult(activity, 0,null, false, request);
    }

    @Override
    public void startAudioRecordActivity(Context activity) {
        RecordCache.getInstance().saveFromMVP(true);
        final File root = Environment.getExternalStorageDirectory();
        // Free space is read from the external storage root on each call; below 104857600 bytes
        // the toast replaces the launch.
        if(Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES){
            Toast.makeText(activity, R.string.record_check, Toast.LENGTH_SHORT).show();
        }else{
            RecordAudioActivity.startRecordActivityByNew(activity,true);
        }
    }

    @Override
    public void startLocalAudiosActivity(Activity activity, String firstPartId,String partId, String name, int orderstatus, int identity, String paramUrl) {
        saveRecordCache(firstPartId,partId,name,orderstatus,identity,paramUrl);
        // Part details are cached before the launch; the last argument here is false, matching
        // saveFromMVP(false).
        LocalAudiosActivity.startLocalAudiosActivity(activity, 0, 98, null, false);
    }

    @Override
    public void startAudioRecordActivity(Context activity, String firstPartId, String partId, String name, int orderstatus, int identity, String paramUrl) {
        saveRecordCache(firstPartId,partId,name,orderstatus,identity,paramUrl);
        final File root = Environment.getExternalStorageDirectory();
        if(Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES){
            Toast.makeText(activity, R.string.record_check, Toast.LENGTH_SHORT).show();
        }else{
            RecordAudioActivity.startRecordActivityByNew(activity,false);
        }
    }

    /**
     * Overwrites all six part fields and resets saveFromMVP to false, so no values from an earlier
     * launch remain.
     */
    private void saveRecordCache(String firstPartId, String partId, String name, int orderstatus, int identity, String paramUrl){
        RecordCache.getInstance().saveFirstPartId(firstPartId);
        RecordCache.getInstance().saveIdentity(identity);
        RecordCache.getInstance().saveOrderstatus(orderstatus);
        RecordCache.getInstance().saveParamUrl(paramUrl);
        RecordCache.getInstance().savePartId(partId);
        RecordCache.getInstance().savePartName(name);
        RecordCache.getInstance().saveFromMVP(false);
    }


    /**
     * 100 * 1024 * 1024 = 104857600 bytes (100 MiB); the int product fits before it is widened to
     * long.
     */
    private long RECORD_AVALIABLE_BYTES = 100*1024*1024;
}

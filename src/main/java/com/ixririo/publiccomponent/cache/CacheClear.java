/*
 * Deletes the cache directory tree recursively when external storage is mounted, and reports the
 * outcome both to the listener and as the return value. Without mounted storage nothing is deleted
 * and true is reported.
 */
package com.ixririo.publiccomponent.cache;

import android.content.Context;
import android.os.Environment;

import com.ixririo.publiccomponent.filetransfer.Constants;
import com.ixririo.publiccomponent.util.LogUtils;

import java.io.File;

public class CacheClear {

	private static String CACHE_DIR = Constants.CACHE_DIR;
	private static String RECORD_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/com.jh.mvp/record";
	
	
	private static String TAG = "CacheClear";
	public interface Listener{
		void onResult(boolean result);
	}

	public static boolean clearCache(final Context context, Listener listener) {
		boolean result = true;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			//清除缓存文件夹下所有文件
			result = deleteFile(new File(CACHE_DIR));
		}
		
		listener.onResult(result);
		return result;
	}

	/**
	 * Depth-first delete. Once any entry fails, result stays false, the remaining siblings are not
	 * attempted and the parent directory is kept; a missing path counts as success. For example, a
	 * directory holding a and b where a cannot be deleted returns false, with b and the directory
	 * left in place.
	 */
	private static boolean deleteFile(File file){
		boolean result = true;
		if(file.exists()){
			if(file.isFile()){
				if(result){
					result = file.delete();
				}else{
					result = false;
				}
				if(!result){
					LogUtils.getInst().logV(TAG, "file "+file.getAbsolutePath() +" can not delete");
				}
			}else if(file.isDirectory()){
				File[] listFiles = file.listFiles();
				for(int i = 0;i<listFiles.length;i++){
					if(result){
						result =  deleteFile(listFiles[i]);
					}else{
						result = false;
					}
				}
				if(result){
					result = file.delete();
				}else{
					result = false;
				}
			}
			
		}
		return result;
	}
}

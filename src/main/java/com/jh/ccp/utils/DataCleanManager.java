/*
 * Deletes the app's stored data directory by directory: internal cache, databases, shared
 * preferences, files, the external image and thumbnail caches and any extra paths.
 * deleteFilesByDirectory clears each directory and reports to an optional GetCallBack.
 * getFolderSize measures a folder recursively.
 */
package com.jh.ccp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.jh.ccp.Constants;

import java.io.File;

/** 
 * 本应用数据清除管理器 
 */
public class DataCleanManager {  
    /** 
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache) 
     * @param context 
     */  
    public static void cleanInternalCache(Context context,GetCallBack callBack) {
        deleteFilesByDirectory(context.getCacheDir(),callBack);  
    }  
  
    /** 
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases) 
     * @param context 
     */  
    @SuppressLint("SdCardPath")
	public static void cleanDatabases(Context context,GetCallBack callBack) {
        // The path is built from the package name under /data/data rather than taken from the
        // Context.
        deleteFilesByDirectory(new File("/data/data/"  
                + context.getPackageName() + "/databases"),callBack);  
    }  
  
    /** 
     * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs) 
     * @param context 
     */  
    @SuppressLint("SdCardPath")
	public static void cleanSharedPreference(Context context,GetCallBack callBack) {  
        deleteFilesByDirectory(new File("/data/data/"  
                + context.getPackageName() + "/shared_prefs"),callBack);  
    }  
  
    /** 
     *  按名字清除本应用数据库 
     * @param context 
     * @param dbName 
     */  
    public static void cleanDatabaseByName(Context context, String dbName) {  
        // Deletes a single database through the Context; no callback is involved.
        context.deleteDatabase(dbName);  
    }  
  
    /**
     * 清除/data/data/com.xxx.xxx/files下的内容 
     * @param context
     * @return void
     */
    public static void cleanFiles(Context context,GetCallBack callBack) {
        deleteFilesByDirectory(context.getFilesDir(),callBack);  
    }  
  
    /** 
     * 清除外部存储上的图片缓存和缩略图缓存
     * @param context 
     */  
    public static void cleanExternalCache(Context context,GetCallBack callBack) {
        // When external storage is not mounted, neither cache is touched and the callback gets no
        // call.
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            File file = new File(Constants.STORAGE_PATH_CACHE_IMAGE);  
            File file2 = new File(Constants.STORAGE_PATH_CACHE_THUMBNAIL);
            deleteFilesByDirectory(file,callBack);  
            deleteFilesByDirectory(file2,callBack);  
        }
    }  
  
    /** 
     * 清除自定义路径下的文件，使用需小心，请不要误删。而且只支持目录下的文件删除 
     * @param filePath 
     */  
    public static void cleanCustomCache(String filePath ,GetCallBack callBack) {
        deleteFilesByDirectory(new File(filePath),callBack);  
    }  
   
  
    /** 
     * 清除本应用所有的数据 
     * @param context 
     * @param filepath 
     */
    public static void cleanApplicationData(Context context ,GetCallBack callBack,
            String... filepath) {   
        // callBack gets its own success or fail for each existing directory and no call for a
        // missing one, so one call here can report several times.
        cleanInternalCache(context,callBack);  
        cleanExternalCache(context,callBack);  
        cleanDatabases(context,callBack);  
        cleanSharedPreference(context,callBack);  
        cleanFiles(context,callBack);  
        for (String filePath : filepath) {  
            cleanCustomCache(filePath,callBack);  
        } 
    }
  
    /** 
     * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
     * @param directory 
     */  
    private static void deleteFilesByDirectory(File directory , GetCallBack callBack) {  
    	
    	// Only direct children are deleted. A subdirectory that still has content stays, since
    	// File.delete fails on a non-empty directory.
    	if(directory !=null && directory.exists() && directory.isDirectory()){
			try {
				long size = 0;
				// If listFiles returns null, the loop throws NullPointerException, which the catch
				// turns into fail.
				for (File item : directory.listFiles()) {
					size+=item.length();
					boolean delete = item.delete();
					if(callBack !=null){
						if(delete){
							// The reported size is a running total for this directory, restarting
							// at zero on each call: two deleted files of 10 and 20 bytes report
							// 10, then 30.
							callBack.setDeleteSize(size);
						}
					}
				}
				if(callBack !=null){
					callBack.success();
				}
			} catch (Exception e) {
				if(callBack !=null){
					callBack.fail();
				}
			}
    	}
    }  
    /**
     * 取得文件夹大小
     * 
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        // Sums file lengths through all levels: a folder with a 100-byte file and a subfolder
        // holding a 50-byte file gives 150. A path that is not a readable directory makes
        // listFiles return null, and the loop then throws.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
 
    }
    
    /**
     * Receives progress from deleteFilesByDirectory. success comes after a directory's items are
     * processed, fail on an exception, and setDeleteSize with the running total after each deleted
     * item.
     */
    public interface GetCallBack{
    	/**
    	 *	success
    	 *	fail
    	 *	setDeleteSize 删除文件大小
    	 */
    	
    	public void success();
    	public void fail();
    	public void setDeleteSize(long size);
    	
    }
}

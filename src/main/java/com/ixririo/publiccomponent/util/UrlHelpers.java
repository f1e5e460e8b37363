/*
 * Builds file-server URLs from a stored file path. The path is URL-encoded with slashes kept, then
 * inserted into a thumbnail, original-file, video-stream or download template. The template is
 * chosen by the FileServicerType and, for images, by the running app's package name. All constants
 * are resolved once at class initialization, so base addresses read from Constants and
 * AddressConfig are fixed from then on. Both builders return null or empty paths unchanged.
 */
package com.ixririo.publiccomponent.util;

import android.text.TextUtils;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.filetransfer.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接图片地址
 */

public class UrlHelpers {

    /**
     * Used for both width and height by the two-argument getThumbImageUrl, giving a 200 by 200
     * thumbnail.
     */
    private static final int DEFAULT_IMAGE_SIZE = 200;
    // 图片缩放接口 imgURL：图片地址 width：宽 height：高
    private static final String PUBLIC_IMAGE_THUMB_PATH = Constants.PUBLIC_BASE_URL + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetImageThumbnail?imgURL=%1$s&width=%2$d&height=%3$d";
    private static final String MVP_IMAGE_THUMB_PATH = Constants.MVPPIC_BASE_RUL + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetImageThumbnail?imgURL=%1$s&width=%2$d&height=%3$d";

    // 图片直接访问原始地址 imgURL：图片地址
    public static final String PUBLIC_IMAGE_ORIGINAL_PATH = Constants.PUBLIC_BASE_URL + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=%1$s";
    public static final String MVP_IMAGE_ORIGINAL_PATH = Constants.MVPPIC_BASE_RUL + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=%1$s";
    /**
     * AddressConfig is queried during class initialization, so this address reflects its state
     * when UrlHelpers is first used.
     */
    public static final String GETAPPTHEME_PATH = AddressConfig.getInstance().getAPPAddress() + "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppPackFaceStartImg";


    public static final String MVP_STREAM_ORIGINAL_PATH = Constants.VIDEO_STREAM_BASE_URL + "/%1$s/av-g.m3u8";
    /**
     * No separator is inserted, so the path is appended directly after the download base.
     */
    public static final String MVP_DOWNLOAD_ORIGINAL_PATH = Constants.VIDEO_DOWNLOAD_BASE_URL+"%1$s";


    public static final String getThumbImageUrl(String pUrl, int pWidth, int pHeight,FileServicerType servicerType) {
        if (!TextUtils.isEmpty(pUrl)) {
            try {
            	// URLEncoder turns "/" into %2F and "%" into %25. The replacements restore
            	// slashes, including ones the input already had as %2F, drop encoded backslashes,
            	// and turn form-style "+" for spaces into %20. For example, "a/b c.jpg" becomes
            	// "a%2Fb+c.jpg" and then "a/b%20c.jpg". If encoding throws, the raw path is used.
            	pUrl = URLEncoder.encode(pUrl, "utf-8").replace("%252F", "/").replace("%255C", "").replace("%2F", "/").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The public server is used for the pub type, or for any type when the package name
            // matches; servicerType must be non-null here.
            if((servicerType.equals(FileServicerType.pub)) || (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory"))){
                pUrl = String.format(
                        PUBLIC_IMAGE_THUMB_PATH,
                        pUrl,
                        pWidth,
                        pHeight);
            }else{
                pUrl=String.format(MVP_IMAGE_THUMB_PATH,
                        pUrl,
                        pWidth,
                        pHeight);
            }
        }
        return pUrl;
    }

    public static final String getThumbImageUrl(String pUrl,FileServicerType servicerType){
        pUrl =getThumbImageUrl(pUrl, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE,servicerType);
        return pUrl;
    }

    public static final String getOriginalFileUrl(String pUrl,FileServicerType servicerType) {
        if (!TextUtils.isEmpty(pUrl)) {
            try {
                // 对地址编码，+ 号替换为 %20
            	pUrl = URLEncoder.encode(pUrl, "utf-8").replace("%252F", "/").replace("%255C", "").replace("%2F", "/").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Checks run in order, so the video types are never redirected by the package-name
            // rule, which affects only the non-pub, non-video types. For example, a videoStream
            // path "abc" yields the stream base followed by "/abc/av-g.m3u8".
            if(servicerType.equals(FileServicerType.pub)) {
                pUrl = String.format(PUBLIC_IMAGE_ORIGINAL_PATH, pUrl);
            }else if( servicerType.equals(FileServicerType.videoStream)){
                pUrl = String.format(MVP_STREAM_ORIGINAL_PATH, pUrl);
            }else if(servicerType.equals(FileServicerType.videoDownload)){//直接下载
                pUrl = String.format(MVP_DOWNLOAD_ORIGINAL_PATH, pUrl);
            } else if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
                pUrl = String.format(PUBLIC_IMAGE_ORIGINAL_PATH, pUrl);
            }else{
                pUrl = String.format(MVP_IMAGE_ORIGINAL_PATH, pUrl);
            }
        }
        return pUrl;
    }
}

/*
 * Prepares an image file for upload and records its paths and pixel size in a CompressImageBean.
 * compressImage chooses by file size: a file at or under the limit is kept as it is and only
 * measured by getImageWH. A larger file goes to compressImage_Size, which decodes it, re-encodes
 * it as JPEG at the given quality into a new file beside the source, and takes the size from the
 * decoded bitmap. deleteTempImg removes such a file afterwards.
 */
package com.jh.publish.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jh.util.GUID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImageUtill2
{
    /**
     * 压缩图片
     * 
     * @param path
     * @param quality
     * @param failedSize
     * @return
     */
    public CompressImageBean compressImage(String path, int quality, int failedSize)
    {
    	 File ff = new File(path);
    	 CompressImageBean ci = new CompressImageBean();
         // failedSize is in megabytes and is compared with the length in bytes: for failedSize 2
         // the limit is 2 * 1024 * 1024 = 2097152 bytes, so a 3 MB file is compressed. A missing
         // file has length 0 and takes this branch.
         if (ff.length() <= failedSize*1024*1024)
        { 
        	ci.setLocalPath(path);
        	// No copy is made here, so the temp path is the source itself; passing it to
        	// deleteTempImg would remove the original image.
        	ci.setLocalPath_temp(path);
        	ci.setLocalPath_guid(GUID.getGUID()+path.substring(path.lastIndexOf(".")));
        	int info[] = getImageWH(path);
        	ci.setWidth(info[0]);
        	ci.setHeight(info[1]);
        	 return ci;
        } else  
        { 
        	ci = compressImage_Size(path,quality,failedSize);
        	return ci;
        }
    }
    
    public CompressImageBean compressImage_Size(String path,int quality,int failedSize)
    {
    	String uuid = GUID.getGUID();
    	// For /sd/a.png, quality 80 and id G, the new file is /sd/a_80_G.png. The same id forms
    	// localPath_guid, and the bytes written are JPEG whatever the extension.
    	String newPath = path.substring(0,path.lastIndexOf(".")) + "_" + quality + "_" + uuid
                + path.substring(path.lastIndexOf("."), path.length());
    	CompressImageBean ci = new CompressImageBean();
    	Bitmap image = null;
		ci.setLocalPath(path);
		ci.setLocalPath_temp(newPath);
    	ci.setLocalPath_guid(uuid+path.substring(path.lastIndexOf(".")));
		BitmapFactory.Options options = new BitmapFactory.Options();

		try
		{
			image = BitmapFactory.decodeFile(path, options);
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			// Retry at half resolution: a 4000x3000 image decodes as 2000x1500, and those halved
			// sizes are what the bean records.
			options.inSampleSize = 2;
			image = BitmapFactory.decodeFile(path, options);
		}
		if (image != null)
		{

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

	        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

	        
	        ci.setWidth(image.getWidth());
			ci.setHeight(image.getHeight());
	        
	        File img = new File(newPath);

	        
	        if (img.exists())
	        {
	            img.delete();
	        }
	        
	        try
	        {
	            FileOutputStream fos = new FileOutputStream(img);

	            baos.writeTo(fos);

	            baos.flush();
	            
	            fos.flush();
	            
	            fos.close();

	        } catch (FileNotFoundException e)
	        {
	            e.printStackTrace();
	        }catch(IOException e)
	        {
	        	e.printStackTrace();
	        }
	        image.recycle();
		}
		else
		{
			// Paths are already set, so a failed bean still names the source and the intended temp
			// file, which was never written.
			ci.setIsfailed(true);
		}
	   return ci;
    }
    
    /**
     * 获取图片分辨率
     * @param path
     * @return
     */
    public int[] getImageWH(String path)
    {
    	int info[] = new int[2];
    	BitmapFactory.Options options = new BitmapFactory.Options(); 
    	// 设置这个属性,加载图片的时候只会返回宽高并不会返回图片内容
    	options.inJustDecodeBounds = true;
    	// 由于只加载宽高，此时是否使用默认分辨率就没什么影响了，因为宽高相关属性不变
    	options.inSampleSize = 1;
    	// 读取指定文件的位图信息
    	BitmapFactory.decodeFile(path, options);
    	info[0]=options.outWidth ;
    	info[1]=options.outHeight;
    	return info;
    }
	/**删除临时图片
	 * @param newPath
	 */
	public static void deleteTempImg(String newPath)
	{
		File img = new File(newPath);
		if (img.exists())
		{
			img.delete();
		}
	}
}

/*
 * Implements the IImageTextShow interface by passing its one call straight to
 * ImageTextShowActivity's static starter, so other modules can open the image-and-text screen
 * without referring to the activity class.
 */
package com.ixririo.imagetextshow.interfaces;

import android.content.Context;

import com.ixririo.imagetextshow.activity.ImageTextShowActivity;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.pelmedor.imagetextshowinterface.interfaces.IImageTextShow;

/**
 * 图文展示的组件化接口实现
 */
public class ImageTextShow implements IImageTextShow {

    private static  ImageTextShow inst;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ImageTextShow getInstance(){
        if(inst == null){
            inst = new ImageTextShow();
        }
        return inst;
    }

    @Override
    public void startImageTextShowActivity(Context context, MediaDTO dto) {
        ImageTextShowActivity.startImageTextShowActivity(context,dto);
    }
}

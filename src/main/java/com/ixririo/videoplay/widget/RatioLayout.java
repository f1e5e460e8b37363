/*
 * Sets one of its dimensions from the other using a width-to-height ratio. The ratio comes from
 * the first attribute of the RatioLayout styleable or from setRatio. onMeasure rewrites the
 * measure specs before passing them to FrameLayout. When the ratio is 0 or both dimensions are
 * exact, the specs pass through unchanged.
 */
package com.ixririo.videoplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jh.common.hardware.HardwareInfo;
import com.pelmedor.commonlib.R;

/**
 * 根据宽高比，设置宽或者高的自定义控件
 */
public class RatioLayout extends FrameLayout {

    /**
     * 0.0F
     */
    private static final float DEFAULT_FLOAT = 0.0F;

    /**
     * 0.5F
     */
    private static final float HALF_FLOAT = 0.5F;

    /**
     * 宽高比
     */
    private float ratio = DEFAULT_FLOAT ;
    /**
     * 硬件信息
     */
    private HardwareInfo mHardwareInfo;

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // Index 0 is the first attribute of the RatioLayout styleable; if it is absent the ratio
        // stays 0, which turns off all resizing in onMeasure.
        ratio=a.getFloat(0, 0);
        a.recycle();
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
        // requestLayout makes the new ratio take effect in the next measure pass.
        requestLayout();
    }

    /**
     * 获取屏幕宽高中较小的值
     * @return 屏幕宽高中较小的值
     */
    public int getPicWidth() {
        // HardwareInfo is created on first use and cached for later calls.
        if (mHardwareInfo == null) {
            mHardwareInfo = new HardwareInfo(getContext());
        }
        int screenWidth = mHardwareInfo.getScreenWidth();
        int sreenHeight = mHardwareInfo.getScreenHeight();
        return Math.min(screenWidth, sreenHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Padding is taken off so the ratio applies to the content area, then added back when each
        // exact spec is rebuilt.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int finalWidthMeasureSpec = widthMeasureSpec;
        int finalHeightMeasureSpec = heightMeasureSpec;

        // Example: exact width 720, no padding, ratio 1.7778 gives height (int)(404.99 + 0.5) =
        // 405; adding 0.5 rounds to the nearest pixel instead of truncating.
        if((widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY) && (ratio != 0)){
            //以宽度为基础，高度减小或增大。一般宽度走到这
            heightSpecSize = (int) (widthSpecSize / ratio + HALF_FLOAT);
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        }else if (widthSpecMode != MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY && ratio != 0){
            //以高度为基础，宽度缩小或增大。一般高度走到这
            widthSpecSize = (int) (heightSpecSize * ratio + HALF_FLOAT);
            // Example: exact height 405 with ratio 1.7778 gives width (int)(720.01 + 0.5) = 720.
            finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize + getPaddingLeft() + getPaddingRight(),
                    MeasureSpec.EXACTLY);
        }else if(widthSpecMode != MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY && ratio != 0){
            //以宽度为基础，高度缩小或增大。
            widthSpecSize = getPicWidth();//强制固定宽度
            // With neither side exact, the parent's sizes are ignored and the width becomes the
            // smaller screen side, e.g. 1080 on a 1080x1920 screen, giving height 720 at ratio
            // 1.5.
            heightSpecSize = (int) (widthSpecSize / ratio + HALF_FLOAT);
            finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize + getPaddingLeft() + getPaddingRight(),
                    MeasureSpec.EXACTLY);
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        }
        // When both sides are exact or the ratio is 0, the original specs reach FrameLayout
        // unchanged.
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec);
    }
}

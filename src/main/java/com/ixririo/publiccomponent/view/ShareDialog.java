/*
 * Dialog that wraps a ShareView. The constructor builds the view, wires its cancel button to
 * dismiss the dialog, and sizes the window to nine tenths of the screen width. Callers then pass
 * content through setShareContent before showing the dialog. The public methods forward to the
 * ShareView created in the constructor.
 */
package com.ixririo.publiccomponent.view;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.jh.common.share.ShareView;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.pelmedor.commonlib.R;

public class ShareDialog extends Dialog{
    /**
     * 分享控件
     */
    private ShareView shareView;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_style);
        shareView = new ShareView(context);
        // The view's cancel control has no reference to the dialog, so this callback is what
        // closes it.
        shareView.setCancleButton(new cancleButton() {
            @Override
            public void click() {
                ShareDialog.this.dismiss();
            }
        });
        shareView.setGridView(4, 10);
        shareView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_corners_bg));
        setContentView(shareView);
        // Height wraps the content; the MATCH_PARENT width set here is replaced by the explicit
        // width assigned below.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // 获取屏幕宽、高用
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        //得到屏幕宽度
        int screenWidth = display.getWidth();    
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();    
        // A 1080-pixel-wide display gives 972; the int cast truncates any fraction.
        wmlp.width = (int)(screenWidth * 0.9);//宽度为屏幕的90%
        getWindow().setAttributes(wmlp );
        setContentView(shareView);
    }

    /**
     * 设置分享的内容
     * 
     * @param webPageUrl 分享的网页URL
     * @param title 分享的标题
     * @param description 分享的内容
     * @param imagePath 分享图片的地址
     * @param message 分享的消息
     * @param appId 分享的应用名
     * @param result 分享结果回调
     */
    public void setShareContent(String webPageUrl, String title,
                                String description, String imagePath, String message,
                                final String appId, ShareView.shareResult result) {
        if (shareView != null) {
            // All arguments are forwarded unchanged, together with a fixed 3, and the result
            // callback is handed to ShareView.
            shareView.setShareContent(webPageUrl, title, description,
                    imagePath, message, appId, result, 3);
        }
    }

    /**
     * 检查是否支持分享
     */
    public boolean checkSupportShare() {
        if (shareView != null) {
            // Returns false when there is no ShareView; otherwise it returns whatever ShareView
            // reports.
            return shareView.checkSupportShare();
        }
        return false;
    }

    /**
     * 设置文章转短链Url的内容
     */
    public void setGetShortUrlContent(IshareView.IShareShortUrlContent getShortUrlContent) {
        shareView.setGetShortUrlContent(getShortUrlContent);
    }
}

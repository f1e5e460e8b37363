/*
 * Replaces the paste action with its own: clipboard text is converted into emoji spans by
 * EmojiUtil and inserted within a 4000-character total limit. Every other context-menu action goes
 * to EditText.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jh.ccp.utils.EmojiUtil;

public class PublishNoticeEditText extends EditText {

    public PublishNoticeEditText(Context context) {
        super(context);
    }

    public PublishNoticeEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublishNoticeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        if(id ==android.R.id.paste)
        {
           ClipboardManager clip =(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
           Editable editable=this.getText();
           CharSequence str=clip.getText();
           // A null or empty clipboard inserts nothing, but the paste still counts as handled.
           if( null!= str && !TextUtils.isEmpty(str))
           {
               int len=editable.length();
               int cliplen=str.length();
               // The whole paste is dropped when the combined length exceeds 4000: 3900 existing
               // plus 200 pasted is 4100, so nothing is inserted. A total of exactly 4000 is
               // allowed.
               if(len +cliplen >4000)
               {
                   return true;
               }
               SpannableString str_emoji =EmojiUtil.getInstace().getEmoji(getContext(), str.toString());
               // Inserted at the selection start, so any selected text stays in place rather than
               // being replaced.
               int index=this.getSelectionStart();
               editable.insert(index, str_emoji);
               
           }
           
           return true;
        }
        return super.onTextContextMenuItem(id);
    }

    
    
}

/*
 * Bottom sheet for reporting a story. Four buttons from a shared operations layout are relabelled
 * as report reasons. A tap closes the sheet and opens a confirmation dialog, and confirming sends
 * a ReportStoryAPI request whose outcome is shown as a toast. The story id comes from the String
 * constructor; with only the theme constructor it stays null, and confirming sends nothing. The
 * control*Show methods let callers hide single reasons before showing the sheet.
 */
package com.ixririo.publiccomponent.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.comment.net.ReportStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.pelmedor.commonlib.R;

public class StoryReportDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept as a field because the confirmation dialog and the toasts are built from it after this
     * dialog has been dismissed.
     */
    private Context mContext;
    private Button illegalButton;
    private Button jurisprudenceButton;
    private Button infringementButton;
    private Button otherButton;
    private Button cancleButton;
    private String mStoryId;

    /**
     * Delegates all view setup to the theme constructor, then records the story id used when a
     * report is confirmed.
     */
    public StoryReportDialog(final Context context, String storyId) {
        this(context, R.style.dialog_style);
        mContext = context;
        mStoryId = storyId;
    }

    public StoryReportDialog(final Context context, int theme) {
        super(context, theme);
        setCancelable(true);
        mContext = context;
        setContentView(R.layout.dialog_story_operate);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The layout IDs are named for other operations; here add, share, edit and delete carry
        // the illegal, jurisprudence, infringement and other reasons respectively.
        illegalButton = (Button) findViewById(R.id.story_operate_add);
        jurisprudenceButton = (Button) findViewById(R.id.story_operate_share);
        infringementButton = (Button) findViewById(R.id.story_operate_edit);
        otherButton = (Button) findViewById(R.id.story_operate_delete);
        cancleButton = (Button) findViewById(R.id.story_operate_cancle);

        illegalButton.setText(R.string.story_illegal);
        jurisprudenceButton.setText(R.string.story_jurisprudence);
        infringementButton.setText(R.string.story_infringement);
        otherButton.setText(R.string.story_other);

        infringementButton.setVisibility(View.VISIBLE);

        illegalButton.setOnClickListener(this);
        jurisprudenceButton.setOnClickListener(this);
        infringementButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

        Window window = getWindow();
        // Anchored to the bottom of the screen with its own enter and exit animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
    }

    public void controlillegalButtonShow(boolean isShow) {
        if (illegalButton != null) {
            illegalButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // The other button always takes the bottom background. The infringement button takes
            // the middle background while the illegal button is shown and the top background when
            // it is hidden.
            otherButton.setBackgroundResource(R.drawable.dialog_bg_bottom_selector);
            infringementButton.setBackgroundResource(isShow ? R.drawable.dialog_bg_midue_selector : R.drawable.dialog_bg_top_selector);
        }
    }

    public void controljurisprudenceButtonShow(boolean isShow) {
        if (jurisprudenceButton != null) {
            jurisprudenceButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void controlinfringementButtonShow(boolean isShow) {
        if (infringementButton != null) {
            infringementButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void controlotherButtonShow(boolean isShow) {
        if (otherButton != null) {
            otherButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // 举报类型：1 违法，2 侵权，3 违规，0 其他
        if (view.getId() == R.id.story_operate_add) {
            showReportDialog(1);
        } else if (view.getId() == R.id.story_operate_edit) {
            showReportDialog(2);
        } else if (view.getId() == R.id.story_operate_share) {
            showReportDialog(3);
        } else if (view.getId() == R.id.story_operate_delete) {
            showReportDialog(0);
        } else if (view.getId() == R.id.story_operate_cancle) {
            dismiss();
        }
    }

    private void showReportDialog(final int index) {
        // The sheet is dismissed before the confirmation is built, so only the confirmation dialog
        // stays on screen.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.report_story);
        builder.setMessage(R.string.report_story_msg);
        builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no story id, confirming only closes the dialog and no request is sent.
                if (mStoryId != null) {
                    reportStroy(mStoryId, index);
                }
            }
        });
        builder.show();
    }

    private void reportStroy(String storyId, int type) {
        // Reads the field mStoryId, which equals the storyId argument at the only call site.
        ReportStoryAPI api = new ReportStoryAPI(AppSystem.getInstance().getAppId(), mStoryId, type);
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            @Override
            public void onRemoteApiFinish(BasicResponse response, String errorCode) {
                if (mContext != null) {
                    // A null response and a false status both count as failure; only a response
                    // with a true status shows the success toast.
                    if (response == null || !response.getStatus()) {
                        Toast.makeText(mContext, R.string.report_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.report_success, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The handler has already been built around this api and its callback, and the request is
        // sent here.
        BBStoryRestClient.execute(api);
    }
}

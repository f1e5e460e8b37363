/*
 * Receives pushed message packets and turns each message meant for this app into one of three
 * things: a section new-message flag, a coin reward notification, or a story fetch followed by a
 * new-story notification. handleMessage filters by app id and content, parses the JSON content
 * with GsonUtil, and checks the "switcher_push_msg" preference before notifying. Story messages go
 * through getStory, whose network callback stores the story locally, refreshes the pay cache and
 * calls sendNotifcation. Both notification builders share one custom layout, copy the sound and
 * vibrate switches into NotifyManager, and attach an intent from getNewStoryIntent or
 * getRewardIntent. Every packet is handed on to the superclass afterwards.
 */
package com.ixririo.publiccomponent.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.netapi.GetStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MVPMessageHandler extends DefaultMessageHandler {
    /**
     * Created on the first getInstance call; the private constructor leaves getInstance as the
     * only way to obtain a handler.
     */
    private static MVPMessageHandler handler = null;

    private MVPMessageHandler() {
    }

    public static MVPMessageHandler getInstance() {
        if (handler == null)
            handler = new MVPMessageHandler();
        return handler;
    }

    /**
     * Read from AppSystem when the first message arrives and reused afterwards. It is compared
     * both with the message envelope's app id and with the app id inside the parsed content.
     */
    private String appId;

    @Override
    public void handleMessage(MessagePacket msgs) {
        // A null packet or a null message list skips all processing but is still passed to the
        // superclass.
        if (msgs == null || null == msgs.getMessages()) {
            super.handleMessage(msgs);
            return;
        }

        for (JHMessage msg : msgs.getMessages()) {
            if (appId == null) {
                appId = AppSystem.getInstance().getAppId();
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("messageId=");
            buffer.append(msg.getId());
            buffer.append("messageContent=");
            buffer.append(msg.getContent());
            LogUtils.getInst().logD("IXRIRIOMessage", buffer.toString());
            // Only messages addressed to this app with non-empty content are handled; the rest are
            // skipped here but still reach the superclass with the packet.
            if (null != msg && appId.equals(msg.getAppId()) && !TextUtils.isEmpty(msg.getContent())) {
                // This is a plain text check on the raw JSON. Content naming FirstPartId but not
                // AuthorityGroup only sets the part's new-message flag and shows no notification.
                // For example, FirstPartId "A" with PartId "B" calls addNewMessage("A", "B").
                if (msg.getContent().contains("FirstPartId") && !msg.getContent().contains("AuthorityGroup")) {
                    MVPMessageDTOForApp messageDTO = GsonUtil.parseMessage(msg.getContent(), MVPMessageDTOForApp.class);
                    MVPMessageManager.getInstance().addNewMessage(messageDTO.getFirstPartId(),
                            messageDTO.getPartId());
                    continue;
                }
                MVPMessageDto messageDTO = GsonUtil.parseMessage(msg.getContent(), MVPMessageDto.class);

                // This is the user's push switch and defaults to true when never set. When it is
                // false, the content is parsed but nothing is fetched or shown.
                boolean state = PreferenceManager.getDefaultSharedPreferences(AppSystem.getInstance().getContext()).getBoolean("switcher_push_msg",
                        true);
                if (appId.equals(messageDTO.getAppId()) && state) {
                    // Type 2 builds a reward notification straight from the message's name, gold
                    // and push time. Any other type treats the message id as a story id and
                    // fetches that story first.
                    if (messageDTO.getMessageType() == 2) {
                        sendRewardNotifcation(AppSystem.getInstance().getContext(), messageDTO.getStoryName(),
                                messageDTO.getGold(), messageDTO.getPushTime());
                    } else {
                        getStory(messageDTO.getId(), appId);
                    }
                }
            }
        }
        super.handleMessage(msgs);
    }

    /**
     * Fetches the story asynchronously. Without a network connection it returns at once, so the
     * notice for that message is dropped.
     */
    private void getStory(final String storyId, final String appId) {

        if (NetworkUtils.isNetworkAvaliable(AppSystem.getInstance().getContext())) {
            GetStoryAPI api = new GetStoryAPI(appId, storyId);
            BBStoryHttpResponseHandler mBaseHttpResHandler = new BBStoryHttpResponseHandler(api,
                    new BasicResponse.APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                            // A null or differently typed response ends the callback without
                            // storing or notifying.
                            if (response != null && response instanceof GetStoryAPI.GetStoryResponse) {
                                GetStoryAPI.GetStoryResponse mResponse = (GetStoryAPI.GetStoryResponse) response;
                                CategoryStoryResponseDTO story = mResponse.getStory();
                                CategoryStorysDBService dbStory = new CategoryStorysDBService(AppSystem.getInstance()
                                        .getContext());
                                String mUserId = ILoginService.getIntance().getLastUserId();
                                // Deleting by story id before inserting under the same user,
                                // category and submit-time sort key replaces any copy already
                                // stored under those keys.
                                dbStory.deleteCategoryStory(mUserId, story.getCategoryId(),
                                        StoryUtil.StorySortID.submittime.value() + "", story.getId());
                                dbStory.insertCategoryStory(mUserId, story.getCategoryId(),
                                        StoryUtil.StorySortID.submittime.value() + "", story);
                                PayManager.getInstance().refreshCache();
                                sendNotifcation(AppSystem.getInstance().getContext(), story);

                            }
                        }
                    });

            BBStoryRestClient.execute(api);
        }

    }

    /**
     * Info keys and action suffixes; the intent builders prefix each action with the package name,
     * so a receiver must match that full string.
     */
    public static final String NEWSTORYInfo = "com.jh.newStory.new";
    public static final String NEWSTORYACTION = "com.jh.newStory.action";
    public static final String REWARDInfo = "com.jh.reward.new";
    public static final String REWARDACTION = "com.jh.reward.action";

    public static final int NEWSTORY_CODE = 1001;

    /**
     * The category name becomes the title, the story name the content, and the publish time the
     * time label.
     */
    private void sendNotifcation(Context mContext, StoryExpandDTO story) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("storyId=");
        buffer.append(story.getId());
        buffer.append("storyName=");
        buffer.append(story.getName());
        buffer.append("storyTime=");
        buffer.append(TimeUtils.parseTime(story.getPublishTime()));
        LogUtils.getInst().logD("IXRIRIOMessage", buffer.toString());

        ApplicationInfo application = mContext.getApplicationInfo();
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String storyTitle = story.getCategoryName();
        String storyContent = story.getName();
        // TimeUtils turns the publish time into milliseconds, and only hour and minute are shown,
        // so a story published at 14:05 on any day shows "14:05".
        String storyTime = formater.format(new Date(TimeUtils.parseTime(story.getPublishTime())));
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.message_newstory_layout);
        // The app's own icon is drawn into the layout's icon slot as a bitmap.
        contentView.setImageViewBitmap(R.id.message_newstory_icon,
                ((BitmapDrawable) application.loadIcon(mContext.getPackageManager())).getBitmap());
        contentView.setTextViewText(R.id.message_newstory_title, storyTitle);
        contentView.setTextViewText(R.id.message_newstory_content, storyContent);
        contentView.setTextViewText(R.id.message_newstory_time, storyTime);
        Intent intent = getNewStoryIntent(story);
        SharedPreferences mSharePreferences = PreferenceManager.getDefaultSharedPreferences(AppSystem.getInstance()
                .getContext());
        // Both switches default to true. They are set on the shared NotifyManager right before
        // notifying, so they apply to this notification.
        boolean hasSound = mSharePreferences.getBoolean("switcher_newmes_tones", true);
        boolean hasVibrate = mSharePreferences.getBoolean("switcher_newmes_shake", true);
        NotifyManager.getManager().setHasSound(hasSound);
        NotifyManager.getManager().setHasVibrate(hasVibrate);
        // The current time in milliseconds, cut to int, gives each call its own id; the same value
        // is passed for both id arguments.
        int id = (int) System.currentTimeMillis();
        NotifyManager.getManager().notifyMessageToBroadcastReceiver(storyContent, mContext.getApplicationInfo().icon,
                storyTitle, storyContent, intent, id, id, contentView);
    }

    /**
     * Uses the same layout as the story notice, with the title taken from a string resource. For
     * storyName "X" and gold 5, the content reads "上传X成功，奖励5个金币", and the ticker is the bare story
     * name.
     */
    public void sendRewardNotifcation(Context mContext, String storyName, int gold, String pushTime) {
        ApplicationInfo application = mContext.getApplicationInfo();
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String time = formater.format(new Date(TimeUtils.parseTime(pushTime)));
        String title = mContext.getResources().getString(R.string.reward_gold_title);
        String content = "上传" + storyName + "成功，奖励" + gold + "个金币";
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.message_newstory_layout);
        contentView.setImageViewBitmap(R.id.message_newstory_icon,
                ((BitmapDrawable) application.loadIcon(mContext.getPackageManager())).getBitmap());
        contentView.setTextViewText(R.id.message_newstory_time, time);
        contentView.setTextViewText(R.id.message_newstory_title, title);
        contentView.setTextViewText(R.id.message_newstory_content, content);
        // A shorter description, "X获得5个金币" for the example above, travels in the intent rather
        // than being displayed.
        String strDes = storyName + "获得" + gold + "个金币";
        Intent intent = getRewardIntent(strDes);
        SharedPreferences mSharePreferences = PreferenceManager.getDefaultSharedPreferences(AppSystem.getInstance()
                .getContext());
        boolean hasSound = mSharePreferences.getBoolean("switcher_newmes_tones", true);
        boolean hasVibrate = mSharePreferences.getBoolean("switcher_newmes_shake", true);
        NotifyManager.getManager().setHasSound(hasSound);
        NotifyManager.getManager().setHasVibrate(hasVibrate);
        int id = (int) System.currentTimeMillis();
        NotifyManager.getManager().notifyMessageToBroadcastReceiver(storyName, mContext.getApplicationInfo().icon,
                title, content, intent, id, id, contentView);

    }

    /**
     * The intent is explicit to this package, and its action is the package name joined to the
     * suffix with no separator. Package "com.a" gives "com.acom.jh.newStory.action".
     */
    public Intent getNewStoryIntent(StoryExpandDTO story) {
        Intent intent = new Intent();
        intent.setAction(AppSystem.getInstance().getPackageName() + NEWSTORYACTION);
        intent.setPackage(AppSystem.getInstance().getPackageName());
        intent.putExtra(NEWSTORYInfo, story);
        return intent;
    }

    public Intent getRewardIntent(String strDes) {
        Intent intent = new Intent();
        intent.setAction(AppSystem.getInstance().getPackageName() + REWARDACTION);
        intent.setPackage(AppSystem.getInstance().getPackageName());
        // The reward description is stored under NEWSTORYInfo, the same key the story intent uses,
        // so receivers read both kinds from that key.
        intent.putExtra(NEWSTORYInfo, strDes);
        return intent;
    }

}

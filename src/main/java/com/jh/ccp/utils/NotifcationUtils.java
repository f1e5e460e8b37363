/*
 * Builds and posts Android status-bar notifications for chat messages, join applications to an
 * organisation and the admin's decision on them, micro-share notices and enterprise messages, and
 * also offers static helpers that attach an empty-state view to list views. Each show method
 * cancels the notification under its id, then works out the title, body, large icon and target
 * Intent from DAOs, StoreUtils counters and the incoming DTO. It calls createNotification, which
 * stores the built object in the shared field notification, and then posts that field at once with
 * manager.notify. createNotification reads ownerid for the user's alert settings, so the chat,
 * company and apply paths set ownerid first, while the share and admin paths use whatever value an
 * earlier call left.
 */
package com.jh.ccp.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jh.ccp.activity.ChatActivity;
import com.jh.common.login.LoginActivity;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.MicroShareDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity;
import com.jh.ccp.org.model.ApplyDTO;
import com.jh.ccp.org.model.ApplyOrgList;
import com.jh.ccp.org.model.ApplyOrgOfflineDTO;
import com.jh.ccp.org.model.ApproveDTO;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.platformComponentInterface.model.MessageItemModel;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class NotifcationUtils {
    /**
     * Layout resource id used only as the notification id for online and offline chat messages, so
     * a new chat notification replaces the previous one.
     */
    private int id_2 = R.layout.notifcation_layout;
    /**
     * Notification id shared by both kinds of micro-share notice in showShareNotifcation.
     */
    private int shreId = R.layout.abs__action_bar_home;

    /**
     * Notification id for enterprise messages posted by both showNotifcation(MessageItemModel) and
     * showNotifcation2.
     */
    private int companyId = R.layout.ccp_view_message_layout;

    /**
     * Notification id shared by join-application and admin-decision notifications; each of them
     * cancels it first, and clearApplyMessage removes it.
     */
    private int applyOrgId = R.layout.notifcation_layout_apply;

    private NotificationManager manager;

    private static NotifcationUtils instance;

    private Context context;

    /**
     * Holds the last object built by createNotification or createNotificationSystem; every caller
     * passes it to manager.notify right after building, before another build can replace it.
     */
    private Notification notification;

    private GroupDao groupDao;

    private UserInfoDao userDao;

    /**
     * Current user id, refreshed by the chat, company and apply paths and read by
     * createNotification for quiet time, tone and vibration settings.
     */
    private String ownerid;

    String temp;

    /**
     * Working value used while building titles; the ticker actually shown comes from the
     * nameOneMessage argument of createNotification.
     */
    private String tickerText;

    /**
     * Caches the NotificationManager and the group and user DAO singletons, and has EmojiUtil load
     * its emoji data once so later getEmojiText calls can convert message text.
     */
    private NotifcationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        groupDao = GroupDao.getInstance(context);
        userDao = UserInfoDao.getInstance(context);
        EmojiUtil.getInstace().getEmojiDatas(context);
    }

    /**
     * Synchronized lazy singleton: only the Context from the first call is kept, and later calls
     * return the same object whatever Context they pass.
     */
    public static synchronized NotifcationUtils getInstance(Context context) {
        if (null == instance) {
            instance = new NotifcationUtils(context);
        }
        return instance;
    }

    /**
     * Shows a join request with the applicant's name, the app name and the reason on separate
     * lines; the request time string is parsed with the pattern yyyy-MM-dd HH:mm:ss.SSS.
     */
    public void showApplyOrgNotifcation(ApplyOrgList applyOrg) {
        // The join-application and admin-decision notifications share applyOrgId, so this removes
        // whichever of the two is showing.
        manager.cancel(applyOrgId);

        String title = "系统消息";
        String message = applyOrg.getName() + "申请加入"
                + context.getResources().getString(R.string.app_name) + "\n"
                + "申请原因：" + applyOrg.getReason() + "\n" + "请审核";
        String time = TimeUtils.formatDateTime(
                DateUtils.dealString2Date(applyOrg.getTime(),
                        "yyyy-MM-dd HH:mm:ss.SSS"), context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        // Refreshed here so that createNotification applies the current user's sound and vibration
        // settings.
        ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
        Intent intent1 = new Intent(context, ApproveApplyOrgMessageActivity.class);
        // NEW_TASK lets the activity start from a notification tap outside any task; CLEAR_TOP
        // removes activities stacked above an existing approval screen.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String nameOneMessage = applyOrg.getName() + context.getString(R.string.str_recive_1_message);
        createNotification(intent1, nameOneMessage, time, title, message, bitmap);
        manager.notify(applyOrgId, notification);
    }

    /**
     * 创建离线申请通知
     *
     * @方法名：showApplyOrgOfflineNotifcation
     */
    public void showApplyOrgOfflineNotifcation(String xns,
                                               ApplyOrgOfflineDTO summary) {
        // A null summary posts nothing. An apply-type message has its msg JSON parsed into
        // ApplyDTO and mapped onto an ApplyOrgList, so it goes through the same path as an online
        // application; an admin-approve message that is not an accept goes to
        // showAdminNotification, subject to the checks below.
        if (null != summary && MessageUtils.isApproveOrgApply(xns, summary.getType())) {
            ApplyDTO item = GsonUtil.parseMessage(summary.getMsg(),
                    ApplyDTO.class);
            ApplyOrgList applyOrg = new ApplyOrgList();
            applyOrg.setName(item.getUsername());
            applyOrg.setTime(summary.getSendtime());
            applyOrg.setReason(item.getContent());
            showApplyOrgNotifcation(applyOrg);
        } else if (null != summary && !MessageUtils.isAccept(xns, summary.getType())
                && MessageUtils.isAdminApproveMessage(xns, summary.getType())) {
            // Status code stored per user by StoreUtils; the admin-decision notification is shown
            // only when the user is logged in and this code is neither 1 nor 2.
            int mUserCode = StoreUtils.getInstance().getUserStatusCode(context,
                    OrgUserInfoDTO.getInstance().getUserId());
            // 当前未登录状态 不发通知
            boolean isLogined = ILoginService.getIntance().isUserLogin();
            if (isLogined && (mUserCode != 1 && mUserCode != 2)) {
                showAdminNotification(summary.getAgree(), summary.getMsg());
            }
        }

    }

    /**
     * Shows a chat notification for one new online message. The unread counts per chat from
     * SummaryDao are raised by one for this chat, and the map then selects one of three texts: a
     * total over several chats, a count for one chat, or the message preview itself.
     */
    public void showNotifcation(MessageSummary summary) {
        manager.cancel(id_2);
        String time = TimeUtils.formatDateTime(summary.getMessageDate(),
                context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        String name = "";
        String chatid = summary.getChatid();
        ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
        // Map from chat id to unread count for the current user; it is changed only locally here
        // and nothing in this method writes it back.
        HashMap<String, Integer> map = SummaryDao.getInstance(context)
                .findUnReadSummary(ownerid);
        // Example: stored {A:2, B:1} and a new message in A gives {A:3, B:1}; if A is absent it
        // enters with 1.
        if (map.containsKey(chatid)) {
            int count = map.get(chatid);
            map.put(chatid, count + 1);
        } else {
            map.put(chatid, 1);
        }
        int chattype = summary.getChattype();
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatId", chatid);
        intent.putExtra("chatType", chattype);
        // Chat type 0 takes its name and icon from GroupDao, and any other type takes them from
        // the user record of chatid; when the lookup returns null the app icon and an empty name
        // stay.
        if (chattype == 0) {
            GroupInfoDTO groupInfo = groupDao.findGroup(ownerid, chatid);
            if (groupInfo != null) {
                name = groupInfo.getGroupName();
                String membersStr = groupInfo.getMembers();
                bitmap = showGroupHeader(membersStr);
            }
        } else {
            UserInfoDTO userInfo = userDao.getUserInfo(chatid);
            if (userInfo != null) {
                name = userInfo.getName();
                String header = userInfo.getHeaderIcon();
                bitmap = showUserHeader(header, chatid);
            }
        }
        // The empty branch keeps a non-empty name as is.
        if (!TextUtils.isEmpty(name)) {
        } else {
            // 名称为空时显示应用名称
            name = context.getString(R.string.app_name);
        }
        String title = "";
        String message = "";
        int size = map.size();
        // Several chats have unread messages. Example: {A:3, B:1} gives count 4, a title of app
        // name plus the n-message text with 4, and a body from str_recive_n_user_message with (2,
        // 4).
        if (size > 1) {
            int count = 0;
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                count += map.get(it.next());
            }
            tickerText = String.format(
                    context.getString(R.string.str_recive_n_message), count);
            title = context.getString(R.string.app_name) + tickerText;
            message = format(R.string.str_recive_n_user_message, size, count);
            // The avatar of a single chat would be misleading for a summary of several chats, so
            // the app icon replaces it.
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
        } else {
            // This chat was just put in the map, so the lookup always finds it; a count above 1
            // shows only a count body under the chat's name.
            int count = map.get(chatid);
            if (count > 1) {
                title = name;
                message = format(R.string.str_recive_n_message, count);
            } else {
                tickerText = context.getString(R.string.str_recive_1_message);
                title = name + tickerText;
                int filtype = summary.getFiletype();
                String content = summary.getContent();
                String fromid = summary.getFromid();
                String fromname = "";
                // In a group, a sender other than the group itself is prefixed as "name:" before
                // the preview; a missing sender record or empty name leaves no prefix.
                if (chattype == 0
                        && !TextUtils.isEmpty(fromid) && !fromid.equals(chatid)) {
                    UserInfoDTO userInfo = userDao.getUserInfo(fromid);
                    if (userInfo != null) {
                        fromname = userInfo.getName();
                        if (!TextUtils.isEmpty(fromname)) {
                            fromname = fromname + ":";
                        }
                    }
                }
                // File type 0 runs the text through emoji conversion; other types get the label
                // from StringUtils.fileTypeFormat, and type 7 is also converted for emoji after
                // that.
                if (filtype == 0) {
                    content = EmojiUtil.getInstace().getEmojiText(context,
                            content);
                } else {
                    content = StringUtils.fileTypeFormat(context, filtype,
                            content);
                    if (7 == filtype) {
                        content = EmojiUtil.getInstace().getEmojiText(context,
                                content);
                    }
                }
                message = fromname + content;
            }
        }
        // The ticker always uses the one-message text after the name, even when the body shows a
        // larger count.
        String nameOneMessage = name + context.getString(R.string.str_recive_1_message);

        createNotification(intent, nameOneMessage, time, title, message, bitmap);
        manager.notify(id_2, notification);
    }

    /**
     * Same flow as showNotifcation(MessageSummary), but the summary carries its own count.
     * Example: stored {A:1} and an offline summary for A with count 5 gives A:6, so with one chat
     * the title is A's name and the body is the n-message text with 6.
     */
    public void showOfflineNotifcation(MessageSummary summary) {
        manager.cancel(id_2);
        String time = TimeUtils.formatDateTime(summary.getMessageDate(),
                context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        String name = "";
        String chatid = summary.getChatid();
        ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
        HashMap<String, Integer> map = SummaryDao.getInstance(context)
                .findUnReadSummary(ownerid);
        if (map.containsKey(chatid)) {
            int count = map.get(chatid);
            // Adds the batch size from the summary instead of one, since an offline summary can
            // stand for many messages.
            map.put(chatid, summary.getCount() + count);
        } else {
            map.put(chatid, summary.getCount());
        }
        int chattype = summary.getChattype();
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatId", chatid);
        intent.putExtra("chatType", chattype);
        // Extra marker that lets ChatActivity tell that it was opened from an offline
        // notification.
        intent.putExtra("NotifcationUtils", "NotifcationUtils");
        if (chattype == 0) {
            GroupInfoDTO groupInfo = groupDao.findGroup(ownerid, chatid);
            if (groupInfo != null) {
                name = groupInfo.getGroupName();
                String membersStr = groupInfo.getMembers();
                bitmap = showGroupHeader(membersStr);
            }
        } else {
            UserInfoDTO userInfo = userDao.getUserInfo(chatid);
            if (userInfo != null) {
                name = userInfo.getName();
                String header = userInfo.getHeaderIcon();
                bitmap = showUserHeader(header, chatid);
            }
        }
        if (!TextUtils.isEmpty(name)) {
        } else {
            // 名称为空时显示应用名称
            name = context.getString(R.string.app_name);
        }
        String title = "";
        String message = "";
        int size = map.size();
        if (size > 1) {
            int count = 0;
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                count += map.get(it.next());
            }
            tickerText = String.format(
                    context.getString(R.string.str_recive_n_message), count);
            title = context.getString(R.string.app_name) + tickerText;
            message = format(R.string.str_recive_n_user_message, size, count);
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
        } else {
            int count = map.get(chatid);
            if (count > 1) {
                title = name;
                message = format(R.string.str_recive_n_message, count);
            } else {
                tickerText = context.getString(R.string.str_recive_1_message);
                title = name + tickerText;
                int filtype = summary.getFiletype();
                String content = summary.getContent();
                String fromid = summary.getFromid();
                String fromname = "";
                if (chattype == 0
                        && !TextUtils.isEmpty(fromid) && !fromid.equals(chatid)) {
                    UserInfoDTO userInfo = userDao.getUserInfo(fromid);
                    if (userInfo != null) {
                        fromname = userInfo.getName();
                        if (!TextUtils.isEmpty(fromname)) {
                            fromname = fromname + ":";
                        }
                    }
                }
                if (filtype == 0) {
                    content = EmojiUtil.getInstace().getEmojiText(context,
                            content);
                } else {
                    content = StringUtils.fileTypeFormat(context, filtype,
                            content);
                    if (7 == filtype) {
                        content = EmojiUtil.getInstace().getEmojiText(context,
                                content);
                    }
                }
                message = fromname + content;
            }
        }
        String nameOneMessage = name + context.getString(R.string.str_recive_1_message);
        createNotification(intent, nameOneMessage, time, title, message, bitmap);
        manager.notify(id_2, notification);
    }

    /**
     * Shows a micro-share notice. Type "addnotice" uses the N counter and any other type uses the
     * W counter and a contact lookup; each call raises and stores the counter before the check on
     * whether to post. The first notice (count 1) shows the sender, avatar and fetched content,
     * and later ones show a total.
     */
    public void showShareNotifcation(MicroShareDTO microShareDTO) {
        manager.cancel(shreId);
        String uId = microShareDTO.getUid();
        String userId = OrgUserInfoDTO.getInstance().getUserId();
        String time = TimeUtils.formatDateTime(new Date(), context);
        Intent intent = new Intent(context, NoticeActivity.class);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        // Read once before branching; it decides below whether anything is posted and whether both
        // counters are added together.
        int userStatus = StoreUtils.getInstance().getUserStatusCode(context,
                userId);
        // The isForeign extra set in each branch tells NoticeActivity which kind of notice it was
        // opened for.
        intent.putExtra("flag", true);
        String title = "";
        String message = "";
        String name = "";
        if ("addnotice".equals(microShareDTO.getType())) {
            UserInfoDTO userInfoDTO = UserInfoDao.getInstance(context).getUserInfo(uId);
            name = userInfoDTO != null ? userInfoDTO.getName() : "";
            intent.putExtra("isForeign", false);
            int count = StoreUtils.getInstance().getNNewNoticeCount(context,
                    userId);
            // The counter is stored even when the status check below posts nothing, so a later
            // notice still sees the higher count.
            count++;
            StoreUtils.getInstance().setNNewNoticeCount(context, userId,
                    count);
            if (count > 1) {
                title = "微分享动态";
                // For status 2 the total covers both kinds of notice. Example: N=3 and W=2 give a
                // body reporting 5.
                if (userStatus == 2) {
                    count = StoreUtils.getInstance().getWNewNoticeCount(
                            context, userId)
                            + StoreUtils.getInstance().getNNewNoticeCount(
                            context, userId);
                }
                // Positional format: %1$s is the app name and %2$s the count.
                message = String.format("%1$s有了%2$s条新的微分享",
                        context.getString(R.string.app_name), count);
            } else {
                title = name + "发了一条微分享";
                // No chat id is passed; showUserHeader falls back to the app icon when the header
                // URL is empty or fails to load.
                bitmap = showUserHeader(userInfoDTO != null ? userInfoDTO.getHeaderIcon() : null, null);
                // Network call: getNoticeById returns null when the web client is not initiated,
                // and the preview text is then left empty.
                NoticeContentDTO contentDTO = getNoticeById(
                        microShareDTO.getNoticeId(), false);
                String contentString = contentDTO != null ? contentDTO.getNoticeContent() : "";
                String photo_url = contentDTO != null ? contentDTO.getPhotoUrl() : null;
                // A notice with a photo URL gets an image marker appended to its text.
                if (TextUtils.isEmpty(photo_url)) {
                    message = contentString;
                } else {
                    message = contentString + "[图片]";
                }
            }
            String nameOneNotice = name + "发了一条微分享";

            // Status 1 or 2 posts this kind; for the other kind, status 3 is allowed as well.
            if (userStatus == 1 || userStatus == 2) {
                createNotification(intent, nameOneNotice, time, title, message, bitmap);
                manager.notify(shreId, notification);
            }
        } else {
            // Contact looked up under the current user by the sender's uid.
            ContactDTO user = ContactDBHelper.getInstance().getUserInfoByID(
                    userId, uId);
            name = user != null ? user.getName() : "";
            if (TextUtils.isEmpty(name)) {
                // Fallback display name: the guest prefix plus the last four characters of the
                // uid, e.g. uid "u0012345" gives the suffix "2345".
                name = "游客" + uId.substring(uId.length() - 4);
            }
            intent.putExtra("isForeign", true);
            int count = StoreUtils.getInstance().getWNewNoticeCount(context,
                    userId);
            count++;
            StoreUtils.getInstance().setWNewNoticeCount(context, userId,
                    count);
            if (count > 1) {
                title = "微分享动态";
                if (userStatus == 2) {
                    count = StoreUtils.getInstance().getWNewNoticeCount(
                            context, userId)
                            + StoreUtils.getInstance().getNNewNoticeCount(
                            context, userId);
                }
                message = String.format("%1$s有了%2$s条新的微分享",
                        context.getString(R.string.app_name), count);
            } else {
                title = name + "发了一条微分享";
                bitmap = showUserHeader(user != null ? user.getUrl() : null, null);
                // isForeign true selects the SNS endpoint in getNoticeById.
                NoticeContentDTO contentDTO = getNoticeById(
                        microShareDTO.getNoticeId(), true);
                String contentString = contentDTO != null ? contentDTO.getNoticeContent() : "";
                String photo_url = contentDTO != null ? contentDTO.getPhotoUrl() : null;
                if (TextUtils.isEmpty(photo_url)) {
                    message = contentString;
                } else {
                    message = contentString + "[图片]";
                }
            }

            String nameOneNotice = name + "发了一条微分享";
            if (userStatus == 1 || userStatus == 3 || userStatus == 2) {
                createNotification(intent, nameOneNotice, time, title, message, bitmap);
                manager.notify(shreId, notification);
            }
        }
    }

    /**
     * Fetches one notice by sending the JSON {"noticeId":"<mainId>"} to the SNS or the regular
     * endpoint and parsing the reply into NoticeContentDTO; the request blocks until it returns.
     * If the client is not initiated or the request throws JHException, the exception is swallowed
     * and null is returned.
     */
    public NoticeContentDTO getNoticeById(String mainId, boolean isForeign) {

        NoticeContentDTO contentDTO = null;
        try {
            String result = null;
            JHHttpClient client = ContextDTO.getWebClient();
            String param = "{\"noticeId\":\"" + mainId + "\"}";
            if (isForeign) {
                result = client.request(HttpUtils.SNS_GET_NOTICE_NEW_BY_ID,
                        param);
            } else {
                result = client.request(HttpUtils.GET_NOTICE_NEW_BY_ID, param);
            }
            contentDTO = GsonUtil.parseMessage(result, NoticeContentDTO.class);
        } catch (ContextDTO.UnInitiateException | JHException e) {

        }
        return contentDTO;
    }

    /**
     * Removes the application or admin-decision notification, since both use applyOrgId.
     */
    public void clearApplyMessage() {
        manager.cancel(applyOrgId);
    }

    /**
     * 显示管理员审核通知
     *
     * @方法名：showAdminNotification
     */
    public void showAdminNotification(String agree, String msg) {
        // Only the fromaccount field of the parsed message is used. agree "1" posts an approval
        // whose tap opens LoginActivity, agree "0" posts a rejection, and any other value posts
        // nothing.
        ApproveDTO message = GsonUtil.parseMessage(msg,
                ApproveDTO.class);
        String time = "";
        Bitmap bitmap = null;
        if ("1".equals(agree)) {
            manager.cancel(applyOrgId);
            String message2 = message.getFromaccount();
            String title = "系统消息";
            // The app name comes from AppSystem here, not from the string resource used elsewhere.
            String temp = AppSystem.getInstance().getAPPName();
            String msg2 = "【" + temp + "】同意了" + message2 + "的加入申请，点击登录";
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
            String nameOneMessage = temp + context.getString(R.string.str_recive_1_message);
            // Login screen opened from outside an activity, hence NEW_TASK; the three boolean
            // extras are all passed as false.
            Intent intentGo = new Intent();
            intentGo.setClass(context, LoginActivity.class);
            intentGo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentGo.putExtra("isLogout", false);
            intentGo.putExtra("isForbidden", false);
            intentGo.putExtra("isAgreeJoinOrg", false);
            createNotification(intentGo, nameOneMessage, time, title, msg2, bitmap);
            manager.notify(applyOrgId, notification);
        } else if ("0".equals(agree)) {
            manager.cancel(applyOrgId);
            String title = "系统消息";
            String message2 = message.getFromaccount();
            String temp = AppSystem.getInstance().getAPPName();
            String msg2 = "【" + temp + "】拒绝了" + message2 + "的加入申请";
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
            String nameOneMessage = temp + context.getString(R.string.str_recive_1_message);
            // An Intent with no component is still wrapped as the content intent of the rejection
            // notice.
            Intent intentGo1 = new Intent();
            createNotification(intentGo1, nameOneMessage, time, title, msg2, bitmap);
            manager.notify(applyOrgId, notification);
        }
    }

    /**
     * 企业消息通知提示
     *
     * @方法名：showNotifcation
     */
    public void showNotifcation(MessageItemModel message) {
        // Shows an enterprise message under a fixed chat key, which is also sent to the main
        // activity as notify_chatId. A stored count for that key is put back as is, and a missing
        // key enters with 1. A count above 1 shows a count body; otherwise the body depends on the
        // message type.
        manager.cancel(companyId);
        String title = "";
        String message2 = "";
        String time = TimeUtils.formatDateTime(message.getSendtime(), context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        String chatid = "0z0z0z0z0z0z0z0z0zz0z0z0z";
        ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
        HashMap<String, Integer> map = SummaryDao.getInstance(context)
                .findCompanyUnReadSummary(ownerid);
        if (map.containsKey(chatid)) {
            int count = map.get(chatid);
            map.put(chatid, count);
        } else {
            map.put(chatid, 1);
        }
        // Logo name and URL stored per user: the name becomes the title and the URL the large
        // icon, with the app name and app icon as fallbacks.
        String name = StoreUtils.getInstance().getLogoName(context,
                OrgUserInfoDTO.getInstance().getUserId());
        String logoUrl = StoreUtils.getInstance().getLogoUrl(context,
                OrgUserInfoDTO.getInstance().getUserId());
        // The target activity class is supplied at runtime by PlatformPlug_in.
        Class<?> clazz = PlatformPlug_in.getInstance().getMainActivityClass();
        Intent intent = new Intent(context, clazz);
        intent.putExtra("logo_name", name);
        intent.putExtra("logo_url", logoUrl);
        intent.putExtra("notify_ownerId", ownerid);
        intent.putExtra("notify_chatId", chatid);
        intent.putExtra("isNotify", true);
        if (!TextUtils.isEmpty(logoUrl)) {
            bitmap = showUserHeader(logoUrl, chatid);
        }
        if (!TextUtils.isEmpty(name)) {
        } else {
            // 名称为空时显示应用名称
            name = context.getString(R.string.app_name);
        }
        int count = map.get(chatid);
        if (count > 1) {
            title = name;
            message2 = format(R.string.str_recive_n_message, count);
        } else {
            tickerText = context.getString(R.string.str_recive_1_message);
            title = name + tickerText;
            // Type 0 shows the title, 1 the description, 2 the content with emoji conversion, and
            // 3, 4 and 5 fixed voice, image and video markers; any other type leaves the body
            // empty.
            if (message.getMsgType() == 0) {
                message2 = message.getTitle();
            } else if (message.getMsgType() == 1) {
                message2 = message.getDescription();
            } else if (message.getMsgType() == 2) {
                String content = message.getContent();
                message2 = EmojiUtil.getInstace().getEmojiText(context, content);
            } else if (message.getMsgType() == 4) {
                message2 = "[图片]";
            } else if (message.getMsgType() == 5) {
                message2 = "[视频]";
            } else if (message.getMsgType() == 3) {
                message2 = "[语音]";
            }
        }
        String nameOneMessage = name + context.getString(R.string.str_recive_1_message);
        //发送通知
        createNotification(intent, nameOneMessage, time, title, message2, bitmap);
        manager.notify(companyId, notification);
    }

    /**
     * 企业消息通知提示，条数由调用方给出
     *
     * @方法名：showNotifcation2
     */
    public void showNotifcation2(MessageItemModel message, int timeSize) {
        // Same as showNotifcation(MessageItemModel), except that the caller supplies the count
        // through timeSize. Example: timeSize 3 gives the logo name as title and the n-message
        // text with 3; a timeSize of 1 or less gives the body for the message type.
        manager.cancel(companyId);
        String title = "";
        String message2 = "";
        String time = TimeUtils.formatDateTime(message.getSendtime(), context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        String chatid = "0z0z0z0z0z0z0z0z0zz0z0z0z";
        ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
        HashMap<String, Integer> map = SummaryDao.getInstance(context)
                .findCompanyUnReadSummary(ownerid);
        if (map.containsKey(chatid)) {
            int count = map.get(chatid);
            map.put(chatid, count);
        } else {
            map.put(chatid, 1);
        }
        String name = StoreUtils.getInstance().getLogoName(context,
                OrgUserInfoDTO.getInstance().getUserId());
        String logoUrl = StoreUtils.getInstance().getLogoUrl(context,
                OrgUserInfoDTO.getInstance().getUserId());
        Class<?> clazz = PlatformPlug_in.getInstance().getMainActivityClass();
        Intent intent = new Intent(context, clazz);
        intent.putExtra("logo_name", name);
        intent.putExtra("logo_url", logoUrl);
        intent.putExtra("isNotify", true);
        intent.putExtra("notify_ownerId", ownerid);
        intent.putExtra("notify_chatId", chatid);
        if (!TextUtils.isEmpty(logoUrl)) {
            bitmap = showUserHeader(logoUrl, chatid);
        }
        if (!TextUtils.isEmpty(name)) {
        } else {
            // 名称为空时显示应用名称
            name = context.getString(R.string.app_name);
        }
        int count = timeSize;
        if (count > 1) {
            title = name;
            message2 = format(R.string.str_recive_n_message, count);
        } else {
            tickerText = context.getString(R.string.str_recive_1_message);
            title = name + tickerText;
            if (message.getMsgType() == 0) {
                message2 = message.getTitle();
            } else if (message.getMsgType() == 1) {
                message2 = message.getDescription();
            } else if (message.getMsgType() == 2) {
                String content = message.getContent();
                message2 = EmojiUtil.getInstace().getEmojiText(context, content);
            } else if (message.getMsgType() == 4) {
                message2 = "[图片]";
            } else if (message.getMsgType() == 5) {
                message2 = "[视频]";
            } else if (message.getMsgType() == 3) {
                message2 = "[语音]";
            }
        }
        String nameOneMessage = name + context.getString(R.string.str_recive_1_message);
        createNotification(intent, nameOneMessage, time, title, message2, bitmap);
        manager.notify(companyId, notification);
    }

    /**
     * Builds the notification into the shared field; the caller posts it. The time argument is not
     * shown in the layout this builder produces.
     */
    private void createNotification(Intent intent, String nameOneMessage, String time,
                                    String title, String message, Bitmap bitmap) {

        // Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for an equal
        // Intent (same component, ignoring extras) gets its extras replaced, so taps on older
        // notifications for the same activity deliver the latest extras.
        final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The message goes into the expanded big-text style; the collapsed view shows the title.
        bigTextStyle.bigText(message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(bitmap)
                .setContentIntent(pi).setContentTitle(title)
                .setStyle(bigTextStyle);

        notification = builder.build();

        // Plain assignment replaces any flags the builder set, leaving auto-cancel on tap plus the
        // lights flag added below.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Green LED blinking on for 100 ms and off for 2000 ms.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 100;
        notification.ledOffMS = 2000;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // When isInNotificationTime returns true for ownerid, neither sound nor vibration is
        // added; otherwise each is added only if its own preference is set.
        if (!StoreUtils.getInstance().isInNotificationTime(context, ownerid)) {
            if (StoreUtils.getInstance().isPromptTone(context, ownerid)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (StoreUtils.getInstance().isShake(context, ownerid)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        // Ticker and timestamp are set on the built object; when is the posting time, not the
        // message's send time.
        notification.tickerText = nameOneMessage;
        notification.when = System.currentTimeMillis();
    }

    /**
     * Builds an older-style notification with the custom layout notifcation_layout_apply, filling
     * the time, title, message and header views. Type 1 labels it as an application notice, and
     * any other type labels it as a review notice.
     */
    private void createNotificationSystem(Intent intent, String nameOneMessage,
                                          String time, String title, String message, Bitmap bitmap, int type) {
        notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.notifcation_layout_apply);
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 100;
        notification.ledOffMS = 2000;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        if (!StoreUtils.getInstance().isInNotificationTime(context, ownerid)) {
            if (StoreUtils.getInstance().isPromptTone(context, ownerid)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (StoreUtils.getInstance().isShake(context, ownerid)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        // A null intent leaves the notification without a tap action.
        if (null != intent) {
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pi;
        }

        notification.tickerText = nameOneMessage;
        notification.when = System.currentTimeMillis();
        notification.contentView.setTextViewText(R.id.iv_time, time);

        notification.contentView.setTextViewText(R.id.iv_title, title);
        notification.contentView.setTextViewText(R.id.tv_message, message);
        notification.contentView.setImageViewBitmap(R.id.iv_header, bitmap);
        if (1 == type) {
            notification.contentView.setTextViewText(R.id.tv_message_type,
                    "申请通知");
        } else {
            notification.contentView.setTextViewText(R.id.tv_message_type,
                    "审核通知");
        }
    }

    /**
     * Turns the members JSON into a list of user ids and asks ImageLoader for a composite group
     * image; an empty string, a null result or any exception falls back to the app icon.
     */
    private Bitmap showGroupHeader(String membersStr) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(membersStr)) {
                ArrayList<String> userids = StringUtils
                        .json2List(membersStr);
                bitmap = ImageLoader.getInstance(context).getGroupHeader(
                        userids);
            }
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon);
            }
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
        }
        return bitmap;
    }

    /**
     * Loads the avatar at 48dp square, converted to pixels; an empty header, a null result or an
     * exception gives the app icon. The chatid argument plays no part in the result.
     */
    private Bitmap showUserHeader(String header, String chatid) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(header)) {
                int dpHeader = CommonUtils.dp2px(context, 48f);
                bitmap = ImageLoader.getInstance(context).getBitmap(
                        header, dpHeader, dpHeader);
            }
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
        }
        return bitmap;
    }

    /**
     * Cancels every notification of this app; the ownerid argument does not narrow it.
     */
    public void clear(String ownerid) {
        manager.cancelAll();
    }

    public void clear() {
        manager.cancelAll();
    }

    /**
     * Looks up a format resource and fills it, e.g. format(R.string.str_recive_n_user_message, 2,
     * 4) passes 2 chats and 4 messages.
     */
    public String format(int srcId, Object... formatAppNames) {
        return String.format(context.getString(srcId), formatAppNames);
    }

    /**
     * Uses the default no-data text with the icon shown.
     */
    @SuppressLint("NewApi")
    public static void setNoDataView(Context context, AbsListView listView,
                                     View.OnClickListener listener) {
        setNoDataView(context, listView, context.getString(R.string.str_no_data), listener);
    }

    /**
     *
     * 设置没有数据显示，代替空数据显示<br/ >
     * 方法名: setNoDataView<br/ >
     * 参数: @param context, @param listView, @param text, @param listener<br/
     * >
     * 返回类型: void<br/ >
     */
    @SuppressLint("NewApi")
    public static void setNoDataView(Context context, AbsListView listView, String text,
                                     View.OnClickListener listener) {
        // Delegates with the icon shown.
        setNoDataView(context, listView, text, true, listener);
    }

    /**
     * Inflates view_no_data, hides its icon if asked, falls back to the default text when text is
     * null, and sets the click listener only if it is non-null. The view is then added to the
     * list's parent and registered as the list's empty view, so listView must already sit in a
     * parent ViewGroup, and each call adds one more view to that parent.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static void setNoDataView(Context context, AbsListView listView, String text, boolean
            showIcon, View.OnClickListener listener) {
        // 创建空显示
        RelativeLayout emptyView = (RelativeLayout) View.inflate(context, R.layout.view_no_data, null);
        // FILL_PARENT has the same value as MATCH_PARENT, so the empty view fills the parent.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_no_data_hint);
        ImageView ivIcon = (ImageView) emptyView.findViewById(R.id.iv_no_data_icon);

        if (!showIcon) {
            ivIcon.setVisibility(View.GONE);
        }
        String noDataStr = text == null ? context.getString(R.string.str_no_data) : text;
        SpannableStringBuilder text2 = new SpannableStringBuilder(noDataStr);
        tvEmpty.setText(text2);
        if (null != listener) {
            emptyView.setOnClickListener(listener);
        }

        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    /**
     * Same setup as the full setNoDataView, but returns the hint TextView so the caller can change
     * the text later without looking it up again.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static TextView setNoDataViewReturn(Context context, AbsListView listView, String text, boolean
            showIcon, View.OnClickListener listener) {
        // 创建空显示
        RelativeLayout emptyView = (RelativeLayout) View.inflate(context, R.layout.view_no_data, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_no_data_hint);
        ImageView ivIcon = (ImageView) emptyView.findViewById(R.id.iv_no_data_icon);

        if (!showIcon) {
            ivIcon.setVisibility(View.GONE);
        }
        String noDataStr = text == null ? context.getString(R.string.str_no_data) : text;
        SpannableStringBuilder text2 = new SpannableStringBuilder(noDataStr);

        tvEmpty.setText(text2);
        if (null != listener) {
            emptyView.setOnClickListener(listener);
        }

        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);
        return tvEmpty;
    }

}

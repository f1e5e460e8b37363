/*
 * Shows one shared post (a "notice") with its author, text or link card, photo grid, praises and
 * comments, and lets the viewer praise, comment, reply, copy or delete. The notice passed in the
 * intent is only used for its id: initDate reloads it from NoticeMainDao, and the comment and
 * praise lists it holds become the shared state that every action edits and notifyChanged pushes
 * into the two adapters. Praises, comments and deletions are written to the local DAOs and the
 * lists first, then queued as server tasks on ConcurrenceExcutor. A failed praise or comment task
 * is treated as "the post was deleted" and closes the screen. finish reports either the updated
 * notice or a delete broadcast back to the caller.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.adapter.NoticePicShowAdapter;
import com.jh.ccp.adapter.ShareCommentAdatper;
import com.jh.ccp.adapter.ShareSupportAdatper;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeDeleteReqDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticCommentDeleteTask;
import com.jh.ccp.dao.task.NoticeCommentTask;
import com.jh.ccp.dao.task.NoticeDeleteTask;
import com.jh.ccp.dao.task.NoticePraiseTask;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TextOnLongClickListenCopy;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.utils.UserInfoUtil;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.ChooseHeadDialog;
import com.jh.ccp.view.GridViewShowAll;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.ShareEditView;
import com.jh.ccp.view.ShareEditView.OnSendListener;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.util.GUID;
import com.jh.contact.model.db.ContactDBHelper;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 动态详情
 */
@SuppressLint("HandlerLeak")
public class ShareDetailsActivity extends BaseActivity implements OnClickListener, OnSendListener {
    private TextView mNoticeWriter;  //发布者信息
    private NoticeContentDTO notice;  //动态信息
    private GridViewShowAll mShaiPic;     //动态图片
    private NoticePicShowAdapter showAdapter;
    private TextView mPublishTime;     //发布时间
    private GridViewShowAll mGrNoticeSupport;
    private ListView mLvNoticeComment;
    private NoticePraiseDao praiseDao;
    private ShareCommentAdatper mLvAdapter;
    private ShareSupportAdatper mGrAdapter;
    /**
     * True when the next sent text is a reply to messageId rather than a plain comment;
     * sendComment resets it after every send.
     */
    private boolean isReply;
    private InputMethodManager imm;
    /**
     * Chooses the result finish() reports: false returns the edited notice (code 1002), true
     * broadcasts a delete (code 1001).
     */
    private boolean isDelete = false;
    private HeaderView mHeaderView;
    private TextView mNoticeContent;
    private RelativeLayout mNoticeLink;
    private ImageView mLinkPic;
    private TextView mLinkTitle;
    private TextView mTvNoticeParise;   //赞
    private TextView mTvComment;    //评论
    private NoticeLinkTypeDTO cusWebUrlDto;  //链接
    private TextView mFlagLink;    //链接标记
    private TextView mDeleteNotice;    //动态删除按钮
    private ImageView mCommentNotice;  //动态授赞和评论的按钮
    private LinearLayout mLlPraiseComment;    //点赞和评论按钮的layout
    /**
     * Time of the last popup close, used by onClick to ignore a reopen within 200 ms.
     */
    private long closeTime;     //动画关闭前的时间
    private LinearLayout mLlNoticePraise;   //点赞按钮
    private LinearLayout mLlNoticeComment;    //评论按钮
    private ScrollView sv;
    private LinearLayout mLlPraiseHeaderView;
    private LinearLayout mNoticeSupport;
    private ConcurrenceExcutor excutor;
    private List<NoticeCommentDTO> mNoticeCommentList;   //评论数据集合
    private List<NoticePraiseDTO> mNoticeSupportList;
    private ShareEditView editView;  //编辑框
    /**
     * Send state copied from the notice: 0 means posted, any other value shows the resend view and
     * disables praise, comment, delete and onSend.
     */
    private int isSend;
    /**
     * User status read once in initView; 4 hides the input box and skips keyboard hiding on Home.
     */
    private int userFlag;
    /**
     * User id that a reply goes to; also drives the "reply to" hint.
     */
    private String messageId;
    private AlertView alertView;
    private DeleteNoticeListener deleteListener;
    //长按复制
    private TextOnLongClickListenCopy textCopy;
    private ChooseHeadDialog showCopyDeleteDialog;
    /**
     * Comment currently picked by a long press or tap; the copy and delete buttons of
     * showCopyDeleteDialog act on whatever this holds when clicked.
     */
    private NoticeCommentDTO noticeCommentDTO;  //评论对象
    private LinearLayout mVseparate;
    private View sendFail;
    private UserInfoDao mUserInfo;

    public void setNoticeCommentDTO(NoticeCommentDTO noticeCommentDTO) {
        this.noticeCommentDTO = noticeCommentDTO;
    }

    /**
     * Confirm handler for the delete-post dialog; it keeps its own notice reference, and a new
     * instance is built each time the delete button is clicked.
     */
    class DeleteNoticeListener implements DialogInterface.OnClickListener {
        private NoticeContentDTO notice;

        public DeleteNoticeListener(NoticeContentDTO notice) {
            this.notice = notice;
        }

        public NoticeContentDTO getNotice() {
            return notice;
        }

        public void setNotice(NoticeContentDTO notice) {
            this.notice = notice;
        }
        /**
         * Without a network only a toast is shown and nothing is deleted. With one, the local row
         * is removed and finish() runs before the server task is queued; isDelete is set first so
         * finish() sends the delete broadcast and result 1001. The task callbacks do nothing
         * beyond their base calls.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (NetUtils.isNetworkConnected(mContext)) {
                isDelete = true;
                NoticeDeleteReqDTO noticeReq = new NoticeDeleteReqDTO();
                noticeReq.setNoticeid(notice.getId());
                noticeReq.setUsrid(OrgUserInfoDTO.getInstance().getUserId());

                NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
                finish();

                excutor.appendTask(new NoticeDeleteTask(noticeReq, new ITaskCallBack() {
                    @Override
                    public void success() {
                        super.success();
                    }

                    @Override
                    public void fail(Object obj) {
                        super.fail(obj);
                    }
                }));

            } else {
                BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.str_no_network));
            }
        }
    }

    //评论item长按事件
    private OnItemLongClickListener noticeCommentlistener = new OnItemLongClickListener() {

        // Returning true consumes the long press, so the item-click reply handler does not also
        // fire for the same touch.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            noticeCommentDTO = mNoticeCommentList.get(position);
            // Only the commenter sees the delete button; everyone else gets copy only.
            if (OrgUserInfoDTO.getInstance().getUserId().equals(noticeCommentDTO.getCometUsrId())) {
                showCopyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
            } else {
                showCopyDeleteDialog.btnTwo.setVisibility(View.GONE);
            }
            showCopyDeleteDialog.show();
            return true;
        }
    };
    //对参与人回复
    private OnItemClickListener noticeCommentReplylistener = new OnItemClickListener() {
        // Tapping a comment either reopens the copy/delete dialog (own comment) or starts a reply
        // to its author, through sendComment(uid).
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            noticeCommentDTO = mNoticeCommentList.get(position);
            sendComment(noticeCommentDTO.getCometUsrId());
        }
    };

    /**
     * Public entry that, for someone else's uid, sets the reply target and opens the reply box;
     * status 4 users get a login prompt instead. For the viewer's own uid it shows the copy/delete
     * dialog, which acts on noticeCommentDTO, so the caller must have set it through
     * setNoticeCommentDTO or a list click.
     */
    public void sendComment(String uid) {

        if (OrgUserInfoDTO.getInstance().getUserId().equals(uid)) {//自己的回复复制
            showCopyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
            showCopyDeleteDialog.show();
        } else {
            messageId = uid;
            if (StoreUtils.getInstance().getUserStatusCode(mContext, ContextDTO.getUserId()) == 4) {
                ContactCommUtil.showLogoutDialog(mContext, "请登录后进行评论");
            } else {
                replyComment();
            }
        }
    }

    /**
     * 授赞监听事件
     */
    private OnItemClickListener supportListenet = new OnItemClickListener() {

        // Opens the praising user's own share page, keyed by the praise's user id.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NoticePraiseDTO noticePraiseDTO = mNoticeSupportList.get(position);
            Intent intent = new Intent(mContext, PersonalShareActivity.class);
            intent.putExtra("userid", noticePraiseDTO.getSupport_UId());
            mContext.startActivity(intent);
        }
    };

    /**
     * Order matters: mUserInfo must exist before initDate calls getNoticeWriter, and initView must
     * bind all views before initDate fills them. The "noticeMessage" extra, when present, is a
     * user id that initDate turns into a pending reply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_details);
        mActionBar.setTitle(getString(R.string.str_details));
        mUserInfo = UserInfoDao.getInstance(mContext);
        excutor = ConcurrenceExcutor.getInstance();
        praiseDao = NoticePraiseDao.getInstance(mContext);
        this.notice = (NoticeContentDTO) this.getIntent().getSerializableExtra("notice");
        messageId = this.getIntent().getStringExtra("noticeMessage");
        initView();
        initDate();
    }

    /**
     * Replaces the intent's copy with the stored notice, so the screen always shows DAO data; a
     * missing row closes the screen at once. It is called again after a resend, which re-applies
     * every visibility and listener.
     */
    private void initDate() {
        this.notice = NoticeMainDao.getInstance(mContext).getNoticeById(this.notice.getId());
        if (this.notice == null) {
            super.finish();
            return;
        }
        // Any non-zero state counts as unsent and shows the tap-to-resend view.
        isSend =notice.getSendState();
        if(isSend != 0){
            sendFail.setVisibility(View.VISIBLE);
        }else{
            sendFail.setVisibility(View.GONE);
        }
        if (this.notice != null) {
            // These lists are the live state edited by praise, comment and delete actions;
            // notifyChanged requires both to be non-null.
            mNoticeCommentList = this.notice.getNoticeComment();
            mNoticeSupportList = this.notice.getNoticeSupport();

            // The foreign branch names the author from the login status or the contact database;
            // the other branch uses UserInfoDao through getNoticeWriter.
            if(CCPAppinit.getInstance(mContext).isNoticeForeign()){
                String loginUserId = OrgUserInfoDTO.getInstance().getUserId();
                if(loginUserId != null && loginUserId.equals(notice.getUsrId())){
                    String name = "";
                    String headerIcon = "";
                    int status = StoreUtils.getInstance().getUserStatusCode(mContext, loginUserId);
                    // Status 2 gets the "客服" prefix and 3 or 4 the "游客" prefix, each followed by
                    // the last four characters of the id: "abcd1234" gives "游客1234". Other codes
                    // leave the name empty. The icon url stays empty in every case.
                    switch(status){
                        case 2: //临时
                            if(TextUtils.isEmpty(name)){
                                name = "客服"+notice.getUsrId().substring(notice.getUsrId().length()-4);
                            }
                            break;
                        case 3://匿名
                        case 4://访客
                            if(TextUtils.isEmpty(name)){
                                name = "游客"+notice.getUsrId().substring(notice.getUsrId().length()-4);
                            }
                        default:
                            break;
                    }
                    mHeaderView.setImageResource(headerIcon, "");
                    mNoticeWriter.setText(name);
                }else{
                    // For another author the contact record decides the label; a fixed scene-type
                    // id, or an empty one, counts as 游客, any other scene as 客服, and a present name
                    // always wins.
                    ContactDTO userInfoDto = ContactDBHelper.getInstance().getUserInfoByID(OrgUserInfoDTO.getInstance().getUserId(), notice.getUsrId());
                    if(userInfoDto != null){
                        String name = userInfoDto.getName();
                        if("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(userInfoDto.getSceneType()) || TextUtils.isEmpty(userInfoDto.getSceneType())){
                            if(TextUtils.isEmpty(name)){
                                name = "游客"+notice.getUsrId().substring(notice.getUsrId().length()-4);
                            }
                        }else{
                            if(TextUtils.isEmpty(name)){
                                name = "客服"+notice.getUsrId().substring(notice.getUsrId().length()-4);
                            }
                        }
                        mNoticeWriter.setText(name);
                        mHeaderView.setImageResource(userInfoDto.getUrl(), "");
                    }else{
                        // No contact record at all: 游客 plus the last four id characters and the
                        // default contact picture.
                        mNoticeWriter.setText("游客"+notice.getUsrId().substring(notice.getUsrId().length()-4));
                        mHeaderView.setImageResource(R.drawable.ic_contact_picture);
                    }
                }
            }else{
                // getNoticeWriter is called with false for the icon url and with true for the
                // display name.
                mHeaderView.setImageResource(getNoticeWriter(this.notice.getUsrId(), false),
                        getNoticeWriter(this.notice.getUsrId(), true));
                mNoticeWriter.setText(getNoticeWriter(this.notice.getUsrId(), true));

            }
            mCommentNotice.setOnClickListener(this);
            mNoticeContent.setOnLongClickListener(textCopy);
            // A notice carries either a link card or plain text with photos; the link branch never
            // shows the photo grid.
            cusWebUrlDto = notice.getCusWebUrlDto();
            //无链接
            if (cusWebUrlDto == null) {
                mNoticeLink.setVisibility(View.GONE);
                mFlagLink.setVisibility(View.GONE);
                if (TextUtils.isEmpty(this.notice.getNoticeContent())) {
                    mNoticeContent.setVisibility(View.GONE);
                } else {
                    mNoticeContent.setVisibility(View.VISIBLE);

                    SpannableString text = EmojiUtil.getInstace().getEmoji(mContext,this.notice.getNoticeContent());

                    mNoticeContent.setText(text);
                    // The raw text is kept in the tag apart from the emoji spannable shown on
                    // screen.
                    mNoticeContent.setTag(this.notice.getNoticeContent());
                }
                //图片
                if (TextUtils.isEmpty(this.notice.getPhotoUrl())) {
                    mShaiPic.setVisibility(View.GONE);
                } else {
                    mShaiPic.setVisibility(View.VISIBLE);

                    // The small-photo list is preferred and the full list is the fallback; either
                    // is a comma-separated url string.
                    String photoSmUrl = this.notice.getSmphoto_url();
                    if (TextUtils.isEmpty(photoSmUrl)) {
                        photoSmUrl = this.notice.getPhotoUrl();
                    }
                    String[] split = photoSmUrl.split(",");
                    // The column layout follows the photo count; with a 720-pixel screen, 1 photo
                    // gives one 480 px column, 4 photos two 180 px columns, any other count three
                    // 180 px columns.
                    if (split.length == 1) {
                        mShaiPic.setNumColumns(1);
                        mShaiPic.setColumnWidth(CCPAppinit.screenWidth * 2 / 3);
                    } else if (split.length == 4) {
                        mShaiPic.setNumColumns(2);
                        mShaiPic.setColumnWidth(CCPAppinit.screenWidth / 4);
                    } else {
                        mShaiPic.setNumColumns(3);
                        mShaiPic.setColumnWidth(CCPAppinit.screenWidth / 4);
                    }

                    showAdapter = new NoticePicShowAdapter(mContext);
                    List<String> list = new ArrayList<String>();
                    list.addAll(Arrays.asList(split));
                    showAdapter.getPicUrlList().addAll(list);
                    mShaiPic.setAdapter(showAdapter);
                    //图片点击事件
                    mShaiPic.setOnItemClickListener(new OnItemClickListener() {
                        // The viewer receives every url of the grid, which are the small-photo
                        // urls when those exist, plus the tapped index.
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("noticeShow", (ArrayList<String>) showAdapter.getPicUrlList());
                            intent.putExtra("imgShow", "noticeShow");
                            intent.putExtra("index", position);
                            intent.setClass(mContext, PublishImgShowActivity.class);
                            startActivity(intent);
                        }
                    });


                }

            } else {//内容
                if (TextUtils.isEmpty(cusWebUrlDto.getContent())) {
                    mNoticeContent.setVisibility(View.GONE);
                } else {
                    mNoticeContent.setVisibility(View.VISIBLE);
                    SpannableString text = EmojiUtil.getInstace().getEmoji(mContext, cusWebUrlDto.getContent());

                    mNoticeContent.setText(text);
                    mNoticeContent.setTag(cusWebUrlDto.getContent());
                }
                //链接
                mNoticeLink.setVisibility(View.VISIBLE);
                mLinkPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (TextUtils.isEmpty(cusWebUrlDto.getFirstPicUrl())) {
                    mLinkPic.setVisibility(View.GONE);
                } else {
                    mLinkPic.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(mContext).DisplayImage(cusWebUrlDto.getFirstPicUrl(),
                            mLinkPic, R.drawable.friends_sends_pictures_no);
                }
                // The title is wrapped in 【 】 brackets; a null title would print as "null".
                mLinkTitle.setText("【" + cusWebUrlDto.getTitle() + "】");
                mFlagLink.setVisibility(View.VISIBLE);
                mNoticeLink.setOnClickListener(this);
            }
            //时间
            mPublishTime.setText(TimeUtils.formatDateTime(this.notice.getNoticeTime(), mContext));
            //删除
            //动态发布人显示删除按钮，非动态发布人不显示
            if (isSend == 0){
                // The delete button appears only for the author of a posted notice; unsent notices
                // never show it.
                if (OrgUserInfoDTO.getInstance().getUserId().equals(this.notice.getUsrId())) {
                    mDeleteNotice.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.setContent(mContext.getString(R.string.str_prompt_delete_content));
                            deleteListener = new DeleteNoticeListener(notice);
                            alertView.setOnConfirmListener(deleteListener);
                            alertView.setCanceledOnTouchOutside(true);
                            alertView.show();

                        }
                    });
                    mDeleteNotice.setVisibility(View.VISIBLE);
                } else {
                    mDeleteNotice.setVisibility(View.GONE);
                }
            }else{
                mDeleteNotice.setVisibility(View.GONE);
            }
            // A reply target from the intent switches the box to reply mode before the first send.
            if (!TextUtils.isEmpty(messageId)) {
                isReply = true;
                String noticeWriter = UserInfoUtil.getInstance(mContext).getNoticeWriter(messageId, true);
                editView.setHint(mContext.getResources().getString(R.string.str_reply_to) + noticeWriter + ":");
            }
            // Pushes both freshly loaded lists into the adapters and sets section visibility.
            notifyChanged();
        } else {
            super.finish();
        }
    }

    /**
     * 显示回复框
     */
    private void replyComment() {
        // Uses the messageId set by sendComment(uid); scrolling to the bottom keeps the input box
        // in view.
        isReply = true;

        // toggleSoftInput flips the keyboard, so it shows only if it was hidden.
        inputMethod();
        //回复评论
        String noticeWriter = UserInfoUtil.getInstance(mContext).getNoticeWriter(messageId, true);
        editView.setHint(mContext.getResources().getString(R.string.str_reply_to) + noticeWriter + ":");
        sv.fullScroll(ScrollView.FOCUS_DOWN);
        editView.editTextRequestFocus();
    }

    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);
        editView = (ShareEditView)findViewById(R.id.editview);
        mHeaderView = (HeaderView) findViewById(R.id.header_view);
        mNoticeWriter = (TextView) findViewById(R.id.tv_notice_writer);
        mFlagLink = (TextView) findViewById(R.id.tv_flag_link);
        mNoticeContent = (TextView) findViewById(R.id.tv_notice_text_content);
        mNoticeLink = (RelativeLayout) findViewById(R.id.rl_notice_link);
        mLinkPic = (ImageView) findViewById(R.id.iv_link_pic);
        mLinkTitle = (TextView) findViewById(R.id.tv_link_title);

        mTvNoticeParise = (TextView) findViewById(R.id.tv_notice_praise);
        mTvComment = (TextView) findViewById(R.id.tv_notice_comment);
        //晒照
        mShaiPic = (GridViewShowAll) findViewById(R.id.gv_shai_pic);
        mCommentNotice = (ImageView) findViewById(R.id.iv_comment_notice);

        mPublishTime = (TextView) findViewById(R.id.tv_publish_time);
        mDeleteNotice = (TextView) findViewById(R.id.btn_delete_notice);
        mGrNoticeSupport = (GridViewShowAll) findViewById(R.id.gv_notice_support);
        mLvNoticeComment = (ListView) findViewById(R.id.lv_notice_comment);

        mNoticeSupport = (LinearLayout) findViewById(R.id.ll_notice_support);
        mLlPraiseComment = (LinearLayout) findViewById(R.id.ll_praise_comment);
        mLlNoticePraise = (LinearLayout) findViewById(R.id.bt_notice_praise);
        mLlNoticeComment = (LinearLayout) findViewById(R.id.bt_notice_comment);
        mVseparate = (LinearLayout) findViewById(R.id.v_separate);
        sendFail = findViewById(R.id.send_fail);
        sendFail.setOnClickListener(this);
        // Touching the comment list hides the keyboard; returning false lets the list still scroll
        // and handle clicks.
        mLvNoticeComment.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputLayout();
                return false;
            }
        });

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mNoticeContent.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
        mLlPraiseHeaderView = (LinearLayout) findViewById(R.id.ll_praise_headerview);
        //回复长按监听事件
        showCopyDeleteDialog = new ChooseHeadDialog(mContext);
        // Two buttons are used: the first (camera listener) copies and the second (file listener,
        // btnTwo) deletes.
        showCopyDeleteDialog.setItemContent(R.string.str_copy, R.string.str_delete, -1);
        showCopyDeleteDialog.setCameraOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Uses the older android.text ClipboardManager, and copies the text of the comment
                // held in noticeCommentDTO.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(noticeCommentDTO.getCometContent());
                BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.str_copied_to_the_clipboard));
                showCopyDeleteDialog.dismiss();

            }
        });

        // Read once here; later status changes are seen only by the per-action checks that call
        // getUserStatusCode again.
        userFlag = StoreUtils.getInstance().getUserStatusCode(mContext, ContextDTO.getUserId());
        if (userFlag == 4) {
            editView.setVisibility(View.GONE);
        }
        editView.setHint(getString(R.string.str_comment));
        editView.setOnSendListener(this);
        /**
         * 删除
         */
        showCopyDeleteDialog.setFileOnClickListener(new OnClickListener() {

            // Acts on the comment held in noticeCommentDTO, which the long-press or reply path set
            // before the dialog opened.
            @Override
            public void onClick(View v) {
                // The comment vanishes from the screen immediately. It is stored with
                // its delete flag set, and the server request runs with no callback, so a failure
                // is not reported here.
                mNoticeCommentList.remove(noticeCommentDTO);
                notifyChanged();
                NoticeCommentDeleteReqDTO deleteReq = new NoticeCommentDeleteReqDTO();
                deleteReq.setCometid(noticeCommentDTO.getId());
                deleteReq.setNoticeid(noticeCommentDTO.getNoticeId());
                deleteReq.setUsrid(OrgUserInfoDTO.getInstance().getUserId());
                noticeCommentDTO.setDelete(true);
                NoticeCommentDao.getInstance(mContext).addNoticeComment(noticeCommentDTO);
                excutor.appendTask(new NoticCommentDeleteTask(deleteReq, null));
                showCopyDeleteDialog.dismiss();
            }
        });

        textCopy = new TextOnLongClickListenCopy(mContext);

        alertView = new AlertView(mContext);
        //初始化事件
        mLlPraiseComment.setVisibility(View.GONE);
        // Both popup buttons route through this activity's onClick, which branches on the view id.
        mLlNoticePraise.setOnClickListener(this);
        mLlNoticeComment.setOnClickListener(this);
        mGrAdapter = new ShareSupportAdatper(mContext);
        mGrNoticeSupport.setAdapter(mGrAdapter);
        mGrNoticeSupport.setOnItemClickListener(supportListenet);
        mLvAdapter = new ShareCommentAdatper(mContext);
        mLvNoticeComment.setAdapter(mLvAdapter);
        mLvNoticeComment.setOnItemLongClickListener(noticeCommentlistener);
        mLvNoticeComment.setOnItemClickListener(noticeCommentReplylistener);
        // Opens contact details only outside the foreign mode; in that mode the header tap does
        // nothing.
        mHeaderView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!CCPAppinit.getInstance(mContext).isNoticeForeign()){
                    Bundle bundle = new Bundle();
                    bundle.putString("contact_details", "contact_details_id");
                    bundle.putString("contact_details_id", notice.getUsrId());
                    ContactDetailsActivity.startActivity(mContext, bundle);
                }
            }
        });
    }

    /**
     * Home hides the keyboard and then runs the overridden finish(), so the caller still gets the
     * result intent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Status 4 users never get the input box, so there is nothing to hide for them.
                if (userFlag == 4) {

                } else {
                    hideInputLayout();
                }
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 改变数据
     */
    private void notifyChanged() {
        // The whole praise/comment block hides when both lists are empty; the praise header shows
        // when praises exist, and the separator only when both exist. For example 2 praises and 0
        // comments show the header without the separator.
        if (mNoticeSupportList.size() <= 0 && mNoticeCommentList.size() <= 0) {
            mNoticeSupport.setVisibility(View.GONE);
        } else {
            mNoticeSupport.setVisibility(View.VISIBLE);
            if (mNoticeSupportList.size() > 0) {
                mLlPraiseHeaderView.setVisibility(View.VISIBLE);
                if (mNoticeCommentList.size() > 0) {
                    mVseparate.setVisibility(View.VISIBLE);
                } else {
                    mVseparate.setVisibility(View.GONE);
                }
            } else {
                mVseparate.setVisibility(View.GONE);
                mLlPraiseHeaderView.setVisibility(View.GONE);
            }
        }
        // Adapters get the list objects themselves, so later add/remove calls on these lists show
        // up after the next notifyDataSetChanged.
        mGrAdapter.setmPraiseList(mNoticeSupportList);
        mLvAdapter.setmPraiseList(mNoticeCommentList);

        mGrAdapter.notifyDataSetChanged();
        mLvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Popup toggle; a click within 200 ms of a close is dropped, e.g. closed at 1000 ms and
        // clicked at 1150 ms gives 150, so nothing happens.
        if (v.getId() == R.id.iv_comment_notice) { //赞和评论弹出框
            if (System.currentTimeMillis() - closeTime > 200) {
                if (mLlPraiseComment.getVisibility() == View.VISIBLE) {
                    closeLlPraiseComment();
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.popupstart);
                    mLlPraiseComment.startAnimation(animation);
                    mLlPraiseComment.setVisibility(View.VISIBLE);
                    NoticePraiseDao mNoticePraiseDB = NoticePraiseDao.getInstance(
                            mContext);
                    // Issupport 0 marks an active praise, so the button reads "cancel"; no record
                    // or 1 reads "praise".
                    NoticePraiseDTO noticePraise = mNoticePraiseDB.getNoticePraise(OrgUserInfoDTO.getInstance().getUserId(),
                            notice.getId());
                    if (noticePraise == null) {
                        mTvNoticeParise.setText(mContext.getString(R.string.str_praise));
                    } else {
                        if (noticePraise.getIssupport() == 0) {
                            mTvNoticeParise.setText(mContext.getString(R.string.str_cancel));
                        } else {
                            mTvNoticeParise.setText(mContext.getString(R.string.str_praise));
                        }
                    }
                    // Unsent notices get a visible but disabled popup.
                    if(isSend != 0){
                        mTvNoticeParise.setEnabled(false);
                        mTvComment.setEnabled(false);
                        mLlNoticePraise.setEnabled(false);
                        mLlNoticeComment.setEnabled(false);
                    }else{
                        mTvNoticeParise.setEnabled(true);
                        mTvComment.setEnabled(true);
                        mLlNoticePraise.setEnabled(true);
                        mLlNoticeComment.setEnabled(true);
                    }
                }
            }
        } else if (v.getId() == R.id.bt_notice_praise) {
            mLlPraiseComment.setVisibility(View.GONE);
            if(isSend == 0){
                String userId = OrgUserInfoDTO.getInstance().getUserId();
                // Toggle rule: no record creates one with issupport 0 (praised); an existing 0
                // flips to 1 and 1 flips to 0. The record is saved locally before the list
                // changes.
                NoticePraiseDTO noticePraise = praiseDao.getNoticePraise(userId, notice.getId());
                if (noticePraise == null) {
                    noticePraise = new NoticePraiseDTO();
                    noticePraise.setSupport_UId(userId);
                    noticePraise.setNoticeId(notice.getId());
                    noticePraise.setIssupport(0);
                } else {
                    if (noticePraise.getIssupport() == 0) {
                        noticePraise.setIssupport(1);
                    } else {
                        noticePraise.setIssupport(0);
                    }
                }
                noticePraise.setSupportTime(System.currentTimeMillis());
                praiseDao.addNoticePraise(noticePraise);
                // Praising appends the record; unpraising removes every entry by this user,
                // collected first so the list is not changed while it is iterated.
                if (noticePraise.getIssupport() == 0) {
                    mNoticeSupportList.add(noticePraise);
                } else {
                    List<NoticePraiseDTO> removelist = new ArrayList<NoticePraiseDTO>();
                    for (NoticePraiseDTO noticePraiseDTO : mNoticeSupportList) {
                        String str = noticePraiseDTO.getSupport_UId();
                        if (userId.equals(str))
                            removelist.add(noticePraiseDTO);
                    }
                    for (NoticePraiseDTO noticePraiseDTO : removelist) {
                        mNoticeSupportList.remove(noticePraiseDTO);
                    }
                }
                // The record is marked successful and the screen refreshed before the server
                // answers. The fail callback treats the notice as deleted: it drops it locally and
                // closes with the delete result.
                noticePraise.setIsSuccess(1);
                //重新刷新界面
                handler.sendEmptyMessage(0);
                excutor.appendTask(new NoticePraiseTask(noticePraise, new ITaskCallBack() {
                    @Override
                    public void fail(Object obj) {
                        super.fail(obj);
                        showToast(R.string.str_toast_the_micro_share_has_been_deleted);
                        NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
                        isDelete = true;
                        finish();
                    }


                }));
            }

        } else if (v.getId() == R.id.bt_notice_comment) {
            mLlPraiseComment.setVisibility(View.GONE);
            if(isSend == 0){
                // The status is read again here, so a login-state change after initView is still
                // honoured.
                if (StoreUtils.getInstance().getUserStatusCode(mContext, ContextDTO.getUserId()) == 4) {
                    ContactCommUtil.showLogoutDialog(mContext, "请登录后进行评论");
                } else {
                    // Plain comment mode: isReply is cleared so the next send carries no reply
                    // target.
                    editView.onBack();
                    editView.editTextRequestFocus();
                    isReply = false;
                    inputMethod();
                }
            }

        } else if (v.getId() == R.id.rl_notice_link) {
            // The link card opens ShareLinkActivity with the serialized link object.
            Intent intent = new Intent(mContext, ShareLinkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeLink", cusWebUrlDto);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(v == sendFail){
            // Resend: the notice is handed to CCPAppinit and initDate reloads it, so isSend and
            // the controls follow whatever state the store now holds.
            CCPAppinit.getInstance(mContext).sendNotice(notice);
            sendFail.setVisibility(View.GONE);
            initDate();

        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideInput() {

        // Thin wrapper kept for onSend; it hides the keyboard through the focused view's window
        // token.
        hideInputLayout();

    }

    //发送评论到服务器
    private void sendComment(String content, String uid) {
        // Builds the comment with a fresh GUID and sendState false, saves it locally and shows it
        // at once; the server task then carries it inside a request DTO.
        NoticeCommentReqDTO commentDTO = new NoticeCommentReqDTO();
        final NoticeCommentDTO cusCommentDto = new NoticeCommentDTO();
        cusCommentDto.setId(GUID.getGUID());
        // The reply target is the last messageId; isReply is reset right after, so a second send
        // without a new tap is a plain comment.
        if (isReply) {
            cusCommentDto.setReplyuid(messageId);
        }

        cusCommentDto.setCometContent(content);
        cusCommentDto.setCometTime(new Date());
        cusCommentDto.setCometUsrId(OrgUserInfoDTO.getInstance().getUserId());
        cusCommentDto.setNoticeId(notice.getId());
        cusCommentDto.setSendState(false);
        NoticeCommentDao.getInstance(mContext).addNoticeComment(cusCommentDto);
        mNoticeCommentList.add(cusCommentDto);

        isReply = false;
        notifyChanged();
        sv.fullScroll(ScrollView.FOCUS_DOWN);
        commentDTO.setCusCommentDto(cusCommentDto);
        // Success triggers a refresh; failure is handled like a deleted notice, removing it
        // locally and finishing with isDelete set.
        excutor.appendTask(new NoticeCommentTask(commentDTO, new ITaskCallBack() {
            @Override
            public void success() {
                super.success();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void fail(Object obj) {
                super.fail(obj);
                showToast(R.string.str_toast_the_micro_share_has_been_deleted);
                isDelete = true;
                NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
                finish();
            }
        }));

    }

    /**
     * Public hook that asks the handler to reload comments and praises from the DAOs.
     */
    public void updateNow() {
        handler.sendEmptyMessage(2);
    }

    /**
     * 显示软键盘
     */
    private void inputMethod() {

        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * The result intent always carries the caller's "position" extra, -1 when none was given.
     * Without a delete the edited lists are written back into the notice and returned with 1002;
     * after a delete a "com.jh.ccp.delete_notice" broadcast carries the notice and 1001 is
     * returned.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(this, PersonalShareActivity.class);
        int position = getIntent().getIntExtra("position", -1);
        intent.putExtra("position", position);
        if (!isDelete) {
            notice.setNoticeSupport(mNoticeSupportList);
            notice.setNoticeComment(mNoticeCommentList);
            intent.putExtra("notice", notice);
            setResult(1002, intent);
        } else {
            Intent newIntent = new Intent();
            newIntent.setAction("com.jh.ccp.delete_notice");
            Bundle bundle = new Bundle();
            bundle.putSerializable("delete_notice", notice);
            newIntent.putExtras(bundle);
            this.sendBroadcast(newIntent);
            setResult(1001, intent);
        }

        super.finish();
    }

    /**
     * 点赞布局关闭
     */
    private void closeLlPraiseComment() {
        // Recording the close time here is what makes the 200 ms guard in onClick work.
        closeTime = System.currentTimeMillis();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popupend);
        mLlPraiseComment.startAnimation(animation);
        mLlPraiseComment.setVisibility(View.GONE);
    }

    /**
     * Created with the activity, so messages are handled on the thread that built it; task
     * callbacks post here instead of touching views. Message 0 redraws the current lists, 2
     * replaces them with fresh DAO lists and scrolls down.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            switch (what) {
                case 0:
                    notifyChanged();
                    break;
                case 2:
                    // New list objects replace the old ones, so later praise and comment edits and
                    // the data returned by finish use the reloaded lists.
                    mNoticeCommentList = NoticeCommentDao.getInstance(ShareDetailsActivity.this).getNoticeCommentList(notice.getId());
                    mNoticeSupportList = NoticePraiseDao.getInstance(mContext).getNoticePraiseList(notice.getId());
                    sv.fullScroll(ScrollView.FOCUS_DOWN);
                    notifyChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 根据id获取发布者名字或头像
     *
     * @param pulishUserId 发布者id
     * @param isName       是否获取名字
     * @return 名字或头像地址
     */
    public String getNoticeWriter(String pulishUserId, boolean isName) {
        // Known users give their name, or for icons their header url with empty turned into null.
        // Unknown users give null for icons, "" for an empty id, or the first five id characters
        // as a name, e.g. "abcdef12" gives "abcde".
        UserInfoDTO userInfo = mUserInfo.getUserInfo(pulishUserId);

        String result = null;
        if (userInfo != null) {
            result = userInfo.getName();
            if (!isName) {
                result = userInfo.getHeaderIcon();
                if (TextUtils.isEmpty(result))
                    result = null;
            }
        } else {
            if (isName) {
                if (TextUtils.isEmpty(pulishUserId)) {
                    result = "";
                } else
                    result = pulishUserId.substring(0, 5);
            }
        }


        return result;
    }

    /**
     * Does nothing when no view has focus, since the hide call needs that view's window token.
     */
    private void hideInputLayout() {

        View focus = this.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Ignored for unsent notices. The regexBlank result is trimmed only to test emptiness; the
     * untrimmed result is what gets sent, and the hint goes back to "comment".
     */
    @Override
    public void onSend(String content) {
        if(isSend == 0) {
            editView.editTextRequestFocus();
            String trimContent = StringUtils.regexBlank(content);
            String trim = trimContent.trim();
            if (TextUtils.isEmpty(trim)) {
                showToast(R.string.str_content_cannot_be_empty);
            } else {
                editView.setHint(getString(R.string.str_comment));
                hideInput();
                sendComment(trimContent, messageId);
            }
        }
    }
    /**
     * The edit view gets the back press first; only when its onBack returns false does the
     * activity handle it, which runs finish().
     */
    @Override
    public void onBackPressed() {
        boolean onBack = editView.onBack();
        if(!onBack)
            super.onBackPressed();
    }
}

/*
 * Acts as a relay screen for a pushed story: it reads a StoryExpandDTO from its launching intent,
 * stores it locally, then runs a chain of checks before opening a player. The category
 * authorization check comes first; if it passes, a decryption dialog and then a payment check run
 * through nested callbacks. Only the payment success callback opens the audio, video or image-text
 * screen and closes this one. The player and viewer interfaces are fetched once in onCreate and
 * read later inside those callbacks, and tapping anywhere on the screen closes it.
 */
package com.ixririo.category.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.pelmedor.audioplayinterface.constants.MVPAudioPlayConstants;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.audioplayinterface.interfaces.IStartAudioPlay;
import com.pelmedor.commonlib.R;
import com.pelmedor.imagetextshowinterface.constants.MVPImageTextShowConstants;
import com.pelmedor.imagetextshowinterface.interfaces.IImageTextShow;
import com.pelmedor.videoplayinterface.constants.MVPVideoPlayConstants;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;
import com.pelmedor.videoplayinterface.interfaces.IStartVideoPlayActivity;
import com.pelmedor.videoplayinterface.interfaces.IVideoPlayControl;

import java.util.List;

/**
 * 推送消息中转界面，点击界面关闭，根据资源类型跳转至对应的播放页。
 */
public class MVPMessageActivity extends BaseCollectActivity {

    /**
     * Shared with the payment success callback, which queries the saved story and the audio
     * playlist through it.
     */
    private CategoryStorysDBService dbService;
    /**
     * These five components are resolved in onCreate and may come back null; each launch site
     * checks them first and opens nothing when they are absent.
     */
    private IImageTextShow imageTextShow;
    private IAudioPlayControl audioPlayControl;
    private IStartAudioPlay startAudioPlay;
    private IVideoPlayControl videoPlayControl;
    private IStartVideoPlayActivity startVideoPlayActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the whole layout is the click target, so a tap anywhere
        // finishes the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.mvpmessagelayout, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        setContentView(view);
        dbService = new CategoryStorysDBService(this);
        imageTextShow = (IImageTextShow) ImplerControl.getInstance().getImpl(MVPImageTextShowConstants.MVPImageTextShow, "IImageTextShow", null);
        audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IAudioPlayControl", null);
        startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
        videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IVideoPlayControl", null);
        startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);
        // Runs last because the callbacks it sets up read the fields assigned above.
        initdata();
    }

    private void initdata() {
        if (getIntent() != null) {
            // The key must match the one written by startAcitivity; a missing extra gives null and
            // the screen closes.
            final StoryExpandDTO dto = (StoryExpandDTO) getIntent().getSerializableExtra("StoryExpandDTO");
            if (dto != null) {
                // Saved before any check, so the story is stored for the last user even if viewing
                // is later refused; the success path relies on this row when it queries by story
                // id.
                dbService.insertCategoryStory(ILoginService.getIntance().getLastUserId(), dto.getCategoryId(),
                        "" + StoryUtil.StorySortID.defaultOrder.value(), dto);// 保存该资源
                boolean isAuthStatus = CategoryAuthManage.getInstance(this).getCategoryAuthStatus(dto.getCategoryId());// 权限管理：true-不可查看
                // Blocked categories never reach decryption or payment: a logged-in user gets a
                // toast, anyone else is sent to the login screen.
                if (isAuthStatus) {
                    if (ILoginService.getIntance().isUserLogin()) {
                        Toast.makeText(this, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                } else {
                    //解密及付费处理
                    CategoryEncryptedDialog.getInstance(this).categoryDecryption(this, dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                        @Override
                        public void onOk() {
                            PayManager.getInstance().storyPlayDeal(MVPMessageActivity.this, dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),
                                    dto.getId(), dto.getMediaType(), true, new PayManager.PayVerify() {
                                        @Override
                                        public void sucess() {
                                            // Read back from the database by story id, so the
                                            // player receives the stored MediaDTO rather than the
                                            // pushed DTO.
                                            MediaDTO story = dbService.queryCategoryStory(ILoginService.getIntance().getLastUserId(), dto.getId());
                                            // Media type 0 is audio, 1 is video and 2 is
                                            // image-text; any other value opens nothing and just
                                            // closes the screen.
                                            if (dto.getMediaType() == 0) { //跳转音频播发页
                                                // The playlist is every audio story in the same
                                                // category for this user, sorted by submit time; the
                                                // pushed story is then set as the current item
                                                // within it.
                                                List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),
                                                        dto.getCategoryId(), StoryUtil.StorySortID.submittime.value() + "",
                                                        StoryUtil.MediaType.audio.value());
                                                if (audioPlayControl != null && startAudioPlay != null) { // 跳转音频播发页
                                                    audioPlayControl.setPlayMedias(dtos);
                                                    audioPlayControl.setCurrentPlayMedia(story);
                                                    startAudioPlay.startAudioPlayActivity(MVPMessageActivity.this);
                                                }
                                            } else if (dto.getMediaType() == 1) {//跳转视频播放页
                                                // A fresh service instance is created here and used
                                                // only for the video playlist query.
                                                CategoryStorysDBService dbService = new CategoryStorysDBService(MVPMessageActivity.this);
                                                List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),
                                                        dto.getCategoryId(), StoryUtil.StorySortID.submittime.value() + "",
                                                        StoryUtil.MediaType.video.value());
                                                if (videoPlayControl != null && startVideoPlayActivity != null) {
                                                    videoPlayControl.setPlayMedias(dtos);
                                                    // Unlike audio, the current story is handed to the
                                                    // video screen as an argument, with COMBINE mode,
                                                    // instead of through the control interface.
                                                    startVideoPlayActivity.startVideoPlayActivity(MVPMessageActivity.this, story, VideoPlayMode.COMBINE);
                                                }
                                            } else if (dto.getMediaType() == 2) {
                                                if (imageTextShow != null) {
                                                    imageTextShow.startImageTextShowActivity(MVPMessageActivity.this, story);
                                                }
                                            }
                                            // Reached after the launch attempt for whichever media
                                            // type matched, or when none did, so the relay screen
                                            // never stays behind the player.
                                            finish();
                                        }
                                    }, true);
                        }

                        @Override
                        public void onError() {
                            // Decryption failed, so there is nothing to show and the screen
                            // closes.
                            finish();
                        }
                    });

                }
            } else {
                // Without a story there is nothing to route, so the screen closes at once.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Entry point for push handling: packs the DTO under the key that initdata reads back.
     */
    public static void startAcitivity(Context context, StoryExpandDTO dto) {
        Intent intent = new Intent(context, MVPMessageActivity.class);
        intent.putExtra("StoryExpandDTO", dto);
        // NEW_TASK lets a non-activity context, such as a receiver or service, start this screen;
        // CLEAR_TOP drops any activities above an existing instance of it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}

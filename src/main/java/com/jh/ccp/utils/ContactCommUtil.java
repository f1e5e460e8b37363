/*
 * Static helpers for the contacts screens. They fill pinyin sort letters on users and build
 * department trees from the local DAOs. They also run a fly-to-target animation, toggle launcher
 * shortcuts that open a chat, reconcile starred and duplicate user lists, patch user nodes in
 * department trees, fetch scene contacts from the network, show a logout dialog and rename stored
 * chat entries. Tree building and cache updates work on DeptListElement nodes linked through
 * parent and child lists, and updateDeptCache and clearDeptCache also act on the shared static
 * list CCPAppinit.mDeptRootList. Several helpers compare against the logged-in user's id from the
 * OrgUserInfoDTO singleton.
 */
package com.jh.ccp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.view.AlertView;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.task.GetSceneUserTask;
import com.jh.contact.task.ICallBack;
import com.jh.util.DensityUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactCommUtil {

    public static final String TAG = "ContactCommUtil";

    /**
     * Fills sort letter and pinyin only when one of them is missing and the trimmed name is not
     * empty, so users already filled are left alone. The sort letter is the upper-cased first
     * pinyin character if it is A–Z, otherwise "#". A pinyin of "li" gives "L" with pinyin "LI",
     * and one starting with "3" gives "#".
     */
    public static void setSingleSortLetters(UserInfoDTO userInfo) {
        if ((TextUtils.isEmpty(userInfo.getSortLetters()) || TextUtils
                .isEmpty(userInfo.getPinYin()))
                && !TextUtils.isEmpty(userInfo.getName().trim())) {
            String pinyin = PinYinUtils.getPingYin(userInfo.getName());
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
                if (sortString.matches("[A-Z]")) {
                    userInfo.setSortLetters(sortString);
                } else {
                    userInfo.setSortLetters("#");
                }
                userInfo.setPinYin(pinyin.toUpperCase(Locale.CHINA));
            } else {
                // An empty pinyin leaves both fields unset. The name is logged between "UserName:"
                // and ":end" so that leading or trailing blanks show up.
                Log.e(TAG, "UserName:" + userInfo.getName() + ":end");
            }
        }
    }

    /**
     * Fades between full and 0.1 opacity over 400 ms: out when visiable is false, in when true. No
     * fill-after is set, so once the animation ends the view is drawn at its own alpha again.
     */
    public static void setAlphaAnim(View view, boolean visiable) {
        Animation alphamation = new AlphaAnimation(1, 0.1f);
        if (visiable) {
            alphamation = new AlphaAnimation(0.1f, 1);
        }
        alphamation.setDuration(400);
        view.startAnimation(alphamation);
    }

    /**
     * Moves v from start_location to 40 px right of bottom's window position. v is placed by
     * margins on a new transparent layer over the whole window. A linear X move and an
     * accelerating Y move then run together for 400 ms, which bends the path into an arc. For
     * start (100, 200) and bottom at (300, 1000), endX = 300 − 100 + 40 = 240 and endY = 800. Each
     * call adds a further layer to the decor view.
     */
    public static void setAnim(Activity activity, final View v,
                               int[] start_location, View bottom) {
        ViewGroup anim_mask_layout = createAnimLayout(activity);
        // v must not already have a parent, because ViewGroup.addView throws IllegalStateException
        // for a view attached elsewhere.
        anim_mask_layout.addView(v); // //把动画小球添加到动画层
        // Returns v itself with its margins set, so the animation runs on the view just added to
        // the layer.
        final View view = addViewToAnimLayout(v, start_location);// 用于执行动画的view
        // Both locations must be window coordinates, the frame the layer's margins are measured
        // in, since the layer starts at the window's top-left.
        int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
        // 获取底部小球坐标
        bottom.getLocationInWindow(end_location);
        // 计算位移
        int endX = end_location[0] - start_location[0] + 40;// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标

        // The offsets are relative to the view's laid-out position, so both moves start at 0.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
                0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画次数
        translateAnimationX.setFillAfter(true);

        // Passing false keeps each child's own interpolator; one shared interpolator would flatten
        // the arc into a straight line.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // A duration set on the AnimationSet is applied to both children, so they finish together.
        set.setDuration(400);// 动画的执行时间
        view.startAnimation(set);
        // At the end v is set GONE, but the layer it was added to stays in the decor view.
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // 动画开始时，把要执行动画的View显示出来
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后，重新隐藏被执行动画的View
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @Description: 创建动画层
     */
    private static ViewGroup createAnimLayout(Activity activity) {
        // The layer goes into the window's decor view, so it covers the whole window and draws
        // above the activity content. Its view id is set to Integer.MAX_VALUE.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        RelativeLayout animLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @Description: 将执行动画的View添加到动画层
     * @param : view
     * @param : location
     * @return View
     */
    private static View addViewToAnimLayout(View view, int[] location) {
        // The margins put the view's top-left at the given point inside the full-window layer: for
        // (100, 200) it sits 100 px from the left and 200 px from the top.
        int x = location[0];
        int y = location[1];
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 本地获取部门信息
     *
     * @param element
     */
    public static DeptListElement getEelement(Context mContext,
                                              DeptListElement element, DeptComparator deptComparator,
                                              DeptInfoComparator deptInfoComparator) {

        // Builds the department subtree below element from local storage, depth first. The
        // department's users are added first, sorted with deptComparator, as leaf nodes that keep
        // their checked state. Its sub-departments follow, sorted with deptInfoComparator; each is
        // flagged as having children and filled by a recursive call. When the logged-in user is
        // met, every ancestor is expanded so the tree opens down to that user. The same element is
        // returned, now filled.
        DeptListElement temp_element = null;
        DeptInfoDTO temp_Dept = null;
        List<DeptInfoDTO> depts1 = DeptInfoDao.getInstance(mContext)
                .getDeptInfo(element.getId());

        Collections.sort(depts1, deptInfoComparator);
        // 员工
        List<UserInfoDTO> users1 = UserInfoDao.getInstance(mContext)
                .getUserInfoByDeptID(element.getId());
        // Sort letters and pinyin are filled before the sort so they are in place when
        // deptComparator runs.
        setListDataSortLetters(users1);
        Collections.sort(users1, deptComparator); // 按照姓名进行排序

        for (int i = 0; i < users1.size(); i++) {
            UserInfoDTO temp_user = users1.get(i);
            temp_element = new DeptListElement(temp_user.getUserId(),
                    temp_user.getName(), false, false, element, temp_user,
                    temp_user.isChecked());
            element.addChild(temp_element);
            // 用户在某个深层中，设置所有父节点展开
            if (temp_user.getUserId().equals(
                    OrgUserInfoDTO.getInstance().getUserId())) {
                setParentExpand(temp_element.getParent());
            }
        }

        // Only department nodes go into childlist, so the recursion below never descends into user
        // nodes.
        List<DeptListElement> childlist = new ArrayList<DeptListElement>();
        for (int i = 0; i < depts1.size(); i++) {
            temp_Dept = depts1.get(i);
            temp_element = new DeptListElement(temp_Dept.getDeptId(),
                    temp_Dept.getDeptName(), false, false, element, temp_Dept,
                    false);
            element.addChild(temp_element);
            childlist.add(temp_element);
        }

        for (int i = 0; i < childlist.size(); i++) {
            temp_element = childlist.get(i);
            // Every sub-department is flagged as having children, even if its own lookup later
            // returns nothing.
            temp_element.setHasChild(true);
            getEelement(mContext, temp_element, deptComparator,
                    deptInfoComparator);
        }

        return element;
    }

    /**
     * 本地获取部门信息，无员工
     *
     * @param element
     */
    public static DeptListElement getEelement2(Context mContext,
                                               DeptListElement element, DeptInfoComparator deptInfoComparator) {

        // Same walk as getEelement but with departments only: sub-departments are sorted,
        // attached, flagged as having children and filled recursively. No users are read, so no
        // node is expanded here.
        DeptListElement temp_element = null;
        DeptInfoDTO temp_Dept = null;
        List<DeptInfoDTO> depts1 = DeptInfoDao.getInstance(mContext)
                .getDeptInfo(element.getId());

        Collections.sort(depts1, deptInfoComparator);
        List<DeptListElement> childlist = new ArrayList<DeptListElement>();
        for (int i = 0; i < depts1.size(); i++) {
            temp_Dept = depts1.get(i);
            temp_element = new DeptListElement(temp_Dept.getDeptId(),
                    temp_Dept.getDeptName(), false, false, element, temp_Dept,
                    false);
            element.addChild(temp_element);
            childlist.add(temp_element);
        }

        for (int i = 0; i < childlist.size(); i++) {
            temp_element = childlist.get(i);
            temp_element.setHasChild(true);
            getEelement2(mContext, temp_element, deptInfoComparator);
        }
        return element;
    }

    /**
     * 用户在某个深层中，设置所有父节点展开
     *
     * @return void
     */
    private static void setParentExpand(DeptListElement parent) {
        // Climbs through getParent and expands each node until a null parent is reached above the
        // top node.
        if (parent != null) {
            parent.setExpanded(true);
            setParentExpand(parent.getParent());
        }
    }

    /**
     * Null entries are skipped; the others get sort letters and pinyin only where missing, as in
     * setSingleSortLetters.
     */
    private static void setListDataSortLetters(List<UserInfoDTO> list) {
        for (int i = 0; i < list.size(); i++) {
            UserInfoDTO userInfo = list.get(i);
            if(userInfo!=null){
                setSingleSortLetters(userInfo);
            }

        }
    }

    /**
     * 添加快捷方式
     *
     * @param con      上下文
     * @param userInfo 用户信息
     */
    public static void createShortCut(Context con, UserInfoDTO userInfo) {
        // Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen shortcut
        // named after the user. The shortcut opens ChatActivity with chatId set to the user id,
        // chatType 1 and chat_from_desk true. The icon is the user's header image from the memory
        // cache, scaled to a 48 dp square; on a cache miss the default contact picture resource is
        // used. The toast is shown right after sending, without any answer from the launcher.
        Intent shortcutintent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                userInfo.getName());
        Bitmap bitmap = ImageLoader.getInstance(con).getMemoryCache()
                .get(userInfo.getHeaderIcon());
        if (bitmap != null) {
            int newSize = DensityUtil.dip2px(con, 48);
            Bitmap mBitmap = NativeImageLoader.getNewBitmap(bitmap, newSize, newSize);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, mBitmap);
        } else {
            Parcelable icon;
            icon = Intent.ShortcutIconResource.fromContext(con,
                    R.drawable.ic_contact_picture);
            shortcutintent
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        }
        // The action, component and extras here must stay identical to the ones delShortcut
        // rebuilds.
        Intent intent2 = new Intent("android.intent.action.CHAT");
        intent2.setClassName(con.getPackageName(), "com.jh.ccp.activity.ChatActivity");
        Bundle bundle = new Bundle();
        bundle.putString("chatId",
                userInfo.getUserId());
        bundle.putInt("chatType",
                1);
        bundle.putBoolean("chat_from_desk", true);
        intent2.putExtras(bundle);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        con.sendBroadcast(shortcutintent);
        Toast.makeText(con, con.getString(R.string.str_create_shortcut_success),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除快捷方式
     *
     * @param con      上下文
     * @param userName 用户名
     * @param userId   用户Id
     */
    public static void delShortcut(Context con, String userName, String userId) {
        // Sends UNINSTALL_SHORTCUT with the name and a chat intent rebuilt from userId, so it
        // targets the shortcut that createShortCut made for the same user.
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                userName);
        Intent intent1 = new Intent("android.intent.action.CHAT");
        intent1.setClassName(con.getPackageName(), "com.jh.ccp.activity.ChatActivity");
        // The launcher removes only a shortcut whose intent matches the created one, extras too.
        Bundle bundle = new Bundle();
        bundle.putString("chatId", userId);
        bundle.putInt("chatType", 1);
        bundle.putBoolean("chat_from_desk", true);
        intent1.putExtras(bundle);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        con.sendBroadcast(shortcut);
    }

    /**
     * 判断是否有快捷方式，有则删除，没有则创建
     *
     * @param con    上下文
     * @param userId 用户Id
     */
    public static void hasShortCut(Context con, String userId, String msgCount) {
        // Toggles the shortcut for userId. If the launcher's favorites provider has a row whose
        // title equals the user's stored name, the shortcut is removed, otherwise one is created.
        // Matching is by title alone, and nothing happens when the user is not in UserInfoDao.
        UserInfoDTO userDto = UserInfoDao.getInstance(con).getUserInfo(userId);
        if (userDto != null) {
            String userName = userDto.getName();
            String uriStr;
            // SDK 8 and later query the launcher2 provider authority; earlier versions query the
            // launcher one.
            if (Build.VERSION.SDK_INT < 8) {
                uriStr = "content://com.android.launcher.settings/favorites?notify=true";
            } else {
                uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
            }
            final Uri CONTENT_URI = Uri.parse(uriStr);
            ContentResolver resolver = con.getContentResolver();
            Cursor cursor = resolver.query(CONTENT_URI, null, "title=?",
                    new String[]{userName}, null);
            // A null cursor, as ContentResolver returns when no provider answers the URI, counts
            // as no shortcut and leads to creation. The cursor is closed on both branches before
            // the broadcast.
            if (!(cursor != null && cursor.moveToFirst())) {
                if (cursor != null) {
                    cursor.close();
                }
                createShortCut(con, userDto);
            } else {
                cursor.close();
                delShortcut(con, userName, userId);
            }
        }
    }

    /**
     * 移除收藏
     *
     * @param temp
     * @param dbDtos
     * @param tempStarMark
     */
    public static void removeStarMark(List<UserInfoDTO> temp, List<UserInfoDTO> dbDtos, List<UserInfoDTO> tempStarMark) {
        // 从dbDtos中移除收藏的人
        for (int i = 0; i < tempStarMark.size(); i++) {
            // Takes each starred user out of dbDtos, matched by UserInfoDTO.equals. Each one must
            // be present, because indexOf returns -1 otherwise and remove(-1) throws
            // IndexOutOfBoundsException.
            UserInfoDTO userDto = tempStarMark.get(i);
            dbDtos.remove(dbDtos.indexOf(userDto));
        }
        // 更新之前被收藏的
        for (int i = 0; i < temp.size(); i++) {
            // For each user in temp that is also starred, a clone with the "☆" sort letter and
            // starMark 1 replaces the matching entry in tempStarMark. The original in temp gets
            // starMark 1 but keeps its own letter. The slot is found with indexOf on the clone,
            // which relies on UserInfoDTO.equals matching the clone to the stored entry.
            if (tempStarMark.indexOf(temp.get(i)) != -1) {
                UserInfoDTO dto = temp.get(i).clone();
                dto.setSortLetters("☆");
                dto.setStarMark(1);
                temp.get(i).setStarMark(1);
                tempStarMark.set(tempStarMark.indexOf(dto), dto);
            }
        }
    }

    /**
     * 删除重复
     *
     * @param temp
     * @param dbDtos
     */
    public static void removeRepeatData(List<UserInfoDTO> temp,
                                        List<UserInfoDTO> dbDtos) {
        //清除重复的
        List<UserInfoDTO> dataDtos = new ArrayList<UserInfoDTO>();
        // Removes from dbDtos every user whose userId also appears in temp, taking only the first
        // dbDtos entry per temp user. Matches are collected first and removed in a second pass, so
        // dbDtos is not changed while it is being scanned. For temp ids [a, b] and dbDtos ids [a,
        // c, b], dbDtos ends as [c].
        for (int i = 0; i < temp.size(); i++) {
            for (int j = 0; j < dbDtos.size(); j++) {
                if (temp.get(i).getUserId().equals(dbDtos.get(j).getUserId())) {
                    dataDtos.add(dbDtos.get(j));
                    break;
                }
            }
        }

        for (int i = 0; i < dataDtos.size(); i++) {
            // remove(Object) deletes the first entry equal to the collected one.
            dbDtos.remove(dataDtos.get(i));
        }
    }

    /**
     * 设置它的sortLetters字段的值为#或A-Z<br />
     * 并且设置成拼音首字母的大写
     */
    public static void setListDataSortLetters(List<UserInfoDTO> list,
                                              boolean isFromDB, String curServerDate,
                                              List<UserInfoDTO> mMarkUserList) {
        // Fills sort letters and pinyin for each non-null user. For lists read from the database,
        // each user with starMark 1 also gets a clone with the "☆" sort letter appended to
        // mMarkUserList, while the original keeps its letter. For other lists the user's
        // last-updated time is set to curServerDate instead. mMarkUserList is only touched when
        // isFromDB is true.
        for (int i = 0; i < list.size(); i++) {
            UserInfoDTO userInfo = list.get(i);
            if (userInfo != null) {
                setSingleSortLetters(userInfo);
                if (isFromDB) {
                    if (userInfo.getStarMark() == 1) {
                        UserInfoDTO temp = userInfo.clone();
                        temp.setSortLetters("☆");
                        mMarkUserList.add(temp);
                    }
                } else {
                    userInfo.setLastUpdatedTime(curServerDate);
                }
            }
        }
    }

    /**
     * 更新部门侧边栏等信息
     *
     * @param mRootList
     * @param userDto
     */
    public static void updateDeptCache(List<DeptListElement> mRootList, UserInfoDTO userDto) {
        // 更新Cache
        if (CCPAppinit.mDeptRootList != null && CCPAppinit.mDeptRootList.size() != 0) {
            // Applies the same user update to two trees: the shared cache in
            // CCPAppinit.mDeptRootList and the caller's mRootList. In each only the first root is
            // used, and the search starts at its children; a null or empty list is skipped.
            DeptListElement element = CCPAppinit.mDeptRootList.get(0);
            if (element != null) {
                dealUpdateCache(element.getChildList(), userDto);
            }
        }
        if (mRootList != null && mRootList.size() != 0) {
            DeptListElement element = mRootList.get(0);
            if (element != null) {
                dealUpdateCache(element.getChildList(), userDto);
            }
        }
    }

    /**
     * 更新Cache
     *
     * @param list
     * @param userDto
     * @return void
     */
    public static void dealUpdateCache(List<DeptListElement> list,
                                       UserInfoDTO userDto) {
        // Depth-first search for nodes whose id equals the user's id. An enabled user's node takes
        // the new name as caption and the new object. A disabled user's node is removed from its
        // parent's child list by passing a fresh node that carries only the id, which relies on
        // DeptListElement.equals matching it. The break ends the scan of the current list at the
        // first match, but outer calls keep looping, so a user listed under several departments is
        // handled in each. Only nodes flagged as having children are descended into.
        for (int i = 0; i < list.size(); i++) {
            DeptListElement element = list.get(i);
            if (element.getId().equals(userDto.getUserId())) {
                if (userDto.isIsEnable()) {
                    element.setCaption(userDto.getName());
                    element.setObject(userDto);
                } else {
                    if (element.getParent() != null) {
                        DeptListElement dElement = new DeptListElement();
                        dElement.setId(userDto.getUserId());
                        element.getParent().getChildList().remove(dElement);
                    }

                }
                break;
            } else {
                if (element.isHasChild()) {
                    dealUpdateCache(element.getChildList(), userDto);
                }
            }
        }
    }

    /**
     * 清空部门数据
     */
    public static void clearDeptCache() {
        // Clears the shared list in place, so every holder of that reference sees it empty.
        if (CCPAppinit.mDeptRootList != null && CCPAppinit.mDeptRootList.size() != 0) {
            CCPAppinit.mDeptRootList.clear();
        }
    }

    /**
     * 无网络时提示
     */
    public static void getSenceListFromNetWork(Context mContext) {
        // Only shows the no-network toast when offline; when connected it does nothing.
        if (!NetUtils.isNetworkConnected(mContext)) {
            BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_no_network));

        }
    }

    /**
     * 从网络获取场景联系人并存入本地
     */
    public static void getNPCListFromNetWork(final Context mContext, final SceneDTO sceneDTO) {
        // When offline, shows the no-network toast. Otherwise it builds a request with the app id
        // and scene type and runs GetSceneUserTask through the activity, so mContext must be a
        // BaseActivity or the cast throws ClassCastException. On success every returned contact is
        // tagged with the scene's type. The returned list t is then stored under the logged-in
        // user's id via ContactDBHelper.insertAll; a null result stores nothing.
        if (!NetUtils.isNetworkConnected(mContext)) {
            BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_no_network));
        } else {
            GetUserInfosReq getInfosReq = null;
            try {
                getInfosReq = new GetUserInfosReq();
                getInfosReq.setAppId(CCPAppConfig.getAppId());
                getInfosReq.setSceneType(sceneDTO.getSceneType());
                ((BaseActivity) mContext)
                        .excuteTask(new GetSceneUserTask(getInfosReq, sceneDTO.getSceneName(),
                                new ICallBack<List<ContactDTO>>() {
                                    @Override
                                    public void success(List<ContactDTO> t) {
                                        if (t != null) {

                                            for (ContactDTO contact : t) {
                                                contact.setSceneType(sceneDTO.getSceneType());
                                            }
                                            List<ContactDTO> temps = new ArrayList<ContactDTO>();
                                            for (ContactDTO c : t) {
                                                if (!c.getUserid().equals(OrgUserInfoDTO.getInstance().getUserId())) {
                                                    temps.add(c);
                                                }
                                            }
                                            ContactDBHelper.getInstance().insertAll(OrgUserInfoDTO.getInstance().getUserId(), t);

                                        }
                                    }

                                    @Override
                                    public void fail(List<ContactDTO> t) {
                                    }
                                }));
            } catch (SocketException e) {
                // A SocketException while building or queuing the request is only printed; no
                // toast follows.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog with the given text and a "登录" button; confirming calls logOut(false, false)
     * on the CCPAppinit instance.
     */
    public static void showLogoutDialog(final Context context, String content) {
        AlertView alertView = new AlertView(context);
        alertView.setTitle("提示");
        // 文本信息
        alertView.setContent(content);
        alertView.setOkText("登录");
        alertView.setCanceledOnTouchOutside(true);
        // 确定的监听点击事件
        alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CCPAppinit.getInstance(context).logOut(false, false);
            }
        });
        alertView.show();
    }

    /**
     * 更新最近联系人和消息中的名称
     *
     * @param mContext
     * @param userDto
     */
    public static void updateSummaryAndMsgName(Context mContext, UserInfoDTO userDto) {
        // Compares the stored name with the new one. Only if they differ does it rename the chat
        // title in SummaryDao and the chat name in ChatContentDao. It must run before the new user
        // record is written to UserInfoDao, or the comparison would already see the new name. A
        // user not yet stored changes nothing.
        UserInfoDTO dbDto = UserInfoDao.getInstance(mContext).getUserInfo(
                userDto.getUserId());
        //对比数据库中名字,如果发生变化通知更新名称
        if (dbDto != null && !dbDto.getName().equals(userDto.getName())) {
            //更新最近联系人名片文本
            SummaryDao.getInstance(mContext).updateMessageChatTitle(
                    userDto.getUserId(), userDto.getName());
            //更新消息名称
            ChatContentDao.getInstance(mContext).updateChatName(
                    userDto.getUserId(), userDto.getName());
        }
    }
}

/*
 * Shows the app's about screen: a version label, a check-update row, and a declaration panel whose
 * single text view shows either the bundled FAQ text or the privacy declaration, both read from
 * assets. Clicks on the help row, the policy row and the close button swap the panel's content and
 * the action bar title, and open or close the panel through RegisterActivity.setDeclare. Back and
 * Up close the panel first when it is visible, and finish the activity only when it is not. Titles
 * go through mActionBar, which BaseActivity.onCreate sets, so super.onCreate must run before any
 * of them.
 */
package com.jh.ccp.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.dialog.ProgressDialog;
import com.pelmedor.commonlib.R;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mLogo;
    private ProgressDialog progressDialog;
    private TextView mUsePolicy;

    private View mVDeclare, mVShowDeclare;

    private Button mBtnClose;

    /**
     * Shared by the FAQ and the privacy text; whichever branch wrote it last decides what the
     * panel shows.
     */
    private TextView mTvDeclare;
    private CheckUpdateView checkUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.str_about));
        setContentView(R.layout.activity_about);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在加载广告...");
        progressDialog.setCanceledOnTouchOutside(false);

        initView();
        initData();
    }

    private void initView() {
        mLogo = (TextView) findViewById(R.id.app_version);
        checkUpdate = (CheckUpdateView) findViewById(R.id.common_about_checkupdate_view);
        // The update view gets this activity as its tag, and the about_update row forwards its
        // clicks to that view's own listener.
        checkUpdate.setTag(this);
        findViewById(R.id.about_update).setOnClickListener(checkUpdate.onClickListener);
        mUsePolicy = (TextView) findViewById(R.id.use_policy);
        mVDeclare = findViewById(R.id.layout_declare);
        mTvDeclare = (TextView) findViewById(R.id.tv_content);
        mVShowDeclare = findViewById(R.id.about_help);
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
        mVShowDeclare.setOnClickListener(this);
        mUsePolicy.setOnClickListener(this);
    }

    private void initData() {
        try {
            // The FAQ read and the version label share one try block, so an exception from either
            // step leaves the rest of the block undone and is only printed.
            InputStream inputStream = getAssets().open("chatPlatformFAQ.txt");
            String help = StringUtils.readTextFile(inputStream);
            mTvDeclare.setText(help);
            // The version name is appended after the app name; for example, versionName 2.3 yields
            // the app name followed by " V2.3".
            String text = String.format(getString(R.string.app_name) + " V%s", getVersionName());
            mLogo.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The panel's visibility decides whether Up closes the panel or the whole activity.
            if (mVDeclare.getVisibility() == View.VISIBLE) {
                mActionBar.setTitle(getString(R.string.str_about));
                RegisterActivity.setDeclare(mVDeclare, false);
            } else {
                finish();
            }
        }
        // Returns true for every item, so the menu event is always consumed here.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mVShowDeclare) {
            mActionBar.setTitle(getString(R.string.str_help));
            // Reloads the FAQ text because the policy branch may have replaced it in the shared
            // text view.
            initData();
            RegisterActivity.setDeclare(mVDeclare, true);
        } else if (v == mBtnClose) {
            mActionBar.setTitle(getString(R.string.str_about));
            RegisterActivity.setDeclare(mVDeclare, false);
        } else if (v == mUsePolicy) {
            mActionBar.setTitle("开发微信");
            AssetManager assetManager = getAssets();

            InputStream inputStream = null;
            try {
                inputStream = assetManager.open("protectPrivacyDeclare.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String content = StringUtils.readTextFile(inputStream);
            // A null result keeps whatever text the panel showed last.
            if (content != null) {
                mTvDeclare.setText(content);
            }

            RegisterActivity.setDeclare(mVDeclare, true);
        }
    }

    @Override
    public void onBackPressed() {
        if (mVDeclare.getVisibility() == View.VISIBLE) {
            mActionBar.setTitle(getString(R.string.str_about));
            RegisterActivity.setDeclare(mVDeclare, false);
        } else {
            super.onBackPressed();
        }
    }

    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        // Flag 0 asks only for basic package data; an unknown package name throws, and initData
        // catches that.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

        return packInfo.versionName;
    }

}

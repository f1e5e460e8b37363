/*
 * An empty screen adding nothing to BaseActivity.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class SearchUserInfoActivity extends com.jh.ccp.activity.BaseActivity {
}

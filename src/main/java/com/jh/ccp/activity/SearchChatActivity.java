/*
 * An empty screen that only inherits BaseActivity.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class SearchChatActivity extends com.jh.ccp.activity.BaseActivity {
}

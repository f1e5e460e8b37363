/*
 * An empty screen with nothing beyond BaseActivity.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class SearchActivity extends com.jh.ccp.activity.BaseActivity {
}

/*
 * An empty screen class that inherits everything from BaseActivity.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class FirstGuideActivity extends com.jh.ccp.activity.BaseActivity {
}

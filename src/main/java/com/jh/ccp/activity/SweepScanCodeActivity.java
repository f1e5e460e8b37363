/*
 * An empty screen; everything it has comes from BaseActivity.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class SweepScanCodeActivity extends com.jh.ccp.activity.BaseActivity {
}

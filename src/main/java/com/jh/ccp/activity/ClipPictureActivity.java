/*
 * Adds nothing to BaseActivity; it only gives it a separate screen class.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class ClipPictureActivity extends com.jh.ccp.activity.BaseActivity {
}

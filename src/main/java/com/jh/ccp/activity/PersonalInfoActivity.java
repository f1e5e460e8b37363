/*
 * An empty screen that adds nothing to what BaseActivity provides.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class PersonalInfoActivity extends com.jh.ccp.activity.BaseActivity {
}

/*
 * Empty activity that inherits all of its behaviour from BaseActivity.
 */
package com.jh.ccp.org.activity;

import com.jh.ccp.activity.BaseActivity;

public class ChooseDepActivity extends BaseActivity {
}

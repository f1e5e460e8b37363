/*
 * Screen that adds nothing to BaseActivity's setup and sets no content view.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class BindingPhoneActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package com.jh.ccp.activity;

import android.os.Bundle;

public class LockSetupActivity extends com.jh.ccp.activity.BaseActivity {
}

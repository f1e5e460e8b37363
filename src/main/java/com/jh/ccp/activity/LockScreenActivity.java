package com.jh.ccp.activity;

import android.os.Bundle;

public class LockScreenActivity extends com.jh.ccp.activity.BaseActivity {
}

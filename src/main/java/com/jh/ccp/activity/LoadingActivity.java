package com.jh.ccp.activity;

import android.os.Bundle;

public class LoadingActivity extends com.jh.ccp.activity.BaseActivity {
}

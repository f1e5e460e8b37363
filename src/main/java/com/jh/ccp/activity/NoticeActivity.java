package com.jh.ccp.activity;

import android.os.Bundle;

public class NoticeActivity extends com.jh.ccp.activity.BaseActivity {
}

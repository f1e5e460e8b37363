package com.jh.ccp.activity;

import android.os.Bundle;

public class ScreencapActivity extends com.jh.ccp.activity.BaseActivity {
}

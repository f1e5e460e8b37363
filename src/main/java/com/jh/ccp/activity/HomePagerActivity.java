package com.jh.ccp.activity;

import android.os.Bundle;

public class HomePagerActivity extends com.jh.ccp.activity.BaseActivity {
}

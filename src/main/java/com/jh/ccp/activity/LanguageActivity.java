package com.jh.ccp.activity;

import android.os.Bundle;

public class LanguageActivity extends com.jh.ccp.activity.BaseActivity {
}

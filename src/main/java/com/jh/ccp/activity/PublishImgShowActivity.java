package com.jh.ccp.activity;

import android.os.Bundle;

public class PublishImgShowActivity extends com.jh.ccp.activity.BaseActivity {
}

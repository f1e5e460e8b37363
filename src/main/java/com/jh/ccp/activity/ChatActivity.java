package com.jh.ccp.activity;

import android.os.Bundle;

public class ChatActivity extends com.jh.ccp.activity.BaseActivity {
}

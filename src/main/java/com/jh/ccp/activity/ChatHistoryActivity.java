/*
 * An empty BaseActivity subclass that adds no behaviour of its own.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

public class ChatHistoryActivity extends com.jh.ccp.activity.BaseActivity {
}

package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ChatActivity extends com.jh.ccp.activity.BaseActivity {
	public static void startChatActivity(Context context, int chatType, String chatId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatType", chatType);
		intent.putExtra("chatId", chatId);
		context.startActivity(intent);
	}
}

package com.bradavan.jingshuiqipz.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.event.NewMessageEvent;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/** Takes JPush's broadcasts of a pushed message or notification: counts it as new and tells the main screen. */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        if (text == null) {
            text = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        }
        App.newMessageCount++;
        EventBus.getDefault().post(new NewMessageEvent(text));
    }
}

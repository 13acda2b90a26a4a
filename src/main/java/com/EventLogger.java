package com;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Records a user action with the analytics agent. */
public class EventLogger {
    public static void log(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }
}

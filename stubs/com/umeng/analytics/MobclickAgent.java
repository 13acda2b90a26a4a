// Stand-in for Umeng's MobclickAgent analytics: the app never initialises analytics, so nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String event, String value) {
    }
}

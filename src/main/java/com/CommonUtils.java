package com;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * Small view and notification helpers of the settings screen.
 */
public class CommonUtils {

    /** Gives the view a ripple of the colour over the background drawable. */
    public static void setRippleBackground(View view, ColorStateList rippleColor, Context context, Drawable background) {
        // With a null mask the ripple is clipped to the background. A null background gives an
        // unbounded ripple. RippleDrawable needs API 21.
        view.setBackground(new RippleDrawable(rippleColor, background, null));
    }

    /** Posts the phone state service's notification under the id. */
    public static void showForegroundNotification(Context context, int id, String title, String text) {
        // Posting again under the same id replaces the earlier notification.
        NotificationHelper.manager(context).notify(id, NotificationHelper.build(context, title, text, null));
    }
}

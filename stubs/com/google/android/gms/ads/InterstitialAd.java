// Stand-in for Google Mobile Ads' InterstitialAd: no ad fills unless a test calls setTestFill(true); a filled ad shows as a full-screen dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private static boolean testFill;

    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    /** Test hook: later loads fill (true) or stay empty (false, the default). */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, as the real SDK does: onAdLoaded only while a test fill is set. */
    public void loadAd() {
        // No fill reports nothing here, whereas the real one calls onAdFailedToLoad; a load before
        // setAdUnitId also goes ahead, where the real one throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testFill) {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once; a tap on it or back closes it and reports onAdClosed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText("Ad: " + adUnitId);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClosed();
            }
        });
        dialog.show();
    }
}

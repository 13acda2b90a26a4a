// Stand-in for Google Mobile Ads' AdView (banner): no ad fills unless a test calls setTestFill(true); a filled ad is a plain grey box of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static boolean testFill;

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };

    /** Test hook: later banner loads fill (true) or stay empty (false, the default). */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: with a test fill the box is drawn and onAdLoaded reported. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No fill reports nothing here; the real AdView calls onAdFailedToLoad.
                if (!testFill) {
                    return;
                }
                TextView box = new TextView(getContext());
                box.setText("Ad: " + adUnitId);
                box.setGravity(Gravity.CENTER);
                box.setBackgroundColor(Color.LTGRAY);
                box.setTextColor(Color.BLACK);
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(box, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                listener.onAdLoaded();
            }
        });
    }
}

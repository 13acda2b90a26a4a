package com;

import android.content.Context;
import android.view.View;

/** Tap on the promo card: opens the promo's link. */
public class CardPushClickListener implements View.OnClickListener {
    private final Context context;
    private final AdInfo info;

    /**
     * Every tap opens the same info with this context.
     */
    public CardPushClickListener(Context context, AdInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        info.open(context);
    }
}

/*
 * Click listener that only dismisses the AdDialog it was built with, so the promo's link stays
 * unopened.
 */
package com;

import android.view.View;

/** Close button of an AdDialog. */
public class AdDialogCloseListener implements View.OnClickListener {
    private final AdDialog dialog;

    public AdDialogCloseListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

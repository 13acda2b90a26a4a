package com;

import android.view.View;

/** Action button of an AdDialog: opens the promo's link and closes the dialog. */
public class AdDialogActionListener implements View.OnClickListener {
    private final AdDialog dialog;
    private final AdInfo info;

    public AdDialogActionListener(AdDialog dialog, AdInfo info) {
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Dismissed only after the link opens, so a failing open leaves the dialog showing.
        info.open(dialog.getContext());
        dialog.dismiss();
    }
}

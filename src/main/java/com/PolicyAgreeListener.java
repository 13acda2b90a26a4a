package com;

import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;

/** The close button of the privacy dialog: stops the page and closes the dialog. */
public class PolicyAgreeListener implements MaterialDialog.SingleButtonCallback {
    private final WebView webView;

    public PolicyAgreeListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Stopped before the dismiss, so no page load goes on while the dialog closes.
        webView.stopLoading();
        dialog.dismiss();
    }
}

package com;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

/** When the privacy dialog closes, takes its WebView out of the dialog and frees it. */
public class PolicyDismissListener implements DialogInterface.OnDismissListener {
    private final WebView webView;

    public PolicyDismissListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Detach first: a WebView must be out of the view system before destroy().
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The WebView can't be used after this, so each dialog needs a new one.
        webView.destroy();
    }
}

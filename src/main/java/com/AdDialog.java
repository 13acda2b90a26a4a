/*
 * Dialog without a title bar that inflates the promo layout and keeps its five views in public
 * fields. Callers fill the picture and texts and attach listeners such as AdDialogActionListener
 * and AdDialogCloseListener after construction.
 */
package com;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.number.locator.phone.gps.map.R;

/** Dialog showing a promo: picture, title, text, a close and an action button. */
public class AdDialog extends Dialog {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView bodyView;
    public final Button closeButton;
    public final Button actionButton;

    public AdDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_ad_dialog);
        // Each lookup needs its id in view_ad_dialog; a missing id leaves that field null.
        iconView = (ImageView) findViewById(R.id.iv_ad_icon);
        titleView = (TextView) findViewById(R.id.tv_ad_title);
        bodyView = (TextView) findViewById(R.id.tv_ad_body);
        closeButton = (Button) findViewById(R.id.btn_ad_close);
        actionButton = (Button) findViewById(R.id.btn_ad_action);
    }
}

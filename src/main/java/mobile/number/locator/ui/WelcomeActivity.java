/*
 * First-run screen where the user confirms a country before entering the app. onCreate detects a
 * country ISO through BlockerUtils. showCountryInfo then looks that ISO up in the country
 * database, falls back to the stored name and ISD code if needed, and shows the result. The start
 * button saves the ISO, name and code into CountryCodeProvider, clears the first-entry flag and
 * opens MainActivity. The second policy text becomes a tappable link that opens the bundled
 * privacy page in a dialog.
 */
package mobile.number.locator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ActivityStyler;
import com.BlockerUtils;
import com.CountryDbHelper;
import com.CountryCodeProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.DimDialog;
import com.MaterialDialog;
import com.PolicyAgreeListener;
import com.PolicyDismissListener;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends AppCompatActivity {
    private Context context;

    /**
     * Detected in onCreate, then read by showCountryInfo and saved by the start button.
     */
    public String countryIso;
    private String countryName, isdCode;
    private RelativeLayout selectCountryLayout;
    private RelativeLayout startLayout;
    private TextView isdCodeView, policyOneView, policyTwoView;

    private DimDialog dialog;
    private CountryCodeProvider settings;
    private CountryDbHelper countryDb;

    /**
     * Resets both values, then takes isd_code and country_full from the first row matching
     * countryIso. An empty result, or any exception (including a null cursor), falls back to the
     * values stored in CountryCodeProvider. The cursor is closed in finally on every path, and the
     * label reads like "India(+91)". It also recreates settings, which the start button depends
     * on.
     */
    public final void showCountryInfo() {
        isdCode = "";
        countryName = "";
        settings = new CountryCodeProvider(this);
        Cursor cursor = countryDb.queryCountry(countryIso);
        try {
            if (cursor.moveToFirst()) {
                isdCode = cursor.getString(cursor.getColumnIndex("isd_code"));
                countryName = cursor.getString(cursor.getColumnIndex("country_full"));
            } else {
                isdCode = settings.getIsdCode();
                countryName = settings.getCountryName();
            }
        } catch (Exception e) {
            isdCode = settings.getIsdCode();
            countryName = settings.getCountryName();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        isdCodeView.setText(countryName + "(+" + isdCode + ")");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        ButterKnife.bind(this);
        context = this;
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyWindowStyle(this);
        policyOneView = (TextView) findViewById(R.id.policy1);
        policyTwoView = (TextView) findViewById(R.id.policy2);
        selectCountryLayout = (RelativeLayout) findViewById(R.id.ll_select_country);
        selectCountryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A new dialog is built per click, with dimming at half strength set before it is
                // shown.
                dialog = new DimDialog(WelcomeActivity.this, 1);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setDimAmount(0.5f);
                dialog.show();
            }
        });
        isdCodeView = (TextView) findViewById(R.id.tv_isd_code);
        startLayout = (RelativeLayout) findViewById(R.id.ll_start);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // settings is only assigned in showCountryInfo, which onCreate runs before any
                // click is possible, so it is non-null here.
                WelcomeActivity.this.settings.setIsdCode(isdCode);
                WelcomeActivity.this.settings.setCountryIso(countryIso);
                WelcomeActivity.this.settings.setCountryName(countryName);
                // On first entry the flag is cleared synchronously and MainActivity is opened.
                // Otherwise the screen only finishes, returning to whichever screen opened it.
                if (WelcomeActivity.this.settings.isFirstEnter()) {
                    SharedPreferences.Editor editor = WelcomeActivity.this.settings.preferences.edit();
                    editor.putBoolean("KEY_FIRST_ENTER_PRE", false);
                    editor.commit();
                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }
                WelcomeActivity.this.finish();
            }
        });

        // The database helper must exist before showCountryInfo queries it.
        countryDb = CountryDbHelper.getInstance(this);
        countryIso = BlockerUtils.getCountryIso(this);
        showCountryInfo();

        String policyOneCotent = getResources().getString(R.string.pre_basic_content1);
        policyOneView.setText(policyOneCotent);
        String policyTwoCotent = getResources().getString(R.string.pre_basic_content2);
        try {
            // Both spans cover the whole text, so the entire second policy line is coloured and
            // clickable. LinkMovementMethod is what delivers taps to the ClickableSpan.
            int color = Color.parseColor("#27d8ed");
            SpannableString spanString = new SpannableString(policyTwoCotent);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spanString.setSpan(span, 0, policyTwoCotent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new UnderlineClickableSpan(privacyClickListener), 0, policyTwoCotent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyTwoView.setText(spanString);
            policyTwoView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            policyTwoView.setText(policyTwoCotent);
            policyTwoView.setOnClickListener(this.privacyClickListener);
        }
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * Forwards span taps to a View listener. updateDrawState replaces ClickableSpan's own drawing
     * without calling it, so the text is underlined on a white background and the link colour
     * isn't applied here.
     */
    final class UnderlineClickableSpan extends ClickableSpan {
        private final View.OnClickListener clickListener;

        public UnderlineClickableSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public final void onClick(View view) {
            this.clickListener.onClick(view);
        }

        @Override
        public final void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(true);
            textPaint.bgColor = Color.WHITE;
        }
    }

    /**
     * Builds a fresh privacy dialog on each tap, with a WebView showing the bundled privacy.html
     * asset as its content. Back and outside taps can't dismiss it, so only the close button ends
     * it. The same WebView is handed to both the agree and dismiss listeners.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            WebView webView = new WebView(WelcomeActivity.this);
            webView.loadUrl("file:///android_asset/privacy.html");
            MaterialDialog d = new MaterialDialog.Builder(WelcomeActivity.this).customView(webView, false).positiveText(R.string.privacy_close)
                    .onPositive(new PolicyAgreeListener(webView)).dismissListener(new PolicyDismissListener(webView)).disableOutsideCancel().disableCancel().build();
            d.getActionButton(DialogAction.POSITIVE).setTextColor(Color.BLACK);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Outside an activity the dialog needs an overlay window type
            if (!(WelcomeActivity.this instanceof Activity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    d.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
            d.show();
        }
    };
}

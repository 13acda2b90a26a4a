/*
 * Binds SettingActivity's views for Butter Knife. The constructor looks up each view of the
 * settings layout by id, assigns it to the matching activity field, and routes the eight clickable
 * rows to onViewClicked. Each row is also kept in a field of its own so unbind can detach its
 * listener later. All lookups are required, so a missing id or a view of the wrong type fails at
 * bind time, and the error message names the field.
 */
package mobile.number.locator.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.mobile.number.locator.phone.gps.map.R;

public class SettingActivity_ViewBinding implements Unbinder {
    public SettingActivity target;
    public View callAnnouncerView;
    public View callerIdPosView;
    public View countryView;
    public View callerIdView;
    public View callFlashesView;
    public View shakeToStopView;
    public View callerBlockerView;
    public View showNotificationView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        View view;
        // Only the switch is looked up here; SettingActivity attaches its own check listener to
        // it.
        target.mSwCallerAnnouncer = Utils.findRequiredViewAsType(source, R.id.sw_call_announcer, "field 'mSwCallerAnnouncer'", SwitchButton.class);
        // The description string appears only in the error raised when the id is missing.
        view = Utils.findRequiredView(source, R.id.ll_call_announcer, "field 'mLlCallerAnnouncer' and method 'onViewClicked'");
        // castView checks that the found view is a LinearLayout before it is assigned.
        target.mLlCallerAnnouncer = Utils.castView(view, R.id.ll_call_announcer, "field 'mLlCallerAnnouncer'", LinearLayout.class);
        callAnnouncerView = view;
        // The debouncing listener ignores rapid repeat clicks, so a quick double tap calls
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The back icon gets no click binding here; SettingActivity sets its own listener on it.
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mSwCallerId = Utils.findRequiredViewAsType(source, R.id.sw_caller_id, "field 'mSwCallerId'", SwitchButton.class);
        target.mTvCallerIdPosInfo = Utils.findRequiredViewAsType(source, R.id.tv_caller_id_pos_info, "field 'mTvCallerIdPosInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_caller_id_pos, "field 'mLlCallerIdPos' and method 'onViewClicked'");
        target.mLlCallerIdPos = Utils.castView(view, R.id.ll_caller_id_pos, "field 'mLlCallerIdPos'", LinearLayout.class);
        callerIdPosView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mSwCallFlash = Utils.findRequiredViewAsType(source, R.id.sw_call_flash, "field 'mSwCallFlash'", SwitchButton.class);
        target.mSwShakeToStop = Utils.findRequiredViewAsType(source, R.id.sw_shake_to_stop, "field 'mSwShakeToStop'", SwitchButton.class);
        target.mSwCallBlocker = Utils.findRequiredViewAsType(source, R.id.sw_call_blocker, "field 'mSwCallBlocker'", SwitchButton.class);
        target.mSwNotification = Utils.findRequiredViewAsType(source, R.id.sw_notification, "field 'mSwNotification'", SwitchButton.class);
        target.mTvCountryInfo = Utils.findRequiredViewAsType(source, R.id.tv_country_info, "field 'mTvCountryInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_country, "field 'mLlCountry' and method 'onViewClicked'");
        target.mLlCountry = Utils.castView(view, R.id.ll_country, "field 'mLlCountry'", LinearLayout.class);
        countryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", LinearLayout.class);
        // Bound as a plain View, so no cast is needed.
        target.mViewDarkBg = Utils.findRequiredView(source, R.id.view_dark_bg, "field 'mViewDarkBg'");
        // The row lookups that follow repeat the same steps: find the view, check its type, keep
        // it for unbind, and route clicks to onViewClicked.
        view = Utils.findRequiredView(source, R.id.ll_caller_id, "field 'mLlCallerId' and method 'onViewClicked'");
        target.mLlCallerId = Utils.castView(view, R.id.ll_caller_id, "field 'mLlCallerId'", LinearLayout.class);
        callerIdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_call_flashes, "field 'mLlCallFlashes' and method 'onViewClicked'");
        target.mLlCallFlashes = Utils.castView(view, R.id.ll_call_flashes, "field 'mLlCallFlashes'", LinearLayout.class);
        callFlashesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_shake_to_stop, "field 'mLlShakeToStop' and method 'onViewClicked'");
        target.mLlShakeToStop = Utils.castView(view, R.id.ll_shake_to_stop, "field 'mLlShakeToStop'", LinearLayout.class);
        shakeToStopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_caller_blocker, "field 'mLlCallerBlocker' and method 'onViewClicked'");
        target.mLlCallerBlocker = Utils.castView(view, R.id.ll_caller_blocker, "field 'mLlCallerBlocker'", LinearLayout.class);
        callerBlockerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_show_notification, "field 'mLlShowNotification' and method 'onViewClicked'");
        target.mLlShowNotification = Utils.castView(view, R.id.ll_show_notification, "field 'mLlShowNotification'", LinearLayout.class);
        showNotificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind returns here because target has already been cleared.
        if (target == null) {
            return;
        }
        target = null;

        // Each listener is removed and each row reference dropped, because the anonymous listeners
        // hold the activity and would otherwise keep it reachable from the views.
        callAnnouncerView.setOnClickListener(null);
        callAnnouncerView = null;
        callerIdPosView.setOnClickListener(null);
        callerIdPosView = null;
        countryView.setOnClickListener(null);
        countryView = null;
        callerIdView.setOnClickListener(null);
        callerIdView = null;
        callFlashesView.setOnClickListener(null);
        callFlashesView = null;
        shakeToStopView.setOnClickListener(null);
        shakeToStopView = null;
        callerBlockerView.setOnClickListener(null);
        callerBlockerView = null;
        showNotificationView.setOnClickListener(null);
        showNotificationView = null;
    }

}

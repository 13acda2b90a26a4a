package com;

import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.mobile.number.locator.phone.gps.map.R;

/**
 * The app's dialog: material-dialogs' dialog, with a builder that keeps returning this type so the
 * app's own steps can follow the library's ones in a chain.
 */
public class MaterialDialog extends com.afollestad.materialdialogs.MaterialDialog {
    /**
     * Called through Builder.build(), which makes this the type that show() and the callbacks'
     * casts get.
     */
    protected MaterialDialog(Builder builder) {
        super(builder);
    }

    /** A button callback that receives this dialog type. */
    public interface SingleButtonCallback extends com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);

        @Override
        default void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
            // The cast holds because build() below always makes this class; a dialog from the
            // library's own builder would throw ClassCastException here.
            onClick((MaterialDialog) dialog, which);
        }
    }

    /** A list callback that only needs the index of the picked row. */
    public interface ListCallback extends com.afollestad.materialdialogs.MaterialDialog.ListCallback {
        void onSelection(int position);

        @Override
        default void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
            // The dialog, row view and text are dropped; only the index is passed on.
            onSelection(position);
        }
    }

    /** Runs when the dialog shows; callers subclass it where they need to. */
    public static class ShowListener implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface dialog) {
        }
    }

    /**
     * Each override returns this type, so library and app steps can mix in one chain. A library
     * method not overridden here returns the library's builder, and the app's steps can't follow
     * it.
     */
    public static class Builder extends com.afollestad.materialdialogs.MaterialDialog.Builder {
        public Builder(android.content.Context context) {
            super(context);
        }

        /** Adds a one-line text field (the name of a blacklist entry), read through getInputEditText(). */
        public Builder withInput() {
            // The false forbids empty input, which keeps the positive button disabled until text
            // is typed. The empty callback leaves the text to be read from the field.
            input(context.getString(R.string.name_optional), null, false, (dialog, text) -> {
            });
            return this;
        }

        /** Keeps the positive button enabled while the input is empty. */
        public Builder allowEmptyInput() {
            // Must come after withInput(), because its input() call sets this back to false.
            inputAllowEmpty = true;
            return this;
        }

        /** Shows the app's own layout with number and name fields and Cancel/Add texts. */
        public Builder inputLayout() {
            // The false leaves the layout unwrapped by a scroll view.
            return customView(R.layout.view_block_input, false);
        }

        public Builder dismissOnNegative() {
            // The builder holds one negative callback, so a later onNegative replaces this one and
            // an earlier one is replaced by it.
            return onNegative((dialog, which) -> dialog.dismiss());
        }

        public Builder disableCancel() {
            // Both back and outside taps stop closing the dialog.
            cancelable(false);
            return this;
        }

        public Builder disableOutsideCancel() {
            // Only outside taps are blocked; back still closes the dialog.
            canceledOnTouchOutside(false);
            return this;
        }

        /** Greys the negative button so it stands apart from the positive one. */
        public Builder applyButtonStyle() {
            negativeColorRes(R.color.text_light);
            return this;
        }

        @Override
        public Builder onPositive(com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback) {
            super.onPositive(callback);
            return this;
        }

        @Override
        public Builder onNegative(com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback) {
            super.onNegative(callback);
            return this;
        }

        @Override
        public Builder title(int title) {
            super.title(title);
            return this;
        }

        @Override
        public Builder content(int content) {
            super.content(content);
            return this;
        }

        @Override
        public Builder content(CharSequence content) {
            super.content(content);
            return this;
        }

        @Override
        public Builder items(int items) {
            super.items(items);
            return this;
        }

        @Override
        public Builder items(CharSequence... items) {
            super.items(items);
            return this;
        }

        @Override
        public Builder itemsCallback(com.afollestad.materialdialogs.MaterialDialog.ListCallback callback) {
            super.itemsCallback(callback);
            return this;
        }

        @Override
        public Builder positiveText(int text) {
            super.positiveText(text);
            return this;
        }

        @Override
        public Builder negativeText(int text) {
            super.negativeText(text);
            return this;
        }

        @Override
        public Builder customView(int layout, boolean wrapInScrollView) {
            super.customView(layout, wrapInScrollView);
            return this;
        }

        @Override
        public Builder customView(View view, boolean wrapInScrollView) {
            super.customView(view, wrapInScrollView);
            return this;
        }

        @Override
        public Builder callback(ButtonCallback callback) {
            super.callback(callback);
            return this;
        }

        @Override
        public Builder showListener(DialogInterface.OnShowListener listener) {
            super.showListener(listener);
            return this;
        }

        @Override
        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            super.dismissListener(listener);
            return this;
        }

        @Override
        public MaterialDialog build() {
            // The library's show() builds through this method, which is why show() below can cast.
            return new MaterialDialog(this);
        }

        @Override
        public MaterialDialog show() {
            // The cast holds because the library's show() returns what build() above made.
            return (MaterialDialog) super.show();
        }
    }
}

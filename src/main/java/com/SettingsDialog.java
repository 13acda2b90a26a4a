/*
 * Holds the settings dialog's texts, theme and request code as one value that can travel in an
 * intent. The constructor casts the host to a Context, so the host must be a Context or null.
 * writeToParcel writes six fields, and CREATOR reads them back in the same order, passing null as
 * the host.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The texts of the dialog that sends the user to the app's system settings after a permission was
 * denied for good. The host and context stay behind when it is passed in an intent.
 */
public class SettingsDialog implements Parcelable {
    public final Object host;
    public final Context context;
    public final int themeResId;
    public final String rationale;
    public final String title;
    public final String positiveButtonText;
    public final String negativeButtonText;
    public final int requestCode;

    public SettingsDialog(Object host, int themeResId, String rationale, String title, String positiveButtonText,
                          String negativeButtonText, int requestCode) {
        this.host = host;
        // The cast throws ClassCastException when the host is not a Context; null passes, which is
        // what CREATOR relies on.
        this.context = (Context) host;
        this.themeResId = themeResId;
        this.rationale = rationale;
        this.title = title;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.requestCode = requestCode;
    }

    public static class Builder {
        public final Object host;
        public final Context context;
        public String rationale;
        public String title;
        public String positiveButtonText;
        public String negativeButtonText;
        public int requestCode;
        public int themeResId;

        /**
         * Host and context both point at the activity; the remaining fields start at null or 0 and
         * are set directly by the caller.
         */
        public Builder(Activity activity) {
            host = activity;
            context = activity;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel (an int, four strings, an
        // int); changing one side alone shifts every field.
        dest.writeInt(themeResId);
        dest.writeString(rationale);
        dest.writeString(title);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeInt(requestCode);
    }

    public static final Creator<SettingsDialog> CREATOR = new Creator<SettingsDialog>() {
        @Override
        public SettingsDialog createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order:
            // theme, rationale, title, positive text, negative text, request code.
            return new SettingsDialog(null, in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt());
        }

        @Override
        public SettingsDialog[] newArray(int size) {
            return new SettingsDialog[size];
        }
    };
}

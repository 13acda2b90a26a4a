package com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/** A promo of another app: picture, title, text and the link its action opens. */
public class AdInfo {
    public final Bitmap image;
    public final String title;
    public final String text;
    public final String link;

    public AdInfo(Bitmap image, String title, String text, String link) {
        this.image = image;
        this.title = title;
        this.text = text;
        this.link = link;
    }

    /** Opens the promo's link. */
    public void open(Context context) {
        // The link's scheme decides which app opens it; startActivity throws when no app handles
        // it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}

/*
 * A Picasso target that stores the loaded site icon bitmap on the WebActivity and rebuilds that
 * activity's options menu so the menu can show the icon. A failed load and the placeholder stage
 * do nothing.
 */
package com.brivitor.idiom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Kind 0, the only one: takes the site's icon for the web reader's menu, where it shows the site
 * item.
 */
public class SiteIconTarget implements Target {
    public final WebActivity activity;
    public final int kind;

    /**
     * The second argument is the same activity as a Context; it is not kept.
     */
    public SiteIconTarget(WebActivity activity, Context context, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is stored before the menu is invalidated, so the rebuilt menu sees the new
        // icon.
        activity.siteIcon = bitmap;
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Without an icon the site item stays hidden.
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}

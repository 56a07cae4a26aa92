/*
 * Picasso calls transform on each loaded icon and caches the result under key, so the key must
 * change whenever SIZE does.
 */
package com.brivitor.idiom;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a site's icon to a square of SIZE pixels: a menu item draws its icon at the bitmap's own
 * size, so a large image would fill the toolbar.
 */
public class IconTransformation implements Transformation {
    public static final int SIZE = 72;

    @Override
    public Bitmap transform(Bitmap source) {
        // Filtering gives a smoother downscale. A source already SIZE by SIZE may come back as the
        // same bitmap, hence the check below.
        Bitmap icon = Bitmap.createScaledBitmap(source, SIZE, SIZE, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (icon != source) {
            source.recycle();
        }
        return icon;
    }

    @Override
    public String key() {
        return "icon" + SIZE;
    }
}

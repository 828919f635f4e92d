package com.caldetec.android.sportshappy;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Robolectric's legacy graphics cannot open file: images through ImageDecoder on SDK 35 (its decoder comes back
 * null), so the thumbnails of the chosen files are decoded with BitmapFactory instead.
 */
@Implements(ImageView.class)
public class ShadowFileImageView extends ShadowView {
    @RealObject
    private ImageView view;

    /**
     * A file: path is decoded straight from disk; an unreadable file gives a drawable with a null
     * bitmap instead of an exception.
     */
    @Implementation
    protected Drawable getDrawableFromUri(Uri uri) {
        return new BitmapDrawable(view.getResources(), BitmapFactory.decodeFile(uri.getPath()));
    }
}

package com.mivorio.dev604137.app611144;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the app's asset photos into image views with Glide, which GlideConfiguration sets up.
 */
public final class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /** Loads the asset at assetPath, e.g. "Gallery90063/a/photo1.jpg", into view. */
    public void load(String assetPath, ImageView view) {
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).into(view);
    }
}

/*
 * Loads an image from a Uri into an ImageView with Glide, tied to the given activity.
 */
package com.bradavan.jingshuiqipz.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideImageLoader{
    public static void displayImage(Activity activity,Uri uri,ImageView imageview){
        // DiskCacheStrategy.ALL keeps both the original and the transformed image in Glide's disk
        // cache.
        Glide.with(activity).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);
    }
}

package com.bradavan.jingshuiqipz.misc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;

/** GalleryFinal's image loader through Picasso. */
public class PicassoImageLoader implements ImageLoader {

    /** an http(s) or content URL as it is, a local path as a file Uri */
    public static Uri getUri(String path) {
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
        Picasso.with(activity).load(getUri(path)).placeholder(defaultDrawable).into(imageView);
    }
}

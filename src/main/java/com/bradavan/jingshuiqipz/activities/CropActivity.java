package com.bradavan.jingshuiqipz.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bradavan.jingshuiqipz.utils.OpenPhotoOrCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picked photo (the gallery's result Uri, or the camera's file in extra "uri") to its centre
 * square of at most 600 px, saves it as a JPEG and hands bitmap and path back through OpenPhotoOrCamera.
 */
public class CropActivity extends Activity {
    private static final int SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera passes its file in extra "uri" and the gallery only sets the intent data, so
        // the extra is tried first.
        Uri uri = getIntent().getParcelableExtra("uri");
        if (uri == null) {
            uri = getIntent().getData();
        }
        // Every failure below ends in the toast with no bitmap handed back. That includes a null
        // uri, and an image decodeStream cannot read: it returns null, so getWidth throws.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            // Centre square: an 800x600 photo gives side 600, an x offset of 100 and a y offset of
            // 0.
            int side = Math.min(picked.getWidth(), picked.getHeight());
            Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                    (picked.getHeight() - side) / 2, side, side);
            // Only shrinks: a square smaller than 600 px keeps its own size.
            if (side > SIZE) {
                square = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
            }
            // The external app files directory is used when present, else internal storage. The
            // millisecond stamp gives each crop its own file.
            File file = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(),
                    "avatar_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            OpenPhotoOrCamera.getInstance(this).setBitMap(square, file.getAbsolutePath());
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
        // Finishes on success and failure alike, so the caller learns the outcome only through
        // OpenPhotoOrCamera.
        finish();
    }
}

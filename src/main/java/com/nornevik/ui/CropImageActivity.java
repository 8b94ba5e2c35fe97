package com.nornevik.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the path in the "data" extra to its centre square (upright, as the camera's
 * EXIF orientation says, and at most MAX_SIDE pixels a side), writes it as a JPEG into the app's
 * files dir and returns RESULT_OK with the file's Uri in the "imageUri" extra. A picture that
 * cannot be read returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    private static final String TAG = CropImageActivity.class.getName();
    private static final int MAX_SIDE = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("data");
        File cropped = null;
        // A missing path or file skips decoding and ends in RESULT_CANCELED.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            cropped = cropToSquare(path);
        }
        if (cropped != null) {
            Intent result = new Intent();
            result.putExtra("imageUri", Uri.fromFile(cropped));
            setResult(RESULT_OK, result);
        } else {
            Toast.makeText(this, "Could not read this picture", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        // The activity has no UI; it crops in onCreate and returns at once.
        finish();
    }

    private File cropToSquare(String path) {
        // Read the size first so that a large camera picture is decoded at a reduced scale.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // This is the short edge. For a file that is not a picture the bounds are -1, so the loop
        // never runs and the decode below returns null.
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halve while the short side after the next halving still reaches MAX_SIDE. For 4000x3000:
        // 3000/2=1500 passes, 3000/4=750 stops, so inSampleSize is 2.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            Log.e(TAG, "cannot decode " + path);
            return null;
        }

        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Matrix matrix = new Matrix();
        // Brings the crop down to exactly MAX_SIDE, e.g. 1500 with scale 1080/1500 = 0.72.
        if (size > MAX_SIDE) {
            float scale = (float) MAX_SIDE / size;
            matrix.postScale(scale, scale);
        }
        int rotation = exifRotation(path);
        if (rotation != 0) {
            // Turns the square after scaling. Being square, it keeps its size whatever the angle.
            matrix.postRotate(rotation);
        }
        // filter=true smooths the scaling. createBitmap can hand back source itself when nothing
        // changes, hence the check before recycling below.
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size, matrix, true);

        // The timestamp gives every crop its own file; earlier crops are left in the files dir.
        File out = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (square != source) {
                square.recycle();
            }
            // Both bitmaps are freed on every path, the failed write included, and are not used
            // after this.
            source.recycle();
        }
        Log.e(TAG, "CROPPED " + size + "px square of " + path + " to " + out.getAbsolutePath());
        return out;
    }

    /**
     * Degrees clockwise that the picture must be turned to stand upright; 0 when the file has no
     * orientation tag.
     */
    private int exifRotation(String path) {
        try {
            // Mirrored orientations (flip, transpose, transverse) fall to default and are left
            // unturned.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block leaves the picture as decoded.
            return 0;
        }
    }
}

// Stand-in for the image chooser library (com.kbeanie.imagechooser): ImageChooserManager. choose()
// starts the gallery pick for the fragment's result (the app asks for no camera capture); submit()
// takes that result, copies the chosen image into the manager's folder and hands the file to the
// listener. The work is done on the calling thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private static final String TAG = "ImageChooserManager";

    /** Chooser type and request code: pick an image from the gallery. */
    static final int REQUEST_PICK_PICTURE = 291;

    private final Fragment fragment;
    private final int type;
    private final String folderName;
    private ImageChooserListener listener;

    /**
     * @param type                   REQUEST_PICK_PICTURE (291), the one type supported
     * @param folderName             folder (under the app's external files) the images are kept in
     * @param shouldCreateThumbnails kept for the library's signature; no thumbnails are made
     */
    public ImageChooserManager(Fragment fragment, int type, String folderName,
                               boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the gallery pick. Returns null (the library returns a capture's path here). */
    public String choose() {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener cannot be null");
        }
        if (type != REQUEST_PICK_PICTURE) {
            throw new IllegalArgumentException("Cannot choose an image with type " + type);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK_PICTURE);
        return null;
    }

    /** Takes the result of the request started by choose(). */
    public void submit(int requestCode, Intent data) {
        if (listener == null || requestCode != REQUEST_PICK_PICTURE) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onError("No image was chosen");
            return;
        }
        try {
            listener.onImageChosen(new ChosenImage(copyToFolder(uri)));
        } catch (IOException e) {
            Log.e(TAG, "Could not read the chosen image " + uri, e);
            listener.onError(e.getMessage());
        }
    }

    /** A file: uri is used in place; a content: uri is copied into the folder. */
    private String copyToFolder(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                throw new IOException("File not found: " + file);
            }
            return file.getAbsolutePath();
        }
        String name = uri.getLastPathSegment();
        if (name == null || !name.matches("[A-Za-z0-9._-]+")) {
            name = "image";
        }
        File target = new File(folder(), System.currentTimeMillis() + "_" + name
                + (name.contains(".") ? "" : ".jpg"));
        try (InputStream in = context().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target.getAbsolutePath();
    }

    private Context context() {
        Activity activity = fragment.getActivity();
        return activity != null ? activity : fragment.requireContext();
    }

    private File folder() {
        File base = context().getExternalFilesDir(null);
        if (base == null) {
            base = context().getFilesDir();
        }
        File dir = new File(base, folderName);
        dir.mkdirs();
        return dir;
    }
}

// Stand-in for the CoverFlow widget's adapter (com.android.coverflow): shows each wallpaper's
// thumbnail, loaded from its URL off the main thread.
package com.android.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nornevik.android.ItemWallpaper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

@SuppressWarnings("deprecation")
public class CoverFlowAdapter extends BaseAdapter {

    private static final String TAG = "CoverFlowAdapter";

    public interface IWeCallYouClick {
        void onWeCallYouClick();
    }

    private final Context context;
    private final List<ItemWallpaper> items;

    /**
     * callYouClick and type are kept for the library's signature: the app's one list is the user's
     * own wallpapers ("MyWallapaper"), which show no price to tap.
     */
    public CoverFlowAdapter(Context context, IWeCallYouClick callYouClick, List<ItemWallpaper> items,
                            String type) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemWallpaper getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView instanceof ImageView) {
            image = (ImageView) convertView;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new Gallery.LayoutParams((int) (200 * density), (int) (320 * density)));
        }
        ItemWallpaper item = items.get(position);
        image.setContentDescription(item.wallpaper_name);
        loadImage(image, item.thumb_ipad_master_image);
        return image;
    }

    /** Loads url into the view unless the view has been given another url meanwhile. */
    private static void loadImage(final ImageView view, final String url) {
        view.setTag(url);
        view.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e(TAG, "Could not load " + url + ": " + e);
            }
            final Bitmap loaded = bitmap;
            if (loaded != null) {
                view.post(() -> {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(loaded);
                    }
                });
            }
        }).start();
    }
}

// Stand-in for the CoverFlow widget's adapter (com.android.coverflow): shows each wallpaper's
// thumbnail, loaded from its URL off the main thread. For a list other than the user's own
// wallpapers ("MyWallapaper"), a priced wallpaper also shows its price in coins, and tapping the
// price tells the IWeCallYouClick.
package com.android.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.ItemWallpaper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

@SuppressWarnings("deprecation")
public class CoverFlowAdapter extends BaseAdapter {

    private static final String TAG = "CoverFlowAdapter";
    private static final String OWN_WALLPAPERS = "MyWallapaper";

    public interface IWeCallYouClick {
        void onWeCallYouClick();
    }

    private final Context context;
    private final IWeCallYouClick callYouClick;
    private final List<ItemWallpaper> items;
    private final String type;

    public CoverFlowAdapter(Context context, IWeCallYouClick callYouClick, List<ItemWallpaper> items,
                            String type) {
        this.context = context;
        this.callYouClick = callYouClick;
        this.items = items;
        this.type = type;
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
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout cell;
        ImageView image;
        TextView price;
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
            image = (ImageView) cell.getChildAt(0);
            price = (TextView) cell.getChildAt(1);
        } else {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setLayoutParams(new Gallery.LayoutParams((int) (200 * density), (int) (320 * density)));
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            price = new TextView(context);
            price.setGravity(Gravity.CENTER);
            cell.addView(price, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ItemWallpaper item = items.get(position);
        image.setContentDescription(item.wallpaper_name);
        loadImage(image, item.thumb_ipad_master_image);

        boolean priced = !OWN_WALLPAPERS.equals(type) && item.require_coins != null
                && !item.require_coins.isEmpty() && !"0".equals(item.require_coins);
        if (priced) {
            price.setVisibility(View.VISIBLE);
            price.setText(item.require_coins + " coins");
            price.setOnClickListener(v -> callYouClick.onWeCallYouClick());
        } else {
            price.setVisibility(View.GONE);
            price.setOnClickListener(null);
        }
        return cell;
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

/*
 * Supplies one page per image URL to a ViewPager. Each page is inflated from item_viewpager and
 * gets its image through Utils.picassoLoadImage, and tapping it opens a FullImageFragment holding
 * the whole list. The inflated view is itself the page key, so instantiateItem, isViewFromObject
 * and destroyItem all work on that same view object.
 */
package com.nornevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.nornevik.android.R;
import com.nornevik.fragments.FullImageFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Utils;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    ArrayList<String> imageList;
    Context context;


    public ImagePagerAdapter(Context context, ArrayList<String> imageList) {
        this.imageList = imageList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageList != null ? imageList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView;

        // The page is inflated without a parent because it is attached to the container by hand
        // below.
        View view = View.inflate(context, R.layout.item_viewpager, null);
        // The tap is routed through the context, which must be a BaseActivity for the cast inside
        // to succeed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullImageFragment fragment = new FullImageFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", imageList);
                fragment.setArguments(bundle);
                ((BaseActivity) context).switchFragment(fragment);


            }
        });
        imageView = view.findViewById(R.id.imgShoes);

        // An OutOfMemoryError while loading is printed and swallowed, so the page is still added,
        // just without its image.
        try {

            if(imageList != null && imageList.size() > 0){
                Utils.picassoLoadImage(imageList.get(position), imageView);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        container.addView(view, 0);
        return view;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_viewpager to be a LinearLayout; any other root type
        // throws ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across saves, which matches the empty restoreState
        // above.
        return null;
    }
    @Override
    public void finishUpdate(ViewGroup container) {
    }
    @Override
    public void startUpdate(ViewGroup container) {
    }
}

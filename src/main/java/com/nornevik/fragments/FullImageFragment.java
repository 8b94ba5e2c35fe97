/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the fragment arguments under
 * "data", with a close button that goes back. init reads the list and gives the ViewPager an
 * ImagePagerAdapter, which inflates one page per URL and loads its image with
 * Utils.picassoLoadImage. If the list is missing or empty the pager gets no adapter, and the
 * cached view is reused on later onCreateView calls.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Utils;

import java.util.ArrayList;

public class FullImageFragment extends FragmentBase<BaseActivity> implements View.OnClickListener {


    private View view;
    private ArrayList<String> tempImageList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) return view;
        view = inflater.inflate(R.layout.view_pager_full_img, container, false);
        init();
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.FULL_IMAGE;
    }

    //TO DO INITIALLISE ALL WIDGETS AND GET DATA
    private void init() {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pagerShoesImages);
        ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);

        if (getArguments() != null) {
            // The arguments must hold an ArrayList of strings under "data". The cast is unchecked,
            // so other element types would surface only when the strings are read.
            tempImageList = (ArrayList<String>) getArguments().getSerializable("data");
        }

        // A missing or empty list leaves the pager with no adapter, so only the close button is
        // shown.
        if (tempImageList != null && tempImageList.size() > 0) {
            viewPager.setAdapter(new ImagePagerAdapter(tempImageList));
            viewPager.setCurrentItem(0, true);
        }
    }



    /*VIEW PAGER ADAPTER TO CHANGE IMAGES*/
    private class ImagePagerAdapter extends PagerAdapter {

        ArrayList<String> imageList;

        public ImagePagerAdapter(ArrayList<String> imgList) {
            imageList = imgList;
        }

        @Override
        public int getCount() {
            return imageList != null ? imageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its own root view, which is what instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            try {

                // Each page is inflated without a parent and inserted at index 0 of the container,
                // then returned as its key.
                View rowView = View.inflate(activity, R.layout.item_viewpager_full_image, null);
                ImageView mImageView = (ImageView) rowView.findViewById(R.id.imgShoes);
                if (imageList != null && imageList.size() > 0) {
                    Utils.picassoLoadImage(imageList.get(position), mImageView);
                }
                container.addView(rowView, 0);
                return rowView;
            } catch (Exception e) {
                // If building a page fails, the error is logged and null is returned as the key.
                e.printStackTrace();
                return null;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);

        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        /**
         * No pager state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    /*CLICK LISTENERS*/

    @Override
    public void onClick(View v) {

        // If going back throws IllegalStateException, the view is torn down with onDestroyView and
        // going back is tried once more. Any other exception is only logged.
        switch (v.getId()) {
            case R.id.imgClose:
                try {
                    activity.onBackPressed();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    onDestroyView();
                    activity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }


}

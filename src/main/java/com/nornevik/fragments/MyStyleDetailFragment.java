/*
 * Shows a swipeable pager of style images passed in through the fragment arguments, with the
 * profile picture, title and like count of the item in view above it. Each page change calls
 * setData, which swaps the shared onFeetImage field that the like, share and buy handlers all
 * read. A double tap on a page image sends a like or unlike request, and the local like state
 * flips only after the server reports success. Sharing draws the visible page into a bitmap,
 * writes it as a PNG and then asks Branch for a short link. When the link arrives, it opens a
 * chooser with the text, the link and the image.
 */
package com.nornevik.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.helper.DoubleClickListener;
import com.nornevik.helper.Screen;
import com.nornevik.helper.SwipeBackFragment;
import com.nornevik.model.MyStyleResponseModel;
import com.nornevik.model.OnFeetImageLikeRequestModel;
import com.nornevik.model.OnFeetLikeResponseModel;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyStyleDetailFragment extends SwipeBackFragment {

    private TextView relBuy;

    /**
     * Absolute path of the PNG written on a share tap; the Branch link callback reads it later, so
     * it has to be set before shareMessage runs.
     */
    private String bitMapImagePath;

    private Bitmap bitmap;


    private RelativeLayout relContent;

    private View view;

    private ImageButton ivBack;

    private ImageView ivUserProfile, imgLike, imgShare;

    private TextView tvUserName, tvFeetTitle, tvLikes;

    private ProgressWheel progressWheel;

    private String TAG = MyStyleDetailFragment.class.getName();

    /**
     * Item whose details are on screen, replaced by every setData call; like, share and buy all
     * act on whatever was passed last.
     */
    private MyStyleResponseModel.Images onFeetImage;

    /**
     * likeCount and isLiked mirror the shown item; the like response handler reads isLiked on
     * arrival to decide whether to add or remove one.
     */
    private int likeCount;

    private boolean isLiked = false;

    private ViewPager pagerShoesImages;

    private ArrayList<MyStyleResponseModel.Images> arraylist;

    /**
     * Pager index to open at; defaults to 0 when the argument is missing.
     */
    private int selectedPosition;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
        view = inflater.inflate(R.layout.activity_onfeet_details, container, false);
        // Without arguments, onFeetImage and arraylist stay null; the adapter then reports 0 pages
        // and setData skips the header.
        if (getArguments() != null) {
            onFeetImage = (MyStyleResponseModel.Images) getArguments().getSerializable("onFeetImageData");
            arraylist = (ArrayList<MyStyleResponseModel.Images>) getArguments().getSerializable("styleArraylist");
            selectedPosition = getArguments().getInt("position", 0);
        }

        init();
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pagerShoesImages.setAdapter(adapter);
        // The page listener is added only after this jump, so it never reports the starting page;
        // the explicit setData below fills the header from onFeetImage instead.
        pagerShoesImages.setCurrentItem(selectedPosition, true);

        setData(onFeetImage);
        pagerShoesImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position comes from the adapter, whose count is arraylist.size(), so it
                // always indexes a valid element.
                setData(arraylist.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each page view is tagged with its Integer position in instantiateItem, and the
                // boxed current index equals that tag; if no page matches, the tap does nothing.
                View currentpagerView = pagerShoesImages.findViewWithTag(pagerShoesImages.getCurrentItem());
                if (currentpagerView != null) {
                    bitmap = screenShot(currentpagerView);
                    bitMapImagePath = saveToInternalStorage(activity, bitmap);
                    shareMessage();
                }

            }
        });
        relBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                Bundle bundle = new Bundle();
                // The release screen receives the event id of the current item as a String under
                // "id".
                bundle.putString("id",String.valueOf(onFeetImage.eventId));
                releaseDetailsFragment.setArguments(bundle);
                activity.switchFragment(releaseDetailsFragment);

            }
        });
        }catch(Exception e){
            // Any failure while wiring the views is only printed, and the layout is still
            // returned, possibly with some listeners missing.
            e.printStackTrace();
        }

        return attachToSwipeBack(view);
    }

    @Override
    public Screen getCode() {
        return Screen.STYLE_DETAIL;
    }
    /*
   * Method for initialize views
   * */
    private void init() {
        ivBack = (ImageButton) view.findViewById(R.id.iv_close);
        ivUserProfile = (ImageView) view.findViewById(R.id.iv_profile_pic);
        tvUserName = (TextView) view.findViewById(R.id.tv_username);
        tvFeetTitle = (TextView) view.findViewById(R.id.tv_feet_title);
        imgShare = (ImageView) view.findViewById(R.id.img_share);
        tvLikes = (TextView) view.findViewById(R.id.tv_likes);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
        relContent = (RelativeLayout) view.findViewById(R.id.rel_content);
        relBuy = (TextView) view.findViewById(R.id.btnBuyNow);
        imgLike = (ImageView) view.findViewById(R.id.imgLike);
        pagerShoesImages = (ViewPager) view.findViewById(R.id.vpPager);
    }

    /*
    * Method for set data on view
    * @Params onfeetimage object
    * */
    public void setData(MyStyleResponseModel.Images onfeetimage) {
        this.onFeetImage = onfeetimage;
        if (onFeetImage != null) {
            relContent.setVisibility(View.VISIBLE);
            Utils.picassoLoadImage(onFeetImage.profileUrl, ivUserProfile);
            // A null or empty username leaves the TextView unchanged; the title below follows the
            // same rule.
            if (!TextUtils.isEmpty(onFeetImage.username))
                tvUserName.setText(onFeetImage.username + "");

            if (!TextUtils.isEmpty(onFeetImage.title))
                tvFeetTitle.setText(onFeetImage.title + "");

            if (onFeetImage.userLike) {
                setLike();
            } else {
                setUnLike();
            }
            likeCount = onFeetImage.likes;
            // Singular or plural label: 0 gives "0 LIKE", 1 gives "1 LIKE", 2 gives "2 LIKES".
            if (likeCount >= 2) {
                tvLikes.setText(likeCount + " LIKES");
            } else {
                tvLikes.setText(likeCount + " LIKE");
            }
        }
    }

    /*
    * Method for like the image
    * */
    public void setLike() {
        // Besides swapping the icon, this sets the flag that likeUnLikeImage and the response
        // handler read.
        isLiked = true;
        imgLike.setImageResource(R.drawable.btn_want_selected_new);
    }

    /*
    * Method for unlike the image
    * */
    public void setUnLike() {
        isLiked = false;
        imgLike.setImageResource(R.drawable.btn_want_black_new);
    }


    /*
    * Toggles the like state of the current image when online and logged in
    * */

    public void likeUnLikeImage() {
        // Offline, the double tap is ignored without any message.
        if (!isConnectingToInternet()) return;

        // The request asks for the opposite of the current state, and it is only sent when
        // checkLoginDialog returns true.
        if (checkLoginDialog()) {
            if (isLiked) {
                onFeetLike(false);
            } else {
                onFeetLike(true);
            }
        }
    }

    /*
    * Method for OnFeet Like
    * @params boolean
    * */

    private void onFeetLike(boolean isLike) {
        // The user id is parsed with Integer.parseInt, which throws NumberFormatException for a
        // null or non-numeric id.
        String userId = getCurrentUserId();
        int id = onFeetImage.id;
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, that is 20 seconds.
        client.setTimeout(20000);
        String wantLink = "https://util-features.example/api/Image/Like";
        OnFeetImageLikeRequestModel requestModel = new OnFeetImageLikeRequestModel();
        requestModel.setImageId(id);
        requestModel.setUserId(Integer.parseInt(userId));
        requestModel.setPlatform("NorneVik");
        requestModel.setLike(isLike);
        Gson gson = new Gson();
        String json = gson.toJson(requestModel);
        Log.d(TAG, "Request-" + json);
        // If encoding fails, se stays null and the post is still issued with it.
        StringEntity se = null;
        try {
            se = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "LIKE URL:-" + wantLink);
        client.post(activity, wantLink, se, "application/json", new OnFeetLikeResponseHandler());
    }


    private class OnFeetLikeResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body returns before anything changes, including the progress wheel.
            if (responseBody == null) return;
            progressWheel.setVisibility(View.GONE);
            String response = new String(responseBody);
            Log.e(TAG, "LIKE RESPONSE-" + response);
            Gson gson = new Gson();
            OnFeetLikeResponseModel modelFeedBack = gson.fromJson(response, OnFeetLikeResponseModel.class);
            if (modelFeedBack.success) {
                // isLiked still holds the state from before the request, so it tells the
                // direction: with isLiked false and likeCount 1, the count becomes 2, the icon
                // turns selected and the label reads "2 LIKES".
                if (isLiked) {
                    // The new count and state are copied back to onFeetImage, so paging away and
                    // back shows them again.
                    likeCount = likeCount - 1;
                    setUnLike();
                } else {
                    likeCount = likeCount + 1;
                    setLike();
                }
                onFeetImage.likes = likeCount;
                onFeetImage.userLike = isLiked;
                if (likeCount >= 2) {
                    tvLikes.setText(likeCount + " LIKES");
                } else {
                    tvLikes.setText(likeCount + " LIKE");
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure the like state and count are left as they were; the error is only logged.
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "ERROR-" + error.getMessage());
            Log.e(TAG, "STATUS CODE-" + statusCode);
            error.printStackTrace();
        }


    }

    /*
    * Method for Share message to social sites
    * */
    private void shareMessage() {
        // This path is only logged; the shared file comes from bitMapImagePath.
        String imagePath = "";
        try {
            imagePath = onFeetImage.imageUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "image_path:" + imagePath);
        BranchUniversalObject buo = new BranchUniversalObject();
        try {
            // If building the object throws, buo stays the empty object created just above.
            buo = new BranchUniversalObject()
                    .setContentDescription("")
                    .setTitle(onFeetImage.title)
                    .setContentImageUrl(onFeetImage.imageUrl)
                    .addContentMetadata("content", "")
                    .addContentMetadata("date", onFeetImage.created)
                    .addContentMetadata("link", "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        LinkProperties linkProperties = new LinkProperties();
        try {
            linkProperties = new LinkProperties()
                    .setFeature("share")
                    .setAlias(Utils.getRandomString())
                    .setChannel("facebook")
                    .addControlParameter("$fallback_url", "")
                    .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.nornevik.android");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Link creation is asynchronous; the chooser opens only from this callback, once url and
        // error are delivered.
        buo.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (activity != null) {
                    String message = "";
                    try {
                        message = onFeetImage.title + " via @nornevik #KoFapp ";
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // FileProvider.getUriForFile throws IllegalArgumentException unless the
                    // authority matches a declared provider whose paths cover the saved file.
                    Uri screenshotUri = FileProvider.getUriForFile(activity,
                            "com.example.android.fileprovider",
                            new File(bitMapImagePath));
                    if (activity != null) {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        sharingIntent.setType("image/jpg");
                        // Lets the receiving app read the content URI without storage permission.
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sharingIntent, "Send"));
                    }
                }
            }
        });
    }

    public Bitmap screenShot(View view) {
        // A page with zero width or height makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out again at its current bounds, then draws it onto the bitmap-backed
        // canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }




    /**
     * Returns the written file path, or null only when the target directory cannot be made a
     * directory; if writing throws, the path is still returned.
     */
    public String saveToInternalStorage(Context context, Bitmap bitmapImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = android.os.Environment
                .getExternalStorageDirectory()
                + File.separator
                + "KOF";
        Debug.e(TAG, "savedImageDirectory-" + path);
        // Names use second precision (yyyyMMdd_HHmmss), so two saves within one second get the
        // same name and the second overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String imagename = currentDateandTime + ".png";
        String filename = path + File.separator + imagename;
        Debug.e(TAG, "filename-" + filename);
        new File(context.getCacheDir(), filename);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            File currentFile = new File(path + File.separator);
            if (!currentFile.exists()) {
                currentFile.mkdirs();
            }
            if (currentFile.isDirectory()) {
                FileOutputStream fo = new FileOutputStream(filename);
                BufferedOutputStream bos = new BufferedOutputStream(fo);
                bos.write(bytes.toByteArray());
                bos.flush();
                // Flushes the data to the device before the share reads the file.
                fo.getFD().sync();
                bos.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }


    /**
     * Builds one page per list element, each showing a thumbnail that reacts to a double tap.
     */
    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public int getCount() {
            // Zero pages when the list was not supplied.
            return arraylist != null ? arraylist.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.item_viewpager, null);
            try {
                ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgShoes);
                if (arraylist != null && arraylist.size() > 0) {
                    Utils.picassoLoadImage(arraylist.get(position).thumbUrl, imgPhoto);
                }
                // Single taps do nothing; a double tap toggles the like of onFeetImage, the item
                // last set by setData.
                imgPhoto.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        likeUnLikeImage();
                    }
                });
                // The position tag lets the share handler find the current page view.
                view.setTag(position);

                // Index 0 puts the new page first among the container's children; the pager places
                // it by position.
                container.addView(view, 0);
            } catch (Exception exception) {

                exception.printStackTrace();
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Debug.e(TAG,"onPageScrolled====");
        }

        @Override
        public void onPageSelected(int position) {
            Debug.e(TAG,"onPageSelected===="+position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "MyStyleDetails Activity");
        // Logs a screen_view event to AppsFlyer each time the fragment resumes, including on
        // return from the share chooser.
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

}

/*
 * Shows the detail page for one giveaway: it reads a contest id from the fragment arguments, asks
 * the server for that contest on every resume through getJsonData with request id 6, and fills the
 * page in apiResponse once Gson has parsed the reply. The parsed record is kept in itemContest,
 * and the share buttons, the enter-contest flow and the earn-more-entries navigation all read it,
 * so they depend on a successful response having arrived. The share buttons sit in a slide-up
 * action sheet whose open state is tracked by flag, and the selected pager page in position
 * decides which image is shared: page 0 is the master image and page n is images[n-1]. Entering
 * posts to the server, and EnterContestResponseHandler then switches the button row between the
 * enter, entered and pending states. Turning the device to either landscape orientation replaces
 * this screen with a full-image view of the same image list.
 */
package com.nornevik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.nornevik.adapter.ImagePagerAdapter;
import com.nornevik.android.R;
import com.nornevik.android.TwitterWebviewActivity;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.ContestDetailsResponseModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.OrientationManager;
import com.nornevik.utills.ProgressWheel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrientationListener so rotation can open the full-image screen, and OnApiResponse so
 * the contest fetch started through getJsonData reports back here; activity is the host
 * BaseActivity that FragmentBase supplies.
 */
public class ContestDetailFragment extends FragmentBase<BaseActivity> implements OrientationManager.OrientationListener, OnApiResponse {

    private static final String TAG = ContestDetailFragment.class.getName();
    /**
     * Cached root view: onCreateView hands it back when it is already set, so the layout is
     * inflated and the listeners are bound only once for each fragment instance.
     */
    private View view;
    /**
     * Contest id read from the "id" argument; it stays null when no arguments were given and is
     * sent that way in the detail request.
     */
    private String itemId = null;
    /**
     * Contest record from the last successful detail response; null until apiResponse parses a
     * reply with success 1 and a data object.
     */
    private ContestDetailsResponseModel.Data itemContest;
    private ViewPager pagerContestImages;
    private TextView txtShoesDescription, txtShoesName, txtEventDate, txtCoins, txtEntrants, btnhide, btnshow, txtpercentage;
    private RelativeLayout btnentered;
    private ScrollView scrollView;
    private LinearLayout llContent, action_sheet;
    private ImageButton btnpending;
    private ProgressWheel progressWheel;
    private ImageButton btnBack, btnUserEntry, btnShare, btnTwitter, btnFacebook, btnInstagram, btnEmail, btnChat, btnEnterContest;
    private SimpleViewPagerIndicator pageIndicator;
    private ImageView ivEntered;
    private TextView tvEarnMoreEntries;
    /**
     * Image list handed to FullImageFragment on rotation, with the master image first and the
     * extra images after it; null until a response contains at least one image.
     */
    private ArrayList<String> itemShoesImages;
    private OrientationManager orientationManager;
    /**
     * Index of the pager page last selected by the user; 0 is the master image. Only
     * onPageSelected changes it, so it stays 0 until a page change is reported.
     */
    private int position;
    /**
     * True while the share action sheet is closed. Each share button and the cancel button hide
     * the sheet and set it back to true, so the next Share tap opens the sheet again.
     */
    private boolean flag = true;
    private Button cancel;
    private ProgressBar progressBar1;
    /**
     * Receives activity results forwarded from onActivityResult, which lets the Facebook share
     * dialog deliver its outcome to the callback registered in loginToFacebookAndPost.
     */
    CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view skips re-inflation, so widget state such as the sheet's
        // visibility and the pager page carries over when the view is shown again.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.activity_contest_details, container, false);

        try {
            // Registers this fragment for orientation callbacks; it is enabled here and again in
            // onResume, and disabled in onPause.
            orientationManager = new OrientationManager(activity, 3, this);
            orientationManager.enable();

            if (getArguments() != null) {
                itemId = getArguments().getString("id");
            }
            // Every widget field is null until this runs, so the listener setup below must come
            // after it.
            initWidgets();

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            pagerContestImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float v, int i2) {

                }

                @Override
                public void onPageSelected(int pos) {
                    // Share handlers read this index to choose which image URL to send.
                    position = pos;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            btnUserEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button can be tapped before the detail response arrives, so the null
                    // check keeps navigation from starting without a record.
                    if (itemContest != null) {
                        gotoEarnMoreEntries(itemContest);
                    }
                }
            });

            btnentered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemContest != null) {
                        gotoEarnMoreEntries(itemContest);
                    }
                }
            });

            btnEnterContest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog opens only when checkLoginDialog returns true. The
                    // message embeds require_coins, so a value of 50 reads "...requires 50 coins".
                    // Passing false makes the Yes button call enterContest rather than open the
                    // purchase screen.
                    if (checkLoginDialog()) {
                        showEnterContestDialog(activity, "Enter Giveaway", "Are you sure you want to enter? This giveaway requires " + itemContest.require_coins + " coins", false);
                    }
                }
            });

            btnTwitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the sheet with the slide-down animation and resets flag before
                    // sharing starts, which matches what the Share toggle expects.
                    Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(a4);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;
                    // The Twitter path first asks the server for the share text;
                    // ShareSneakerResponseHandler then opens the web view activity with the status
                    // and image.
                    if (isConnectingToInternet()) {
                        progressWheel.setVisibility(View.VISIBLE);
                        shareSneakerHeads();
                    }
                }
            });
            btnFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(a4);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;
                    // The Facebook path goes straight to the SDK share dialog; no server call is
                    // made first.
                    if (isConnectingToInternet()) {
                        loginToFacebookAndPost();
                    }
                }
            });
            btnInstagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(a4);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;
                    try {
                        // Instagram path: the selected image is downloaded and written as a JPEG
                        // at quality 95 into a temporary file on external storage, then sent to
                        // the Instagram app with a caption through ACTION_SEND.
                        if (isInstagramInstalled()) {
                            File file = File.createTempFile("temp_instagram_SneakerApp", ".jpg", Environment.getExternalStorageDirectory());
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            String mcInt = "Just entered to Win Free " + itemContest.contest_name + " on @SneakerApp App #FreeKicksFragment ";
                            URL url;
                            // The pager list puts the master image first, so a page index maps to
                            // images[position - 1] for every page after 0; for example, page 2
                            // shares images.get(1).
                            if (position == 0) {
                                url = new URL(itemContest.master_image);
                            } else {
                                url = new URL(itemContest.images.get(position - 1));
                            }
                            Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);

                            Debug.i("asds", file.length() + "," + file.getAbsolutePath());
                            // The stream is flushed and closed before the intent is sent, so the
                            // receiving app reads a complete file.
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // The bitmap is no longer needed once it has been compressed to the
                            // file, so its pixel memory is released.
                            bitmap.recycle();
                            Intent share = new Intent(Intent.ACTION_SEND);

                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            share.putExtra(Intent.EXTRA_TEXT, mcInt);

                            // Naming the package sends the intent to that one app instead of
                            // showing a chooser.
                            share.setPackage("com.instagram.android");
                            startActivity(share);
                            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        } else {
                            // Shown when isInstagramInstalled finds no package with that name.
                            Toast.makeText(activity, "Instagram Application is not installed in your device", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btnChat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(a4);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;

                    // Chat path: ACTION_VIEW with the mms-sms type opens the messaging app with
                    // sms_body filled in; any failure to start an activity is reported with a
                    // toast.
                    String mcInt = "Just entered to Win Free " + itemContest.contest_name + " on @SneakerApp App #FreeKicksFragment via http://sneakerapp.example";
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("sms_body", mcInt);
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Sorry no Messaging support found", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(a4);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;

                    final String mcInt = "Just entered to Win Free " + itemContest.contest_name + " on @SneakerApp App #FreeKicksFragment via http://sneakerapp.example";
                    try {
                        // Email path: the image is saved to a temporary file the same way as for
                        // Instagram, then attached to a text/html send intent. The subject is the
                        // contest name followed by " Start on " and cont_startdate.
                        File file = File.createTempFile("temp_email_SneakerApp", ".jpg", Environment.getExternalStorageDirectory());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        URL url;
                        if (position == 0) {
                            url = new URL(itemContest.master_image);
                        } else {
                            url = new URL(itemContest.images.get(position - 1));
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);

                        Debug.i("asds", file.length() + "," + file.getAbsolutePath());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bitmap.recycle();
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, itemContest.contest_name + " Start on " + itemContest.cont_startdate);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, mcInt);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        // The chooser lets the user pick any app that accepts the send intent,
                        // rather than one fixed mail client.
                        startActivity(Intent.createChooser(emailIntent, "Send E-mail using"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // flag true means the sheet is closed, so a tap opens it; otherwise the same
                    // tap closes it.
                    if (flag) {
                        // Open the panel
                        Animation a3 = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
                        action_sheet.startAnimation(a3);
                        action_sheet.setVisibility(View.VISIBLE);
                        flag = false;
                    } else {
                        // Close the panel
                        Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                        action_sheet.startAnimation(a4);
                        action_sheet.setVisibility(View.GONE);
                        flag = true;
                    }
                }
            });

            btnshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnshow.setVisibility(View.GONE);
                    btnhide.setVisibility(View.VISIBLE);
                    // Show and hide swap visibility so that only one of them is visible at a time.
                    // Show lifts the description's line limit, and hide puts the limit back at 3
                    // lines.
                    txtShoesDescription.setMaxLines(Integer.MAX_VALUE);
                }
            });
            btnhide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnhide.setVisibility(View.GONE);
                    btnshow.setVisibility(View.VISIBLE);
                    txtShoesDescription.setMaxLines(3);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the sheet the same way the share buttons do, keeping flag in
                    // step with the sheet's visibility.
                    Animation a4 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(a4);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Created outside the try block, so it exists even when widget setup throws;
        // loginToFacebookAndPost and onActivityResult both need it.
        callbackManager = CallbackManager.Factory.create();

        /******---------AppsFlyer Analytics---------******/
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // These analytics events are sent when the view is first built; because the cached view
        // returns early, they fire once per fragment instance and not on each display.
        eventValue.put("Screen_Name", "FreeKicksListing");
        AppsFlyerLib.getInstance().trackEvent(activity, "Screen_View", eventValue);

        Map<String, Object> eventValue1 = new HashMap<String, Object>();
        eventValue1.put("Type", "Open");
        AppsFlyerLib.getInstance().trackEvent(activity, "FreeKicks", eventValue1);

        return view;
    }

    /**
     * Identifies this screen to FragmentBase and the host activity.
     */
    @Override
    public Screen getCode() {
        return Screen.CONTEST_DETAIL;
    }

    /**
     * Passes the whole contest record under "data" as a Serializable, so the earn-more-entries
     * screen gets it without fetching it again.
     */
    public void gotoEarnMoreEntries(ContestDetailsResponseModel.Data item) {
        EarnMoreEntriesFragment fragmentEarn = new EarnMoreEntriesFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        fragmentEarn.setArguments(args);
        activity.switchFragment(fragmentEarn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the superclass handles the result, the same result is forwarded to the Facebook
        // callback manager so the share callback registered below receives it.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shares a link to the currently selected image. A successful share calls
     * addCoinsAfterSharing("facebook") to reward the user, a cancel does nothing, and an error
     * shows the SDK's message in a toast.
     */
    public void loginToFacebookAndPost() {
        try {
            ShareFeedContent content = new ShareFeedContent.Builder()
                    .setLink(position == 0 ? itemContest.master_image : itemContest.images.get(position - 1))
                    .build();
            // A new dialog is built on each call and registers its callback on the shared
            // callbackManager; AUTOMATIC mode lets the SDK choose how the dialog is shown.
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback
                    (callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    addCoinsAfterSharing("facebook");
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(FacebookException error) {
                                    Toast.makeText(getActivity(), error.getLocalizedMessage() + "", Toast.LENGTH_SHORT).show();
                                }
                            });

            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every widget field from the cached view. The scroll view and content stay hidden
     * until apiResponse reveals them, and the entered icon and its label start out visible.
     */
    private void initWidgets() {
        btnUserEntry = view.findViewById(R.id.btn_user_entry);
        btnShare = view.findViewById(R.id.btnShare);
        btnpending = view.findViewById(R.id.btnpending);
        txtpercentage = view.findViewById(R.id.txtpercentage);
        scrollView = view.findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);
        llContent = view.findViewById(R.id.ll_content);
        llContent.setVisibility(View.GONE);
        txtShoesDescription = view.findViewById(R.id.txtShoesDescription);
        txtShoesName = view.findViewById(R.id.txtShoesName);
        txtEventDate = view.findViewById(R.id.txtEventDate);
        txtCoins = view.findViewById(R.id.txtCoins);
        txtEntrants = view.findViewById(R.id.txt_entrants);
        action_sheet = view.findViewById(R.id.action_sheet);
        cancel = view.findViewById(R.id.cancel);
        btnshow = view.findViewById(R.id.btnshow);
        btnhide = view.findViewById(R.id.btnhide);
        progressWheel = view.findViewById(R.id.progressBar1);
        progressBar1 = view.findViewById(R.id.progressBar);
        btnBack = view.findViewById(R.id.btnBack);
        pagerContestImages = view.findViewById(R.id.pagerShoesImages);
        pageIndicator = view.findViewById(R.id.pageIndicator);
        btnEnterContest = view.findViewById(R.id.btnEnterContest);
        btnentered = view.findViewById(R.id.btnchechContest);
        btnTwitter = view.findViewById(R.id.btnTwitter);
        btnFacebook = view.findViewById(R.id.btnFacebook);
        btnInstagram = view.findViewById(R.id.btnInstagram);
        btnEmail = view.findViewById(R.id.btnEmail);
        btnChat = view.findViewById(R.id.btnChat);
        ivEntered = view.findViewById(R.id.iv_entered);
        tvEarnMoreEntries = view.findViewById(R.id.tv_earn_more_entries);
        ivEntered.setVisibility(View.VISIBLE);
        tvEarnMoreEntries.setVisibility(View.VISIBLE);
    }

    @Override
    public void apiResponse(String json, int requestId) {
        try {
            // Any response, whatever its request id, reveals the content and stops the progress
            // wheel; only request id 6, the one getContestDetails sends, is parsed.
            scrollView.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            if (requestId == 6 && json != null) {
                Log.e(TAG, "CONTEST DETAIL RESPONSE-" + json);
                Gson gson = new Gson();
                ContestDetailsResponseModel details = gson.fromJson(json, ContestDetailsResponseModel.class);
                // success 1 marks usable data; for any other value the server's error text is
                // shown in a toast.
                if (details.success == 1) {
                    itemContest = details.data;
                    if (itemContest != null) {
                        /******---------AppsFlyer Analytics---------******/
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("contest_name", itemContest.contest_name);
                        eventValue.put("required_coins", itemContest.require_coins);
                        eventValue.put("total_enteries", itemContest.total_enteries);
                        eventValue.put("contest_start_date", itemContest.cont_startdate);
                        eventValue.put("user_id", getCurrentUserId());
                        eventValue.put("user_entered", itemContest.user_exsist);
                        eventValue.put("type", "contest");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_content_view", eventValue);

                        // Completion percent is coin_pool times 100 divided by target_coin using
                        // integer division; for example, a pool of 250 with a target of "1000"
                        // gives 25 and "25% COMPLETE". The bar and label are hidden when the pool
                        // is 0 or the target is empty.
                        if (itemContest.coin_pool != 0 && !itemContest.target_coin.equalsIgnoreCase("")) {
                            int percent = (itemContest.coin_pool * 100) / Integer.valueOf(itemContest.target_coin);
                            progressBar1.setVisibility(View.VISIBLE);
                            txtpercentage.setVisibility(View.VISIBLE);
                            progressBar1.setProgress(percent);
                            progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_green));
                            txtpercentage.setText(percent + "% COMPLETE");
                        } else {
                            progressBar1.setVisibility(View.GONE);
                            txtpercentage.setVisibility(View.GONE);
                        }
                        txtShoesName.setText(itemContest.contest_name.toUpperCase());
                        // The end date is parsed with the yyyy-MM-dd pattern and shown in MMM. dd,
                        // yyyy form in upper case. An empty string or a parse failure leaves date
                        // null, and the date label keeps its previous text.
                        String strDate = itemContest.cont_enddate;
                        Date date = null;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat newformatter = new SimpleDateFormat("MMM. dd, yyyy");
                        try {
                            if (!strDate.equalsIgnoreCase("")) {
                                date = formatter.parse(strDate);
                            }
                            Debug.e("", "Date ->" + date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            txtEventDate.setText("ENDING " + newformatter.format(date).toUpperCase());
                        }
                        txtCoins.setText(itemContest.require_coins + " COINS TO ENTER");
                        txtEntrants.setText(itemContest.total_enteries + " Entrants");
                        txtShoesDescription.setText(itemContest.termsandcondition + "\n");

                        // The master image goes first and the extra images follow it; share
                        // handlers rely on this order when they map position to a URL.
                        ArrayList<String> shoesImages = new ArrayList<>();
                        shoesImages.clear();
                        if (itemContest.master_image != null) {
                            shoesImages.add(itemContest.master_image);
                        }
                        if (itemContest.images.size() > 0) {
                            shoesImages.addAll(itemContest.images);
                        }
                        // The pager, indicator and itemShoesImages are replaced only when at least
                        // one image exists; otherwise the previous adapter stays in place.
                        if (shoesImages.size() > 0) {
                            itemShoesImages = new ArrayList<>();
                            itemShoesImages = shoesImages;
                            ImagePagerAdapter adapterProductImage = new ImagePagerAdapter(activity, shoesImages);
                            pagerContestImages.setAdapter(adapterProductImage);
                            pagerContestImages.setCurrentItem(0, true);
                            pageIndicator.setViewPager(pagerContestImages);
                            pageIndicator.notifyDataSetChanged();
                        }
                        //Check User Entered Flow
                        if (isLogin()) {
                            // For a logged-in user, user_exsist 1 shows entered when open is "Y"
                            // and pending when it is "N"; user_exsist 0 or a logged-out user shows
                            // the enter button. Any other combination leaves the buttons as they
                            // were.
                            if (itemContest.user_exsist == 1) {
                                if (itemContest.open.equalsIgnoreCase("Y")) {
                                    userEntered();
                                } else if (itemContest.open.equalsIgnoreCase("N")) {
                                    winnerPending();
                                }
                            } else if (itemContest.user_exsist == 0) {
                                userNotExist();
                            }
                        } else {
                            userNotExist();
                        }
                    }
                } else {
                    Toast.makeText(activity, details.error, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestTimeout(int requestId) {
        // On a timeout or an HTTP error only the wheel is hidden; the content stays hidden on a
        // first load because apiResponse is never called.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void apiResponseError(int requestId, int statusCode) {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Together with userEntered and winnerPending, this makes exactly one of the enter button, the
     * entered control and the pending control visible.
     */
    public void userNotExist() {
        btnEnterContest.setVisibility(View.VISIBLE);
        btnentered.setVisibility(View.GONE);
        btnpending.setVisibility(View.GONE);
    }

    public void userEntered() {
        btnEnterContest.setVisibility(View.GONE);
        btnentered.setVisibility(View.VISIBLE);
        btnpending.setVisibility(View.GONE);
    }

    public void winnerPending() {
        btnEnterContest.setVisibility(View.GONE);
        btnentered.setVisibility(View.GONE);
        btnpending.setVisibility(View.VISIBLE);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when no package with that name is installed,
     * and that is the only exception treated as "not installed".
     */
    private boolean isInstagramInstalled() {
        PackageManager packageManager = activity.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getApplicationInfo("com.instagram.android", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Posts {id, user_id} as JSON with a 30-second timeout, and EnterContestResponseHandler
     * handles the reply. The contest id comes from itemContest, so this runs only after details
     * have loaded.
     */
    private void enterContest() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", itemContest.id);
            jsonParams.put("user_id", getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "https://app.sneakerapp.example/app/api/v3/freekicks/enteruser");
        Log.e("Input Params", jsonParams.toString());
        client.post(activity, "https://app.sneakerapp.example/app/api/v3/freekicks/enteruser", entity, "application/json", new EnterContestResponseHandler());
    }

    /**
     * Posts with no body and the query flag set to 1 through the %1$s placeholder; the reply
     * carries the share text used to build the tweet.
     */
    private void shareSneakerHeads() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        String url = String.format("http://app.sneakerapp.example/app/api/Postmaster/GetInviteSneaker?flag=%1$s", 1);
        Log.e("Url", url);
        client.post(activity, url, null, new ShareSneakerResponseHandler());
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Both landscape directions open the full-image screen with the current image list;
        // portrait and any other value are ignored.
        switch (screenOrientation) {
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                FullImageFragment fragmentFullImage = new FullImageFragment();
                Bundle args = new Bundle();
                args.putSerializable("data", itemShoesImages);
                fragmentFullImage.setArguments(args);
                activity.switchFragment(fragmentFullImage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationManager != null) {
            orientationManager.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail record is fetched again on every resume, so coming back from the enter,
        // purchase or earn-more screens refreshes the counts and button state. The wheel is shown
        // first, and getContestDetails hides it again when offline.
        progressWheel.setVisibility(View.VISIBLE);
        getContestDetails();
        /******---------AppsFlyer Analytics---------******/
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name", "Contest Detail");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
        if (orientationManager != null) {
            orientationManager.enable();
        }
    }

    /**
     * Returns early and hides the wheel when offline. Otherwise it sends {id, user_id} through
     * getJsonData with request id 6 and this fragment as the callback, which is the id apiResponse
     * checks for.
     */
    private void getContestDetails() {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", itemId);
            jsonParams.put("user_id", getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", jsonParams.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "https://app.sneakerapp.example/app/api/v3/freekicks/view");
        Log.e(TAG, "CONTEST DETAILS URL-" + "https://app.sneakerapp.example/app/api/v3/freekicks/view");
        getJsonData(ContestDetailFragment.this, 6, "https://app.sneakerapp.example/app/api/v3/freekicks/view", entity);
    }

    /**
     * Used both for the entry confirmation and for the insufficient-coins prompt;
     * isInsufficientCoins decides whether Yes opens the purchase screen or calls enterContest. It
     * returns early when the activity is finishing, so no dialog is shown then.
     */
    private void showEnterContestDialog(Context context, String title, String msg, final boolean isInsufficientCoins) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            final Dialog alertDialogs = new Dialog(context);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.layout_custom_yes_no);

            if (alertDialogs.getWindow() != null) {
                // A ColorDrawable of colour 0 is fully transparent, so only the custom layout's
                // own background is visible.
                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // The window is sized to 6/7 of the screen width and 4/5 of its height with
                // integer arithmetic; for example, 1080 by 1920 pixels gives 925 by 1536.
                alertDialogs.getWindow().setLayout((6 * screenWidth) / 7, (4 * screenHeight) / 5);
                alertDialogs.getWindow().setGravity(Gravity.CENTER);
            }
            TextView txtaltTitle = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView txtaltmsg = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);
            TextView btnyes = (TextView) alertDialogs.findViewById(R.id.txt_yes);
            TextView btnNo = (TextView) alertDialogs.findViewById(R.id.txt_no);

            txtaltTitle.setText(title);
            txtaltmsg.setText(msg);
            // The dialog cannot be cancelled, so only Yes or No closes it.
            alertDialogs.setCancelable(false);
            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogs.dismiss();
                    if (isInsufficientCoins) {
                        activity.switchFragment(new PurchaseCoinFragment());
                    } else {
                        if (isConnectingToInternet()) {
                            progressWheel.setVisibility(View.VISIBLE);
                            enterContest();
                        }
                    }
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogs.dismiss();
                }
            });
            alertDialogs.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads "success" as a string. "0" carries error text matched case-insensitively, "1" means
     * the user joined and includes the new coin balance, and "2" covers contests that can no
     * longer be entered. An error text that matches no branch changes nothing beyond hiding the
     * wheel.
     */
    private class EnterContestResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);
            if (responseBody != null) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody));
                    Log.e(TAG, "EnterContest RESPONSE-" + response.toString());
                    String coins;
                    if (response.has("success")) {
                        try {
                            switch (response.getString("success")) {
                                case "0":
                                    if (response.getString("error").equalsIgnoreCase("The coins are not available.")) {
                                        // Reopens the same dialog with isInsufficientCoins true,
                                        // so its Yes button goes to the coin purchase screen.
                                        showEnterContestDialog(activity, "Insufficient Coins", "You don't have sufficient sneaker coins to join this giveaway, would you like to get some?", true);
                                    } else if (response.getString("error").equalsIgnoreCase("Error Storing data")) {
                                        Toast.makeText(activity, "Error Occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                                    } else if (response.getString("error").equalsIgnoreCase("User already participated.")) {
                                        Toast.makeText(activity, "User already participated.", Toast.LENGTH_SHORT).show();
                                        // The server reports an existing entry, so the page
                                        // switches to the entered state as if this entry had
                                        // succeeded.
                                        ivEntered.setImageResource(R.drawable.icon_red);
                                        tvEarnMoreEntries.setText("ENTERED");
                                        btnentered.setVisibility(View.VISIBLE);
                                        btnEnterContest.setVisibility(View.GONE);
                                    }
                                    break;
                                case "1":
                                    // The new balance is stored as a string under COINS in the
                                    // COIN_MANAGE preferences; apply() writes it asynchronously.
                                    coins = response.getString("coin");
                                    showOkDialog(activity, "Confirmation", "You have successfully joined this giveaway");
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("COIN_MANAGE", Context.MODE_PRIVATE).edit();
                                    editor.putString("COINS", coins);
                                    editor.apply();
                                    btnEnterContest.setVisibility(View.GONE);
                                    btnentered.setVisibility(View.VISIBLE);
                                    break;
                                case "2":
                                    if (response.getString("error").equalsIgnoreCase("Target Coin Already Reached.")) {
                                        showOkDialog(activity, "", "Sorry, Target Coin Already Reached.");
                                        ivEntered.setImageResource(R.drawable.icon_red);
                                        tvEarnMoreEntries.setText("ENTERED");
                                        btnEnterContest.setVisibility(View.GONE);
                                        btnentered.setVisibility(View.VISIBLE);
                                    } else if (response.getString("error").equalsIgnoreCase("The contest is over waiting.")) {
                                        // For a finished contest the entered icon and label are
                                        // hidden and the entered button takes the pending
                                        // background, instead of showing btnpending.
                                        ivEntered.setVisibility(View.GONE);
                                        tvEarnMoreEntries.setVisibility(View.GONE);
                                        btnentered.setBackground(getResources().getDrawable(R.drawable.android_winner_pendding));
                                        btnEnterContest.setVisibility(View.GONE);
                                        btnentered.setVisibility(View.VISIBLE);
                                        showOkDialog(activity, "", "Sorry, The contest is over");
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The failure is only logged and the wheel hidden; the user sees no message.
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            progressWheel.setVisibility(View.GONE);
            error.printStackTrace();
        }
    }

    /**
     * On success "1" it builds a status for TwitterWebviewActivity. A non-empty
     * twitter_cust_message is used as the status, with the selected image URL only when
     * image_allow is "1" and otherwise a NoURL extra. An empty custom message gets a default
     * status built from the contest name and twitter_id_message, together with the image URL.
     */
    private class ShareSneakerResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Hides the progress dialog managed by the base class before the response is
                // parsed.
                hideProgressDialog();
                String response = new String(responseBody);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    if (json.has("success") && json.getString("success").equals("1")) {
                        JSONObject data = json.getJSONObject("data");
                        try {
                            String id_message = data.getString("twitter_id_message");
                            String cust_message = data.getString("twitter_cust_message");

                            if (!cust_message.equals("")) {
                                if (data.getString("image_allow").equals("1")) {
                                    Intent twitter = new Intent(activity, TwitterWebviewActivity.class);
                                    twitter.putExtra("STATUS", cust_message);
                                    if (position == 0) {
                                        twitter.putExtra("URL", itemContest.master_image);
                                    } else {
                                        twitter.putExtra("URL", itemContest.images.get(position - 1));
                                    }
                                    startActivity(twitter);
                                } else {
                                    Intent twitter = new Intent(activity, TwitterWebviewActivity.class);
                                    twitter.putExtra("STATUS", cust_message);
                                    twitter.putExtra("NoURL", "");
                                    startActivity(twitter);
                                }
                            } else {
                                // Default status text: the contest name is trimmed and
                                // twitter_id_message is appended.
                                String mcInt = "Entered to Win #FreeKicksFragment " + itemContest.contest_name.trim() + " on sneakerapp.example " + id_message;
                                Intent twitter = new Intent(activity, TwitterWebviewActivity.class);
                                twitter.putExtra("STATUS", mcInt);
                                if (position == 0) {
                                    twitter.putExtra("URL", itemContest.master_image);
                                } else {
                                    twitter.putExtra("URL", itemContest.images.get(position - 1));
                                }
                                startActivity(twitter);
                            }
                            // Applies the slide transition to whichever of the three intents was
                            // started.
                            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            // The failure is logged and the progress dialog hidden; no share screen opens.
            hideProgressDialog();
            error.printStackTrace();
        }
    }
}

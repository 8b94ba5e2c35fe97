/*
 * Shows the details of one finished contest. It reads a contest id from the fragment arguments and
 * posts it to the winners endpoint. Gson parses the JSON reply into listEntered, which then fills
 * the winner name, shoe name, end date and an image pager. A bottom action sheet, toggled by the
 * share button and tracked by flag, offers Instagram, SMS, e-mail and Facebook sharing, and each
 * option hides the sheet first. An OrientationManager is enabled on resume and disabled on pause;
 * while enabled, turning the device to landscape opens a full-screen image fragment.
 */
package com.nornevik.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.WinnerDetailsModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.OrientationManager;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrientationListener so the OrientationManager created in onCreateView can call
 * onOrientationChange with each new screen orientation.
 */
public class WinnerEnteredDetailFragment extends FragmentBase<BaseActivity> implements OrientationManager.OrientationListener {
    private static final String TAG = WinnerEnteredDetailFragment.class.getName();
    /**
     * The inflated layout is kept across view recreation, so onCreateView builds the widgets,
     * listeners and detail request only once per fragment instance.
     */
    private View view;
    /**
     * Contest id taken from the "id" argument; it stays 0 when there are no arguments or the key
     * is absent.
     */
    private int winnerId;
    private ImageView imgProfilePic, imgTweet;
    private TextView txtWinnerName, txtShoesName, txtEndDate;
    private ImageButton btnBack, btnFacebook, btnInstagram, btnEmail, btnChat, btnShare;
    private Button cancel;
    private LinearLayout action_sheet;
    private OrientationManager orientationManager;
    private ViewPager pagerShoesImages;
    private SimpleViewPagerIndicator pageIndicator;
    private ImagePagerAdapter mViewPagerAdapter;
    /**
     * Stays null until the detail request succeeds; the share handlers, the Facebook post and the
     * landscape switch all read it.
     */
    private WinnerDetailsModel.Data listEntered;
    /**
     * True while the action sheet is hidden; the share button flips it, and every sheet option
     * sets it back to true as it hides the sheet.
     */
    private boolean flag = true;
    /**
     * Receives activity results through onActivityResult so that the callback registered in
     * loginToFacebookAndPost learns how the share dialog ended.
     */
    CallbackManager callbackManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view skips re-inflation and a second network request when the
        // fragment's view is created again.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.activity_winner_details, container, false);
        // Built with the activity, the normal sensor delay and this fragment as listener; it is
        // enabled here and again in each onResume.
        orientationManager = new OrientationManager(activity, SensorManager.SENSOR_DELAY_NORMAL, this);
        orientationManager.enable();

        if (getArguments() != null) {
            winnerId = getArguments().getInt("id", 0);
        }

        // With no usable id (missing arguments or an id of 0), the activity is asked to go back.
        if (winnerId == 0)
            activity.onBackPressed();


        // Widget lookup has to come before the request and the listener setup, because both use
        // the view fields it assigns.
        initWidgets();
        getWinnerDetail();


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the sheet hidden, it slides up and becomes visible; otherwise it slides
                // down and is hidden, and flag records the new state.
                if (flag) {
                    Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
                    action_sheet.startAnimation(slide_up);
                    action_sheet.setVisibility(View.VISIBLE);
                    flag = false;
                } else {
                    Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(slide_up);
                    action_sheet.setVisibility(View.GONE);
                    flag = true;
                }
            }
        });

        // This image only closes the action sheet.
        imgTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                action_sheet.startAnimation(slide_up);
                action_sheet.setVisibility(View.GONE);
                flag = true;
            }
        });

        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                action_sheet.startAnimation(slide_up);
                action_sheet.setVisibility(View.GONE);
                flag = true;

                try {

                    // The message text is built on the UI thread, and only the image download runs
                    // on the worker thread below.
                    if (isInstagramInstalled()) {
                        final String textMessage = "Just entered to Win Free " + listEntered.contest_name + " on @SneakerDrop App #FreeKicksFragment";

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // createTempFile inserts random characters between the prefix
                                    // and ".jpg", so repeated shares write separate files in the
                                    // external storage root.
                                    final File file = File.createTempFile("temp_instagram_SneakerDrop", ".jpg", Environment.getExternalStorageDirectory());
                                    FileOutputStream out = new FileOutputStream(file);
                                    // The contest image URL is opened and decoded straight from
                                    // the network stream, so this must stay off the main thread.
                                    URL url = new URL(listEntered.master_iphone_image);
                                    Bitmap bmp = BitmapFactory.decodeStream(url.openStream());

                                    // Quality 95 re-encodes the downloaded bitmap as a nearly
                                    // lossless JPEG. The stream is then flushed and closed before
                                    // the file is handed to another app.
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                                    Log.i("asds", "" + file.length() + "" + "," + file.getAbsolutePath());
                                    out.flush();
                                    out.close();
                                    bmp.recycle();

                                    // Starting an activity from the worker thread is avoided by
                                    // posting back to the UI thread once the file is written.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent share = new Intent(Intent.ACTION_SEND);
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                                share.putExtra(Intent.EXTRA_TEXT, textMessage);
                                                // Limiting the intent to the Instagram package sends
                                                // it straight there with no chooser; any failure to
                                                // start is only logged.
                                                share.setPackage("com.instagram.android");
                                                activity.startActivity(share);
                                                activity.overridePendingTransition(R.anim.trans_left_in,
                                                        R.anim.trans_left_out);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else
                        Toast.makeText(activity, "Instagram Application is not installed in your device", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                action_sheet.startAnimation(slide_up);
                action_sheet.setVisibility(View.GONE);
                flag = true;

                // Until the details have loaded there is no contest name, so nothing is sent.
                if (listEntered == null)
                    return;
                String textMessage = "Just entered to Win Free " + listEntered.contest_name + " on @SneakerDrop App #FreeKicksFragment via http://sneakerdrop.example";

                try {
                    // A view intent with the mms-sms type opens the messaging app with sms_body
                    // prefilled. When no app handles it, startActivity throws, and the catch shows
                    // a toast instead.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.putExtra("sms_body", textMessage);
                    i.setType("vnd.android-dir/mms-sms");
                    startActivity(i);
                    activity.overridePendingTransition(R.anim.trans_left_in,
                            R.anim.trans_left_out);
                } catch (Exception e) {
                    Toast.makeText(activity, "Sorry no Messaging support found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                action_sheet.startAnimation(slide_up);
                action_sheet.setVisibility(View.GONE);
                flag = true;

                if (listEntered == null)
                    return;
                final String textMessage = "Just entered to Win Free " + listEntered.contest_name + " on @SneakerDrop App #FreeKicksFragment via http://sneakerdrop.example";

                // Same download-to-temp-JPEG pattern as the Instagram share, with a different file
                // prefix; the mail intent is started only after the file is complete.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The image is downloaded off the main thread; any exception, including a
                            // failed decode returning null bitmap, is caught and logged here.
                            final File file = File.createTempFile("temp_email_SneakerDrop", ".jpg", Environment.getExternalStorageDirectory());
                            FileOutputStream out = new FileOutputStream(file);
                            URL url = new URL(listEntered.master_iphone_image);
                            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                            Log.i("asds", "" + file.length() + "" + "," + file.getAbsolutePath());
                            out.flush();
                            out.close();
                            bmp.recycle();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The subject joins contest_name, " Start on " and
                                    // cont_startdate; for example, a contest "Air 1" with start
                                    // "S" gives "Air 1 Start on S". The chooser lets the user pick
                                    // any app that accepts text/html sends.
                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("text/html");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, listEntered.contest_name + " Start on " + listEntered.cont_startdate);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    activity.startActivity(Intent.createChooser(emailIntent, "Send E-mail using"));
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Cancel only hides the sheet and resets flag.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                action_sheet.startAnimation(slide_up);
                action_sheet.setVisibility(View.GONE);
                flag = true;
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                action_sheet.startAnimation(slide_up);
                action_sheet.setVisibility(View.GONE);
                flag = true;

                // The share dialog is opened only when the inherited connectivity check passes;
                // otherwise the click does nothing beyond closing the sheet.
                if (isConnectingToInternet())
                    loginToFacebookAndPost();
            }
        });

        // Created before the view is returned, so it already exists before any click can open the
        // share dialog or any result can be forwarded.
        callbackManager = CallbackManager.Factory.create();

        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.WINNER_DETAIL;
    }

    /**
     * Resolves every widget from the cached layout, so it needs view to be inflated first; each
     * field stays null if its id is missing from the layout.
     */
    private void initWidgets() {
        btnFacebook = (ImageButton) view.findViewById(R.id.btnFacebook);
        btnInstagram = (ImageButton) view.findViewById(R.id.btnInstagram);
        btnEmail = (ImageButton) view.findViewById(R.id.btnEmail);
        btnChat = (ImageButton) view.findViewById(R.id.btnChat);
        btnShare = (ImageButton) view.findViewById(R.id.btnShare);

        imgProfilePic = (ImageView) view.findViewById(R.id.imgProfilePic);
        imgTweet = (ImageView) view.findViewById(R.id.imgTweet);

        txtWinnerName = (TextView) view.findViewById(R.id.txtWinnerName);
        txtShoesName = (TextView) view.findViewById(R.id.txtShoesName);
        txtEndDate = (TextView) view.findViewById(R.id.txtEndDate);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);

        pagerShoesImages = (ViewPager) view.findViewById(R.id.pagerShoesImages);
        pageIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.pageIndicator);

        action_sheet = (LinearLayout) view.findViewById(R.id.action_sheet);
        cancel = (Button) view.findViewById(R.id.cancel);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, and that is the
     * only case mapped to false.
     */
    private boolean isInstagramInstalled() {
        boolean appInstalled = false;
        try {
            @SuppressWarnings("unused")
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Forwarding to callbackManager is what delivers the Facebook share dialog's outcome to the
     * callback registered in loginToFacebookAndPost.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shares a feed link pointing at the contest image URL. AUTOMATIC mode lets the SDK choose how
     * to present the dialog. Success awards coins through addCoinsAfterSharing("facebook") on the
     * UI thread, cancel does nothing, and an error shows its message in a toast. Any exception
     * while building or showing the dialog is logged.
     */
    public void loginToFacebookAndPost() {
        try {
            ShareFeedContent content = new ShareFeedContent.Builder()
                    .setLink(listEntered.master_iphone_image)
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addCoinsAfterSharing("facebook");
                        }
                    });
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    // The "" prefix turns a null localized message into the text "null".
                    Toast.makeText(getActivity(), "" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sensor listening stops while the fragment is paused, so rotations in the background
        // cannot switch fragments.
        orientationManager.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationManager.enable();

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "WinnerDetails Activity");
        // Logs a screen_view analytics event on every resume, not just the first display.
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);

    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Only the two landscape orientations act; every other orientation is ignored.
        switch (screenOrientation) {
            // Landscape opens the shoe images full screen
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                FullImageFragment fullImageFragment = new FullImageFragment();

                // The image list is passed under "data" only once it has loaded; before that, the
                // full-image fragment is opened with no arguments.
                if (listEntered != null && listEntered.images != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", listEntered.images);
                    fullImageFragment.setArguments(bundle);
                }
                activity.switchFragment(fullImageFragment);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the progress dialog, then posts with no body, a JSON content type and a 30000 ms
     * timeout. The id is appended to the path, so id 42 ends the URL with "/winners/id/42".
     * WinnerResponseHandler hides the dialog when the reply arrives.
     */
    private void getWinnerDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        showProgressDialog();
        Log.e("URL", "https://api.sneakerdrop.example/kofapp/api/v3/freekicks/winners/id/" + winnerId);

        client.post(activity, "https://api.sneakerdrop.example/kofapp/api/v3/freekicks/winners/id/" + winnerId, null, "application/json", new WinnerResponseHandler());
    }

    /**
     * Handles the detail reply: on success with a body it fills listEntered and calls setData; on
     * failure it logs the status and hides the progress dialog.
     */
    private class WinnerResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body is ignored entirely.
            if (responseBody != null) {
                hideProgressDialog();
                try {
                    // The bytes are decoded with the platform default charset and parsed once as
                    // JSON; only that parse can raise the JSONException caught below. The object
                    // is then turned back into a string for Gson.
                    JSONObject responseJsonObject = new JSONObject(new String(responseBody));
                    Log.e(TAG, "WINNER RESPONSE-" + responseJsonObject.toString());

                    Gson gson = new Gson();
                    WinnerDetailsModel winnerDetailsModel = gson.fromJson(responseJsonObject.toString(), WinnerDetailsModel.class);

                    // Only success == 1 stores the data and fills the screen; any other value
                    // shows the server's error text in a long toast.
                    if (winnerDetailsModel.success == 1) {
                        listEntered = winnerDetailsModel.data;
                        setData();
                    } else
                        Toast.makeText(activity, winnerDetailsModel.error, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + e.getMessage());

            hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from listEntered and reports an analytics content view. Everything runs
     * inside one try, so an exception stops filling at that point and is only logged.
     */
    public void setData() {
        try {

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("Screen_Name", "EarnMoreEntries");
            eventValue.put("contest_name", listEntered.contest_name);
            AppsFlyerLib.getInstance().trackEvent(activity, "af_content_view", eventValue);


            // Only the first winner is shown, and only when the list is non-empty.
            if (listEntered.winners != null && listEntered.winners.size() > 0) {
                txtWinnerName.setText(listEntered.winners.get(0).username.toUpperCase());
                Utils.picassoLoadImage(listEntered.winners.get(0).profile_image, imgProfilePic);
            }

            txtShoesName.setText(listEntered.contest_name.toUpperCase());

            // The end date is expected as yyyy-MM-dd and shown as the abbreviated month, a period,
            // the two-digit day, a comma and the year, uppercased after "ENDED ". If parsing
            // fails, date1 stays null and the end date text is left unchanged.
            String date = listEntered.cont_enddate;
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy");
            Date date1 = null;
            try {
                date1 = inputFormat.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (date1 != null)
                txtEndDate.setText("ENDED " + outputFormat.format(date1).toUpperCase());

            ArrayList<String> imgSliderList = new ArrayList<>();
            imgSliderList.clear();
            if (listEntered.images != null && listEntered.images.size() > 0) {
                for (int i = 0; i < listEntered.images.size(); i++) {
                    imgSliderList.add(listEntered.images.get(i));
                }
            }

            // The adapter is given listEntered.images directly; a null list yields zero pages.
            mViewPagerAdapter = new ImagePagerAdapter(listEntered.images);
            pagerShoesImages.setAdapter(mViewPagerAdapter);
            pagerShoesImages.setCurrentItem(0, true);
            // The indicator is bound only after the adapter is set, so it can count the new pages.
            pageIndicator.setViewPager(pagerShoesImages);
            pageIndicator.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one page per image URL. Each page's root view is itself the key object returned from
     * instantiateItem, so isViewFromObject can compare by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> shoesImages;

        public ImagePagerAdapter(ArrayList<String> listImage) {
            this.shoesImages = listImage;
        }

        @Override
        public int getCount() {
            return shoesImages != null ? shoesImages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh view is inflated for each page and added at index 0 of the container.
            View retView = View.inflate(activity, R.layout.item_viewpager, null);
            ImageView imgShoes = (ImageView) retView.findViewById(R.id.imgShoes);
            try {
                if (shoesImages != null && shoesImages.size() > 0) {
                    Utils.picassoLoadImage(shoesImages.get(position), imgShoes);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            container.addView(retView, 0);
            return retView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This cast expects the root of item_viewpager to be a LinearLayout.
            container.removeView((LinearLayout) object);

        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the pager keeps no adapter state across saves, and restoreState
         * correspondingly ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

    }
}

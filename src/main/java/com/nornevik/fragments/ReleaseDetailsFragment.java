/*
 * Shows the detail screen for one release. It loads the release by id, then fills the image pager,
 * price, wants count, description, buy button, related releases and on-feet photos, and asks for a
 * price-guide chart when a style code exists. Replies arrive either through apiResponse, which
 * matches the request codes 5 and 12 that the loaders pass to the base helpers, or through private
 * AsyncHttpResponseHandler subclasses. Each of these updates shared fields such as itemShoes,
 * isFav, wantCount, chartModel and the chart flags. itemShoes stays null until the release reply
 * succeeds, so the buy, share, want and style actions need that load to finish first. Every share
 * goes through an asynchronous Branch short link, and the link callback then dispatches on
 * SHARE_TYPE to Facebook, the Twitter web view, Instagram or the system chooser.
 */
package com.nornevik.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.widget.ShareDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.OnFeetImagesAdapter;
import com.nornevik.android.R;
import com.nornevik.android.TwitterWebviewActivity;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.DoubleClickListener;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.interfaces.OnFeetImageClickListener;
import com.nornevik.model.GetProductSizeAndPriceRequestModel;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.MyStyleResponseModel;
import com.nornevik.model.PriceGuideChartModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.BuyDialog;
import com.nornevik.ui.ChartFullActivity;
import com.nornevik.utills.ChartHelper;
import com.nornevik.utills.Debug;
import com.nornevik.utills.OrientationManager;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside a BaseActivity, which supplies switchFragment and screen transitions. It uses the
 * inherited progress dialog, connectivity check, user id and JSON helpers, and it receives both
 * device orientation changes and the base helpers' API callbacks.
 */
public class ReleaseDetailsFragment extends FragmentBase<BaseActivity> implements OrientationManager.OrientationListener, OnApiResponse {

    private static final String TAG = ReleaseDetailsFragment.class.getName();
    private TextView txtShoesPrice, txtShoesName, txtShoesColorWay, txtTitleReleases, txtTotalLike, txtAddStyle, txtStyleCode, txtNoStyle, txtAddYourOwn;
    private ImageButton btnBack, ivMore, btnTwitter, btnFacebook, btnInstagram, btnEmail, btnChat;
    private ViewPager pagerShoesImages;
    private LinearLayout action_sheet, llRelated;
    private ImageView btnFavorite, imgLike, img_like_unlike;
    CallbackManager callbackManager;
    /**
     * True while the share action sheet is hidden. Every path that shows or hides the sheet flips
     * it, so the More dialog's Share entry knows whether to slide the sheet up or down.
     */
    private boolean flag = true;
    private TextView tvRelated;
    /**
     * shareString stays null until the release reply is applied, and shareButtonClick refuses to
     * share while it is empty. SHARE_TYPE records the chosen target before the asynchronous link
     * request, so that the link callback can dispatch on it later.
     */
    private String shareString, SHARE_TYPE;
    /**
     * Filled from the release reply and drawn by populateRelated. Each entry's id opens another
     * instance of this fragment.
     */
    private ArrayList<LoadEventResponseModel.Items> listRelated = new ArrayList<>();
    /**
     * Release id read from the "id" argument and posted as "id" to the release view endpoint.
     */
    private String relatedProductId = null;
    /**
     * Starts from the server's userWant flag and is then set by each confirmed add or remove. It
     * decides whether the want button asks to add or to remove.
     */
    private boolean isFav = false;
    private TextView txtShoesDescription, btnshow, btnhide;
    private Button cancel;
    private TextView relBuy;
    private RecyclerView recyclerViewOnFeet;
    /**
     * Read from the "isShowChart" argument. When set, a usable price guide is drawn inline as soon
     * as it arrives, and it is not offered through the More dialog.
     */
    private boolean isShowChart = false;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Currently selected pager page. Page 0 is the master image and page n maps to images.get(n -
     * 1); the Facebook, Twitter and file-share paths all rely on this mapping. For example, page 2
     * shares images.get(1).
     */
    private int position;
    /**
     * Local copy of the wants count. It is moved by one after each confirmed add or remove, so the
     * label updates without reloading the release.
     */
    private int wantCount;
    private LineChart mChart;
    private TextView tvPricePercent, tvMarketValue, tvLastUpdated;
    private View ll_chart;
    /**
     * Whether the inline chart was switched on from the More dialog's Chart entry. It is inverted
     * after each tap on that entry.
     */
    private boolean isChartSeleted = false;
    /**
     * The last price guide that had more than two price points, or null. The More dialog and the
     * landscape full-screen chart both reuse it.
     */
    private PriceGuideChartModel chartModel;
    /**
     * True only when a usable chart exists and is not already drawn inline. It controls both
     * whether the Chart entry is visible and whether landscape opens the full-screen chart.
     */
    private boolean isChartButtonShowInDialog = false;
    private OrientationManager orientationManager;
    /**
     * Release data, null until the release view reply succeeds.
     */
    private LoadEventResponseModel.Data itemShoes;
    private String branchlink = "";
    /**
     * Root view kept for the fragment's lifetime, so a later onCreateView returns the already
     * loaded screen instead of inflating and requesting again.
     */
    private View view;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root skips reinflation, listener wiring and the release request
        // when the view is asked for again, for example after coming back from a related release.
        if(view!=null)return view;
        view=inflater.inflate(R.layout.activity_shoes_details, container, false);
        // Created before any share so that onActivityResult can forward results to the Facebook
        // share dialog callback registered later.
        callbackManager = CallbackManager.Factory.create();
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Enabled here and again in onResume, and disabled in onPause, so orientation changes
            // are only reported while the screen is in the foreground.
            orientationManager = new OrientationManager(activity, SensorManager.SENSOR_DELAY_NORMAL, this);
            orientationManager.enable();

            // Without arguments, isShowChart stays false and relatedProductId stays null.
            if (getArguments() != null) {
                isShowChart = getArguments().getBoolean("isShowChart", false);
                relatedProductId = getArguments().getString("id");
            }
            // Widgets must be bound before the listeners below are attached and before any reply
            // touches them, because both dereference the fields set there.
            initWidgets();
            // Starts the asynchronous release load. The rest of the screen is filled later in
            // apiResponse under request code 5.
            loadRelatedEvent();
            btnFavorite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    try {
                        // The toggle only proceeds when the inherited checkLoginDialog returns
                        // true.
                        if (checkLoginDialog()) {
                            // The overlay heart shows the unlike or like drawable and animates at
                            // once. The real isFav state, icons and count change only after the
                            // server confirms, in FavouriteResponseHandler.
                            if (isFav) {
                                img_like_unlike.setImageResource(R.drawable.product_unlike);
                                img_like_unlike.setVisibility(android.view.View.VISIBLE);
                                animateHeart(img_like_unlike);
                                favoriteShoes(false);
                            } else {
                                img_like_unlike.setImageResource(R.drawable.product_like);
                                img_like_unlike.setVisibility(android.view.View.VISIBLE);
                                animateHeart(img_like_unlike);
                                favoriteShoes(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btnBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    activity.onBackPressed();
                }
            });

            relBuy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    try {
                        if (checkLoginDialog()) {

                            // Nothing happens until the release has loaded.
                            if (itemShoes != null) {
                                // Without a style code, the buy sheet opens directly with the
                                // stored links, so at least one of the two links must be
                                // non-empty. For example, empty kixify and empty ebay links show a
                                // toast and return. With a style code, a size-and-price lookup
                                // decides between the buy sheet and the size list.
                                if (TextUtils.isEmpty(itemShoes.styleCode)) {
                                    final String kixify = itemShoes.kixifyBuyLink;
                                    final String ebay = itemShoes.ebayBuyLink;

                                    if (TextUtils.isEmpty(kixify) && TextUtils.isEmpty(ebay)) {
                                        if (activity != null) {
                                            Toast.makeText(activity, "Shoes not exist", Toast.LENGTH_SHORT).show();
                                        }
                                        return;
                                    }

                                    final Intent intent = new Intent(activity, BuyDialog.class);
                                    intent.putExtra("kixify", itemShoes.kixifyBuyLink);
                                    intent.putExtra("ebay", itemShoes.ebayBuyLink);
                                    intent.putExtra("title", itemShoes.title);
                                    startActivity(intent);
                                    // Slides the buy sheet up over this screen.
                                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                                } else {
                                    getSizeWisePrice();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ivMore.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                    showMoreDialog();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    // Same steps as closeShareDialog: slide the sheet down, hide it and mark it
                    // hidden so the next Share tap opens it again.
                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(slideDown);
                    action_sheet.setVisibility(android.view.View.GONE);
                    flag = true;
                }
            });
            // Every share button goes through shareButtonClick with a type string. "chat" and
            // "email" have no branch of their own in shareIntent and fall through to the generic
            // chooser.
            btnTwitter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    shareButtonClick("twitter");
                }
            });
            btnFacebook.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    shareButtonClick("fb");
                }
            });
            btnInstagram.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    shareButtonClick("instagram");
                }
            });
            btnChat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    shareButtonClick("chat");
                }
            });
            btnEmail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    shareButtonClick("email");
                }
            });

            // Tapping the description text expands it in the same way as the show control.
            txtShoesDescription.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    btnshow.performClick();
                }
            });

            // Show removes the line limit and swaps in the hide control. Hide restores the
            // three-line cap and swaps the show control back.
            btnshow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    btnshow.setVisibility(android.view.View.GONE);
                    btnhide.setVisibility(android.view.View.VISIBLE);
                    txtShoesDescription.setMaxLines(Integer.MAX_VALUE);
                }
            });
            btnhide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    btnhide.setVisibility(android.view.View.GONE);
                    btnshow.setVisibility(android.view.View.VISIBLE);
                    txtShoesDescription.setMaxLines(3);
                }
            });


            txtAddStyle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Falls back to an empty style code when none is loaded. The title argument
                    // still reads itemShoes, so the release must be loaded.
                    String code = itemShoes != null && !TextUtils.isEmpty(itemShoes.styleCode) ? itemShoes.styleCode : "";
                    // Opens the style screen for this style code, passing false as the second
                    // argument.
                    activity.switchFragment(new MyStyleFragment().getInstance(code, false, itemShoes.title));
                }
            });

            txtAddYourOwn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    String code = itemShoes != null && !TextUtils.isEmpty(itemShoes.styleCode) ? itemShoes.styleCode : "";
                    // Same as the add-style action, except that true is passed as the second
                    // argument to getInstance.
                    activity.switchFragment(new MyStyleFragment().getInstance(code, true, itemShoes.title));
                }
            });

            txtNoStyle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // The empty on-feet text acts as a shortcut to the add-your-own action.
                    txtAddYourOwn.performClick();
                }
            });

        } catch (Exception e) {
            // An exception during setup is only printed, and the partly wired view is still
            // returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Screen getCode() {
        // Screen identifier reported to the base class.
        return Screen.RELEASE_DETAIL;
    }

    /**
     * Does nothing until the release has loaded and shareString exists. Otherwise it hides the
     * sheet, stores the target and asks for a short link; the link callback then calls
     * shareIntent.
     */
    public void shareButtonClick(String shareType) {
        if (TextUtils.isEmpty(shareString))
            return;
        closeShareDialog();
        this.SHARE_TYPE = shareType;
        getBranchLink(false);
    }

    /**
     * Builds a full-width dialog anchored to the bottom with a transparent background, offering
     * Share, Chart, Copy and Cancel. Each entry dismisses the dialog after acting.
     */
    public void showMoreDialog() {
        final android.view.View view = getLayoutInflater().inflate(R.layout.product_detail_more_dialog, null);
        TextView btnShare = (TextView) view.findViewById(R.id.btnShare);
        TextView btnChart = (TextView) view.findViewById(R.id.btnChart);
        TextView btnCopy = (TextView) view.findViewById(R.id.btnCopy);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        // The Chart entry is offered only when a usable price guide exists and is not already
        // drawn inline.
        if (!isChartButtonShowInDialog) {
            btnChart.setVisibility(android.view.View.GONE);
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        btnChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    // Hides the inline chart if it is showing, otherwise draws the cached model
                    // when there is one. The flag is inverted in both cases, even when no model
                    // was available to draw.
                    if (isChartSeleted) {
                        ll_chart.setVisibility(android.view.View.GONE);
                    } else {
                        if (chartModel != null) {
                            displayChart(chartModel);
                        }
                    }
                    isChartSeleted = !isChartSeleted;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // flag true means the sheet is hidden, so the entry slides it up and marks it
                // shown; otherwise it slides the sheet down and marks it hidden.
                if (flag) {
                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
                    action_sheet.startAnimation(slideUp);
                    action_sheet.setVisibility(android.view.View.VISIBLE);
                    flag = false;
                } else {
                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    action_sheet.startAnimation(slideDown);
                    action_sheet.setVisibility(android.view.View.GONE);
                    flag = true;
                }
                dialog.dismiss();
            }
        });
        btnCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Copy requests a short link; copyLink runs later, inside the link callback.
                getBranchLink(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results back to the Facebook callback manager so that the share dialog's
        // onSuccess, onCancel or onError callbacks fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    public void loginToFacebookAndPost(final String link) {
        try {
            // The shared feed link is the image at the current pager position, using the same
            // position mapping as the pager; page 0 is the master image.
            final ShareFeedContent feedContent = new ShareFeedContent.Builder().setLink(position == 0 ? itemShoes.masterImage : itemShoes.images.get(position - 1)).build();
            final ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            // A confirmed share calls addCoinsAfterSharing with "facebook" and
                            // reports an af_share event with the release name, price and date.
                            addCoinsAfterSharing("facebook");
                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("shoe_name", itemShoes.title);
                            eventValue.put("shoe_price", itemShoes.price);
                            eventValue.put("release_date", itemShoes.eventDate);
                            eventValue.put("type", "release");
                            AppsFlyerLib.getInstance().trackEvent(activity, "af_share", eventValue);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {
                            // String concatenation turns a null message into the text "null"
                            // instead of throwing.
                            Toast.makeText(getActivity(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            shareDialog.show(feedContent, ShareDialog.Mode.AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void favoriteShoes(final boolean isAdd) {
        // Skipped silently when offline. The UI state is changed only after the reply, in
        // FavouriteResponseHandler.
        if (!isConnectingToInternet()) {
            return;
        }
        final AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        final JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonObject.put("user_id", getCurrentUserId());
            // The release id is sent as a string next to the current user id.
            jsonObject.put("release_id", String.valueOf(itemShoes.id));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", jsonObject.toString());
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // isAdd picks the add or the remove endpoint. The 30 second timeout is set on the client
        // above, and the JSON body goes out with an application/json content type.
        String url = isAdd ? "http://app.releases.example/kofapp/api/v3/want/add" : "http://app.releases.example/kofapp/api/v3/want/remove";
        Log.e("Url", url);
        client.post(activity, url, entity, "application/json", new FavouriteResponseHandler(isAdd));
    }

    private void initWidgets() {

        ll_chart = view.findViewById(R.id.ll_chart);
        mChart = (LineChart) view.findViewById(R.id.chart);
        tvPricePercent = (TextView) view.findViewById(R.id.tv_price_percent);
        tvMarketValue = (TextView) view.findViewById(R.id.tvMarketValue);
        tvLastUpdated = (TextView) view.findViewById(R.id.tv_last_updated);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        // The content container starts hidden and is revealed only after the release reply has
        // been applied.
        coordinatorLayout.setVisibility(android.view.View.GONE);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnFavorite = (ImageView) view.findViewById(R.id.btnFavorite);
        pagerShoesImages = (ViewPager) view.findViewById(R.id.pagerShoesImages);
        ivMore = (ImageButton) view.findViewById(R.id.ivMore);
        txtShoesPrice = (TextView) view.findViewById(R.id.txtShoesPrice);
        txtShoesName = (TextView) view.findViewById(R.id.txtShoesName);
        txtShoesColorWay = (TextView) view.findViewById(R.id.txtShoesColorWay);
        txtTitleReleases = (TextView) view.findViewById(R.id.txtTitleReleases);
        action_sheet = (LinearLayout) view.findViewById(R.id.action_sheet);
        txtShoesDescription = (TextView) view.findViewById(R.id.txtShoesDescription);
        cancel = (Button) view.findViewById(R.id.cancel);
        btnshow = (TextView) view.findViewById(R.id.btnshow);
        btnhide = (TextView) view.findViewById(R.id.btnhide);

        btnTwitter = (ImageButton) view.findViewById(R.id.btnTwitter);
        btnFacebook = (ImageButton) view.findViewById(R.id.btnFacebook);
        btnInstagram = (ImageButton) view.findViewById(R.id.btnInstagram);
        btnEmail = (ImageButton) view.findViewById(R.id.btnEmail);
        btnChat = (ImageButton) view.findViewById(R.id.btnChat);

        relBuy = (TextView) view.findViewById(R.id.btnBuyNow);
        llRelated = (LinearLayout) view.findViewById(R.id.ll_related);
        tvRelated = (TextView) view.findViewById(R.id.tv_related);
        txtStyleCode = (TextView) view.findViewById(R.id.txt_style_code);
        txtTotalLike = (TextView) view.findViewById(R.id.txtTotalLike);
        imgLike = (ImageView) view.findViewById(R.id.imgLike);
        img_like_unlike = (ImageView) view.findViewById(R.id.img_like_unlike);
        recyclerViewOnFeet = (RecyclerView) view.findViewById(R.id.recycle_view_onfeet);
        txtAddStyle = (TextView) view.findViewById(R.id.tv_onfeet);
        txtNoStyle = (TextView) view.findViewById(R.id.txtNoStyle);
        txtAddYourOwn = (TextView) view.findViewById(R.id.txt_add_your);

        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

        // Copies each newly selected page into the position field, which the share paths read to
        // pick an image.
        pagerShoesImages.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                ReleaseDetailsFragment.this.position = position;
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {

            }
        });
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the Instagram package is missing, which
     * turns the result into false.
     */
    private boolean isInstagramInstalled() {
        boolean some_flag = false;
        try {
            activity.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            some_flag = true;
        } catch (final PackageManager.NameNotFoundException e) {
            some_flag = false;
        }
        return some_flag;
    }

    @Override
    public void apiResponse(String result, int errorCode) {
        if (result != null) {
            try {
                Gson gson = null;
                // A reply whose "success" is "0" ends handling here. A reply that is not JSON, or
                // that lacks the field, only prints the exception and continues to the per-code
                // handling.
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("success").equals("0")) {
                        Log.e(TAG, "FAILURE RESPONSE-" + result);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (errorCode == 5) {
                    Log.e(TAG, "LOAD EVENT RESPONSE-" + result);
                    gson = new Gson();
                    LoadEventResponseModel loadEventResponseModel = gson.fromJson(result, LoadEventResponseModel.class);
                    // The screen is populated only when the parsed model reports success 1.
                    if (loadEventResponseModel.success == 1) {
                        itemShoes = loadEventResponseModel.data;
                        // The share text is built once here; each share later appends the
                        // generated link to it.
                        shareString = itemShoes.title + " release on " + itemShoes.eventDate + " for $" + itemShoes.price + " via http://releases.example #KoFapp";
                        txtStyleCode.setVisibility(android.view.View.GONE);
                        // With a style code, the add-style links are shown and the on-feet photos
                        // for that code are requested.
                        if (!TextUtils.isEmpty(itemShoes.styleCode)) {
                            txtAddStyle.setVisibility(android.view.View.VISIBLE);
                            txtAddYourOwn.setVisibility(android.view.View.VISIBLE);
                            getOnFeet(itemShoes.styleCode);


                        }
                        // showBuyLinks 1 shows the button and 0 hides it; any other value leaves
                        // the button as the layout set it.
                        if (itemShoes.showBuyLinks == 1) {
                            relBuy.setVisibility(android.view.View.VISIBLE);
                            if (loadEventResponseModel.data.prices != null) {
                                // A starting price is shown only when all three regional prices
                                // are positive. Each price is rounded and the smallest is used.
                                // For example, 189.6, 175.4 and 180.0 round to 190, 175 and 180,
                                // giving "Buy Now from $175".
                                if(loadEventResponseModel.data.prices.canada>0 && loadEventResponseModel.data.prices.usa>0 && loadEventResponseModel.data.prices.world>0){
                                    int canadian_price = (int) Math.round(loadEventResponseModel.data.prices.canada);
                                    int worldwide_price = (int) Math.round(loadEventResponseModel.data.prices.world);
                                    int usa_price = (int) Math.round(loadEventResponseModel.data.prices.usa);
                                    int minPrice = Math.min(canadian_price, Math.min(worldwide_price, usa_price));
                                    relBuy.setText("Buy Now from $" + minPrice);
                                }else{
                                    relBuy.setText("Buy Now");
                                }

                            } else {
                                relBuy.setText("Buy Now");
                            }
                        } else if (itemShoes.showBuyLinks == 0) {
                            relBuy.setVisibility(android.view.View.GONE);
                        }


                        wantCount = itemShoes.wants;
                        // The grouping pattern inserts thousands separators, so 1234567 wants
                        // shows as "1,234,567 WANTS".
                        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                        String temp = myFormatter.format(wantCount);
                        txtTotalLike.setText(temp + " WANTS");

                        txtShoesPrice.setText("RETAIL $" + itemShoes.price);
                        txtShoesName.setText(itemShoes.title.toUpperCase());
                        txtShoesColorWay.setText(itemShoes.style.toUpperCase());
                        String stringDate = itemShoes.eventDate;
                        // The event date is parsed as month/day/year and shown as an abbreviated
                        // month, day and year in upper case. If parsing fails, the release date
                        // text keeps its previous content.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
                        Date convertedDate = null;
                        try {
                            convertedDate = sdf.parse(stringDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (convertedDate != null) {
                            String convertedString = outputFormat.format(convertedDate);
                            txtTitleReleases.setText(convertedString.toUpperCase());
                        }
                        // The text is the description and a newline. A blank line and a Colorway
                        // line follow when a style is present, then a Style Code line when a style
                        // code is present.
                        StringBuilder builder = new StringBuilder();
                        builder.append(itemShoes.description).append("\n");
                        if (!TextUtils.isEmpty(itemShoes.style)) {
                            builder.append("\n");
                            builder.append("Colorway: ").append(itemShoes.style).append("\n");
                        }
                        if (!TextUtils.isEmpty(itemShoes.styleCode)) {
                            builder.append("Style Code: ").append(itemShoes.styleCode).append("\n");
                        }

                        txtShoesDescription.setText(builder.toString());

                        ArrayList<String> mListImages = new ArrayList<>();
                        mListImages.clear();

                        // The master image goes first and the extra images after it, which matches
                        // the page-to-image mapping used when sharing. The pager gets an adapter
                        // only when there is at least one image.
                        if (itemShoes.masterImage != null) {
                            mListImages.add(itemShoes.masterImage);
                        }

                        if (itemShoes.images != null && itemShoes.images.size() > 0) {
                            mListImages.addAll(itemShoes.images);
                        }

                        if (mListImages.size() > 0) {
                            final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(mListImages);
                            pagerShoesImages.setAdapter(pagerAdapter);
                            pagerShoesImages.setCurrentItem(0, true);
                        }

                        // userWant 1 starts the screen in the wanted state with filled icons; any
                        // other value shows the unwanted icons.
                        if (loadEventResponseModel.data.userWant == 1) {
                            isFav = true;
                            setFav();
                        } else {
                            isFav = false;
                            setUnFav();
                        }
                        // Related releases are added to the list and drawn. The Related heading is
                        // hidden when there are none.
                        listRelated.addAll(loadEventResponseModel.related.items);
                        Log.e(TAG, "RELATED LIST SIZE-" + listRelated.size());
                        if (listRelated.size() > 0) {
                            tvRelated.setVisibility(android.view.View.VISIBLE);
                            populateRelated();
                        } else {
                            tvRelated.setVisibility(android.view.View.GONE);
                        }
                        // The price guide is requested only for releases with a style code,
                        // because the request URL ends with that code.
                        if (!TextUtils.isEmpty(itemShoes.styleCode)) {
                            getGraphData();
                        }
                        // The content is revealed and the progress dialog is hidden here, after
                        // every field above has been filled.
                        coordinatorLayout.setVisibility(android.view.View.VISIBLE);
                        hideProgressDialog();


                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("shoe_name", itemShoes.title);
                        eventValue.put("shoe_price", itemShoes.price);
                        eventValue.put("event_date", itemShoes.eventDate);
                        eventValue.put("style_code", itemShoes.styleCode);
                        eventValue.put("style", itemShoes.style);
                        eventValue.put("product_id", itemShoes.id);
                        eventValue.put("type", "Release");
                        // Reports a content view event with the release details.
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_content_view", eventValue);

                    }
                } else if (errorCode == 7) {
                    Log.e(TAG, "SIZE WISE PRICE RESPONSE-" + result);
                } else if (errorCode == 12) {
                    Log.e(TAG, "PRICEGUIDE RESPONSE-" + result);
                    // A chart counts as usable only when success is "1" and the price list has
                    // more than two points; three points qualify, two do not. A usable model is
                    // cached. With isShowChart it is drawn inline at once and the dialog entry is
                    // suppressed; otherwise the entry and landscape mode offer it.
                    try {
                        JSONObject jObject = new JSONObject(result);
                        if (jObject.getString("success").equals("1")) {
                            isChartButtonShowInDialog = true;
                            gson = new Gson();
                            PriceGuideChartModel model = gson.fromJson(result, PriceGuideChartModel.class);
                            if (model.data.prices != null && model.data.prices.size() > 2) {
                                chartModel = model;
                                if (isShowChart) {
                                    isChartButtonShowInDialog = false;
                                    displayChart(model);
                                }
                            } else {
                                isChartButtonShowInDialog = false;
                                chartModel = null;
                            }
                        } else {
                            isChartButtonShowInDialog = false;
                            chartModel = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the inline chart panel with the market value, the change badge, the line chart and a
     * "Last updated" date taken from the final price entry. Both callers pass the cached model,
     * which always has at least three points.
     */
    public void displayChart(PriceGuideChartModel model) {
        ll_chart.setVisibility(android.view.View.VISIBLE);
        tvMarketValue.setText("$" + Utils.numberFormat(2, model.data.market_price));
        // A change of exactly zero counts as a rise and gets the green badge.
        if (model.data.percentage_change >= 0) {
            tvPricePercent.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_button_green));
        } else {
            tvPricePercent.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_button_red));

        }
        setToggleButton(model.data);

        // Each tap flips the stored display mode. If the badge currently shows a dollar amount,
        // percent mode is stored; otherwise amount mode is stored. The badge is then redrawn from
        // the same data.
        tvPricePercent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                boolean isPrecent = false;
                if (tvPricePercent.getText().toString().contains("$")) {
                    isPrecent = true;
                    PreferenceConnector.writeBoolean(activity, "IsPercentage", isPrecent);
                } else {
                    PreferenceConnector.writeBoolean(activity, "IsPercentage", isPrecent);
                }
                setToggleButton(model.data);
            }
        });
        List<PriceGuideChartModel.Prices> priceses = model.data.prices;
        tvLastUpdated.setText("Last updated " + priceses.get(priceses.size() - 1).date);
        setChart(model.data);
    }

    public void setToggleButton(PriceGuideChartModel.Data data) {
        // The preference defaults to true, so the percentage change is shown first. Amount mode
        // shows "$ " followed by the amount change, both formatted with Utils.numberFormat to 2.
        boolean isPercent = PreferenceConnector.readBoolean(activity, "IsPercentage", true);
        if (isPercent) {
            tvPricePercent.setText(Utils.numberFormat(2, data.percentage_change) + "%");
        } else {
            tvPricePercent.setText("$ " + Utils.numberFormat(2, data.amount_change));
        }
    }

    public void setChart(PriceGuideChartModel.Data model) {
        // Drawing is delegated to ChartHelper on the bound LineChart.
        ChartHelper helper = new ChartHelper(activity, mChart);
        helper.initChart(model);
    }

    @Override
    public void requestTimeout(int requestCode) {
        // A timeout only hides the progress dialog.
        hideProgressDialog();
    }

    @Override
    public void apiResponseError(int errorCode, int requestCode) {
        // Errors always hide the progress dialog; only errors for request code 7 are also logged.
        hideProgressDialog();
        if (requestCode == 7) {
            Log.e(TAG, "ERROR CODE-" + errorCode);
        }
    }

    public void animateHeart(ImageView view) {

        // Scales from 0 to full size around the view's centre while fading in. Each of the two
        // animations is set to repeat once in reverse, the whole set runs with a 700 ms duration,
        // and fillAfter keeps the final transformation applied.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        prepareAnimation(mScaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        prepareAnimation(alphaAnimation);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(mScaleAnimation);
        animationSet.setDuration(700);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);

    }

    private void prepareAnimation(final Animation animation) {
        // One reverse repeat makes each animation play forward and then back.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Opens the in-app Twitter web view with the status text (shareString plus the link), the URL
     * of the image on the current page and the release itself.
     */
    private void postStatusOnTwitter(String branchLink) {
        Intent intent = new Intent(activity, TwitterWebviewActivity.class);
        intent.putExtra("STATUS", shareString + " " + branchLink);
        if (position == 0) {
            intent.putExtra("URL", itemShoes.masterImage);
        } else {
            intent.putExtra("URL", itemShoes.images.get(position - 1));
        }
        intent.putExtra("data", itemShoes);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Applies a want add or remove only after the server confirms it. isFavourite records which of
     * the two was requested.
     */
    private class FavouriteResponseHandler extends AsyncHttpResponseHandler {

        private boolean isFavourite;

        FavouriteResponseHandler(boolean isFavourite) {
            this.isFavourite = isFavourite;
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBytes) {
            if (responseBytes != null) {
                try {
                    String response = new String(responseBytes);
                    if (!TextUtils.isEmpty(response)) {
                        final JSONObject jsonObject = new JSONObject(response);
                        Log.e(TAG, "ADD_FAVOURITE RESPONSE-" + jsonObject.toString());
                        // On success 1, the wanted state and icons are flipped and the count moves
                        // by one; for example, adding to 999 shows "1,000 WANTS". Any other value
                        // shows the server's "error" text as a toast.
                        if (jsonObject.getInt("success") == 1) {
                            if (isFavourite) {
                                isFav = true;
                                setFav();
                                wantCount++;
                                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                                String temp = myFormatter.format(wantCount);
                                txtTotalLike.setText(temp + " WANTS");
                            } else {
                                isFav = false;
                                setUnFav();
                                wantCount--;
                                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                                String temp = myFormatter.format(wantCount);
                                txtTotalLike.setText(temp + " WANTS");
                            }

                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("shoe_name", itemShoes.title);
                            eventValue.put("shoe_price", itemShoes.price);
                            eventValue.put("event_date", itemShoes.eventDate);
                            eventValue.put("style_code", itemShoes.styleCode);
                            eventValue.put("style", itemShoes.style);
                            eventValue.put("product_id", itemShoes.id);
                            eventValue.put("isFav", itemShoes.userWant);
                            eventValue.put("user_id", getCurrentUserId());
                            // The wishlist event carries the release details, its loaded userWant
                            // value and the current user id.
                            AppsFlyerLib.getInstance().trackEvent(activity, "af_add_to_wishlist", eventValue);

                        } else {
                            if (activity != null) {
                                Toast.makeText(activity, "" + jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBytes, final Throwable error) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            error.printStackTrace();

        }
    }

    /**
     * Sets the selected want drawable on both the button and the secondary icon, so the two always
     * match.
     */
    public void setFav() {
        btnFavorite.setImageResource(R.drawable.btn_want_selected_new);
        imgLike.setImageResource(R.drawable.btn_want_selected_new);
    }

    /**
     * Sets the unselected want drawable on both the button and the secondary icon.
     */
    public void setUnFav() {
        btnFavorite.setImageResource(R.drawable.btn_want_black_new);
        imgLike.setImageResource(R.drawable.btn_want_black_new);
    }

    /**
     * Pages over the release image URLs. Each page's inflated view is also the key object the
     * pager tracks.
     */
    private class ImagePagerAdapter extends PagerAdapter implements OnPageChangeListener {
        ArrayList<String> imageList;

        public ImagePagerAdapter(ArrayList<String> imageList) {
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (imageList != null) {
                count = imageList.size();
            }
            return count;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // A fresh page view is inflated for each page.
            android.view.View viewLayout = android.view.View.inflate(activity, R.layout.item_viewpager, null);
            ImageView imgShoes = (ImageView) viewLayout.findViewById(R.id.imgShoes);

            // An OutOfMemoryError while loading is printed, and the page is still added without
            // its image.
            try {
                if (imageList != null) {
                    if (imageList.size() > 0) {
                        Utils.picassoLoadImage(imageList.get(position), imgShoes);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // A single tap opens the full-screen gallery with the whole URL list. A double tap
            // acts like tapping the want button.
            imgShoes.setOnClickListener(new DoubleClickListener() {

                @Override
                public void onSingleClick(android.view.View v) {
                    FullImageFragment fragment = new FullImageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", imageList);
                    fragment.setArguments(bundle);
                    activity.switchFragment(fragment);
                }

                @Override
                public void onDoubleClick(android.view.View v) {
                    btnFavorite.performClick();
                }
            });


            // The view is added to the container and returned as the page key. isViewFromObject
            // compares against it by identity, and destroyItem removes it.
            container.addView(viewLayout, 0);
            return viewLayout;
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(android.view.View arg0, Object arg1) {
            return arg0 == ((android.view.View) arg1);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            Debug.e(TAG, "onPageScrolled====");


        }

        @Override
        public void onPageSelected(final int position) {
            Debug.e(TAG, "onPageSelected====" + position);
        }


        @Override
        public void finishUpdate(android.view.ViewGroup container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(android.view.ViewGroup container) {
        }
    }

    @Override
    public void onResume() {
        try {
            // Re-enables the orientation sensor paused in onPause and hides any overlay heart left
            // from an earlier animation before sending a screen-view event.
            super.onResume();
            if (orientationManager != null)
                orientationManager.enable();
            img_like_unlike.setVisibility(android.view.View.GONE);
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("screen_name", "ShoesDetails Activity");
            AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Landscape or reversed landscape opens the full-screen chart only when
        // isChartButtonShowInDialog is true. The start is delayed by 500 ms, and the delayed task
        // checks that the fragment is still attached before starting the activity.
        switch (screenOrientation) {
            case REVERSED_LANDSCAPE:
            case LANDSCAPE:
                try {
                    Debug.e(TAG, "Land");
                    if (isChartButtonShowInDialog) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null && isAdded()) {
                                    Intent intent = new Intent(activity, ChartFullActivity.class);
                                    intent.putExtra("name", itemShoes.title);
                                    intent.putExtra("data", chartModel);
                                    startActivity(intent);
                                }
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops orientation updates while the screen is not in the foreground.
        super.onPause();
        if (orientationManager != null)
            orientationManager.disable();
    }

    /**
     * Loads this release, not a related one. It posts the id and user id to the release view
     * endpoint under request code 5, showing a progress dialog that the reply, timeout or error
     * path hides. Nothing is requested when offline.
     */
    private void loadRelatedEvent() {
        if (!isConnectingToInternet()) {
            return;
        }
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonObject.put("id", relatedProductId);
            jsonObject.put("user_id", getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", jsonObject.toString());
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "http://app.releases.example/kofapp/api/v3/release/view");
        getJsonData(this, 5, "http://app.releases.example/kofapp/api/v3/release/view", entity);
    }

    /**
     * Requests the price guide by appending the style code to the path, under request code 12. It
     * needs itemShoes to be loaded and is skipped when offline.
     */
    private void getGraphData() {
        if (!isConnectingToInternet()) {
            return;
        }
        Log.e(TAG, "PRICEGUIDE_CHART" + "http://priceguide.example/api/stylecode/getPrice/style_code/" + itemShoes.styleCode);
        getData1(this, 12, "http://priceguide.example/api/stylecode/getPrice/style_code/" + itemShoes.styleCode);
    }

    /**
     * Rebuilds the related rows, removing any old rows first so repeated calls do not stack them.
     * Each row shows an image, a title and a date in "MMM. dd, yyyy" form. A tap opens a new
     * detail fragment whose only argument is the release id, so isShowChart defaults to false
     * there.
     */
    private void populateRelated() {
        try {
            llRelated.removeAllViews();
            for (int i = 0; i < listRelated.size(); i++) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi != null) {
                    final android.view.View view = vi.inflate(R.layout.item_shoes_related, null);
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rel_item);
                    ImageView imgShoePreview = (ImageView) view.findViewById(R.id.imgShoePreview);
                    TextView txtTitleShoes = (TextView) view.findViewById(R.id.txtTitleShoes);
                    TextView txtReleaseDate = (TextView) view.findViewById(R.id.txtReleaseDate);
                    Utils.picassoLoadImage(listRelated.get(i).image, imgShoePreview);
                    txtTitleShoes.setText(listRelated.get(i).title);
                    String strReadableDate = listRelated.get(i).eventDate;
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy");
                    Date date = null;
                    try {
                        date = sdf.parse(strReadableDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Debug.e("", "Date ->" + date);
                    // A date that fails to parse leaves the row's date text as inflated.
                    if (date != null) {
                        String output = outputFormat.format(date);
                        txtReleaseDate.setText(output.toUpperCase());
                    }

                    // A final copy of the loop index lets the click listener look up its own
                    // entry.
                    final int index = i;
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", String.valueOf(listRelated.get(index).id));
                            fragment.setArguments(bundle);
                            activity.switchFragment(fragment);
                        }
                    });
                    llRelated.addView(view);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the style code as JSON to the server's style-code category path with a 30 second
     * timeout. The progress dialog it shows is hidden in the handler on success or failure.
     * Nothing is requested when offline.
     */
    private void getSizeWisePrice() {
        if (!isConnectingToInternet()) {
            return;
        }

        showProgressDialog();
        String style_code = itemShoes.styleCode;
        String url = KOFApplication.getServerURL() + "app/category/bystylecode";

        Log.e(TAG, "URL-" + url);

        GetProductSizeAndPriceRequestModel model = new GetProductSizeAndPriceRequestModel();
        model.setStyle_code(style_code);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        Gson gson = new Gson();
        StringEntity entity = null;
        String json = gson.toJson(model);
        Debug.d(TAG, "Request-" + json);
        try {
            entity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(activity, url, entity, "application/json", new GetSizeWisePriceResponseHandler());
    }

    /**
     * Chooses the buy flow from the reply. A "data" that is a JSON object opens the buy sheet with
     * the stored links. A "data" present in another form, such as an array, is parsed as
     * SizeNPriceModel and opens the size list with the default country. A reply without "data"
     * does nothing beyond hiding the progress dialog.
     */
    private class GetSizeWisePriceResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                hideProgressDialog();
                if (bytes != null) {
                    Log.e(TAG, "SIZE WISE PRICE RESPONSE-" + new String(bytes));
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(new String(bytes));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jObject != null) {
                        if (jObject.has("data")) {
                            if (jObject.optJSONObject("data") != null) {
                                final Intent intent = new Intent(activity, BuyDialog.class);
                                intent.putExtra("kixify", itemShoes.kixifyBuyLink);
                                intent.putExtra("ebay", itemShoes.ebayBuyLink);
                                intent.putExtra("title", itemShoes.title);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            } else {
                                Gson gson = new Gson();
                                JSONObject jsonObject = jObject;
                                SizeNPriceModel sizeNPriceModel = gson.fromJson(jsonObject.toString(), SizeNPriceModel.class);
                                // The list is copied into an ArrayList so it can be put into the
                                // bundle as a Serializable.
                                ArrayList<SizeNPriceModel.Data> sizeNPriceModelArrayList = new ArrayList<>(sizeNPriceModel.data);
                                SizeNPriceFragment fragment = new SizeNPriceFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", sizeNPriceModelArrayList);
                                bundle.putSerializable("shoesData", itemShoes);
                                bundle.putString("defaultCountry", sizeNPriceModel.default_country);
                                fragment.setArguments(bundle);
                                activity.switchFragment(fragment);

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            hideProgressDialog();
            Log.e(TAG, "ERROR-" + throwable.getMessage());
            Log.e(TAG, "STATUS CODE-" + i);
        }
    }

    /**
     * Requests the first page of up to 20 on-feet photos for this style code, in chronological
     * order, with a 10 second timeout.
     */
    private void getOnFeet(String sku) {
        String userId = getCurrentUserId();
        RequestParams requestParams = new RequestParams();
        requestParams.put("order", "chronological");
        requestParams.put("userId", userId);
        requestParams.put("page", 1);
        requestParams.put("pageSize", 20);
        requestParams.put("sku", sku);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.get(activity, "http://onfeet.example/api/Image", requestParams, new GetOnFeetResponseHandner());
    }

    /**
     * Shows the photos in a horizontal list, or the empty-state text when there are none. It also
     * receives photo taps from the adapter it creates.
     */
    private class GetOnFeetResponseHandner extends AsyncHttpResponseHandler implements OnFeetImageClickListener {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes);
                if (!TextUtils.isEmpty(response)) {
                    MyStyleResponseModel model = new Gson().fromJson(response, MyStyleResponseModel.class);
                    // A reply without images, or an empty reply, hides the list and shows the "no
                    // style" text instead.
                    if (model.data.images != null && model.data.images.size() > 0) {
                        OnFeetImagesAdapter adapter = new OnFeetImagesAdapter(model.data.images, this);
                        recyclerViewOnFeet.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        recyclerViewOnFeet.setItemAnimator(new DefaultItemAnimator());
                        recyclerViewOnFeet.setAdapter(adapter);
                        recyclerViewOnFeet.setVisibility(android.view.View.VISIBLE);
                        txtNoStyle.setVisibility(android.view.View.GONE);
                    } else {
                        recyclerViewOnFeet.setVisibility(android.view.View.GONE);
                        txtNoStyle.setVisibility(android.view.View.VISIBLE);
                    }
                } else {
                    recyclerViewOnFeet.setVisibility(android.view.View.GONE);
                    txtNoStyle.setVisibility(android.view.View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure hides the list and leaves the empty-state text as it was.
                recyclerViewOnFeet.setVisibility(android.view.View.GONE);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            hideProgressDialog();
            throwable.printStackTrace();
            // A network failure hides the list.
            recyclerViewOnFeet.setVisibility(android.view.View.GONE);
        }

        @Override
        public void onFeetImageClick(MyStyleResponseModel.Images image) {
            if (image != null) {
                String code = itemShoes != null && !TextUtils.isEmpty(itemShoes.styleCode) ? itemShoes.styleCode : "";
                activity.switchFragment(new MyStyleFragment().getInstance(code, false, ""));
            }
        }
    }

    /**
     * Opens a network stream, so it runs on background threads in shareIntent. It downloads the
     * image on the current page, decodes it and re-encodes it as JPEG at quality 95 into a new
     * temporary file in the external storage root. Any exception makes it return null.
     */
    public File getShareFile() {
        try {
            // Download the currently shown image into a temporary JPEG file
            File sdCard = Environment.getExternalStorageDirectory();
            final File downloadedFile = File.createTempFile("temp_release", ".jpg", sdCard);
            final FileOutputStream fos = new FileOutputStream(downloadedFile);
            final URL url = position == 0 ? (new URL(itemShoes.masterImage)) : (new URL(itemShoes.images.get(position - 1)));
            final InputStream is = url.openStream();

            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            Log.e("asds", downloadedFile.length() + "," + downloadedFile.getAbsolutePath());
            fos.flush();
            fos.close();
            bitmap.recycle();
            return downloadedFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void closeShareDialog() {
        // Slides the share sheet down, hides it and marks it hidden.
        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
        action_sheet.startAnimation(slideDown);
        action_sheet.setVisibility(android.view.View.GONE);
        flag = true;
    }

    /**
     * Describes the release for a Branch short link: its description, master image and id
     * metadata, plus link properties with a random alias, a fallback to the release's kofLink and
     * an Android store URL for this package. If either builder throws, a plain default object or
     * properties is used instead. The short URL is created asynchronously, and the callback either
     * copies it or shares it.
     */
    private void getBranchLink(final boolean isCopy) {
        try {
            BranchUniversalObject buo = new BranchUniversalObject();
            try {
                buo = new BranchUniversalObject()
                        .setContentDescription(itemShoes.description)
                        .setContentImageUrl(itemShoes.masterImage)
                        .addContentMetadata("id", "" + itemShoes.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinkProperties lp = new LinkProperties();
            try {
                lp = new LinkProperties()
                        .setFeature("share")
                        .setAlias(Utils.getRandomString())
                        .setChannel("facebook")
                        .addControlParameter("$fallback_url", itemShoes.kofLink)
                        .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            buo.generateShortUrl(activity, lp, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (isCopy) {
                        copyLink(url);
                    } else {
                        shareIntent(url);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyLink(String url) {
        // Places the link on the clipboard as plain text and confirms with a toast once a primary
        // clip is present.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("link", url);
        clipboard.setPrimaryClip(clip);
        if (clipboard.hasPrimaryClip()) {
            Toast.makeText(activity, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on SHARE_TYPE. Facebook and Twitter run only when online. Instagram needs the app
     * to be installed and gets the image file and the text. Every other type, including "chat" and
     * "email", opens a chooser with the text and, when it is available, the image.
     */
    public void shareIntent(final String branchLink) {
        if (SHARE_TYPE.equalsIgnoreCase("fb")) {
            if (isConnectingToInternet())
                loginToFacebookAndPost(branchLink);
        } else if (SHARE_TYPE.equalsIgnoreCase("twitter")) {
            if (isConnectingToInternet())
                postStatusOnTwitter(branchLink);
        } else if (SHARE_TYPE.equalsIgnoreCase("instagram")) {
            try {
                if (isInstagramInstalled()) {
                    // The activity is captured before the thread starts, so the result is posted
                    // through it. The UI task then checks isAdded, because the fragment may have
                    // left the screen during the download.
                    final BaseActivity host = activity;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final File file = getShareFile();
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isAdded()) return;
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("image/*");
                                        // The downloaded file is attached as the stream, with the
                                        // share text and link as extra text, and the intent is
                                        // limited to the Instagram package.
                                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString + " " + branchLink);
                                        shareIntent.setPackage("com.instagram.android");
                                        startActivity(shareIntent);
                                        host.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    if (activity != null) {
                        Toast.makeText(activity, "Instagram Application is not installed in your device", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final BaseActivity host = activity;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = getShareFile();
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareString + " " + branchLink);
                            sendIntent.setType("text/plain");
                            // If the image download failed, only the text and link are shared.
                            if (file != null) {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                            startActivity(Intent.createChooser(sendIntent, "Send"));
                        }
                    });
                }
            }).start();
        }
    }
}

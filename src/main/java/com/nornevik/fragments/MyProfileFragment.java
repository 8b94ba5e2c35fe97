/*
 * Shows the signed-in user's profile screen, with two tabs that share one rebuilt header: a wants
 * list in listview fed by ShoesListAdapter, and a paged orders list in lvSwipe fed by
 * OrderListAdapter. Switching tabs goes through orderList or wantListClick, which rebuild the
 * header with initializeHeader and then start the network loads. The wants and orders success
 * handlers chain into each other so the header ends up with both counts. The orders request first
 * needs a bearer token, which is fetched through request code 9 when authToken is empty. Tapping
 * the avatar opens an action sheet whose Facebook or Twitter login stores the network's picture
 * URL and posts it to the profile-update endpoint.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetOrderByKofIdResponseModel;
import com.nornevik.model.WantsModel;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.ui.TabHostActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all fields are shared between the view setup, the click listeners and the asynchronous
 * HTTP and SDK callbacks. A change to any of them can affect the paging, the header counts or
 * which tab a response updates.
 */
public class MyProfileFragment extends FragmentBase<ProfileActivity> implements OnApiResponse {
    /**
     * Holds which social login is in progress: 0 for none, 1 for Facebook, 2 for Twitter. The
     * buttons set it before login starts, and onActivityResult uses it to pick which SDK gets the
     * result, then resets it to 0. It is static, so every instance shares the value.
     */
    public static int socialFlag = 0;
    /**
     * Created in onCreate and registered with LoginManager. It only receives activity results
     * while socialFlag is 1.
     */
    CallbackManager callbackManager;
    /**
     * Set by the Twitter login success callback and read by getUserData when it builds the API
     * client.
     */
    TwitterSession session;
    /**
     * Underline indicators in the header marking the active tab. Exactly one of the two is made
     * visible by orderList or wantListClick.
     */
    View viewWantsActive, viewFreeKicksActive;
    /**
     * Hidden Facebook login button. loginToFacebookAndPost calls performClick on it to start a
     * login when there is no valid access token.
     */
    LoginButton loginButtonFacebookOriginal;
    private final String TAG = MyProfileFragment.class.getName();
    private Context mContext;
    private ListView listview, lvSwipe;
    /**
     * Rows of the wants tab. ShoesListAdapter holds this same list object, so the clear and addAll
     * calls in FavouriteResponseHandler change what the adapter shows.
     */
    private ArrayList<WantsModel.Data> listWantListData;
    private ProgressWheel progressWheel;
    /**
     * Number of real orders in tempOrderList after the last page was merged, not counting the
     * trailing loader sentinel. It is compared with totalProducts to decide whether more pages
     * exist.
     */
    private int totalDisplayed = 0;
    private LinearLayout LLDailog, LLHeader, LLHeaderFreeKicks, tvNoOrders, tvNoWants;
    // Loading more orders
    private int totalProducts = 0;
    /**
     * Item count of lvSwipe, header included, seen when the last load finished. The scroll
     * listener uses it to detect that a new page has arrived.
     */
    private int previousTotal = 0;
    /**
     * True while a page request is outstanding, or right after a reset. While it is true, the
     * scroll listener requests no further pages.
     */
    private boolean loading = true;
    /**
     * Number of rows from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * One-based page number sent to the orders endpoint. getOrdersByKofId resets it to 1, the
     * scroll listener increments it, and the paths that fail to load a page decrement it.
     */
    private int page = 1;
    /**
     * Backing list of the orders tab, shared by reference with OrderListAdapter. While more orders
     * remain on the server, its last element is a null sentinel that the adapter draws as a
     * loading row.
     */
    private ArrayList<GetOrderByKofIdResponseModel.Orders> tempOrderList = new ArrayList<>();
    /**
     * Together with the next two flags, this records which wants filter is selected. Each handler
     * that sets them leaves exactly one of the three true, and that one gets the tick in the
     * dropdown.
     */
    private boolean isFavUpcomingSelected = false;
    private boolean isFavPastSelected = false;
    private boolean isFavAllSelected = true;
    /**
     * Request code used with setTargetFragment for the coin purchase screen. onActivityResult
     * matches it to read rewardedCoins.
     */
    private int REQ_PURCHASE_COIN = 555;
    private String twtProfileUrl = "";
    private String profileUrl = "";
    /**
     * True while the social action sheet is closed, so the next avatar tap opens it.
     * openBottomsheet clears it and closeBottomsheet sets it again.
     */
    private boolean flag = true;
    private LinearLayout action_sheet;
    private ImageButton btnFacebook, btnTwitter;
    private Button cancel;
    /**
     * True while the filter dropdown LLDailog is shown. ll_wants and txt_dropdown toggle it, and
     * each filter choice resets it to false.
     */
    private boolean isOpen = false;
    /**
     * Total order count from the last orders response. It is shown in the header and passed to the
     * settings screen.
     */
    private int freeKicksCount = 0;
    private int wantsCount = 0;
    /**
     * Bearer token for the orders endpoints. It is null until the request code 9 response arrives,
     * and getOrdersByKofId requests a token whenever it is empty.
     */
    private String authToken = null;
    /**
     * Selects the active tab: true for orders, false for wants. It is read from the "isOrderTab"
     * argument and flipped by the header tab buttons. The response handlers check it to decide
     * which list to fill.
     */
    private boolean isOrderTab = false;
    /**
     * Lets onResume skip a refetch on the first resume after the view is created, because
     * onCreateView has already started a load.
     */
    private boolean isOnResume = false;
    private View view;
    private View headerView;
    private ImageView imgProfilePic;
    private TextView txtCoin, txtFavUpcoming, txtFavPast, txtFavAll;
    private TextView txtwants, txtFreeKicks;
    private TextView txtwantslabel, txtFreeKicksLabel;
    private TextView txtUpcomingLabel, txtTotalCount, txtEstimatedCount, txtFreeKicksCount;
    /**
     * Value sent as event_type with the wants request. The handlers in this file set it to
     * "upcoming", "past" or "all".
     */
    private String type = "upcoming";
    private OrderListAdapter orderListAdapter;

    public MyProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, sets the title, wires the settings button and the order paging
     * listener, then loads only the tab chosen by the arguments. Without a network connection no
     * request is started and both lists stay empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.myprofile_listview, container, false);
        // These are reset because a fragment instance can create its view again. Without the
        // reset, the first following onResume would refetch on top of the load started below.
        isOnResume = false;
        isOpen = false;

        if (getArguments() != null) {
            isOrderTab = getArguments().getBoolean("isOrderTab");
        }

        listWantListData = new ArrayList<>();

        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        TextView txtAppbarTitle = (TextView) view.findViewById(R.id.appbar_title);
        txtAppbarTitle.setVisibility(View.VISIBLE);
        // The title shows the upper-cased user name when someone is logged in, and the upper-cased
        // app name otherwise.
        if (isLogin()) {
            txtAppbarTitle.setText(getCurrentUserName().toUpperCase());
        } else {
            txtAppbarTitle.setText(getString(R.string.app_name).toUpperCase());
        }
        if (imgSetting != null) {
            imgSetting.setVisibility(View.VISIBLE);
            imgSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingFragment settingFragment = new SettingFragment();
                    Bundle bundle = new Bundle();
                    // Both extras carry freeKicksCount, the order count taken from the last orders
                    // response.
                    bundle.putInt("id", freeKicksCount);
                    bundle.putInt("OrderCount", freeKicksCount);

                    settingFragment.setArguments(bundle);
                    activity.switchFragment(settingFragment);
                }
            });
        }

        listview = (ListView) view.findViewById(R.id.listview);
        lvSwipe = (ListView) view.findViewById(R.id.lvSwipe);

        tvNoOrders = (LinearLayout) view.findViewById(R.id.tv_no_order);
        tvNoOrders.setVisibility(View.GONE);

        tvNoWants = (LinearLayout) view.findViewById(R.id.tv_no_want);
        tvNoWants.setVisibility(View.GONE);

        action_sheet = (LinearLayout) view.findViewById(R.id.action_sheet);

        btnTwitter = (ImageButton) view.findViewById(R.id.btnTwitter);
        btnFacebook = (ImageButton) view.findViewById(R.id.btnFacebook);
        cancel = (Button) view.findViewById(R.id.cancel);

        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);

        loginButtonFacebookOriginal = (LoginButton) view.findViewById(R.id.login_button_facebook_original_setting);
        // Binds the login button to this fragment so the Facebook login activity result comes back
        // through this fragment's onActivityResult.
        loginButtonFacebookOriginal.setFragment(this);

        lvSwipe.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do Nothing Here
            }

            // Infinite-scroll check for the orders list. totalItemCount includes the header view
            // and the null loader row.
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // A larger item count than previousTotal means the requested page has been merged
                // into the adapter. The listener then leaves loading mode and records the new
                // count as the baseline.
                if (loading && totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }

                // Requests more when the remaining rows below the visible window are within
                // visibleThreshold. For example, with totalItemCount 22 and visibleItemCount 8, it
                // fires once firstVisibleItem reaches 9, because 22 - 8 = 14 <= 9 + 5.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                    // loading is set even when every order is already shown. The count then never
                    // grows, so no further request is made until orderList resets the counters.
                    loading = true;
                    if (totalDisplayed < totalProducts) {
                        // The page is advanced before the request. getMoreOrdersByKofId and its
                        // failure handler step it back when the page cannot be loaded.
                        page++;
                        getMoreOrdersByKofId();
                    }
                }
            }
        });

        tvNoOrders.setVisibility(View.GONE);
        tvNoWants.setVisibility(View.GONE);

        // The first load depends on connectivity. The spinner is shown here and hidden by
        // whichever response or error callback finishes the request.
        if (isConnectingToInternet()) {
            progressWheel.setVisibility(View.VISIBLE);

            if (isOrderTab) {
                orderList(view);
            } else {
                wantListClick(view);
            }
        }
        return view;
    }

    /**
     * Signs out of the Facebook SDK, then clears the activity's private preference file returned
     * by getPreferences, using a synchronous commit.
     */
    public void logoutFromFacebook() {

        Log.d("Logout from Facebook", "here");
        LoginManager.getInstance().logOut();
        SharedPreferences.Editor editor = this.activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept because both adapters cast mContext to an Activity in getView to
        // clear the current focus.
        this.mContext = context;
    }

    /**
     * Builds a new header for each tab switch. It looks up every header view again, so all header
     * fields point at the new instance. It wires the header click handlers and adds the header to
     * both lists. Callers remove the previous header first, and the counts shown here stay blank
     * until the next responses rewrite them.
     */
    private void initializeHeader() {
        tvNoOrders.setVisibility(View.GONE);
        tvNoWants.setVisibility(View.GONE);

        if (listview != null) {
            // Detaching the adapter empties the wants rows until FavouriteResponseHandler sets a
            // new ShoesListAdapter.
            listview.setAdapter(null);
        }

        headerView = LayoutInflater.from(activity).inflate(R.layout.myprofile_header, null, false);
        LinearLayout ll_coins = (LinearLayout) headerView.findViewById(R.id.ll_coins);
        LinearLayout ll_wants1 = (LinearLayout) headerView.findViewById(R.id.ll_wants1);
        LinearLayout ll_free_kicks = (LinearLayout) headerView.findViewById(R.id.ll_free_kicks);

        viewWantsActive = (View) headerView.findViewById(R.id.view_wants_active);
        viewFreeKicksActive = (View) headerView.findViewById(R.id.view_free_kicks_active);

        txtCoin = (TextView) headerView.findViewById(R.id.txtCoin);

        txtwants = (TextView) headerView.findViewById(R.id.txtwants);
        txtFreeKicks = (TextView) headerView.findViewById(R.id.txtFreeKicks);

        txtwantslabel = (TextView) headerView.findViewById(R.id.txtwantslabel);
        txtFreeKicksLabel = (TextView) headerView.findViewById(R.id.txtFreeKicksLabel);

        TextView txt_dropdown = (TextView) headerView.findViewById(R.id.txt_dropdown);
        imgProfilePic = (ImageView) headerView.findViewById(R.id.imgProfilePic);
        txtUpcomingLabel = (TextView) headerView.findViewById(R.id.txtUpcomingLabel);
        txtTotalCount = (TextView) headerView.findViewById(R.id.txtTotalCount);
        txtEstimatedCount = (TextView) headerView.findViewById(R.id.txtEstimatedCount);
        txtFreeKicksCount = (TextView) headerView.findViewById(R.id.txtFreeKicksCount);

        txtFavUpcoming = (TextView) headerView.findViewById(R.id.txtFavUpcoming);
        txtFavPast = (TextView) headerView.findViewById(R.id.txtFavPast);
        txtFavAll = (TextView) headerView.findViewById(R.id.txtFavAll);

        LLHeader = (LinearLayout) headerView.findViewById(R.id.LLHeader);
        LLDailog = (LinearLayout) headerView.findViewById(R.id.LLDailog);
        LLHeaderFreeKicks = (LinearLayout) headerView.findViewById(R.id.LLHeaderFreeKicks);

        LinearLayout ll_wants = (LinearLayout) headerView.findViewById(R.id.ll_wants);
        // The avatar comes from the stored current-user picture URL. Loading is skipped when no
        // URL is stored.
        String profilePic = Utils.getCurrentUserPic(activity);
        if (!TextUtils.isEmpty(profilePic))
            Utils.picassoLoadImage(profilePic, imgProfilePic);

        ll_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseCoinFragment purchaseCoinFragment = new PurchaseCoinFragment();
                // The target fragment and request code let the purchase screen send rewardedCoins
                // back through onActivityResult.
                purchaseCoinFragment.setTargetFragment(MyProfileFragment.this, REQ_PURCHASE_COIN);
                activity.switchFragment(purchaseCoinFragment);
            }
        });

        ll_wants1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when leaving the orders tab. The labels are refreshed on the current
                // header before wantListClick removes that header and builds a new one.
                if (isOrderTab) {
                    setWantOrderText();
                    isOrderTab = false;
                    wantListClick(headerView);
                }
            }
        });

        ll_free_kicks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mirror of the wants button: it acts only when leaving the wants tab, then
                // rebuilds the header for orders.
                if (!isOrderTab) {
                    setWantOrderText();
                    isOrderTab = true;
                    orderList(headerView);
                }
            }
        });

        imgProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar tap toggles the social action sheet, using flag to tell whether it is
                // currently closed.
                if (flag)
                    openBottomsheet();
                else
                    closeBottomsheet();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomsheet();
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap does nothing, and the sheet stays open.
                if (!isConnectingToInternet()) {
                    return;
                }
                closeBottomsheet();

                // socialFlag must be set before login starts, so that onActivityResult forwards
                // the result to the Twitter button rather than the Facebook callback manager.
                socialFlag = 2;
                loginToTwitter();
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingToInternet()) {
                    return;
                }
                closeBottomsheet();

                // Marks the Facebook login so that onActivityResult passes the result to
                // callbackManager.
                socialFlag = 1;
                loginToFacebookAndPost();
            }
        });

        // Toggles the filter dropdown. Opening it scrolls the wants list to the top and hides
        // LLHeaderFreeKicks. The selected filter gets a tick and red text, and the other two are
        // cleared and shown in black.
        ll_wants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isOpen) {
                    isOpen = true;
                    LLDailog.setVisibility(View.VISIBLE);
                    listview.smoothScrollToPosition(0);
                    LLHeaderFreeKicks.setVisibility(View.GONE);

                    if (isFavUpcomingSelected) {
                        txtFavUpcoming.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                        txtFavPast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavUpcoming.setTextColor(getResources().getColor(R.color.red));
                        txtFavPast.setTextColor(getResources().getColor(R.color.black));
                        txtFavAll.setTextColor(getResources().getColor(R.color.black));
                    } else if (isFavPastSelected) {
                        txtFavUpcoming.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavPast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                        txtFavAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        txtFavUpcoming.setTextColor(getResources().getColor(R.color.black));
                        txtFavPast.setTextColor(getResources().getColor(R.color.red));
                        txtFavAll.setTextColor(getResources().getColor(R.color.black));
                    } else if (isFavAllSelected) {
                        txtFavUpcoming.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavPast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavAll.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);

                        txtFavUpcoming.setTextColor(getResources().getColor(R.color.black));
                        txtFavPast.setTextColor(getResources().getColor(R.color.black));
                        txtFavAll.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    isOpen = false;
                    LLDailog.setVisibility(View.GONE);
                }
            }
        });

        // Same toggle as the ll_wants handler, reached from the dropdown text itself.
        txt_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isOpen) {
                    isOpen = true;
                    LLDailog.setVisibility(View.VISIBLE);
                    listview.smoothScrollToPosition(0);
                    LLHeaderFreeKicks.setVisibility(View.GONE);

                    if (isFavUpcomingSelected) {
                        txtFavUpcoming.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                        txtFavPast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavUpcoming.setTextColor(getResources().getColor(R.color.red));
                        txtFavPast.setTextColor(getResources().getColor(R.color.black));
                        txtFavAll.setTextColor(getResources().getColor(R.color.black));
                    } else if (isFavPastSelected) {
                        txtFavUpcoming.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavPast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                        txtFavAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        txtFavUpcoming.setTextColor(getResources().getColor(R.color.black));
                        txtFavPast.setTextColor(getResources().getColor(R.color.red));
                        txtFavAll.setTextColor(getResources().getColor(R.color.black));
                    } else if (isFavAllSelected) {
                        txtFavUpcoming.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavPast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtFavAll.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);

                        txtFavUpcoming.setTextColor(getResources().getColor(R.color.black));
                        txtFavPast.setTextColor(getResources().getColor(R.color.black));
                        txtFavAll.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    isOpen = false;
                    LLDailog.setVisibility(View.GONE);
                }
            }
        });

        // Choosing a filter closes the dropdown and shows the wants list and its header. It
        // records the selection, updates the label and refetches with event_type "upcoming".
        // Without a connection the flags and label change, but the list keeps its old rows.
        txtFavUpcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpen = false;
                LLDailog.setVisibility(View.GONE);

                tvNoOrders.setVisibility(View.GONE);
                tvNoWants.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                LLHeaderFreeKicks.setVisibility(View.GONE);
                LLHeader.setVisibility(View.VISIBLE);

                isFavUpcomingSelected = true;
                isFavPastSelected = false;
                isFavAllSelected = false;
                txtUpcomingLabel.setText("UPCOMING WANTS");

                if (isConnectingToInternet()) {
                    type = "upcoming";
                    progressWheel.setVisibility(View.VISIBLE);
                    getFavouriteData();
                }
            }
        });

        // Same steps as the upcoming filter, with event_type "past".
        txtFavPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpen = false;
                LLDailog.setVisibility(View.GONE);

                tvNoOrders.setVisibility(View.GONE);
                tvNoWants.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                LLHeaderFreeKicks.setVisibility(View.GONE);
                LLHeader.setVisibility(View.VISIBLE);

                isFavUpcomingSelected = false;
                isFavPastSelected = true;
                isFavAllSelected = false;
                txtUpcomingLabel.setText("PAST WANTS");

                if (isConnectingToInternet()) {
                    type = "past";
                    progressWheel.setVisibility(View.VISIBLE);
                    getFavouriteData();
                }
            }
        });

        // Same steps as the upcoming filter, with event_type "all".
        txtFavAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpen = false;
                LLDailog.setVisibility(View.GONE);

                tvNoOrders.setVisibility(View.GONE);
                tvNoWants.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                LLHeaderFreeKicks.setVisibility(View.GONE);
                LLHeader.setVisibility(View.VISIBLE);

                isFavUpcomingSelected = false;
                isFavPastSelected = false;
                isFavAllSelected = true;
                txtUpcomingLabel.setText("ALL WANTS");

                if (isConnectingToInternet()) {
                    type = "all";
                    progressWheel.setVisibility(View.VISIBLE);
                    getFavouriteData();
                }
            }
        });

        // The same header view is added to both lists. Each list therefore shows it at position 0,
        // and the order list's scroll counts include it.
        listview.addHeaderView(headerView);
        lvSwipe.addHeaderView(headerView);
    }

    /**
     * Only request code 9, the token request from getAuthToken, is handled. The token is parsed,
     * stored, and getOrdersByKofId is called again, which now passes its empty-token check and
     * requests the first page. A null body only hides the spinner.
     */
    @Override
    public void apiResponse(String apiStringResponse, int requestCode) {
        if (requestCode == 9) {
            if (apiStringResponse != null) {
                try {
                    Log.e(TAG, "GET AUTH TOKEN RESPONSE");
                    // Model
                    GetAuthTokenResponseModel getAuthTokenResponseModel = new Gson().fromJson(apiStringResponse, GetAuthTokenResponseModel.class);
                    authToken = getAuthTokenResponseModel.access_token;

                    // Calling Api
                    getOrdersByKofId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Timeouts for any request code only hide the spinner. The lists keep whatever they already
     * show.
     */
    @Override
    public void requestTimeout(int requestCode) {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Errors are handled the same way as timeouts: the spinner is hidden and nothing is retried.
     */
    @Override
    public void apiResponseError(int requestCode, int errorCode) {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Slides the sheet up and makes it visible. Clearing flag makes the next avatar tap close it.
     */
    public void openBottomsheet() {
        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
        action_sheet.startAnimation(slideUp);
        action_sheet.setVisibility(View.VISIBLE);
        flag = false;
    }

    /**
     * Slides the sheet down, hides it and sets flag, so the next avatar tap opens it again.
     */
    public void closeBottomsheet() {
        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
        action_sheet.startAnimation(slideDown);
        action_sheet.setVisibility(View.GONE);
        flag = true;
    }

    /**
     * Switches to the orders tab. It removes the given header from both lists, builds a new
     * header, shows lvSwipe instead of listview and resets the paging state, then requests the
     * first page. Any exception is printed and the switch stops where it failed.
     */
    public void orderList(View view) {
        try {
            tvNoOrders.setVisibility(View.GONE);
            tvNoWants.setVisibility(View.GONE);
            listview.removeHeaderView(view);
            lvSwipe.removeHeaderView(view);

            initializeHeader();
            listview.setVisibility(View.GONE);
            lvSwipe.setVisibility(View.VISIBLE);

            LLHeader.setVisibility(View.GONE);
            LLHeaderFreeKicks.setVisibility(View.GONE);

            viewWantsActive.setVisibility(View.GONE);
            viewFreeKicksActive.setVisibility(View.VISIBLE);

            progressWheel.setVisibility(View.VISIBLE);
            // These are the paging counters' starting values. With them, the scroll listener
            // treats the next first-page response as a fresh list.
            totalDisplayed = 0;
            totalProducts = 0;
            previousTotal = 0;
            loading = true;
            visibleThreshold = 5;
            getOrdersByKofId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the wants tab. It removes the given header, builds a new one, shows listview,
     * marks the wants tab active and reloads the wants with the "all" filter. Only
     * IllegalArgumentException is caught here.
     */
    public void wantListClick(View view) {
        try {

            tvNoOrders.setVisibility(View.GONE);
            tvNoWants.setVisibility(View.GONE);
            lvSwipe.removeHeaderView(view);
            listview.removeHeaderView(view);

            initializeHeader();

            isOpen = false;
            listview.setVisibility(View.VISIBLE);
            lvSwipe.setVisibility(View.GONE);

            LLHeader.setVisibility(View.VISIBLE);
            LLHeaderFreeKicks.setVisibility(View.GONE);

            viewWantsActive.setVisibility(View.VISIBLE);
            viewFreeKicksActive.setVisibility(View.GONE);

            // Each time the wants tab opens, the filter resets to "all" and the dropdown tick
            // moves back to it.
            if (isConnectingToInternet()) {
                type = "all";
                isFavUpcomingSelected = false;
                isFavPastSelected = false;
                isFavAllSelected = true;
                progressWheel.setVisibility(View.VISIBLE);
                getFavouriteData();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a JSON body holding user_id and the current type to the want-list endpoint, with a 30
     * 000 ms timeout. FavouriteResponseHandler handles the reply. If building the JSON fails, the
     * missing fields are simply left out. If the entity cannot be created, it stays null.
     */
    private void getFavouriteData() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", getCurrentUserId());
            jsonObject.put("event_type", type);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Log.e("Input Params", jsonObject.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("Url", "http://app.shoeapp.example/kofapp/api/v3/want/list");
        client.post(activity, "http://app.shoeapp.example/kofapp/api/v3/want/list", entity, "application/json", new FavouriteResponseHandler());
    }

    // Want list API
    private class FavouriteResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);
            if (responseBody != null) {

                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e(TAG, "WANT RESPONSE-" + jsonObject.toString());
                    WantsModel wantsModel = new Gson().fromJson(jsonObject.toString(), WantsModel.class);

                    // Clearing before addAll keeps only this response's rows in the list that the
                    // adapter shares.
                    listWantListData.clear();

                    String coins = Utils.getCoin(getActivity());
                    // Coin totals of 1000 or more are shown in thousands with one decimal, for
                    // example 2500 becomes 2.5 and is shown as "2.5K". Smaller values such as 999
                    // are shown unchanged.
                    int intCoin = Integer.valueOf(coins);
                    if (intCoin >= 1000) {
                        float data = intCoin / 1000f;
                        String dataVal = String.format("%.1f", data);
                        txtCoin.setText(dataVal + "K");
                    } else {
                        txtCoin.setText(coins);
                    }

                    // Shows the order count from the last orders response, or 0 if none has
                    // arrived yet.
                    txtFreeKicks.setText("" + freeKicksCount);

                    // success equal to 1 fills the list and sets the count and the estimate. The
                    // adapter is only attached while the wants tab is active, so a late reply does
                    // not replace rows on the orders tab.
                    if (wantsModel.success == 1) {
                        listWantListData.addAll(wantsModel.data);

                        // set count of want list
                        txtTotalCount.setText("(" + wantsModel.data.size() + ")");
                        txtwants.setText("" + wantsModel.data.size());
                        wantsCount = wantsModel.data.size();
                        txtEstimatedCount.setText("$" + wantsModel.wants.estimate);

                        if (!isOrderTab) {
                            if (activity != null) {
                                ShoesListAdapter shoesListAdapter = new ShoesListAdapter(activity);
                                shoesListAdapter.doRefresh(listWantListData);
                                listview.setAdapter(shoesListAdapter);
                                listview.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // In any other case an empty adapter is attached and the want counts are
                        // set to zero. The no-wants message is shown only on the wants tab.
                        if (activity != null) {
                            ShoesListAdapter shoesListAdapter = new ShoesListAdapter(activity);
                            shoesListAdapter.doRefresh(listWantListData);
                            listview.setAdapter(shoesListAdapter);
                            listview.setVisibility(View.VISIBLE);
                        }

                        txtwants.setText("0");
                        wantsCount = 0;
                        txtTotalCount.setText("(0)");
                        if (!isOrderTab) {
                            tvNoWants.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Chains the orders request from the wants tab. The orders handler chains back only
            // when isOrderTab is true, so the two handlers do not call each other in a loop.
            if (!isOrderTab)
                getOrdersByKofId();

            setWantOrderText();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + e.getMessage());
            progressWheel.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Picks singular or plural labels from the numbers currently shown in the header. Exactly "1"
     * gives WANT or ORDER, and anything else, including "0" or an empty field, gives the plural.
     */
    public void setWantOrderText() {

        if (txtwants.getText().toString().trim().equals("1")) {
            txtwantslabel.setText("WANT");
        } else {
            txtwantslabel.setText("WANTS");
        }

        if (txtFreeKicks.getText().toString().trim().equals("1")) {
            txtFreeKicksLabel.setText("ORDER");
        } else {
            txtFreeKicksLabel.setText("ORDERS");
        }
    }

    /**
     * List adapter for the wants tab. doRefresh must be called before the adapter is attached,
     * because getCount reads the list that doRefresh sets. Every construction in this file calls
     * it first.
     */
    public class ShoesListAdapter extends BaseAdapter {

        private ArrayList<WantsModel.Data> listWantListData;
        private Context context;
        private LayoutInflater inflater;

        ShoesListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void doRefresh(ArrayList<WantsModel.Data> listWantListData) {
            this.listWantListData = listWantListData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listWantListData.size();
        }

        @Override
        public WantsModel.Data getItem(int position) {
            return listWantListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {

                // Clears any focused view in the hosting activity each time a row is bound.
                View currentFocus = ((Activity) mContext).getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }

                // Recycled rows are reused, and only the content below is rebound.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_shoes, null);
                }

                ImageView imgShoePreview = (ImageView) convertView.findViewById(R.id.imgShoePreview);
                TextView txtTitleShoes = (TextView) convertView.findViewById(R.id.txtTitleShoes);
                TextView txtReleaseDate = (TextView) convertView.findViewById(R.id.txtReleaseDate);
                RelativeLayout relItem = (RelativeLayout) convertView.findViewById(R.id.rel_item);

                final WantsModel.Data item = getItem(position);

                // An OutOfMemoryError from the image load is caught so that the rest of the row
                // still binds.
                try {
                    if (!TextUtils.isEmpty(item.image))
                        Utils.picassoLoadImage(item.image, imgShoePreview);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                txtTitleShoes.setText(item.title.toUpperCase());

                // Convert the API event date for display as the release date
                Date date = null;

                // The event date arrives as "MM/dd/yyyy" and is shown as "MMM. dd, yyyy" in upper
                // case. A parse failure jumps to the outer catch, and the row is returned as far
                // as it was bound.
                String strDate = item.event_date;
                SimpleDateFormat apiSdf = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat resultdf = new SimpleDateFormat("MMM. dd, yyyy");
                if (!TextUtils.isEmpty(strDate)) {
                    date = apiSdf.parse(strDate);
                    Debug.e("", "Date ->" + date);
                }

                if (date != null) {
                    String finalString = resultdf.format(date).toUpperCase();
                    txtReleaseDate.setText(finalString);
                }

                // Tapping a row opens ReleaseDetailsFragment with the item id as a string. Nothing
                // happens without a context or a connection.
                relItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (context == null) {
                            return;
                        }

                        if (listWantListData.size() <= 0 || position == -1) {
                            return;
                        }

                        if (!isConnectingToInternet()) {
                            return;
                        }

                        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                        Bundle b = new Bundle();
                        b.putString("id", String.valueOf(item.id));
                        releaseDetailsFragment.setArguments(b);
                        activity.switchFragment(releaseDetailsFragment);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public Screen getCode() {
        return Screen.PROFILE;
    }

    /**
     * Sends a screen view to Google Analytics on every resume. On each resume after the first for
     * this view, it also reloads the wants, for example when returning from a detail screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Google Analystics
        mTracker.setScreenName("My Profile");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (isOnResume) {
            getFavouriteData();
        }
        isOnResume = true;
    }

    /**
     * Creates the Facebook callback manager and registers a login callback. The callback derives
     * the picture URL from the user id, stores it and posts it with profileUpdate. It also starts
     * a Graph "me" request for the listed fields, whose response is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // This runs after a login started from the action sheet, by which time
                        // onCreateView has created progressWheel.
                        progressWheel.setVisibility(View.VISIBLE);
                        profileUrl = Utils.getFbProfilePic(loginResult.getAccessToken().getUserId());
                        Utils.setCurrentUserPic(activity, profileUrl);
                        profileUpdate(profileUrl);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.v("SignInFragment", response.toString());
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Without a valid access token, it clicks the hidden login button, and the callback registered
     * in onCreate continues the flow. With a token, it uses the current Profile id directly. Any
     * exception there, such as a missing Profile, hides the spinner.
     */
    public void loginToFacebookAndPost() {
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            loginButtonFacebookOriginal.performClick();
        } else {
            try {

                progressWheel.setVisibility(View.VISIBLE);
                profileUrl = Utils.getFbProfilePic(Profile.getCurrentProfile().getId());
                Utils.setCurrentUserPic(activity, profileUrl);
                profileUpdate(profileUrl);
            } catch (Exception e) {
                try {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                    progressWheel.setVisibility(View.GONE);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    progressWheel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts the picture URL nested under "data" together with user_id, with a 30 000 ms timeout.
     * The URL has already been stored locally before this call.
     */
    private void profileUpdate(String profilePic) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("user_id", getCurrentUserId());
            dataObject.put("profile_image", profilePic);
            jsonObject.put("data", dataObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Log.e("Input Params", jsonObject.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("Url", "http://app.shoeapp.example/kofapp/api/users/profileupdate");
        client.post(activity, "http://app.shoeapp.example/kofapp/api/users/profileupdate", entity, "application/json", new ProfileUpdateResponseHandler());
    }

    private class ProfileUpdateResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);
            if (responseBody != null) {
                updateProfilePic();
                progressWheel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + e.getMessage());
            progressWheel.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored current-user picture into the header avatar, provided the activity exists
     * and a URL is stored.
     */
    public void updateProfilePic() {
        if (activity != null) {
            String profilePic = Utils.getCurrentUserPic(activity);
            if (!TextUtils.isEmpty(profilePic))
                Utils.picassoLoadImage(profilePic, imgProfilePic);
        }
    }

    /**
     * Login results go first to the SDK chosen by socialFlag, and the flag is then reset to 0. For
     * Twitter, a new TwitterLoginButton is created only to pass the result on. After that, a
     * successful coin purchase result updates the coin display.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

        if (socialFlag == 1) {
            callbackManager.onActivityResult(requestCode, responseCode, data);
            socialFlag = 0;
        } else if (socialFlag == 2) {
            TwitterLoginButton loginButton = new TwitterLoginButton(getActivity());
            loginButton.onActivityResult(requestCode, responseCode, data);
            socialFlag = 0;
        }

        if (responseCode == Activity.RESULT_OK) {
            if (requestCode == REQ_PURCHASE_COIN) {
                if (data == null)
                    return;

                // rewardedCoins defaults to 0 when the extra is missing. The raw number is shown
                // without the "K" formatting used by the response handlers.
                int rewardedCoins = data.getIntExtra("rewardedCoins", 0);
                if (txtCoin != null)
                    txtCoin.setText(rewardedCoins + "");
            }
        }
    }

    /**
     * Requests a token for the orders API, passing form parameters through getData with request
     * code 9. apiResponse then handles the reply. Without a connection it only hides the spinner.
     */
    private void getAuthToken() {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);

        // Get auth token for the orders API
        RequestParams params = new RequestParams();
        params.put("username", "API_USERNAME");
        params.put("password", "API_PASSWORD");
        getData(this, 9, "https://orders-api.example/auth/token", params);
    }

    /**
     * Loads the first page of 20 orders for the current user id, with the bearer token sent as a
     * header. When no token is held yet, it requests one and returns, and apiResponse calls this
     * method again once the token is stored.
     */
    private void getOrdersByKofId() {

        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.isEmpty(authToken)) {
            getAuthToken();
            return;
        }

        long userId = Long.parseLong(getCurrentUserId());
        // Forces page 1, so a reload after a tab switch always restarts from the top.
        page = 1;
        final RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", 20);

        String fullUrl = "https://orders-api.example/api/v2/order/GetOrdersByUserId//kof/" + userId;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("Authorization", "Bearer " + authToken);
        client.get(activity, fullUrl, params, new GetOrdersByKofIdResponseHandler());
    }

    /**
     * Loads the page already advanced by the scroll listener, using the token already held.
     * Without a connection, it undoes the advance and clears loading so a later scroll can retry.
     */
    private void getMoreOrdersByKofId() {

        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            page--;
            loading = false;
            return;
        }

        long userId = Long.parseLong(getCurrentUserId());
        final RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", 20);

        String fullUrl = "https://orders-api.example/api/v2/order/GetOrdersByUserId//kof/" + userId;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("Authorization", "Bearer " + authToken);
        Log.e("Page ", "" + page);
        client.get(activity, fullUrl, params, new GetMoreOrdersByKofIdResponseHandler());
    }

    // Orders response from server
    private class GetOrdersByKofIdResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                if (responseBody != null) {

                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e(TAG, "GET ORDER BY KOF ID RESPONSE-" + jsonObject.toString());
                    // Model
                    GetOrderByKofIdResponseModel getOrderByKofIdResponseModel = new Gson().fromJson(jsonObject.toString(), GetOrderByKofIdResponseModel.class);
                    txtFreeKicks.setText("" + getOrderByKofIdResponseModel.count);
                    freeKicksCount = getOrderByKofIdResponseModel.count;
                    txtFreeKicksCount.setText("(" + getOrderByKofIdResponseModel.count + ")");

                    String coins = Utils.getCoin(getActivity());
                    int intCoin = Integer.valueOf(coins);
                    if (intCoin >= 1000) {
                        float data = intCoin / 1000f;
                        String dataVal = String.format("%.1f", data);
                        txtCoin.setText(dataVal + "K");
                    } else {
                        txtCoin.setText(coins);
                    }

                    txtwants.setText("" + wantsCount);

                    if (isOrderTab)
                        if (activity != null) {
                            // The new adapter wraps the same tempOrderList object. The clear and
                            // addAll below are then shown through notifyDataSetChanged.
                            orderListAdapter = new OrderListAdapter(activity, tempOrderList);
                            lvSwipe.setAdapter(orderListAdapter);

                            if (getOrderByKofIdResponseModel.orders != null && getOrderByKofIdResponseModel.orders.size() > 0) {
                                tempOrderList.clear();
                                tempOrderList.addAll(getOrderByKofIdResponseModel.orders);
                                // Records the server total and appends the loader sentinel when
                                // more remain. For example, with count 45 and 20 orders returned,
                                // 20 < 45, so a null is appended and the list holds 21 entries.
                                totalProducts = getOrderByKofIdResponseModel.count;
                                totalDisplayed = tempOrderList.size();
                                if (totalDisplayed < totalProducts) {
                                    tempOrderList.add(null);
                                }

                                orderListAdapter.notifyDataSetChanged();
                                if (getOrderByKofIdResponseModel.orders.size() <= 0) {
                                    tvNoOrders.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty or missing order list shows the no-orders message. The
                                // adapter stays attached to whatever tempOrderList still holds.
                                tvNoOrders.setVisibility(View.VISIBLE);
                            }

                        }

                    // Chains the wants request from the orders tab, always with the "all" filter.
                    // The wants handler does not chain back while isOrderTab is true.
                    if (isOrderTab) {
                        type = "all";
                        getFavouriteData();
                    }

                    setWantOrderText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + e.getMessage());
            progressWheel.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private class GetMoreOrdersByKofIdResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                if (responseBody != null) {

                    Log.e(TAG, "GET MORE ORDER BY KOF ID RESPONSE-" + new String(responseBody));
                    // Model
                    GetOrderByKofIdResponseModel getOrderByKofIdResponseModel = new Gson().fromJson(new String(responseBody), GetOrderByKofIdResponseModel.class);
                    txtFreeKicks.setText("" + getOrderByKofIdResponseModel.count);
                    freeKicksCount = getOrderByKofIdResponseModel.count;
                    txtFreeKicksCount.setText("(" + getOrderByKofIdResponseModel.count + ")");
                    txtwants.setText("" + wantsCount);

                    String coins = Utils.getCoin(getActivity());
                    int intCoin = Integer.valueOf(coins);
                    if (intCoin >= 1000) {
                        float data = intCoin / 1000f;
                        String dataVal = String.format("%.1f", data);
                        txtCoin.setText(dataVal + "K");
                    } else {
                        txtCoin.setText(coins);
                    }

                    // remove the null data which is added for loader image
                    tempOrderList.remove(tempOrderList.size() - 1);
                    // Continuing the example: 21 entries become 20 after the removal, and 40 after
                    // the page is added. Because 40 < 45, a new sentinel makes 41. The next page
                    // adds 5, giving 45, so no sentinel is appended.
                    tempOrderList.addAll(getOrderByKofIdResponseModel.orders);
                    totalDisplayed = tempOrderList.size();
                    if (totalDisplayed < totalProducts) {
                        tempOrderList.add(null);
                    }
                    // The adapter already holds this list. doRefresh only reassigns it and
                    // notifies, so the scroll listener sees the larger count.
                    orderListAdapter.doRefresh(tempOrderList);
                    setWantOrderText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + e.getMessage());
            e.printStackTrace();
            page--;
            loading = false;
        }
    }

    /**
     * Adapter for the orders tab. The last position is the footer, and it is drawn as a loading
     * row while totalDisplayed is below totalProducts, which matches the null sentinel kept at the
     * end of the list.
     */
    public class OrderListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<GetOrderByKofIdResponseModel.Orders> orderList;
        /**
         * View type codes returned by getItemViewType and compared in getView.
         */
        int TYPE_ITEM = 1, TYPE_LOADER = 2;
        LayoutInflater inflater;

        OrderListAdapter(Context context, ArrayList<GetOrderByKofIdResponseModel.Orders> orderList) {
            this.context = context;
            this.orderList = orderList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void doRefresh(ArrayList<GetOrderByKofIdResponseModel.Orders> orderList) {
            this.orderList = orderList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionFooter(position)) {
                // Footer shows the loader while more orders remain
                if (totalDisplayed < totalProducts)
                    return TYPE_LOADER;
                else
                    return TYPE_ITEM;
            }
            return TYPE_ITEM;
        }

        /**
         * True only for the last index. For example, with 21 entries the footer is position 20.
         */
        boolean isPositionFooter(int posotion) {
            return posotion == orderList.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                View currentFocus = ((Activity) mContext).getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }

                // The item is null at the loader position. It is only dereferenced in the
                // TYPE_ITEM branch.
                final GetOrderByKofIdResponseModel.Orders item = orderList.get(position);

                int viewType = getItemViewType(position);
                if (viewType == TYPE_ITEM) {
                    convertView = inflater.inflate(R.layout.item_shoes, null);

                    ViewHolder holder = new ViewHolder();

                    // Holder
                    holder.imgShoePreview = (ImageView) convertView.findViewById(R.id.imgShoePreview);
                    holder.txtTitleShoes = (TextView) convertView.findViewById(R.id.txtTitleShoes);
                    holder.txtReleaseDate = (TextView) convertView.findViewById(R.id.txtReleaseDate);
                    holder.relContent = (RelativeLayout) convertView.findViewById(R.id.rel_item);

                    // Only the first product of each order supplies the image and the title.
                    if (item.orderProductItems.get(0).images != null)
                        Utils.picassoLoadImage(item.orderProductItems.get(0).images, holder.imgShoePreview);

                    holder.txtTitleShoes.setText("" + item.orderProductItems.get(0).name.toUpperCase());

                    // Convert the order creation date for display
                    Date date = null;

                    // The creation timestamp is parsed as "yyyy-MM-dd'T'HH:mm:ss" and shown as
                    // "MMM. dd, yyyy". The status is appended: "payment_received" becomes "PAYMENT
                    // RECEIVED", and any other status is simply upper-cased.
                    String strDate = item.orderCreated;
                    SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat resultdf = new SimpleDateFormat("MMM. dd, yyyy");
                    if (!TextUtils.isEmpty(strDate)) {
                        date = apiSdf.parse(strDate);
                        Debug.e("", "Date ->" + date);
                    }

                    if (date != null) {
                        String finalString = resultdf.format(date).toUpperCase();
                        String status = item.orderStatus.equals("payment_received") ? "PAYMENT RECEIVED" : item.orderStatus.toUpperCase();
                        holder.txtReleaseDate.setText(finalString + " / " + status);
                    }

                    // Tapping an order opens OrderDetailFragment with the order id and the current
                    // bearer token. Nothing happens without a context or a connection.
                    holder.relContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (context == null) {
                                return;
                            }

                            // Check for Internet Connection
                            if (!isConnectingToInternet()) {
                                return;
                            }

                            OrderDetailFragment fragment = new OrderDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderId", item.orderId);
                            bundle.putString("authToken", authToken);
                            fragment.setArguments(bundle);
                            activity.switchFragment(fragment);
                        }
                    });
                } else if (getItemViewType(position) == TYPE_LOADER) {
                    // The loader row starts its ProgressWheel spinning as soon as it is bound.
                    convertView = inflater.inflate(R.layout.layout_loading_item, null);
                    LoadingViewHolder loadingViewHolder = new LoadingViewHolder(convertView);
                    loadingViewHolder.progressBar.spin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * The holder only groups the view lookups during one bind. It is not stored as the row's
         * tag.
         */
        public class ViewHolder {
            public ImageView imgShoePreview;
            public TextView txtTitleShoes;
            public TextView txtReleaseDate;
            RelativeLayout relContent;
        }

        /**
         * Holder for the loader row, giving access to its ProgressWheel.
         */
        public class LoadingViewHolder extends ViewHolder {
            public ProgressWheel progressBar;

            LoadingViewHolder(View v) {
                super();
                progressBar = (ProgressWheel) v.findViewById(R.id.progressBar1);
            }
        }
    }

    /**
     * Starts a Twitter login through TwitterCore when the fragment is attached to an activity. On
     * success it stores the session and fetches the user. On failure it only logs the error.
     */
    private void loginToTwitter() {
        if (getActivity() != null) {
            TwitterCore.getInstance().logIn(getActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    session = result.data;
                    getUserData();
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.e("TwitterKit", "Login with Twitter failure", exception);
                }
            });
        }
    }

    /**
     * Verifies the session's credentials to read the user, then records an "af_login" event with
     * AppsFlyer. It stores the user's profile image URL as the current picture and posts that URL
     * with profileUpdate. The failure callback does nothing.
     */
    public void getUserData() {
        Twitter.getApiClient(session).getAccountService().verifyCredentials(true, false, new com.twitter.sdk.android.core.Callback<User>() {
            @Override
            public void success(Result<User> result) {
                final User user = result.data;
                String profileImage = user.profileImageUrl.replace("_normal", "");
                String user_name = user.screenName;
                String userID = String.valueOf(user.getId());

                Debug.e("==TWITEER PROFILE URL", "" + user.profileImageUrl);

                Map<String, Object> twitter_map = new HashMap<>();
                twitter_map.put("login_type", "Twitter"); // login type --- Twitter/Facebook
                twitter_map.put("email", "");
                twitter_map.put("user_name", user_name);
                twitter_map.put("user_id", userID);

                AppsFlyerLib.getInstance().trackEvent(activity, "af_login", twitter_map);
                Utils.setCurrentUserPic(activity, user.profileImageUrl);
                twtProfileUrl = user.profileImageUrl;
                Utils.setCurrentUserPic(activity, twtProfileUrl);
                profileUpdate(twtProfileUrl);
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });
    }

    /**
     * In the background, it clears the user, coin and social-handle preference files, resets the
     * tab and refine preferences, and turns off the three notification settings. It also logs out
     * of Facebook when the stored login type is 1. onPostExecute then returns the user to
     * TabHostActivity.
     */
    public class logOut extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences pref = ((ProfileActivity) activity).getSharedPreferences("CURRENT_USER", 0);    // 0 - for private mode
                // The login type is read before the file is cleared, because the clear erases it.
                // A missing value defaults to "0".
                String loginType = pref.getString("LOGINTYPE", "0");

                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.commit();

                SharedPreferences preferCredits = ((ProfileActivity) activity).getSharedPreferences("COIN_MANAGE", 0);
                SharedPreferences.Editor creditsEditor = preferCredits.edit();
                creditsEditor.clear();
                creditsEditor.commit();

                SharedPreferences socialHandle = ((ProfileActivity) activity).getSharedPreferences("SocialHandle", 0);
                SharedPreferences.Editor socialHandleEditor = socialHandle.edit();
                socialHandleEditor.clear();
                socialHandleEditor.commit();

                PreferenceConnector.writeInteger(activity, "CURRENT_TAB", -1);
                PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET", false);
                PreferenceConnector.writeBoolean(activity, "IS_FROM_REFINE", false);

                Utils.saveBooleanToUserDefaults(activity, "enableNotification", false);
                Utils.saveBooleanToUserDefaults(activity, "releaseReminder", false);
                Utils.saveBooleanToUserDefaults(activity, "priceAlert", false);

                // Only the login type 1 also signs out of Facebook.
                if (Integer.parseInt(loginType) == 1) {
                    logoutFromFacebook();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The NEW_TASK and CLEAR_TOP flags remove any activities above an existing
            // TabHostActivity before the profile activity finishes.
            Intent intent = new Intent(activity, TabHostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            activity.finish();
            Toast.makeText(activity, "Log Out Successful", Toast.LENGTH_SHORT).show();
        }
    }
}

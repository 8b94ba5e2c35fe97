/*
 * Shows one contest's participant list with the current user's entry count, and lets the user
 * either enter the contest for coins or share a link to it. onCreateView reads the contest from
 * the "data" argument, binds the views through init and starts the first paged participants
 * request. ParticipantsHandler then fills allParticipantsList and builds or extends the
 * ParticipantsAdapter. Paging is driven by the adapter's load-more callback, which adds a null
 * placeholder row, raises pageNo and sets isPullToRefresh so the next response is appended instead
 * of rebuilding the list. Entering goes through a confirmation dialog and then enterContest, whose
 * handler switches the enter and share controls and stores the coin balance according to the
 * server's code.
 */
package com.nornevik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.adapter.ParticipantsAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.ContestDetailsResponseModel;
import com.nornevik.model.ParticipantsModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated layout is cached in view, so a second onCreateView returns the same layout with its
 * list, listeners and paging state instead of starting over.
 */
public class EarnMoreEntriesFragment extends FragmentBase<BaseActivity> {
    /**
     * Contest id copied from itemContest and sent as "id" with every participants request.
     */
    private int itemId;
    /**
     * False for the first page, where a response rebuilds the adapter; load-more sets it true so
     * later pages are appended and a failed request rolls pageNo back.
     */
    boolean isPullToRefresh = false;
    private ContestDetailsResponseModel.Data itemContest;
    private ImageView ivUser;
    private TextView tvUserName, tvUserEntry, tvShareText;
    private RecyclerView mRecyclerView;
    private ProgressWheel progressWheel;
    private ParticipantsAdapter mAdapter;
    /**
     * Rows handed to the adapter: after the first page, index 0 holds a null, and while a next
     * page is requested a trailing null acts as the loading row.
     */
    private ArrayList<ParticipantsModel.Data> allParticipantsList;
    private String TAG = EarnMoreEntriesFragment.class.getName();
    private ImageButton ivBack;
    private RelativeLayout relShare, relEnter;
    private View view;
    private String title;
    /**
     * Stays 0 when the contest has no current_user, which the entry label then shows as "0 ENTRY".
     */
    private int userEntries = 0;
    /**
     * One-based page sent with each request; raised before every load-more request and lowered
     * again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Guards onLoadMore so only one next-page request is pending at a time; cleared when a
     * response body parses or a request fails.
     */
    private boolean isLoading = false;

    @Override
    public Screen getCode() {
        return Screen.EARN_ENTRIES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the cached view avoids inflating again and re-requesting page 1 when the
        // fragment's view is recreated.
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.activity_earn_more_entries, container, false);


        if (getArguments() != null)
            itemContest = (ContestDetailsResponseModel.Data) getArguments().getSerializable("data");

        // Without a contest in the arguments nothing can be requested, so no view is returned.
        if (itemContest == null) return null;

        itemId = itemContest.id;

        if (itemContest.current_user != null)
            userEntries = itemContest.current_user.entries;

        title = itemContest.contest_name;
        // init must run before any code below, since every view field is null until it is bound.
        init();


        // A user_exsist of 0 means the user has not entered yet, so only the enter control is
        // shown; any other value keeps the layout's default visibility.
        if (itemContest.user_exsist == 0) {
            relEnter.setVisibility(View.VISIBLE);
            relShare.setVisibility(View.GONE);
            tvShareText.setVisibility(View.GONE);
        }

        // Resetting the paging state makes the first response take the rebuild branch in
        // ParticipantsHandler.
        allParticipantsList = new ArrayList<>();
        pageNo = 1;
        isPullToRefresh = false;

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));

        // The request is asynchronous, so mAdapter stays null until its response arrives.
        getParticipants();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });


        tvUserName.setText(getCurrentUserName());

        // For example 3 gives "3 ENTRIES", while 1 or 0 gives "1 ENTRY" or "0 ENTRY".
        if (userEntries > 1)
            tvUserEntry.setText(userEntries + " ENTRIES");
        else
            tvUserEntry.setText(userEntries + " ENTRY");


        String profilePicUrl = Utils.getCurrentUserPic(activity);
        // The avatar is only loaded when a picture URL is stored for the current user.
        if (!TextUtils.isEmpty(profilePicUrl))
            Utils.picassoLoadImage(profilePicUrl, ivUser);

        relShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNews();
            }
        });

        relEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when checkLoginDialog returns false.
                if (!checkLoginDialog()) return;

                // Passing false makes the dialog's yes button call enterContest rather than open
                // the coin purchase screen.
                showEnterContestDialog(activity, "Enter Giveaway", "Are you sure you want to enter? This giveaway requires " + itemContest.require_coins + " coins", false);
            }
        });


        return view;

    }

    /**
     * Binds every view field from the inflated layout, so view must already be set when it is
     * called.
     */
    private void init() {
        ivBack = view.findViewById(R.id.btnBack);
        mRecyclerView = view.findViewById(R.id.rv_participants);
        progressWheel = view.findViewById(R.id.progressBar);
        ivUser = view.findViewById(R.id.img_user);
        tvUserName = view.findViewById(R.id.txt_user_name);
        tvUserEntry = view.findViewById(R.id.txt_user_entry);
        tvShareText = view.findViewById(R.id.tv_share_text);
        relShare = view.findViewById(R.id.rel_share);
        relEnter = view.findViewById(R.id.rel_enter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("screen_name", "EarnMoreEntriesFragment");
        // Sends an AppsFlyer screen_view event on every resume, not only when the fragment is
        // first created.
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValues);
    }

    /**
     * Posts the current page number and contest id as JSON; ParticipantsHandler handles the reply.
     */
    private void getParticipants() {

        // When offline the progress wheel is hidden and resetLoadMore removes a pending
        // placeholder and undoes the page increment.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            resetLoadMore();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // Thirty-second timeout, given in milliseconds.
        client.setTimeout(30 * 1000);

        JSONObject params = new JSONObject();
        StringEntity entity = null;
        try {
            params.put("page", pageNo);
            params.put("id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", params.toString());
        try {
            entity = new StringEntity(params.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "http://api.sneakerapp.example/sneakerapp/api/v3/freekicks/participats");
        client.post(activity, "http://api.sneakerapp.example/sneakerapp/api/v3/freekicks/participats", entity, "application/json", new ParticipantsHandler());

    }

    /**
     * Runs on the main thread through AsyncHttpResponseHandler, so it can change the views and the
     * list directly.
     */
    private class ParticipantsHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);
            // An empty body only hides the progress wheel; the list and the paging flags are left
            // as they were.
            if (responseBody == null) return;

            JSONObject response;
            try {
                response = new JSONObject(new String(responseBody));
                Log.e(TAG, "PARTICIPANTS RESPONSE-" + response.toString());
                try {
                    // Cleared before the success check, so a page that returns success other than
                    // 1 still lets the next scroll request again.
                    isLoading = false;
                    ParticipantsModel responseGiveaway = new Gson().fromJson(response.toString(), ParticipantsModel.class);

                    if (responseGiveaway.success == 1) {
                        // For a load-more page, removeLoading drops the trailing null row, the new
                        // rows are appended, and setLoaded lets the adapter fire onLoadMore again.
                        if (isPullToRefresh) {
                            removeLoading();
                            allParticipantsList.addAll(responseGiveaway.data);
                            mAdapter.setLoaded();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // For the first page the old adapter is dropped and detached so
                            // setAdapter builds a fresh one; with ten participants the list
                            // becomes eleven rows, the null at index 0 and the participants at
                            // indices 1 to 10.
                            allParticipantsList.addAll(responseGiveaway.data);
                            mAdapter = null;
                            mRecyclerView.setAdapter(null);
                            allParticipantsList.add(0, null);
                            setAdapter();
                        }

                    } else if (!TextUtils.isEmpty(responseGiveaway.error)) {
                        // Only a non-empty server error is shown; otherwise a failed response
                        // shows nothing.
                        Toast.makeText(activity, responseGiveaway.error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request hides the progress wheel and then, through resetLoadMore, undoes
            // any pending load-more.
            progressWheel.setVisibility(View.GONE);

            Log.e(TAG, "ERROR-" + error.getMessage());
            Log.e(TAG, "STATUS CODE-" + statusCode);
            resetLoadMore();

        }
    }

    /**
     * The rollback only applies while a load-more request is outstanding and an adapter exists.
     * Example: when the request for page 3 fails, pageNo goes back to 2, so the next onLoadMore
     * raises it to 3 and asks for the same page again.
     */
    private void resetLoadMore() {
        isLoading = false;
        if (isPullToRefresh && mAdapter != null) {
            removeLoading();
            mAdapter.setLoaded();
            pageNo--;
        }
    }

    /*Method for Remove Loading*/
    public void removeLoading() {
        // Removes the last row, which onLoadMore adds as the null placeholder. Example: with 12
        // rows, index 11 is removed and the adapter is notified of a removal at 11 and a changed
        // range from 11 onward.
        if (allParticipantsList != null && allParticipantsList.size() > 0) {
            allParticipantsList.remove(allParticipantsList.size() - 1);
            mAdapter.notifyItemRemoved(allParticipantsList.size());
            mAdapter.notifyItemRangeChanged(allParticipantsList.size(), mAdapter.getItemCount());
        }
    }

    /**
     * Called after the first page loads and after a successful entry. It reuses mAdapter when one
     * exists and passes the list and contest through doRefresh. It attaches the adapter only if
     * the RecyclerView has none, and it registers the load-more listener again on each call.
     */
    public void setAdapter() {

        // A null or empty list binds nothing, so mAdapter can stay null after this returns.
        if (allParticipantsList == null || allParticipantsList.isEmpty())
            return;

        if (mAdapter == null)
            mAdapter = new ParticipantsAdapter(activity);

        mAdapter.doRefresh(allParticipantsList, mRecyclerView, itemContest);

        if (mRecyclerView.getAdapter() == null)
            mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(new ParticipantsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Repeated scroll callbacks during a pending request add no second placeholder and
                // send no second request.
                if (!isLoading) {
                    allParticipantsList.add(null);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();

                    isLoading = true;

                    // After 500 milliseconds the page number is raised and isPullToRefresh is set,
                    // so the response takes the append branch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pageNo++;
                            isPullToRefresh = true;
                            getParticipants();
                        }
                    }, 500);
                }
            }
        });

    }

    /**
     * Builds a Branch object titled with the contest name and link properties with a random alias,
     * then asks Branch to generate a short URL asynchronously; sharing happens in the callback.
     */
    private void shareNews() {

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        try {

            branchUniversalObject = new BranchUniversalObject()

                    .setContentDescription("")
                    .setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinkProperties linkProperties = new LinkProperties();
        try {

            linkProperties = new LinkProperties().setFeature("share")
                    .setAlias(Utils.getRandomString())
                    .setChannel("facebook")
                    .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.nornevik.android");
        } catch (Exception e) {
            e.printStackTrace();
        }


        branchUniversalObject.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                Log.e(TAG, "URL-" + url);
                Log.e(TAG, "ERROR-" + error);

                String shareBody = "";
                try {

                    shareBody = title + " via @sneakerapp #SneakerApp ";
                    shareBody = "Just entered to Win Free " + title + " on @SneakerApp App.";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The share intent is only started if the fragment still has its activity when the
                // link callback arrives.
                if (activity != null) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the message, then a space, then the generated URL.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + url);
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
                }
            }
        });

    }

    /**
     * Serves both the entry confirmation and the insufficient-coins prompt, with
     * isInsufficientCoins choosing what yes does. Nothing is shown while the activity is
     * finishing, and any exception while building the dialog is logged and dropped.
     */
    private void showEnterContestDialog(Context context, String title, String msg, final boolean isInsufficientCoins) {


        try {

            if (activity.isFinishing()) return;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int dialogWidth, dialogHeight;

            dialogWidth = displayMetrics.widthPixels;
            dialogHeight = displayMetrics.heightPixels;

            final Dialog alertDialogs = new Dialog(context);

            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);


            alertDialogs.setContentView(R.layout.layout_custom_yes_no);

            if (alertDialogs.getWindow() != null) {
                // A ColorDrawable of 0 is fully transparent, so only the custom layout's own
                // background is visible.
                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // Example: on a 1080 by 1920 pixel screen the dialog is 925 by 1536 pixels,
                // because integer division drops the fraction of 6480/7.
                alertDialogs.getWindow().setLayout((6 * dialogWidth) / 7, (4 * dialogHeight) / 5);
                alertDialogs.getWindow().setGravity(Gravity.CENTER);
            }

            TextView titleTxt = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView messagetxt = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);
            TextView yesBtn = (TextView) alertDialogs.findViewById(R.id.txt_yes);
            TextView noBtn = (TextView) alertDialogs.findViewById(R.id.txt_no);

            titleTxt.setText(title);
            messagetxt.setText(msg);
            // The dialog can only be closed with yes or no, not with back or an outside tap.
            alertDialogs.setCancelable(false);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialogs.dismiss();

                    // In the insufficient-coins case, yes opens the coin purchase screen instead
                    // of entering.
                    if (isInsufficientCoins)
                        activity.switchFragment(new PurchaseCoinFragment());
                    else {

                        // When offline the dialog just closes; otherwise the progress wheel is
                        // shown here and later hidden by EnterContestResponseHandler.
                        if (isConnectingToInternet()) {
                            progressWheel.setVisibility(View.VISIBLE);
                            enterContest();
                        }
                    }
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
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
     * Enters the current user into the contest.
     */
    private void enterContest() {

        // Posts the contest id and current user id as JSON, with the same thirty-second timeout;
        // EnterContestResponseHandler processes the result.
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

        Log.e("URL", "https://api.sneakerapp.example/sneakerapp/api/v3/freekicks/enteruser");
        Log.e("Input Params", jsonParams.toString());

        client.post(activity, "https://api.sneakerapp.example/sneakerapp/api/v3/freekicks/enteruser", entity, "application/json", new EnterContestResponseHandler());

    }

    /**
     * Reads "success" as a string and acts on the values "1", "0" and "2". A missing field or any
     * other value changes nothing beyond hiding the progress wheel.
     */
    private class EnterContestResponseHandler extends AsyncHttpResponseHandler {

        @Override

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            progressWheel.setVisibility(View.GONE);

            if (responseBody == null) return;

            JSONObject response = null;
            try {

                response = new JSONObject(new String(responseBody));
                Log.e(TAG, "EnterContest RESPONSE-" + response.toString());
                if (response.has("success")) {
                    try {

                        switch (response.getString("success")) {

                            case "1":

                                // The server's new coin balance is stored as a string under
                                // "COINS" in the private "COIN_MANAGE" preferences.
                                String coins = response.getString("coin");
                                showOkDialog(activity, "Confirmation", "You have successfully joined this giveaway");

                                SharedPreferences preferences = activity.getSharedPreferences("COIN_MANAGE",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("COINS", coins);
                                editor.apply();

                                // After entering, the enter control is hidden and the share
                                // controls are shown. The label is set to "1 ENTRY" whatever
                                // userEntries held.
                                relEnter.setVisibility(View.GONE);
                                relShare.setVisibility(View.VISIBLE);
                                tvShareText.setVisibility(View.VISIBLE);
                                tvUserEntry.setText("1 ENTRY");

                                // The contest's entry count is raised locally, and setAdapter
                                // passes the updated contest to the adapter through doRefresh.
                                itemContest.total_enteries = itemContest.total_enteries + 1;
                                setAdapter();


                                break;

                            case "0":

                                // Errors are matched case-insensitively against exact server
                                // messages, and an unmatched message shows nothing. The
                                // insufficient-coins case reopens the dialog with true, so yes
                                // leads to PurchaseCoinFragment.
                                if (response.getString("error").equalsIgnoreCase("The coins are not available.")) {

                                    showEnterContestDialog(activity, "Insufficient Coins", "You don't have sufficient sneaker coins to join this giveaway, would you like to get some?", true);
                                } else if (response.getString("error").equalsIgnoreCase("Error Storing data")) {
                                    Toast.makeText(activity, "Error Occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                                } else if (response.getString("error").equalsIgnoreCase("User already participated.")) {
                                    // An earlier entry gets the same enter and share visibility as
                                    // a successful one, but the entry label is not changed.
                                    Toast.makeText(activity, "User already participated.", Toast.LENGTH_SHORT).show();

                                    relEnter.setVisibility(View.GONE);
                                    relShare.setVisibility(View.VISIBLE);
                                    tvShareText.setVisibility(View.VISIBLE);

                                }
                                break;

                            case "2":

                                // A reached coin target shows the enter control again; a finished
                                // contest hides the enter and share controls and the share text.
                                if (response.getString("error").equalsIgnoreCase("Target Coin Already Reached.")) {
                                    showOkDialog(activity, "", "Sorry, Target Coin Already Reached.");
                                    relEnter.setVisibility(View.VISIBLE);
                                    relShare.setVisibility(View.GONE);
                                    tvShareText.setVisibility(View.GONE);
                                } else if (response.getString("error").equalsIgnoreCase("The contest is over waiting.")) {
                                    relEnter.setVisibility(View.GONE);
                                    relShare.setVisibility(View.GONE);
                                    tvShareText.setVisibility(View.GONE);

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


        @Override

        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // On failure the error is only logged and the progress wheel hidden; the user sees no
            // message and the controls stay as they were.
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            progressWheel.setVisibility(View.GONE);
            error.printStackTrace();

        }
    }

}

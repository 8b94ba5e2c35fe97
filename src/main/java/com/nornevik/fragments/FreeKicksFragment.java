/*
 * Shows a paged list of free-kick giveaways under three tabs (open, entered, past winners),
 * fetched from the server and shown through a MoPub native-ad wrapper around FreeKicksAdapter.
 * Creating the view, changing tabs and swipe-to-refresh all start from page 1 and call getData,
 * which picks an endpoint from TYPE and posts the page number and user id with request code 4.
 * apiResponse parses the reply with Gson and either rebuilds the adapter for a first page or
 * appends to allFreeKicksList for a load-more page; timeouts, errors and the offline case all go
 * through endFailedRequest. The fields pageNo, isLoadMore, isLoading and totalCount link the
 * scroll-triggered load-more callback to these response handlers. Swiping a row offers deletion
 * through a confirmation dialog and a separate AsyncHttpClient post, whose handler removes the row
 * once the server confirms.
 */
package com.nornevik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.nornevik.adapter.FreeKicksAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.FreeKicksModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *************FRAGMENT TO SHOW FREE KICKS LIST WITH SWIPE TO REFRESH ITEM*************
 */
public class FreeKicksFragment extends FragmentBase<BaseActivity> implements OnApiResponse, FreeKicksAdapter.OnDeleteListener {
    private static final String TAG = FreeKicksFragment.class.getName();

    /**
     * The inflated hierarchy is cached, so onCreateView hands back the same view, list and paging
     * state when the fragment's view is requested again.
     */
    private View view;
    private RecyclerView mRecyclerView; //MAIN VIEW
    private ProgressWheel progressWheel; //ANIMATED PROGRESS
    private Button btnContest, btnEntered, btnWinner; //TAB NAMES
    /**
     * This list is shared with the adapter through doRefresh. During load more a trailing null is
     * appended as the placeholder row, and removeLoading drops it again.
     */
    private ArrayList<FreeKicksModel.Data> allFreeKicksList; //FREE KICKS VALUES LIST
    private FreeKicksAdapter mAdapter; //MAIN ADAPTER
    private SwipeRefreshLayout mSwipeRefreshLayout; //SWIPE TO REFRESH LAYOUT
    private ImageView ivView;
    /**
     * The current tab is null until onCreateView sets it to TYPE_OPEN, and every TYPE.equals call
     * below relies on that having happened first.
     */
    private String TYPE = null;
    private String TYPE_OPEN = "open";
    private String TYPE_ENTERED = "entered";
    private String TYPE_WINNER = "winner";
    /**
     * The 1-based page that getParameter sends as "page". It goes up by one just before a
     * load-more request, and endFailedRequest steps it back if that request fails.
     */
    private int pageNo = 1;
    /**
     * True while the pending request is for an extra page, so that apiResponse appends to the list
     * instead of rebuilding the adapter.
     */
    private boolean isLoadMore = false;
    /**
     * Holds total_items from the last successful reply. Load more runs only while this is at least
     * the list size. For example, with total 25 and 20 rows loaded another page is requested. A
     * non-success reply resets it to 0, which stops paging for any non-empty list.
     */
    private int totalCount = 0;
    /**
     * True while a list request is pending, so a scroll cannot queue a second page on top of it.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view keeps its listeners and data, so none of the setup below runs twice.
        if (view != null)
            return view;
        //xml inflate
        view = inflater.inflate(R.layout.activity_contest_refresh, container, false);
        //all id inflate
        TYPE = TYPE_OPEN;
        // initWidgets already sends the first request, which is why TYPE has to be set before this
        // call.
        initWidgets();
        //CHECK USER IS LOGIN OR NOT
        if (!isLogin()) {
            // For guests the entered tab and its image are hidden, so the entered list cannot be
            // chosen from this screen.
            btnEntered.setVisibility(View.GONE);
            ivView.setVisibility(View.GONE);
        } else {
            btnEntered.setVisibility(View.VISIBLE);
            ivView.setVisibility(View.VISIBLE);
        }

        //CLICK LISTENER TO CHECK WHICH TAB CLICK
        btnContest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(TYPE_OPEN);
            }
        });

        //CLICK LISTENER TO CHECK WHICH TAB CLICK
        btnEntered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(TYPE_ENTERED);
            }
        });

        //CLICK LISTENER TO CHECK WHICH TAB CLICK
        btnWinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(TYPE_WINNER);
            }
        });
        return view;
    }

    //CONDITION TO CHECK WHICH TAB CLICK
    public void handleClick(String type) {
        // Tapping the tab that is already active does nothing, so no reload is sent.
        if (TYPE.equals(type))
            return;
        TYPE = type;
        setTabColor(); //TO SHOW WHICH COLOR SHOW WHICH TAB CLICK SHOW APPROPATE TAB NAME WITH RED OR GREY COLOR
        // This resets paging, clears the rows and nulls mAdapter, so the next successful reply
        // builds a fresh adapter for the new tab.
        initLoading();
        // Detaching the adapter hides the old tab's rows while the spinner shows.
        mRecyclerView.setAdapter(null);
        progressWheel.setVisibility(View.VISIBLE);
        getData();
    }

    //API CALL TO GET DATA FROM SERVER ON TAB CHANGED
    public void getData() {
        // Each tab has its own endpoint, and all of them go through getContestList with request
        // code 4. A TYPE that matches none of them sends no request and leaves the spinner
        // visible.
        if (TYPE.equals(TYPE_OPEN)) {
            getContestList("https://app.sneakers.example/api/v3/freekicks/open");
        } else if (TYPE.equals(TYPE_ENTERED)) {
            getContestList("https://app.sneakers.example/api/v3/freekicks/entered");
        } else if (TYPE.equals(TYPE_WINNER)) {
            getContestList("https://app.sneakers.example/api/v3/freekicks/pastwinners");
        }
    }

    //TO SHOW WHICH COLOR SHOW WHICH TAB CLICK SHOW APPROPATE TAB NAME WITH RED OR GREY COLOR
    public void setTabColor() {
        // Exactly one button turns red, the one matching TYPE, and the other two turn gray. Any
        // other TYPE leaves the colors unchanged.
        if (TYPE.equals(TYPE_OPEN)) {
            btnContest.setTextColor(getResources().getColor(R.color.red));
            btnEntered.setTextColor(getResources().getColor(R.color.gray));
            btnWinner.setTextColor(getResources().getColor(R.color.gray));
        } else if (TYPE.equals(TYPE_ENTERED)) {
            btnContest.setTextColor(getResources().getColor(R.color.gray));
            btnEntered.setTextColor(getResources().getColor(R.color.red));
            btnWinner.setTextColor(getResources().getColor(R.color.gray));
        } else if (TYPE.equals(TYPE_WINNER)) {
            btnContest.setTextColor(getResources().getColor(R.color.gray));
            btnEntered.setTextColor(getResources().getColor(R.color.gray));
            btnWinner.setTextColor(getResources().getColor(R.color.red));
        }
    }


    /**
     * INITIALIZE WIDGETS
     */
    private void initWidgets() {

        //TEXT VIEW INFLATE
        TextView appTitleView = (TextView) view.findViewById(R.id.appbar_title);
        appTitleView.setVisibility(View.VISIBLE);
        appTitleView.setText(getString(R.string.free_kicks));

        //BUTTON INFLATE
        ImageButton backButton = (ImageButton) view.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        //ALL ID INFLATE
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_freekicks);
        btnContest = (Button) view.findViewById(R.id.btnDate);
        btnEntered = (Button) view.findViewById(R.id.btn_entered);
        btnWinner = (Button) view.findViewById(R.id.btnWinner);
        ivView = (ImageView) view.findViewById(R.id.button4);

        // The first load starts from an empty list on page 1, with the spinner showing, before the
        // refresh listener is attached.
        allFreeKicksList = new ArrayList<>();
        pageNo = 1;
        isLoadMore = false;

        // Not fixed-size, because rows and the placeholder are added and removed as pages load.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        progressWheel.setVisibility(View.VISIBLE); //SHOW PROGRESS
        getData();

        //REFRESH LISTENER WHEN BY API CALL IF SWIPE TO REFRESH CALL
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current tab. The refresh indicator is
                // cleared in apiResponse or in endFailedRequest.
                initLoading();
                getData();
            }
        });
    }

    //INITIALIZE ALL LAYOUT
    public void initLoading() {
        // isLoading is set so that a scroll cannot trigger load more while the reset request is
        // pending. The adapter is told about the emptied list before the reference is dropped, and
        // nulling mAdapter makes setAdapter build a new one on the next reply.
        isLoadMore = false;
        pageNo = 1;
        isLoading = true;
        if (allFreeKicksList != null) {
            allFreeKicksList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mAdapter = null;
        }
    }

    //NATIVE ADAPTERS FOR MOPUB DATA
    public void initNativeAdapterAds() {
        // Wraps mAdapter in a MoPubRecyclerAdapter that places native ads laid out by
        // native_ad_list_layout among the rows. The wrapper, not mAdapter, is set on the
        // RecyclerView, so mAdapter must exist before this runs.
        ViewBinder adViewBinder = new ViewBinder.Builder(R.layout.native_ad_list_layout)
                .mainImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .build();

        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(adViewBinder);
        MoPubRecyclerAdapter mMoPubRecyclerAdapter = new MoPubRecyclerAdapter(activity, mAdapter);
        mMoPubRecyclerAdapter.registerAdRenderer(adRenderer);
        mRecyclerView.setAdapter(mMoPubRecyclerAdapter);
        // Ads start loading only once the wrapper is attached, using the ad unit id held in
        // resources.
        mMoPubRecyclerAdapter.loadAds(getResources().getString(R.string.mopub_nativead_id));
    }

    /**
     * REFRESH THE ADAPTER FOR NEW ITEMS IF ALREADY PRESENT
     */
    public void setAdapter() {
        // With an empty list no adapter is built, so an empty page only hides the spinner.
        if (allFreeKicksList != null && !allFreeKicksList.isEmpty()) {
            // A new adapter and ad wrapper are built only when mAdapter is null. initLoading and
            // the first-page branch of apiResponse ensure this by clearing it.
            if (mAdapter == null) {
                mAdapter = new FreeKicksAdapter(activity, false);
                mAdapter.setOnDeleteListener(this);
                mAdapter.setMode(Attributes.Mode.Single); //ONLY ONE ITEM SWIPED OPEN AT A TIME
               initNativeAdapterAds();
            }
            // doRefresh passes the shared list, the RecyclerView and the current tab to the
            // adapter. The load-more listener below is registered again on each call.
            mAdapter.doRefresh(allFreeKicksList, mRecyclerView, TYPE);
            mAdapter.setOnLoadMoreListener(new FreeKicksAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    // isLoading blocks a second page request while one is in flight; it is cleared
                    // when a request-code 4 response is parsed, or by endFailedRequest after a
                    // timeout, an error or no connection.
                    if (!isLoading) {
                        // For example, with totalCount 40 and 20 rows loaded, the condition 40 >=
                        // 20 holds and page 2 is requested. Once totalCount falls below the list
                        // size, scrolling adds nothing.
                        if (totalCount >= allFreeKicksList.size()) {
                            // A null entry marks the loading row at the bottom until the next
                            // reply arrives.
                            allFreeKicksList.add(null);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // isLoading is set at once, before the delay, so that scroll events in
                            // the next 500 ms cannot queue another page.
                            isLoading = true;
                            // new Handler() binds to the calling thread's looper. pageNo and
                            // isLoadMore change only when the delayed request is actually sent, so
                            // getParameter reads the new page.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pageNo = pageNo + 1;
                                    isLoadMore = true;
                                    getData();
                                }
                            }, 500);
                        }
                    }
                }
            });

        }
        // The spinner is hidden even when nothing was added.
        progressWheel.setVisibility(View.GONE); //GONE PROGRESS BAR WHEN DATA IS ADDED IN LIST
    }

    /**
     * Removes the last list entry, which during load more is the null placeholder, and notifies
     * the adapter at the new size. For example, 21 entries with the placeholder at index 20 leave
     * 20 entries, and removal is reported at index 20.
     */
    public void removeLoading() {
        if (allFreeKicksList != null && allFreeKicksList.size() > 0) {
            allFreeKicksList.remove(allFreeKicksList.size() - 1);
            mAdapter.notifyItemRemoved(allFreeKicksList.size());
            mAdapter.notifyItemRangeChanged(allFreeKicksList.size(), mAdapter.getItemCount());
        }
    }

    /**
     * INTERFACE TO GET RESPONSE
     *
     * @param response
     * @param requestCode (CODE TO CHECK WHICH HIT API WITH THAT RESPONSE)
     */
    @Override
    public void apiResponse(String response, int requestCode) {
        try {
            //PROGRESS GONE SHOW LIST
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.VISIBLE);
            // This first check reads only "success" as a string. Any value other than "1" resets
            // totalCount, drops the last row and ends handling. If the JSON cannot be read here,
            // the failure is logged and handling carries on to the Gson step.
            if (response != null) {
                Log.e(TAG, "" + response);
                JSONObject mJsonObj;
                try {
                    mJsonObj = new JSONObject(response);
                    String status = mJsonObj.getString("success");
                    if (!status.equals("1")) {
                        totalCount = 0;
                        removeLoading();
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Only request code 4, the list request, is parsed. Any other code only gets the
            // spinner changes above.
            if (requestCode == 4 && response != null) {
                Log.e(TAG, "UPCOMING DATA" + response);
                try {
                    // isLoading is cleared before parsing, so later scrolling can ask for more
                    // pages even if Gson throws.
                    isLoading = false;
                    Gson gson = new Gson();
                    FreeKicksModel mData = gson.fromJson(response, FreeKicksModel.class);
                    if (mData.success == 1) {
                        totalCount = mData.total_items;
                        // For a load-more page the placeholder is removed, the new rows are
                        // appended, and setLoaded lets the adapter fire onLoadMore again.
                        if (isLoadMore) {
                            removeLoading();
                            allFreeKicksList.addAll(mData.data);
                            mAdapter.setLoaded();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            allFreeKicksList.addAll(mData.data);
                            mAdapter = null;
                            mRecyclerView.setAdapter(null);
                            setAdapter();
                        }
                    } else {
                        totalCount = 0;
                        removeLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param requestCode HANDLE REQUEST TIMEOUT
     */
    @Override
    public void requestTimeout(int requestCode) {
        //PROGRESS GONE if TIME OUT
        endFailedRequest();
    }

    /**
     * HANDLE ERROR
     *
     * @param errorType
     * @param requestCode
     */
    @Override
    public void apiResponseError(int errorType, int requestCode) {
        //PROGRESS GONE if ERROR
        endFailedRequest();
    }

    /**
     * This is the shared end path for timeouts, API errors and the offline case. If a load-more
     * request was pending, the placeholder is removed and pageNo rolled back, so a failed page 3
     * goes back to 2 and the next scroll asks for 3 again. Otherwise the whole list is hidden.
     */
    private void endFailedRequest() {
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (isLoading && isLoadMore && mAdapter != null) {
            removeLoading();
            pageNo -= 1;
            mAdapter.setLoaded();
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        // isLoading is cleared in both cases, so a later scroll or refresh can start a new
        // request.
        isLoading = false;
    }

    /**
     * HIDE PROGRESS ON PAUSE
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner is hidden when the fragment pauses. A reply that arrives later is still
        // handled by apiResponse.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public Screen getCode() {
        return Screen.FREE_KICKS;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A Google Analytics screen view is sent each time the fragment resumes.
        mTracker.setScreenName("Free Kicks");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * API CALL - TO GET CONTEST LIST
     */
    private void getContestList(String url) {

        // When offline, no request is made and endFailedRequest stops the spinners.
        if (!isConnectingToInternet()) {
            endFailedRequest();
            return;
        }
        Log.e("URL", url);
        // Request code 4 sends the reply to the list branch of apiResponse. getParameter reads
        // pageNo at this moment, so it must already hold the wanted page.
        getJsonData(FreeKicksFragment.this, 4, url, getParameter());
    }


    /**
     * PARAMS FOR API TO SEND PAGE NUMBER IN PARAM
     *
     * @return
     */
    public StringEntity getParameter() {
        // The body is {"page": pageNo, "user_id": current user}. If the StringEntity cannot be
        // created, the exception is logged and null is returned.
        JSONObject mJsonObject = new JSONObject();
        StringEntity entity = null;
        try {

            mJsonObject.put("page", pageNo);
            mJsonObject.put("user_id", getCurrentUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", "" + mJsonObject.toString());
        try {
            entity = new StringEntity(mJsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public void onDelete(int position) {
        // Only a position inside the current list opens the confirmation dialog. Any other
        // position is ignored.
        if (allFreeKicksList != null && allFreeKicksList.size() > 0 && allFreeKicksList.size() > position) {
            Log.e("onDelete", "" + allFreeKicksList.get(position).id);
            showEnterContestDialog(activity, "Delete Giveaway"
                    , "Do you want to Delete this Giveaway ?", position);
        }
    }

    /**
     * Builds a yes/no dialog with no title, sized to 6/7 of the screen width and 4/5 of its
     * height. For example, a 1080x1920 px screen gives 925x1536, because integer division drops
     * the fraction.
     */
    private void showEnterContestDialog(Context context, String title, String message, final int position) {

        try {
            // No dialog is shown while the activity is finishing, since its window is going away.
            if (activity.isFinishing())
                return;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            final Dialog alertDialogs = new Dialog(context);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.layout_custom_yes_no);
            if (alertDialogs.getWindow() != null) {
                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogs.getWindow().setLayout(width * 6 / 7, height * 4 / 5);
                alertDialogs.getWindow().setGravity(Gravity.CENTER);
            }

            TextView titleMsg = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView msg = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);
            TextView btnYes = (TextView) alertDialogs.findViewById(R.id.txt_yes);
            TextView btnNo = (TextView) alertDialogs.findViewById(R.id.txt_no);

            titleMsg.setText(title);
            msg.setText(message);

            // The dialog cannot be cancelled, so only Yes or No closes it.
            alertDialogs.setCancelable(false);
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialogs.dismiss(); // Dismiss Dialog

                    // Deletion is allowed in the entered tab only when the row's winner flag is
                    // "Y" (case-insensitive), and always in the winners tab. In the open tab it is
                    // refused with an explanation dialog.
                    if (TYPE.equals(TYPE_ENTERED)) {
                        if (allFreeKicksList.get(position).winner.equalsIgnoreCase("Y")) {
                            //DELETE CONTEST
                            deleteContest(allFreeKicksList.get(position).id, position);
                        } else {
                            showOkDialog(activity, "Active giveaway", "You cannot delete this giveaway until winner is announced");
                        }
                    } else if (TYPE.equals(TYPE_OPEN)) {
                        showOkDialog(activity, "Active giveaway", "You cannot delete this giveaway until winner is announced");
                    } else if (TYPE.equals(TYPE_WINNER)) {
                        //DELETE CONTEST
                        deleteContest(allFreeKicksList.get(position).id, position);
                    }

                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialogs.dismiss(); // Dismiss Dialog
                }
            });

            alertDialogs.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * API CALL - TO DELETE CONTEST
     *
     * @param id
     */
    private void deleteContest(int id, final int position) {

        // When offline, no request is sent and no message appears; only the spinner is hidden.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        // The delete request gets its own client with a 30-second timeout, separate from the list
        // requests made through getJsonData.
        mAsyncHttpClient.setTimeout(30000);
        JSONObject mJsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            mJsonObject.put("id", id);
            mJsonObject.put("user_id", getCurrentUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", "" + mJsonObject.toString());
        try {
            entity = new StringEntity(mJsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://app.sneakers.example/api/v3/freekicks/removeuser";
        Log.e("URL", url);
        // The handler keeps the tapped position so that the row can be removed once the server
        // confirms.
        mAsyncHttpClient.post(activity, url, entity, "application/json", new DeleteContestHandler(position));
    }

    /**
     * Handles the reply to the delete request. Its position field is the row that was chosen in
     * the dialog.
     */
    private class DeleteContestHandler extends AsyncHttpResponseHandler {
        int position;

        DeleteContestHandler(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);
            if (responseBody != null) {
                JSONObject mJsonObj;
                try {
                    mJsonObj = new JSONObject(new String(responseBody));
                    Log.e(TAG, "PARTICIPANTS RESPONSE-" + mJsonObj.toString());
                    try {
                        String status = mJsonObj.getString("success");
                        // When "success" is "1", the row at the saved position is removed and the
                        // adapter is notified from there to the end. Otherwise the server's
                        // "error" text is shown in a toast.
                        if (status.equals("1")) {
                            allFreeKicksList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            mAdapter.notifyItemRangeChanged(position, allFreeKicksList.size());

                        } else {
                            String error = mJsonObj.getString("error");
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure only hides the spinner and logs the status, leaving the list unchanged.
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "ERROR-" + error.getMessage());
            Log.e(TAG, "STATUS CODE-" + statusCode);
        }

    }

}

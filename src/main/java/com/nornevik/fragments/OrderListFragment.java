/*
 * Shows the current user's orders as a paged list and opens a detail screen for a tapped order.
 * Each resume fetches the first page; if no bearer token is held yet, it first requests one
 * through getData with request code 9, and apiResponse stores the token and calls the first-page
 * fetch again. The first-page handler rebuilds the adapter over the shared tempOrderList, and the
 * scroll listener asks for further pages of 20 as the user nears the end, with the next-page
 * handler appending to that same list. While totalDisplayed is below totalProducts, a trailing
 * null entry stands for the loading footer, which the adapter draws as a spinner. The loading flag
 * and previousTotal hold back a new next-page request until the list has grown or the previous
 * request failed.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetOrderByKofIdResponseModel;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class OrderListFragment extends FragmentBase<ProfileActivity> implements OnApiResponse {

    View view;
    private final String TAG = OrderListFragment.class.getName();
    private ListView lvSwipe;
    /**
     * totalDisplayed counts loaded orders without the footer, totalProducts is the total count
     * reported by the server, and previousTotal is the last adapter count the scroll listener
     * accepted.
     */
    private int totalDisplayed = 0;
    private int totalProducts = 0;
    private int previousTotal = 0;
    /**
     * While true, the scroll listener requests nothing; it is cleared when the list grows past
     * previousTotal or when a next-page request fails.
     */
    private boolean loading = true;
    /**
     * Number of rows from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private OrderListAdapter orderListAdapter;
    /**
     * Page number sent to the server, starting at 1; it is raised before a next-page request and
     * lowered again if that request fails.
     */
    private int page = 1;
    /**
     * Stays null until the request-code-9 reply sets it; while it is empty, getOrdersByKofId
     * fetches a token first.
     */
    private String authToken = null;
    private ProgressWheel progressWheel;

    private ImageButton btnBack;
    /**
     * Shared by the adapter and both response handlers; it may end with a null footer entry.
     */
    private ArrayList<GetOrderByKofIdResponseModel.Orders> tempOrderList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_list, container, false);

        TextView header = (TextView) view.findViewById(R.id.appbar_title);
        header.setVisibility(View.VISIBLE);
        header.setText("CUSTOMER SUPPORT");
        // Initialization of views
        lvSwipe = (ListView) view.findViewById(R.id.lvSwipe);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);

        lvSwipe.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int count, int totalCount) {
                // Example: after a first page of 20 plus the footer, totalCount 21 is greater than
                // previousTotal 0, so loading is cleared and previousTotal becomes 21.
                if (loading) {
                    if (totalCount > previousTotal) {
                        loading = false;
                        previousTotal = totalCount;
                    }
                }
                // With 21 rows and 8 visible, this fires once firstVisibleItem reaches 8, because
                // 21 - 8 = 13 <= 8 + 5.
                if (!loading
                        && (totalCount - count) <= (firstVisibleItem + visibleThreshold)) {
                    // Near the end of the list: load the next page if more orders remain
                    loading = true;
                    // When every order is already shown, loading stays true, so no further checks
                    // run until the list grows again.
                    if (totalDisplayed < totalProducts) {
                        page++;
                        getMoreOrdersByKofId();
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(activity);
                ((ProfileActivity) activity).onBackPressed();
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, which discards any pages added by scrolling.
        getOrdersByKofId();
    }

    /**
     * This method is used to get the auth token from webservice
     */
    private void getAuthToken() {
        // Check for internet connection
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);
        // The reply to this request reaches apiResponse with request code 9.
        RequestParams params = new RequestParams();
        params.put("username", "support@shop.example");
        params.put("password", "PASSWORD_PLACEHOLDER");

        // Request code 9: auth token
        getData(OrderListFragment.this, 9, "https://app-management.example/auth/token", params);
    }

    /**
     * This method is used to get the first page of orders for the current user
     */
    private void getOrdersByKofId() {


        // Check for internet connection
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        // The orders request goes out on the second pass, after apiResponse has stored the token
        // and called this method again.
        if (TextUtils.isEmpty(authToken)) {
            getAuthToken();
        } else {
            // getCurrentUserId must return a numeric string; otherwise Long.parseLong throws
            // NumberFormatException.
            long userId = Long.parseLong(getCurrentUserId());
            // Resetting to 1 makes the first scroll-triggered request ask for page 2.
            page = 1;
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("pageSize", 20);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(30 * 1000);
            client.addHeader("Authorization", "Bearer " + authToken);

            // The user id is appended to the path, and page and pageSize travel as query
            // parameters of the GET.
            client.get(activity, "https://app-management.example/api/v2/order/GetOrdersByUserId//kof/" + userId, params, new GetOrdersByKofIdResponseHandler());
        }


    }


    /**
     * This method is used to get the next page of orders for the current user
     */
    private void getMoreOrdersByKofId() {

        // Check for internet connection
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            // Offline, the page increment is undone and loading is cleared, so a later scroll
            // retries the same page.
            page--;
            loading = false;
            return;
        }
        long userId = Long.parseLong(getCurrentUserId());

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", 20);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        // Reuses the token from the first load; paging can only start after the first-page handler
        // has set totalProducts, and that request already needed a token.
        client.addHeader("Authorization", "Bearer " + authToken);
        Log.e("Page ", "" + page);
        client.get(activity, "https://app-management.example/api/v2/order/GetOrdersByUserId//kof/" + userId, params, new GetMoreOrdersByKofIdResponseHandler());

    }

    @Override
    public Screen getCode() {
        return Screen.ORDER_LIST;
    }

    @Override
    public void apiResponse(String response, int REQUEST_CODE) {
        // Only request code 9 is handled; replies for other codes are ignored.
        switch (REQUEST_CODE) {
            case 9:
                if (response != null) {
                    try {
                        Log.e(TAG, "GET AUTH TOKEN RESPONSE received");
                        GetAuthTokenResponseModel resModel = new Gson().fromJson(response, GetAuthTokenResponseModel.class);
                        authToken = resModel.access_token;
                        // Retries the first-page fetch now that authToken is set.
                        getOrdersByKofId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null reply hides the spinner and starts no retry.
                    progressWheel.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void requestTimeout(int REQUEST_CODE) {
        // Timeouts and errors only hide the spinner; page and loading are not touched.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void apiResponseError(int requestCode, int errorCode) {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * This class is used to get the info of order for specific customer
     */
    private class GetOrdersByKofIdResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The spinner is hidden before parsing, so it also goes away when parsing throws.
                progressWheel.setVisibility(View.GONE);
                if (responseBody != null) {
                    JSONObject jsonObjectMain = new JSONObject(new String(responseBody));
                    Log.e(TAG, "GET ORDER BY KOF ID RESPONSE-" + jsonObjectMain.toString());

                    // The body is first checked as a JSON object, then serialized again for Gson
                    // to map onto the model.
                    GetOrderByKofIdResponseModel resModel = new Gson().fromJson(jsonObjectMain.toString(), GetOrderByKofIdResponseModel.class);

                    Integer.valueOf(Utils.getCoin(getActivity()));

                    // activity is null once the fragment is detached, and then no views are
                    // touched.
                    if (activity != null) {
                        // The adapter wraps tempOrderList itself, so later changes to that list
                        // show after a notify.
                        orderListAdapter = new OrderListAdapter(activity, tempOrderList);
                        lvSwipe.setAdapter(orderListAdapter);
                        // Resets the scroll gate so the listener re-arms when the new rows arrive.
                        previousTotal = 0;
                        loading = true;

                        // When the page is empty or missing, tempOrderList keeps its earlier
                        // contents and the list's visibility is left as it is.
                        if (resModel.orders != null && resModel.orders.size() > 0) {
                            tempOrderList.clear();
                            tempOrderList.addAll(resModel.orders);
                            totalProducts = resModel.count;
                            totalDisplayed = tempOrderList.size();

                            // A null entry marks the loading footer
                            if (totalDisplayed < totalProducts) {
                                // Example: 20 of 45 orders loaded gives a list of 21 entries
                                // ending in null.
                                tempOrderList.add(null);
                            }
                            orderListAdapter.notifyDataSetChanged();
                            lvSwipe.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // After a first-page failure nothing retries until the next resume.
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * This class is used to get the info of order for specific customer
     */
    private class GetMoreOrdersByKofIdResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                if (responseBody != null) {
                    Log.e(TAG, "GET MORE ORDER BY KOF ID RESPONSE-" + new String(responseBody));

                    GetOrderByKofIdResponseModel resModel = new Gson().fromJson(new String(responseBody), GetOrderByKofIdResponseModel.class);

                    Integer.valueOf(Utils.getCoin(getActivity()));

                    // Drop the loading footer before appending the next page
                    tempOrderList.remove(tempOrderList.size() - 1);
                    tempOrderList.addAll(resModel.orders);
                    // Example: 21 entries drop to 20, the next 20 make 40, and because 40 < 45 a
                    // new footer makes 41.
                    totalDisplayed = tempOrderList.size();
                    if (totalDisplayed < totalProducts) {
                        tempOrderList.add(null);
                    }
                    // Passes the same list back to the adapter and notifies it, so the ListView
                    // redraws.
                    orderListAdapter.doRefresh(tempOrderList);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
            // Undoes the page increment and clears loading so that scrolling can request the same
            // page again.
            page--;
            loading = false;
        }
    }


    /**
     * Renders order rows, or a spinner row for the trailing null entry while more orders remain.
     */
    class OrderListAdapter extends BaseAdapter {
        private ArrayList<GetOrderByKofIdResponseModel.Orders> orderList;
        private Context context;
        LayoutInflater inflater;
        int TYPE_ITEM = 1, TYPE_LOADER = 2;

        public OrderListAdapter(Context _context, ArrayList<GetOrderByKofIdResponseModel.Orders> _shoeLists) {
            context = _context;
            orderList = _shoeLists;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the backing list and notifies the ListView to redraw.
         */
        public void doRefresh(ArrayList<GetOrderByKofIdResponseModel.Orders> _shoeLists) {
            orderList = _shoeLists;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is a loader only while more orders remain; after everything is
            // loaded, the last row is an ordinary order.
            if (isPositionFooter(position)) {
                if (totalDisplayed < totalProducts) {
                    return TYPE_LOADER;
                } else {
                    return TYPE_ITEM;
                }
            }
            return TYPE_ITEM;
        }

        boolean isPositionFooter(int position) {
            return position == orderList.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holders are built fresh in each getView call and are not stored on the row view, so
         * every call inflates a new row.
         */
        public class ViewHolder {
            public ImageView imgShoePreview;
            public TextView txtTitleShoes;
            public TextView txtReleaseDate;
            RelativeLayout relContent;
        }

        public class LoadingViewHolder extends ViewHolder {
            public ProgressWheel progressBar;

            LoadingViewHolder(View view) {
                progressBar = (ProgressWheel) view.findViewById(R.id.progressBar1);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Starts as convertView, so if an exception is thrown, the recycled view (possibly
            // null) is returned.
            View vi = convertView;
            try {
                // Clears focus from the currently focused view
                View currentFocus = ((Activity) context).getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }

                // For the footer position this is null, which only the loader branch can handle.
                final GetOrderByKofIdResponseModel.Orders item = orderList.get(position);

                if (getItemViewType(position) == TYPE_ITEM) {
                    vi = inflater.inflate(R.layout.item_shoes, null);

                    final ViewHolder holder = new ViewHolder();
                    holder.imgShoePreview = (ImageView) vi.findViewById(R.id.imgShoePreview);
                    holder.txtTitleShoes = (TextView) vi.findViewById(R.id.txtTitleShoes);
                    holder.txtReleaseDate = (TextView) vi.findViewById(R.id.txtReleaseDate);
                    holder.relContent = (RelativeLayout) vi.findViewById(R.id.rel_item);

                    // Image and title come from the first product item, so orderProductItems needs
                    // at least one entry; if not, the exception is caught below.
                    if (item.orderProductItems.get(0).images != null) {
                        Utils.picassoLoadImage(item.orderProductItems.get(0).images, holder.imgShoePreview);
                    }
                    holder.txtTitleShoes.setText("" + item.orderProductItems.get(0).name.toUpperCase());
                    String strDate = item.orderCreated;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MMM. dd, yyyy");
                    Date date = null;

                    if (!TextUtils.isEmpty(strDate)) {
                        // A string that does not match the pattern throws ParseException, which
                        // the catch below handles.
                        date = sdf.parse(strDate);
                        Debug.e("", "Date ->" + date);
                    }

                    if (date != null) {
                        // payment_received is shown as a readable label and other statuses are
                        // uppercased as they are; without a date the text keeps its layout
                        // default.
                        holder.txtReleaseDate.setText(sdf1.format(date).toUpperCase() + " / " + (item.orderStatus.equals("payment_received") ? "PAYMENT RECEIVED" : item.orderStatus.toUpperCase()));
                    }

                    holder.relContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The detail fragment receives the tapped order's id under the key
                            // orderId.
                            MessageDetailFragment fragment = new MessageDetailFragment();
                            Bundle args = new Bundle();
                            args.putInt("orderId", item.orderId);
                            fragment.setArguments(args);
                            ((ProfileActivity) activity).switchFragment(fragment);

                        }
                    });
                } else if (getItemViewType(position) == TYPE_LOADER) {
                    vi = inflater.inflate(R.layout.layout_loading_item, null);
                    LoadingViewHolder holder = new LoadingViewHolder(vi);
                    // Starts the spinner animation on the footer row.
                    holder.progressBar.spin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }
}

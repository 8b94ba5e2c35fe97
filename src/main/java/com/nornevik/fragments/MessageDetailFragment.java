/*
 * Shows the message thread for one order and lets the user post a new message to it. onCreateView
 * inflates and wires the views, then asks for an auth token through getData; apiResponse stores
 * that token and starts the message fetch. Both the fetch handler and the send handler parse a
 * MessageListModel and pass it to fillArray, which appends to messagesArrayList and calls
 * setAdapter to refresh the RecyclerView. The isOwner flag links a send click to the confirmation
 * snackbar that setAdapter shows afterwards.
 */
package com.nornevik.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nornevik.adapter.MessageDetailAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.MessageListModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.HelpWebViewActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the back, send and help views, and as the OnApiResponse
 * callback for the token request made through getData.
 */
public class MessageDetailFragment extends FragmentBase<BaseActivity> implements OnApiResponse, View.OnClickListener {

    private String TAG = MessageDetailFragment.class.getName();

    private View view;
    private ProgressWheel progressWheel;
    private Button btnSend;
    private EditText etMessage;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Stays 0 when the fragment has no arguments or no "orderId" key, and that 0 is then used in
     * the title and in both message requests.
     */
    private int orderId;
    private RecyclerView recyclerViewMessage;
    private LinearLayout no_message;
    private ArrayList<MessageListModel.Messages> messagesArrayList = new ArrayList<>();

    /**
     * Null until apiResponse parses the token response; getMessages and sendMessage both put it
     * into their Authorization header.
     */
    private String authToken = null;


    private MessageDetailAdapter mAdapter;

    /**
     * Set by a send click and cleared by setAdapter once the snackbar has been shown, so only the
     * refresh that follows a send shows it.
     */
    private boolean isOwner = false;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view means init and the token request run only on the first call, and
        // the loaded list survives later view re-creation.
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.activity_message_detail, container, false);

        if (getArguments() != null) {
            orderId = getArguments().getInt("orderId", 0);
        }

        init();

        // When offline nothing is requested, and the spinner stays hidden because init hid it.
        if (isConnectingToInternet()) {
            progressWheel.setVisibility(View.VISIBLE);
            getAuthToken();
        }

        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.MESSAGE_DETAIL;
    }



    private void init() {

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

        ImageView btnBack = view.findViewById(R.id.btnBack);
        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView tvFaq = view.findViewById(R.id.tv_faq);
        recyclerViewMessage = view.findViewById(R.id.recycler_view);

        no_message = view.findViewById(R.id.no_message);
        no_message.setVisibility(View.GONE);

        progressWheel = view.findViewById(io.branch.referral.R.id.progressBar);
        progressWheel.setVisibility(View.GONE);

        etMessage = view.findViewById(R.id.edtChat);
        btnSend = view.findViewById(R.id.btnSend);
        // Send starts disabled; the text watcher below is the only thing here that enables it.
        btnSend.setEnabled(false);
        btnSend.setClickable(false);

        // With orderId 42 the title reads "ORDER# 42".
        txtTitle.setText("ORDER# " + orderId);

        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        tvFaq.setOnClickListener(this);

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any character, even a space, enables send and switches it to the active colour;
                // clearing the field restores the disabled state and colour.
                if (charSequence.length() > 0) {
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setTextColor(getResources().getColor(R.color.sky_blue));
                } else {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    btnSend.setTextColor(getResources().getColor(R.color.btn_default_shadow));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view event with this screen's name on every resume, not only on first
        // creation.
        final Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "MessageDetailFragment");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);



    }


    private class GetSendMessageResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (responseBody != null) {
                    // The input is cleared and send is reset the same way the watcher handles
                    // empty text, because setText("") alone may not leave the button styled
                    // consistently.
                    progressWheel.setVisibility(View.GONE);

                    Log.e(TAG, "SEND MESSAGE RESPONSE-" + new String(responseBody));

                    etMessage.setText("");
                    btnSend.setClickable(false);
                    btnSend.setEnabled(false);
                    btnSend.setTextColor(getResources().getColor(R.color.btn_default_shadow));

                    Gson gson = new Gson();
                    // The send reply is parsed as the same model as the message list, so fillArray
                    // appends the returned content to what is already shown.
                    MessageListModel order = gson.fromJson(new String(responseBody), MessageListModel.class);

                    fillArray(order);
                } else {
                    // With no body nothing is parsed; the empty-state view follows whether the
                    // list field is null.
                    if (messagesArrayList == null) {
                        no_message.setVisibility(View.VISIBLE);

                    } else {
                        no_message.setVisibility(View.GONE);

                    }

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
        }
    }


    /**
     * Posts the order id, an empty subject and the typed text as request parameters; when offline
     * it returns without sending.
     */
    private void sendMessage() {
        if (!isConnectingToInternet())
            return;

        RequestParams request = new RequestParams();
        request.put("orderId", orderId);
        request.put("Subject", "");
        request.put("Message", etMessage.getText().toString());


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        // Relies on authToken having been set by apiResponse before the user can send.
        client.addHeader("Authorization", "Bearer " + authToken);
        Log.e(TAG, "URL-http://messaging-api.example/api/Message/SendMessage/kof?" + request.toString());
        client.post(activity
                , "http://messaging-api.example/api/Message/SendMessage/" + "kof", request, new GetSendMessageResponseHandler());
    }


    @Override
    public void apiResponse(String response, int requestCode) {
        // 9 is the request code getAuthToken passes to getData; responses for other codes are
        // ignored.
        if (requestCode == 9) {
            if (response != null) {
                Log.e(TAG, "GET AUTH TOKEN RESPONSE");
                Gson gson = new Gson();
                GetAuthTokenResponseModel responseModel = gson.fromJson(response, GetAuthTokenResponseModel.class);
                // The token must be stored before getMessages runs, because getMessages reads it
                // for its header.
                authToken = responseModel.access_token;

                progressWheel.setVisibility(View.VISIBLE);
                getMessages();

            }
        }
    }

    @Override
    public void requestTimeout(int requestCode) {
        // A timeout or error on the token request only hides the spinner, so no messages are
        // fetched and no later send carries a token.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void apiResponseError(int requestCode, int statusCode) {
        progressWheel.setVisibility(View.GONE);
    }


    /**
     * Goes through getData from FragmentBase with this fragment as callback, so the result comes
     * back through apiResponse, requestTimeout or apiResponseError.
     */
    private void getAuthToken() {
        RequestParams request = new RequestParams();

        request.put("username", "support@messaging-api.example");
        request.put("password", "YOUR_PASSWORD");

        getData(this, 9, "http://messaging-api.example/auth/token", request);
    }


    private void getMessages() {
        RequestParams request = new RequestParams();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("Authorization", "Bearer " + authToken);
        // The order id is the last path segment, so each order fetches its own thread.
        client.get(activity, "http://messaging-api.example/api/Message//kof/" + orderId, request, new GetMessagesResponseHandler());
    }

    private class GetMessagesResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);

            // A null or empty body shows the empty-state view instead of the list.
            if (responseBody != null) {
                String responseString = new String(responseBody);
                if (!TextUtils.isEmpty(responseString)) {
                    Log.e(TAG, "MESSAGE LIST-" + responseString);
                    try {
                        Gson gson = new Gson();
                        MessageListModel response = gson.fromJson(new String(responseBody), MessageListModel.class);

                        fillArray(response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    no_message.setVisibility(View.VISIBLE);
                }
            } else {
                no_message.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
        }

    }

    /**
     * The top-level fields of the response describe one message; they are copied into a new
     * Messages item that is added before the nested list. For example, a response with 3 nested
     * messages adds 4 items. The list is only appended to, never cleared.
     */
    public void fillArray(MessageListModel response) {
        MessageListModel.Messages messages = new MessageListModel.Messages();
        messages.messageText = response.messageText;
        messages.id = response.id;
        messages.orderId = response.orderId;
        messages.read = response.read;
        messages.receiver = response.receiver;
        messages.created = response.created;
        messages.sender = response.sender;
        messages.updated = response.updated;

        messagesArrayList.add(messages);
        messagesArrayList.addAll(response.messages);


        setAdapter();
    }

    public void setAdapter() {
        // Both the fetch and the send path end here, so this decides between showing the list and
        // the empty-state view.
        if (messagesArrayList != null && messagesArrayList.size() > 0) {
            // The layout manager and adapter are built once; the adapter is given
            // messagesArrayList itself, so later appends show after notifyDataSetChanged.
            if (mAdapter == null) {
                LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(activity);
                // Stacking from the end keeps the newest messages at the bottom, next to the input
                // field.
                linearLayoutManager.setStackFromEnd(true);
                recyclerViewMessage.setLayoutManager(linearLayoutManager);
                mAdapter = new MessageDetailAdapter(activity, messagesArrayList);
            }

            mAdapter.notifyDataSetChanged();
            // The adapter is attached only once, and later calls just notify it.
            if (recyclerViewMessage.getAdapter() == null)
                recyclerViewMessage.setAdapter(mAdapter);

            no_message.setVisibility(View.GONE);

            // Only a refresh caused by the user's own send shows the delivery snackbar; a plain
            // message fetch leaves isOwner false.
            if (isOwner) {
                String message = "Message Delivered. A support agent will get back to you shortly.";
                int duration = Snackbar.LENGTH_LONG;
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, duration);
                // The snackbar text view is found by id so its font and size can be set before it
                // is shown.
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "Lato-Light.ttf");
                textView.setTypeface(custom_font);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_text_size));

                snackbar.show();

                isOwner = false;
            }

        } else {
            no_message.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnBack:
                activity.onBackPressed();
                break;

            case R.id.btnSend:
                // Re-checks for empty text, although the watcher should already keep send disabled
                // while the field is empty.
                if (!etMessage.getText().toString().equals("")) {
                    progressWheel.setVisibility(View.VISIBLE);

                    Utils.hideSoftKeyboard(activity);
                    // isOwner is set before the request so setAdapter knows the next refresh comes
                    // from this send.
                    isOwner = true;
                    sendMessage();
                }
                break;

            case R.id.tv_faq:
                Intent i = new Intent(activity, HelpWebViewActivity.class);
                // Passes a "from" extra of "settings" to the help screen.
                i.putExtra("from", "settings");
                startActivity(i);
                activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                break;
        }
    }


}

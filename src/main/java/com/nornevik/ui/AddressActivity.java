/*
 * Collects a shipping address in a bottom-anchored form, fills it from an incoming or picked
 * address, and posts it to a buyer endpoint. On create it requests a bearer token, then fetches
 * the country list; each country selection fetches that country's states, and each list reply
 * rebuilds its spinner and preselects the stored address's entry. The spinners write their chosen
 * names back into hidden text fields, so the form always submits a country and state name. On
 * submit the fields are checked in a fixed order, a payload is built with the ids found at the
 * spinner positions, and a 200 reply returns that payload to the caller and closes the screen.
 */
package com.nornevik.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.CountrySpinnerAdapter;
import com.nornevik.adapter.StateSpinnerAdapter;
import com.nornevik.android.R;
import com.nornevik.android.TestActivity;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.BuyerRequestModel;
import com.nornevik.model.CountryResponseModel;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetBuyerResponseModel;
import com.nornevik.model.StateRequestModel;
import com.nornevik.model.StateResponseModel;
import com.nornevik.utills.Debug;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Form screen that also receives network replies: the token reply through apiResponse, and
 * country, state and save replies through its inner handlers.
 */
public class AddressActivity extends BaseActivity implements OnApiResponse {

    private RelativeLayout relAddAddress, relCountry, relState, relGoogleAddress;
    private EditText etFirstName, etLastName, etAddress, etApt, etCity, etState, etZipCode, etCountry, etPhone, etEmail;
    private ImageView ivMinus;
    private Spinner spinnerCountry, spinnerState;
    /**
     * Holds the countries in spinner order, so a spinner position is also an index here; null
     * until the first country reply succeeds.
     */
    ArrayList<CountryResponseModel.CountryData> countryDataArrayList;
    /**
     * Holds the states of the selected country in spinner order; null until the first state reply,
     * which addAddress depends on.
     */
    ArrayList<StateResponseModel.StateData> stateDataArrayList;
    /**
     * Bearer value read from the token reply; addAddress refuses to post while it is empty.
     */
    private String authToken;
    /**
     * Set to true only through countyChanged when a state list is applied for a stored address;
     * nothing in this class reads it.
     */
    boolean isCountryChanged = false;
    /**
     * Address that drives spinner preselection: an empty model at start, replaced by the intent's
     * address or by a picked address's details.
     */
    private GetBuyerResponseModel addressInfo;
    /**
     * Last payload built by addAddress; the success handler returns this object to the caller.
     */
    BuyerRequestModel buyerRequestModel = null;

    private String TAG = AddressActivity.class.getName();
    /**
     * Request code that ties onActivityResult to the address search screen.
     */
    private static final int REQ_GOOGLE_ADDRESS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title removal must come before setContentView; the next three lines make the window full
        // width, content height, transparent and bottom aligned.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.activity_address);

        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        // Views are bound before anything else because the prefill below and all listeners write
        // to these fields.
        init();
        getAuthToken();
        // Default model so later null checks on addressInfo pass even when no address is passed
        // in.
        addressInfo = new GetBuyerResponseModel();
        SharedPreferences prefs = getSharedPreferences("USER_EMAIL",
                Activity.MODE_PRIVATE);
        String strEmailT = prefs.getString("EMAIL", null);
        // The stored email may be the literal text "null", which is treated the same as no email.
        if (!TextUtils.isEmpty(strEmailT) && !strEmailT.equals("null"))
            etEmail.setText("" + strEmailT);
        else
            etEmail.setText("");
        // When extras exist, every field is copied from the passed address; street1 is upper-cased
        // to match how addAddress sends it.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                addressInfo = (GetBuyerResponseModel) getIntent().getSerializableExtra("AddressInfo");

                etFirstName.setText("" + addressInfo.address.firstName);
                etLastName.setText("" + addressInfo.address.lastName);
                etAddress.setText("" + addressInfo.address.street1.toUpperCase());
                etApt.setText("" + addressInfo.address.street2);
                etCountry.setText("" + addressInfo.address.countryName);
                etPhone.setText("" + addressInfo.address.phoneNumber);
                etZipCode.setText("" + addressInfo.address.postalCode);
                etCity.setText("" + addressInfo.address.city);
                etState.setText("" + addressInfo.address.stateName);
            }
        }


        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        // Fires on each selection, including the one made after a new adapter is set, so every
        // country list reply leads to a state request.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapters expose a static label view; resetting it to black on each
                    // selection restores normal text colour.
                    if (CountrySpinnerAdapter.label != null)
                        CountrySpinnerAdapter.label.setTextColor(getResources()
                                .getColor(R.color.black));

                    if (StateSpinnerAdapter.label != null)
                        StateSpinnerAdapter.label.setTextColor(getResources()
                                .getColor(R.color.black));


                    CountryResponseModel.CountryData data = (CountryResponseModel.CountryData) spinnerCountry.getItemAtPosition(position);
                    // The hidden country field mirrors the spinner, so addAddress reads the
                    // selected name from etCountry.
                    etCountry.setText("" + data.name);
                    getStateData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Keeps etState in step with the state spinner; the label colour is reset only when a
        // position other than the first is chosen.
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (StateSpinnerAdapter.label != null && position > 0)
                        StateSpinnerAdapter.label.setTextColor(getResources()
                                .getColor(R.color.black));
                    StateResponseModel.StateData data = (StateResponseModel.StateData) spinnerState.getItemAtPosition(position);
                    etState.setText("" + data.name);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Validation runs in a fixed order and stops at the first empty field: first name, last
        // name, address, zip, city, email, then state. Phone and apartment are optional. Each
        // branch clears errors on some earlier fields before marking its own, and the state check
        // uses a dialog because the state may sit in a spinner rather than a text field.
        relAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strFName = etFirstName.getText().toString().trim();
                String strLName = etLastName.getText().toString().trim();
                String strAddress = etAddress.getText().toString().trim();
                String strZipCode = etZipCode.getText().toString().trim();
                String strCity = etCity.getText().toString().trim();
                String strEditState = etState.getText().toString().trim();
                String strEmail = etEmail.getText().toString().trim();
                if (strFName.equalsIgnoreCase("")) {
                    etFirstName.setError(getResources().getString(R.string.bfname));
                    etFirstName.setFocusableInTouchMode(true);
                    etFirstName.setFocusable(true);
                    etFirstName.requestFocus();
                    // Putting the cursor at the end lets the user type straight after any spaces
                    // that made the trimmed value empty.
                    etFirstName.setSelection(etFirstName.length());
                } else if (strLName.equalsIgnoreCase("")) {
                    etFirstName.setError(null);
                    etLastName.setError(getResources().getString(R.string.blname));
                    etLastName.setFocusableInTouchMode(true);
                    etLastName.setFocusable(true);
                    etLastName.requestFocus();
                } else if (strAddress.equalsIgnoreCase("")) {
                    etFirstName.setError(null);
                    etLastName.setError(null);
                    etAddress.setError(getResources().getString(R.string.baddress));
                    etAddress.setFocusableInTouchMode(true);
                    etAddress.setFocusable(true);
                    etAddress.requestFocus();
                    etAddress.setSelection(etAddress.length());
                } else if (strZipCode.equalsIgnoreCase("")) {
                    etFirstName.setError(null);
                    etLastName.setError(null);
                    etAddress.setError(null);
                    etCity.setError(null);
                    etZipCode.setError(getResources().getString(R.string.bpostal));
                    etZipCode.setFocusableInTouchMode(true);
                    etZipCode.setFocusable(true);
                    etZipCode.requestFocus();
                    etZipCode.setSelection(etZipCode.length());
                } else if (strCity.equalsIgnoreCase("")) {
                    etFirstName.setError(null);
                    etLastName.setError(null);
                    etAddress.setError(null);
                    etCity.setError(getResources().getString(R.string.bcity));
                    etCity.setFocusableInTouchMode(true);
                    etCity.setFocusable(true);
                    etCity.requestFocus();
                    etCity.setSelection(etCity.length());
                } else if (strEmail.equalsIgnoreCase("")) {
                    etFirstName.setError(null);
                    etLastName.setError(null);
                    etAddress.setError(null);
                    etCity.setError(null);
                    etZipCode.setError(null);
                    etPhone.setError(null);
                    etEmail.setError(getResources().getString(R.string.bEmail));
                    etEmail.setFocusableInTouchMode(true);
                    etEmail.setFocusable(true);
                    etEmail.requestFocus();
                    etEmail.setSelection(etEmail.length());
                } else if (strEditState.equalsIgnoreCase("")) {
                    showAlertDialogs(AddressActivity.this, "", getResources().getString(R.string.bstate));
                } else {
                    Utils.hideSoftKeyboard(AddressActivity.this);
                    clearError();
                    addAddress();
                }
            }
        });
        relGoogleAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddressActivity.this, TestActivity.class), REQ_GOOGLE_ADDRESS);
            }
        });

        // Country loading starts only after the listeners exist, so the first selection made by
        // the reply reaches the country listener.
        getCountryData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address picked in the Google address search fills the form; its country is selected
        // in the spinner, and the state list that then arrives selects its state.
        if (requestCode == REQ_GOOGLE_ADDRESS && resultCode == RESULT_OK && data != null) {
            GetBuyerResponseModel picked = (GetBuyerResponseModel) data.getSerializableExtra("AddressInfo");
            // Only street, city, state, zip and country are replaced; names, phone, apartment and
            // email keep what the user typed.
            etAddress.setText("" + picked.address.street1.toUpperCase());
            etCity.setText("" + picked.address.city);
            etState.setText("" + picked.address.stateName);
            etZipCode.setText("" + picked.address.postalCode);
            etCountry.setText("" + picked.address.countryName);
            // Storing the picked address makes the next state reply preselect its state name.
            addressInfo.address = picked.address;
            if (countryDataArrayList != null) {
                for (int i = 0; i < countryDataArrayList.size(); i++) {
                    // The match ignores case here, whereas getCountryItemPosition needs an exact
                    // match.
                    if (countryDataArrayList.get(i).name.equalsIgnoreCase(picked.address.countryName)) {
                        // A new selection asks for the states through the country listener
                        if (spinnerCountry.getSelectedItemPosition() == i)
                            getStateData(countryDataArrayList.get(i));
                        else
                            spinnerCountry.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppsFlyer screen view event
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name", "Address");
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "screen_view", eventValue);
    }

    /**
     * Binds every view field used later; it runs first in onCreate, and all listeners depend on
     * these references.
     */
    private void init() {
        ivMinus = (ImageView) findViewById(R.id.img_minus);

        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etAddress = (EditText) findViewById(R.id.et_address);
        etApt = (EditText) findViewById(R.id.et_apt);
        etCountry = (EditText) findViewById(R.id.et_contry);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etZipCode = (EditText) findViewById(R.id.et_zip);
        etCity = (EditText) findViewById(R.id.et_city);
        etState = (EditText) findViewById(R.id.et_state);
        etEmail = (EditText) findViewById(R.id.et_email);

        relAddAddress = (RelativeLayout) findViewById(R.id.rel_add_address);
        relCountry = (RelativeLayout) findViewById(R.id.rel_country_spinner);
        relState = (RelativeLayout) findViewById(R.id.rel_state_spinner);
        spinnerCountry = (Spinner) findViewById(R.id.spnCountry);
        spinnerState = (Spinner) findViewById(R.id.spnState);
        relGoogleAddress = (RelativeLayout) findViewById(R.id.rel_google_address);
    }

    /**
     * Posts an empty JSON request for the country list with the device token, access token
     * (default "0") and device id headers; without a connection nothing is sent and the form keeps
     * its text country field.
     */
    private void getCountryData() {

        if (!isConnectingToInternet())
            return;
        String str_DeviceToken = Utils.getFromUserDefaults(this, "device_tokne");
        SharedPreferences mSharedPrefences = KOFApplication.getSharedPreference("shared_main_key", Context.MODE_PRIVATE);
        String access_token = mSharedPrefences.getString("kixify_access_token", "0");
        String device_unique_id = PreferenceConnector.readString(this, "device_unique_id", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms gives each request a 30 second timeout.
        client.setTimeout(30000);
        client.addHeader("Device-token", str_DeviceToken);
        client.addHeader("Kixify-access-token", access_token);
        client.addHeader("Device-udid", device_unique_id);
        client.post(this, KOFApplication.getServerURL() + "app/setting/countries", null, "application/json", new GetCountryDataResponsehandler());
    }

    /**
     * Sends the selected country's id as a string in a JSON body and lets
     * GetStateDataResponseHandler rebuild the state spinner.
     */
    private void getStateData(CountryResponseModel.CountryData data) {

        if (!isConnectingToInternet())
            return;
        String str_DeviceToken = Utils.getFromUserDefaults(this, "device_tokne");
        SharedPreferences mSharedPrefences = KOFApplication.getSharedPreference("shared_main_key", Context.MODE_PRIVATE);
        String access_token = mSharedPrefences.getString("kixify_access_token", "0");
        String device_unique_id = PreferenceConnector.readString(this, "device_unique_id", "");

        // Only the id is sent; for example a country with id 38 yields a body whose country id
        // field is "38".
        int country_id = data.id;

        StateRequestModel model = new StateRequestModel();
        model.setCountry_id(String.valueOf(country_id));

        Gson gson = new Gson();
        String strRequest = gson.toJson(model);
        Debug.d(TAG, "Request-" + strRequest);
        StringEntity entity = null;
        try {
            entity = new StringEntity(strRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("Device-token", str_DeviceToken);
        client.addHeader("Kixify-access-token", access_token);
        client.addHeader("Device-udid", device_unique_id);
        client.post(this, KOFApplication.getServerURL() + "app/setting/provinces", entity, "application/json", new GetStateDataResponseHandler());
    }

    /**
     * Shows a title and message in the custom dialog layout; it cannot be cancelled by back or
     * outside taps, so only the OK text closes it. Any error while building the dialog is printed
     * and ignored.
     */
    public void showAlertDialogs(Context context, String strTitle,
                                 String strMessage) {
        try {
            final Dialog alertDialogAddress = new Dialog(context);
            alertDialogAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogAddress.setContentView(R.layout.custom_alert_dialogue);
            TextView txt_altTitle, txt_altmsg, txt_altok;
            txt_altTitle = (TextView) alertDialogAddress.findViewById(R.id.txtaltTitle);
            txt_altmsg = (TextView) alertDialogAddress.findViewById(R.id.txtaltmsg);
            txt_altok = (TextView) alertDialogAddress.findViewById(R.id.txtaltok);

            txt_altTitle.setText(strTitle);
            txt_altmsg.setText(strMessage);
            txt_altmsg.setTextSize(14);
            txt_altok.setTextSize(14);
            alertDialogAddress.setCancelable(false);
            txt_altok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAddress.dismiss();
                }
            });
            alertDialogAddress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears errors on the six validated text fields; the state field never gets an error because
     * a missing state is shown as a dialog.
     */
    private void clearError() {
        etCity.setError(null);
        etFirstName.setError(null);
        etLastName.setError(null);
        etAddress.setError(null);
        etZipCode.setError(null);
        etEmail.setError(null);
    }

    /**
     * Requests the bearer token with form parameters; the reply returns through apiResponse tagged
     * as request type 9.
     */
    private void getAuthToken() {
        if (!isConnectingToInternet())
            return;

        RequestParams params = new RequestParams();
        params.put("username", "info@shop.example");
        params.put("password", "YOUR_PASSWORD_HERE");

        // Passing this as the listener routes the reply to apiResponse, which matches on the type
        // 9 given here.
        getData(this, 9, "https://app-management.example/auth/token", params, this);
    }

    /**
     * Handles replies that BaseActivity sends to this listener: type 9 stores the access token,
     * and type 10 applies a country list the same way GetCountryDataResponsehandler does. A null
     * reply is ignored, and parse errors are printed.
     */
    @Override
    public void apiResponse(String response, int requestType) {
        try {
            if (requestType == 9) {
                if (response == null) return;

                Log.e(TAG, "GET AUTH TOKEN RESPONSE received");
                Gson gson = new Gson();
                GetAuthTokenResponseModel authTokenResponseModel = gson.fromJson(response, GetAuthTokenResponseModel.class);

                authToken = authTokenResponseModel.access_token;
            } else if (requestType == 10) {
                if (response == null) return;

                Log.e(TAG, "GET COUNTRY RESPONSE-" + response);
                Gson gson = new Gson();
                CountryResponseModel countryResponseModel = gson.fromJson(response, CountryResponseModel.class);
                // The list is replaced before the success check, so a reply without success == 1
                // leaves an empty list and an unchanged spinner.
                countryDataArrayList = new ArrayList<>();
                int success = countryResponseModel.success;
                if (success == 1) {
                    int countrySize = countryResponseModel.countryDataList.size();
                    // With at least one country the spinner replaces the text field; with none the
                    // text field is shown so a country can be typed.
                    if (countrySize > 0) {
                        etCountry.setVisibility(View.GONE);
                        relCountry.setVisibility(View.VISIBLE);
                        spinnerCountry.setVisibility(View.VISIBLE);
                        countryDataArrayList.addAll(countryResponseModel.countryDataList);
                        CountrySpinnerAdapter spinnerAdapter = new CountrySpinnerAdapter(this, R.layout.list_item_spinner_maker, countryDataArrayList, getResources());
                        spinnerCountry.setAdapter(spinnerAdapter);
                        if (addressInfo != null) {
                            if (addressInfo.address != null) {
                                int position = getCountryItemPosition(countryResponseModel, addressInfo.address.countryName);
                                spinnerCountry.setSelection(position);
                            }
                        }
                    } else {
                        etCountry.setVisibility(View.VISIBLE);
                        relCountry.setVisibility(View.GONE);
                        spinnerCountry.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first country whose name equals strCountry exactly, or 0 when none
     * matches; for example "france" against "France" falls back to the first country.
     */
    private int getCountryItemPosition(CountryResponseModel countryResponseModel, String strCountry) {
        for (int i = 0; i < countryResponseModel.countryDataList.size(); i++) {
            if (countryResponseModel.countryDataList.get(i).name.equals(strCountry)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup for states: the first exact name match, otherwise index 0, so an unmatched state
     * name selects the first state.
     */
    private int getStateItemPosition(StateResponseModel stateResponseModel, String strState) {
        for (int i = 0; i < stateResponseModel.stateDataList.size(); i++) {
            if (stateResponseModel.stateDataList.get(i).name.equals(strState)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void apiResponseError(int requestId, int statusCode) {

    }

    @Override
    public void requestTimeout(int requestId) {

    }

    /**
     * Applies the country list: parses the body, fills countryDataArrayList, sets the adapter and
     * selects the stored country, which in turn starts the state request. Any parse error is
     * printed and the form stays as it was.
     */
    private class GetCountryDataResponsehandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            if (bytes != null) {
                try {
                    String response = new String(bytes);
                    Log.e(TAG, "COUNTRY RESPONSE-" + response);
                    Gson gson = new Gson();
                    CountryResponseModel countryResponseModel = gson.fromJson(new String(bytes), CountryResponseModel.class);
                    // Replaced on every reply, so positions always refer to the latest adapter.
                    countryDataArrayList = new ArrayList<>();
                    int success = countryResponseModel.success;
                    if (success == 1) {
                        int countrySize = countryResponseModel.countryDataList.size();
                        if (countrySize > 0) {
                            etCountry.setVisibility(View.GONE);
                            relCountry.setVisibility(View.VISIBLE);
                            spinnerCountry.setVisibility(View.VISIBLE);
                            countryDataArrayList.addAll(countryResponseModel.countryDataList);
                            CountrySpinnerAdapter spinnerAdapter = new CountrySpinnerAdapter(AddressActivity.this, R.layout.list_item_spinner_maker, countryDataArrayList, getResources());
                            spinnerCountry.setAdapter(spinnerAdapter);
                            if (addressInfo != null) {
                                if (addressInfo.address != null) {
                                    int position = getCountryItemPosition(countryResponseModel, addressInfo.address.countryName);
                                    spinnerCountry.setSelection(position);
                                }
                            }
                        } else {
                            etCountry.setVisibility(View.VISIBLE);
                            relCountry.setVisibility(View.GONE);
                            spinnerCountry.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "FAIL");
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * Applies a state list to the state spinner and, when an address is stored, selects its state;
     * an empty list brings back the text state field.
     */
    private class GetStateDataResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            if (bytes != null) {
                try {
                    Log.e(TAG, "STATE DATA-" + new String(bytes));
                    Gson gson = new Gson();
                    StateResponseModel stateResponseModel = gson.fromJson(new String(bytes), StateResponseModel.class);
                    stateDataArrayList = new ArrayList<>();
                    int success = stateResponseModel.success;
                    if (success == 1) {
                        int stateSize = stateResponseModel.stateDataList.size();
                        if (stateSize > 0) {
                            // The list is filled before the adapter is set, so spinner positions
                            // and stateDataArrayList indexes match.
                            stateDataArrayList.addAll(stateResponseModel.stateDataList);
                            relState.setVisibility(View.VISIBLE);
                            spinnerState.setVisibility(View.VISIBLE);
                            etState.setVisibility(View.GONE);
                            StateSpinnerAdapter spinnerAdapter = new StateSpinnerAdapter(AddressActivity.this, R.layout.list_item_spinner_maker, stateDataArrayList, getResources());
                            spinnerState.setAdapter(spinnerAdapter);
                            if (addressInfo != null) {
                                if (addressInfo.address != null) {
                                    // Called only when an address is present; the state is chosen
                                    // by name, falling back to the first entry.
                                    countyChanged(true);
                                    int position = getStateItemPosition(stateResponseModel, addressInfo.address.stateName);
                                    spinnerState.setSelection(position);
                                }
                            }
                        } else {
                            relState.setVisibility(View.GONE);
                            spinnerState.setVisibility(View.GONE);
                            etState.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "FAIL");
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * Records whether a state list was applied for a stored address.
     */
    private void countyChanged(boolean isChanged) {
        isCountryChanged = isChanged;
    }

    /**
     * Builds the buyer payload from the form and posts it with the bearer token; all failures are
     * caught, logged and reported to the user.
     */
    private void addAddress() {
        try {


            buyerRequestModel = new BuyerRequestModel();
            BuyerRequestModel.Address address = new BuyerRequestModel.Address();

            // capitalize is applied to each free-text field except street1, which is upper-cased
            // to match how the form shows it.
            address.setFirstName(capitalize(etFirstName.getText().toString()));
            address.setLastName(capitalize(etLastName.getText().toString()));
            address.setStreet1(etAddress.getText().toString().toUpperCase());
            address.setStreet2(capitalize(etApt.getText().toString()));
            address.setCity(capitalize(etCity.getText().toString()));
            address.setStateName(capitalize(etState.getText().toString()));
            address.setPostalCode(capitalize(etZipCode.getText().toString()));
            address.setPhoneNumber(capitalize(etPhone.getText().toString()));
            // Both ISO codes are sent empty; the country is identified by its id and name instead.
            address.setCountryIsoCode2("");
            address.setCountryIsoCode3("");
            // Index lookup relies on the state spinner position matching stateDataArrayList; if no
            // state list has arrived yet, the list is null and the throw is reported by the outer
            // catch, so no request is sent. An empty list leaves the id unset and the typed name is sent.
            int statePosition = spinnerState.getSelectedItemPosition();
            if (statePosition >= 0 && statePosition < stateDataArrayList.size())
                address.setStateId(stateDataArrayList.get(statePosition).id);
            int countryPosition = spinnerCountry.getSelectedItemPosition();
            // A null country list throws here and is reported by the outer catch; an out-of-range
            // position leaves the country id unset.
            if (countryPosition >= 0 && countryPosition < countryDataArrayList.size())
                address.setCountryId(countryDataArrayList.get(countryPosition).id);
            // etCountry holds either the typed country or the name written by the country
            // listener.
            address.setCountryName(capitalize(etCountry.getText().toString()));

            buyerRequestModel.setAddress(address);

            String str_DeviceToken = Utils.getFromUserDefaults(this, "device_tokne");
            buyerRequestModel.setDeviceToken(str_DeviceToken);
            // Device type "2" and the platform name are fixed values sent with every payload.
            buyerRequestModel.setDeviceType("2");
            buyerRequestModel.setEmail(etEmail.getText().toString());
            buyerRequestModel.setPlatformName("kof");
            // Integer.parseInt throws on a non-numeric or empty user id; the outer catch then
            // reports it and the address is not posted.
            buyerRequestModel.setPlatformUserId(Integer.parseInt(getCurrentUserId()));
            buyerRequestModel.setUsername(getCurrentUserName());

            Gson gson = new Gson();
            // The JSON carries the full address plus device, email and user fields; it is logged
            // before sending.
            String strRequest = gson.toJson(buyerRequestModel);
            Debug.e(TAG, "Request-" + strRequest);
            StringEntity entity = null;
            try {
                entity = new StringEntity(strRequest.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(30000);
            // The bearer value comes from the token request fired in onCreate; if that reply has
            // not arrived, the token is requested again and the user is asked to retry.
            if (TextUtils.isEmpty(authToken)) {
                getAuthToken();
                showAlertDialogs(this, "", "Unable to save the address right now. Please try again in a moment.");
                return;
            }
            // The token is sent as a standard Bearer authorization header; this request does not
            // send the device headers used for the country and state calls.
            client.addHeader("Authorization", "Bearer " + authToken);
            client.post(this, "https://app-management.example/api/Buyer", entity, "application/json", new AddAddressResponseHandler());
        } catch (Exception e) {
            e.printStackTrace();
            showAlertDialogs(this, "", "Unable to save the address. Please check the details and try again.");
        }
    }

    /**
     * Finishes the screen only on a 200 reply with a body, returning buyerRequestModel under
     * "AddressInfo" with RESULT_OK.
     */
    private class AddAddressResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            if (bytes != null) {
                Log.e(TAG, "BUYER ADD ADDRESS RESPONSE-" + new String(bytes));
                // Other 2xx statuses are treated as no result, so the form stays open with its
                // values.
                if (statusCode == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("AddressInfo", buyerRequestModel);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
}

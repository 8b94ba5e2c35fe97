/*
 * Collects a shipping address for a buyer, posts it to a server, and hands the sent data back to
 * the fragment that opened this one. Setup first fetches an auth token, and that token's response
 * starts the country request; choosing a country then loads its provinces into a second spinner.
 * Typing a street starts a Places autocomplete search on a worker thread. Picking a suggestion
 * fetches the place, reverse-geocodes its coordinates off the main thread and fills city, postal
 * code, state and country. Saving goes through a confirmation dialog, then field-by-field
 * validation, then a JSON request built from the form and the loaded country and province lists.
 */
package com.nornevik.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.AddressAdapter;
import com.nornevik.adapter.CountrySpinnerAdapter;
import com.nornevik.adapter.StateSpinnerAdapter;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.BuyerRequestModel;
import com.nornevik.model.CountryResponseModel;
import com.nornevik.model.CountryResponseModel.CountryData;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetBuyerResponseModel;
import com.nornevik.model.StateRequestModel;
import com.nornevik.model.StateResponseModel;
import com.nornevik.model.StateResponseModel.StateData;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.AutoCompleteTextViewRegularText;
import com.nornevik.utills.Debug;
import com.nornevik.utills.Edittext.EditTextRegularText;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the callback for getData requests and as the listener for taps on rows of the address
 * suggestion list.
 */
public class AddressFragment extends FragmentBase<BaseActivity> implements OnApiResponse, AddressAdapter.OnAddressClickListener {

    public static final String TAG = AddressFragment.class.getName();
    public View view;

    ImageButton ivBack;

    /**
     * Form inputs; etState and etCountry hold the values that saveAddress checks and addAddress
     * sends, whether typed by hand or copied in by the spinner listeners.
     */
    EditTextRegularText etFirstName, etLastName, etApt, etCity, etEmail, etPhoneNUmber, etState, etCountry, etZipCode;
    AutoCompleteTextViewRegularText etStreetAddress;

    /**
     * These spinners replace etCountry and etState once lists load, and their selected positions
     * index countryDataArrayList and stateDataArrayList directly.
     */
    Spinner spinnerCountry, spinnerState;
    RecyclerView rvAddress;
    LinearLayout llAddressOthers;
    ScrollView scrollView;
    RelativeLayout relAddAddress, relCountry, relState;
    /**
     * Saved address read from the fragment arguments. When set, it prefills the form, picks the
     * initial country and province positions, and restores the phone number after a place is
     * picked.
     */
    private GetBuyerResponseModel addressInfo;

    PlacesClient placesClient;

    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    AddressAdapter addressAdapter;
    /**
     * Suggestion rows shown by addressAdapter; each search result replaces this list with a new
     * one, and edits to the street text clear it.
     */
    ArrayList<PlaceInfo> alPlaceInfos = new ArrayList<>();
    /**
     * Most recent worker started for a search; afterTextChanged interrupts it if it is still alive
     * before starting the next one.
     */
    DataThread dataThread;
    /**
     * Bearer token for the save request; it stays null until the auth token reply is parsed in
     * apiResponse.
     */
    private String authToken;

    /**
     * Countries from the latest country response, in the same order as the country spinner, so a
     * spinner position indexes straight into this list.
     */
    ArrayList<CountryData> countryDataArrayList;

    /**
     * Provinces for the chosen country, in spinner order; replaced on each province response and
     * null until the first one arrives.
     */
    ArrayList<StateData> stateDataArrayList;
    View viewDividerRed;
    LinearLayout llContainerAddress;

    @Override
    public Screen getCode() {
        return Screen.ADDRESS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a field and returned even if later setup throws, since
        // the catch at the end only prints the trace.
        view = inflater.inflate(R.layout.fragment_address, container, false);

        try {

            // Create a new Places client instance.
            placesClient = Places.createClient(activity);

            // The Places client created just above must exist before any search or place lookup,
            // because searchAddress and onClickAddress both use it. init must run before anything
            // below touches a view field, as those fields stay null until it binds them.
            init(view);

            // The email comes from the USER_EMAIL preferences under the key EMAIL; a missing value
            // and the literal text "null" both leave the field empty.
            SharedPreferences sharedEmailPref = getActivity().getSharedPreferences("USER_EMAIL", Context.MODE_PRIVATE);
            String strEmail = sharedEmailPref.getString("EMAIL", null);

            if (!TextUtils.isEmpty(strEmail) && !strEmail.equals("null"))
                etEmail.setText("" + strEmail);
            else
                etEmail.setText("");

            // Prefills the form from a saved address passed under the AddressInfo key. The street
            // is upper-cased, matching how addAddress sends street1.
            if (getArguments() != null && getArguments().containsKey("AddressInfo")) {
                addressInfo = (GetBuyerResponseModel) getArguments().getSerializable("AddressInfo");
                if (addressInfo != null) {
                    etFirstName.setText("" + addressInfo.address.firstName);
                    etLastName.setText("" + addressInfo.address.lastName);
                    etStreetAddress.setText("" + addressInfo.address.street1.toUpperCase());
                    etApt.setText("" + addressInfo.address.street2);
                    etCountry.setText("" + addressInfo.address.countryName);
                    etPhoneNUmber.setText("" + addressInfo.address.phoneNumber);
                    etZipCode.setText("" + addressInfo.address.postalCode);
                    etCity.setText("" + addressInfo.address.city);
                    etState.setText("" + addressInfo.address.stateName);
                }
            }

            // Touching the street field scrolls it to the top of the scroll view and posts a focus
            // request behind the scroll. Returning false lets the field still handle the touch
            // itself.
            etStreetAddress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scrollView.post(new Runnable() {
                        public void run() {
                            etStreetAddress.requestFocus();
                        }
                    });
                    scrollView.smoothScrollTo(0, etStreetAddress.getTop());
                    return false;
                }
            });

            // Attached only after the prefill above, so setting the saved street does not start a
            // search; any later setText on this field, including the one in onClickAddress, does.
            etStreetAddress.addTextChangedListener(twStreetAddress);
            // The adapter gets this fragment as its click listener, which routes row taps to
            // onClickAddress and onClickAddressManually.
            addressAdapter = new AddressAdapter(getActivity(), alPlaceInfos, this);
            rvAddress.setAdapter(addressAdapter);
            rvAddress.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvAddress.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            // Each country selection copies the name into etCountry and requests that country's
            // provinces. This includes setSelection calls from the response handlers and from
            // onClickAddress. The static label views of both spinner adapters, when present, are
            // reset to black text.
            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (CountrySpinnerAdapter.label != null) {
                            CountrySpinnerAdapter.label.setTextColor(getResources().getColor(R.color.black));
                        }
                        if (StateSpinnerAdapter.label != null) {
                            StateSpinnerAdapter.label.setTextColor(getResources().getColor(R.color.black));
                        }
                        CountryData countryData = (CountryData) spinnerCountry.getItemAtPosition(position);
                        etCountry.setText("" + countryData.name);
                        getStateData(countryData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Copies the chosen province name into etState, which is the value saveAddress checks
            // and addAddress sends. The state label is only recoloured for positions after the
            // first.
            spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if ((StateSpinnerAdapter.label != null) && (position > 0)) {
                            StateSpinnerAdapter.label.setTextColor(getResources().getColor(R.color.black));
                        }
                        StateData stateData = (StateData) spinnerState.getItemAtPosition(position);
                        etState.setText("" + stateData.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // The add button only opens the confirmation dialog; validation and sending happen
            // after the user confirms there.
            relAddAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddressConfirmDialog();
                }
            });
            // The red divider appears after a place is picked and the apartment field takes focus;
            // it goes away when that field loses focus.
            etApt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        viewDividerRed.setVisibility(View.GONE);
                    }
                }
            });
            // Any touch on the form container hides the divider and drops the apartment field's
            // focus. Returning false lets the touch reach child views as usual.
            llContainerAddress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    viewDividerRed.setVisibility(View.GONE);
                    etApt.clearFocus();
                    return false;
                }
            });

            // Starts the request chain: the token reply in apiResponse triggers the country
            // request, so if this returns early while offline no countries load either.
            getAuthToken();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Validates required fields in a fixed order: first name, last name, street, postal code,
     * city, state, country, email. It stops at the first empty one, which gets an error message
     * and focus. Apartment and phone number are optional. Only when every check passes are the
     * keyboard hidden, errors cleared and addAddress called.
     */
    public void saveAddress() {
        // Hides the divider shown after a place pick, so it does not stay visible once saving
        // begins.
        if (viewDividerRed.getVisibility() == View.VISIBLE) {
            viewDividerRed.setVisibility(View.GONE);
        }
        // Every value is trimmed, so a field holding only spaces counts as empty.
        String firstName = etFirstName.getText().toString().trim(), lastName = etLastName.getText().toString().trim(), streetAddress = etStreetAddress.getText().toString().trim(), postalCode = etZipCode.getText().toString().trim(),
                city = etCity.getText().toString().trim(), stateName = etState.getText().toString().trim(), countryName = etCountry.getText().toString().trim(),
                emailAddress = etEmail.getText().toString().trim();

        if (firstName.equalsIgnoreCase("")) {
            etFirstName.setError(getResources().getString(R.string.bfname));
            etFirstName.setFocusableInTouchMode(true);
            etFirstName.setFocusable(true);
            etFirstName.requestFocus();
            etFirstName.setSelection(etFirstName.length());
        } else if (lastName.equalsIgnoreCase("")) {
            // Each later branch clears the errors of fields checked before it, so only the failing
            // field shows a message.
            etFirstName.setError(null);
            etLastName.setError(getResources().getString(R.string.blname));
            etLastName.setFocusableInTouchMode(true);
            etLastName.setFocusable(true);
            etLastName.requestFocus();
        } else if (streetAddress.equalsIgnoreCase("")) {
            etFirstName.setError(null);
            etLastName.setError(null);
            etStreetAddress.setError(getResources().getString(R.string.baddress));
            etStreetAddress.setFocusableInTouchMode(true);
            etStreetAddress.setFocusable(true);
            etStreetAddress.requestFocus();
            etStreetAddress.setSelection(etStreetAddress.length());
        } else if (postalCode.equalsIgnoreCase("")) {
            etFirstName.setError(null);
            etLastName.setError(null);
            etStreetAddress.setError(null);
            etCity.setError(null);
            etZipCode.setError(getResources().getString(R.string.bpostal));
            etZipCode.setFocusableInTouchMode(true);
            etZipCode.setFocusable(true);
            etZipCode.requestFocus();
            etZipCode.setSelection(etZipCode.length());
        } else if (city.equalsIgnoreCase("")) {
            etFirstName.setError(null);
            etLastName.setError(null);
            etStreetAddress.setError(null);
            etCity.setError(getResources().getString(R.string.bcity));
            etCity.setFocusableInTouchMode(true);
            etCity.setFocusable(true);
            etCity.requestFocus();
            etCity.setSelection(etCity.length());
        } else if (stateName.equalsIgnoreCase("")) {
            etFirstName.setError(null);
            etLastName.setError(null);
            etStreetAddress.setError(null);
            etCity.setError(null);
            etZipCode.setError(null);
            etState.setError(getResources().getString(R.string.bstate));
            etState.setFocusableInTouchMode(true);
            etState.setFocusable(true);
            etState.requestFocus();
            etState.setSelection(etState.length());
        } else if (countryName.equalsIgnoreCase("")) {
            etFirstName.setError(null);
            etLastName.setError(null);
            etStreetAddress.setError(null);
            etCity.setError(null);
            etZipCode.setError(null);
            etState.setError(null);
            etCountry.setError(getResources().getString(R.string.bcountry));
            etCountry.setFocusableInTouchMode(true);
            etCountry.setFocusable(true);
            etCountry.requestFocus();
            etCountry.setSelection(etCountry.length());
        } else if (emailAddress.equalsIgnoreCase("")) {
            etFirstName.setError(null);
            etLastName.setError(null);
            etStreetAddress.setError(null);
            etCity.setError(null);
            etZipCode.setError(null);
            etState.setError(null);
            etCountry.setError(null);
            etPhoneNUmber.setError(null);
            etEmail.setError(getResources().getString(R.string.bEmail));
            etEmail.setFocusableInTouchMode(true);
            etEmail.setFocusable(true);
            etEmail.requestFocus();
            etEmail.setSelection(etEmail.length());
        } else if (stateName.equalsIgnoreCase("")) {
            showAlertDialogs(activity, "", getResources().getString(R.string.bstate));
        } else {
            Utils.hideSoftKeyboard(activity);
            clearError();
            addAddress();
        }
    }

    /**
     * Shows the entered address for the user to check before saving. The dialog cannot be
     * dismissed by back or outside taps. Confirm closes it and runs saveAddress; Edit just closes
     * it.
     */
    public void showAddressConfirmDialog() {
        try {
            // A dialog cannot be shown over a finishing activity, so the method returns without
            // one.
            if (activity.isFinishing()) {
                return;
            }

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            final Dialog alertDialogs = new Dialog(activity);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.layout_confirm_address);
            alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sizes the dialog to six sevenths of the screen width and four fifths of its height.
            // For a 1080 by 1920 screen that is 925 by 1536 pixels, because integer division drops
            // the fraction.
            alertDialogs.getWindow().setLayout((6 * width) / 7, (4 * height) / 5);
            alertDialogs.getWindow().setGravity(Gravity.CENTER);
            TextView txtTitle = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView txtAltName = (TextView) alertDialogs.findViewById(R.id.txtaltName);
            TextView txtAltAddress = (TextView) alertDialogs.findViewById(R.id.txtaltAddress);
            TextView txt_confirm = (TextView) alertDialogs.findViewById(R.id.txt_confirm);
            TextView txt_edit = (TextView) alertDialogs.findViewById(R.id.txt_edit);

            txtAltName.setText((activity.capitalize(etFirstName.getText().toString())) + " " + (activity.capitalize(etLastName.getText().toString())));
            // Builds the address block line by line: street, then the apartment only when typed,
            // then "city, state zip", then country. With city "Town", state "Region" and zip
            // "12345", the third line reads "Town, Region 12345".
            String fullAddress = "" + (activity.capitalize(etStreetAddress.getText().toString()));
            fullAddress = fullAddress + "\n";

            if (etApt.getText().length() > 0) {
                fullAddress += (activity.capitalize(etApt.getText().toString()));
                fullAddress = fullAddress + "\n";
            }
            fullAddress += (activity.capitalize(etCity.getText().toString()));
            fullAddress += ", " + (activity.capitalize(etState.getText().toString()));
            fullAddress += " " + (activity.capitalize(etZipCode.getText().toString()));
            fullAddress += "\n" + (activity.capitalize(etCountry.getText().toString()));

            txtAltAddress.setText("" + fullAddress);

            alertDialogs.setCancelable(false);

            txt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogs.dismiss();
                    saveAddress();
                }
            });
            txt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogs.dismiss();
                }
            });
            alertDialogs.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic one-button message dialog with the given title and message; it is not cancelable, so
     * only the OK text closes it.
     */
    public void showAlertDialogs(Context context, String title, String message) {

        try {

            final Dialog alertDialogs = new Dialog(context);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.custom_alert_dialogue);

            TextView txtTitle = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView txtMessage = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);
            TextView txtAltok = (TextView) alertDialogs.findViewById(R.id.txtaltok);

            txtTitle.setText(title);
            txtMessage.setText(message);
            // setTextSize with a plain number uses scaled pixels, so both texts are 14sp
            // regardless of the layout's sizes.
            txtMessage.setTextSize(14);
            txtAltok.setTextSize(14);

            alertDialogs.setCancelable(false);

            txtAltok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogs.dismiss();
                }
            });
            alertDialogs.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so AddAddressResponseHandler can pass the exact data that was sent, not the
     * server's reply, back to the target fragment.
     */
    BuyerRequestModel buyerRequestModel = null;

    /**
     * Builds the buyer request from the form and sends it as JSON, with the bearer token from
     * getAuthToken. Names, apartment, city, state, postal code, phone and country pass through
     * activity.capitalize, while the street is upper-cased. The ISO code fields are sent empty.
     */
    private void addAddress() {

        try {

            buyerRequestModel = new BuyerRequestModel();

            BuyerRequestModel.Address address = new BuyerRequestModel.Address();
            address.setFirstName(activity.capitalize(etFirstName.getText().toString()));
            address.setLastName(activity.capitalize(etLastName.getText().toString()));
            address.setStreet1(etStreetAddress.getText().toString().toUpperCase());
            address.setStreet2(activity.capitalize(etApt.getText().toString()));
            address.setCity(activity.capitalize(etCity.getText().toString()));
            address.setStateName(activity.capitalize(etState.getText().toString()));
            address.setPostalCode(activity.capitalize(etZipCode.getText().toString()));
            address.setPhoneNumber(activity.capitalize(etPhoneNUmber.getText().toString()));
            address.setCountryIsoCode2("");
            address.setCountryIsoCode3("");
            address.setCountryName(activity.capitalize(etCountry.getText().toString()));
            // Positions index the lists built by the state and country handlers; the state id is
            // set only when provinces were loaded, otherwise the typed state name is sent alone.
            // If the country spinner was never filled the country lookup throws, which the outer
            // catch swallows so no request is sent.
            if (stateDataArrayList != null && !stateDataArrayList.isEmpty()) {
                address.setStateId(stateDataArrayList.get(spinnerState.getSelectedItemPosition()).id);
            }
            address.setCountryId(countryDataArrayList.get(spinnerCountry.getSelectedItemPosition()).id);
            buyerRequestModel.setAddress(address);
            String devicetoken = Utils.getFromUserDefaults(activity, "device_tokne");
            buyerRequestModel.setDeviceToken(devicetoken);
            // Device type and platform name are fixed values for every request sent from here.
            buyerRequestModel.setDeviceType("2");
            buyerRequestModel.setEmail(etEmail.getText().toString());
            buyerRequestModel.setPlatformName("kof");

            // parseInt needs the current user id to be numeric text. Otherwise it throws, and the
            // outer catch ends the method before any request is made.
            buyerRequestModel.setPlatformUserId(Integer.parseInt(getCurrentUserId()));
            buyerRequestModel.setUsername(getCurrentUserName());

            Gson gsonDate = new Gson();
            String json = gsonDate.toJson(buyerRequestModel);
            Debug.e(TAG, "Request-" + json);

            StringEntity params = null;
            try {
                params = new StringEntity(json.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout of 30 * 1000 milliseconds, that is 30 seconds.
            client.setTimeout(30 * 1000);
            client.addHeader("Authorization", "Bearer " + authToken);
            // The reply is handled by AddAddressResponseHandler, which runs after this method has
            // already returned.
            client.post(activity, "https://api.example/api/Buyer", params, "application/json", new AddAddressResponseHandler());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a 200 status with a body counts as saved. The sent buyer data then goes to the target
     * fragment under AddressInfo with RESULT_OK, and this fragment is popped. Failures are only
     * logged, so the form stays open for another try.
     */
    private class AddAddressResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Log.e(TAG, "BUYER ADD ADDRESS RESPONSE-" + new String(responseBody));

                if (statusCode == 200) {
                    Intent resultDataIntent = new Intent();
                    resultDataIntent.putExtra("AddressInfo", buyerRequestModel);
                    // Calls the target fragment's onActivityResult directly, so whoever opens this
                    // fragment must set a target fragment and request code first.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultDataIntent);
                    getFragmentManager().popBackStack();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Requests an access token with a fixed username and password through getData, tagged with
     * request code 9 so apiResponse can tell its reply apart. The progress dialog shown here is
     * hidden in apiResponse.
     */
    private void getAuthToken() {

        if (!this.isConnectingToInternet()) return;

        showProgressDialog();

        RequestParams params = new RequestParams();
        params.put("username", "user@example.com");
        params.put("password", "PASSWORD_PLACEHOLDER");

        getData(this, 9, "https://api.example/auth/token", params);
    }

    /**
     * Clears the error marks on the name, street, city, postal code and email fields before
     * sending.
     */
    private void clearError() {
        etCity.setError(null);
        etFirstName.setError(null);
        etLastName.setError(null);
        etStreetAddress.setError(null);
        etZipCode.setError(null);
        etEmail.setError(null);
    }

    /**
     * Binds every view field from the inflated layout; the casts expect the layout to use these
     * exact widget types for each id.
     */
    private void init(View view) {
        ivBack = (ImageButton) view.findViewById(R.id.btnBack);
        etFirstName = (EditTextRegularText) view.findViewById(R.id.et_first_name);
        etLastName = (EditTextRegularText) view.findViewById(R.id.et_last_name);
        etStreetAddress = (AutoCompleteTextViewRegularText) view.findViewById(R.id.et_address);
        etApt = (EditTextRegularText) view.findViewById(R.id.et_apt);
        etCity = (EditTextRegularText) view.findViewById(R.id.et_city);
        etState = (EditTextRegularText) view.findViewById(R.id.et_state);
        etCountry = (EditTextRegularText) view.findViewById(R.id.et_country);
        etZipCode = (EditTextRegularText) view.findViewById(R.id.et_zip);
        etPhoneNUmber = (EditTextRegularText) view.findViewById(R.id.et_phone);
        etEmail = (EditTextRegularText) view.findViewById(R.id.et_email);
        rvAddress = (RecyclerView) view.findViewById(R.id.rv_address);
        llAddressOthers = (LinearLayout) view.findViewById(R.id.ll_address_others);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        relAddAddress = (RelativeLayout) view.findViewById(R.id.rel_add_address);

        spinnerCountry = (Spinner) view.findViewById(R.id.spnCountry);
        spinnerState = (Spinner) view.findViewById(R.id.spnState);
        relCountry = (RelativeLayout) view.findViewById(R.id.rel_country_spinner);
        relState = (RelativeLayout) view.findViewById(R.id.rel_state_spinner);
        viewDividerRed = view.findViewById(R.id.view_divider_red);
        llContainerAddress = (LinearLayout) view.findViewById(R.id.activity_address);
    }

    /**
     * Handles a tap on a suggestion by fetching the place's coordinates and reverse-geocoding them
     * on a new thread, because the Geocoder lookup blocks. The form is then filled on the UI
     * thread. Only the first geocoder result is used, and nothing changes if none comes back.
     */
    @Override
    public void onClickAddress(PlaceInfo item) {

        // Specify the fields to return.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);

        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(item.getPlaceId(), placeFields)
                .build();
        // The place includes the LAT_LNG field requested above, which is what the geocoder lookup
        // needs.
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            Log.e(TAG, "Place found: " + place.getName());
            new Thread(() -> {
                Geocoder gcd = new Geocoder(activity, Locale.getDefault());
                List<Address> found = null;
                try {
                    // Geocoder can throw IOException when no backend is reachable; the result then
                    // stays null and the fields are left unchanged.
                    found = gcd.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final List<Address> addresses = found;
                activity.runOnUiThread(() -> {
            try {
                if (addresses != null && addresses.size() > 0) {
                    // Builds the street line from house number, street name and sub-locality, each
                    // followed by a space when present. For "12" and "Main Street" with no
                    // sub-locality it becomes "12 Main Street ". When all three are missing, the
                    // first full address line is used instead.
                    String streetNumber = "";
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0) {
                        streetNumber += addresses.get(0).getSubThoroughfare() + " ";
                    }
                    if (addresses.get(0).getThoroughfare() != null && addresses.get(0).getThoroughfare().length() > 0) {
                        streetNumber += addresses.get(0).getThoroughfare() + " ";
                    }
                    if (addresses.get(0).getSubLocality() != null && addresses.get(0).getSubLocality().length() > 0) {
                        streetNumber += addresses.get(0).getSubLocality() + " ";
                    }

                    if (streetNumber.length() <= 0) {
                        streetNumber = addresses.get(0).getAddressLine(0);
                    }

                    // This setText fires the street watcher, which shows the suggestion list and
                    // starts a new search. The visibility changes below run afterwards and switch
                    // back to the form fields.
                    etStreetAddress.setText("" + streetNumber);
                    etCity.setText("" + addresses.get(0).getLocality());
                    etZipCode.setText("" + addresses.get(0).getPostalCode());
                    etState.setText("" + addresses.get(0).getAdminArea());
                    etCountry.setText("" + addresses.get(0).getCountryName());

                    // The geocoded address carries no phone number, so the saved one, if any, is
                    // put back.
                    if (addressInfo != null) {
                        etPhoneNUmber.setText("" + addressInfo.address.phoneNumber);
                    }
                    rvAddress.setVisibility(View.GONE);
                    llAddressOthers.setVisibility(View.VISIBLE);
                    etApt.requestFocus();

                    // Selects the first country whose name equals the geocoded one, ignoring case,
                    // and requests its provinces; with no match the spinner keeps its current
                    // selection. The province handler then selects the state matching etState.
                    if (countryDataArrayList != null && countryDataArrayList.size() > 0) {
                        for (int i = 0; i < countryDataArrayList.size(); i++) {
                            if (countryDataArrayList.get(i).name.equalsIgnoreCase(etCountry.getText().toString())) {
                                spinnerCountry.setSelection(i);
                                getStateData(countryDataArrayList.get(i));
                                break;
                            }
                        }
                    }
                    viewDividerRed.setVisibility(View.VISIBLE);
                }
                // This log runs whether or not an address was found.
                Log.e(TAG, "Place details received: " + place.getName());

            } catch (RuntimeRemoteException e) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete.", e);
            }
                });
            }).start();
        }).addOnFailureListener((e) -> {
            // Only ApiException failures are logged; any failure leaves the form unchanged.
            if (e instanceof ApiException) {
                final ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                Log.e(TAG, "Place not found: " + e.getMessage());
            }
        });
    }

    /**
     * Lets the user skip suggestions and type the address by hand, by hiding the list and showing
     * the remaining fields.
     */
    @Override
    public void onClickAddressManually() {
        rvAddress.setVisibility(View.GONE);
        llAddressOthers.setVisibility(View.VISIBLE);
    }

    /**
     * Holds one autocomplete suggestion for the address list: its display texts with bold spans on
     * the matched parts, and the place id that onClickAddress fetches.
     */
    public class PlaceInfo {
        public PlaceInfo() {

        }

        public void setFullText(CharSequence fullText) {
            this.fullText = fullText;
        }

        public void setPrimaryText(CharSequence primaryText) {
            this.primaryText = primaryText;
        }

        public void setSecondaryText(CharSequence secondaryText) {
            this.secondaryText = secondaryText;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public void setPlaceTypes(List<Integer> placeTypes) {
            this.placeTypes = placeTypes;
        }

        public CharSequence fullText;
        public CharSequence primaryText;
        public CharSequence secondaryText;
        public String placeId;
        public List<Integer> placeTypes;

        public CharSequence getFullText() {
            return fullText;
        }

        public CharSequence getPrimaryText() {
            return primaryText;
        }

        public CharSequence getSecondaryText() {
            return secondaryText;
        }

        String getPlaceId() {
            return placeId;
        }

        List<Integer> getPlaceTypes() {
            return placeTypes;
        }

        /**
         * Puts every field value on one line, with the place id quoted.
         */
        @Override
        public String toString() {
            return "PlaceInfo{" +
                    "fullText=" + fullText +
                    ", primaryText=" + primaryText +
                    ", secondaryText=" + secondaryText +
                    ", placeId='" + placeId + '\'' +
                    ", placeTypes=" + placeTypes +
                    '}';
        }
    }

    /**
     * Runs a Places autocomplete query for address results, limited to the countries passed to
     * setCountries, with a fresh session token for each query. Results are copied into a new list
     * and handed to the adapter on the UI thread, but only while the activity exists and is not
     * finishing.
     */
    private void searchAddress(String query) {
        // Create a new token for the autocomplete session and pass it to FindAutocompletePredictionsRequest.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setOrigin(new LatLng(-34.041458, 150.790100))
                .setCountries("US", "CA")
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(token)
                .setQuery(query)
                .build();
        // A RuntimeExecutionException while reading the predictions clears the list and shows a
        // toast on the UI thread. A failure of the task itself is only logged, and only when it is
        // an ApiException.
        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            try {
                ArrayList<PlaceInfo> newPlaceInfos = new ArrayList<>();
                for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                    Log.e(TAG, prediction.getPlaceId());
                    Log.e(TAG, prediction.getPrimaryText(null).toString());
                    PlaceInfo placeInfo = new PlaceInfo();
                    placeInfo.setFullText(prediction.getFullText(new StyleSpan(Typeface.BOLD)));
                    placeInfo.setPrimaryText(prediction.getPrimaryText(new StyleSpan(Typeface.BOLD)));
                    placeInfo.setSecondaryText(prediction.getSecondaryText(new StyleSpan(Typeface.BOLD)));
                    placeInfo.setPlaceId(prediction.getPlaceId());
                    newPlaceInfos.add(placeInfo);
                }

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // alPlaceInfos now points to a new list holding these results; that is the
                        // list the street watcher clears on the next edit.
                        alPlaceInfos = new ArrayList<PlaceInfo>();
                        alPlaceInfos.addAll(newPlaceInfos);
                        addressAdapter.setData(alPlaceInfos);
                    }
                });
            } catch (final RuntimeExecutionException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Error contacting API: " + e.toString(), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error getting autocomplete prediction API call", e);
                        alPlaceInfos = new ArrayList<PlaceInfo>();
                        addressAdapter.setData(alPlaceInfos);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).addOnFailureListener((e) -> {
            if (e instanceof ApiException) {
                final ApiException apiException = (ApiException) e;
                Log.e(TAG, "Place not found: " + apiException.getStatusCode());
            }
        });
    }

    /**
     * Keeps the suggestion list in step with the street field. Non-empty text shows the list and
     * starts a search; empty text clears the list and shows the remaining form fields.
     */
    private TextWatcher twStreetAddress = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Emptying the field drops every suggestion at once, so no stale rows stay on screen.
            if (TextUtils.isEmpty(etStreetAddress.getText().toString())) {
                if (alPlaceInfos != null) {
                    alPlaceInfos.clear();
                    addressAdapter.setData(alPlaceInfos);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Views are switched only when their current state differs, so repeated edits do not
            // toggle visibility again.
            if (editable.length() > 0) {
                if (rvAddress.getVisibility() == View.GONE) {
                    rvAddress.setVisibility(View.VISIBLE);
                    llAddressOthers.setVisibility(View.GONE);
                }
            } else {
                if (rvAddress.getVisibility() == View.VISIBLE) {
                    rvAddress.setVisibility(View.GONE);
                    llAddressOthers.setVisibility(View.VISIBLE);
                }
            }
            // Each edit clears the old suggestions and starts a new DataThread with the full
            // current text. Typing "12 Ma" and then "12 Mai" runs two searches, and each result
            // set that arrives is passed to the adapter in turn.
            if (editable.length() > 0) {
                if (alPlaceInfos != null) {
                    alPlaceInfos.clear();
                    addressAdapter.setData(alPlaceInfos);
                }
                Log.e("STRING", "B " + editable.length());
                Log.e("STRING", "" + editable.length());
                if ((dataThread != null) && dataThread.isAlive()) {
                    dataThread.interrupt();
                }
                dataThread = new DataThread(editable.toString());
                dataThread.start();
            } else {
                // With empty text, the field is made focusable and focused again with a visible
                // cursor, so typing can start over.
                etStreetAddress.setCursorVisible(true);
                etStreetAddress.setFocusableInTouchMode(true);
                etStreetAddress.requestFocus();
                etStreetAddress.setFocusable(true);
            }

        }
    };

    /**
     * Runs searchAddress off the main thread with the text captured at the moment of the edit.
     */
    private class DataThread extends Thread implements Runnable {
        String searchText;

        public DataThread(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            Log.e("Data Thread", "Starting");
            searchAddress(searchText);
            Log.e("Data Thread", "Finished");
        }
    }

    /**
     * Returns the index of the country whose name equals countryName exactly, case included, or 0
     * when none does, so an unknown saved country selects the first entry. The index matches the
     * spinner because both come from the same response list.
     */
    private int getCountryItemPosition(CountryResponseModel countryResponseModel, String countryName) {
        for (int i = 0; i < countryResponseModel.countryDataList.size(); i++) {
            if (countryResponseModel.countryDataList.get(i).name.equals(countryName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup for provinces: for names A, B, C, "B" gives 1, while "b" or an absent name gives
     * 0.
     */
    private int getStateItemPosition(StateResponseModel countryResponseModel, String stateName) {
        for (int i = 0; i < countryResponseModel.stateDataList.size(); i++) {
            if (countryResponseModel.stateDataList.get(i).name.equals(stateName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Set to true when provinces load for a fragment opened with a saved address.
     */
    boolean isCountryChanged = false;

    private void countyChanged(boolean flag) {
        this.isCountryChanged = flag;
    }

    /**
     * Loads the country list, posting no body and sending three headers: the device token, the
     * stored access token (defaulting to "0") and the device id. The progress dialog shown here is
     * hidden by the handler on both success and failure.
     */
    private void getCountryData() {

        if (!this.isConnectingToInternet()) return;

        showProgressDialog();

        String devicetoken = Utils.getFromUserDefaults(activity, "device_tokne");
        String apiKey = KOFApplication.getSharedPreference("shared_main_key", Context.MODE_PRIVATE).getString("kixify_access_token", "0");
        String udid = PreferenceConnector.readString(activity, "device_unique_id", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("Device-token", devicetoken);
        client.addHeader("Kixify-access-token", apiKey);
        client.addHeader("Device-udid", udid);

        String urlValue = KOFApplication.getServerURL() + "app/setting/countries";
        client.post(activity, urlValue, null, "application/json", new GetCountryDataResponsehandler());

    }

    /**
     * Parses the country list. When success is 1 and there is at least one country, the spinner
     * replaces the country text field; an empty list shows the text field instead. A selection
     * then reported by the spinner reaches the country listener, which loads provinces.
     */
    private class GetCountryDataResponsehandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


            try {

                hideProgressDialog();

                if (responseBody != null) {
                    Log.e(TAG, "COUNTRY RESPONSE-" + new String(responseBody));

                    Gson gsonResponse = new Gson();
                    CountryResponseModel countryResponseModel = gsonResponse.fromJson(new String(responseBody), CountryResponseModel.class);
                    // Replaced before the success check, so a reply whose success is not 1 leaves
                    // an empty list.
                    countryDataArrayList = new ArrayList<>();
                    if (countryResponseModel.success == 1) {
                        if (countryResponseModel.countryDataList.size() > 0) {
                            etCountry.setVisibility(View.GONE);
                            relCountry.setVisibility(View.VISIBLE);
                            spinnerCountry.setVisibility(View.VISIBLE);
                            countryDataArrayList.addAll(countryResponseModel.countryDataList);
                            CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(activity, R.layout.list_item_spinner_maker, countryDataArrayList, getResources());
                            spinnerCountry.setAdapter(adapter);
                            if (addressInfo != null) {
                                if (addressInfo.address != null) {
                                    // Restores the saved country by name; with no exact match,
                                    // position 0 is selected.
                                    spinnerCountry.setSelection(getCountryItemPosition(countryResponseModel, addressInfo.address.countryName));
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideProgressDialog();
            Log.e(TAG, "FAIL");
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Parses the province list for the chosen country. With entries, the province spinner replaces
     * etState; otherwise the text field stays so a state can be typed. Replies whose success is
     * not 1 change neither view.
     */
    private class GetStateDataResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                try {

                    Log.e(TAG, "STATE DATA-" + new String(responseBody));

                    Gson gsonResponse = new Gson();
                    StateResponseModel stateResponseModel = gsonResponse.fromJson(new String(responseBody), StateResponseModel.class);
                    stateDataArrayList = new ArrayList<>();
                    if (stateResponseModel.success == 1) {
                        if (stateResponseModel.stateDataList.size() > 0) {
                            stateDataArrayList.addAll(stateResponseModel.stateDataList);
                            relState.setVisibility(View.VISIBLE);
                            spinnerState.setVisibility(View.VISIBLE);
                            etState.setVisibility(View.GONE);
                            StateSpinnerAdapter adapter = new StateSpinnerAdapter(activity, R.layout.list_item_spinner_maker, stateDataArrayList, getResources());
                            spinnerState.setAdapter(adapter);
                            // The saved address's state is selected first, then any text already
                            // in etState overrides it. After a place pick, etState holds the
                            // geocoded state name, so that province ends up selected.
                            if (addressInfo != null) {
                                if (addressInfo.address != null) {
                                    countyChanged(true);
                                    spinnerState.setSelection(getStateItemPosition(stateResponseModel, addressInfo.address.stateName));
                                }
                            }
                            if (etState.getText().toString().length() > 0) {
                                spinnerState.setSelection(getStateItemPosition(stateResponseModel, etState.getText().toString()));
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "FAIL");
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Requests the provinces of one country, sending its id as a string in a JSON body, so id 38
     * is sent as "38". It uses the same three headers as the country request. No progress dialog
     * is shown for this call.
     */
    private void getStateData(CountryData countryData) {

        if (!this.isConnectingToInternet()) return;


        String devicetoken = Utils.getFromUserDefaults(activity, "device_tokne");
        String apiKey = KOFApplication.getSharedPreference("shared_main_key", Context.MODE_PRIVATE).getString("kixify_access_token", "0");
        String udid = PreferenceConnector.readString(activity, "device_unique_id", "");

        int iCountryId = countryData.id;
        StateRequestModel stateRequestModel = new StateRequestModel();
        stateRequestModel.setCountry_id(String.valueOf(iCountryId));

        Gson gsonDate = new Gson();
        String json = gsonDate.toJson(stateRequestModel);
        Debug.d(TAG, "Request-" + json);

        StringEntity params = null;
        try {
            params = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("Device-token", devicetoken);
        client.addHeader("Kixify-access-token", apiKey);
        client.addHeader("Device-udid", udid);

        String urlValue = KOFApplication.getServerURL() + "app/setting/provinces";
        client.post(activity, urlValue, params, "application/json", new GetStateDataResponseHandler());
    }

    /**
     * Receives replies to getData requests. Code 9 carries the auth token: the token is stored,
     * the dialog hidden and the country request started, even when the reply is null. Code 10
     * carries a country list and is handled the same way as in GetCountryDataResponsehandler.
     */
    @Override
    public void apiResponse(String response, int requestCode) {
        if (requestCode == 9) {
            try {
                if (response != null) {

                    Log.e(TAG, "GET AUTH TOKEN RESPONSE received");

                    Gson gsonResponse = new Gson();
                    GetAuthTokenResponseModel getAuthTokenResponseModel = gsonResponse.fromJson(response, GetAuthTokenResponseModel.class);
                    authToken = getAuthTokenResponseModel.access_token;
                }
                hideProgressDialog();

                // The country request starts only here, after the token reply, which fixes the
                // order: token, then countries, then provinces.
                getCountryData();

            } catch (Exception e) {
                hideProgressDialog();
                e.printStackTrace();
            }
        } else if (requestCode == 10) {
            if (response != null) {

                Log.e(TAG, "GET COUNTRY RESPONSE-" + response);

                Gson gsonResponse = new Gson();
                CountryResponseModel countryResponseModel = gsonResponse.fromJson(response, CountryResponseModel.class);
                countryDataArrayList = new ArrayList<>();
                if (countryResponseModel.success == 1) {
                    if (countryResponseModel.countryDataList.size() > 0) {
                        etCountry.setVisibility(View.GONE);
                        relCountry.setVisibility(View.VISIBLE);
                        spinnerCountry.setVisibility(View.VISIBLE);
                        countryDataArrayList.addAll(countryResponseModel.countryDataList);
                        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(activity, R.layout.list_item_spinner_maker, countryDataArrayList, getResources());
                        spinnerCountry.setAdapter(adapter);
                        if (addressInfo != null) {
                            if (addressInfo.address != null) {
                                spinnerCountry.setSelection(getCountryItemPosition(countryResponseModel, addressInfo.address.countryName));
                            }
                        }
                    } else {
                        etCountry.setVisibility(View.VISIBLE);
                        relCountry.setVisibility(View.GONE);
                        spinnerCountry.setVisibility(View.GONE);
                    }

                }


            }
        }

    }

    /**
     * Errors and timeouts of getData requests get no handling in this fragment.
     */
    @Override
    public void apiResponseError(int requestCode, int responseCode) {

    }

    @Override
    public void requestTimeout(int requestCode) {

    }
}

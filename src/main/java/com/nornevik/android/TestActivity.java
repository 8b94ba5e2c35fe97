/*
 * Lets the user pick an address by search instead of typing it field by field. Each edit of the
 * search text starts a Places autocomplete query. showSuggestions refills the list and the
 * parallel placeIds list together, so a row's position also picks its place id. A tap fetches that
 * place and reverse-geocodes its coordinates on a worker thread. returnAddress then hands the
 * parts back to the caller and closes the screen.
 */
package com.nornevik.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.nornevik.model.GetBuyerResponseModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Google address search opened from the address form (ui.AddressActivity): suggests US and Canadian
 * street addresses from Google Places as the user types, and on a tap returns the chosen address,
 * split into its parts, as a GetBuyerResponseModel in the "AddressInfo" extra with RESULT_OK.
 */
public class TestActivity extends AppCompatActivity {

    private static final String TAG = TestActivity.class.getName();

    private ImageButton ivBack;
    private EditText etSearch;
    private ListView lvAddress;

    private PlacesClient placesClient;
    /**
     * Its rows and placeIds must have the same order and length; only showSuggestions changes
     * either.
     */
    private ArrayAdapter<CharSequence> suggestionAdapter;
    /**
     * Place ids of the suggestions, in the order of the rows in suggestionAdapter.
     */
    private final ArrayList<String> placeIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Places.createClient needs the Places SDK to have been initialized before this screen
        // opens.
        placesClient = Places.createClient(this);

        ivBack = (ImageButton) findViewById(R.id.btnBack);
        etSearch = (EditText) findViewById(R.id.et_search);
        lvAddress = (ListView) findViewById(R.id.lv_address);

        // A fresh ArrayList backs the adapter because its clear and addAll need a list that can
        // grow and shrink.
        suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<CharSequence>());
        lvAddress.setAdapter(suggestionAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed the same way as the check in searchAddress, so a stale answer is
                // recognised by plain string equality.
                String query = editable.toString().trim();
                if (query.length() > 0) {
                    searchAddress(query);
                } else {
                    // Empty text clears the list without asking Places.
                    showSuggestions(new ArrayList<CharSequence>(), new ArrayList<String>());
                }
            }
        });

        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position is the index into placeIds as well as
                // into the adapter.
                fetchAddress(placeIds.get(position));
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Same search as the address form's: one session token per query, street addresses in the US
     * and Canada. An answer that arrives after the text has changed again is dropped, so the list
     * always belongs to the latest text.
     */
    private void searchAddress(final String query) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountries("US", "CA")
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(AutocompleteSessionToken.newInstance())
                .setQuery(query)
                .build();
        // Task listeners added without an executor run on the main thread, so the list can be
        // updated directly.
        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            // Example: the user types "12 Ma" then "12 Mai"; if the answer for "12 Ma" arrives
            // last, the text no longer equals its query and that answer is dropped. A finishing
            // screen also ignores answers.
            if (isFinishing() || !query.equals(etSearch.getText().toString().trim())) {
                return;
            }
            ArrayList<CharSequence> texts = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                // The bold span marks the part of the text that matched the query; keeping the
                // CharSequence lets the list row show it.
                texts.add(prediction.getFullText(new StyleSpan(Typeface.BOLD)));
                ids.add(prediction.getPlaceId());
            }
            Log.e(TAG, "Suggestions for \"" + query + "\": " + ids.size());
            showSuggestions(texts, ids);
        }).addOnFailureListener((e) -> {
            // A failed search leaves the previous suggestions in the list; only Places API errors
            // log their status code.
            if (e instanceof ApiException) {
                Log.e(TAG, "Autocomplete failed: " + ((ApiException) e).getStatusCode());
            }
        });
    }

    private void showSuggestions(List<CharSequence> texts, List<String> ids) {
        placeIds.clear();
        placeIds.addAll(ids);
        suggestionAdapter.clear();
        suggestionAdapter.addAll(texts);
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the place's coordinates and reverse-geocodes them into street, city, state, postal
     * code and country, the way the address form autofills itself.
     */
    private void fetchAddress(String placeId) {
        // LAT_LNG feeds the geocoder and NAME is the street fallback in returnAddress.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            // Geocoder.getFromLocation blocks during its lookup, so it runs on its own thread and
            // only the result is posted back to the UI thread.
            new Thread(() -> {
                List<Address> found = null;
                try {
                    // At most one result is asked for, and its first entry is the one returned.
                    found = new Geocoder(this, Locale.getDefault())
                            .getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                } catch (IOException e) {
                    // A lookup error leaves found null, which shows the same message as no match.
                    e.printStackTrace();
                }
                // The lambda needs an effectively final copy because found is reassigned in the
                // try block.
                final List<Address> addresses = found;
                runOnUiThread(() -> {
                    // The screen stays open so the user can pick another suggestion.
                    if (addresses == null || addresses.isEmpty()) {
                        Toast.makeText(this, "Could not find the details of this address.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    returnAddress(addresses.get(0), place.getName());
                });
            }).start();
        }).addOnFailureListener((e) -> {
            Log.e(TAG, "Place not found: " + e.getMessage());
            Toast.makeText(this, "Could not find the details of this address.", Toast.LENGTH_SHORT).show();
        });
    }

    private void returnAddress(Address found, String placeName) {
        // House number, street and sub-locality, each followed by a space; the place name is used
        // when the geocoder knows none of them.
        String street = "";
        if (found.getSubThoroughfare() != null && found.getSubThoroughfare().length() > 0) {
            street += found.getSubThoroughfare() + " ";
        }
        if (found.getThoroughfare() != null && found.getThoroughfare().length() > 0) {
            street += found.getThoroughfare() + " ";
        }
        if (found.getSubLocality() != null && found.getSubLocality().length() > 0) {
            street += found.getSubLocality() + " ";
        }
        // Example: house number "12", street "Main St" and no sub-locality give "12 Main St ",
        // trimmed below to "12 Main St". With none of the three, the place name is used, or the
        // geocoder's first address line if the name is null.
        if (street.length() <= 0) {
            street = placeName != null ? placeName : found.getAddressLine(0);
        }

        // Address is an inner class of the model, so it is created through the model instance it
        // belongs to.
        GetBuyerResponseModel picked = new GetBuyerResponseModel();
        picked.address = picked.new Address();
        picked.address.street1 = street.trim();
        // Any part the geocoder does not know is passed on as null.
        picked.address.city = found.getLocality();
        picked.address.stateName = found.getAdminArea();
        picked.address.postalCode = found.getPostalCode();
        picked.address.countryName = found.getCountryName();
        // Two-letter ISO country code, such as "US" or "CA".
        picked.address.countryIsoCode2 = found.getCountryCode();

        Intent result = new Intent();
        result.putExtra("AddressInfo", picked);
        // RESULT_OK is set only here; leaving by the back button finishes with the default
        // RESULT_CANCELED.
        setResult(RESULT_OK, result);
        finish();
    }
}

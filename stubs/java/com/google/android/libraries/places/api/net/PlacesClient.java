// Stand-in for the Google Places SDK for Android: PlacesClient. Places' server can't be had here, so
// autocomplete matches the typed words against the local AddressBook, and fetchPlace answers the
// fields of one of its addresses. Answers are Tasks (play-services-tasks), as the real client's are.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {

    /** Places' status code for an unknown place id. */
    static final int NOT_FOUND = 9011;
    /** The real service answers at most five suggestions. */
    private static final int MAX_PREDICTIONS = 5;

    public PlacesClient() {
    }

    /**
     * Each word typed must begin a word of an address (case-insensitive); the addresses outside
     * the request's countries are left out.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        String[] words = request.query.trim().toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (AddressBook.Entry entry : AddressBook.ENTRIES) {
            if (predictions.size() == MAX_PREDICTIONS) {
                break;
            }
            if (!request.countries.isEmpty() && !request.countries.contains(entry.country)) {
                continue;
            }
            List<int[]> matches = match(entry.fullText(), words);
            if (matches != null) {
                predictions.add(new AutocompletePrediction(entry.placeId, entry.street,
                        entry.locality, matches));
            }
        }
        // The task is already complete when returned. The SDK's completes after a network call.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        AddressBook.Entry entry = AddressBook.find(request.placeId);
        if (entry == null) {
            return Tasks.forException(new ApiException(
                    new Status(NOT_FOUND, "NOT_FOUND: " + request.placeId)));
        }
        String name = request.placeFields.contains(Place.Field.NAME) ? entry.street : null;
        LatLng latLng = request.placeFields.contains(Place.Field.LAT_LNG)
                ? new LatLng(entry.lat, entry.lng) : null;
        return Tasks.forResult(new FetchPlaceResponse(new Place(name, latLng)));
    }

    /** The ranges of text's words that the query words begin, or null if a query word matches none. */
    private static List<int[]> match(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<int[]> ranges = new ArrayList<>();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            int found = -1;
            for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + 1)) {
                if (i == 0 || !Character.isLetterOrDigit(lower.charAt(i - 1))) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                return null;
            }
            ranges.add(new int[]{found, found + word.length()});
        }
        return ranges.isEmpty() ? null : ranges;
    }
}

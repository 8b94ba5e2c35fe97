// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places): Places, the
// entry point. Places' server can't be had here, so the client it makes answers from a small local
// list of addresses (see net/AddressBook).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        // Unlike the SDK, this works without calling Places.initialize() first.
        return new PlacesClient();
    }
}

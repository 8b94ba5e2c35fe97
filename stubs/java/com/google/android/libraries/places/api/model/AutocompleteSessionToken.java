// Stand-in for the Google Places SDK for Android: AutocompleteSessionToken, which groups the
// autocomplete queries of one search (here it is only carried along).
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}

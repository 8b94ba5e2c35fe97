// Stand-in for the Google Places SDK for Android: TypeFilter, the kind of place autocomplete returns.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /** Street addresses only. */
    ADDRESS
}

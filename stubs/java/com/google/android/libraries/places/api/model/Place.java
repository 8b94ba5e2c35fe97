// Stand-in for the Google Places SDK for Android: Place, the details of one place; it holds only the
// fields a FetchPlaceRequest asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        ID, NAME, ADDRESS, ADDRESS_COMPONENTS, LAT_LNG
    }

    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    /** The place's name (for an address, its street line), or null if NAME was not asked for. */
    public String getName() {
        return name;
    }

    /** The place's coordinates, or null if LAT_LNG was not asked for. */
    public LatLng getLatLng() {
        return latLng;
    }
}

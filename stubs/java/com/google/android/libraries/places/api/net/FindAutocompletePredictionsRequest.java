// Stand-in for the Google Places SDK for Android: FindAutocompletePredictionsRequest, the typed text
// and the countries of an autocomplete search. The type filter, origin and session token are
// accepted and not used.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsRequest {

    final String query;
    final List<String> countries;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        countries = builder.countries;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String query;
        private List<String> countries = Collections.emptyList();

        private Builder() {
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /** ISO 3166-1 alpha-2 codes; results are limited to these countries. */
        public Builder setCountries(String... countries) {
            this.countries = Arrays.asList(countries);
            return this;
        }

        /** The stand-in's addresses are all street addresses (TypeFilter.ADDRESS). */
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        /** The point distances are measured from; it does not limit the results. */
        public Builder setOrigin(LatLng origin) {
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}

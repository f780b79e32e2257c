// Stand-in for the Places SDK's com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {

    private RectangularBounds locationRestriction;
    private String country;
    private String query;

    public static Builder builder() {
        return new Builder();
    }

    public RectangularBounds getLocationRestriction() {
        return locationRestriction;
    }

    public String getCountry() {
        return country;
    }

    public String getQuery() {
        return query;
    }

    public static final class Builder {

        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setLocationRestriction(RectangularBounds locationRestriction) {
            request.locationRestriction = locationRestriction;
            return this;
        }

        public Builder setCountry(String country) {
            request.country = country;
            return this;
        }

        /**
         * Ignored here; the SDK's builder keeps the type filter for the request.
         */
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        /**
         * Ignored here; the SDK keeps the session token in the request.
         */
        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}

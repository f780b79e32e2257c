// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest (the check here
// only asks whether the device's location is on, whatever the requests).
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

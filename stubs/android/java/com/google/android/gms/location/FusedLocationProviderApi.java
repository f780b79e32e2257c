// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (the real methods
// return a PendingResult<Status>, which no caller here reads).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}

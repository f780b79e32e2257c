/*
 * Shows the device position on a Google map and reverse-geocodes whatever point the camera settles
 * on, reporting results to a MapCallback host. Locating runs as a chain: the Play services
 * connection, then the fine-location permission (request code 33), then a location settings check
 * whose resolution uses request code 333, then one fused fix with a 15-second fallback to the last
 * known GPS or network fix. The host must forward its activity results and permission results to
 * handleActivityResult and onPermissionResult, or the chain stops. Camera idles start
 * GeocodeAddressIntentService, whose replies come back through AddressResultReceiver and reach the
 * host on the UI thread.
 */
package com.alnovo.go_beauty_client.ui.main.order.address;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.network.GeocodeAddressIntentService;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.utils.PlayServicesResolver;
import com.alnovo.go_beauty_client.utils.KeyboardUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapController implements PlayServicesResolver.ResolverCallback,
        LocationListener {

    /**
     * Supplies the map, the activity used for permissions, dialogs and the service, and the
     * loading indicator; showAddress receives a null address and empty text when geocoding fails.
     */
    public interface MapCallback {

        GoogleMap getMap();

        void showAddress(Address address, String streetAddress);

        FragmentActivity getActivity();

        void showLoading();

        void hideLoading();

        void onLookupStarted();
    }

    /**
     * The camera listener, the marker update and the geocode receiver do nothing while it is null.
     */
    public MapCallback host;

    PlayServicesResolver playServicesResolver;

    GoogleApiClient googleApiClient;

    /**
     * Point where the marker is drawn. It is set by a device fix, setLocation, the default
     * location or a geocoded address, and can be passed in through the constructor.
     */
    Location currentLocation = null;

    AlertDialog dialog = null;

    final Handler handler = new Handler();

    /**
     * When true, resumePendingLocation runs the permission check once and clears it.
     */
    boolean pendingLocation = false;

    /**
     * True between requestPermissions and onPermissionResult for request code 33.
     */
    boolean permissionRequested = false;

    /** True while the permission answer, the settings resolution or the location timer is pending. */
    boolean awaitingResult() {
        return permissionRequested || resolutionPending || locationTimer != null;
    }

    /**
     * When false, checkLocationPermission returns at once, so no device lookup starts and the
     * marker comes only from setLocation or a location that was passed in.
     */
    boolean autoLocate = true;

    /**
     * Cached by getLocationRequest and used only for the settings check; startLocationUpdates
     * builds its own request.
     */
    private LocationRequest locationRequest;

    /**
     * Non-null only while waiting for the first fused fix; cleared by onLocationChanged or by the
     * timer's own fallback.
     */
    Timer locationTimer;

    Marker myPositionMarker = null;

    /**
     * With a null handler, onReceiveResult runs on whichever thread delivers the result, which is
     * why the receiver posts its work to the UI thread.
     */
    AddressResultReceiver resultReceiver = new AddressResultReceiver(null);

    /**
     * Set by setLocation so that the camera-idle event caused by that move is swallowed once
     * instead of starting a geocode. updateMyPositionMarker does not set it, so its camera move
     * does start a geocode.
     */
    private boolean ignoreCameraMove = false;

    /**
     * True from startResolutionForResult until handleActivityResult sees request code 333, so
     * another settings failure in the meantime opens no second dialog.
     */
    private boolean resolutionPending;

    public MapController(MapCallback host) {
        bindHost(host);
    }

    /**
     * Lets the caller start from a known location and turn off automatic locating. The location is
     * drawn once registerCameraListener or another marker update runs.
     */
    public MapController(MapCallback host, boolean autoLocate, Location location) {
        currentLocation = location;
        this.autoLocate = autoLocate;
        bindHost(host);
    }

    /**
     * With a null host, playServicesResolver and googleApiClient stay null.
     */
    private void bindHost(MapCallback host) {
        this.host = host;

        if (host != null) {

            playServicesResolver = new PlayServicesResolver(
                    host.getActivity(), LocationServices.API, this);

            googleApiClient = playServicesResolver.getApiClient();
        }
    }

    public void resumePendingLocation() {
        if (pendingLocation) {
            checkLocationPermission();
            pendingLocation = false;
        }
    }

    /**
     * Always forwards to the resolver first; 333 is the code passed to startResolutionForResult.
     * On RESULT_OK the permission check runs again and now passes the settings check; otherwise
     * the error dialog offers the default location.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        playServicesResolver.onActivityResult(requestCode, resultCode);

        if (requestCode == 333) {
            //user was presented with location settings change request
            resolutionPending = false;

            if (resultCode == Activity.RESULT_OK) {
                checkLocationPermission();
            } else {
                showNoLocationMessage();
            }
        }
    }

    @Override
    public void onDialogDismissed(DialogInterface dialogInterface) {
        playServicesResolver.resolvingError = false;
        AppLog.log("MapController", "onGoogleApiUtilDialogDismissed");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Each connection restarts the chain at the permission check.
        checkLocationPermission();
    }

    @Override
    public void onSuspended(int cause) {
        AppLog.log("MapController", "googleApiUtilOnConnectionSuspended");
    }

    /**
     * Fallback when no fix is available; it is reached only from the OK button of the error
     * dialog.
     */
    private void useDefaultLocation() {
        currentLocation = new Location("");
        currentLocation.setLongitude(23.321834);
        currentLocation.setLatitude(42.697693);

        updateMyPositionMarker();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed on the first fix, so each startLocationUpdates uses one fused
        // location, and the timer is cancelled so its fallback does not run. The timer's fallback
        // also calls this with a last known fix; the timer is already null by then.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }

        currentLocation = location;

        updateMyPositionMarker();
    }

    public void registerCameraListener() {
        if (host == null) return;

        // Each time the camera stops, the map center is sent for reverse geocoding, unless the
        // move came from setLocation.
        host.getMap().setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {

                // ignore when we reset camera automatically
                if (ignoreCameraMove) {
                    ignoreCameraMove = false;
                    return;
                }

                // The host can be cleared through setHost between registration and the event.
                if (host == null)
                    return;

                host.onLookupStarted();

                AppLog.log("map center", host.getMap().getCameraPosition().target.toString());

                // The receiver travels in the intent so the service can reply to
                // AddressResultReceiver with the address for this camera target.
                Intent addressIntent = new Intent(host.getActivity(), GeocodeAddressIntentService.class);

                //address receiver
                addressIntent.putExtra("com.alnovo.go_beauty.RECEIVER", resultReceiver);
                //type of request
                addressIntent.putExtra("com.alnovo.go_beauty.FETCH_TYPE_EXTRA", GeocodeAddressIntentService.USE_LOCATION);
                //latitude and longitude
                addressIntent.putExtra("com.alnovo.go_beauty.LOCATION_LATITUDE_DATA_EXTRA",
                        host.getMap().getCameraPosition().target.latitude);
                addressIntent.putExtra("com.alnovo.go_beauty.LOCATION_LONGITUDE_DATA_EXTRA",
                        host.getMap().getCameraPosition().target.longitude);

                //locale
                addressIntent.putExtra("com.alnovo.go_beauty.LOCALE", Locale.getDefault());

                //start service
                host.getActivity().startService(addressIntent);
            }
        });

        // Draws the marker at once if a location is already known, for example one passed to the
        // constructor; that camera move then triggers a first geocode.
        updateMyPositionMarker();
    }

    public void setLocation(LatLng latLng) {
        // Set before the move so the idle event that follows the jump is ignored.
        ignoreCameraMove = true;
        currentLocation = new Location("");
        currentLocation.setLatitude(latLng.latitude);
        currentLocation.setLongitude(latLng.longitude);

        moveCameraTo(latLng);
    }

    public void updateMyPositionMarker() {
        // Skips silently when there is no location, host or map yet; registerCameraListener calls
        // it again later.
        if (currentLocation == null ||
                host == null ||
                host.getMap() == null) return;

        host.hideLoading();

        //set marker
        LatLng position = new LatLng(
                currentLocation.getLatitude(),
                currentLocation.getLongitude());

        // The previous marker is removed first, so only one position marker exists.
        if (myPositionMarker != null) {
            myPositionMarker.remove();
        }

        BitmapDescriptor icon = KeyboardUtils.toBitmapDescriptor(
                ContextCompat.getDrawable(
                        host.getActivity(),
                        R.drawable.my_position));

        // Anchor 0.5/0.5 centers the icon on the point instead of the default bottom-center
        // placement.
        myPositionMarker = host.getMap().addMarker(new MarkerOptions()
                .position(position).icon(icon)
                .title(host.getActivity().getString(R.string.my_position_marker_title))
                .anchor(0.5f, 0.5f)
        );
        myPositionMarker.showInfoWindow();

        moveCameraTo(position);
    }

    private void moveCameraTo(LatLng position) {

        // Zoom 19 with no tilt or rotation; moveCamera jumps without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(position).zoom(19.0f).tilt(0.0f).bearing(0.0f).build();

        host.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void checkLocationPermission() {
        // host is checked before googleApiClient because the client stays null when no host was
        // bound, and the short-circuit keeps that null from being dereferenced.
        if (!autoLocate || host == null || !googleApiClient.isConnected())
            return;

        if (ActivityCompat.checkSelfPermission(host.getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            checkLocationSettings();
        } else {
            // awaitingResult reports true until onPermissionResult clears this.
            permissionRequested = true;

            ActivityCompat.requestPermissions(host.getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    33);
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        host.showLoading();

        // A separate request from the cached settings one; a fastest interval of 0 accepts fixes
        // as soon as they arrive, since only the first is used.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(0L);
        locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        //we don't have location callback right now, so start a timer for it
        if (locationTimer != null) {
            locationTimer.cancel();
        }
        // Any earlier timer is cancelled, so only one fallback is pending; it fires once after
        // 15000 ms.
        locationTimer = new Timer();
        locationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on its own thread, so the work is posted through handler to
                // the looper of the thread that created this controller.
                handler.post(new Runnable() {
                    public void run() {
                        AppLog.log("onLocationTimerEnd", "timer end");
                        if (locationTimer != null) {
                            locationTimer.cancel();
                        }
                        // Cleared first, so onLocationChanged below finds no timer and
                        // awaitingResult turns false.
                        locationTimer = null;
                        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, MapController.this);
                        if (host == null) {
                            return;
                        }

                        // The last GPS fix is tried first, then the network one; with neither, or
                        // without permission, the error dialog offers the default location.
                        if (ActivityCompat.checkSelfPermission(host.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationManager locationManager =
                                    (LocationManager) host.getActivity().getSystemService(Context.LOCATION_SERVICE);
                            Location location = locationManager.getLastKnownLocation("gps");
                            if (location == null) {
                                location = locationManager.getLastKnownLocation("network");
                            }

                            if (location != null) {
                                onLocationChanged(location);
                            } else {
                                showNoLocationMessage();
                            }
                        } else {
                            showNoLocationMessage();
                        }

                        host.hideLoading();
                    }
                });
            }
        }, 15000L);
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(getLocationRequest());
        // Checks whether device settings allow the high-accuracy request; success starts updates,
        // and failure may open a system resolution dialog.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(host.getActivity())
                .checkLocationSettings(builder.build());
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Settings client failures arrive as ApiException, which carries the status code
                // used below.
                handleSettingsException((ApiException) e);
            }
        });
    }

    private void handleSettingsException(ApiException e) {

        // Does nothing while a resolution dialog is already open.
        if (resolutionPending) return;

        // Only RESOLUTION_REQUIRED is handled; any other status code ends the chain with no dialog
        // and no default location.
        switch (e.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    if (host == null || host.getActivity() == null)
                        return;
                    // Code 333 is matched in handleActivityResult. resolutionPending is set only
                    // after the dialog launches, so a SendIntentException leaves it false.
                    resolvable.startResolutionForResult(host.getActivity(), 333);
                    resolutionPending = true;
                } catch (IntentSender.SendIntentException sendEx) {
                    // do nothing
                }
                break;
        }
    }

    private LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            // built once and reused for the location settings check
            locationRequest = LocationRequest.create();

            locationRequest.setInterval(1000L);

            // Both intervals are 1000 ms here, unlike the request used for updates.
            locationRequest.setFastestInterval(1000L);

            locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return locationRequest;
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 33:
                permissionRequested = false;
                // An empty grantResults, as from a cancelled request, counts as a denial. On grant
                // the permission check runs again and now moves on to the settings check.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkLocationPermission();

                } else {

                    showNoGeoPermission();
                }
                break;
        }
    }

    private void showNoGeoPermission() {
        showErrorDialog(R.string.no_geo_permission);
    }

    private void showNoLocationMessage() {
        showErrorDialog(R.string.no_location_msg);
    }

    private void showErrorDialog(int errorTextResource) {

        // The OK button places the marker at the default location; with a null host, neither the
        // dialog nor the fallback happens.
        if (host != null) {
            DialogHelper.showInfoDialog(host.getActivity(), errorTextResource,
                    R.string.btn_ok, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            useDefaultLocation();
                        }
                    }, null, null);
        }
    }

    //receiver class for geocoded address
    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            if (host == null)
                return;

            // On success the address arrives as a Parcelable with a separate text line. On failure
            // the host gets a null address and empty text.
            if (resultCode == GeocodeAddressIntentService.SUCCESS_RESULT) {
                final Address address = resultData.getParcelable("com.alnovo.go_beauty.RESULT_ADDRESS");
                host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, before showAddress, so currentLocation already
                        // holds the geocoded point there and the UI reads it on its own thread.
                        applyGeocodedAddress(address);
                        host.showAddress(address, resultData.getString("com.alnovo.go_beauty.RESULT_DATA_KEY"));
                        AppLog.log("loc", "Latitude: " + address.getLatitude() + "\n" +
                                "Longitude: " + address.getLongitude() + "\n" +
                                "Address: " + resultData.getString("com.alnovo.go_beauty.RESULT_DATA_KEY"));
                    }
                });
            } else {
                host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.showAddress(null, "");

                        AppLog.log("loc err", resultData.getString("com.alnovo.go_beauty.RESULT_DATA_KEY"));
                    }
                });
            }
        }
    }

    /**
     * Unlike the constructors, this does not rebuild playServicesResolver or the client.
     */
    public void setHost(MapCallback host) {
        // Callbacks that check host use the new one at once; passing null makes them do nothing.
        this.host = host;
    }

    private void applyGeocodedAddress(Address address) {
        // A null address leaves currentLocation unchanged.
        if (address != null) {

            currentLocation = new Location("");
            currentLocation.setLatitude(address.getLatitude());
            currentLocation.setLongitude(address.getLongitude());
        }
    }
}

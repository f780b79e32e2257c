/*
 * Lets the user pick a visit address on a map or through a places search field, then passes the
 * chosen location to the host activity. The fragment forwards its lifecycle calls to the MapView
 * and owns a MapController. It gives that controller a MapCallback that exposes the map and
 * activity, the loading dialog and the address field. The callback is dropped on pause unless the
 * controller is awaiting a result, and it is rebuilt on resume or on an activity result.
 * Confirming sends the controller's current coordinates to the view model, and the
 * supported-location observer then either shows a warning or calls confirmAddress, which reports
 * to the AddressListener.
 */
package com.alnovo.go_beauty_client.ui.main.order.address;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.model.SupportedLocation;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

/**
 * Registers itself as the map-ready callback in initMapView, so googleMap is set only once
 * onMapReady runs.
 */
public class SelectAddressFragment extends BaseToolbarFragment<AddressViewModel> implements OnMapReadyCallback {
    MapView mapView;
    TextView addressText;
    TextView confirmButton;
    private ProgressBar progressBar;
    private ImageView clearButton;


    /**
     * Host activity, set in onAttach and cleared in onDetach; while it is null the confirm button
     * does nothing.
     */
    private AddressListener listener;
    MapController mapController;
    private PlacesAdapter placesAdapter;
    ProgressDialog progressDialog;
    /**
     * Rebuilt whenever it is null on resume or on an activity result. It is set to null on pause
     * when the controller is not awaiting a result, and the controller is then given that null
     * host.
     */
    MapController.MapCallback mapCallback;
    /**
     * Visit being ordered, read from the arguments in onCreate; it stays null when the fragment
     * was created without arguments.
     */
    Visit visit;

    /**
     * Null until onMapReady, so the callback's getMap returns null before the map has loaded.
     */
    private GoogleMap googleMap = null;

    /**
     * Stores the visit under the "visit" key that onCreate reads back.
     */
    public static SelectAddressFragment newInstance(Visit visit) {
        SelectAddressFragment fragment = new SelectAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable("visit", visit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            visit = getArguments().getParcelable("visit");
        }
    }

    @Override
    protected Class<AddressViewModel> getViewModelClass() {
        return AddressViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        // Observer for the address check started by the confirm button; within this class it is
        // the only caller of confirmAddress.
        viewModel.getSupportedLocation().observe(this, new Observer<SupportedLocation>() {
            @Override
            public void onChanged(@Nullable final SupportedLocation location) {
                // A null location is reported as not supported with a single-button dialog, and
                // nothing is confirmed.
                if (location == null) {
                    DialogHelper.showInfoDialog(
                            getActivity(),
                            R.string.err_address_not_supported,
                            R.string.btn_ok,
                            0,
                            null,
                            null,
                            null
                    );
                } else if (visit.getProvider() != null && !location.isSupportedByProvider()) {
                    // Reached only when the visit names a provider and the location is not
                    // supported by that provider; the dialog message includes the provider's name.
                    DialogHelper.showInfoDialog(
                            getActivity(),
                            getString(R.string.err_address_not_supported_for_specialist, visit.getProvider().getName()),
                            R.string.btn_continue_order_as_not_direct,
                            R.string.btn_change_address,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener passed first drops the provider before
                                    // confirming, so the order no longer targets that specialist.
                                    visit.setProvider(null);
                                    confirmAddress(location.getLocationId());
                                }
                            },
                            null,
                            null
                    );
                } else {
                    confirmAddress(location.getLocationId());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AddressListener; any other host makes attachment fail
        // with a RuntimeException.
        if (context instanceof AddressListener) {
            listener = (AddressListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_address, container, false);
        // The map view is set up before initViews, and both run before onViewCreated uses the view
        // fields.
        initMapView(savedInstanceState, view);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBackButton();
        createMapCallback();
        // Needs confirmButton, which initViews set in onCreateView.
        setupConfirmButton();
        // A visit that already has a location starts the map at its stored coordinates and fills
        // the field with its saved address. Otherwise the controller is built with only the
        // callback.
        if (this.visit != null && this.visit.getLocation() != null) {
            Location location = new Location("");
            location.setLatitude(this.visit.getLat());
            location.setLongitude(this.visit.getLon());
            mapController = new MapController(mapCallback, false, location);
            addressText.setText(this.visit.getAddress());
        } else {
            mapController = new MapController(mapCallback);
        }
        // Runs last because the adapter is bound to placesInput and clearButton, which initViews
        // set.
        setupPlacesSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs its host's lifecycle calls forwarded; start, resume, pause, stop,
        // save-state and detach each pass theirs on.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The callback may have been cleared in onPause, so it is rebuilt before the controller
        // gets it back as host.
        if (mapCallback == null) {
            createMapCallback();
        }
        mapController.setHost(mapCallback);
        mapController.resumePendingLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // While the controller awaits a result the callback is kept, so that result can still
        // reach this fragment.
        if (!mapController.awaitingResult()) {
            mapCallback = null;
            mapController.setHost(mapCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mapView.onDestroy();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for the callback's getMap; the camera listener is registered only once the map
        // exists.
        this.googleMap = googleMap;
        mapController.registerCameraListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive while the callback is still null from onPause, so it is rebuilt and
        // reattached before the controller handles the result.
        if (mapCallback == null) {
            createMapCallback();
        }
        mapController.setHost(mapCallback);
        mapController.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call creates a new callback. Its getMap reads googleMap at call time, so a callback
     * built before the map loads still sees the map afterwards.
     */
    private void createMapCallback() {
        mapCallback = new MapController.MapCallback() {
            @Override
            public GoogleMap getMap() {
                return googleMap;
            }

            @Override
            public FragmentActivity getActivity() {
                return SelectAddressFragment.this.getActivity();
            }

            @Override
            public void showLoading() {
                // The controller's loading state uses the blocking dialog, while onLookupStarted
                // only shows the small progress bar.
                showLocationDialog();
            }

            @Override
            public void hideLoading() {
                hideLocationDialog();
            }

            @Override
            public void onLookupStarted() {
                showProgress();
            }

            @Override
            public void showAddress(Address address, String streetAddress) {
                if (placesAdapter != null) {
                    // Tells the adapter to suppress its next query before the field is filled
                    // programmatically.
                    placesAdapter.suppressNextQuery();
                }
                // A null streetAddress leaves the field empty, and the confirm button then rejects it as
                // shorter than 3 characters.
                addressText.setText(streetAddress == null ? "" : streetAddress);
                hideProgress();
            }
        };
    }

    private void setupPlacesSearch() {
        PlacesAdapter.PlacesListener placesListener = new PlacesAdapter.PlacesListener() {
            @Override
            public void onQueryStarted() {
                // View.post queues the change on the UI thread, whichever thread the adapter
                // reports from.
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            }

            @Override
            public void onQueryFinished() {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onPredictionSelected(AutocompletePrediction prediction) {
                // The progress bar stays visible until onPlaceFetched or onPlaceError hides it.
                showProgress();
            }

            @Override
            public void onPlaceFetched(Place place) {
                if (place != null) {
                    // Text is replaced only when it differs ignoring case; typed "main st 1"
                    // against a fetched "Main St 1" keeps the typed text.
                    if (!placesInput.getText().toString().equalsIgnoreCase(place.getAddress())) {
                        addressText.setText(place.getAddress());
                    }
                    placesInput.dismissDropDown();
                    if (mapController != null) {
                        // Moves the controller to the place's coordinates, which the confirm
                        // button later sends.
                        mapController.setLocation(place.getLatLng());
                    }
                }
                hideProgress();
            }

            public void onPlaceError() {
                hideProgress();
            }

            @Override
            public void onDismissed() {
            }
        };
        // The suggestion list opens only once at least 5 characters are typed.
        placesInput.setThreshold(5);
        placesAdapter = new PlacesAdapter(getActivity(), placesInput, clearButton, true, placesListener);

    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private AutoCompleteTextView placesInput;

    private void initViews(View view) {
        confirmButton = view.findViewById(R.id.btnShowSymptoms);
        placesInput = view.findViewById(R.id.autocomplete_places);
        // addressText and placesInput are the same view, so the search field's text is what the
        // length check and confirmAddress use.
        addressText = placesInput;
        progressBar = view.findViewById(R.id.progressAddress);
        clearButton = view.findViewById(R.id.ivClear);
    }

    private void initMapView(Bundle savedInstanceState, View view) {
        mapView = view.findViewById(R.id.mapView);
        // MapView.onCreate must run before getMapAsync; onMapReady is called back once the map is
        // loaded.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    private void showLocationDialog() {
        // One dialog is created and reused. It cannot be cancelled, so it stays until
        // hideLocationDialog dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading_location));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideLocationDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go straight to the controller.
        mapController.onPermissionResult(requestCode, permissions, grantResults);
    }

    private void setupConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Two checks come before the server call. Having no coordinates yet shows
                    // msg_no_location, and an address shorter than 3 characters, for example "Ab",
                    // shows msg_no_address.
                    if (mapController.currentLocation == null) {
                        DialogHelper.showInfoDialog(
                                getActivity(),
                                R.string.msg_no_location,
                                0,
                                R.string.ok,
                                null,
                                null,
                                null
                        );
                        return;
                    } else if (addressText.getText().length() < 3) {
                        DialogHelper.showInfoDialog(
                                getActivity(),
                                R.string.msg_no_address,
                                0,
                                R.string.ok,
                                null,
                                null,
                                null
                        );
                        return;
                    }
                    // Sends the coordinates and the visit's provider, which may be null, to the
                    // view model for the support check.
                    viewModel.checkAddress(mapController.currentLocation.getLatitude(), mapController.currentLocation.getLongitude(), visit.getProvider());
                }
            }
        });
    }

    /**
     * Needs currentLocation set and the listener attached. geoId is always sent as null.
     */
    public void confirmAddress(String locationId) {
        // Sends the current field text, not an address derived from the coordinates, so text typed
        // after the map moved is sent as is.
        listener.onAddressConfirmed(
                locationId,
                mapController.currentLocation.getLatitude(),
                mapController.currentLocation.getLongitude(),
                addressText.getText().toString(),
                null
        );
    }

    /**
     * Implemented by the host activity; it receives the location id, the coordinates, the address
     * text and a geo id.
     */
    public interface AddressListener {
        void onAddressConfirmed(String locationId, double lat, double lon, String address, String geoId);
    }
}

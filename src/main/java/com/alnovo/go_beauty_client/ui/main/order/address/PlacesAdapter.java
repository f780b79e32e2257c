/*
 * Wires an AutoCompleteTextView and an optional clear button to a PlaceAutocompleteAdapter, and
 * relays the adapter's query start and finish and the dropdown's dismissal to a PlacesListener.
 * Choosing a prediction reports it to the listener. When fetchDetails is true, it also fetches
 * that place's ID, address and coordinates, which arrive later through onPlaceFetched. The
 * constructor initializes the Places SDK with the google_maps_key string resource before creating
 * its client, and every query is limited to searchBounds, address results and the given country
 * code.
 */
package com.alnovo.go_beauty_client.ui.main.order.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ClientApplication;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;

@SuppressLint("RestrictedApi")
public class PlacesAdapter {

    private Context context;

    // bounds that restrict the autocomplete search
    private static final RectangularBounds searchBounds = RectangularBounds.newInstance(
            new LatLng(42.599701, 23.127956),
            new LatLng(42.818613, 23.586059));

    /**
     * Notified by the autocomplete callbacks, the dismiss listener, and the click and fetch
     * listeners; may be null.
     */
    private PlacesListener listener;

    private View clearButton;
    private AutoCompleteTextView textView;

    /**
     * When false, a chosen prediction is reported but no place details are fetched.
     */
    private boolean fetchDetails = true;

    private PlaceAutocompleteAdapter adapter;
    private PlacesClient placesClient;

    public PlacesAdapter(Context context,
                         AutoCompleteTextView textView,
                         View clearButton,
                         boolean fetchDetails,
                         PlacesListener listener) {

        this.context = context;
        // Initialization must come before createClient, which needs an initialized SDK; it uses
        // the application instance, while the client uses the given context.
        Places.initialize(ClientApplication.getInstance(), context.getString(R.string.google_maps_key));
        placesClient = Places.createClient(context);
        this.listener = listener;
        this.clearButton = clearButton;
        this.textView = textView;
        this.fetchDetails = fetchDetails;

        adapter = new PlaceAutocompleteAdapter(
                context,
                placesClient,
                searchBounds,
                TypeFilter.ADDRESS,
                "bg",
                new PlaceAutocompleteAdapter.QueryListener() {
            @Override
            public void onQueryStarted() {
                if (listener != null) {
                    listener.onQueryStarted();
                }
            }

            @Override
            public void onQueryFinished() {
                if (listener != null) {
                    listener.onQueryFinished();
                }
            }
        });

        this.textView.setAdapter(adapter);

        // itemClickListener is a field initializer, which runs before this constructor body, so it
        // is already set here even though it is declared below.
        this.textView.setOnItemClickListener(itemClickListener);

        this.textView.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

        if (clearButton != null) {
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hidden field is left untouched.
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setText("");
                        textView.requestFocus();
                    }
                }
            });
        }
    }

    public interface PlacesListener {

        void onQueryStarted();

        void onPredictionSelected(AutocompletePrediction autocompletePrediction);

        void onPlaceFetched(Place place);

        void onQueryFinished();

        void onDismissed();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The footer row has no prediction, so tapping it only hides the keyboard.
            final AutocompletePrediction item = adapter.getPrediction(position);

            if (item != null) {
                final String placeId = item.getPlaceId();

                AppLog.log("AddressController", "Autocomplete item selected: " + item.getPrimaryText(null));

                if (listener != null) {
                    listener.onPredictionSelected(item);
                }

                // The listener hears of the selection first, and the details follow asynchronously
                // if enabled.
                fetchPlaceDetails(placeId);
            }
            FontUtils.hideKeyboard(textView, textView.getContext());
        }
    };

    private void fetchPlaceDetails(String placeId) {
        if (fetchDetails) {
            // Only ID, address and coordinates are requested, so other Place fields stay unset in
            // the result.
            final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId,
                    Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                    .build();

            // Task listeners added without an executor run on the main thread.
            placesClient.fetchPlace(request).addOnCompleteListener(fetchPlaceListener);
            AppLog.log("AddressController", "Called getPlaceById to get Place details for " + placeId);
        }
    }

    private OnCompleteListener<FetchPlaceResponse> fetchPlaceListener = new OnCompleteListener<FetchPlaceResponse>() {
        @Override
        public void onComplete(@NonNull Task<FetchPlaceResponse> task) {
            try {
                // A failed task is only logged and the listener gets no call, so onPlaceFetched
                // may never come for a selection.
                if (task.isSuccessful()) {
                    FetchPlaceResponse response = task.getResult();
                    Place place = null;
                    if (response != null) {
                        place = response.getPlace();
                    }
                    // onPlaceFetched fires only with a non-null place.
                    if (listener != null && place != null) {
                        listener.onPlaceFetched(response.getPlace());
                    }
                    AppLog.log("AddressController", "Place details received: " + (place != null ? place.getName() : null));
                } else {
                    AppLog.log("AddressController", "task for getting place is not completed");
                }
            } catch (RuntimeRemoteException e) {
                AppLog.log("AddressController", "Place query did not complete.", e);
            }
        }
    };

    /**
     * Makes the adapter's next filtering pass return nothing without a Places request, such as the
     * pass that setText on the field would start.
     */
    public void suppressNextQuery() {
        if (adapter != null) {
            adapter.setSkipNextQuery(true);
        }
    }
}

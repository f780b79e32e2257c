/*
 * Feeds an AutoCompleteTextView with Places Autocomplete predictions restricted by bounds, country
 * and type. The Filter's performFiltering, which the framework runs on a worker thread, blocks on
 * the Places request and builds a new list; publishResults then swaps that list into predictions
 * on the UI thread. The list always shows one extra row after the predictions, a footer image with
 * no prediction behind it. A QueryListener hears when each network query starts and finishes, and
 * setSkipNextQuery makes the next filtering pass return nothing without a request.
 */
package com.alnovo.go_beauty_client.ui.main.order.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.R;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adapter that provides autocomplete suggestions to a text field. When the text field's value changes,
 * the adapter will query the Places Autocomplete API and populate a dropdown list with suggestions.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Replaced only by publishResults when a pass returns at least one result, so an empty or
     * failed pass keeps the previous list.
     */
    private ArrayList<AutocompletePrediction> predictions;

    private PlacesClient placesClient;

    private RectangularBounds locationBounds;
    private TypeFilter typeFilter;
    private String country;

    private QueryListener listener;

    private final LayoutInflater inflater;

    /**
     * One shared span is passed to every getPrimaryText and getSecondaryText call to bold the
     * parts that matched the query.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    /**
     * Consumed by the next performFiltering call, which resets it and returns empty results.
     */
    private boolean skipNextQuery = false;

    @Override
    public Object getItem(int position) {
        // Returns null for the footer row, since it delegates to getPrediction.
        return getPrediction(position);
    }

    /**
    @param context The current context.
    @param placesClient The Places API client.
    @param locationBounds The bounds used to restrict the autocomplete predictions.
     @param typeFilter A filter for the autocomplete result type.
    @param country The country code for the autocomplete predictions.
     @param listener listener notified when a query starts and finishes
    */
    public PlaceAutocompleteAdapter(Context context, PlacesClient placesClient,
                                    RectangularBounds locationBounds, TypeFilter typeFilter, String country, QueryListener listener) {
        super(context, R.layout.item_suggestion, android.R.id.text1);
        this.placesClient = placesClient;
        this.country = country;
        this.locationBounds = locationBounds;
        this.typeFilter = typeFilter;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the footer; for example, 5 predictions give 6 rows, with the footer at
        // position 5.
        return predictions.size() + 1;
    }

    public AutocompletePrediction getPrediction(int position) {
        // Any position past the predictions, which can only be the footer row, yields null.
        return position < predictions.size() ? predictions.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a prediction row and type 1 is the footer; with getViewTypeCount at 2,
        // recycled views are reused only for rows of the same type.
        return position < predictions.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AutocompletePrediction prediction = getPrediction(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_suggestion, parent, false);
        }

        TextView line1 = convertView.findViewById(android.R.id.text1);
        TextView line2 = convertView.findViewById(android.R.id.text2);
        ImageView footer = convertView.findViewById(R.id.ivFooter);

        // Both row types share item_suggestion, so each branch resets the texts and the footer
        // visibility of a recycled view.
        if (prediction != null) {
            line1.setText(prediction.getPrimaryText(boldStyle));
            line2.setText(prediction.getSecondaryText(boldStyle));
            footer.setVisibility(View.GONE);
        } else {
            line1.setText("");
            line2.setText("");
            footer.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // The empty results have count 0, so publishResults invalidates the list without
                // touching predictions.
                if (skipNextQuery) {
                    skipNextQuery = false;
                    return results;
                }

                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();

                // A null constraint skips the query and yields an empty list. Otherwise this
                // blocks the worker thread until the query ends or times out, and a null result
                // becomes count 0.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    filterData = queryPredictions(constraint);
                }

                results.values = filterData;
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // Reached only with a count above 0, when values holds the list built by
                    // performFiltering, so the cast matches.
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Sets the field text to the prediction's full text when a row is chosen; the
                    // footer row's null item goes to the default conversion.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    @SuppressLint("RestrictedApi")
    private ArrayList<AutocompletePrediction> queryPredictions(CharSequence constraint) {

        AppLog.log("PlaceAutocompleteAdptr", "Starting autocomplete query for: " + constraint);

        if (listener != null) {
            listener.onQueryStarted();
        }

        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Bounds, country and type filter come from the constructor and apply to every query; each
        // query gets a fresh session token.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationRestriction(locationBounds)
                .setCountry(country)
                .setTypeFilter(typeFilter)
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();

        Task<FindAutocompletePredictionsResponse> predictionsTask
                = placesClient.findAutocompletePredictions(request);

        try {
            // Waits up to 60 seconds. Failures, interrupts and timeouts are only printed here, and
            // the outcome is read from the task below.
            Tasks.await(predictionsTask, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        // Called before the result is read, so listeners hear it on success and on failure alike.
        if (listener != null) {
            listener.onQueryFinished();
        }
        try {
            FindAutocompletePredictionsResponse response
                    = predictionsTask.getResult();

            AppLog.log("PlaceAutocompleteAdptr", "Query completed. Received " + (response != null ? response.getAutocompletePredictions().size() : -1) + " predictions.");

            if (response != null) {
                for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                    AppLog.log("PlaceAutocompleteAdptr", prediction.getPlaceId() + "\n" + prediction.getFullText(null).toString());
                }
            }

            // The predictions are copied into a new ArrayList; a null response gives null, which
            // performFiltering turns into count 0.
            return response != null ? new ArrayList<>(response.getAutocompletePredictions()) : null;
        } catch (RuntimeExecutionException e) {

            // If the query did not complete successfully return null
            Toast.makeText(getContext(), "Error contacting API: " + e.toString(),
                    Toast.LENGTH_SHORT).show();
            AppLog.log("PlaceAutocompleteAdptr",
                    "Error getting autocomplete prediction API call", e);
            return null;
        }
    }

    public void setSkipNextQuery(boolean skipNextQuery) {

        this.skipNextQuery = skipNextQuery;
    }

    /**
     * Both callbacks run on the filter's worker thread, since queryPredictions is called from
     * performFiltering.
     */
    public interface QueryListener {
        void onQueryStarted();

        void onQueryFinished();
    }
}

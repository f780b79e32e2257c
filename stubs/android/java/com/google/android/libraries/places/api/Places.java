// Stand-in for the Places SDK's com.google.android.libraries.places.api.Places, with no Google server: the
// client searches a small place list of its own. A prediction is a listed place inside the bounds and of the
// country asked whose text has, for each word typed, a word starting with it (case ignored); fetching a place
// by its id gives its name, address and LatLng.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    /**
     * id, street line, city line, country code, latitude, longitude.
     */
    private static final String[][] PLACES = {
            {"sofia-1", "ul. Graf Ignatiev 10", "Sofia, Bulgaria", "bg", "42.6928", "23.3270"},
            {"sofia-2", "bul. Vitosha 50", "Sofia, Bulgaria", "bg", "42.6905", "23.3195"},
            {"sofia-3", "bul. Tsar Osvoboditel 15", "Sofia, Bulgaria", "bg", "42.6937", "23.3340"},
            {"sofia-4", "bul. Cherni vrah 47", "Sofia, Bulgaria", "bg", "42.6650", "23.3225"},
            {"sofia-5", "bul. Bulgaria 69", "Sofia, Bulgaria", "bg", "42.6680", "23.2900"},
            {"sofia-6", "ul. Georgi S. Rakovski 108", "Sofia, Bulgaria", "bg", "42.6940", "23.3260"},
            {"sofia-7", "bul. Aleksandar Malinov 51", "Sofia, Bulgaria", "bg", "42.6480", "23.3780"},
            {"plovdiv-1", "bul. Ruski 15", "Plovdiv, Bulgaria", "bg", "42.1440", "24.7460"},
            {"bucharest-1", "Calea Victoriei 12", "Bucharest, Romania", "ro", "44.4320", "26.0970"},
    };

    private static String apiKey;

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (String[] place : PLACES) {
                    if (inBounds(request.getLocationRestriction(), place)
                            && (request.getCountry() == null || request.getCountry().equalsIgnoreCase(place[3]))
                            && matches(place[1] + ", " + place[2], request.getQuery())) {
                        predictions.add(new AutocompletePrediction(place[0], place[1], place[2], request.getQuery()));
                    }
                }
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                for (String[] place : PLACES) {
                    if (place[0].equals(request.getPlaceId())) {
                        // The request's place fields are not read, so the id, name, address and
                        // LatLng always come back, unlike the real client, which returns only the
                        // fields requested.
                        return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(place[0], place[1],
                                place[1] + ", " + place[2],
                                new LatLng(Double.parseDouble(place[4]), Double.parseDouble(place[5])))));
                    }
                }
                return Tasks.forException(new ApiException(new Status(9011, "NOT_FOUND")));
            }
        };
    }

    private static boolean inBounds(RectangularBounds bounds, String[] place) {
        if (bounds == null) {
            return true;
        }
        double lat = Double.parseDouble(place[4]);
        double lng = Double.parseDouble(place[5]);
        return lat >= bounds.getSouthwest().latitude && lat <= bounds.getNortheast().latitude
                && lng >= bounds.getSouthwest().longitude && lng <= bounds.getNortheast().longitude;
    }

    /**
     * True when every word of the query starts some word of the text; an empty query matches nothing.
     */
    private static boolean matches(String text, String query) {
        if (query == null || words(query).isEmpty()) {
            return false;
        }
        List<String> textWords = words(text);
        for (String typed : words(query)) {
            boolean found = false;
            for (String word : textWords) {
                found |= word.startsWith(typed);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }
}

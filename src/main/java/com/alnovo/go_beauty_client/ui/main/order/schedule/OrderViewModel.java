/*
 * Holds the selected date and the favorite-specialist list for OrderScheduleFragment as LiveData
 * that is created lazily. selectDate publishes the date directly when the visit has no provider.
 * Otherwise it publishes only after the availability check through the ApiService model succeeds.
 * loadFavoriteSpecialists fetches favorites, parses the response body in the background step and
 * publishes the list, and it turns the "no favorites" error into a null value. Both publish paths
 * skip when their LiveData was never created, so the getters have to be called first, as the
 * fragment does in onViewModelReady.
 */
package com.alnovo.go_beauty_client.ui.main.order.schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.api.ApiService;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderViewModel extends DataViewModel<ApiService> {

    /**
     * Null until getSelectedDate is first called.
     */
    private MutableLiveData<Calendar> dateLiveData;
    private MutableLiveData<ArrayList<ServiceProvider>> favoritesLiveData;

    public LiveData<ArrayList<ServiceProvider>> getFavoriteSpecialists() {
        // Created on first access, so every caller gets the same instance.
        if (favoritesLiveData == null) {
            favoritesLiveData = new MutableLiveData<>();
        }
        return favoritesLiveData;
    }

    public LiveData<Calendar> getSelectedDate() {
        if (dateLiveData == null) {
            dateLiveData = new MutableLiveData<>();
        }
        return dateLiveData;
    }

    @Override
    protected void initialize() {

    }

    public void selectDate(final Calendar date, Visit visit) {
        // If getSelectedDate has never been called, the chosen date is dropped without notice.
        if (dateLiveData != null) {
            if (visit.getProvider() == null) {
                dateLiveData.setValue(date);
            } else {
                // The date is published only in onSuccess, so a failed check leaves the screen on
                // its previous date.
                model.checkProviderAvailability(new ApiCallback<Calendar>(getCallbacks(), ApiCallback.DIALOG_PROGRESS) {
                    @Override
                    public void onSuccess(ApiResponse<Calendar> result) {
                        super.onSuccess(result);
                        // Publishes the requested date, not anything from the response.
                        dateLiveData.setValue(date);
                    }

                    @Override
                    public void onError(String errorCode, ApiResponse response) {
                        super.onError(errorCode, response);
                    }
                }, date, visit);
            }
        }
    }

    public void loadFavoriteSpecialists(Visit visit) {
        model.fetchEligibleFavorites(new ApiCallback<ArrayList<ServiceProvider>>(getCallbacks(), ApiCallback.DIALOG_PROGRESS) {
            @Override
            public void inTheEndOfDoInBackground(ApiResponse response) {
                super.inTheEndOfDoInBackground(response);
                // Turns the raw response body into the provider list before onSuccess reads
                // result.data.
                response.data = RequestJsonBuilder.parseServiceProviders(response.body);
            }

            @Override
            public void onSuccess(ApiResponse<ArrayList<ServiceProvider>> result) {
                super.onSuccess(result);
                if (favoritesLiveData != null) {
                    favoritesLiveData.setValue(result.data);
                }
            }

            @Override
            public void onError(String errorCode, ApiResponse response) {
                // no favorites is reported as an empty result instead of an error
                if (response != null && response.error != null && response.error.getCode() != null && response.error.getCode().equals("USER_HAS_NO_FAVORITE_SPECIALISTS")) {
                    if (favoritesLiveData != null) {
                        // A null value leads the fragment's favorites observer to show the "no
                        // favorites" alert. handled is set before super.onError runs, but only
                        // when favoritesLiveData exists.
                        favoritesLiveData.setValue(null);
                        response.handled = true;
                    }
                }
                // Called for every error, including the one marked handled above.
                super.onError(errorCode, response);
            }
        }, visit);
    }
}

/*
 * Holds the favourites list and the outcome of favourite toggles for the specialists screens. A
 * load parses the server body into a list that is stored both in the static cache and in the
 * favorites LiveData. A toggle calls add or remove on the model. On success it flips the
 * provider's flag, patches the cache and publishes the provider through toggledProvider. The
 * getters create LiveData lazily, and results are published only into LiveData that already
 * exists.
 */
package com.alnovo.go_beauty_client.ui.main.specialists;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty_client.api.ApiService;

import java.util.ArrayList;

/**
 * Loads the favourite providers and toggles favourites. The list is kept in a static cache that
 * outlives any single view model instance.
 */
public class SpecialistsViewModel extends DataViewModel<ApiService> {

    /**
     * Shared by all instances and replaced by each load. Toggles edit it in place.
     */
    public static ArrayList<ServiceProvider> cachedFavorites;

    private MutableLiveData<ArrayList<ServiceProvider>> favorites;
    /**
     * Receives the toggled provider after a success, or null after a failed toggle.
     */
    private MutableLiveData<ServiceProvider> toggledProvider;

    @Override
    protected void initialize() {
        // Replays the cache only if getFavorites() has already created the LiveData. Otherwise
        // nothing happens.
        if (cachedFavorites != null && favorites != null) {
            favorites.setValue(cachedFavorites);
        }
    }

    public LiveData<ArrayList<ServiceProvider>> getFavorites() {
        if (favorites == null) {
            favorites = new MutableLiveData<>();
        }
        return favorites;
    }

    public LiveData<ServiceProvider> getToggledProvider() {
        if(toggledProvider == null) {
            toggledProvider = new MutableLiveData<>();
        }
        return toggledProvider;
    }

    public void loadFavorites() {
        model.fetchFavorites(new ApiCallback<ArrayList<ServiceProvider>>(getCallbacks(), ApiCallback.INLINE_PROGRESS) {

            @Override
            public void inTheEndOfDoInBackground(ApiResponse response) {
                super.inTheEndOfDoInBackground(response);
                // The same parsed list becomes both the response data and the cache, so later
                // in-place edits to the cache also change the list already published.
                response.data = cachedFavorites = RequestJsonBuilder.parseServiceProviders(response.body);
            }

            @Override
            public void onSuccess(ApiResponse<ArrayList<ServiceProvider>> response) {
                super.onSuccess(response);
                // Dropped if getFavorites() was never called.
                if (favorites != null) {
                    favorites.setValue(response.data);
                }
            }
        });
    }

    public void toggleFavorite(ServiceProvider provider) {
        if (provider == null) {
            return;
        }
        // The current flag decides the call: a favourite is removed, and anything else is added.
        if(provider.isFavorite()) {
            removeFavorite(provider);
        }
        else {
            addFavorite(provider);
        }
    }

    private void addFavorite(ServiceProvider serviceProvider) {
        model.addFavorite(createFavoriteTask(serviceProvider), serviceProvider.getId());
    }

    private void removeFavorite(ServiceProvider serviceProvider) {
        model.removeFavorite(createFavoriteTask(serviceProvider), serviceProvider.getId());
    }

    @NonNull
    private ApiCallback<Void> createFavoriteTask(final ServiceProvider serviceProvider) {
        return new ApiCallback<Void>(getCallbacks(), ApiCallback.DIALOG_PROGRESS) {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                super.onSuccess(response);
                // The flag is flipped only after the server accepts, and before the cache update,
                // which reads the new value.
                serviceProvider.setFavorite(!serviceProvider.isFavorite());
                updateCachedFavorites(serviceProvider);
                if(toggledProvider != null) {
                    toggledProvider.setValue(serviceProvider);
                }
            }

            @Override
            public void onError(String errorMessage, ApiResponse response) {
                super.onError(errorMessage, response);
                if(toggledProvider != null) {
                    // Null tells observers the toggle failed, and the provider keeps its old flag.
                    toggledProvider.setValue(null);
                }
            }
        };
    }

    private void updateCachedFavorites(ServiceProvider serviceProvider) {
        // With no loaded cache nothing is patched, and the next load fills it.
        if(cachedFavorites != null) {
            if(!serviceProvider.isFavorite()) {
                // Scans from the end by id and removes the first match. For ids A, B, C and
                // provider B, index 1 is removed and the loop stops.
                for(int i = cachedFavorites.size() - 1; i >= 0; i--) {
                    if(cachedFavorites.get(i).getId().equals(serviceProvider.getId())) {
                        cachedFavorites.remove(i);
                        break;
                    }
                }
            }
            else {
                // Appended at the end. The favorites LiveData is not emitted again here, so
                // observers see the change only through the shared list or a later load.
                cachedFavorites.add(serviceProvider);
            }
        }
    }
}

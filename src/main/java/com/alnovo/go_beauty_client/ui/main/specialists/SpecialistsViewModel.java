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
 * Loads service providers and toggles favourites. The provider list is kept in a static cache that
 * outlives any single view model instance.
 */
public class SpecialistsViewModel extends DataViewModel<ApiService> {

    /**
     * Static and shared by every instance. It is replaced on each load and edited in place when
     * favourites change.
     */
    public static ArrayList<ServiceProvider> cachedProviders;

    private MutableLiveData<ArrayList<ServiceProvider>> providers;
    private MutableLiveData<ServiceProvider> favoriteProvider;

    @Override
    protected void initialize() {
        // Replays the cache only if getProviders() has already created the LiveData. Otherwise
        // nothing happens.
        if (cachedProviders != null && providers != null) {
            providers.setValue(cachedProviders);
        }
    }

    public LiveData<ArrayList<ServiceProvider>> getProviders() {
        if (providers == null) {
            providers = new MutableLiveData<>();
        }
        return providers;
    }

    public LiveData<ServiceProvider> getFavoriteProvider() {
        if(favoriteProvider == null) {
            favoriteProvider = new MutableLiveData<>();
        }
        return favoriteProvider;
    }

    public void loadProviders() {
        model.fetchFavorites(new ApiCallback<ArrayList<ServiceProvider>>(getCallbacks(), ApiCallback.INLINE_PROGRESS) {

            @Override
            public void inTheEndOfDoInBackground(ApiResponse response) {
                super.inTheEndOfDoInBackground(response);
                // One assignment fills both the response and the static cache, on the background
                // step.
                response.data = cachedProviders = RequestJsonBuilder.parseServiceProviders(response.body);
            }

            @Override
            public void onSuccess(ApiResponse<ArrayList<ServiceProvider>> response) {
                super.onSuccess(response);
                if (providers != null) {
                    providers.setValue(response.data);
                }
            }
        });
    }

    public void toggleFavorite(ServiceProvider provider) {
        // A null provider is ignored and no request is sent.
        if (provider == null) {
            return;
        }
        // The provider's current flag decides the request. A favourite is removed, anything else
        // is added.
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
                // The local flag is flipped only after the server call succeeds, so a failed call
                // leaves it unchanged.
                serviceProvider.setFavorite(!serviceProvider.isFavorite());
                updateCachedFavorites(serviceProvider);
                if(favoriteProvider != null) {
                    favoriteProvider.setValue(serviceProvider);
                }
            }

            @Override
            public void onError(String errorMessage, ApiResponse response) {
                super.onError(errorMessage, response);
                if(favoriteProvider != null) {
                    // Posting null tells observers the toggle failed.
                    favoriteProvider.setValue(null);
                }
            }
        };
    }

    /**
     * This runs after the flip, so the new flag decides the direction. Getting un-favourited
     * removes the first match by id, searching from the end. Getting favourited appends the same
     * object. Each cached provider needs a non-null id.
     */
    private void updateCachedFavorites(ServiceProvider serviceProvider) {
        if(cachedProviders != null) {
            if(!serviceProvider.isFavorite()) {
                for(int i = cachedProviders.size() - 1; i >= 0; i--) {
                    if(cachedProviders.get(i).getId().equals(serviceProvider.getId())) {
                        cachedProviders.remove(i);
                        break;
                    }
                }
            }
            else {
                cachedProviders.add(serviceProvider);
            }
        }
    }
}

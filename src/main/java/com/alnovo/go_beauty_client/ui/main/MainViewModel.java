/*
 * Serves the main screen its customer profile, categories with languages, and upcoming visits,
 * each as LiveData. Each getter creates its LiveData lazily. The profile and visit loads publish
 * only into LiveData that a getter has already created, so observers must call the getter before
 * loading. Visits use a VisitsTask that parses the page at the end of the background step and
 * publishes the item list in onPostExecute.
 */
package com.alnovo.go_beauty_client.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.PageVisits;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.requests.CategoriesLiveDataRequest;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.network.AppNetworkManager;
import com.alnovo.go_beauty_client.settings.AppSettings;

import java.util.ArrayList;

public class MainViewModel extends DataViewModel<ApiService> {

    private MutableLiveData<CardInfo> profile;
    private MutableLiveData<CategoriesAndLanguages> categories;
    private MutableLiveData<ArrayList<Visit>> visits;
    /**
     * Kept so fetchVisits can tell whether a request is still running.
     */
    private VisitsTask visitsTask;

    @Override
    protected void initialize() {
    }

    public LiveData<CardInfo> getProfile() {
        if (profile == null) {
            profile = new MutableLiveData<>();
        }
        return profile;
    }

    public LiveData<CategoriesAndLanguages> getCategories() {
        if (categories == null) {
            categories = new MutableLiveData<>();
        }
        return categories;
    }

    public LiveData<ArrayList<Visit>> getVisits() {
        if (visits == null) {
            visits = new MutableLiveData<>();
        }
        return visits;
    }

    public void loadProfile() {
        model.loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                // The data is cast to CardInfo, so any other type would throw here.
                setProfile((CardInfo) data);
            }

            public void setProfile(final CardInfo profile) {
                // Skipped if getProfile() was never called, and the loaded profile is then
                // dropped.
                if (MainViewModel.this.profile != null)
                    MainViewModel.this.profile.setValue(profile);
            }
        });
    }

    public void logout() {
        // Ends the session on the server and clears it locally; nobody waits for the answer.
        model.logout(null);
    }

    public void loadCategories() {
        // The categories field is passed as it is. It is still null if getCategories() was never
        // called.
        model.fetchCategoriesAndLanguages(new CategoriesLiveDataRequest(getCallbacks(), ApiCallback.NO_PROGRESS,categories));
    }
    public void fetchVisits() {
        // A second call while a fetch is running is ignored instead of starting a parallel
        // request.
        if (visitsTask != null && visitsTask.isTaskRunning()) {
            return;
        }
        visitsTask = new VisitsTask(getCallbacks(), ApiCallback.NO_PROGRESS);
        // Requests page 1 of visits with the FUTURE filter. Later pages are not fetched here.
        AppNetworkManager.getVisitations(visitsTask, 1, "FUTURE");
    }

    class VisitsTask extends ApiCallback<ArrayList<Visit>> {

        public VisitsTask(LoadingView loadingView, int progressMode) {
            super(loadingView, progressMode);
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            // The raw body is parsed into a page object before onPostExecute runs.
            PageVisits page = RequestJsonBuilder.parsePageVisits(response.body);
            // When the body cannot be parsed, data stays unset and an error code is stored on the
            // response instead.
            if (page == null) {
                response.errorCode = 11941;
            } else {
                response.data = page.getItems();
            }
        }

        @Override
        public void onPostExecute(ApiResponse<ArrayList<Visit>> response) {
            super.onPostExecute(response);
            // response.data is published as it is, null included, once getVisits() has created the
            // LiveData.
            if(visits != null)
            visits.setValue(response.data);
        }
    }
}

/*
 * Supplies the service list of one category to the selection screen through a LiveData.
 * loadServices first asks the model for stored services, and when none come back requestServices
 * fetches them from the server with a CategoryServicesTask. The task parses the response, saves
 * the raw body under the category id and publishes the parsed list. A category without an id
 * stands for promoted services and uses the key "promo" on both paths.
 */
package com.alnovo.go_beauty_client.ui.main.order.services;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;

import java.util.ArrayList;
import java.util.List;

public class ServiceSelectionViewModel extends DataViewModel<ApiService> {

    /**
     * Created lazily by getServices. The load paths publish only once an observer has made it
     * exist; before that, a stored result counts as missing and the server is asked.
     */
    private MutableLiveData<ArrayList<AppService>> servicesLiveData;
    /**
     * Last server request started; requestServices starts no new one while it runs.
     */
    private CategoryServicesTask loadTask;

    @Override
    protected void initialize() {

    }

    public LiveData<ArrayList<AppService>> getServices() {
        if(servicesLiveData == null) {
            servicesLiveData = new MutableLiveData<>();
        }
        return servicesLiveData;
    }

    public void loadServices(final AppCategory category) {
        // A null category id maps to "promo", the same key the task saves under, so the promoted
        // list is both stored and looked up as "promo".
        model.loadServices(category.getId() != null ? category.getId() : "promo", new AppSettings.DataCallback<List<AppService>>() {
            @Override
            public void onData(List<AppService> data) {
                handleServices(data);
            }

            private void handleServices(List<AppService> appServices) {
                if(appServices != null && servicesLiveData != null) {
                    servicesLiveData.setValue((ArrayList<AppService>) appServices);
                    AppLog.log("loaded services from DB");
                } else {
                    AppLog.log("loading services from server appServices is null : " + (appServices == null));
                    requestServices(category);
                }
            }
        });
    }

    /**
     * Marks each held service as selected when the given list contains it (by AppService equals),
     * then sets the same list again so observers redraw. Without a held list it only loads, and
     * the given selection is not applied.
     */
    public void setSelectedServices(ArrayList<AppService> services, AppCategory category) {
        if(services == null || servicesLiveData == null || servicesLiveData.getValue() == null) {
            loadServices(category);
            return;
        }
        for(AppService service : servicesLiveData.getValue()) {
            service.isSelected = services.contains(service);
        }
        servicesLiveData.setValue(servicesLiveData.getValue());
    }

    private void requestServices(AppCategory category) {
        // A null category or a running task returns early, so repeated misses don't stack
        // requests.
        if(category == null
                || (loadTask != null && loadTask.isTaskRunning())) {
            return;
        }
        if(category.getId() == null) {
            loadTask = new CategoryServicesTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, "promo");
            model.fetchPromotedServices(loadTask);
        } else {
            loadTask = new CategoryServicesTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, category.getId());
            model.fetchServicesForCategory(loadTask, category.getId());
        }
    }

    private class CategoryServicesTask extends ApiCallback<ArrayList<AppService>> {

        private String categoryId;

        public CategoryServicesTask(LoadingView view, int progressMode, String categoryId) {
            super(view, progressMode);
            this.categoryId = categoryId;
        }

        /**
         * Replaces the result with the parsed list and saves response.body under categoryId, the
         * same key loadServices passes to the model.
         */
        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            response.result = RequestJsonBuilder.parseAppServices(response.body);
            AppSettings.saveServicesFor(categoryId, response.body);
        }

        @Override
        public void onPostExecute(ApiResponse<ArrayList<AppService>> result) {
            super.onPostExecute(result);
            if(servicesLiveData != null) {
                servicesLiveData.setValue(result.result);
            }
        }
    }

}

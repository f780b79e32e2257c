/*
 * Loads the visits of one type page by page and keeps every loaded visit in one list. loadNextPage
 * requests the page after the last one received through a VisitsPageTask, which parses and sorts
 * the page and then appends it to loadedVisits. The first page after an empty list is published
 * through loadedVisitsData, and later pages through nextPageVisits. reload clears the list and the
 * page state, so the next response counts as page 1 again. setType must be called before a request
 * for the type to apply.
 */
package com.alnovo.go_beauty_client.ui.main.order.visits;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.PageVisits;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.alnovo.go_beauty_client.network.AppNetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VisitsViewModel extends DataViewModel<ApiService> {
    private MutableLiveData<ArrayList<Visit>> nextPageVisits;
    private MutableLiveData<ArrayList<Visit>> loadedVisitsData;
    /**
     * Last page received; null makes the next request ask for page 1.
     */
    private PageVisits pageVisits;
    /**
     * loadedVisitsData always publishes this same list object, so pages added later are visible to
     * anyone who reads that LiveData's value.
     */
    private ArrayList<Visit> loadedVisits;
    private VisitsPageTask loadTask;
    private String type;

    public VisitsViewModel() {
        super();
        this.type = "FUTURE";
        this.loadedVisits = new ArrayList<>();
        this.loadTask = null;
    }

    @Override
    protected void initialize() {
        // Clears the last page delivered through nextPageVisits.
        if(nextPageVisits != null) {
            nextPageVisits.setValue(null);
        }
        // An empty list means nothing is loaded yet. Otherwise the held visits are sent again, so
        // a new observer redraws without a request.
        if (loadedVisits == null || loadedVisits.size() == 0) {
            pageVisits = null;
            loadNextPage();
        } else if (loadedVisitsData != null) {
            loadedVisitsData.setValue(loadedVisits);
        }
    }

    public LiveData<ArrayList<Visit>> getNextPageVisits() {
        if(nextPageVisits == null) {
            nextPageVisits = new MutableLiveData<>();
        }
        return nextPageVisits;
    }

    public LiveData<ArrayList<Visit>> getLoadedVisits() {
        if(loadedVisitsData == null) {
            loadedVisitsData = new MutableLiveData<>();
        }
        return loadedVisitsData;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void reload() {
        // Clears the list in place, so the list held by loadedVisitsData empties at once. If a
        // request is still running, loadNextPage returns early, and that request's response
        // becomes the new first page because the list is empty when it arrives.
        loadedVisits.clear();
        pageVisits = null;
        loadNextPage();
    }

    public void loadNextPage() {
        // Since && binds tighter than ||, this returns when the last page was received or when a
        // task is running.
        if(pageVisits != null && pageVisits.isLastPage()
                || (loadTask != null && loadTask.isTaskRunning())) {
            return;
        }
        // For example, after page 2 is received the next request asks for page 3; with no page
        // received yet it asks for page 1.
        int page = pageVisits != null ? pageVisits.getPageNumber() + 1 : 1;
        loadTask = new VisitsPageTask(getCallbacks(), ApiCallback.INLINE_PROGRESS, type);
        AppNetworkManager.getVisitations(loadTask, page, type);
    }


    class VisitsPageTask extends ApiCallback<PageVisits> {
        private String type;

        public VisitsPageTask(LoadingView view, int progressMode, String type) {
            super(view, progressMode);
            this.type = type;
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            PageVisits pageVisits = RequestJsonBuilder.parsePageVisits(response.body);
            if(pageVisits == null) {
                // error code for a response that could not be parsed
                response.errorCode = 11941;
                return;
            }
            // newest visits first
            Collections.sort(pageVisits.getItems(), new Comparator<Visit>() {

                @Override
                public int compare(Visit v1, Visit v2) {
                    return compareByDate(v1, v2);
                }

                public int compareByDate(Visit v1, Visit v2) {
                    // Comparing v2 against v1 reverses the order to descending. Each page is
                    // sorted on its own, not merged with earlier pages.
                    return VisitUtils.getVisitDate(v2).compareTo(VisitUtils.getVisitDate(v1));
                }
            });
            response.result = pageVisits;
        }

        @Override
        public void onPostExecute(ApiResponse<PageVisits> result) {
            super.onPostExecute(result);
            // Stored even when null, for example after a response that could not be parsed, so the
            // next loadNextPage asks for page 1 again.
            pageVisits = result.result;
            if(pageVisits != null && pageVisits.getItems() != null) {
                // The first page publishes loadedVisits itself through loadedVisitsData. Later pages
                // go only through nextPageVisits, yet they still extend the list that loadedVisitsData
                // holds.
                boolean initial = loadedVisits.size() == 0;
                loadedVisits.addAll(pageVisits.getItems());
                if(initial) {
                    if(loadedVisitsData != null) {
                        loadedVisitsData.setValue(loadedVisits);
                    }
                } else if(nextPageVisits != null) {
                    nextPageVisits.setValue(pageVisits.getItems());
                }
            }
        }
    }
}

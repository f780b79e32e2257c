/*
 * Holds the content of one page and starts its fetch. getPageInfo creates the LiveData on first
 * call, and loadPage builds an InfoLiveDataRequest bound to that LiveData and hands it, with the
 * page id, to the model's fetchPage. A new request starts only when none exists or the last one
 * reports it is no longer running, so calls made while a fetch is running are ignored.
 */
package com.alnovo.go_beauty_client.ui.main.pageinfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.go_beauty.shared.requests.InfoLiveDataRequest;
import com.alnovo.go_beauty.shared.model.unguarded.LocalizedContentItem;
import com.alnovo.go_beauty_client.api.ApiService;

public class PageInfoViewModel extends DataViewModel<ApiService> {

    private MutableLiveData<LocalizedContentItem> pageInfoData;

    private InfoLiveDataRequest loadTask;

    @Override
    protected void initialize() {

    }

    public LiveData<LocalizedContentItem> getPageInfo() {
        if (pageInfoData == null) {
            pageInfoData = new MutableLiveData<>();
        }
        return pageInfoData;
    }

    public void loadPage(String pageId) {
        if (loadTask == null || !loadTask.isTaskRunning()) {
            // The request receives pageInfoData as it is at this moment; the field only exists
            // once getPageInfo has been called.
            loadTask = new InfoLiveDataRequest(getCallbacks(), ApiCallback.DIALOG_PROGRESS, pageInfoData);
            model.fetchPage(loadTask, pageId);
        }
    }

}

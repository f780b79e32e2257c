package com.alnovo.go_beauty_client.ui.main.d;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;

/**
 * Removes the saved card on the server, clears it locally and reports the outcome through
 * removedEvent.
 */
public class AddCardViewModel extends DataViewModel<ApiService> {

    private MutableLiveData<Boolean> closeEvent;
    private MutableLiveData<Boolean> removedEvent;

    /**
     * Provides the close event graph
     *
     * @return a <code>LiveData</code> instance
     */
    public LiveData<Boolean> getCloseEvent() {
        // Created lazily; a result arriving before the first getter call is dropped, because the
        // task skips a null LiveData.
        if (closeEvent == null) {
            closeEvent = new MutableLiveData<>();
        }
        return closeEvent;
    }

    /**
     * Provides the card removed event graph
     *
     * @return a <code>LiveData</code> instance
     */
    public LiveData<Boolean> getRemovedEvent() {
        if (removedEvent == null) {
            removedEvent = new MutableLiveData<>();
        }
        return removedEvent;
    }

    @Override
    protected void initialize() {
    }

    //region +++++ Async Tasks +++++

    private class RemoveCardTask extends ApiCallback {

        public RemoveCardTask(LoadingView view, int progressMode) {
            super(view, progressMode);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) {
            super.onSuccess(apiResponse);
            //remove card locally
            model.loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                handleCard((CardInfo) data);
            }

            public void handleCard(CardInfo card) {
                if (card != null) {
                    // The stored customer is kept; only its card fields are cleared before it is
                    // saved back.
                    card.setCardName(null);
                    card.setCardHolderName(null);
                    card.setExpiryMonth(0);
                    card.setExpiryYear(0);
                    model.saveCustomer(card);
                }
                // Fired even when no customer was stored, so the screen still reloads and shows
                // the empty state.
                if (removedEvent != null) removedEvent.setValue(true);
            }
            });
        }

        /**
         * Notify with error
         *
         * @param errorMessage server error message
         * @param apiResponse  current request API response data object
         */
        @Override
        public void onError(String errorMessage, ApiResponse apiResponse) {
            super.onError(errorMessage, apiResponse);
            // Reports false on failure; AddCardFragment reacts only to true.
            if (removedEvent != null) removedEvent.setValue(false);
        }
    }

    //endregion

    //region +++++ Actions +++++

    /**
     * Request to remove user's card
     */
    void removeCard() {
        // DIALOG_PROGRESS is the same progress mode used by every request in these view models.
        model.deletePaymentDetails(new RemoveCardTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS));
    }

    //endregion

}

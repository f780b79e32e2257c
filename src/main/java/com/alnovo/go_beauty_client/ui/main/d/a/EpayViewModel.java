package com.alnovo.go_beauty_client.ui.main.d.a;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.android.base_library.utils.ValidationUtils;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.CardsResponse;
import com.alnovo.go_beauty_client.model.EpayAuthResult;
import com.alnovo.go_beauty_client.model.EpayToken;
import com.alnovo.go_beauty_client.model.PaymentDetails;
import com.alnovo.go_beauty_client.model.TokenWithCards;
import com.alnovo.go_beauty_client.network.ApiJsonMapper;

/**
 * Drives the ePay flow: after web authorization it fetches the token and the user's cards, then
 * sends the chosen card as the payment details and stores it as the customer's card.
 */
public class EpayViewModel extends DataViewModel<ApiService> {

    private MutableLiveData<TokenWithCards> tokenCards;
    private MutableLiveData<Boolean> paymentResult;

    /**
     * Provides token and cards graph
     *
     * @return a <code>LiveData</code> instance
     */
    public LiveData<TokenWithCards> getTokenCards() {
        if (tokenCards == null) {
            tokenCards = new MutableLiveData<>();
        }
        return tokenCards;
    }

    /**
     * Provides payment status graph
     *
     * @return a <code>LiveData</code> instance
     */
    public LiveData<Boolean> getPaymentResult() {
        if (paymentResult == null) {
            paymentResult = new MutableLiveData<>();
        }
        return paymentResult;
    }

    @Override
    protected void initialize() {
    }

    //region +++++ Async Tasks +++++

    /**
     * Resolves the ePay token and the user's cards after authorization
     */

    private class TokenCallback extends ApiCallback<TokenWithCards> {

        public TokenCallback(LoadingView view, int progressMode) {
            super(view, progressMode);
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse apiResponse) {
            // The follow-up requests run synchronously inside this step, one after another:
            // authorization code, then token, then cards. Every failing step sets the same error
            // code and returns early.
            super.inTheEndOfDoInBackground(apiResponse);

            //parse & check authorize status
            EpayAuthResult authResult = ApiJsonMapper.parseAuthResult(apiResponse.body);
            // The status must equal "OK" exactly, case included; anything else, or a body that
            // does not parse, stops before any follow-up request.
            if (authResult == null || authResult.getStatus() == null || !authResult.getStatus().equals("OK")) {
                apiResponse.errorCode = 11941;
                return;
            }

            //load token and cards
            resolveCards(apiResponse, authResult);
        }

        @Override
        public void onSuccess(ApiResponse<TokenWithCards> apiResponse) {
            super.onSuccess(apiResponse);
            //notify with result
            if (tokenCards != null) tokenCards.setValue(apiResponse.data);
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
            // Forwards whatever data the failed response carries; null makes SelectCardFragment
            // report a failed payment.
            if (tokenCards != null) tokenCards.setValue((TokenWithCards) apiResponse.data);
        }


        /**
         * If authorized correctly, retrieves logged user's valid token and his cards
         *
         * @param apiResponse  current request API response data object
         * @param authResult - authorization status data
         */
        private void resolveCards(ApiResponse apiResponse, EpayAuthResult authResult) {
            //resolve data
            ApiResponse response = model.fetchEpayToken(authResult.getCode());

            if (!response.isSuccessful()) {
                apiResponse.errorCode = 11941;
                return;
            }

            //extract token
            EpayToken token = ApiJsonMapper.parseEpayToken(response.body);

            if (token == null || token.getStatus() == null || !token.getStatus().equals("OK")) {
                apiResponse.errorCode = 11941;
                return;
            }

            TokenWithCards tokenWithCards = new TokenWithCards();
            tokenWithCards.setToken(token);

            //retrieve card
            loadCards(apiResponse, token, tokenWithCards);

            // Set even when loadCards failed, so an errored response can still carry the token
            // with no cards; SelectCardFragment then shows nothing.
            apiResponse.data = tokenWithCards;
        }

        /**
         * Loads cards and attaches them to receiving token packet.
         * @param apiResponse - response for input api request to update.
         * @param token - holder token information.
         * @param tokenWithCards - container for token and cards info.
         */
        private void loadCards(ApiResponse apiResponse, EpayToken token, TokenWithCards tokenWithCards) {
            //retrieve card
            ApiResponse cardsResponse = model.fetchEpayCards(token.getToken());
            if (!cardsResponse.isSuccessful()) {
                apiResponse.errorCode = 11941;
                return;
            }

            CardsResponse cards = ApiJsonMapper.parseCardsResponse(cardsResponse.body);
            if (cards == null || cards.getStatus() == null || !cards.getStatus().equals("OK")) {
                apiResponse.errorCode = 11941;
                return;
            }

            tokenWithCards.setCards(cards.getPayment_instruments());
        }
    }

    /**
     * Sends the chosen card as the payment details and copies its name, holder and expiry into
     * the stored customer card.
     */
    private class PaymentCallback extends ApiCallback<Boolean> {

        private CardInfo card;
        private PaymentDetails details;

        public PaymentCallback(LoadingView view, int progressMode, CardInfo card, PaymentDetails details) {
            super(view, progressMode);
            this.card = card;
            this.details = details;
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse apiResponse) {
            super.inTheEndOfDoInBackground(apiResponse);
            //assign new payment data
            card.setCardName(details.getPaymentInstrument().getName());
            card.setCardHolderName(details.getToken().getRealname());

            if (!ValidationUtils.isEmpty(details.getPaymentInstrument().getExpires())) {
                // Expects "month/year", e.g. "12/34" gives month 12 and year 2034, the four-digit
                // year the detail screen compares. Fewer than two parts keeps the old expiry;
                // non-numeric parts throw NumberFormatException.
                String[] dateData = details.getPaymentInstrument().getExpires().split("/");
                if (dateData.length >= 2) {
                    card.setExpiryMonth(Integer.parseInt(dateData[0]));
                    card.setExpiryYear(2000 + Integer.parseInt(dateData[1]) % 100);
                }
            } else {
                // No expiry clears only the year, so AddCardFragment shows the card name alone;
                // the month keeps its old value.
                card.setExpiryYear(null);
            }
            //save in user data
            model.saveCustomer(card);
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> apiResponse) {
            super.onSuccess(apiResponse);
            //notify with result
            if (paymentResult != null) paymentResult.setValue(true);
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
            if (paymentResult != null) paymentResult.setValue(false);
        }


    }

    //endregion

    //region +++++ Actions +++++

    /**
     * Request to get user's token & cards by session id, received after authorization
     *
     * @param sessionId - session id to use
     */
    void requestToken(String sessionId) {
        // Sends the same session id that went out as KEY when the web flow started.
        model.fetchEpayCode(new TokenCallback(getCallbacks(), ApiCallback.DIALOG_PROGRESS), sessionId);
    }

    /**
     * Sends the chosen card and its token as the payment details.
     */
    void savePaymentDetails(final PaymentDetails details) {
        //report invalid details
        if (details == null || details.getPaymentInstrument() == null || details.getToken() == null) {
            // Incomplete details fail at once, without a request; the event fires only if it was
            // requested before.
            if (paymentResult != null) paymentResult.setValue(false);
            return;
        }

        //load customer
        model.loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                handleCard((CardInfo) data);
            }

            public void handleCard(CardInfo card) {
                //send the payment details
                model.savePaymentDetails(new PaymentCallback(getCallbacks(), ApiCallback.DIALOG_PROGRESS, card, details), details);
            }
        });

    }

    //endregion

}

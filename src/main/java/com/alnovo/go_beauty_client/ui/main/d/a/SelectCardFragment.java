/*
 * Runs a web authorization in a WebView, then lets the user pick one of the returned cards for
 * payment. The page is opened with a random session key; when it redirects to the app's authok
 * marker, the same key is passed to the view model to fetch the token and cards. The
 * token-and-cards observer swaps the WebView for the card list, a tap sends that card with the
 * token as payment details, and the payment-result observer tells the host activity whether it
 * succeeded or failed.
 */
package com.alnovo.go_beauty_client.ui.main.d.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.analytics.Analytics;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.model.EpayCard;
import com.alnovo.go_beauty_client.model.EpayToken;
import com.alnovo.go_beauty_client.model.PaymentDetails;
import com.alnovo.go_beauty_client.model.TokenWithCards;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

import java.util.UUID;

/**
 * Runs the ePay web authorization, then lists the returned cards and sends the tapped one as the
 * payment details. The activity must implement SelectCardListener.
 */
public class SelectCardFragment extends BaseToolbarFragment<EpayViewModel> {

    private SelectCardListener listener;
    private LinearLayout cardsLayout;
    private RecyclerView cardsRecycler;
    private WebView webView;

    /**
     * Generated once per fragment instance; the same value goes into the page address and into
     * requestToken, which ties the web session to the token fetch.
     */
    private String sessionId;
    private String paramOne;
    private String paramTwo;
    /**
     * Token delivered with the current card list, paired with whichever card the user taps.
     */
    private EpayToken selectedToken;
    private EpayCard selectedCard;

    public interface SelectCardListener {
        void onPaymentFailed();
        void onPaymentDone();
    }

    public SelectCardFragment() {
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SelectCardListener, since success and failure are reported only
        // through it.
        if (context instanceof SelectCardListener) {
            listener = (SelectCardListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    protected Class<EpayViewModel> getViewModelClass() {
        return EpayViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        // Both observers are registered as soon as the view model exists, before the page can
        // trigger any request.
        observeCards();
        observePaymentResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_epay, container, false);
        // Views are bound here, so webView is ready when onViewCreated configures it.
        bindViews(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCustomBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //configure web view
        webView.getSettings().setJavaScriptEnabled(true);
        // The custom client catches the app-scheme redirects that end the web step; the chrome
        // client below gives the page standard browser dialogs and progress handling.
        webView.setWebViewClient(new EpayWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The base address can be overridden with a system property; the device id, the session
        // key and a bg or en language flag from data.isBulgarian() are appended.
        webView.loadUrl(System.getProperty("epay.url", "https://www.epay.bg/") + "v3/mob/api/start?APPID=YOUR_EPAY_APP_ID&DEVICEID="
                + AppSettings.getDeviceId() + "&KEY=" + sessionId + "&lang=" +
                (data.isBulgarian() ? "bg" : "en")
        );
    }

    //intercept key exit event
    @Override
    public boolean handleEvent(Object event) {
        //intercept key exit while the card list is shown
        if (webView.getVisibility() == View.GONE) {
           //show exit question
            DialogHelper.showInfoDialog(getActivity(), R.string.select_card_exit_msg,
                    R.string.select_card_exit_btn_yes, R.string.select_card_exit_btn_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentNavigator.with(getActivity()).popBackStack();
                        }
                    }, null, null
            );
            // Returning true consumes the back event, so the card list is left only through the
            // dialog's yes button; while the page is still visible, handling goes to the base
            // class.
            return true;
        }
        return super.handleEvent(event);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void observePaymentResult() {
        viewModel.getPaymentResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                handlePaymentResult(result);
            }

            public void handlePaymentResult(@Nullable Boolean success) {
                if (listener != null) {
                    // A null or false result counts as failure; only true is logged to analytics
                    // before success is reported.
                    if (success != null && success) {
                        Analytics.getInstance().logPaymentAdded();
                        listener.onPaymentDone();
                    } else {
                        listener.onPaymentFailed();
                    }
                }
            }
        });
    }

    private void observeCards() {
        viewModel.getTokenCards().observe(this, new Observer<TokenWithCards>() {
            @Override
            public void onChanged(@Nullable TokenWithCards cards) {
                handleCardsResult(cards);
            }

            public void handleCardsResult(@Nullable TokenWithCards cards) {
                //show cards
                if (cards != null) {
                    // A non-null result without a card list leaves the page as it is; only a null
                    // result reports failure.
                    if (cards.getCards() != null) showCards(cards);
                } else if (listener != null) {
                    listener.onPaymentFailed();
                }
            }
        });
    }

    public void showCards(@NonNull TokenWithCards cards) {
        // From here on the WebView is gone, which is what handleEvent checks to show the exit
        // dialog.
        cardsLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        //pass token
        selectedToken = cards.getToken();

        //set cards data
        cardsRecycler.setAdapter(new CardListAdapter(cards.getCards(), new CardListAdapter.CardSelectListener() {
            @Override
            public void onCardSelected(EpayCard card) {
                //send the tapped card as the payment details
                selectedCard = card;
                // Every tap sends new payment details, paired with the token delivered with this
                // card list.
                viewModel.savePaymentDetails(new PaymentDetails(card, selectedToken));
            }
        }));
    }

    private class EpayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (handleUrl(url));
        }

        /**
         * This overload serves API 21 and later, the String one older releases; both route through
         * handleUrl.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        public boolean handleUrl(String url) {
            // Matching with contains rather than equals lets the markers match even with extra
            // query text. True stops the WebView loading these app-scheme addresses; any other or
            // empty URL returns false and loads normally.
            if (!TextUtils.isEmpty(url)) {
                //on successful authorize
                if (url.contains("com.alnovo.go_beauty://authok")) {
                    // Only the session key is sent; the token and cards arrive later through the
                    // tokenCards observer.
                    viewModel.requestToken(sessionId);
                    return true;
                }
                //on failed authorize try again
                if (url.contains("com.alnovo.go_beauty://authagain")) {
                    if (listener != null) listener.onPaymentFailed();
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    private void bindViews(View view) {
        webView = view.findViewById(R.id.webView);
        cardsLayout = view.findViewById(R.id.llSelectCard);
        cardsRecycler = view.findViewById(R.id.rvCards);
        // The layout manager is set once here, so showCards only has to install an adapter.
        cardsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}

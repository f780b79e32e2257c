/*
 * Robolectric tests of the card screens: AddCardFragment shows and removes the current card, and
 * SelectCardFragment lists the cards that the payment gateway reports. Each test first calls open,
 * which logs in a new user and shows the add card screen. Tapping its button loads the gateway
 * page into a WebView. The test then authorises that page's KEY on the test server. redirect sends
 * the page's HTTP request itself and hands the redirect's Location to the WebViewClient. The
 * result is checked three ways: on the server through server.user, in local storage through
 * storedUser, and in which fragment is shown.
 */
package com.alnovo.go_beauty_client.ui.main.d;

import static com.alnovo.go_beauty_client.AppTestSupport.shown;
import static com.alnovo.go_beauty_client.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.main.MainActivity;
import com.alnovo.go_beauty_client.ui.main.d.a.SelectCardFragment;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Set by open and read by the helpers, so each test must call open before anything else.
     */
    private MainActivity main;

    @Test
    public void addCardScreenRemovesTheCardAfterAskingAndOffersToAddOne() throws Exception {
        String email = open("remove");
        // Goes through the whole add flow with one card, which becomes the current card.
        addCard("MASTERCARD ****9876", "03/29");
        Fragment screen = shown(main);
        assertTrue(screen instanceof AddCardFragment);
        View view = screen.getView();
        // The current card is shown as its name followed by its expiry.
        assertEquals("MASTERCARD ****9876 03/29", text(view, R.id.tvCurrentCard));
        assertEquals("Ana Petrova", text(view, R.id.etCardName));
        // The holder name is shown but cannot be edited.
        assertFalse(view.findViewById(R.id.etCardName).isEnabled());
        assertEquals("Change card", text(view, R.id.btnCard));

        // With a card stored, the button first asks whether to remove it.
        view.findViewById(R.id.btnCard).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Remove the current card?", text(ask.getWindow().getDecorView(), R.id.tvDialogMessage));
        ask.findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();

        // Yes removes the card on the server and in local storage.
        assertFalse(AppTestSupport.server.user(email).has("cardName"));
        assertFalse(storedUser().hasCard());
        // The card block is hidden and the button turns into "Add card".
        assertEquals(View.GONE, view.findViewById(R.id.llCardData).getVisibility());
        assertEquals("Add card", text(view, R.id.btnCard));

        // Without a card, the same button opens the card list.
        view.findViewById(R.id.btnCard).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof SelectCardFragment);
    }

    @Test
    public void selectCardAuthorisesOnTheGatewayAndSavesTheTappedCard() throws Exception {
        String email = open("select");
        WebView page = gatewayPage();
        // The first URL the page loads carries the device id, the language and the KEY that the
        // gateway later authorises.
        Uri start = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(AppSettings.getDeviceId(), start.getQueryParameter("DEVICEID"));
        assertEquals("en", start.getQueryParameter("lang"));
        // After the key and the holder name come name/expiry pairs; two pairs give two list rows
        // in this order.
        AppTestSupport.server.authorizeEpayKey(start.getQueryParameter("KEY"), "Ana Petrova",
                "VISA ****1234", "12/30", "MASTERCARD ****9876", "03/29");
        redirect(page);

        RecyclerView cards = shown(main).getView().findViewById(R.id.rvCards);
        // After a good redirect the WebView is hidden and the list holds both cards.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("VISA ****1234", ((TextView) cards.getChildAt(0)).getText().toString());
        // Tapping a row saves that card for the user.
        cards.getChildAt(0).performClick();
        AppTestSupport.settle();

        JsonObject user = AppTestSupport.server.user(email);
        assertEquals("VISA ****1234", user.get("cardName").getAsString());
        CardInfo stored = storedUser();
        assertEquals("VISA ****1234", stored.getCardName());
        assertEquals("Ana Petrova", stored.getCardHolderName());
        assertEquals(12, (int) stored.getExpiryMonth());
        // the detail screen compares the year with the calendar's four-digit year
        assertTrue(stored.getExpiryYear() > Calendar.getInstance().get(Calendar.YEAR));
        // After saving, the app returns to the add card screen, which shows the new card.
        assertTrue(shown(main) instanceof AddCardFragment);
        assertEquals("VISA ****1234 12/30", text(shown(main).getView(), R.id.tvCurrentCard));

        // the next start logs in again and takes the card from the server: still not expired
        AppTestSupport.launch();
        // launch logs in again, and the card loaded from the server still has a four-digit year
        // above the current one.
        assertEquals("VISA ****1234", storedUser().getCardName());
        assertTrue(storedUser().getExpiryYear() > Calendar.getInstance().get(Calendar.YEAR));
    }

    @Test
    public void backFromTheCardListAsksBeforeLeaving() throws Exception {
        open("back");
        WebView page = gatewayPage();
        AppTestSupport.server.authorizeEpayKey(key(page), "Ana Petrova", "VISA ****1234", "12/30");
        redirect(page);

        // Back on the list asks first; No keeps the list and Yes returns to the add card screen.
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Leave the payment page?", text(ask.getWindow().getDecorView(), R.id.tvDialogMessage));
        ask.findViewById(R.id.btnNo).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof SelectCardFragment);

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof AddCardFragment);
    }

    @Test
    public void gatewayFailuresLeaveTheCardUntouched() throws Exception {
        String email = open("errors");
        // authagain: the gateway asks to start over, the app goes back
        WebView page = gatewayPage();
        // Kept to check that the next page gets a new key.
        String firstKey = key(page);
        redirect(page);
        assertTrue(shown(main) instanceof AddCardFragment);

        // authok for a key the gateway never authorised: the code step is refused, back
        page = gatewayPage();
        // Each gateway page is loaded with a new KEY.
        assertNotEquals(firstKey, key(page));
        // Hands the success address to the client without any authorisation on the server.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "com.alnovo.go_beauty://authok");
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof AddCardFragment);

        // authorised without cards: the list stays empty and nothing is saved
        page = gatewayPage();
        // Authorised with the holder only and no name/expiry pairs.
        AppTestSupport.server.authorizeEpayKey(key(page), "Ana Petrova");
        redirect(page);
        assertTrue(shown(main) instanceof SelectCardFragment);
        assertEquals(0, ((RecyclerView) shown(main).getView().findViewById(R.id.rvCards)).getAdapter().getItemCount());
        // Leaves the empty list through the confirm dialog, so the next page starts from the add
        // card screen.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();

        // the server refuses to save a card the gateway no longer lists under this token: back
        page = gatewayPage();
        // The list is built from the first authorisation; the key is then given a different card
        // before the tap. The tapped row is therefore no longer among the cards for that key.
        AppTestSupport.server.authorizeEpayKey(key(page), "Ana Petrova", "VISA ****1234", "12/30");
        redirect(page);
        AppTestSupport.server.authorizeEpayKey(key(page), "Ana Petrova", "VISA ****5555", "01/31");
        ((RecyclerView) shown(main).getView().findViewById(R.id.rvCards)).getChildAt(0).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof AddCardFragment);

        // None of the four failures stored a card, on the server or locally.
        assertFalse(AppTestSupport.server.user(email).has("cardName"));
        assertFalse(storedUser().hasCard());
    }

    // ---- helpers ----

    /** Logs a new user in, then MainActivity shows the add card screen. */
    private String open(String name) throws Exception {
        // The name keeps each test's email, and so its user, apart.
        String email = "card-" + name + "@example.com";
        main = (MainActivity) AppTestSupport.startNext(AppTestSupport.launchLoggedIn(email, "secret1").get());
        // showAccountScreen is reached by reflection with setAccessible, so the test can call it
        // even though it is not public; it is invoked with true.
        Method show = MainActivity.class.getDeclaredMethod("showAccountScreen", boolean.class);
        show.setAccessible(true);
        show.invoke(main, true);
        AppTestSupport.settle();
        return email;
    }

    /** Taps add card on the add card screen, which opens the gateway's page. */
    private WebView gatewayPage() {
        // On the add card screen, with no card stored, this button loads the gateway page into the
        // screen's WebView.
        shown(main).getView().findViewById(R.id.btnCard).performClick();
        AppTestSupport.settle();
        return shown(main).getView().findViewById(R.id.webView);
    }

    private static String key(WebView page) {
        // Reads KEY from the last loaded URL; the result is null if the URL has no such parameter.
        return Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("KEY");
    }

    /** Does what the WebView does: loads the page and hands the gateway's redirect to the client. */
    private static void redirect(WebView page) throws Exception {
        // With redirects not followed, the response keeps the redirect itself, so its Location
        // header can be read; reading the header sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        // The Location goes to the app's WebViewClient the same way a navigation would, and the
        // client decides the next screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
        AppTestSupport.settle();
    }

    /** Adds a card the way the user does: gateway page, authorisation, tap on the card. */
    private void addCard(String name, String expires) throws Exception {
        WebView page = gatewayPage();
        // A single name/expiry pair, so row 0 of the list is this card.
        AppTestSupport.server.authorizeEpayKey(key(page), "Ana Petrova", name, expires);
        redirect(page);
        ((RecyclerView) shown(main).getView().findViewById(R.id.rvCards)).getChildAt(0).performClick();
        AppTestSupport.settle();
    }

    private static CardInfo storedUser() {
        final CardInfo[] user = new CardInfo[1];
        AppSettings.loadUser(new AppSettings.DataCallback<CardInfo>() {
            @Override
            public void onData(CardInfo data) {
                user[0] = data;
            }
        });
        AppTestSupport.settle();
        // Unlike a callback that never ran, a missing user fails here instead of later in a null
        // dereference.
        assertNotNull(user[0]);
        return user[0];
    }
}

/*
 * Robolectric tests for two features of the main screen: when the review prompt is launched, and
 * the exchange over the Flutter channel for the company and card screens. Review timing is read
 * from the "rating_last_shown" storage key after a series of launches. For the Flutter screens, a
 * test clicks through the app and reads the last call recorded on the channel. It then answers
 * through the handler the app registered, as the Flutter side would. A stored card is checked in
 * two places: in the user that AppSettings.loadUser delivers, and in the next SHOW_CARD payload.
 */
package com.alnovo.go_beauty_client.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.main.order.address.SelectAddressFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.ClientCalls;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExtrasTest {

    /**
     * A RESULT_CARD payload with a full card; the first test reads these fields back, so name
     * VISA, digits 1234, month 12 and year 30 become "VISA 1234 ... 12/30".
     */
    private static final String CARD = "{\"command\":\"RESULT_CARD\",\"card\":{\"cardDigits\":\"1234\","
            + "\"cardHolderName\":\"ANA PETROVA\",\"cardName\":\"VISA\",\"expiryYear\":30,\"expiryMonth\":12}}";

    /**
     * Starts the backend once for the whole class; each test logs in with its own email address.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Returns null while the key is absent, so the first assertions can tell "never shown" from a
     * stored time.
     */
    private static String reviewLastShown() {
        return StorageManager.getString("rating_last_shown", null);
    }

    @Test
    public void reviewIsLaunchedFromTheThirdOpeningAtMostOnceAWeek() throws Exception {
        // Clears storage so no review time is stored and the launches below are the first
        // openings.
        StorageManager.clearAll(); // a fresh install
        AppTestSupport.startNext(AppTestSupport.launchLoggedIn("review1@example.com", "secret1").get());
        assertNull(reviewLastShown());
        // Second opening: still no review time.
        AppTestSupport.startNext(AppTestSupport.launch().get());
        assertNull(reviewLastShown());

        // Third opening: a time is stored.
        AppTestSupport.startNext(AppTestSupport.launch().get());
        String shown = reviewLastShown();
        assertNotNull(shown);
        // A fourth opening within the week leaves the stored time as it was.
        AppTestSupport.startNext(AppTestSupport.launch().get());
        assertEquals(shown, reviewLastShown());

        // 8 × 24 × 3600 × 1000 = 691,200,000 ms before now, written as a decimal string; the 8L
        // keeps the product in long arithmetic. It is more than a week old, so the next launch
        // must replace it.
        String eightDaysAgo = String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        StorageManager.putString("rating_last_shown", eightDaysAgo);
        AppTestSupport.startNext(AppTestSupport.launch().get());
        assertNotEquals(eightDaysAgo, reviewLastShown());
    }

    /** Checks that the Flutter screen was opened and returns the command it was sent. */
    private static JsonObject openedScreen(Activity main) {
        // getNextStartedActivity removes the intent it returns, so each call checks a start made
        // since the previous check.
        assertEquals(FlutterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Only the last recorded call is read, so calls left by earlier screens do not matter; an
        // empty list fails the test with an index error.
        List<MethodCall> calls = FlutterHelper.getInstance().getChannel().getInvokedCalls();
        assertEquals("OPEN_SCREEN", calls.get(calls.size() - 1).method);
        return JsonParser.parseString((String) calls.get(calls.size() - 1).arguments).getAsJsonObject();
    }

    /** Opens the card screen from the profile and returns what was sent to the Flutter side. */
    private static JsonObject editCard(Activity main) {
        // The card screen is reached through the profile, so the account item is clicked first.
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.tvEditCard).performClick();
        AppTestSupport.settle();
        JsonObject sent = openedScreen(main);
        assertEquals("SHOW_CARD", sent.get("command").getAsString());
        return sent;
    }

    /** The Flutter side calls back; returns its reply. */
    private static Object answer(String method, String arguments) {
        // A one-element array lets the anonymous Result store the reply; notImplemented becomes a
        // string so it can be told apart from a true or null reply.
        final Object[] reply = {null};
        // Calls the app's own handler directly, which is the path a call from the Flutter side
        // takes.
        FlutterHelper.getInstance().getChannel().getMethodCallHandler().onMethodCall(new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        // Runs pending work before the reply is returned, so the callers' checks see what the
        // handler stored.
        AppTestSupport.settle();
        return reply[0];
    }

    private static CardInfo storedUser() {
        // loadUser answers through a callback; after settle the array holds the user, or null if
        // the callback never ran.
        final CardInfo[] user = {null};
        AppSettings.loadUser(new AppSettings.DataCallback<CardInfo>() {
            @Override
            public void onData(CardInfo data) {
                user[0] = data;
            }
        });
        AppTestSupport.settle();
        return user[0];
    }

    @Test
    public void companyAndCardOpenTheFlutterScreensAndTheCardIsStored() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("flutter1@example.com", "secret1").get());

        // The company item sends SHOW_COMPANY.
        main.findViewById(R.id.menuCompany).performClick();
        assertEquals("SHOW_COMPANY", openedScreen(main).get("command").getAsString());

        // Before any card is stored, the SHOW_CARD payload has no "card" field.
        assertFalse(editCard(main).has("card"));
        // A handled RESULT_CARD answers success(true).
        assertEquals(true, answer("RESULT_CARD", CARD));
        CardInfo user = storedUser();
        assertEquals("VISA 1234 ANA PETROVA 12/30", user.getCardName() + " " + user.getCardDigits() + " "
                + user.getCardHolderName() + " " + user.getExpiryMonth() + "/" + user.getExpiryYear());

        // Once the card is stored, the next SHOW_CARD carries it back to the Flutter side.
        assertEquals("1234", editCard(main).getAsJsonObject("card").get("cardDigits").getAsString());
        // the order's card check lets a haircut go on to the address
        main.findViewById(R.id.menuRequest).performClick();
        AppTestSupport.settle();
        ClientCalls.layout(main.findViewById(R.id.mainContainer));
        ((RecyclerView) main.findViewById(R.id.rvServiceType)).getChildAt(0).performClick();
        AppTestSupport.settle();
        ClientCalls.layout(main.findViewById(R.id.mainContainer));
        // Ticks the service and confirms it; with a stored card the flow must reach the address
        // screen.
        main.findViewById(R.id.cbService).performClick();
        main.findViewById(R.id.btnSelectServices).performClick();
        AppTestSupport.settle();
        assertEquals(SelectAddressFragment.class, AppTestSupport.shown(main).getClass());
    }

    @Test
    public void aCardResultWithoutCardClearsItAndOtherCallsAreNotHandled() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("flutter2@example.com", "secret1").get());
        editCard(main);
        answer("RESULT_CARD", CARD);

        // A RESULT_CARD without a card object is still answered with true, and it clears the
        // stored card.
        assertEquals(true, answer("RESULT_CARD", "{\"command\":\"RESULT_CARD\"}"));
        assertFalse(storedUser().hasCard());
        assertFalse(editCard(main).has("card"));
        // Any other method name is answered with notImplemented.
        assertEquals("notImplemented", answer("SHOW_CARD", "{}"));
    }
}

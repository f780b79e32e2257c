/*
 * Tests what AppSettings and the registered ApiService keep: the language choice, the logged-in
 * customer with a card, and services cached per category. Each test forgets process memory before
 * and after. Inside a test, ProcessMemory.forget plays a restart, so later loads must come from
 * storage rather than memory. into turns a DataCallback into list appends, so asynchronous loads
 * can be awaited with settle and then read in the order they were delivered.
 */
package com.alnovo.go_beauty_client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnovo.android.base_library.data.ServiceLocator;
import com.alnovo.android.base_library.network.api.ApiClient;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.ProcessMemory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.network.ApiRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private ApiService api;

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Before
    public void setUp() {
        ProcessMemory.forget();
        // The provider is fetched after forgetting memory, so the test works with the instance
        // registered for this run.
        api = (ApiService) ServiceLocator.get().getProvider();
    }

    @After
    public void tearDown() {
        ProcessMemory.forget();
    }

    private static <T> AppSettings.DataCallback<T> into(final List<T> sink) {
        return new AppSettings.DataCallback<T>() {
            @Override
            public void onData(T data) {
                // Every delivery is appended, null results included, so list positions follow
                // delivery order and the test can assert that a result was null.
                sink.add(data);
            }
        };
    }

    @Test
    public void onlyAStoredBgInAnyCaseMeansBulgarianAndTheChoiceAppliesAtOnce() {
        // Fresh storage reads as English, and the service does not report Bulgarian.
        assertEquals("en", AppSettings.getSelectedLanguage());
        assertFalse(api.isBulgarian());

        // Upper-case "BG" is accepted and read back as "bg"; any other code, such as "de", falls
        // back to "en". The service reflects each change at once, with no restart.
        AppSettings.setLanguage("BG");
        assertEquals("bg", AppSettings.getSelectedLanguage());
        assertTrue(api.isBulgarian());
        // A request built right after the switch already gets Bulgarian names back.
        assertTrue(ApiClient.execute(ApiRequests.getReferenceData(), "referenceData").body.contains("Английски"));

        AppSettings.setLanguage("de");
        assertEquals("en", AppSettings.getSelectedLanguage());
        assertFalse(api.isBulgarian());
    }

    @Test
    public void storedUserKeepsIdAndCardThroughARestart() throws Exception {
        String email = "rada.card@example.com";
        AppTestSupport.registerUser("Rada Card", email, "secret5");
        ApiResponse login = ApiClient.execute(ApiRequests.createSession(email, "secret5"), "login");
        AppSettings.saveSession(login);
        // the card the payment screen hands back, stored as MainActivity stores it
        CardInfo user = (CardInfo) login.result;
        user.setCardName("Visa Rada");
        user.setCardHolderName("RADA CARD");
        user.setCardDigits("4242");
        user.setExpiryMonth(7);
        user.setExpiryYear(2031);
        api.saveCustomer(user);
        // saveCustomer writes asynchronously, so settle lets the write finish before memory is
        // forgotten.
        AppTestSupport.settle();

        ProcessMemory.forget();
        List<CardInfo> loaded = new ArrayList<>();
        api.loadCustomer(into(loaded));
        AppTestSupport.settle();
        CardInfo back = loaded.get(0);
        // The loaded id must be the id the backend gave this e-mail, not one made on the device.
        assertEquals(AppTestSupport.server.user(email).get("id").getAsString(), back.getId());
        assertEquals("Rada Card", back.getName());
        assertEquals(email, back.getEmail());
        assertTrue(back.hasCard());
        assertEquals("RADA CARD", back.getCardHolderName());
        assertEquals("4242", back.getCardDigits());
        assertEquals(Integer.valueOf(7), back.getExpiryMonth());
        assertEquals(Integer.valueOf(2031), back.getExpiryYear());
    }

    @Test
    public void servicesAreCachedPerCategoryUntilTheCacheIsCleared() {
        // Each category id gets its own JSON list; the two saves must not overwrite each other.
        AppSettings.saveServicesFor("1", "[{\"id\":\"s1\",\"nameEn\":\"Haircut\",\"serviceCategoryId\":\"1\"}]");
        AppTestSupport.settle();
        AppSettings.saveServicesFor("2", "[{\"id\":\"s2\",\"nameEn\":\"Manicure\",\"serviceCategoryId\":\"2\"}]");
        AppTestSupport.settle();

        ProcessMemory.forget();
        List<List<AppService>> loaded = new ArrayList<>();
        AppSettings.loadServicesFor("1", into(loaded));
        AppSettings.loadServicesFor("2", into(loaded));
        AppTestSupport.settle();
        assertEquals("s1", loaded.get(0).get(0).getId());
        assertEquals("s2", loaded.get(1).get(0).getId());

        // Clearing the cache drops both categories, and later loads deliver null rather than an
        // empty list.
        api.clearCache();
        AppTestSupport.settle();
        ProcessMemory.forget();
        loaded.clear();
        AppSettings.loadServicesFor("1", into(loaded));
        AppSettings.loadServicesFor("2", into(loaded));
        AppTestSupport.settle();
        assertNull(loaded.get(0));
        assertNull(loaded.get(1));
    }
}

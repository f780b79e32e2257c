/*
 * Checks that values saved through AppPreferences survive a simulated process restart: once
 * ProcessMemory.forget drops StorageManager's in-memory cache, reads must come from what
 * StorageCodec wrote. forget runs before and after each test, so no test starts with a cache that
 * another filled. The reference data comes from the replacement server, so the stored object holds
 * real categories and languages.
 */
package com.alnovo.android.base_library.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.alnovo.android.base_library.network.api.ApiClient;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.network.ApiRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What the app stores through StorageManager on StorageCodec is there again in a new process. */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Before
    @After
    public void forget() {
        ProcessMemory.forget();
    }

    @Test
    public void storedValuesAndStringsComeBackAfterARestart() {
        // Fetches and parses the reference data synchronously, giving a full object to store.
        CategoriesAndLanguages fetched = RequestJsonBuilder.parseCategoriesAndLanguages(
                ApiClient.execute(ApiRequests.getReferenceData(), "referenceData").body);
        AppPreferences.saveCategoriesAndLanguages(fetched);
        AppPreferences.saveCredentials("mila@example.com", "secret4");
        // The saves may finish in the background, so settle runs before the cache is dropped and
        // the reload reads what was written.
        AppTestSupport.settle();

        ProcessMemory.forget();
        final List<Object> loaded = new ArrayList<>();
        // The result arrives through a callback; the test records whether it ran on the main
        // thread and the object itself.
        AppPreferences.loadCategoriesAndLanguages(new AppPreferences.ResultCallback<CategoriesAndLanguages>() {
            @Override
            public void onResult(CategoriesAndLanguages result) {
                loaded.add(Looper.myLooper() == Looper.getMainLooper());
                loaded.add(result);
            }
        });
        AppTestSupport.settle();
        assertEquals(true, loaded.get(0));
        CategoriesAndLanguages back = (CategoriesAndLanguages) loaded.get(1);
        // A different instance with equal content shows it was decoded from storage, not handed
        // back from memory.
        assertNotSame(fetched, back);
        assertEquals(fetched.getCategories().size(), back.getCategories().size());
        assertEquals(fetched.getCategories().get(1).getNameEn(), back.getCategories().get(1).getNameEn());
        assertEquals(fetched.getLanguages().get(2).getName(), back.getLanguages().get(2).getName());
        assertArrayEquals(new String[]{"mila@example.com", "secret4"}, AppPreferences.getCredentials());
    }

    @Test
    public void clearingForgetsAlsoTheValuesKeptWithoutCaching() {
        // Stored with the third argument false, the id is kept without caching; clearPreferences
        // must remove it too, as the null read after settle shows.
        StorageManager.putString("deviceID", "device-1", false); // as initDeviceId keeps the id
        assertEquals("device-1", AppPreferences.getDeviceId());

        AppPreferences.clearPreferences();
        AppTestSupport.settle();
        assertNull(AppPreferences.getDeviceId());
    }
}

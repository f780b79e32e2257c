/*
 * Checks that the category grid shows the server's categories in the chosen language with their
 * downloaded icons, that a downloaded icon is found again without the server, and that tapping a
 * category opens its services with a visit holding that category and no services yet. The language
 * sits in app storage shared between tests and is cleared after each.
 */
package com.alnovo.go_beauty_client.ui.main.order.category;

import static com.alnovo.go_beauty_client.AppTestSupport.*;
import static com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.main.order.services.ServiceSelectionFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /** The storage keeps values in memory across tests; the next test starts without a language. */
    @After
    public void forgetLanguage() {
        AppSettings.setLanguage(null);
    }

    @Test
    public void theServersCategoriesShowInTheChosenLanguageWithIconsAndATapOpensItsServices() throws Exception {
        // Set before the login, so the first load of categories already uses it.
        AppSettings.setLanguage("bg");
        FragmentActivity main = openOrder("category1@example.com");

        String screen = screen(main);
        for (String name : new String[]{"Коса", "Маникюр и педикюр", "Грим", "Масаж"}) {
            assertTrue(name + " in\n" + screen, screen.contains("\"" + name + "\""));
        }
        RecyclerView grid = main.findViewById(R.id.rvServiceType);
        // Child 2 is the third cell of the grid; waitUntil polls until the downloaded bitmap's
        // centre pixel has the expected colour.
        ImageView icon = grid.getChildAt(2).findViewById(R.id.ivServiceIcon);
        waitUntil(() -> centreColour(icon) == 0xFFE65100); // icon-makeup's colour
        assertEquals(0xFFE65100, centreColour(icon));
        // the downloaded icon is kept where the next load finds it without the server
        String served = ImageVisitHelper.urlPrefix;
        ImageView again = new ImageView(main);
        try {
            ImageVisitHelper.urlPrefix = served + "gone/";
            ImageVisitHelper.loadImage("icon-makeup", again, 0);
            waitUntil(() -> centreColour(again) == 0xFFE65100);
        } finally {
            ImageVisitHelper.urlPrefix = served;
        }
        assertEquals(0xFFE65100, centreColour(again));

        tap(main, "Грим");

        assertTrue(shown(main) instanceof ServiceSelectionFragment);
        screen = screen(main);
        assertTrue(screen, screen.contains("\"Дневен грим\"") && screen.contains("\"Официален грим\""));
        Visit visit = visit(main);
        assertEquals("3", visit.getCategory().getId());
        // Only the category is set when the services screen opens; services stay null until
        // chosen.
        assertNull(visit.getServices());
    }
}

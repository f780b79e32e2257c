/*
 * Opens a favourite specialist's details from the favourites list and checks the page against the
 * backend's favourites answer and fixed seed text. It then toggles the heart twice and starts an
 * order from a category row. The favourite is added on the server before the main activity starts,
 * so the list loads it. heartIcon tells the drawn heart by the resource its drawable was created
 * from.
 */
package com.alnovo.go_beauty_client.ui.main.specialist;

import static com.alnovo.go_beauty_client.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.order.services.ServiceSelectionFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.ClientCalls;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialistDetailsTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    private static int heartIcon(Activity main) {
        // Robolectric's drawable shadow records the source resource id, which the asserts compare
        // with R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(R.id.ivFavourite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheSpecialistAndTheHeartAndOrderButtonWork() throws Exception {
        String email = "specialist1@example.com";
        Activity login = AppTestSupport.launchLoggedIn(email, "secret1").get();
        ClientCalls.addFavorite(email, "secret1", "sp1");
        Activity main = AppTestSupport.startNext(login);
        main.findViewById(R.id.menuFavorites).performClick();
        AppTestSupport.settle();
        // Layout is forced twice: first so the favourites list creates its row, then so the
        // details page creates its category rows.
        ClientCalls.layout(main.findViewById(R.id.mainContainer));
        ((RecyclerView) main.findViewById(R.id.rvFavorites)).getChildAt(0).findViewById(R.id.llSpecialistDetails).performClick();
        AppTestSupport.settle();
        ClientCalls.layout(main.findViewById(R.id.mainContainer));
        // Rating and rating count are read from the server's favourites answer, so the expected
        // text follows whatever the seed holds.
        JsonObject sp1 = AppTestSupport.call("GET", "clients/v1.0/favorites", AppTestSupport.session(email, "secret1"), null)
                .getAsJsonArray().get(0).getAsJsonObject();
        View screen = main.findViewById(R.id.mainContainer);

        assertEquals("Мария Иванова", text(screen, R.id.tvSpecialistName));
        // Both expected strings are formatted through the app's own resources with those values.
        assertEquals(main.getString(R.string.specialists_rating_details, sp1.get("rating").getAsDouble()), text(screen, R.id.tvRating));
        assertEquals(main.getString(R.string.specialists_rating_details_of, sp1.get("ratingCount").getAsInt()), text(screen, R.id.tvRatingOf));
        assertTrue(main.findViewById(R.id.llStars).isShown());
        assertEquals("L'Oréal Professionnel", text(screen, R.id.tvProducts));
        assertEquals("Фризьор и гримьор с 10 години опит.", text(screen, R.id.tvBiography));
        // The join date is shown in day.month.year form.
        assertEquals("With us since 10.05.2019", text(screen, R.id.tvSpecialistFromDate));
        RecyclerView categories = main.findViewById(R.id.rvCategory);
        assertEquals("Hair", ((TextView) categories.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals("Make-up", ((TextView) categories.getChildAt(1).findViewById(R.id.tvCategoryName)).getText().toString());
        // The specialist starts as a favourite, so the filled heart is drawn.
        assertEquals(R.drawable.favourite_added, heartIcon(main));

        // The first click removes the favourite on the server and empties the heart, and the
        // second makes sp1 the only favourite again.
        main.findViewById(R.id.ivFavourite).performClick();
        AppTestSupport.settle();
        assertEquals(0, AppTestSupport.server.user(email).getAsJsonArray("favorites").size());
        assertEquals(R.drawable.favourite_empty, heartIcon(main));
        main.findViewById(R.id.ivFavourite).performClick();
        AppTestSupport.settle();
        assertEquals("[\"sp1\"]", AppTestSupport.server.user(email).getAsJsonArray("favorites").toString());
        assertEquals(R.drawable.favourite_added, heartIcon(main));

        // ordering make-up from here starts the order with this specialist
        categories.getChildAt(1).findViewById(R.id.btnOrder).performClick();
        AppTestSupport.settle();
        Fragment shown = AppTestSupport.shown(main);
        assertEquals(ServiceSelectionFragment.class, shown.getClass());
        // The order receives the Visit as the parcelable argument visit, carrying the second row's
        // category id, 3, and sp1 as provider.
        Visit visit = shown.getArguments().getParcelable("visit");
        assertEquals("3", visit.getCategory().getId());
        assertEquals("sp1", visit.getProvider().getId());
    }
}

/*
 * Checks the favourites screen. openFavorites starts the main activity from a finished login,
 * opens Favorites and forces a layout so rows exist. One test expects a favourite added on the
 * server to appear as a row without a heart and to open the specialist. The other starts empty,
 * adds a favourite on the server, then calls the pull-to-refresh listener directly.
 */
package com.alnovo.go_beauty_client.ui.main.specialists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSpecialistsTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    private static Activity openFavorites(Activity login) throws Exception {
        Activity main = AppTestSupport.startNext(login);
        main.findViewById(R.id.menuFavorites).performClick();
        AppTestSupport.settle();
        ClientCalls.layout(main.findViewById(R.id.mainContainer));
        return main;
    }

    @Test
    public void favouritesFromTheServerOpenTheSpecialist() throws Exception {
        Activity login = AppTestSupport.launchLoggedIn("favorites1@example.com", "secret1").get();
        ClientCalls.addFavorite("favorites1@example.com", "secret1", "sp1");
        Activity main = openFavorites(login);

        RecyclerView list = main.findViewById(R.id.rvFavorites);
        // One favourite gives one adapter item, and in this list the row's heart is GONE.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Мария Иванова", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ivFavourite).getVisibility());

        // The row's details area opens the specialist page, whose name view is then read from the
        // activity.
        row.findViewById(R.id.llSpecialistDetails).performClick();
        AppTestSupport.settle();
        assertEquals("Мария Иванова", ((TextView) main.findViewById(R.id.tvSpecialistName)).getText().toString());
    }

    @Test
    public void noFavouritesShowTheEmptyViewAndPullingRefreshes() throws Exception {
        Activity login = AppTestSupport.launchLoggedIn("favorites2@example.com", "secret1").get();
        Activity main = openFavorites(login);

        RecyclerView list = main.findViewById(R.id.rvFavorites);
        assertTrue(main.findViewById(R.id.emptyView).isShown());
        assertEquals(View.GONE, list.getVisibility());

        // a favourite added elsewhere appears when the user pulls the screen down
        ClientCalls.addFavorite("favorites2@example.com", "secret1", "sp2");
        // SwipeRefreshLayout keeps its listener in the private field mListener, and reflection
        // reads it so onRefresh runs as it would after a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainerList))).onRefresh();
        AppTestSupport.settle();
        // Layout is forced again because the list was GONE when last laid out, so it has no rows
        // yet.
        ClientCalls.layout(main.findViewById(R.id.mainContainer));

        assertTrue(list.isShown());
        // After the refresh the list shows and swipeContainerEmpty is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.swipeContainerEmpty).getVisibility());
        assertEquals("Елена Петрова", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }
}

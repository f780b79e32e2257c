/*
 * Robolectric tests of MainActivity: the drawer header and where each drawer item leads, back
 * handling while the drawer is open, switching language from the profile, and logging out. The
 * drawer slides in and out, so pickFromDrawer and frames advance the main looper and draw the
 * window until the motion ends before checking isDrawerOpen. registerWithPicture creates the user
 * directly on the backend and saves the credentials. A plain launch then logs in as that user.
 * startNext is given an activity and returns the activity that activity started, which lets a test
 * follow a restart or a hand-off to the login screen.
 */
package com.alnovo.go_beauty_client.ui.main;

import static com.alnovo.go_beauty_client.AppTestSupport.shown;
import static com.alnovo.go_beauty_client.AppTestSupport.text;
import static com.alnovo.go_beauty_client.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.login.LanguageFragment;
import com.alnovo.go_beauty_client.ui.login.LoginActivity;
import com.alnovo.go_beauty_client.ui.main.menu.ContactFragment;
import com.alnovo.go_beauty_client.ui.main.menu.InviteFragment;
import com.alnovo.go_beauty_client.ui.main.order.category.CategoryFragment;
import com.alnovo.go_beauty_client.ui.main.order.visits.VisitsFragment;
import com.alnovo.go_beauty_client.ui.main.pageinfo.PageInfoFragment;
import com.alnovo.go_beauty_client.ui.main.profile.EditProfileFragment;
import com.alnovo.go_beauty_client.ui.main.profile.ProfileFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.FavoriteSpecialistsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts the backend once for all tests in the class.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void drawerShowsTheUserAndEachItemOpensItsScreenAndClosesTheDrawer() throws Exception {
        // Registers on the backend and saves the log in, so the plain launch below opens the main
        // screen as this user.
        registerWithPicture("drawer@example.com", "secret1", "avatar-1");
        Activity main = AppTestSupport.startNext(AppTestSupport.launch().get());
        final ImageView headerAvatar = main.findViewById(R.id.menuFragment).findViewById(R.id.ivAvatar);
        // Waits for the header picture's centre pixel to reach the picture's colour before the
        // name and colour are checked.
        waitUntil(() -> AppTestSupport.centreColour(headerAvatar) == 0xFF1565C0); // avatar-1's colour

        assertEquals("Ana Petrova", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        assertEquals(0xFF1565C0, AppTestSupport.centreColour(headerAvatar));
        // Pairs each drawer item id with the fragment it must show; tapping the avatar leads to
        // the profile editor.
        Object[][] items = {{R.id.menuAccount, ProfileFragment.class}, {R.id.menuRequest, CategoryFragment.class},
                {R.id.menuHistory, VisitsFragment.class}, {R.id.menuFavorites, FavoriteSpecialistsFragment.class},
                {R.id.menuContact, ContactFragment.class}, {R.id.menuInvite, InviteFragment.class},
                {R.id.menuFAQ, PageInfoFragment.class}, {R.id.ivAvatar, EditProfileFragment.class}};
        // Company is checked on its own because it starts FlutterActivity instead of showing a
        // fragment.
        pickFromDrawer(main, R.id.menuCompany);
        assertEquals(FlutterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (Object[] item : items) {
            // The ids are stored as Object, so each is cast back to Integer and unboxed for the
            // int parameter.
            pickFromDrawer(main, (Integer) item[0]);
            assertEquals(item[1], shown(main).getClass());
        }
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("drawer-back@example.com", "secret1").get());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.ivMenu).performClick();
        // The drawer opens with an animation, so frames are run before isDrawerOpen reflects where
        // it ended.
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second one finishes the activity.
        main.onBackPressed();
        frames(main);

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageChosenInTheProfileIsStoredAndTheLabelsAndCategoriesComeInIt() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("language@example.com", "secret1").get());
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.tvEditLanguage).performClick();
        AppTestSupport.settle();

        // Choosing a language stores it, and the activity finishes to restart in that language.
        main.findViewById(R.id.llBulgarian).performClick();
        AppTestSupport.settle();

        assertEquals("bg", AppPreferences.getLanguage());
        assertTrue(main.isFinishing());
        // The activity started by the finishing one is the restarted main screen.
        Activity restarted = AppTestSupport.startNext(main);
        assertEquals(MainActivity.class, restarted.getClass());
        assertEquals("Моят профил", text(restarted, R.id.menuAccount));
        // After the restart the language screen is shown again, with the selected mark on the
        // chosen language.
        assertTrue(shown(restarted) instanceof LanguageFragment);
        assertEquals(R.drawable.ic_selected_language,
                shadowOf(((ImageView) restarted.findViewById(R.id.ivBg)).getDrawable()).getCreatedFromResId());
        // Back from the language screen goes to the profile.
        restarted.onBackPressed();
        AppTestSupport.settle();
        assertTrue(shown(restarted) instanceof ProfileFragment);
        restarted.findViewById(R.id.menuRequest).performClick();
        AppTestSupport.settle();
        // The categories come from the backend in the chosen language; describe's text holds the
        // quoted title.
        assertTrue(AppTestSupport.describe(restarted.findViewById(R.id.mainContainer)).contains("\"Маникюр и педикюр\""));

        // Runs the same three taps with English; the restart below then shows English labels.
        for (int id : new int[]{R.id.menuAccount, R.id.tvEditLanguage, R.id.llEnglish}) {
            restarted.findViewById(id).performClick();
            AppTestSupport.settle();
        }
        assertEquals("My account", text(AppTestSupport.startNext(restarted), R.id.menuAccount));
    }

    @Test
    public void logOutEndsTheSessionAndLandsOnTheLoginForm() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("logout@example.com", "secret1").get());
        // The session id is kept so the backend can be asked about it after logging out: 200
        // before, 401 after.
        String session = StorageManager.getSessionId();
        assertEquals(200, AppTestSupport.status("GET", "clients/v1.0/categories", session, null));

        main.findViewById(R.id.tvLogout).performClick();
        AppTestSupport.settle();

        assertTrue(main.isFinishing());
        Activity login = AppTestSupport.startNext(main);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        // The login form does not go on to start another activity, since the saved credentials
        // were removed.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The first element of the credentials array is null once they are removed.
        assertNull(AppPreferences.getCredentials()[0]);
        assertEquals(401, AppTestSupport.status("GET", "clients/v1.0/categories", session, null));
    }

    /** Opens the drawer with the menu button, taps the item and checks that the drawer closed. */
    private static void pickFromDrawer(Activity main, int item) {
        // Each pick opens the drawer with the menu button, so the item views can be clicked.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.ivMenu).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The item is looked up inside the drawer's menu fragment, so ivAvatar resolves to the
        // header picture.
        main.findViewById(R.id.menuFragment).findViewById(item).performClick();
        // settle handles the click's work, then frames runs the closing slide before the check.
        AppTestSupport.settle();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Draws the window frame by frame for 0.8 s (a full slide takes 512 ms), as the device does while the drawer moves. */
    static void frames(Activity activity) {
        // A 10 × 10 bitmap serves only as a target for drawing; its size does not matter for the
        // animation.
        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            // Each step advances the main looper by 16 ms, about one frame at 60 per second, and
            // then draws. Animations that move on drawing advance the same way, and 50 steps come
            // to 800 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(screen));
        }
    }

    /** Registers a user whose profile picture is a resource the backend already holds, and stores the log in. */
    public static void registerWithPicture(String email, String password, String pictureId) throws Exception {
        // The email and password go into the JSON unescaped, so they must not hold quotes or
        // backslashes.
        String body = "{\"name\":\"Ana Petrova\",\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"phone\":\"0888123456\",\"profilePictureId\":\"" + pictureId + "\"}";
        // Registering needs no session, so null is passed and status 200 is expected.
        assertEquals(200, AppTestSupport.status("POST", "clients/v1.0/users", null, body));
        // These saved credentials are what a later launch uses to log in.
        AppPreferences.saveCredentials(email, password);
    }
}

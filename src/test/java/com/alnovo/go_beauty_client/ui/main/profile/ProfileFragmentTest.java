/*
 * Checks the account screen for a user registered with a picture. It waits until the avatar shows
 * the picture's colour and the background holds a bitmap. Then it checks the name, the version
 * line and the blurred copy, and follows the card, edit-profile and language entries.
 */
package com.alnovo.go_beauty_client.ui.main.profile;

import static com.alnovo.go_beauty_client.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.login.LanguageFragment;
import com.alnovo.go_beauty_client.ui.main.MainActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void profileShowsTheUserWithABlurredAvatarBackgroundAndOpensItsEntries() throws Exception {
        // registerWithPicture comes from MainActivityTest and attaches the picture avatar-1, on
        // which the colour checks depend.
        MainActivityTest.registerWithPicture("profile@example.com", "secret1", "avatar-1");
        Activity main = AppTestSupport.startNext(AppTestSupport.launch().get());
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        final View screen = main.findViewById(R.id.mainContainer);
        final ImageView avatar = screen.findViewById(R.id.ivAvatar);
        final ImageView background = screen.findViewById(R.id.ivAvatarBkg);
        // Both images load asynchronously, so the test waits for the background bitmap and the
        // avatar colour before reading either.
        AppTestSupport.waitUntil(() -> background.getDrawable() instanceof BitmapDrawable
                && AppTestSupport.centreColour(avatar) == 0xFF1565C0);

        assertEquals("Ana Petrova", ((TextView) screen.findViewById(R.id.tvUserName)).getText().toString());
        // The year is read at run time, so the line must end with the current calendar year.
        assertEquals("Version 3.0 © " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) screen.findViewById(R.id.tvAppVersion)).getText().toString());
        // avatar-1 is plain #1565C0; the background gets Blurry's own copy, drawn through its colour veil
        Bitmap picture = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(0xFF1565C0, AppTestSupport.centreColour(avatar));
        // assertNotSame compares identity, so it shows that the background holds a separate
        // bitmap, not different pixels.
        assertNotSame(picture, blurred);
        // The shadow's description records how the bitmap was drawn, and the filter name shows
        // that a colour filter took part.
        assertTrue(shadowOf(blurred).getDescription().contains("PorterDuffColorFilter"));

        screen.findViewById(R.id.tvEditCard).performClick();
        // The started intent is only inspected and is never run.
        assertEquals(FlutterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.tvEditProfile).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof EditProfileFragment);
        // Back returns to the profile before the language entry is clicked.
        main.onBackPressed();
        AppTestSupport.settle();
        main.findViewById(R.id.tvEditLanguage).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof LanguageFragment);
    }
}

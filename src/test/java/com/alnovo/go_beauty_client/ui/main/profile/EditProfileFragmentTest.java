/*
 * Exercises the edit-profile screen against the test backend. Each test logs in, reaches the
 * editor through openEditProfile, types into fields with type and presses save. It then waits with
 * settle and checks both the views and the user record the server holds. The tests cover name,
 * email and phone edits, refusals made on the device or by the server, the unsaved-changes dialog
 * on back, avatar upload and password changes. pickPhoto feeds a generated image through the
 * gallery-result path and blocks until the server's user has a picture id.
 */
package com.alnovo.go_beauty_client.ui.main.profile;

import static com.alnovo.go_beauty_client.AppTestSupport.shown;
import static com.alnovo.go_beauty_client.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Changing the email moves the server record to the new address, which then holds the new name
     * and phone.
     */
    @Test
    public void changedNameEmailAndPhoneAreSavedOnTheServerAndKept() throws Exception {
        Activity main = openEditProfile("edit@example.com");

        type(main, R.id.tvUserName, "Ana Ivanova");
        type(main, R.id.etMail, "edit-new@example.com");
        type(main, R.id.etPhone, "0899000111");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();

        assertEquals(main.getString(R.string.msg_profile_saved), ShadowToast.getTextOfLatestToast());
        JsonObject stored = AppTestSupport.server.user("edit-new@example.com");
        assertEquals("Ana Ivanova", stored.get("name").getAsString());
        assertEquals("0899000111", stored.get("phone").getAsString());
        // The old address no longer finds a user, so the record was renamed rather than copied.
        assertNull(AppTestSupport.server.user("edit@example.com"));
        // tvName is looked up on the whole activity and must already show the saved name.
        assertEquals("Ana Ivanova", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // With the changes saved, back goes straight to ProfileFragment, which shows the new name.
        main.onBackPressed();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Ana Ivanova", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void emptyOrTakenFieldsAreRefusedAndLeavingWithEditsAsksFirst() throws Exception {
        // A second account owns the address typed later, so the server must refuse that change as
        // taken.
        AppTestSupport.registerUser("Other", "taken.profile@example.com", "secret1");
        Activity main = openEditProfile("refused@example.com");

        // Blanked name and phone fields each get err_empty_field after save.
        type(main, R.id.tvUserName, "");
        type(main, R.id.etPhone, "");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        assertEquals(main.getString(R.string.err_empty_field), field(main, R.id.tvUserName).getError().toString());
        assertEquals(main.getString(R.string.err_empty_field), field(main, R.id.etPhone).getError().toString());

        type(main, R.id.tvUserName, "Ana Ivanova");
        type(main, R.id.etPhone, "0888123456");
        type(main, R.id.etMail, "taken.profile@example.com");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        // The taken-email error is not attached to a field, so describe searches the window's
        // whole view tree for its text.
        assertTrue(AppTestSupport.describe(main.getWindow().getDecorView()).contains(main.getString(R.string.err_register_email_exist)));
        // Both accounts keep their names, so the refused save changed nothing on the server.
        assertEquals("Ana Petrova", AppTestSupport.server.user("refused@example.com").get("name").getAsString());
        assertEquals("Other", AppTestSupport.server.user("taken.profile@example.com").get("name").getAsString());

        // The form still holds the refused edits, so back asks first: No keeps the editor, and Yes
        // leaves for ProfileFragment.
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.unsaved_profile_data), ((TextView) ask.findViewById(R.id.tvDialogMessage)).getText().toString());
        ask.findViewById(R.id.btnNo).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof EditProfileFragment);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void newPhotoIsUploadedAndKeptOnTheProfile() throws Exception {
        Activity main = openEditProfile("photo@example.com");
        // pickPhoto returns only once the server's user record holds a non-null picture id.
        String pictureId = pickPhoto(main, "photo@example.com", false);
        // The uploaded image is then served as a resource under that id.
        assertEquals(200, AppTestSupport.status("GET", "v1.0/resources/" + pictureId, null, null));
        // A copy is kept in the app's files directory under avatar, named by the picture id.
        assertTrue(new File(new File(main.getFilesDir(), "avatar"), pictureId).exists());
        final ImageView header = main.findViewById(R.id.menuFragment).findViewById(R.id.ivAvatar);
        // The menu header's avatar updates asynchronously, so the test waits until its centre
        // pixel is the black that was picked.
        AppTestSupport.waitUntil(() -> AppTestSupport.centreColour(header) == 0xFF000000);
        assertEquals(0xFF000000, AppTestSupport.centreColour(header));
    }

    @Test
    public void aPhotoPickedBeforeTheAvatarIsLaidOutIsUploadedAndAnAnswerWithoutIdKeepsTheFile() throws Exception {
        Activity main = openEditProfile("photo0@example.com");
        // With unmeasured set, the avatar has zero size when the result arrives, and the upload
        // must still happen.
        pickPhoto(main, "photo0@example.com", true);

        File kept = new File(main.getCacheDir(), "kept.png");
        assertTrue(kept.createNewFile());
        // Runs the task's final step directly with an answer that has no id, and the file handed
        // to the task must survive it.
        new ProfileViewModel().new AvatarUploadTask(null, 273, kept).inTheEndOfDoInBackground(new ApiResponse("{}", 200));
        assertTrue(kept.exists());
    }

    /** Picks a black photo from the gallery and waits until the server has it; returns its id. */
    private static String pickPhoto(Activity main, String email, boolean unmeasured) throws Exception {
        // Granted before the click, so the pick flow runs with read access to storage.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(main.getCacheDir(), "picked.png");
        // A 64 by 64 opaque black bitmap saved as PNG at quality 100 gives a centre colour the
        // later checks can match exactly.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000); // black, which a JPEG keeps exactly
        try (OutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The editor's avatar is found under mainContainer, because the menu header has an
        // ivAvatar of its own.
        View avatar = main.findViewById(R.id.mainContainer).findViewById(R.id.ivAvatar);
        avatar.performClick();
        // Clicking the avatar opens a chooser, and btnImage starts a pick-for-result intent that
        // Robolectric records without running it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImage).performClick();
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        if (unmeasured) avatar.layout(0, 0, 0, 0); // as after a recreation while the gallery was open
        // Returns the recorded intent with RESULT_OK and a file URI, as a gallery would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload runs in the background, so the server is polled until profilePictureId exists
        // and is not JSON null.
        AppTestSupport.waitUntil(() -> AppTestSupport.server.user(email).has("profilePictureId")
                && !AppTestSupport.server.user(email).get("profilePictureId").isJsonNull());
        return AppTestSupport.server.user(email).get("profilePictureId").getAsString();
    }

    @Test
    public void goodPasswordChangeReachesTheServerAndIsStored() throws Exception {
        Activity main = openEditProfile("password@example.com");

        // Current, new and repeated passwords are typed together, and a single save sends the
        // change.
        type(main, R.id.etPass, "secret1");
        type(main, R.id.etPassNew, "secret2");
        type(main, R.id.etPassRepeat, "secret2");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();

        // The server, the second slot of the stored credentials and the cleared new-password field
        // all reflect the change.
        assertEquals("secret2", AppTestSupport.server.user("password@example.com").get("password").getAsString());
        assertEquals("secret2", AppPreferences.getCredentials()[1]);
        assertEquals("", field(main, R.id.etPassNew).getText().toString());
    }

    @Test
    public void wrongCurrentPasswordOrDifferentRepeatIsRefusedHereOrByTheServer() throws Exception {
        Activity main = openEditProfile("password-refused@example.com");

        // A wrong current password is flagged on etPass only, and the matching repeat gets no
        // error.
        type(main, R.id.etPass, "wrong");
        type(main, R.id.etPassNew, "secret2");
        type(main, R.id.etPassRepeat, "secret2");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        assertEquals(main.getString(R.string.error_wrong_password), field(main, R.id.etPass).getError().toString());
        assertNull(field(main, R.id.etPassRepeat).getError());

        // With the current password right but a different repeat, only etPassRepeat is flagged and
        // the etPass error is cleared.
        type(main, R.id.etPass, "secret1");
        type(main, R.id.etPassRepeat, "secret3");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        assertNull(field(main, R.id.etPass).getError());
        assertEquals(main.getString(R.string.error_not_same_password), field(main, R.id.etPassRepeat).getError().toString());

        // Neither refusal changed the password held on the server.
        assertEquals("secret1", AppTestSupport.server.user("password-refused@example.com").get("password").getAsString());

        // changed meanwhile on another device: the stored password no longer matches on the server
        assertEquals(200, AppTestSupport.status("POST", "clients/v1.0/users/password-refused@example.com/change-password",
                StorageManager.getSessionId(), "{\"oldPassword\":\"secret1\",\"newPassword\":\"elsewhere\"}"));
        // The form now passes the device's checks, but the server holds a different old password,
        // so its refusal appears in the window and neither password changes.
        type(main, R.id.etPassRepeat, "secret2");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.describe(main.getWindow().getDecorView()).contains(main.getString(R.string.error_wrong_password)));
        assertEquals("elsewhere", AppTestSupport.server.user("password-refused@example.com").get("password").getAsString());
        assertEquals("secret1", AppPreferences.getCredentials()[1]);
    }

    /**
     * Logs in with secret1, which the password tests rely on, then opens Account and then Edit
     * profile, settling after each click.
     */
    private static Activity openEditProfile(String email) throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn(email, "secret1").get());
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.tvEditProfile).performClick();
        AppTestSupport.settle();
        return main;
    }

    /**
     * Searches only under mainContainer, so ids that other parts of the activity also use resolve
     * to the editor's fields.
     */
    private static EditText field(Activity main, int id) {
        return main.findViewById(R.id.mainContainer).findViewById(id);
    }
}

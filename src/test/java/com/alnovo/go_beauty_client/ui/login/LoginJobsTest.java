/*
 * Drives the login area from the launcher against the test backend: version check, language
 * choice, log in, automatic log in, registration, password reset and the discount offer.
 * AppTestSupport.launch starts the launcher activity, and startNext builds whichever activity it
 * started, so each step follows the app's own chain of intents, while clicks and typing go through
 * the real views. The backend lives for the whole JVM, so the version pair is reset to the seed
 * before and after every test, and the tests register distinct e-mail addresses. Helpers at the
 * end open the form, fill in registration, pick a photo through a simulated gallery, register a
 * store app for the update link, and read field errors, dialog text and snackbars.
 */
package com.alnovo.go_beauty_client.ui.login;

import static com.alnovo.go_beauty_client.AppTestSupport.click;
import static com.alnovo.go_beauty_client.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovo.android.base_library.ui.versions.UpdateActivity;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

/** The login area's jobs, from the launcher against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The data of the intent the update button must start.
     */
    private static final String STORE_URL = "market://details?id=com.alnovo.go_beauty";

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** The backend lives as long as the JVM: each test starts and leaves it with the seed's versions. */
    @Before
    @After
    public void seedVersions() {
        // With the seed pair (15, 17) no update screen or dialog appears, so the other tests go
        // straight to the language screen or to log in.
        AppTestSupport.server.setVersions(15, 17);
    }

    // ---- 1. version check ----

    @Test
    public void forcedUpdateOpensTheUpdateScreenWhoseButtonOpensTheUpdateUrl() throws Exception {
        // Raising the first number to 18 as well turns the optional offer of (15, 18) into a
        // forced update: the launcher starts UpdateActivity and never shows the language screen.
        AppTestSupport.server.setVersions(18, 18);
        Activity login = AppTestSupport.launch().get();

        Activity update = AppTestSupport.startNext(login);
        assertEquals(UpdateActivity.class, update.getClass());
        assertNull("no language screen, no log in", login.findViewById(R.id.tvEnglish));

        // An activity is registered for the store URL before the button is pressed, so the view
        // intent resolves.
        installStore();
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals(STORE_URL, shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionalUpdateLetsTheUserGoOnOrUpdateAndGoOnOnReturn() throws Exception {
        AppTestSupport.server.setVersions(15, 18);
        Activity later = AppTestSupport.launchLoggedIn("later@example.com", "secret1").get();
        // With (15, 18) the update is only offered: a dialog shows and nothing starts until the
        // user answers.
        assertNull(shadowOf(later).getNextStartedActivity());
        // The negative button means "go on", and MainActivity follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle();
        assertEquals(MainActivity.class, AppTestSupport.startNext(later).getClass());

        installStore();
        ActivityController<? extends Activity> controller = AppTestSupport.launch();
        Activity update = controller.get();
        // The positive button opens the store page, and the launcher then waits instead of moving
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertEquals(STORE_URL, shadowOf(update).getNextStartedActivity().getDataString());
        assertNull("waits for the user's return", shadowOf(update).getNextStartedActivity());
        // Pausing and resuming plays the user's return from the store, which lets the launcher
        // continue to MainActivity.
        controller.pause().resume();
        AppTestSupport.settle();
        assertEquals(MainActivity.class, AppTestSupport.startNext(update).getClass());
    }

    // ---- 2. language ----

    @Test
    public void pickingALanguageRestartsIntoTheLoginFormAndRequestsCarryIt() throws Exception {
        Activity first = AppTestSupport.launch().get();
        // Picking Bulgarian finishes the first screen, stores "bg" and starts the login screen
        // with LOGOUT set, whose texts then come out in Bulgarian.
        click(first, R.id.tvBulgarian);
        Activity login = AppTestSupport.startNext(first);

        assertTrue(first.isFinishing());
        assertTrue(login.getIntent().getBooleanExtra("LOGOUT", false));
        assertEquals("bg", AppPreferences.getLanguage());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertEquals("Вход", AppTestSupport.text(login, R.id.btnLogin));

        click(login, R.id.btnRegister);
        click(login, R.id.btnTerms);
        // The terms dialog, opened from the registration form, shows its Bulgarian text;
        // dialogText trims the surrounding whitespace.
        assertEquals("Услугите се заявяват през приложението и се заплащат с карта.", dialogText(R.id.tvGDPRContent));
    }

    // ---- 3. log in from the form ----

    @Test
    public void logInFromTheFormOpensMainWithTheUsersName() throws Exception {
        AppTestSupport.registerUser("Mira Ivanova", "mira@example.com", "secret1");
        Activity login = openLoginForm();
        type(login, R.id.etMail, "mira@example.com");
        type(login, R.id.etPass, "secret1");
        click(login, R.id.btnLogin);

        Activity main = AppTestSupport.startNext(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Mira Ivanova", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void logInFormRejectsBadInputAndAWrongPassword() throws Exception {
        AppTestSupport.registerUser("Nia Stoeva", "nia@example.com", "secret1");
        Activity login = openLoginForm();
        EditText mail = login.findViewById(R.id.etMail);

        // An empty address, then one the check rejects, both get err_mail on the field; no
        // snackbar shows, so no request was answered.
        type(login, R.id.etPass, "secret1");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.err_mail), mail.getError().toString());
        type(login, R.id.etMail, "nia@example");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.err_mail), mail.getError().toString());
        assertNull("nothing sent", snackbar(login));

        type(login, R.id.etMail, "nia@example.com");
        // A well-formed address with a wrong password reaches the server: its refusal shows in a
        // snackbar, the form stays and no activity starts.
        type(login, R.id.etPass, "wrong");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.err_wrong_login), snackbar(login));
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- 4. auto log in ----

    @Test
    public void storedCredentialsLogInWithoutTheForm() throws Exception {
        Activity login = AppTestSupport.launchLoggedIn("auto@example.com", "secret1").get();

        // launchLoggedIn stores credentials, so the launcher logs in without ever inflating the
        // form.
        assertNull(login.findViewById(R.id.etMail));
        Activity main = AppTestSupport.startNext(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Ana Petrova", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void anExpiredSessionLogsInAgainAndTheRequestSucceeds() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("expired@example.com", "secret1").get());
        // The session expires on the server only after MainActivity opened, so the history request
        // meets an expired session.
        AppTestSupport.server.expireSessions("expired@example.com");

        click(main, R.id.menuHistory);
        // The empty-list text with no snackbar shows the app logged in again and repeated the
        // request instead of reporting an error.
        assertEquals(main.getString(R.string.lbl_empty_visitations_pending),
                ((TextView) main.findViewById(R.id.emptyView)).getText().toString());
        assertNull(snackbar(main));
    }

    // ---- 5. register ----

    @Test
    public void registerWithAPhotoGoesThroughTheDiscountToMainAsANewUser() throws Exception {
        // The address is taken first, so the first registration attempt must fail as a duplicate.
        AppTestSupport.registerUser("Taken", "taken@example.com", "secret1");
        Activity login = openLoginForm();
        click(login, R.id.btnRegister);
        click(login, R.id.btnPrivacy);
        assertEquals("We keep only the data needed to carry out orders.", dialogText(R.id.tvGDPRContent));
        ShadowDialog.getLatestDialog().dismiss();

        String photoId = pickPhoto(login);
        fillRegisterForm(login, "taken@example.com");
        click(login, R.id.llDob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so Calendar.MAY (4) with day 17 shows as
        // "1994-05-17".
        picker.updateDate(1994, Calendar.MAY, 17);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertEquals("1994-05-17", AppTestSupport.text(login, R.id.tvDate));
        click(login, R.id.btnRegister);
        // The form keeps its values after the duplicate error, so only the e-mail is changed
        // before the retry.
        assertEquals(login.getString(R.string.err_register_email_exist), snackbar(login));

        type(login, R.id.etMail, "vera@example.com");
        click(login, R.id.btnRegister);
        // The stored user joins first and last name and keeps the uploaded photo's id and the
        // chosen birth date.
        JsonObject stored = AppTestSupport.server.user("vera@example.com");
        assertEquals("Vera Koleva", stored.get("name").getAsString());
        assertEquals(photoId, stored.get("profilePictureId").getAsString());
        assertEquals("1994-05-17", stored.get("dateOfBirth").getAsString());
        // btnGoTo on the discount screen starts MainActivity with ARG_JUST_REGISTER set.
        click(login, R.id.btnGoTo);
        Activity main = AppTestSupport.startNext(login);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.getIntent().getBooleanExtra("ARG_JUST_REGISTER", false));
        assertEquals("Vera Koleva", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void registerFormNamesEachMissingOrWrongField() throws Exception {
        Activity login = openLoginForm();
        click(login, R.id.btnRegister);
        // One submit with a bad address, a mismatched repeat, a short phone, privacy unchecked and
        // no photo: each problem is reported at its own field, and the untouched fields stay free
        // of errors.
        fillRegisterForm(login, "not-an-email");
        type(login, R.id.etPassRepeat, "other");
        type(login, R.id.etPhone, "0888");
        ((CheckBox) login.findViewById(R.id.cbPrivacy)).setChecked(false);
        click(login, R.id.btnRegister);

        assertEquals(login.getString(R.string.error_not_same_password), error(login, R.id.etPassRepeat));
        assertEquals(login.getString(R.string.err_email_format), error(login, R.id.etMail));
        assertEquals(login.getString(R.string.err_required_phone), error(login, R.id.etPhone));
        // The missing photo is reported in a snackbar, as the avatar has no text field to carry an
        // error.
        assertEquals(login.getString(R.string.err_required_image), snackbar(login));
        assertEquals(login.getString(R.string.err_not_selected_field), error(login, R.id.btnPrivacy));
        for (int id : new int[]{R.id.etName, R.id.etLastName, R.id.cbAge, R.id.btnTerms}) {
            assertNull(error(login, id));
        }
        // No user was created for the rejected address.
        assertNull(AppTestSupport.server.user("not-an-email"));

        // Second pass: every text field empty and age and terms unchecked; each empty field
        // reports err_empty_field, the age box its own minimum-age message, and the terms error
        // sits on the terms button.
        for (int id : new int[]{R.id.etName, R.id.etLastName, R.id.etMail, R.id.etPass, R.id.etPassRepeat}) {
            type(login, id, "");
        }
        for (int id : new int[]{R.id.cbAge, R.id.cbTerms}) {
            ((CheckBox) login.findViewById(id)).setChecked(false);
        }
        click(login, R.id.btnRegister);
        for (int id : new int[]{R.id.etName, R.id.etLastName, R.id.etMail, R.id.etPass, R.id.etPassRepeat}) {
            assertEquals(login.getString(R.string.err_empty_field), error(login, id));
        }
        assertEquals(login.getString(R.string.lbl_min_registration_age), error(login, R.id.cbAge));
        assertEquals(login.getString(R.string.err_not_selected_field), error(login, R.id.btnTerms));
    }

    // ---- 6. forgot password ----

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToTheLoginForm() throws Exception {
        AppTestSupport.registerUser("Eva Dimova", "eva@example.com", "secret1");
        Activity login = openLoginForm();
        click(login, R.id.btnForgotPassword);

        // "eva@" fails the address check locally, so no confirmation message appears.
        type(login, R.id.etMail, "eva@");
        click(login, R.id.btnChangePassword);
        assertEquals(login.getString(R.string.err_mail), error(login, R.id.etMail));
        assertNull(login.findViewById(R.id.tvMessage));

        type(login, R.id.etMail, "eva@example.com");
        click(login, R.id.btnChangePassword);
        // The server records the reset request before the confirmation is shown.
        assertTrue(AppTestSupport.server.user("eva@example.com").get("passwordResetRequested").getAsBoolean());
        assertEquals(login.getString(R.string.msg_password_reset_requested),
                ((TextView) login.findViewById(R.id.tvMessage)).getText().toString());

        // Back leaves the reset view: the message goes away and the login form returns.
        click(login, R.id.btnBack);
        assertNull(login.findViewById(R.id.tvMessage));
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }

    // ---- 7. discount ----

    @Test
    public void discountOfferShowsItsPercentageAndCloseOrBackOpensMain() throws Exception {
        Activity login = openLoginForm();
        click(login, R.id.btnRegister);
        pickPhoto(login);
        fillRegisterForm(login, "zara@example.com");
        click(login, R.id.btnRegister);

        // The discount screen follows a successful registration and shows the percentage both in
        // its own field and at the start of its description.
        assertEquals("20%", ((TextView) login.findViewById(R.id.tvDiscount)).getText().toString());
        assertTrue(((TextView) login.findViewById(R.id.tvDescription)).getText().toString().startsWith("20% off"));
        click(login, R.id.ivClose);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes each started intent off the queue, so this assertion sees
        // only the one the back press started.
        login.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** A first run: English on the language screen, then the login form. */
    private static Activity openLoginForm() throws Exception {
        // A first run shows the language screen; choosing English leads to the login form.
        Activity first = AppTestSupport.launch().get();
        click(first, R.id.tvEnglish);
        return AppTestSupport.startNext(first);
    }

    /**
     * Fills in valid values with all three boxes checked; callers then spoil single fields.
     */
    private static void fillRegisterForm(Activity a, String email) {
        type(a, R.id.etName, "Vera");
        type(a, R.id.etLastName, "Koleva");
        type(a, R.id.etMail, email);
        type(a, R.id.etPass, "pass12");
        type(a, R.id.etPassRepeat, "pass12");
        type(a, R.id.etPhone, "0888000111");
        for (int id : new int[]{R.id.cbAge, R.id.cbTerms, R.id.cbPrivacy}) {
            ((CheckBox) a.findViewById(id)).setChecked(true);
        }
    }

    /** Picks a picture from the gallery as the device answers it; returns the uploaded resource id. */
    private static String pickPhoto(Activity a) throws Exception {
        // The storage permissions are granted before the avatar is tapped, and the picker intent
        // is expected straight after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.ivAvatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

        // A 40×40 red PNG written to the cache directory is returned as the picked document.
        File png = new File(a.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Up to 60 rounds of 250 ms, 15 seconds of simulated time, are allowed for the upload.
        for (int i = 0; i < 60; i++) {
            // image loading batches its results on a delay: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            AppTestSupport.settle();
            // the photo dialog offers to delete the photo once the form keeps its uploaded id
            click(a, R.id.ivAvatar);
            Dialog options = ShadowDialog.getLatestDialog();
            // A visible delete option means the form now holds the uploaded id.
            boolean kept = options.findViewById(R.id.btnDeleteImage).getVisibility() == View.VISIBLE;
            options.dismiss();
            String[] names = new File(a.getFilesDir(), "avatar").list();
            if (kept) {
                // The first file name under files/avatar is taken as the uploaded resource id; the
                // registration test compares it with the stored user's profilePictureId.
                return names[0];
            }
        }
        throw new AssertionError("photo not uploaded");
    }

    private static void installStore() {
        // A resolve entry for ACTION_VIEW on the store URL, under a made-up package, stands for an
        // installed store app.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL)), store);
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        // Null when the field carries no error, so assertNull can check untouched fields.
        return error == null ? null : error.toString();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    /** The text of the snackbar shown, or null. */
    private static String snackbar(Activity a) {
        // The snackbar's text view is looked up across the whole window; null means no snackbar is
        // shown.
        View text = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}

package com.alnovo.go_beauty_client.ui.main.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    static Activity openEdit(String email) throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn(email, "secret1").get());
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.tvEditProfile).performClick();
        AppTestSupport.settle();
        return main;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(R.id.mainContainer).findViewById(id)).setText(text);
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test
    public void explorePhoto() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = openEdit("photo1@example.com");
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.view.View av = main.findViewById(R.id.mainContainer).findViewById(R.id.ivAvatar);
        System.out.println("av size " + av.getWidth() + "x" + av.getHeight());
        av.performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        d.findViewById(R.id.btnImage).performClick();
        android.content.Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        System.out.println("pick " + pick);
        java.io.File f = new java.io.File(main.getCacheDir(), "picked.png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF2E7D32);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(f)));
        for (int i = 0; i < 20; i++) { AppTestSupport.settle(); Thread.sleep(100); }
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("server=" + AppTestSupport.server.user("photo1@example.com"));
        System.out.println("files=" + java.util.Arrays.toString(new java.io.File(main.getFilesDir(), "avatar").list()));
        System.out.println("header " + ((android.widget.ImageView) main.findViewById(R.id.menuFragment).findViewById(R.id.ivAvatar)).getDrawable());
    }

    @Test
    public void explore() throws Exception {
        Activity main = openEdit("edit1@example.com");
        System.out.println(AppTestSupport.describe(main.findViewById(R.id.mainContainer)));
        type(main, R.id.tvUserName, "Ana Ivanova");
        type(main, R.id.etMail, "edit1b@example.com");
        type(main, R.id.etPhone, "0899000111");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("server=" + AppTestSupport.server.user("edit1b@example.com"));
        System.out.println("header=" + ((TextView) main.findViewById(R.id.tvName)).getText());
        type(main, R.id.etPass, "secret1");
        type(main, R.id.etPassNew, "newpass");
        type(main, R.id.etPassRepeat, "newpass");
        main.findViewById(R.id.btnEditProfile).performClick();
        AppTestSupport.settle();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("server=" + AppTestSupport.server.user("edit1b@example.com"));
        System.out.println("creds=" + java.util.Arrays.toString(com.alnovo.go_beauty.shared.preferences.AppPreferences.getCredentials()));
        System.out.println(AppTestSupport.describe(main.findViewById(R.id.mainContainer)));
        // logout
        main.findViewById(R.id.tvLogout).performClick();
        AppTestSupport.settle();
        System.out.println("finishing=" + main.isFinishing());
        Activity login = AppTestSupport.startNext(main);
        System.out.println("next=" + login);
        System.out.println("creds=" + java.util.Arrays.toString(com.alnovo.go_beauty.shared.preferences.AppPreferences.getCredentials()));
        if (login != null) {
            System.out.println(AppTestSupport.describe(login.getWindow().getDecorView()));
            System.out.println("after login next=" + shadowOf(login).peekNextStartedActivity());
        }
    }

    @Test
    public void exploreLanguage() throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("lang1@example.com", "secret1").get());
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.tvEditLanguage).performClick();
        AppTestSupport.settle();
        System.out.println(AppTestSupport.describe(main.getWindow().getDecorView()));
        main.findViewById(R.id.llBulgarian).performClick();
        AppTestSupport.settle();
        System.out.println("finishing=" + main.isFinishing() + " lang=" + com.alnovo.go_beauty.shared.preferences.AppPreferences.getLanguage());
        Activity next = AppTestSupport.startNext(main);
        System.out.println("next=" + next + " extras=" + (next == null ? null : next.getIntent().getExtras()));
        if (next != null) System.out.println(AppTestSupport.describe(next.getWindow().getDecorView()));
        if (next != null) {
            next.onBackPressed();
            AppTestSupport.settle();
            System.out.println(AppTestSupport.describe(next.getWindow().getDecorView()));
            next.findViewById(R.id.ivMenu).performClick();
            next.findViewById(R.id.menuRequest).performClick();
            AppTestSupport.settle();
            System.out.println(AppTestSupport.describe(next.getWindow().getDecorView()));
        }
    }
}

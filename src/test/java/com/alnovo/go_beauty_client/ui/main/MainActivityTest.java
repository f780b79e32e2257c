package com.alnovo.go_beauty_client.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    static void registerWithPicture(String email, String password, String pictureId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server.url() + "clients/v1.0/users").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String body = "{\"name\":\"Ana Petrova\",\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"phone\":\"0888123456\",\"profilePictureId\":\"" + pictureId + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IllegalStateException("HTTP " + c.getResponseCode());
        AppPreferences.saveCredentials(email, password);
    }

    static String px(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return String.valueOf(d);
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    static void frames(Activity a) {
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(bm));
        }
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test
    public void explore() throws Exception {
        registerWithPicture("drawer1@example.com", "secret1", "avatar-1");
        Activity login = AppTestSupport.launch().get();
        Activity main = AppTestSupport.startNext(login);
        AppTestSupport.settle();
        Thread.sleep(500);
        AppTestSupport.settle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        System.out.println("header avatar " + px(((ImageView) main.findViewById(R.id.ivAvatar)).getDrawable()));
        System.out.println("name " + ((android.widget.TextView) main.findViewById(R.id.tvName)).getText());
        main.findViewById(R.id.ivMenu).performClick();
        AppTestSupport.settle();
        System.out.println("open0=" + drawer.isDrawerOpen(GravityCompat.START));
        frames(main);
        System.out.println("open=" + drawer.isDrawerOpen(GravityCompat.START) + " visible=" + drawer.isDrawerVisible(GravityCompat.START));
        System.out.println(AppTestSupport.describe(main.findViewById(R.id.menuFragment)));
        main.onBackPressed();
        AppTestSupport.settle();
        System.out.println("after back open=" + drawer.isDrawerOpen(GravityCompat.START) + " finishing=" + main.isFinishing());
        main.findViewById(R.id.ivMenu).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.menuAccount).performClick();
        AppTestSupport.settle();
        Thread.sleep(1000);
        AppTestSupport.settle();
        System.out.println("open=" + drawer.isDrawerOpen(GravityCompat.START));
        System.out.println(AppTestSupport.describe(main.findViewById(R.id.mainContainer)));
        ImageView bkg = main.findViewById(R.id.mainContainer).findViewById(R.id.ivAvatarBkg);
        ImageView av = main.findViewById(R.id.mainContainer).findViewById(R.id.ivAvatar);
        System.out.println("bkg " + px(bkg.getDrawable()) + " av " + px(av.getDrawable()) + " same=" + (((BitmapDrawable) bkg.getDrawable()).getBitmap() == ((BitmapDrawable) av.getDrawable()).getBitmap()));
        System.out.println("header avatar " + px(((ImageView) main.findViewById(R.id.menuFragment).findViewById(R.id.ivAvatar)).getDrawable()));
        System.out.println("gm " + org.robolectric.annotation.GraphicsMode.class + " " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
    }
}

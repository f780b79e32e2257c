/*
 * Drives the logged-in main screen to the FAQ entry and checks that the page shows the title and
 * content the test backend serves, while a separate title view shows the app's own FAQ string.
 */
package com.alnovo.go_beauty_client.ui.main.pageinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqPageTest {

    @BeforeClass
    public static void backend() {
        // Started once per class, because launchLoggedIn needs the backend to answer the login.
        AppTestSupport.startBackend();
    }

    @Test
    public void faqShowsTheServersPage() throws Exception {
        // startNext turns the finished login activity into the main activity that follows it.
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn("faq1@example.com", "secret1").get());

        main.findViewById(R.id.menuFAQ).performClick();
        // settle lets the page request and its callbacks finish before any view is read.
        AppTestSupport.settle();

        View page = main.findViewById(R.id.mainContainer);
        // the seed's FAQs page, in the app's language
        assertEquals("Frequently asked questions", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("How do I order? Choose a category, services, an address and a time.",
                ((TextView) page.findViewById(R.id.tvContent)).getText().toString().trim());
        // Looked up from the activity rather than the page, tvTitle resolves to a view whose text
        // must be the faq string.
        assertEquals(main.getString(R.string.faq), ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }
}

/*
 * Tests push handling from delivery to screen. push builds a data bundle like a delivered message
 * and hands it to a freshly created MyFirebaseMessagingService. When the app is closed,
 * tapNotification checks the single posted notification, follows its content intent into
 * LoginActivity and then into the MainActivity that login starts, settling after each step. When
 * MainActivity is already running, the tests take the intent the service started and deliver it to
 * the live activity through pause, newIntent and resume. Each test sets the request's status on
 * the server before the push, so the screens the push opens load that state from the backend.
 */
package com.alnovo.go_beauty_client.gcm;

import static com.alnovo.go_beauty_client.AppTestSupport.server;
import static com.alnovo.go_beauty_client.AppTestSupport.shown;
import static com.alnovo.go_beauty_client.AppTestSupport.text;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.hoursAhead;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.order;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.userWithCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.login.LoginActivity;
import com.alnovo.go_beauty_client.ui.main.MainActivity;
import com.alnovo.go_beauty_client.ui.main.order.visitdetail.VisitDetailFragment;
import com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer;
import com.alnovo.go_beauty_client.ui.main.rate.RateFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** Delivers a push to the service as the push service would; returns the service. */
    private static MyFirebaseMessagingService push(String requestId, String type, String title, String body) {
        // The data keys the service reads: "requestId" names the visit and "mesg" carries the push
        // type, such as REQUEST_ACCEPTED or REQUEST_COMPLETED.
        Bundle message = new Bundle();
        message.putString("from", "go-beauty-sender");
        message.putString("requestId", requestId);
        message.putString("mesg", type);
        message.putString("title", title);
        message.putString("body", body);
        // A new service per push; callers use the returned instance to read the activity it
        // started.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        return service;
    }

    /** Taps the one notification shown: the app starts from LoginActivity, which starts MainActivity. */
    private static ActivityController<MainActivity> tapNotification(String title, String text) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so the helper fits a test that pushed once before
        // tapping.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(title, shadowOf(notification).getContentTitle());
        // The body is compared through the expanded big-text extra, not the collapsed content
        // text.
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The saved intent is what a tap would send; it must target LoginActivity, the app's entry
        // point.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        AppTestSupport.createProviders();
        // setup runs create, start and resume with the notification's intent, as a cold start from
        // the tap would.
        Activity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        AppTestSupport.settle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        AppTestSupport.settle();
        return main;
    }

    @Test
    public void statusPushNotifiesAndItsTapOpensTheVisit() throws Exception {
        // Creates a user with a card and a visit 48 hours ahead; the returned request id is what
        // the push names.
        String id = order(userWithCard("push.open@example.com", "secret1"), hoursAhead(48), "101", null);
        // Stored credentials let LoginActivity log in without showing its form after the tap.
        AppPreferences.saveCredentials("push.open@example.com", "secret1");
        // The status is set on the server before the push, so the detail screen loads "Accepted"
        // and specialist sp3.
        server.setRequestStatus(id, "ACCEPTED", "sp3");

        push(id, "REQUEST_ACCEPTED", "Visit accepted", "Your specialist will come on time.");
        Activity main = tapNotification("Visit accepted", "Your specialist will come on time.").get();

        assertTrue(shown(main) instanceof VisitDetailFragment);
        assertEquals("Accepted", text(main, R.id.tvStatus));
        assertEquals(id, text(main, R.id.tvOrderNumber));
    }

    @Test
    public void completedAndReminderPushesOpenTheRatingScreen() throws Exception {
        String id = order(userWithCard("push.rate@example.com", "secret1"), hoursAhead(48), "201", null);
        AppPreferences.saveCredentials("push.rate@example.com", "secret1");
        server.setRequestStatus(id, "COMPLETED", "sp2");

        // app closed: the notification's tap starts it on the rating screen
        push(id, "REQUEST_COMPLETED", "Rate your visit", "How was it?");
        ActivityController<MainActivity> main = tapNotification("Rate your visit", "How was it?");
        assertTrue(shown(main.get()) instanceof RateFragment);
        // turning the device keeps the rating screen as it was instead of opening it again
        ((TextView) main.get().findViewById(R.id.etLeaveFeedback)).setText("Lovely");
        // recreate plays a configuration change: the typed feedback must survive, which shows the
        // fragment was restored rather than opened again.
        main.recreate();
        AppTestSupport.settle();
        assertEquals("Lovely", text(main.get(), R.id.etLeaveFeedback));

        // app open on another page: the push reaches the running MainActivity, which turns to rating
        main.get().findViewById(R.id.menuHistory).performClick();
        AppTestSupport.settle();
        assertFalse(shown(main.get()) instanceof RateFragment);
        MyFirebaseMessagingService service = push(id, "REQUEST_RATE_REMINDER", "Rate your visit", "A reminder.");
        // The service's started intent reaches the running activity via onNewIntent, which Android
        // calls while the activity is paused, hence pause before newIntent and resume after.
        main.pause().newIntent(shadowOf(service).getNextStartedActivity()).resume();
        AppTestSupport.settle();
        assertTrue(shown(main.get()) instanceof RateFragment);
        assertTrue(main.get().findViewById(R.id.btnRate).isShown());

        // a push without data while the app is open is dropped
        service.handlePushData(null);
        assertEquals(null, shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void statusPushUpdatesTheOpenVisitDetail() throws Exception {
        String id = order(userWithCard("push.live@example.com", "secret1"), hoursAhead(48), "101", null);
        // This time the app is opened normally and the pending "Hair" visit is shown before any
        // push arrives.
        ActivityController<MainActivity> main = VisitsOnServer.openMain("push.live@example.com", "secret1");
        VisitsOnServer.openVisit(main.get(), R.id.tabPending, "Hair");
        assertEquals("Pending", text(main.get(), R.id.tvStatus));
        // The status changes on the server only after "Pending" is shown, so "Accepted" afterwards
        // can only come from the refresh that the push triggers.
        server.setRequestStatus(id, "ACCEPTED", "sp3");

        MyFirebaseMessagingService service = push(id, "REQUEST_ACCEPTED", "Visit accepted", "See you soon.");
        main.pause().newIntent(shadowOf(service).getNextStartedActivity()).resume();
        AppTestSupport.settle();

        assertEquals("Accepted", text(main.get(), R.id.tvStatus));
        // The specialist block appears once the request is accepted and has a specialist assigned.
        assertTrue(main.get().findViewById(R.id.llSpecialistDetails).isShown());
    }
}

/*
 * Base Firebase messaging service for each incoming message. A non-empty data map is converted to
 * PushData and handed to the subclass's handlePushData. A notification payload is shown as a
 * system notification with its title and body. Subclasses supply the target activity, channel
 * name, color and small icon, and showNotificationFor assembles the notification from them.
 * Tapping opens the target activity with the PushData under the "PUSH" extra.
 */
package com.alnovo.go_beauty.shared.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.PushData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public abstract class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            // Both branches can run for one message, so a message with data and a notification
            // part reaches handlePushData and is also shown.
            handlePushData(RequestJsonBuilder.toPushData(remoteMessage.getData()));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Null data means id 0 and request code 0, so each such notification replaces the
            // previous one.
            showPushNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
        }
    }

    public abstract void handlePushData(PushData data);

    protected void showPushNotification(String title, String message, PushData data) {
        showNotificationFor(title, message, data, getTargetActivity());
    }

    public abstract Class getTargetActivity();

    protected void showNotificationFor(String title, String message, PushData data, Class activity) {

        Intent notificationIntent = new Intent(this, activity);
        // If the target activity is already in the task, activities above it are cleared.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // notificationId is also the PendingIntent request code. A random value
        // keeps data notifications from replacing each other or reusing an older PendingIntent
        // with different extras. It is stored in data so the opened activity receives the same id.
        int notificationId = 0;
        if (data != null) {
            Random random = new Random();
            // Any int, negative included, so it can coincidentally equal 0 or a previous id.
            notificationId = random.nextInt();
            data.setNotificationId(notificationId);
        }
        // The extra is null when no data was given.
        notificationIntent.putExtra("PUSH", data);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent targetIntent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // One fixed channel id is shared by every notification; only the visible name comes from
        // the subclass.
        String channelId = "Notifications_Info";
        String channelName = getString(getChannelNameRes());
        FontUtils.createNotificationChannel(this, channelId, channelName);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // A null or empty title is skipped here and again for the content title below; the message
        // is always the expanded text.
        if (title != null && title.length() > 0)
            bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(getSmallIconRes())
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setColor(ContextCompat.getColor(this, getColorRes()))
                        .setSound(soundUri)
                        .setContentIntent(targetIntent);


        // Vibrate instead when the notification volume is muted.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            AppLog.log("volume " + streamVolume);
            if (streamVolume == 0) {
                // Pattern reads as wait 1000 ms, then vibrate 1000 ms.
                notificationBuilder.setVibrate(new long[]{1000, 1000});
            }
        }
        if (title != null && title.length() > 0)
            notificationBuilder.setContentTitle(title);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id used as request code, so a later notify with that id replaces this one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @StringRes
    public abstract int getChannelNameRes();

    @ColorRes
    public abstract int getColorRes();

    @DrawableRes
    public abstract int getSmallIconRes();

}

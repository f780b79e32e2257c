package com.alnovo.go_beauty_client.gcm;

import android.content.Intent;
import android.text.TextUtils;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.push.PushMessagingService;
import com.alnovo.go_beauty.shared.model.PushData;
import com.alnovo.go_beauty_client.ui.login.LoginActivity;
import com.alnovo.go_beauty_client.ui.main.MainActivity;

public class MyFirebaseMessagingService  extends PushMessagingService {

    @Override
    public void handlePushData(PushData pushData) {
        // When a started MainActivity is in front, the push is handed straight to it as unread,
        // and the notification logic below still runs.
        if (pushData != null && MainActivity.isInForeground()) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // NEW_TASK lets a service start an activity; CLEAR_TOP with SINGLE_TOP reuses a
            // running MainActivity instead of stacking another.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pushData.setRead(false);
            notificationIntent.putExtra("PUSH", pushData);
            startActivity(notificationIntent);
        }
        // A push with neither a notification text nor a notification title shows no notification.
        if(pushData==null || (TextUtils.isEmpty(pushData.getNotificationText()) && TextUtils.isEmpty(pushData.getNotificationTitle()))) {
            return;
        }
        // The notified copy is flagged read, unlike the one given to MainActivity above.
        pushData.setRead(true);
        showPushNotification(pushData.getNotificationTitle(), pushData.getNotificationText(), pushData);
    }

    @Override
    public Class getTargetActivity() {
        return   LoginActivity.class;
    }

    @Override
    public int getChannelNameRes() {
        return   R.string.notification_channel_info;
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.ic_notification_go;
    }

    @Override
    public int getColorRes() {
        return R.color.colorAccent;
    }
}

// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: a Service told of token
// refreshes; the token here never changes, so it does nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Declares an empty subclass of the Firebase instance-ID service that adds no behavior.
 */
package com.alnovo.go_beauty_client.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {



}

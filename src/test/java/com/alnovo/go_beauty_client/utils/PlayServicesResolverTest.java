/*
 * Checks that a connection failure makes PlayServicesResolver show a dialog fragment tagged
 * errordialog, and that cancelling that dialog removes the fragment. The callback methods are
 * empty because only the fragment manager is inspected.
 */
package com.alnovo.go_beauty_client.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesResolverTest {

    @Test
    public void anErrorDialogCancelledWithBackLeavesTheScreen() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PlayServicesResolver resolver = new PlayServicesResolver(activity, LocationServices.API,
                new PlayServicesResolver.ResolverCallback() {
                    public void onSuspended(int i) {
                    }

                    public void onDialogDismissed(DialogInterface dialogInterface) {
                    }

                    public void onConnected(Bundle bundle) {
                    }
                });
        // A failure with code 1 and no PendingIntent.
        resolver.onConnectionFailed(new ConnectionResult(1, null));
        // Idling the main looper runs the pending fragment work, so the dialog can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errordialog");
        assertNotNull(shown);

        // Cancelling, as a back press does, must remove the fragment, and idling again lets that
        // removal complete before the lookup.
        shown.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("errordialog"));
    }
}

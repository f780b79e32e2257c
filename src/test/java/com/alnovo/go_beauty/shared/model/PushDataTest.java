/*
 * Checks that a PushData written to a Parcel and read back through its CREATOR keeps the fields
 * that are asserted.
 */
package com.alnovo.go_beauty.shared.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is used, so the app's own startup does not run for this model test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDataTest {

    @Test
    public void comesBackWholeFromAParcel() {
        PushData push = new PushData();
        push.setRequestId("Visit accepted");
        push.setMessage("Your visit was accepted");
        push.setType("REQUEST_ACCEPTED");
        push.setNotificationText("image");
        push.setNotificationTitle("action");
        push.setRead(true);
        push.setNotificationId(3);

        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        // The position must go back to 0 before reading; otherwise createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        PushData copy = PushData.CREATOR.createFromParcel(parcel);
        // Recycling returns the parcel to the pool; the copy has already been read in full by
        // then.
        parcel.recycle();

        assertEquals("Visit accepted", copy.getRequestId());
        assertEquals("Your visit was accepted", copy.getMessage());
        assertEquals("image", copy.getNotificationText());
        assertEquals("action", copy.getNotificationTitle());
        assertTrue(copy.isRead());
        assertEquals(3, copy.getNotificationId());
    }
}

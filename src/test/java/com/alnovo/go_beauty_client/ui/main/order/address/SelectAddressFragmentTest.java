/*
 * Checks the order's address screen: where its map starts, how an address is found by typing, and
 * when it refuses to go on. Each test reaches the screen through the helpers of OrderFlowTest,
 * feeds position fixes and permission or settings answers, then reads the camera through map and
 * the result through the visit handed to the schedule. The shadow geocoder answers each reverse
 * lookup with the line that locate or geocode last set.
 */
package com.alnovo.go_beauty_client.ui.main.order.address;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.alnovo.go_beauty_client.AppTestSupport.*;
import static com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest;
import com.alnovo.go_beauty_client.ui.main.order.schedule.OrderScheduleFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.DeviceGeocoder.class)
public class SelectAddressFragmentTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /**
     * Within 1e-6 degrees, about a tenth of a metre of latitude.
     */
    private static void assertCameraAt(Activity activity, double latitude, double longitude) {
        LatLng target = map(activity).getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    /**
     * The map follows the device's fix, then a typed search picks a place whose text, coordinates
     * and location id go into the visit.
     */
    @Test
    public void theMapStartsAtTheDeviceAndAPlaceFoundByTypingGoesOnWithItsLocationId() throws Exception {
        grantLocation();
        FragmentActivity main = openOrder("address1@example.com");
        orderUpToTheAddress(main, "address1@example.com", null, "Hair", "Women's haircut");

        locate(main, 42.6950, 23.3250, "bul. Vitosha 5, Sofia");
        assertCameraAt(main, 42.6950, 23.3250);
        AutoCompleteTextView field = main.findViewById(R.id.autocomplete_places);
        assertEquals("bul. Vitosha 5, Sofia", field.getText().toString());

        // The window is shown and has the focus, as on a device; the list of places needs both.
        ViewRootImpl window = main.getWindow().getDecorView().getViewRootImpl();
        window.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        field.requestFocus();
        // Typing starts the place search; settle lets its answer fill the drop-down.
        field.setText("vitosha 50");
        settle();
        assertTrue(field.isPopupShowing());
        // Selecting the first suggestion and completing puts its full text in the field and moves
        // the camera to the place.
        field.setListSelection(0);
        field.performCompletion();
        settle();
        assertEquals("bul. Vitosha 50, Sofia, Bulgaria", field.getText().toString());
        assertCameraAt(main, 42.6905, 23.3195);

        // The schedule screen gets a visit built from the chosen place, not from the earlier fix.
        click(main, R.id.btnShowSymptoms);
        assertTrue(shown(main) instanceof OrderScheduleFragment);
        Visit visit = visit(main);
        // The location id is loc followed by digits; the failure message shows the id when it
        // isn't.
        assertTrue(visit.getLocation().getId(), visit.getLocation().getId().matches("loc\\d+"));
        assertEquals("bul. Vitosha 50, Sofia, Bulgaria", visit.getAddress());
        assertEquals(42.6905, visit.getLat(), 1e-6);
        assertEquals(23.3195, visit.getLon(), 1e-6);
    }

    /**
     * No permission, then no address, then an address that isn't served, then location settings
     * declined: each keeps the user from going on.
     */
    @Test
    public void withoutPositionPermissionOrAServedAddressNothingGoesOnAndTheMapFallsBack() throws Exception {
        FragmentActivity main = openOrder("address3@example.com");
        orderUpToTheAddress(main, "address3@example.com", null, "Hair", "Women's haircut");
        click(main, R.id.btnShowSymptoms);
        assertTrue(dialog().contains(main.getString(R.string.msg_no_location)));
        tap(main, main.getString(R.string.ok));
        // Acknowledging the message makes the screen ask for fine location; the answer is fed back
        // by hand as a denial.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(33, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertTrue(dialog().contains(main.getString(R.string.no_geo_permission)));
        tap(main, main.getString(R.string.btn_ok));
        // With no position the camera falls back to a fixed point, the same one checked after the
        // settings are declined.
        assertCameraAt(main, 42.697693, 23.321834);

        // Runs the geocoding the fallback camera asked for, then clears the field so there is no
        // address to go on with.
        geocode("pl. Nezavisimost 1, Sofia");
        click(main, R.id.ivClear);
        click(main, R.id.btnShowSymptoms);
        assertTrue(dialog().contains(main.getString(R.string.msg_no_address)));
        tap(main, main.getString(R.string.ok));
        // Moves the camera to another point at zoom 19; the geocoding it asks for answers an
        // address the server refuses.
        map(main).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(42.1440, 24.7460)).zoom(19f).build()));
        settle();
        geocode("bul. Ruski 15, Plovdiv");
        click(main, R.id.btnShowSymptoms);
        assertTrue(dialog().contains(main.getString(R.string.err_address_not_supported)));
        tap(main, main.getString(R.string.btn_ok));
        assertTrue(shown(main) instanceof SelectAddressFragment);

        // With the device's location off, the user declines to turn it on.
        main.onBackPressed();
        grantLocation();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // This user has no card, so the no-card dialog shows and is passed with continue.
        click(main, R.id.btnSelectServices);
        tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));
        // The screen asks the system to turn location on through an intent sender; the refusal
        // comes back with the same request code.
        assertEquals(333, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(main).callOnActivityResult(333, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(dialog().contains(main.getString(R.string.no_location_msg)));
        tap(main, main.getString(R.string.btn_ok));
        assertCameraAt(main, 42.697693, 23.321834);
    }

    /**
     * A favourite specialist's order at a point outside her area can go on as an ordinary order,
     * which drops the provider and keeps the address.
     */
    @Test
    public void aSpecialistWhoDoesNotServeThePointLetsTheOrderGoOnWithoutThem() throws Exception {
        grantLocation();
        FragmentActivity main = openOrder("address5@example.com");
        // Makes sp1 a favourite through the API, so the favourites screen lists her.
        call("POST", "clients/v1.0/favorites/sp1", session("address5@example.com", "secret1"), null);
        click(main, R.id.menuFavorites);
        tap(main, "Мария Иванова");
        tap(main, "Order"); // the first of her categories: Hair
        orderUpToTheAddress(main, null, null, "Women's haircut");
        locate(main, 42.6977, 23.4686, "ul. Iskarsko shose 7, Sofia"); // 12 km east: she serves 10 km
        click(main, R.id.btnShowSymptoms);

        assertTrue(dialog().contains(main.getString(R.string.err_address_not_supported_for_specialist, "Мария Иванова")));
        tap(main, main.getString(R.string.btn_continue_order_as_not_direct));
        assertTrue(shown(main) instanceof OrderScheduleFragment);
        assertNull(visit(main).getProvider());
        assertEquals("ul. Iskarsko shose 7, Sofia", visit(main).getAddress());
    }

    /**
     * Pausing while the screen waits for its first fix lets the location timer run out; on resume
     * the camera goes to the last known position instead.
     */
    @Test
    public void leftWhileWaitingForAFixTheScreenShowsTheLastKnownPositionOnReturn() throws Exception {
        grantLocation();
        FragmentActivity main = openOrder("address7@example.com");
        orderUpToTheAddress(main, "address7@example.com", null, "Hair", "Women's haircut");
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(42.6800);
        known.setLongitude(23.3100);
        // Only a last known position is set and no fix is simulated, so the timer's end is what
        // moves the camera.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, known);

        getInstrumentation().callActivityOnPause(main);
        Thread.sleep(15500); // the controller's location timer runs on real time
        settle();
        getInstrumentation().callActivityOnResume(main);
        settle();
        assertCameraAt(main, 42.6800, 23.3100);
    }
}

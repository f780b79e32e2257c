package com.alnovo.go_beauty_client.ui.main.order.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.AppTestSupport;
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
        AppTestSupport.startBackend();
    }

    private static void assertCameraAt(Activity activity, double latitude, double longitude) {
        LatLng target = OrderFlowTest.map(activity).getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    @Test
    public void theMapStartsAtTheDeviceAndAServedPointGoesOnWithItsLocationIdAndAddress() throws Exception {
        OrderFlowTest.grantLocation();
        FragmentActivity main = OrderFlowTest.openOrder("address1@example.com");
        OrderFlowTest.orderUpToTheAddress(main, "address1@example.com", null);

        OrderFlowTest.locate(main, 42.6950, 23.3250, "bul. Vitosha 5, Sofia");

        assertCameraAt(main, 42.6950, 23.3250);
        assertTrue(OrderFlowTest.screen(main).contains("#autocomplete_places \"bul. Vitosha 5, Sofia\""));
        OrderFlowTest.click(main, R.id.btnShowSymptoms);
        assertTrue(OrderFlowTest.current(main) instanceof OrderScheduleFragment);
        Visit visit = OrderFlowTest.visit(main);
        assertTrue(visit.getLocation().getId(), visit.getLocation().getId().matches("loc\\d+"));
        assertEquals("bul. Vitosha 5, Sofia", visit.getAddress());
        assertEquals(42.6950, visit.getLat(), 1e-6);
        assertEquals(23.3250, visit.getLon(), 1e-6);
    }

    @Test
    public void typingFiveLettersListsPlacesAndAPickFillsTheFieldAndMovesTheMap() throws Exception {
        OrderFlowTest.grantLocation();
        FragmentActivity main = OrderFlowTest.openOrder("address2@example.com");
        OrderFlowTest.orderUpToTheAddress(main, "address2@example.com", null);
        OrderFlowTest.locate(main, 42.6950, 23.3250, "bul. Vitosha 5, Sofia");

        // The window is shown and has the focus, as on a device; the list of places needs both.
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(main.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        AppTestSupport.settle();
        AutoCompleteTextView field = main.findViewById(R.id.autocomplete_places);
        field.requestFocus();
        field.setText("vitosha 50");
        AppTestSupport.settle();
        assertTrue(field.isPopupShowing());
        field.setListSelection(0);
        field.performCompletion();
        AppTestSupport.settle();

        assertEquals("bul. Vitosha 50, Sofia, Bulgaria", field.getText().toString());
        assertCameraAt(main, 42.6905, 23.3195);
        OrderFlowTest.click(main, R.id.btnShowSymptoms);
        Visit visit = OrderFlowTest.visit(main);
        assertEquals("bul. Vitosha 50, Sofia, Bulgaria", visit.getAddress());
        assertEquals(42.6905, visit.getLat(), 1e-6);
    }

    @Test
    public void aRefusedPermissionOrLocationShowsTheErrorThenTheDefaultPoint() throws Exception {
        FragmentActivity main = OrderFlowTest.openOrder("address3@example.com");
        OrderFlowTest.orderUpToTheAddress(main, "address3@example.com", null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(33, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.settle();
        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.no_geo_permission)));
        OrderFlowTest.tap(main, main.getString(R.string.btn_ok));
        assertCameraAt(main, 42.697693, 23.321834);

        main.onBackPressed();
        OrderFlowTest.grantLocation();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        OrderFlowTest.click(main, R.id.btnSelectServices);
        OrderFlowTest.tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));
        assertEquals(333, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(main).callOnActivityResult(333, Activity.RESULT_CANCELED, null);
        AppTestSupport.settle();
        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.no_location_msg)));
        OrderFlowTest.tap(main, main.getString(R.string.btn_ok));
        assertCameraAt(main, 42.697693, 23.321834);
    }

    @Test
    public void confirmingNeedsAPointAnAddressAndAPlaceTheServerServes() throws Exception {
        OrderFlowTest.grantLocation();
        FragmentActivity main = OrderFlowTest.openOrder("address4@example.com");
        OrderFlowTest.orderUpToTheAddress(main, "address4@example.com", null);
        OrderFlowTest.click(main, R.id.btnShowSymptoms);
        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.msg_no_location)));
        OrderFlowTest.tap(main, main.getString(R.string.ok));

        OrderFlowTest.locate(main, 42.6950, 23.3250, "bul. Vitosha 5, Sofia");
        OrderFlowTest.click(main, R.id.ivClear);
        OrderFlowTest.click(main, R.id.btnShowSymptoms);
        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.msg_no_address)));
        OrderFlowTest.tap(main, main.getString(R.string.ok));

        OrderFlowTest.map(main).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(42.1440, 24.7460)).zoom(19f).build()));
        AppTestSupport.settle();
        OrderFlowTest.geocode("bul. Ruski 15, Plovdiv");
        OrderFlowTest.click(main, R.id.btnShowSymptoms);
        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.err_address_not_supported)));
        assertTrue(OrderFlowTest.current(main) instanceof SelectAddressFragment);
    }

    @Test
    public void aSpecialistWhoDoesNotServeThePointLetsTheOrderGoOnWithoutThem() throws Exception {
        OrderFlowTest.grantLocation();
        FragmentActivity main = OrderFlowTest.openOrder("address5@example.com");
        OrderFlowTest.call("POST", "clients/v1.0/favorites/sp1", null, OrderFlowTest.session("address5@example.com"));
        OrderFlowTest.click(main, R.id.menuFavorites);
        OrderFlowTest.tap(main, "Мария Иванова");
        OrderFlowTest.tap(main, "Order"); // the first of her categories: Hair
        OrderFlowTest.tap(main, "Women's haircut");
        OrderFlowTest.click(main, R.id.btnSelectServices);
        OrderFlowTest.tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));
        OrderFlowTest.locate(main, 42.6977, 23.4686, "ul. Iskarsko shose 7, Sofia");
        OrderFlowTest.click(main, R.id.btnShowSymptoms);

        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.err_address_not_supported_for_specialist, "Мария Иванова")));
        OrderFlowTest.tap(main, main.getString(R.string.btn_continue_order_as_not_direct));
        assertTrue(OrderFlowTest.current(main) instanceof OrderScheduleFragment);
        assertNull(OrderFlowTest.visit(main).getProvider());
        assertEquals("ul. Iskarsko shose 7, Sofia", OrderFlowTest.visit(main).getAddress());
    }
}

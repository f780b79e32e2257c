package com.alnovo.go_beauty_client.ui.main.order.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest;
import com.alnovo.go_beauty_client.ui.main.order.address.SelectAddressFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class ServiceSelectionFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    private static boolean checked(FragmentActivity main, String service) {
        View row = OrderFlowTest.find(main.getWindow().getDecorView(), service);
        while (row.findViewById(R.id.cbService) == null) row = (View) row.getParent();
        return ((CheckBox) row.findViewById(R.id.cbService)).isChecked();
    }

    private static String names(List<AppService> services) {
        StringBuilder names = new StringBuilder();
        for (AppService service : services) names.append(service.getName()).append(';');
        return names.toString();
    }

    @Test
    public void severalServicesOfAMultipleChoiceCategoryGoOnAfterTheUserAddsACard() throws Exception {
        FragmentActivity main = OrderFlowTest.openOrder("services1@example.com");
        OrderFlowTest.tap(main, "Hair");
        OrderFlowTest.tap(main, "Women's haircut");
        OrderFlowTest.tap(main, "Men's haircut");
        assertTrue(checked(main, "Women's haircut") && checked(main, "Men's haircut"));
        assertTrue(OrderFlowTest.screen(main).contains("#tvPrice \"35.\""));

        OrderFlowTest.click(main, R.id.btnSelectServices);
        OrderFlowTest.tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_add));

        Intent cardScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(FlutterActivity.class.getName(), cardScreen.getComponent().getClassName());
        List<MethodCall> calls = FlutterHelper.getInstance().getChannel().getInvokedCalls();
        assertTrue(calls.get(calls.size() - 1).arguments.toString().contains("SHOW_CARD"));
        OrderFlowTest.flutterAddsCard("services1@example.com", true);
        OrderFlowTest.click(main, R.id.btnSelectServices);

        assertEquals("", OrderFlowTest.dialog());
        assertTrue(OrderFlowTest.current(main) instanceof SelectAddressFragment);
        assertEquals("Women's haircut;Men's haircut;", names(OrderFlowTest.visit(main).getServices()));
        final List<AppService> kept = new ArrayList<>();
        AppSettings.loadServicesFor("1", new AppSettings.DataCallback<List<AppService>>() {
            @Override
            public void onData(List<AppService> data) {
                kept.addAll(data);
            }
        });
        AppTestSupport.settle();
        assertEquals("Women's haircut;Men's haircut;Hair colouring;", names(kept));
    }

    @Test
    public void aSingleChoiceCategoryKeepsTheLastTapAndNothingChosenOrNoCardIsAskedAbout() throws Exception {
        FragmentActivity main = OrderFlowTest.openOrder("services2@example.com");
        OrderFlowTest.tap(main, "Make-up");
        OrderFlowTest.click(main, R.id.btnSelectServices);
        assertTrue(OrderFlowTest.screen(main).contains(main.getString(R.string.err_no_selected_service)));

        OrderFlowTest.tap(main, "Day make-up");
        OrderFlowTest.tap(main, "Evening make-up");
        assertFalse(checked(main, "Day make-up"));
        assertTrue(checked(main, "Evening make-up"));
        OrderFlowTest.click(main, R.id.btnSelectServices);
        assertTrue(OrderFlowTest.dialog().contains(main.getString(R.string.dialog_no_card_selected_service)));
        OrderFlowTest.tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));

        Visit visit = OrderFlowTest.visit(main);
        assertTrue(OrderFlowTest.current(main) instanceof SelectAddressFragment);
        assertEquals("Evening make-up;", names(visit.getServices()));
    }
}

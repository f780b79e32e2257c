/*
 * Robolectric tests of choosing services when ordering: two tests work a category's check boxes on
 * the live screen through the statically imported order-flow helpers, and one binds a
 * ServiceAdapter row directly. Continuing without a card either adds one through the Flutter
 * channel or is confirmed in the no-card dialog, and both paths must end on the address screen
 * with the chosen services in the visit. The backend is started once for the class, and each test
 * logs in with its own email.
 */
package com.alnovo.go_beauty_client.ui.main.order.services;

import static com.alnovo.go_beauty_client.AppTestSupport.*;
import static com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.settings.AppSettings;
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
        startBackend();
    }

    /**
     * Finds the view showing the service's text and climbs its parents until one holds the
     * cbService check box, then reads that box; it expects the text to sit inside such a row.
     */
    private static boolean checked(FragmentActivity main, String service) {
        View row = find(main.getWindow().getDecorView(), service);
        while (row.findViewById(R.id.cbService) == null) row = (View) row.getParent();
        return ((CheckBox) row.findViewById(R.id.cbService)).isChecked();
    }

    /**
     * Ends each name with ';', so two services give "A;B;" and an empty list gives "".
     */
    private static String names(List<AppService> services) {
        StringBuilder names = new StringBuilder();
        for (AppService service : services) names.append(service.getName()).append(';');
        return names.toString();
    }

    @Test
    public void severalServicesOfAMultipleChoiceCategoryGoOnAfterTheUserAddsACard() throws Exception {
        FragmentActivity main = openOrder("services1@example.com");
        tap(main, "Hair");
        tap(main, "Women's haircut");
        tap(main, "Men's haircut");
        assertTrue(checked(main, "Women's haircut") && checked(main, "Men's haircut"));
        // The price view holds only the whole part with its dot; the cents are in tvPriceCoins, as
        // the adapter test below checks.
        assertTrue(screen(main).contains("#tvPrice \"35.\""));

        // With no card saved, continuing opens the no-card dialog, whose add button is tapped
        // next.
        click(main, R.id.btnSelectServices);
        tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_add));

        // Adding a card starts the Flutter screen, and the last call on the Flutter channel must
        // carry SHOW_CARD.
        assertEquals(FlutterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<MethodCall> calls = FlutterHelper.getInstance().getChannel().getInvokedCalls();
        assertTrue(calls.get(calls.size() - 1).arguments.toString().contains("SHOW_CARD"));
        // Reports the card as added the way the Flutter side would, so the second continue goes on
        // without any dialog.
        flutterAddsCard("services1@example.com", true);
        click(main, R.id.btnSelectServices);

        assertEquals("", dialog());
        assertTrue(shown(main) instanceof SelectAddressFragment);
        assertEquals("Women's haircut;Men's haircut;", names(visit(main).getServices()));
        List<AppService> kept = new ArrayList<>();
        // The kept services arrive through a callback, so settle() must run before the list is
        // checked; besides the two chosen services it holds Hair colouring.
        AppSettings.loadServicesFor("1", kept::addAll);
        settle();
        assertEquals("Women's haircut;Men's haircut;Hair colouring;", names(kept));
    }

    @Test
    public void aSingleChoiceCategoryKeepsTheLastTapAndNothingChosenOrNoCardIsAskedAbout() throws Exception {
        FragmentActivity main = openOrder("services2@example.com");
        tap(main, "Make-up");
        // Nothing is chosen yet, so continuing stays here and shows the no-selection error.
        click(main, R.id.btnSelectServices);
        assertTrue(screen(main).contains(main.getString(R.string.err_no_selected_service)));

        tap(main, "Day make-up");
        tap(main, "Evening make-up");
        // The category allows one choice, so tapping the evening make-up clears the day make-up.
        assertFalse(checked(main, "Day make-up"));
        assertTrue(checked(main, "Evening make-up"));
        click(main, R.id.btnSelectServices);
        assertTrue(dialog().contains(main.getString(R.string.dialog_no_card_selected_service)));
        // Continuing from the no-card dialog without a card still reaches the address screen, with
        // only the last tapped service.
        tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));

        Visit visit = visit(main);
        assertTrue(shown(main) instanceof SelectAddressFragment);
        assertEquals("Evening make-up;", names(visit.getServices()));
    }

    @Test
    public void aRecycledRowLosesTheDiscountsStrikeThroughAndPricesKeepTheirCents() throws Exception {
        FragmentActivity main = openOrder("services3@example.com");
        ArrayList<AppService> services = new ArrayList<>();
        // Each pair is {price, discount price}: the first service is discounted from 60.0 to 48.0,
        // the second costs 19.99 with a discount of 0; ids and names come from the list size, "0"
        // and "1".
        for (double[] prices : new double[][]{{60.0, 48.0}, {19.99, 0}}) {
            AppService service = new AppService();
            service.setId(services.size() + "");
            service.setName("Service " + services.size());
            service.setPrice(prices[0]);
            service.setDiscountPrice(prices[1]);
            services.add(service);
        }
        ServiceAdapter adapter = new ServiceAdapter(services, false, null);
        // One holder is bound to both positions in turn, as a recycled row would be.
        ServiceAdapter.BaseViewHolder row = adapter.createItemHolder(new FrameLayout(main), adapter.getItemViewType(0));
        TextView price = row.itemView.findViewById(R.id.tvPrice);

        adapter.bindViewHolder(row, 0);
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        adapter.bindViewHolder(row, 1);
        // Rebinding the undiscounted service into the same holder must clear the strike-through
        // set for the first.
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // 19.99 splits into "19." and "99", so the cents survive rather than being rounded off.
        assertEquals("19.", text(row.itemView, R.id.tvPrice));
        assertEquals("99", text(row.itemView, R.id.tvPriceCoins));
    }
}

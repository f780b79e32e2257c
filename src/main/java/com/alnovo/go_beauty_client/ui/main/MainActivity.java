/*
 * Hosts the client's main screen: a side drawer, a shared toolbar and one content container whose
 * screens are fragments that call back into this activity through their listener interfaces.
 * Side-menu screens replace each other as "pages" tracked by currentPage and pageFragment, while
 * detail steps are pushed onto the back stack above them. The booking flow builds one Visit step
 * by step (category, services, address, schedule, checkout), and the activity keeps it across
 * recreation. Push intents from start or onNewIntent are routed to visit details or the rating
 * screen. Card editing and the company page are handed to a Flutter screen over a method channel.
 */
package com.alnovo.go_beauty_client.ui.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.android.base_library.utils.StringUtils;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.callbacks.CategoriesAndLanguagesCallback;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.Doctor;
import com.alnovo.go_beauty.shared.model.PushData;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.CardDetails;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.CommandMessage;
import com.alnovo.go_beauty.shared.model.unguarded.Language;
import com.alnovo.go_beauty.shared.model.unguarded.Location;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty.shared.review.ReviewBaseActivity;
import com.alnovo.go_beauty_client.ClientApplication;
import com.alnovo.go_beauty_client.analytics.Analytics;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.login.LanguageFragment;
import com.alnovo.go_beauty_client.ui.login.LoginActivity;
import com.alnovo.go_beauty_client.ui.main.d.AddCardFragment;
import com.alnovo.go_beauty_client.ui.main.d.a.SelectCardFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.FavoriteSpecialistsFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistsViewModel;
import com.alnovo.go_beauty_client.ui.main.specialist.SpecialistDetailsFragment;
import com.alnovo.go_beauty_client.ui.main.rate.RateFragment;
import com.alnovo.go_beauty_client.ui.main.menu.ContactFragment;
import com.alnovo.go_beauty_client.ui.main.menu.InviteFragment;
import com.alnovo.go_beauty_client.ui.main.menu.MenuFragment;
import com.alnovo.go_beauty_client.ui.main.order.address.SelectAddressFragment;
import com.alnovo.go_beauty_client.ui.main.order.category.CategoryFragment;
import com.alnovo.go_beauty_client.ui.main.order.schedule.OrderScheduleFragment;
import com.alnovo.go_beauty_client.ui.main.order.services.ServiceSelectionFragment;
import com.alnovo.go_beauty_client.ui.main.order.visitdetail.VisitDetailFragment;
import com.alnovo.go_beauty_client.ui.main.order.visits.VisitsFragment;
import com.alnovo.go_beauty_client.ui.main.pageinfo.PageInfoFragment;
import com.alnovo.go_beauty_client.ui.main.profile.EditProfileFragment;
import com.alnovo.go_beauty_client.ui.main.profile.ProfileFragment;
import com.alnovo.go_beauty_client.utils.LocaleHelper;
import com.alnovo.go_beauty_client.utils.VisitUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends ReviewBaseActivity<MainViewModel> implements LanguageFragment.LanguageListener,
        SpecialistDetailsFragment.SpecialistDetailsListener, FavoriteSpecialistsFragment.FavoriteListener,
        BaseToolbarFragment.LiveCycle, BaseToolbarFragment.ToolbarListener, RateFragment.RateListener,
        PageInfoFragment.PageInfoListener, AddCardFragment.AddCardListener, SelectCardFragment.SelectCardListener,
        ProfileFragment.ProfileActionListener, EditProfileFragment.EditProfileListener, MenuFragment.MenuListener,
        ContactFragment.ContactListener, InviteFragment.InviteListener,
        OrderScheduleFragment.OrderScheduleListener, SelectAddressFragment.AddressListener,
        VisitDetailFragment.OnVisitActionListener, CategoryFragment.CategoryListener,
        ServiceSelectionFragment.SelectionListener, VisitsFragment.VisitActionListener {
    private TextView titleView;
    private ImageView avatarView;
    private ImageView rightIcon;
    private ImageView centerIcon;
    private ImageView menuButton;
    private TextView reservationsBadge;

    private FrameLayout rightIconContainer;

    private DrawerLayout drawerLayout;
    private View.OnClickListener menuClickListener;
    private int containerId = R.id.mainContainer;
    // page opened from the side menu, 0 when none
    private int currentPage = 0;

    /**
     * currentFragment gets back presses and activity results. pageFragment is the last screen
     * shown by replaceFragment, and it is removed before the next one is shown.
     */
    private BaseToolbarFragment currentFragment = null;
    private BaseToolbarFragment pageFragment = null;

    private Visit visit = null;
    private Doctor doctor = null;

    /**
     * True only between onStart and onStop; isInForeground reads it.
     */
    public boolean isStarted = false;

    /**
     * Applies the saved locale while the activity is being constructed, before onCreate inflates
     * any resources.
     */
    public MainActivity() {
        super();
        LocaleHelper.applyLocale(this);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP lets a running instance get this intent in onNewIntent instead of
     * being recreated, so pushes reach handlePushIntent either way.
     */
    public static void start(Context context, boolean justRegistered, PushData pushData) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ARG_JUST_REGISTER", justRegistered);
        intent.putExtra("PUSH", pushData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * True only when the application's current activity is a MainActivity and that instance sits
     * between onStart and onStop.
     */
    public static boolean isInForeground() {
        return ClientApplication.getInstance().currentActivity != null &&
                (ClientApplication.getInstance().currentActivity instanceof MainActivity) &&
                ((MainActivity) ClientApplication.getInstance().currentActivity).isStarted;
    }

    /**
     * The order matters: views are bound before initDrawer uses drawerLayout and menuButton, and
     * the profile and visits start loading before any screen needs them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ClientApplication.getInstance().currentActivity = this;
        bindViews();
        initDrawer();
        onProfileUpdated();

        // The ON_LANGUAGE_CHANGED extra comes from onLanguageChanged, so a locale restart reopens
        // the account page with the language picker pushed on top. Otherwise the home (order) page
        // opens. After a restore the fragment manager restores the screens instead.
        if (savedInstanceState == null) {
            boolean languageChanged = getIntent().getBooleanExtra("ON_LANGUAGE_CHANGED", false);
            if (languageChanged) {
                showAccount();
                onEditLanguageClicked();
            } else {
                showHome();
            }
        }
        loadVisits();

        // Runs only on a fresh start: after a restore the fragment manager already shows what the
        // push that launched the activity opened.
        if (savedInstanceState == null) {
            handlePushIntent(getIntent());
        }

        viewModel.loadCategories();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the Flutter handler each time this activity becomes visible, so a RESULT_CARD
        // handler set by showCardDetails is only in place while this activity is stopped behind
        // the Flutter screen.
        isStarted = true;
        AppLog.debug("MainActivity", "onStart");
        if (FlutterHelper.getInstance().getChannel() != null) {
            FlutterHelper.getInstance().getChannel().setMethodCallHandler(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
        AppLog.debug("MainActivity", "onStop");
    }

    /**
     * Clears the application's reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on isInForeground reports false.
        ClientApplication.getInstance().currentActivity = null;
    }

    /**
     * An open drawer takes the press first; next the current fragment gets it through
     * handleEvent(null), and the default back action runs only when that returns false or no
     * fragment is registered.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentFragment == null || !currentFragment.handleEvent(null)) {
            super.onBackPressed();
        }
    }

    /**
     * Only the in-progress booking Visit is saved. Fragments are restored by the fragment manager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("visit", this.visit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.visit = savedInstanceState.getParcelable("visit");
    }

    /**
     * Forwards the result to every attached fragment, because the screen that asked for the
     * permission may not be currentFragment. currentFragment is the fallback only when the list is
     * null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only currentFragment gets activity results; after onFragmentDetached it is null and the
     * result is dropped here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wires the view model's LiveData to the UI: the profile fills the drawer header, visits are
     * counted down to an upcoming count, and loaded categories go to the shown fragment if it
     * implements CategoriesAndLanguagesCallback.
     */
    @Override
    protected void initViews() {
        viewModel.getProfile().observe(this, new Observer<CardInfo>() {
            @Override
            public void onChanged(@Nullable CardInfo cardInfo) {
                showProfile(cardInfo);
            }
        });
        viewModel.getVisits().observe(this, new Observer<ArrayList<Visit>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Visit> visits) {
                onUpcomingCountChanged(VisitUtils.countUpcoming(visits));
            }
        });
        viewModel.getCategories().observe(this, new Observer<CategoriesAndLanguages>() {
            @Override
            public void onChanged(@Nullable CategoriesAndLanguages categoriesAndLanguages) {
                if (fragment instanceof CategoriesAndLanguagesCallback) {
                    ((CategoriesAndLanguagesCallback) fragment).onCategoriesLoaded(categoriesAndLanguages);
                }
            }
        });
    }

    @NonNull
    @Override
    protected Class<MainViewModel> getViewModelClass() {
        return MainViewModel.class;
    }

    /**
     * Runs for an intent delivered to an existing instance, for example from start with the
     * activity already on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }

    /**
     * The push request id is the visit id. Status pushes update or open the visit. Completed and
     * reminder pushes open the rating screen for that id.
     */
    private void handlePushIntent(Intent intent) {
        // An intent without PushData cancels all notifications; one with PushData cancels only its
        // own notification after routing it.
        if (intent != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            PushData pushData = intent.getParcelableExtra("PUSH");
            if (pushData != null) {
                // A push without a message returns before any notification is cancelled.
                if (pushData.getMessage() == null) {
                    return;
                }
                switch (pushData.getMessage()) {
                    case "DIRECT_REQUEST_DECLINED":
                    case "REQUEST_ACCEPTED":
                    case "REQUEST_CANCELED_BY_SERVICE_PROVIDER":
                    case "REQUEST_EXPIRED":
                        handlePushData(pushData);
                        break;
                    case "REQUEST_COMPLETED":
                    case "REQUEST_RATE_REMINDER":
                        // onNewIntent comes while paused, when the navigator would skip the screen
                        setResumed(true);
                        showRateScreen(pushData.getRequestId(), null);
                        break;
                    default:
                        // For an unknown type, the push is still treated as a visit update as long
                        // as it has a request id.
                        if (!StringUtils.isEmpty(pushData.getRequestId())) {
                            handlePushData(pushData);
                        } else {
                            AppLog.error("OnPush", "I have push data with unknown type and no request id",
                                    new Exception("I have push data with unknown type and no request id"));
                        }
                }
                if (notificationManager != null) {
                    // Cancels only the notification whose id equals getNotificationId().
                    notificationManager.cancel(pushData.getNotificationId());
                }
            } else {
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        }
    }

    /**
     * If visit details are already shown, the same fragment switches to the pushed id, passing
     * true when the push is unread. Otherwise only a read push navigates: with fragment null it
     * pops to the order page (when currentPage is 1) or opens it, then shows the visit by id. An
     * unread push with any other screen shown changes nothing here.
     */
    private void handlePushData(PushData pushData) {
        if (fragment != null && (fragment instanceof VisitDetailFragment)) {
            ((VisitDetailFragment) fragment).updateVisitId(pushData.getRequestId(), !pushData.isRead());
        } else if (pushData.isRead()) {
            setResumed(true);
            if (fragment == null) {
                if (currentPage == 1)
                    FragmentNavigator.with(this).popToRoot();
                else
                    showEmptyOrder(true);
            }
            onVisitSelected(new Visit(pushData.getRequestId()));
        }
    }

    /**
     * Reloading the profile makes the getProfile observer redraw the drawer name and avatar.
     */
    @Override
    public void onProfileUpdated() {
        viewModel.loadProfile();
    }

    /**
     * Paired with onViewReady: a fragment clears itself as back and result target when detached,
     * and the next ready fragment takes over.
     */
    @Override
    public void onFragmentDetached() {
        this.currentFragment = null;
    }

    /**
     * The drawer is locked closed, so it can't be swiped open; only the menu button listener
     * toggles it. setToolbar puts this listener back whenever a screen asks for the default menu
     * icon.
     */
    private void initDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        };
        TextStyleUtils.applyStyle(menuButton, rightIcon);
        menuButton.setOnClickListener(menuClickListener);
    }

    /**
     * A null CardInfo leaves the header as it is. The name view is looked up on each call and
     * skipped when absent. An empty picture id shows the default avatar instead of loading one.
     */
    private void showProfile(CardInfo cardInfo) {
        if (cardInfo != null) {
            final TextView nameView = findViewById(R.id.tvName);
            if (nameView != null) nameView.setText(cardInfo.getName());
            if (TextUtils.isEmpty(cardInfo.getProfilePictureId()))
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            else
                VisitUtils.loadAvatar(this, cardInfo, avatarView);
        }
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        menuButton = findViewById(R.id.ivMenu);
        rightIcon = findViewById(R.id.ivIconRight);
        rightIconContainer = findViewById(R.id.flIconRight);
        centerIcon = findViewById(R.id.ivIconCenter);
        titleView = findViewById(R.id.tvTitle);
        avatarView = findViewById(R.id.ivAvatar);
        reservationsBadge = findViewById(R.id.tvNewReservations);
    }

    /**
     * closeDrawer after the switch runs for every id, including logout and ivCloseMenu.
     */
    @Override
    public void onMenuItemSelected(View view) {
        // The avatar opens the account page with edit profile on top. Logout ends the session, tears
        // down the Flutter helper, opens login and finishes this activity.
        switch (view.getId()) {
            case R.id.ivAvatar:
                showAccount();
                onEditProfileClicked();
                break;
            case R.id.menuAccount:
                showAccount();
                break;
            case R.id.menuRequest:
                showHome();
                break;
            case R.id.menuFavorites:
                showFavorites();
                break;
            case R.id.menuHistory:
                showHistory();
                break;
            case R.id.menuInvite:
                showInvite();
                break;
            case R.id.menuContact:
                showContact();
                break;
            case R.id.menuCompany:
                showCompany();
                break;
            case R.id.menuFAQ:
                showFaq();
                break;
            case R.id.tvLogout:
                viewModel.logout();
                FlutterHelper.getInstance().destroy();
                LoginActivity.start(this, true);
                finish();
                break;
            case R.id.ivCloseMenu:
                drawerLayout.closeDrawers();
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Pops the back stack to its root first, so pushed detail screens go away with the page they
     * sit on, then removes the page fragment itself.
     */
    private void removePageFragment() {
        FragmentNavigator.with(this).popToRoot();
        if (pageFragment != null) {
            FragmentNavigator.with(this).remove(pageFragment);
            pageFragment = null;
        }
    }

    /**
     * Pushed above the current screen so back returns to it.
     */
    private void showSelectCard() {
        pushFragment(new SelectCardFragment());
    }

    /**
     * Clears the model cache on every call, even when the order page is already shown and
     * showFragment leaves it in place.
     */
    private void showHome() {
        viewModel.getModel().clearCache();
        showDefaultScreen();
    }

    private void showDefaultScreen() {
        showEmptyOrder(false);
    }

    private void showEmptyOrder(boolean notLast) {
        showOrderScreen(null, null);
    }

    /**
     * Both arguments may be null for a plain category list. The order page is page 1.
     */
    private void showOrderScreen(AppCategory category, ServiceProvider serviceProvider) {
        showFragment(CategoryFragment.newInstance(serviceProvider, category), 1);
    }

    private void showInvite() {
        this.showFragment(new InviteFragment(), 5);
    }

    private void showContact() {
        this.showFragment(new ContactFragment(), 4);
    }

    /**
     * Without a Flutter channel only a warning is logged and nothing opens. Otherwise the company
     * command is sent with the session id before the Flutter activity opens.
     */
    private void showCompany() {
        MethodChannel channel = FlutterHelper.getInstance().getChannel();
        if (channel == null) {
            AppLog.warn("no channel");
        } else {
            channel.invokeMethod("OPEN_SCREEN", RequestJsonBuilder.toCommandMessageJson(new CommandMessage(
                    "SHOW_COMPANY", StorageManager.getSessionId())));
            FlutterHelper.getInstance().openFlutterActivity(this);
        }
    }

    /**
     * Resets the static cachedFavorites list when it holds items, before the favorites page (page
     * 7) is created.
     */
    private void showFavorites() {
        if (!ListUtils.isEmpty(SpecialistsViewModel.cachedFavorites)) {
            SpecialistsViewModel.cachedFavorites = null;
        }
        this.showFragment(new FavoriteSpecialistsFragment(), 7);
    }

    /**
     * The history page (page 3) opens the visits list with the FUTURE argument.
     */
    private void showHistory() {
        this.showFragment(VisitsFragment.newInstance("FUTURE"), 3);
    }

    /**
     * Page numbers used: 1 order, 2 account, 3 history, 4 contact, 5 invite, 6 FAQ, 7 favorites.
     * Choosing the page already shown does nothing; for example, tapping Account on page 2 keeps
     * the existing ProfileFragment. Callers that must rebuild a page reset currentPage to 0 first.
     */
    private void showFragment(BaseToolbarFragment frag, int page) {
        if (currentPage != page) {
            currentPage = page;
            replaceFragment(frag);
        }
    }

    /**
     * Removal has to come before pageFragment is reassigned; otherwise the new fragment would
     * be the one removed. The screen is not added to the back stack.
     */
    private void replaceFragment(BaseToolbarFragment frag) {
        removePageFragment();
        FragmentNavigator.Builder navigator = FragmentNavigator.with(this);
        currentFragment = frag;
        pageFragment = frag;
        navigator.setContainerId(containerId).setAddToBackStack(false).show(currentFragment);
    }

    /**
     * leftIcon 0 shows the menu icon wired to the drawer toggle, -1 hides the button, and any
     * other value is a drawable shown with leftIconClick. rightIcon 0 hides its container.
     * centerType 1 shows centerParam as a drawable, 2 shows it as a string resource title, and any
     * other value hides both. For example, (0, 2, R.string.x, 0, null, null) gives the menu
     * button, a text title and no right icon.
     */
    @Override
    public void setToolbar(int leftIcon, int centerType, int centerParam, int rightIcon,
                           View.OnClickListener leftIconClick, View.OnClickListener rightIconClick) {
        if (leftIcon == 0) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setImageResource(R.drawable.ic_menu);
            menuButton.setOnClickListener(menuClickListener);
        } else if (leftIcon == -1) {
            menuButton.setVisibility(View.GONE);
            menuButton.setOnClickListener(null);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setImageResource(leftIcon);
            menuButton.setOnClickListener(leftIconClick);
        }
        if (rightIcon == 0) {
            rightIconContainer.setVisibility(View.GONE);
        } else {
            rightIconContainer.setVisibility(View.VISIBLE);
            this.rightIcon.setImageResource(rightIcon);
            this.rightIcon.setOnClickListener(rightIconClick);
        }
        switch (centerType) {
            case 1:
                titleView.setVisibility(View.GONE);
                centerIcon.setImageResource(centerParam);
                centerIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleView.setText(centerParam);
                titleView.setVisibility(View.VISIBLE);
                centerIcon.setVisibility(View.GONE);
                break;
            default:
                centerIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Pushed screens go on the back stack above the current page. pageFragment is left alone, so
     * the next replaceFragment pops them through popToRoot.
     */
    private void pushFragment(BaseToolbarFragment fragment) {
        currentFragment = fragment;
        FragmentNavigator.with(this).setContainerId(containerId).setAddToBackStack(true).show(currentFragment);
    }

    /**
     * Hands the in-progress visit to the address step.
     */
    private void showAddress() {
        pushFragment(SelectAddressFragment.newInstance(visit));
    }

    private void showFaq() {
        showFragment(PageInfoFragment.newInstance("FAQs"), 6);
    }

    /**
     * Opens the profile page (page 2) without the add-card screen.
     */
    private void showAccount() {
        showAccountScreen(false);
    }

    /**
     * With showAddCard the add-card screen is pushed on the back stack. Otherwise the profile page
     * opens through showFragment.
     */
    private void showAccountScreen(boolean showAddCard) {
        if (showAddCard) {
            final FragmentNavigator.Builder navigator = FragmentNavigator.with(this);
            currentFragment = new AddCardFragment();
            navigator.setContainerId(containerId).setAddToBackStack(true).show(currentFragment);
        } else {
            showFragment(new ProfileFragment(), 2);
        }
    }

    @Override
    public void onUpcomingCountChanged(int upcomingCount) {
    }

    @Override
    public void onEditProfileClicked() {
        pushFragment(new EditProfileFragment());
    }

    @Override
    public void onEditCardClicked() {
        loadCardAndShow();
    }

    @Override
    public void onEditInsuranceClicked() {
    }

    /**
     * Loads the customer first so the Flutter card screen opens with the stored card, if any.
     */
    private void loadCardAndShow() {
        final MainActivity activity = this;
        viewModel.getModel().loadCustomer(new AppSettings.DataCallback<CardInfo>() {
            @Override
            public void onData(CardInfo cardInfo) {
                activity.showCardDetails(cardInfo);
            }
        });
    }

    /**
     * Sends SHOW_CARD with the stored card, or null when there is no CardInfo or it has no card,
     * then opens the Flutter activity and listens for its reply. With no channel it only logs a
     * warning and opens nothing.
     */
    private void showCardDetails(CardInfo cardInfo) {
        MethodChannel channel = FlutterHelper.getInstance().getChannel();
        if (channel == null) {
            AppLog.warn("no channel");
            return;
        }
        final CardDetails card = cardInfo == null || !cardInfo.hasCard() ? null :
                new CardDetails(cardInfo.getCardDigits(), cardInfo.getCardHolderName(),
                        cardInfo.getCardName(), cardInfo.getExpiryYear().intValue(), cardInfo.getExpiryMonth());
        channel.invokeMethod("OPEN_SCREEN", RequestJsonBuilder.toCommandMessageJson(new CommandMessage(
                "SHOW_CARD", card, StorageManager.getSessionId())));
        FlutterHelper.getInstance().openFlutterActivity(this);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall methodCall, @NonNull final MethodChannel.Result result) {
                // A RESULT_CARD reply reloads the customer and overwrites its card fields,
                // clearing them all when the returned command has no card. The channel gets true
                // for every RESULT_CARD call, whatever the reload returns. Any other method gets
                // notImplemented.
                if (methodCall.method.equals("RESULT_CARD")) {
                    AppLog.debug("received card", methodCall.method);
                    final CommandMessage command = RequestJsonBuilder.parseCommandMessage(methodCall.arguments.toString());
                    viewModel.getModel().loadCustomer(new AppSettings.DataCallback() {
                        @Override
                        public void onData(Object data) {
                            applyCard((CardInfo) data);
                        }

                        public void applyCard(CardInfo cardInfo) {
                            if (cardInfo != null) {
                                if (command.getCard() == null) {
                                    cardInfo.setCardName(null);
                                    cardInfo.setCardHolderName(null);
                                    cardInfo.setExpiryMonth(0);
                                    cardInfo.setExpiryYear(0);
                                    cardInfo.setCardDigits(null);
                                } else {
                                    cardInfo.setCardName(command.getCard().getCardName());
                                    cardInfo.setCardHolderName(command.getCard().getCardHolderName());
                                    cardInfo.setExpiryMonth(command.getCard().getExpiryMonth());
                                    cardInfo.setExpiryYear(command.getCard().getExpiryYear());
                                    cardInfo.setCardDigits(command.getCard().getCardDigits());
                                }
                                viewModel.getModel().saveCustomer(cardInfo);
                            }
                        }
                    });
                    result.success(Boolean.valueOf(true));
                } else {
                    result.notImplemented();
                }
            }
        });
    }

    /**
     * The language picker is pushed with true, so back returns to the screen below.
     */
    @Override
    public void onEditLanguageClicked() {
        FragmentNavigator.with(this).setContainerId(containerId).setAddToBackStack(true).show(LanguageFragment.newInstance(true));
    }

    /**
     * Passes ON_LANGUAGE_CHANGED so that onCreate reopens the language picker after the locale
     * switch. Categories are reloaded for the new language, and the Flutter side gets a config
     * with the stored language, or "bg" when none is stored.
     */
    @Override
    public void onLanguageChanged() {
        LocaleHelper.changeLocale(this, new Locale(AppSettings.getLanguage()), "ON_LANGUAGE_CHANGED");
        viewModel.loadCategories();

        String lang = AppPreferences.getLanguage();
        FlutterHelper.getInstance().sendConfig(true, lang == null ? "bg" : lang,
                false, FlutterHelper.environmentToId("production"),
                "https://backend.example/", StorageManager.getSessionId());
    }

    private void loadVisits() {
        viewModel.fetchVisits();
    }

    /**
     * Only the id, coordinates and address go into the Location; geoId is not used. The schedule
     * step opens even when no visit is in progress.
     */
    @Override
    public void onAddressConfirmed(String locationId, double latitude, double longitude, String address, String geoId) {
        if (visit != null) {
            visit.setLocation(new Location(locationId, latitude, longitude, address, null));
        }
        showOrderSchedule();
    }

    /**
     * Passes the in-progress visit on, with the visit's location already set by
     * onAddressConfirmed.
     */
    public void showOrderSchedule() {
        pushFragment(OrderScheduleFragment.newInstance(visit, null));
    }

    /**
     * Card requests from booking screens go to the same Flutter card flow as editing from the
     * profile.
     */
    @Override
    public void onCardRequired() {
        onEditCardClicked();
    }

    @Override
    public void onSpecialistSelected(ServiceProvider serviceProvider) {
        pushFragment(SpecialistDetailsFragment.newInstance(serviceProvider));
    }

    /**
     * The phone is copied from the customer when one loads; then checkout is logged and visit
     * details open with true in both cases.
     */
    private void showCheckout(final Visit visit) {
        viewModel.getModel().loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                applyCustomer((CardInfo) data);

            }

            public void applyCustomer(CardInfo cardInfo) {
                if (cardInfo != null) {
                    visit.setPhone(cardInfo.getPhone());
                }
                Analytics.getInstance().logVisitCheckout(visit);
                pushFragment(VisitDetailFragment.newInstance(visit, true));
            }
        });
    }

    /**
     * The order page is rebuilt after an order is placed: resetting currentPage to 0 makes
     * showFragment replace page 1 even when it was already the page shown.
     */
    @Override
    public void onOrderPlaced(String visitId) {
        this.visit = null;
        this.doctor = null;
        currentPage = 0;
        showDefaultScreen();
    }

    /**
     * Both payment outcomes pop one back-stack entry, back to the screen below the payment step.
     */
    @Override
    public void onPaymentFailed() {
        FragmentNavigator.with(this).popBackStack();
    }

    @Override
    public void onPaymentDone() {
        FragmentNavigator.with(this).popBackStack();
    }

    /**
     * A visitId comes from a push: the pages are cleared and the rate screen opens without a
     * back-stack entry. A null visitId comes from the visit list, and the rate screen is pushed so
     * back returns to the list.
     */
    private void showRateScreen(String visitId, Visit visit) {
        currentFragment = RateFragment.newInstance(visitId, visit);
        if (visitId != null) {
            currentPage = 0;
            removePageFragment();
        }
        FragmentNavigator.with(this).setContainerId(containerId).setAddToBackStack(visitId == null).show(currentFragment);
    }

    /**
     * Clears everything above the root, drops the page and rebuilds the order page. currentPage 0
     * makes showFragment go through even from page 1.
     */
    @Override
    public void onVisitCancelled() {
        currentPage = 0;
        removePageFragment();
        showDefaultScreen();
    }

    /**
     * After a rating the app returns to the order page the same way as after a cancellation.
     */
    @Override
    public void onRatingSubmitted() {
        onVisitCancelled();
    }

    /**
     * A visit with status COMPLETED and isRated() false opens the rate screen. Any other visit,
     * including one made only from a push id with no status, opens visit details with false.
     */
    @Override
    public void onVisitSelected(Visit visit) {
        if (visit != null && visit.getStatus() != null &&
                visit.getStatus().equals("COMPLETED") && !visit.isRated()) {
            showRateScreen(null, visit);
        } else {
            pushFragment(VisitDetailFragment.newInstance(visit, false));
        }
    }

    /**
     * Each category choice starts a new Visit, replacing any booking in progress, and the provider
     * may be null. The Visit is passed to service selection and later steps fill it in.
     */
    @Override
    public void onCategorySelected(AppCategory category, ServiceProvider serviceProvider) {
        this.visit = new Visit();
        visit.setCategory(category);
        visit.setProvider(serviceProvider);
        pushFragment(ServiceSelectionFragment.newInstance(category, visit));
        Analytics.getInstance().logCategoryClick(category);
    }

    /**
     * A category picked from a provider's page starts the same booking, with that provider preset.
     */
    @Override
    public void onServiceProviderCategorySelected(AppCategory category, ServiceProvider serviceProvider) {
        onCategorySelected(category, serviceProvider);
    }

    @Override
    public void onLoadFromHistoryClicked() {
        showHistory();
    }

    /**
     * With no visit in progress the services are dropped, but the address step still opens.
     */
    @Override
    public void onServicesSelected(ArrayList<AppService> services) {
        if (visit != null) {
            visit.setServices(services);
        }
        showAddress();
    }

    @Override
    public void onAddCardRequested() {
        onEditCardClicked();
    }

    /**
     * Relies on the visit made by onCategorySelected earlier in this flow. Schedule answers are
     * stored on it before checkout.
     */
    @Override
    public void onBookRequested(Calendar calendar, String additionalInfo, List<Language> languages, String gender) {
        visit.setDate(calendar);
        visit.setAdditionalInformation(additionalInfo);
        visit.setGenderPreference(gender);
        visit.setLanguages(languages);
        showCheckout(visit);
    }

    @Override
    public void onSelectCardRequested() {
        showSelectCard();
    }

    /**
     * Each ready fragment becomes the target for back presses and activity results, so a screen
     * revealed by popping the back stack takes over again.
     */
    @Override
    public void onViewReady(BaseToolbarFragment fragment) {
        currentFragment = fragment;
    }
}

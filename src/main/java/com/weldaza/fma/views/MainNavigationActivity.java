/*
 * Runs the app's main screen: a navigation drawer built from the current gym's settings and
 * schedule tabs, a toolbar spinner for login, logout and studio switching, and a content area. The
 * content area holds one root fragment per tab plus a back stack of pushed screens. Tab roots are
 * swapped by showTabFragment, screens are pushed by replaceContentFragment, and popToRoot,
 * popBackStackAndRefresh and onBackPressed unwind them. A headless AppointmentBookingContract
 * fragment, found or added by tag, carries the booking state of the last content fragment from
 * onDestroy into the next onCreate, and every navigation step clears it. Login, token refresh and
 * gym switching run through the ClientLoginPresenter and GymInfoLoader callbacks and end in
 * reloadAfterLogin, which rebuilds the drawer and spinner and reopens the default screen.
 */
package com.weldaza.fma.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.booking.ClientLoginPresenter;
import com.weldaza.fma.booking.GymInfoLoader;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.geofence.GeofenceManager;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.model.views.MenuDrawerItemMBOTab;
import com.weldaza.fma.model.views.MenuDrawerItemPromoGroup;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.PushRegistration;
import com.weldaza.fma.views.adapters.ActionBarSpinnerAdapter;
import com.weldaza.fma.views.adapters.MenuDrawerAdapter;
import com.weldaza.fma.views.fragments.AppointmentBookingContract;
import com.weldaza.fma.views.fragments.AppointmentsFragment;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.ClassListFragment;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.CreateAccountFragment;
import com.weldaza.fma.views.fragments.CalendarDayFragment;
import com.weldaza.fma.views.fragments.ExpandableScheduleFragment;
import com.weldaza.fma.views.fragments.MyAccountFragment;
import com.weldaza.fma.views.fragments.MyClassesFragment;
import com.weldaza.fma.views.fragments.MyClassesFragment2;
import com.weldaza.fma.views.fragments.MyPurchasesFragment;
import com.weldaza.fma.views.fragments.MyWaitlistsFragment;
import com.weldaza.fma.views.fragments.NotificationsFragment;
import com.weldaza.fma.views.fragments.PerkvilleFragment;
import com.weldaza.fma.views.fragments.ProfileFragment;
import com.weldaza.fma.views.fragments.PromosFragment;
import com.weldaza.fma.views.fragments.SettingsFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;
import com.weldaza.fma.views.fragments.dialogs.GymPickerDialog;
import com.weldaza.fma.views.interfaces.ActionBarHost;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.callback.ResultCallback;
import com.galrelor.domain.Token;
import com.galrelor.network.auth.AuthRequestManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to drawer group and child clicks, to the login and gym-info presenters and to the gym
 * picker. It also acts as the ActionBarHost that fragments use to put their own views into the
 * toolbar.
 */
public class MainNavigationActivity extends FMAActionBarActivity
        implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ClientLoginPresenter.LoginListener, GymInfoLoader.GymInfoCallback, GymPickerDialog.GymPickerListener, ActionBarHost {

    /**
     * Holds the icon last set by setHomeIndicator. onOptionsItemSelected compares it with the two
     * chevrons to decide whether the home button means back or opening the drawer.
     */
    private FontAwesomeIcons drawerIcon;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set as a side effect of buildDrawerItems and written to and read from the saved instance
     * bundle. It is cleared before rebuilding when the studio is switched or the default tab is
     * reloaded. openDefaultTab falls back to the contact screen while it is null.
     */
    private MBOTab defaultTab;
    /**
     * Frame inside the toolbar's custom layout that fragments fill through setActionBarCustomView.
     * It is null until setupActionBarSpinner has run.
     */
    private FrameLayout actionBarExtraContainer;
    /**
     * Fully qualified class name of the current tab's root fragment. It is used as that fragment's
     * tag and also as the tag of every fragment pushed over it.
     */
    private String currentTabTag;
    /**
     * Reset to 0 on every tab switch and push; fragments set it through setSelectedSection or
     * setSelectedSectionValue.
     */
    private int selectedSection;
    /**
     * Root fragment of the current tab. showTabFragment detaches it when no fragment is found
     * under currentTabTag.
     */
    private Fragment contentFragment;
    private Toast exitToast;
    private DialogHelper dialogHelper;
    private ClientLoginPresenter sessionPresenter;
    private GymInfoLoader tokenPresenter;
    /**
     * True from the first back press at the tab root until the 5-second timer in showExitPrompt
     * clears it. While it is true, the next back press finishes the activity.
     */
    private boolean exitPending;
    /**
     * Captured in onPause so that onDestroy can still save the booking state of the fragment that
     * was on screen.
     */
    private Fragment lastFragment;

    private GymSessionManager appSession;

    private ExpandableListView menuDrawer;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    /**
     * Headless fragment that keeps a fragment's booking state and the simple class name it belongs
     * to, outliving this activity instance.
     */
    private AppointmentBookingContract stateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base activity's content container, not into setContentView, so
        // the parent class's chrome stays around it.
        getLayoutInflater().inflate(R.layout.activity_main_navigation, getContentContainer());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up the fragment by tag first so that a recreated activity reuses the instance the
        // FragmentManager restored. Adding one unconditionally would stack a second copy on every
        // rotation.
        stateFragment = (AppointmentBookingContract) fragmentManager.findFragmentByTag(AppointmentBookingContract.class.getSimpleName());
        if (stateFragment == null) {
            stateFragment = new AppointmentBookingContract();
            fragmentManager.beginTransaction().add(stateFragment, AppointmentBookingContract.class.getSimpleName()).commit();
        }

        appSession = getApp().getDataManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Shows the custom view so that the spinner layout from setupActionBarSpinner appears
            // in place of the disabled title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Both presenters get the saved bundle so they can pick up their own state after
        // recreation.
        sessionPresenter = new ClientLoginPresenter(appSession, this, this);
        sessionPresenter.onCreate(savedInstanceState);

        tokenPresenter = new GymInfoLoader(appSession, this);
        tokenPresenter.onCreate(savedInstanceState);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuDrawer = (ExpandableListView) findViewById(R.id.menu_drawer);
        if (menuDrawer != null) {
            menuDrawer.setGroupIndicator(null);
            menuDrawer.setOnGroupClickListener(this);
            menuDrawer.setOnChildClickListener(this);
        }

        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            // NavDrawerToggle turns off the built-in hamburger. The home icon is drawn by
            // setHomeIndicator, and opening the drawer is handled in onOptionsItemSelected.
            drawerToggle = new NavDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
            drawerLayout.addDrawerListener(drawerToggle);
        }
        // Must run before the branch below: buildDrawerItems computes defaultTab, which
        // openDefaultScreen and openDefaultTab rely on when choosing the first screen.
        refreshDrawerMenu();

        dialogHelper = new DialogHelper(this);
        // Only a fresh start picks a screen. After recreation the FragmentManager has already
        // restored the content fragments, so only the two fields are read back.
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            String tabToSelect = null;
            if (b != null) {
                // The "tabIndex" extra holds a fragment class name that showTabFragment
                // instantiates. It is removed so the remaining extras can be passed through as
                // that fragment's arguments.
                tabToSelect = b.getString("tabIndex");
                b.remove("tabIndex");
            }
            if (tabToSelect != null) {
                showTabFragment(tabToSelect, b);
            } else {
                openDefaultScreen();
            }
            setHomeIndicator(false);
            getApp().showTutorialIfNeeded();
        } else {
            // These saved values replace the defaultTab just computed by refreshDrawerMenu above.
            defaultTab = (MBOTab) savedInstanceState.getSerializable("defaultMBOTab");
            currentTabTag = savedInstanceState.getString("tabIndex");
        }

        // Runs on both fresh starts and recreations. On a fresh start no booking state matches,
        // unless the state fragment still holds one under the same class name.
        restoreFragmentState();
    }

    /**
     * Shows a back chevron whenever at least one pushed screen is on the back stack, and the menu
     * icon otherwise.
     */
    public void refreshHomeIndicator() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        setHomeIndicator(fragmentManager.getBackStackEntryCount() > 0);
    }

    public void setHomeIndicator(boolean isChildFragment) {
        // Any change of the home icon also hides a pending exit toast. exitPending itself is left
        // to its timer.
        dismissExitToast();
        drawerIcon = FontAwesomeIcons.fa_bars;
        if (isChildFragment) {
            // In right-to-left locales the chevron points right, so the arrow always faces the
            // layout's start side.
            boolean isRTL = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL);
            drawerIcon = isRTL ? FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left;
        }

        IconDrawable drawable = new IconDrawable(this, drawerIcon)
                .colorRes(R.color.navigationBarItems)
                .actionBarSize();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Rebuilds the drawer content in place. The adapter is created and attached only on the first
     * call, and later calls clear and refill the same adapter.
     */
    public void refreshDrawerMenu() {
        ArrayList<MenuDrawerItem> menuDrawerItems = buildDrawerItems();
        ArrayList<MenuDrawerItem> items;
        MenuDrawerAdapter drawerAdapter = (MenuDrawerAdapter) menuDrawer.getExpandableListAdapter();
        if (drawerAdapter == null) {
            items = new ArrayList<>();
            drawerAdapter = new MenuDrawerAdapter(this, items);
            menuDrawer.setAdapter(drawerAdapter);
        } else {
            drawerAdapter.clearItems();
        }
        drawerAdapter.addItems(menuDrawerItems);
        // Expand every section
        int count = drawerAdapter.getGroupCount();
        // Every group is expanded right away; collapsing is left to headers whose canCollapse lets
        // onGroupClick pass the click through.
        for (int i = 0; i < count; ++i) {
            menuDrawer.expandGroup(i);
        }

    }

    /**
     * Builds and returns the navigation drawer items based on the respective
     * studio's configurations.
     *
     * @return The items to be displayed in the main navigation drawer menu.
     */
    private ArrayList<MenuDrawerItem> buildDrawerItems() {

        // Null when no gym info is loaded. Every flag below then keeps its false default and the
        // tab blacklist is empty, so only the unconditional items and untyped server tabs make it
        // into the menu.
        GymSettings appInfo;

        if (appSession.getGymInfo() != null) {
            appInfo = appSession.getGymInfo().getSettings();
        } else {
            appInfo = null;
        }

        // Get the access settings.
        boolean enableClasses = false;
        if (appInfo != null) {
            enableClasses = appInfo.getEnableClasses();
        }

        boolean enableAppointments = false;
        if (appInfo != null) {
            enableAppointments = appInfo.getEnableAppointments();
        }

        boolean enableWorkshops = false;
        if (appInfo != null) {
            enableWorkshops = appInfo.getEnableWorkshops();
        }

        boolean showWorkshopsOnClasses = false;
        if (appInfo != null) {
            showWorkshopsOnClasses = appInfo.getShowWorkshopsInClassesTab();
        }

        boolean enableBuyServicesTab = false;
        if (appInfo != null) {
            enableBuyServicesTab = appInfo.getEnableBuyServicesTab();
        }

        boolean enableWhatshotTab = false;
        if (appInfo != null) {
            enableWhatshotTab = appInfo.getEnableWhatshotTab();
        }

        // MyInformation menu options
        boolean hideMyInfo = false;
        if (appInfo != null && appInfo.getHideMyProfile()) {
            hideMyInfo = true;
        }

        boolean hideMyAppointments = false;
        if (appInfo != null) {
            hideMyAppointments = appInfo.getEnableMyInfoAppointments();
        }

        boolean hideMyWaitlists = false;
        if (appInfo != null && appInfo.getHideMyWaitlists() != null) {
            hideMyWaitlists = appInfo.getHideMyWaitlists();
        }

        boolean hideMyPurchases = false;
        if (appInfo != null) {
            hideMyPurchases = appInfo.getHideMyPurchases();
        }

        boolean hideMyAccount = false;
        if (appInfo != null) {
            hideMyAccount = appInfo.getHideMyAccount();
        }

        boolean hideMyAttendance = false;
        if (appInfo != null) {
            hideMyAttendance = appInfo.getHideMyAttendance();
        }

        // ------------------------------------------------------

        boolean hideLogin = false;
        if (appInfo != null) {
            hideLogin = appInfo.getHideLogin();
        }

        boolean hideUserPhoto = false;
        if (appInfo != null) {
            hideUserPhoto = appInfo.getHideUserPhoto();
        }

        boolean hideIdCard = false;
        if (appInfo != null) {
            hideIdCard = appInfo.getHideIdCard();
        }

        boolean disableMboTabsClasses = false;
        if (appInfo != null) {
            disableMboTabsClasses = appInfo.getDisableMBOTabsClasses();
        }

        boolean disableMboTabsAppointments = false;
        if (appInfo != null) {
            disableMboTabsAppointments = appInfo.getDisableMBOTabsAppointments();
        }

        boolean disableMboTabsWorkshops = false;
        if (appInfo != null) {
            disableMboTabsWorkshops = appInfo.getDisableMBOTabsWorkshops();
        }

        boolean disableMboTabsManagement = false;
        if (appInfo != null) {
            disableMboTabsManagement = appInfo.getDisableMBOTabsManagement();
        }

        // Tab IDs listed here are dropped from the server tab loop below.
        List<Integer> mboTabsBlacklist;
        if (appInfo != null) {
            mboTabsBlacklist = appInfo.getMboTabsBlacklist();
        } else {
            mboTabsBlacklist = new ArrayList<>();
        }

        // ------------------------------------------------------

        // Building the menu logic here
        ArrayList<MenuDrawerItem> items = new ArrayList<>();

        // Logo
        MenuDrawerItem logo = new MenuDrawerItem();
        logo.setType(MenuDrawerItem.MenuDrawerItemType.logo);
        items.add(logo);

        // Drawer Header Item
        if (!hideLogin) {
            // Anonymous users get a login header, which onGroupClick routes to authentication.
            // Signed-in users get a client header carrying the menu_my_account id.
            if (appSession.isAnonymous()) {
                MenuDrawerItem item = new MenuDrawerItem();
                item.setType(MenuDrawerItem.MenuDrawerItemType.header);
                item.setMenuID(R.string.menu_login);
                item.setTitle(getString(R.string.menu_login));
                item.setIconResource(R.drawable.ic_login_alert);
                items.add(item);
            } else {
                MenuDrawerItemClient drawerItem = new MenuDrawerItemClient();
                drawerItem.setMenuID(R.string.menu_my_account);
                drawerItem.setMboClient(appSession.getClient());
                drawerItem.setHideUserPhoto(hideUserPhoto);
                drawerItem.setHideMembershipCard(hideIdCard);
                drawerItem.setMembershipCardOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                        // Pushes the profile screen on the back stack over the current tab instead
                        // of switching tabs.
                        replaceContentFragment(Navigator.newProfileFragment());
                    }
                });
                items.add(drawerItem);
            }
        }

        // Booking - group
        MenuDrawerItem booking = new MenuDrawerItem();
        booking.setIconResource(0);
        booking.setTitle(getString(R.string.menu_booking));
        booking.setMenuID(R.string.menu_booking);
        booking.setType(MenuDrawerItem.MenuDrawerItemType.header);

        ArrayList<MenuDrawerItem> bookingItems = new ArrayList<>();
        // Booking sub-items are collected in bookingItems as the rest of this method runs; all of
        // them are MenuDrawerItemMBOTab, which the merge loop relies on.
        booking.setSubmenu(bookingItems);
        items.add(booking);

        MBOTab mboTab;

        // Becomes true only for an enabled workshop or class tab. Appointment tabs alone never set
        // it, so the My Classes entry stays hidden in that case.
        boolean hasCalendar = false;

        // Server tabs are used unless tab management is disabled or none are loaded. Otherwise the
        // else branch makes one generic tab per enabled type.
        if (!disableMboTabsManagement && appSession.getMboTabs() != null) {
            for (MBOTab mboTab1 : appSession.getMboTabs()) {
                // Skipping the blacklisted tabs.
                if (mboTabsBlacklist.contains(mboTab1.getTabID())) {
                    continue;
                }

                // With workshops shown on classes, each enrollment tab also gets a copy marked
                // reservation instead of enrollment. If workshops are enabled as well, the
                // original is still added by the check below, so the same tab can appear twice,
                // once as a class list and once as a workshop.
                if (mboTab1.getIsEnrollment()) {
                    if (showWorkshopsOnClasses) {
                        MenuDrawerItemMBOTab menuDrawerItemMBOTab = new MenuDrawerItemMBOTab();
                        mboTab = new MBOTab(mboTab1);
                        mboTab.setIsEnrollment(false);
                        mboTab.setIsReservation(true);
                        menuDrawerItemMBOTab.setScheduleTabInfo(mboTab);
                        bookingItems.add(menuDrawerItemMBOTab);
                    }
                }

                // A typed tab is listed once if any of its type flags has its feature enabled. For
                // example, a reservation tab with classes disabled is left out.
                if ((mboTab1.getIsAppointment() && enableAppointments) ||
                        (mboTab1.getIsEnrollment() && enableWorkshops) ||
                        (mboTab1.getIsReservation() && enableClasses)) {
                    MenuDrawerItemMBOTab menuDrawerItemMBOTab = new MenuDrawerItemMBOTab();
                    menuDrawerItemMBOTab.setScheduleTabInfo(mboTab1);
                    bookingItems.add(menuDrawerItemMBOTab);
                }

                // Tabs with no type flag are web links. They go to the top level with a globe
                // icon, and onGroupClick opens their data URL in a BrowserFragment.
                if (!mboTab1.getIsAppointment() && !mboTab1.getIsEnrollment() && !mboTab1.getIsReservation()) {
                    MenuDrawerItemMBOTab menuDrawerItemMBOTab = new MenuDrawerItemMBOTab();
                    menuDrawerItemMBOTab.setScheduleTabInfo(mboTab1);
                    menuDrawerItemMBOTab.setAwesomeIcon(FontAwesomeIcons.fa_globe);
                    items.add(menuDrawerItemMBOTab);
                }

                if ((mboTab1.getIsEnrollment() && enableWorkshops) ||
                        (mboTab1.getIsReservation() && enableClasses)) {
                    hasCalendar = true;
                }

            }

            // Tabs of each disabled type are merged into a single tab.
            if (disableMboTabsClasses || disableMboTabsAppointments || disableMboTabsWorkshops) {
                MenuDrawerItemMBOTab mergedClasses = null;
                MenuDrawerItemMBOTab mergedAppointments = null;
                MenuDrawerItemMBOTab mergedWorkshops = null;
                if (enableClasses && disableMboTabsClasses) {
                    mergedClasses = new MenuDrawerItemMBOTab();
                }
                if (enableAppointments && disableMboTabsAppointments) {
                    mergedAppointments = new MenuDrawerItemMBOTab();
                }
                if (enableWorkshops && disableMboTabsWorkshops) {
                    mergedWorkshops = new MenuDrawerItemMBOTab();
                }

                for (Iterator<MenuDrawerItem> iterator = bookingItems.iterator(); iterator.hasNext(); ) {
                    MenuDrawerItemMBOTab menuDrawerItemMBOTab = (MenuDrawerItemMBOTab) iterator.next();
                    MBOTab tab = menuDrawerItemMBOTab.getScheduleTabInfo();
                    if (tab.getIsAppointment() && mergedAppointments != null) {
                        // Add server data into appointments tab
                        if (mergedAppointments.getScheduleTabInfo() == null) {
                            // The first tab of a type is copied, so renaming it and giving it the
                            // string resource id as tab ID leaves the server tab object unchanged.
                            MBOTab merged = new MBOTab(tab);
                            merged.setName(getString(R.string.menu_appointments));
                            merged.setTabID(R.string.menu_appointments);
                            mergedAppointments.setScheduleTabInfo(merged);
                        } else {
                            // If more than one tab is merged, just
                            // add the IDs of all tabs to
                            // the merged tab
                            MBOTab tabForMerge = mergedAppointments.getScheduleTabInfo();
                            // Later tabs of the same type only add their program IDs,
                            // comma-joined, to the merged copy. Their other fields are dropped.
                            String programIds = tabForMerge.getProgramIDs();
                            programIds += ("," + tab.getProgramIDs());
                            tabForMerge.setProgramIDs(programIds);
                        }
                        // Removal goes through the iterator so the list can shrink while it is
                        // being walked.
                        iterator.remove();

                    } else if (tab.getIsEnrollment() && mergedWorkshops != null) {
                        // Add server data into workshops tab
                        if (mergedWorkshops.getScheduleTabInfo() == null) {
                            MBOTab merged = new MBOTab(tab);
                            merged.setName(getString(R.string.menu_workshops));
                            merged.setTabID(R.string.menu_workshops);
                            mergedWorkshops.setScheduleTabInfo(merged);
                        } else {
                            // If more than one tab is merged, just
                            // add the IDs of all tabs to
                            // the merged tab
                            MBOTab tabForMerge = mergedWorkshops.getScheduleTabInfo();
                            String programIds = tabForMerge.getProgramIDs();
                            programIds += ("," + tab.getProgramIDs());
                            tabForMerge.setProgramIDs(programIds);
                        }
                        iterator.remove();
                    } else if (tab.getIsReservation() && mergedClasses != null) {
                        // Add server data into classes tab
                        if (mergedClasses.getScheduleTabInfo() == null) {
                            MBOTab merged = new MBOTab(tab);
                            merged.setName(getString(R.string.menu_classes));
                            merged.setTabID(R.string.menu_classes);
                            mergedClasses.setScheduleTabInfo(merged);
                        } else {
                            // If more than one tab is merged, just
                            // add the IDs of all tabs to
                            // the merged tab
                            MBOTab tabForMerge = mergedClasses.getScheduleTabInfo();
                            String programIds = tabForMerge.getProgramIDs();
                            programIds += ("," + tab.getProgramIDs());
                            tabForMerge.setProgramIDs(programIds);
                        }
                        iterator.remove();
                    }
                }
                // Add the merged tabs
                if (mergedWorkshops != null && mergedWorkshops.getScheduleTabInfo() != null)
                    bookingItems.add(0, mergedWorkshops);
                if (mergedAppointments != null && mergedAppointments.getScheduleTabInfo() != null)
                    bookingItems.add(0, mergedAppointments);
                if (mergedClasses != null && mergedClasses.getScheduleTabInfo() != null)
                    bookingItems.add(0, mergedClasses);
            }

            // The first booking entry becomes the default tab, so a merged classes entry wins over
            // everything else. With no entries the field is cleared, and openDefaultTab scans the
            // server tabs itself.
            if (bookingItems.size() > 0) {
                MenuDrawerItemMBOTab mboTabItem = (MenuDrawerItemMBOTab) bookingItems.get(0);
                defaultTab = mboTabItem.getScheduleTabInfo();
            } else {
                defaultTab = null;
            }

        } else {
            // Synthesized tabs carry only a name, a resource-id tab ID and a type flag. Classes
            // always becomes the default when enabled; appointments and workshops only fill a
            // defaultTab that is still null.
            if (enableClasses) {
                MenuDrawerItemMBOTab schedule = new MenuDrawerItemMBOTab();
                MBOTab tab = new MBOTab();
                tab.setName(getString(R.string.menu_classes));
                tab.setTabID(R.string.menu_classes);
                tab.setIsReservation(true);
                schedule.setScheduleTabInfo(tab);
                bookingItems.add(schedule);
                defaultTab = tab;
                hasCalendar = true;
            }

            if (enableAppointments) {
                MenuDrawerItemMBOTab apptTab = new MenuDrawerItemMBOTab();
                MBOTab mboIvTab = new MBOTab();
                mboIvTab.setName(getString(R.string.menu_appointments));
                mboIvTab.setTabID(R.string.menu_appointments);
                mboIvTab.setIsAppointment(true);
                apptTab.setScheduleTabInfo(mboIvTab);
                bookingItems.add(apptTab);
                if (defaultTab == null) {
                    defaultTab = mboIvTab;
                }
            }

            if (enableWorkshops) {
                MenuDrawerItemMBOTab workshopTab = new MenuDrawerItemMBOTab();
                MBOTab mboEnrollmentTab = new MBOTab();
                mboEnrollmentTab.setName(getString(R.string.menu_workshops));
                mboEnrollmentTab.setTabID(R.string.menu_workshops);
                mboEnrollmentTab.setIsEnrollment(true);
                workshopTab.setScheduleTabInfo(mboEnrollmentTab);
                bookingItems.add(workshopTab);
                if (defaultTab == null) {
                    defaultTab = mboEnrollmentTab;
                }
                hasCalendar = true;
            }
        }

        // My Info - group
        if (!appSession.isAnonymous() && !hideMyInfo) {
            MenuDrawerItem myInfo = new MenuDrawerItem();
            myInfo.setIconResource(0);
            myInfo.setTitle(getString(R.string.menu_my_info));
            myInfo.setMenuID(R.string.menu_my_info);
            myInfo.setType(MenuDrawerItem.MenuDrawerItemType.header);

            ArrayList<MenuDrawerItem> myInfoItems = new ArrayList<>();
            myInfo.setSubmenu(myInfoItems);
            items.add(myInfo);
            // Lets this header collapse: onGroupClick returns false for it, so the list toggles it
            // instead of swallowing the click.
            myInfo.setCanCollapse(true);
            // My Classes needs an enabled class or workshop tab to have been listed above.
            // Waitlists only need one of the two features on and the waitlist flag off.
            if (enableClasses || enableWorkshops) {
                if (hasCalendar) {
                    MenuDrawerItem menuMyClasses = new MenuDrawerItem();
                    menuMyClasses.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                    menuMyClasses.setTitle(getString(R.string.menu_my_classes));
                    menuMyClasses.setMenuID(R.string.menu_my_classes);
                    menuMyClasses.setIconResource(R.drawable.ic_my_classes);
                    myInfoItems.add(menuMyClasses);
                }

                if (!hideMyWaitlists) {
                    MenuDrawerItem menuMyWaitlist = new MenuDrawerItem();
                    menuMyWaitlist.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                    menuMyWaitlist.setTitle(getString(R.string.menu_my_waitlist));
                    menuMyWaitlist.setMenuID(R.string.menu_my_waitlist);
                    menuMyWaitlist.setIconResource(R.drawable.ic_my_waitlists);
                    myInfoItems.add(menuMyWaitlist);
                }

            }

            if (hideMyAppointments) {
                MenuDrawerItem menuMyAppointments = new MenuDrawerItem();
                menuMyAppointments.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                menuMyAppointments.setTitle(getString(R.string.menu_my_appointments));
                menuMyAppointments.setMenuID(R.string.menu_my_appointments);
                menuMyAppointments.setIconResource(R.drawable.ic_my_appts);
                myInfoItems.add(menuMyAppointments);
            }

            if (!hideMyAttendance) {
                MenuDrawerItem menuMyAttendance = new MenuDrawerItem();
                menuMyAttendance.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                menuMyAttendance.setTitle(getString(R.string.menu_my_attendance));
                menuMyAttendance.setMenuID(R.string.menu_my_attendance);
                menuMyAttendance.setIconResource(R.drawable.ic_attendance);
                myInfoItems.add(menuMyAttendance);
            }

            if (!hideMyPurchases) {
                MenuDrawerItem menuMyPurchases = new MenuDrawerItem();
                menuMyPurchases.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                menuMyPurchases.setTitle(getString(R.string.menu_my_purchases));
                menuMyPurchases.setMenuID(R.string.menu_my_purchases);
                menuMyPurchases.setIconResource(R.drawable.ic_my_purchases);
                myInfoItems.add(menuMyPurchases);
            }

            if (!hideMyAccount) {
                MenuDrawerItem menuMyAccount = new MenuDrawerItem();
                menuMyAccount.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                menuMyAccount.setTitle(getString(R.string.menu_my_account));
                menuMyAccount.setMenuID(R.string.menu_my_account);
                menuMyAccount.setIconResource(R.drawable.ic_my_account);
                myInfoItems.add(menuMyAccount);
            }


            // The rewards entry is added only when gym settings exist and enable it.
            if (appInfo != null && appInfo.isPerkvilleEnabled()) {
                MenuDrawerItem menuPerkvilleRewards = new MenuDrawerItem();
                menuPerkvilleRewards.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                menuPerkvilleRewards.setTitle(getString(R.string.menu_perkville));
                menuPerkvilleRewards.setMenuID(R.string.menu_perkville);
                menuPerkvilleRewards.setIconResource(R.drawable.ic_perkville);
                myInfoItems.add(menuPerkvilleRewards);
            }

        }

        // Buy Services - Screen link
        if (enableBuyServicesTab) {
            MenuDrawerItem buyServices = new MenuDrawerItem();
            buyServices.setIconResource(R.drawable.ic_buy_services);
            buyServices.setTitle(getString(R.string.menu_buy_services));
            buyServices.setMenuID(R.string.menu_buy_services);
            // Section items become top-level groups with no children, and onGroupClick dispatches
            // them by menu ID.
            buyServices.setType(MenuDrawerItem.MenuDrawerItemType.section);
            items.add(buyServices);
        }

        // Promos - one screen link per promos group
        if (enableWhatshotTab) {
            List<PromosGroup> promosGroups = null;
            if (appSession.getGymInfo() != null) {
                promosGroups = appSession.getGymInfo().getPromosGroups();
            }

            if (promosGroups != null && promosGroups.size() > 0) {
                for (PromosGroup group : promosGroups) {
                    MenuDrawerItemPromoGroup drawerItem = new MenuDrawerItemPromoGroup();
                    drawerItem.setPromosGroup(group);
                    items.add(drawerItem);
                }
            }
        }

        // Contact - Screen link
        MenuDrawerItem contact = new MenuDrawerItem();
        contact.setMenuItemDescription("Contact");
        contact.setIconResource(R.drawable.ic_contact);
        contact.setTitle(getString(R.string.menu_contact));
        contact.setMenuID(R.string.menu_contact);
        contact.setType(MenuDrawerItem.MenuDrawerItemType.section);
        items.add(contact);

        // Notifications - Screen link
        MenuDrawerItem notifications = new MenuDrawerItem();
        notifications.setIconResource(R.drawable.ic_notifications);
        notifications.setTitle(getString(R.string.menu_notifications));
        notifications.setMenuID(R.string.menu_notifications);
        notifications.setType(MenuDrawerItem.MenuDrawerItemType.section);
        items.add(notifications);

        // Settings - Screen link
        MenuDrawerItem settings = new MenuDrawerItem();
        settings.setMenuItemDescription("Settings");
        settings.setIconResource(R.drawable.ic_settings);
        settings.setTitle(getString(R.string.menu_settings));
        settings.setMenuID(R.string.menu_settings);
        settings.setType(MenuDrawerItem.MenuDrawerItemType.section);
        items.add(settings);

        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so that the spinner and the logout listener below use the
        // data manager the app currently returns.
        appSession = getApp().getDataManager();

        // Rebuilt on each resume so the spinner's login or logout option matches the current
        // session.
        setupActionBarSpinner();
        refreshHomeIndicator();

        // Registered only between onResume and onPause. When TokenManager reports a logout, tokens
        // are cleared and a refresh token is requested silently. The screen is rebuilt with the
        // default tab reset whether the request succeeds or fails.
        TokenManager.setLogoutListener(new ResultCallback<Void>(){

            @Override
            public void deliver(Void Void) {
                appSession.clearTokens();
                dialogHelper.showProgressDialog();
                // Fetch a new token without asking the user.
                AuthRequestManager.getInstance().getTokenService().requestRefreshToken(
                        new Response.Listener<Token>() {
                            @Override
                            public void onResponse(Token response) {
                                handleToken(response);
                            }

                            public void handleToken(Token token) {
                                dialogHelper.dismissProgressDialog();
                                TokenManager.setAccessToken(token);
                                // The new token is stored before the reload, so the rebuilt menu
                                // and default screen load under it.
                                reloadAfterLogin(true);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialogHelper.dismissProgressDialog();
                                // On failure the reload still happens, now with the tokens cleared
                                // above.
                                reloadAfterLogin(true);
                            }
                        });

            }
        });
        // A back press before this pause can't carry a pending exit over into the resumed screen.
        exitPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissExitToast();
        // Cancels outstanding gym info requests so their callbacks don't act on a paused screen.
        tokenPresenter.cancelRequests();
        // Clears the listener so a logout while paused doesn't show dialogs or reload this screen.
        TokenManager.setLogoutListener((ResultCallback)null);
        // Taken here rather than in onDestroy so the fragment that was visible is known before
        // teardown.
        lastFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void dismissExitToast() {
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3071: login request
        if (requestCode == 3071 && resultCode == RESULT_OK) {
            boolean isLocationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (isLocationPermissionGranted) {
                Intent intent = new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION);
                sendBroadcast(intent);
            }
            reloadAfterLogin(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Syncs the toggle after the restored state has been applied, as ActionBarDrawerToggle
            // expects.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with restoreFragmentState in the next onCreate and uses the fragment captured in
        // the last onPause.
        saveFragmentState();
    }

    private void restoreFragmentState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Restores only when all three hold: the content fragment can take booking state, its
        // simple class name equals the saved tag, and a state exists. For example, state saved for
        // a ClassListFragment is not given to an AppointmentsFragment.
        if (fragment instanceof AppointmentBookingContract.BookingStateListener && fragment.getClass().getSimpleName().equals(stateFragment.getFragmentTag()) && stateFragment.getFragmentState() != null) {
            ((AppointmentBookingContract.BookingStateListener) fragment).restoreState(stateFragment.getFragmentState());
        }
    }

    private void saveFragmentState() {
        // A null lastFragment fails instanceof, so nothing is saved and any earlier state is left
        // as it was.
        if (lastFragment instanceof AppointmentBookingContract.BookingStateListener) {
            stateFragment.setFragmentTag(lastFragment.getClass().getSimpleName());
            stateFragment.setFragmentState(((AppointmentBookingContract.BookingStateListener) lastFragment).saveState());
        }
    }

    /**
     * Sets up the action bar spinner with the location name and the account options.
     */
    private void setupActionBarSpinner() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        Gym gym = getApp().getCurrentGym();
        String locationName;
        // Falls back to the app name when no gym is selected or its studio name is null or empty.
        if (gym == null || gym.getStudio() == null || "".equals(gym.getStudio())) {
            locationName = getString(R.string.app_name);
        } else {
            locationName = gym.getStudio();
        }

        Client client = null;
        if (appSession != null) {
            client = appSession.getClient();
        }

        Context context = actionBar.getThemedContext();
        List<Integer> items = buildSpinnerItems();
        // The adapter is rebuilt on every call so it reflects the current client, location and
        // options.
        ActionBarSpinnerAdapter arrayAdapter = new ActionBarSpinnerAdapter(context, client, locationName, items);
        View customView = actionBar.getCustomView();
        // The custom layout is inflated only once; later calls reuse it and just swap the adapter.
        if (customView == null) {
            actionBar.setCustomView(R.layout.actionbar_custom_layout);
            customView = actionBar.getCustomView();
        }

        Spinner spinner = (Spinner) customView.findViewById(R.id.actionbar_navigation);
        // Re-resolved on every setup, so getActionBarCustomView returns the frame of the current
        // custom view.
        actionBarExtraContainer = (FrameLayout) customView.findViewById(R.id.actionbar_extra);

        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its initial selection once the adapter is set. The first callback
            // is skipped so that building the spinner doesn't trigger login, logout or the gym
            // picker.
            private boolean initialized = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!initialized) {
                    initialized = true;
                    return;
                }

                // Spinner items are string resource IDs, which handleSpinnerSelection switches on.
                Integer selected = (Integer) parent.getItemAtPosition(position);
                handleSpinnerSelection(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public View getActionBarCustomView() {
        return actionBarExtraContainer;
    }

    @Override
    public void setActionBarCustomView(View view) {
        // Lets fragments set a view before onResume has built the spinner and its container.
        if (actionBarExtraContainer == null) {
            setupActionBarSpinner();
        }

        // Only one fragment view is shown at a time; the previous one is removed before the new
        // one is added.
        actionBarExtraContainer.removeAllViews();

        if (view != null) {
            actionBarExtraContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setActionBarTitleResId(int layoutId) {
        if (layoutId != 0) {
            // Inflated with the container as parent for layout params but not attached, because
            // setActionBarCustomView adds it with match-parent params. A zero resource ID clears
            // the area.
            setActionBarCustomView(getLayoutInflater().inflate(layoutId, actionBarExtraContainer, false));
        } else {
            setActionBarCustomView(null);
        }
    }

    public void showActionBarCustomView() {
        // Only the first child is affected, which is the only one setActionBarCustomView ever
        // adds. An empty container is a no-op.
        if (actionBarExtraContainer.getChildCount() > 0) {
            actionBarExtraContainer.getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBarCustomView() {
        if (actionBarExtraContainer.getChildCount() > 0) {
            actionBarExtraContainer.getChildAt(0).setVisibility(View.GONE);
        }
    }

    /**
     * Builds and returns the list to be displayed on the action bar spinner
     * based on the respective studio's configurations and availability.
     *
     * @return Items to be displayed on the Action Bar spinner.
     */
    private List<Integer> buildSpinnerItems() {
        GymSettings appInfo = null;

        if (appSession.getGymInfo() != null) {
            appInfo = appSession.getGymInfo().getSettings();
        }

        List<Integer> items = new ArrayList<>();
        boolean isSingleGym = getApp().hasSingleGym();

        // Logic for hiding the login button
        boolean showLoginButton;
        // The login option is shown unless settings explicitly hide it; with no settings it is
        // shown.
        if (appInfo != null && appInfo.getHideLogin()) {
            showLoginButton = false;
        } else {
            showLoginButton = true;
        }

        // Signed-in users always get logout, and anonymous users get login unless it is hidden.
        // For example, an anonymous user with login hidden on a single-gym app gets an empty list.
        if (appSession != null && !appSession.isAnonymous()) {
            items.add(R.string.logout);
        } else if (showLoginButton) {
            items.add(R.string.login);
        }

        // Studio switching is offered only when the app holds more than one gym.
        if (!isSingleGym) {
            items.add(R.string.switch_studio);
        }

        return items;
    }

    /**
     * Sets the current tab selected. If the current tab is selected again, it
     * simply pops the item back to the root of the fragment stack
     *
     * @param tabTag The tag of the activity to be shown
     */
    public void navigateToTab(String tabTag) {

        // tabTag must not be null. Selecting the current tab again only clears pushed screens and
        // keeps the root fragment and its arguments.
        if (!tabTag.equals(currentTabTag)) {
            showTabFragment(tabTag, new Bundle());
        } else {
            // switching to the current tab should pop to the root of the
            // fragment list
            popToRoot();
        }

    }

    /**
     * It takes care of showing the tab fragment.
     *
     * @param tabTag The fragment tag to be used.
     * @param bundle The bundle with the parameters for the fragment.
     */
    public void showTabFragment(String tabTag, Bundle bundle) {
        // Skips the transaction once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // A new tab never inherits booking state meant for the previous content.
        stateFragment.setFragmentState((Map) null);
        stateFragment.setFragmentTag(null);

        // Reset the navigation stacks
        popToRoot();
        selectedSection = 0;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Detaches the outgoing root by tag, falling back to contentFragment when the tag finds
        // nothing, as after onGymSelected clears currentTabTag.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentTabTag);

        if (currentFragment != null) {
            transaction.detach(currentFragment);
        } else if (contentFragment != null) {
            transaction.detach(contentFragment);
        }

        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        currentTabTag = tabTag;
        if (newFragment == null) {
            // The tag doubles as the class name, so it must be the fully qualified name of a
            // Fragment with a public no-argument constructor.
            contentFragment = Fragment.instantiate(this, tabTag);
            if (bundle != null) {
                contentFragment.setArguments(bundle);
            }

            transaction.add(R.id.fragment_content, contentFragment, tabTag);
        } else {
            contentFragment = newFragment;
            // An existing root is detached and reattached in the same transaction so its view is
            // rebuilt with the new arguments. The old argument bundle is refilled in place; a null
            // bundle just empties it.
            transaction.detach(newFragment);
            Bundle oldBundle = newFragment.getArguments();
            if (oldBundle != null) {
                oldBundle.clear();
                if (bundle != null) {
                    oldBundle.putAll(bundle);
                }
            } else if (bundle != null) {
                newFragment.setArguments(bundle);
            }
            transaction.attach(newFragment);
        }

        transaction.commit();
    }

    private String backStackName() {
        FragmentManager manager = getSupportFragmentManager();
        // The first pushed screen is named "ROOT" and later ones "fragment1", "fragment2" and so
        // on. This lets popToRoot pop everything by popping up to and including "ROOT".
        return (manager.getBackStackEntryCount() > 0) ? "fragment" + manager.getBackStackEntryCount() : "ROOT";
    }

    /**
     * Pushes a new fragment to the content view.
     *
     * @param fragment The fragment to show.
     */
    public void replaceContentFragment(Fragment fragment) {
        // Closes the drawer first so the pushed screen is not covered.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        expandAppBar();
        // A pushed screen starts without any saved booking state.
        stateFragment.setFragmentTag(null);
        stateFragment.setFragmentState((Map) null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String id = backStackName();

        // Replace the content
        transaction.replace(R.id.fragment_content, fragment, currentTabTag);
        transaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Named from backStackName before the commit, so the count used is the depth before this
        // push.
        transaction.addToBackStack(id);

        // The chevron is set right away because the commit runs later and refreshHomeIndicator
        // would still see the old count.
        setHomeIndicator(true);
        selectedSection = 0;
        transaction.commit();
    }

    public void popToRoot() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        stateFragment.setFragmentTag(null);
        stateFragment.setFragmentState((Map) null);

        expandAppBar();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pops synchronously so callers such as showTabFragment see an empty stack when they
            // build their next transaction. The count check avoids popping when nothing was
            // pushed.
            getSupportFragmentManager().popBackStackImmediate("ROOT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        setHomeIndicator(false);
    }

    /**
     * Pops back to the tab's root once the main thread has run what is pending, such as the
     * dismissal of the dialog whose button asked for it, whose listeners still use the screen.
     */
    public void resetNavigation() {
        // Returning false removes the handler after it runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                popToRoot();
                return false;
            }
        });
    }

    /**
     * Stores the section index and then drops the top pushed screen, so the screen below can read
     * it.
     */
    public void setSelectedSection(int selectedSection) {
        this.selectedSection = selectedSection;
        popBackStackAndRefresh();
    }

    public void popBackStackAndRefresh() {
        stateFragment.setFragmentTag(null);
        stateFragment.setFragmentState((Map) null);
        expandAppBar();
        // Pops immediately so refreshHomeIndicator counts the stack after the pop.
        getSupportFragmentManager().popBackStackImmediate();
        refreshHomeIndicator();
    }

    /**
     * Saves the instance bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate when savedInstanceState is not null.
        bundle.putString("tabIndex", currentTabTag);
        bundle.putSerializable("defaultMBOTab", defaultTab);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            // At the tab root, the first press only shows the exit toast. A second press within 5
            // seconds reaches super, which finishes the activity, and any press with pushed
            // screens pops one.
            if (manager.getBackStackEntryCount() == 0 && !exitPending) {
                showExitPrompt();
            } else {
                super.onBackPressed();
                // After a pop the app bar is expanded and the home icon reflects the new depth.
                expandAppBar();
                refreshHomeIndicator();
            }
        }
    }

    /**
     * Displays a Toast informing the user that the app will exit if a second
     * back press is pressed. This code is to be used only on main navigation
     * activity.
     */
    private void showExitPrompt() {
        // The flag is set before the toast is shown, so the very next back press goes straight to
        // super.
        exitPending = true;
        exitToast = Toast.makeText(this, R.string.back_pressed_for_exit, Toast.LENGTH_LONG);
        exitToast.show();

        // A background thread waits 5000 ms, then clears exitPending and drops the toast, so the
        // prompt expires if no second press comes in that time.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                exitPending = false;
                dismissExitToast();
            }
        });

        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // A chevron means screens are pushed, so home acts as back. Otherwise the toggle
                // gets the item first, and the drawer is opened directly when it doesn't consume
                // it.
                if (drawerIcon == FontAwesomeIcons.fa_chevron_left || drawerIcon == FontAwesomeIcons.fa_chevron_right) {
                    onBackPressed();
                } else {
                    if (drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)){
                        if (drawerLayout != null){
                            drawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                }
                // The home item is always reported handled, even when no drawer exists.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logic for setting the default screen based on the GymSettings defined for
     * the current gym.
     *
     */
    public void openDefaultScreen() {

        // Default config values
        GymSettings settings = null;
        if (appSession.getGymInfo() != null) {
            settings = appSession.getGymInfo().getSettings();
        }

        boolean enableBuyServicesTab = false;
        if (settings != null) {
            enableBuyServicesTab = settings.getEnableBuyServicesTab();
        }

        boolean enableWhatshotTab = false;
        if (settings != null) {
            enableWhatshotTab = settings.getEnableWhatshotTab();
        }

        // With no gym settings the schedule screen is opened.
        DefaultScreenEnum dse = DefaultScreenEnum.schedule;
        if (settings != null) {
            dse = settings.getDefaultScreen();
        }

        // Every non-schedule choice falls back to openDefaultTab when its precondition fails.
        // Promos need the tab enabled and at least one group and open the first group. The member
        // card needs a signed-in user, and buy services needs both the tab enabled and a signed-in
        // user.
        switch (dse) {
            case schedule:
                openDefaultTab();
                break;
            case contact:
                navigateToTab(ContactFragment.class.getName());
                break;
            case promos:
                List<PromosGroup> promosGroups = null;
                if (appSession.getGymInfo() != null) {
                    promosGroups = appSession.getGymInfo().getPromosGroups();
                }

                if (enableWhatshotTab && promosGroups != null && promosGroups.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PromosFragment.ARG_PROMOS_GROUP", promosGroups.get(0));
                    showTabFragment(PromosFragment.class.getName(), bundle);
                } else {
                    openDefaultTab();
                }
                break;
            case member_card:
                if (!appSession.isAnonymous()) {
                    navigateToTab(ProfileFragment.class.getName());
                } else {
                    openDefaultTab();
                }
                break;
            case buy_services:
                if (enableBuyServicesTab && !appSession.isAnonymous()) {
                    openBuyServices();
                } else {
                    openDefaultTab();
                }
                break;
            default:
                openDefaultTab();
                break;
        }
    }

    /**
     * Opens the default tab for the gym.
     */
    public void openDefaultTab() {

        // Scans only when the drawer left no default but the server returned tabs. This happens
        // when every booking entry was blacklisted or filtered out, or when tab management is
        // disabled and no feature is enabled.
        if (defaultTab == null && appSession.getMboTabs() != null && !appSession.getMboTabs().isEmpty()) {
            GymSettings settings = null;

            if (appSession.getGymInfo() != null) {
                settings = appSession.getGymInfo().getSettings();
            }

            boolean enableClasses = false;
            if (settings != null) {
                enableClasses = settings.getEnableClasses();
            }

            boolean enableAppointments = false;
            if (settings != null) {
                enableAppointments = settings.getEnableAppointments();
            }

            boolean enableWorkshops = false;
            if (settings != null) {
                enableWorkshops = settings.getEnableWorkshops();
            }
            defaultTab = appSession.getMboTabs().get(0);
            int imatch = 1;

            // Set default tab to the first enabled tab
            while ((!defaultTab.getIsAppointment() || !enableAppointments) &&
                    (!defaultTab.getIsEnrollment() || !enableWorkshops) &&
                    (!defaultTab.getIsReservation() || !enableClasses)) {

                if (imatch < appSession.getMboTabs().size()) {
                    defaultTab = appSession.getMboTabs().get(imatch);
                    imatch++;
                } else {
                    break;
                }
            }
            // If the walk hit the end without a match, the last tab checked is still disabled and
            // is discarded.
            if ((!defaultTab.getIsAppointment() || !enableAppointments) &&
                    (!defaultTab.getIsEnrollment() || !enableWorkshops) &&
                    (!defaultTab.getIsReservation() || !enableClasses)) {
                defaultTab = null;
            }
        }

        // With no usable schedule tab the contact screen is shown instead.
        if (defaultTab == null) {
            navigateToTab(ContactFragment.class.getName());
        } else {
            openScheduleTab(defaultTab);
        }
    }

    /**
     * Opens the tab with the provided schedule tab info.
     *
     * @param mboTab Schedule tab info to be show in the loaded tab.
     */
    public void openScheduleTab(MBOTab mboTab) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ScheduleMainAbstract.ARG_TAB_DATA", mboTab);
        // The reload flag goes in the same bundle as the tab data, and showTabFragment copies both
        // into a reused fragment's arguments.
        bundle.putBoolean("ScheduleMainAbstract.ARG_RELOAD_DATA", true);

        String tag;
        // Enrollment is checked first, then appointment. A tab with neither flag, including a
        // workshop copy turned into a reservation, opens the class list. All tabs of one kind
        // share a single fragment, whose arguments are replaced on each switch.
        if (mboTab.getIsEnrollment()) {
            tag = CalendarDayFragment.class.getName();
        } else if (mboTab.getIsAppointment()) {
            tag = ExpandableScheduleFragment.class.getName();
        } else {
            tag = ClassListFragment.class.getName();
        }
        showTabFragment(tag, bundle);
    }

    /** Opens the device's calendar app, where the booked events go. */
    public void openCalendar() {
        startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public void openBuyServices() {
        // Passes an empty bundle, so the screen opens with no preset arguments.
        openAccountScreen(new Bundle());
    }

    /**
     * Opens the buy services screen or the web view if needed (based on current
     * configurations).
     *
     * @param bundle Arguments to be used on the opened screen.
     */
    public void openAccountScreen(Bundle bundle) {
        // When web payments are forced, the bundle is ignored and the web payments tab is shown
        // instead.
        if (getApp().isForceWebPayments()) {
            navigateToTab(WebPaymentsFragment.class.getName());
        } else {
            showTabFragment(BuyServicesFragment.class.getName(), bundle);
        }
    }

    private void showGymPicker() {
        // The gym list is copied into an ArrayList for GymPickerDialog.newInstance.
        GymPickerDialog dialog = GymPickerDialog.newInstance(new ArrayList<Gym>(GymSessionManager.getInstance().getGyms()));
        dialog.setGymPickerListener(this);
        dialog.show(getSupportFragmentManager(), "MainNavigationActivity.QUICK_PICKER_DIALOG");
    }

    private void logout() {
        TokenManager.logout();
        // Geofences are registered again after the session ends.
        GeofenceManager.getInstance().registerWithService();
    }

    /**
     * Called when a gym is picked.
     */
    @Override
    public void onGymSelected(String siteID) {
        // Clearing the tag makes the next showTabFragment detach through contentFragment and keeps
        // navigateToTab from treating the first tab of the new gym as already current.
        currentTabTag = null;

        // Re-registers push for the signed-in client's ID, or an empty ID when there is no client.
        PushRegistration.registerDevice(this, appSession.getClient() != null ? appSession.getClient().getId() : "", false);
        dialogHelper.showProgressDialog();

        // Starts a callback chain: onInfoReady starts login, onResult or onLoadFinished calls
        // loadAll, and onLoaded hides the progress dialog and reloads with the default tab reset.
        // onError sends the user to location setup instead.
        tokenPresenter.loadInfo(siteID);

    }

    @Override
    public void onLocationSetupRequested() {
        Navigator.openInitLocation(this);
    }

    public void handleSpinnerSelection(Integer option) {
        switch (option) {
            case R.string.switch_studio:
                // Cleared before picking, so the new gym's drawer chooses its own default tab.
                defaultTab = null;
                showGymPicker();
                break;
            case R.string.logout:
                logout();
                break;
            case R.string.login:
                // The result comes back in onActivityResult under the same request code.
                Navigator.openAuthenticationForResult(this, 3071);
                break;
        }
    }

    /**
     * Handles the action after a user successfully logs in or logs out. The app
     * should be reloaded to build the navigation sections as well as the action
     * bar spinner.
     *
     * @param shouldReloadDefaultTab Whether the default tab should be reloaded or hold it's current state
     */
    private void reloadAfterLogin(boolean shouldReloadDefaultTab) {
        // With false, defaultTab survives only where buildDrawerItems doesn't reassign it, and the
        // server-tab branch always does. The drawer is rebuilt before openDefaultScreen because
        // the rebuild is what computes defaultTab.
        if (shouldReloadDefaultTab) {
            this.defaultTab = null;
        }
        refreshDrawerMenu();
        setupActionBarSpinner();
        openDefaultScreen();
    }

    public int getSelectedSection() {
        return selectedSection;
    }

    public void setSelectedSectionValue(int selectedSection) {
        this.selectedSection = selectedSection;
    }

    private void expandAppBar(){
        if (appBar != null) {
            appBar.setExpanded(true);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Gym configurations to determine what can be accessed
        GymSettings appInfo;

        if (appSession.getGymInfo() != null) {
            appInfo = appSession.getGymInfo().getSettings();
        } else {
            appInfo = null;
        }

        boolean hideMyAccount = false;
        if (appInfo != null) {
            hideMyAccount = appInfo.getHideMyAccount();
        }
        MenuDrawerAdapter adapter = (MenuDrawerAdapter) parent.getExpandableListAdapter();
        MenuDrawerItem child = (MenuDrawerItem) adapter.getChild(groupPosition, childPosition);
        // Booking children open their schedule tab. Other children are dispatched by menu ID, and
        // IDs with no case do nothing.
        if (child instanceof MenuDrawerItemMBOTab) {
            MenuDrawerItemMBOTab categoryItem = (MenuDrawerItemMBOTab) child;
            openScheduleTab(categoryItem.getScheduleTabInfo());
        } else {
            switch (child.getMenuID()) {
                case R.string.menu_my_classes:
                    navigateToTab(MyClassesFragment2.class.getName());
                    break;
                case R.string.menu_my_appointments:
                    navigateToTab(AppointmentsFragment.class.getName());
                    break;
                case R.string.menu_my_attendance:
                    navigateToTab(MyClassesFragment.class.getName());
                    break;
                case R.string.menu_my_account:
                    // My Account is only opened when settings don't hide it.
                    if (!hideMyAccount) {
                        navigateToTab(MyAccountFragment.class.getName());
                    }
                    break;
                case R.string.menu_my_purchases:
                    navigateToTab(MyPurchasesFragment.class.getName());
                    break;
                case R.string.menu_my_waitlist:
                    navigateToTab(MyWaitlistsFragment.class.getName());
                    break;
                case R.string.menu_perkville:
                    navigateToTab(PerkvilleFragment.class.getName());
                    break;
            }
        }
        // Returns false, reporting the click as not consumed.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        boolean showGroupIndicator = false;

        // Gym configurations to determine what can be accessed
        GymSettings appInfo;

        if (appSession.getGymInfo() != null) {
            appInfo = appSession.getGymInfo().getSettings();
        } else {
            appInfo = null;
        }

        boolean hideMyAccount = false;
        if (appInfo != null) {
            hideMyAccount = appInfo.getHideMyAccount();
        }

        boolean allowEditProfile = false;
        if (appInfo != null) {
            allowEditProfile = appInfo.getAllowEditProfile();
        }

        MenuDrawerAdapter adapter = (MenuDrawerAdapter) parent.getExpandableListAdapter();
        MenuDrawerItem group = (MenuDrawerItem) adapter.getGroup(groupPosition);
        // Group clicks are dispatched by item type first, then by menu ID. Promo groups pass their
        // group as the promos argument.
        if (group instanceof MenuDrawerItemPromoGroup) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("PromosFragment.ARG_PROMOS_GROUP", ((MenuDrawerItemPromoGroup) group).getPromosGroup());
            showTabFragment(PromosFragment.class.getName(), bundle);
        } else if (group instanceof MenuDrawerItemMBOTab) {
            MenuDrawerItemMBOTab categoryItem = (MenuDrawerItemMBOTab) group;
            String url = categoryItem.getScheduleTabInfo().getData();
            // Link tabs are pushed as a browser screen over the current tab, and only when their
            // data holds a non-empty URL.
            if (url != null && !url.isEmpty()){
                replaceContentFragment(BrowserFragment.newInstance(url));
            }
        } else if (group.getMenuID() == R.string.menu_buy_services) {
            openBuyServices();
        } else if (group.getMenuID() == R.string.menu_contact) {
            navigateToTab(ContactFragment.class.getName());
        } else if (group.getMenuID() == R.string.menu_my_account) {
            if (!hideMyAccount) {
                navigateToTab(MyAccountFragment.class.getName());
            } else if (allowEditProfile) {
                navigateToTab(CreateAccountFragment.class.getName());
            }

        } else if (group.getMenuID() == R.string.menu_notifications) {
            navigateToTab(NotificationsFragment.class.getName());
        } else if (group.getMenuID() == R.string.menu_settings) {
            replaceContentFragment(new SettingsFragment());
        } else if (group.getMenuID() == R.string.menu_login) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            // Login uses the same request code that onActivityResult checks.
            Navigator.openAuthenticationForResult(this, 3071);

        } else {
            // Plain headers are not consumed only when they can collapse, letting the list toggle
            // them. Every link above is consumed so the list doesn't try to expand it.
            showGroupIndicator = group.canCollapse();
        }

        return !showGroupIndicator;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onLoadStarted() {

    }

    /**
     * Authentication done. Start loading info
     */
    @Override
    public void onResult(Client client, Exception e) {
        // A failed login triggers a refresh token request. On success the new token is stored, an
        // expired-credentials message is shown, and loading resumes once it is dismissed. On
        // failure an error dialog is shown instead.
        if (e != null) {
            AuthRequestManager.getInstance().getTokenService().requestRefreshToken(
                    new Response.Listener<Token>() {
                        @Override
                        public void onResponse(Token response) {
                            handleToken(response);

                        }

                        public void handleToken(Token token) {
                            TokenManager.setAccessToken(token);
                            final String appName = getString(R.string.app_name);

                            dialogHelper.showMessageDialog(
                                    getString(R.string.user_credentials_expired_title),
                                    getString(R.string.user_credentials_expired_message, appName),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            tokenPresenter.loadAll();
                                        }
                                    });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialogHelper.dismissProgressDialog();
                            dialogHelper.showErrorDialog();
                        }
                    });
        } else {
            tokenPresenter.loadAll();
        }
    }

    @Override
    public void onLoadFinished() {
        // Loading finished through this callback also continues to loadAll, just like a successful
        // onResult.
        tokenPresenter.loadAll();
    }

    @Override
    public void onInfoReady(GymSessionManager session) {
        // Gym info is ready, so login starts, and its result arrives in onResult.
        sessionPresenter.startLogin();
    }

    @Override
    public void onLoaded(GymSessionManager session) {
        dialogHelper.dismissProgressDialog();
        // Every full load ends here, resetting the default tab and rebuilding the screen for the
        // loaded gym.
        reloadAfterLogin(true);
    }

    @Override
    public void onError(Exception e) {
        dialogHelper.dismissProgressDialog();
        // Any loading error sends the user back to location setup.
        Navigator.openInitLocation(this);
    }

    private class NavDrawerToggle extends ActionBarDrawerToggle {

        /**
         * Tracks which side of the quarter-open mark the drawer was last on, so each crossing is
         * handled only once.
         */
        private boolean showingIndicator = true;

        NavDrawerToggle(Activity activity, DrawerLayout layout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, layout, openDrawerContentDescRes, closeDrawerContentDescRes);
            // The hamburger drawn by the toggle is turned off; setHomeIndicator provides the icon.
            setDrawerIndicatorEnabled(false);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            // Past a quarter open, the options menu is invalidated once, and any ActionMode stored
            // in the toolbar's tag is finished and cleared. Sliding back to a quarter or less
            // invalidates the menu once more.
            if (slideOffset > 0.25f && showingIndicator) {
                showingIndicator = false;
                supportInvalidateOptionsMenu();
                if (toolbar.getTag() != null) {
                    ((ActionMode) toolbar.getTag()).finish();
                    toolbar.setTag(null);
                }
            } else if (slideOffset <= 0.25f && !showingIndicator) {
                showingIndicator = true;
                supportInvalidateOptionsMenu();
            }

        }

        @Override
        public void onDrawerClosed(View view) {
            // The menu is invalidated again when the drawer settles open or closed, so it matches
            // the final state.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            supportInvalidateOptionsMenu();
        }
    }
}

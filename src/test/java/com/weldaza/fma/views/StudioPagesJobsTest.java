package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.LiveEditBrowserFragment;
import com.weldaza.myfirstgym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AndroidHost;
import standin.StandInServer;

/**
 * The studio's pages (issue 17), each from the launcher: a web tab, the live booking page, promos,
 * the member card, an instructor's page and the rewards. A tall screen, so the whole drawer is on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class StudioPagesJobsTest {

    private static final String OWNER = AppSettings.ownerId;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
        AppSettings.ownerId = OWNER;
    }

    @Test
    public void webTabOpensItsAddressInTheBrowserAndShareOpensItOutside() {
        String blog = "http://sunrise-yoga.example/blog";
        // The device has a browser.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(blog)), browser);
        AndroidHost host = AndroidHost.launchToMain();

        openDrawer(host);
        host.tap("Studio blog");
        BrowserFragment page = (BrowserFragment) content(host);
        assertEquals(blog, shadowOf(page.getWebView()).getLastLoadedUrl());

        host.current().findViewById(R.id.schedule_share).performClick();
        host.pump(300);
        Intent outside = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(blog, outside.getDataString());
    }

    @Test
    public void liveEditClassOpensTheStudiosBookingPageAfterLogin() {
        // Owner 501's Riverside studio (gym 102, live edit on), chosen on an earlier start.
        AppSettings.ownerId = "501";
        GymSessionManager.getInstance().setGymId("102");
        AndroidHost host = AndroidHost.launchToMain();
        assertTrue(host.visibleTexts().toString(), host.pumpUntil(() -> host.visibleTexts().contains("Power Hour"), 10_000));

        tapLastRow(host, "Power Hour");
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("Book online"), 10_000));
        host.tap("Book online");
        host.await(AuthenticationActivity.class, 5_000);
        logIn(host);
        assertTrue("the live booking page", host.pumpUntil(() -> content(host) instanceof LiveEditBrowserFragment, 10_000));
        String page = shadowOf(((LiveEditBrowserFragment) content(host)).getWebView()).getLastLoadedUrl();
        // Power Hour is schedule 3; a class id is its schedule's id times 100000 plus the day.
        assertTrue(page, page.matches("http://sunrise-yoga\\.example/book\\?schedule=3&class=3\\d{5}&client=100001"));
    }

    @Test
    public void promoGroupListsItsPromos() {
        AndroidHost host = AndroidHost.launchToMain();
        openDrawer(host);
        host.tap("Offers");
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("Summer pass"), 10_000));
        assertTrue(host.visibleTexts().contains("Bring a friend"));
        assertFalse("a promo of the other group", host.visibleTexts().contains("New reformer room"));
    }

    @Test
    public void memberCardShowsTheLoggedInMember() {
        AndroidHost host = loggedIn();
        openDrawer(host);
        host.current().findViewById(R.id.member_card_button).performClick();
        host.pump(500);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Member ID 100001"));
    }

    @Test
    public void instructorOfAClassShowsTheirPage() {
        AndroidHost host = AndroidHost.launchToMain();
        assertTrue(host.visibleTexts().toString(), host.pumpUntil(() -> host.visibleTexts().contains("Morning Flow"), 10_000));
        tapLastRow(host, "Morning Flow");
        assertTrue(host.pumpUntil(() -> host.current().findViewById(R.id.instructor_pic) != null, 10_000));
        host.current().findViewById(R.id.instructor_pic).performClick();
        host.pump(500);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Maya has taught vinyasa for ten years."));
    }

    @Test
    public void rewardsRedeemAPerkForAVoucherWhenThePointsAreEnough() {
        AndroidHost host = loggedIn();
        tapInDrawer(host, "Rewards");
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("120 points"), 10_000));
        host.tap("Perks");
        assertTrue(host.visibleTexts().containsAll(Arrays.asList("WAYS TO REDEEM", "One month unlimited", "WAYS TO EARN", "Refer a friend")));
        host.current().onBackPressed();
        host.pump(300);

        host.tap("Redeem points");
        host.tap("One month unlimited");
        host.tap("Redeem points");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("You do not have enough points for this perk."), 10_000));
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);

        host.tap("Free drop-in class");
        host.tap("Redeem points");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("Your voucher has been created."), 10_000));
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue("back home with the points left", host.pumpUntil(() -> host.visibleTexts().contains("20 points"), 10_000));
        List<String> texts = host.visibleTexts();
        int vouchers = texts.indexOf("Your vouchers");
        assertEquals("the new voucher first", Arrays.asList("unused", "Free drop-in class"), texts.subList(vouchers + 1, vouchers + 3));
        assertTrue("then the used one", texts.subList(vouchers + 3, texts.size()).containsAll(Arrays.asList("used", "Free smoothie")));
    }

    @Test
    public void rewardsInviteAFriendByEmail() {
        AndroidHost host = loggedIn();
        tapInDrawer(host, "Rewards");
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("120 points"), 10_000));
        host.tap("Invite a friend");
        assertTrue(host.visibleTexts().contains("Invite a friend and earn 50 points when they visit Downtown Studio."));
        ((EditText) host.current().findViewById(R.id.invite_email)).setText("frank@example.com");
        host.tap("Send");
        assertTrue(host.pumpUntil(() -> host.visibleTexts().contains("Your invitation has been sent."), 10_000));
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue("back on the rewards home", host.visibleTexts().contains("120 points"));
    }

    /** From the launcher to the main navigation with Alice logged in (drawer, Log in). */
    private static AndroidHost loggedIn() {
        AndroidHost host = AndroidHost.launchToMain();
        openDrawer(host);
        host.tap("Log in");
        host.await(AuthenticationActivity.class, 5_000);
        logIn(host);
        return host;
    }

    /** Opens the drawer, taps the item and lets the drawer close. */
    private static void tapInDrawer(AndroidHost host, String item) {
        openDrawer(host);
        host.tap(item);
        // The drawer's closing animation needs frames, which the host does not draw.
        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        host.pump(300);
    }

    private static void openDrawer(AndroidHost host) {
        // The member swipes the drawer open (the host draws no frames, so without animation).
        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        host.pump(300);
    }

    /** Taps the schedule's last row showing the text (the first ones may be over already). */
    private static void tapLastRow(AndroidHost host, String text) {
        List<View> rows = new ArrayList<>();
        collectRows(host.current().getWindow().getDecorView(), text, rows);
        View row = rows.get(rows.size() - 1);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.pump(300);
    }

    private static void collectRows(View view, String text, List<View> rows) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), text, rows);
            }
        }
    }

    private static Fragment content(AndroidHost host) {
        return ((MainNavigationActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** On the log-in choices, Alice logs in and is back on the main navigation. */
    private static void logIn(AndroidHost host) {
        host.tap("Log in");
        ((EditText) host.current().findViewById(R.id.username)).setText("alice");
        ((EditText) host.current().findViewById(R.id.password)).setText("sunrise1");
        host.tap("Log in");
        host.await(MainNavigationActivity.class, 10_000);
        host.pump(1000);
    }
}

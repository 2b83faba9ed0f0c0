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
import android.view.View;
import android.widget.EditText;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.LiveEditBrowserFragment;
import com.weldaza.myfirstgym.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.AndroidHost;
import standin.StandInServer;

/**
 * The studio's pages, each from the launcher: a web tab, the live booking page, promos,
 * the member card, an instructor's page and the rewards. A tall screen, so the whole drawer is on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class StudioPagesJobsTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void webTabOpensItsAddressInTheBrowserAndShareOpensItOutside() {
        String blog = "http://sunrise-yoga.example/blog";
        // The device has a browser.
        ResolveInfo browser = new ResolveInfo();
        // A ResolveInfo registered for ACTION_VIEW on the blog URL makes the package manager
        // report an app that can open it.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(blog)), browser);
        AndroidHost host = AndroidHost.launchToMain();

        Member.drawer(host, "Studio blog");
        BrowserFragment page = (BrowserFragment) Member.content(host);
        // The drawer entry shows the blog address in the in-app browser fragment.
        assertEquals(blog, shadowOf(page.getWebView()).getLastLoadedUrl());

        host.current().findViewById(R.id.schedule_share).performClick();
        host.pump(300);
        // The share button's intent is the last one to leave the app.
        Intent outside = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(blog, outside.getDataString());
    }

    @Test
    public void liveEditClassOpensTheStudiosBookingPageAfterLogin() {
        // Owner 501's Riverside studio (gym 102, live edit on), chosen on an earlier start.
        AppSettings.ownerId = "501";
        // Setting the gym id on the singleton before launch stands for a choice made on an earlier
        // start.
        GymSessionManager.getInstance().setGymId("102");
        AndroidHost host = AndroidHost.launchToMain();
        Member.see(host, "Power Hour");

        tapLastRow(host, "Power Hour");
        // Booking online needs a member, so the login screen follows.
        Member.tapWhenShown(host, "Book online");
        Member.logIn(host, "alice", "sunrise1");
        // Waits up to ten seconds for the content to become the live booking fragment.
        assertTrue("the live booking page", host.pumpUntil(() -> Member.content(host) instanceof LiveEditBrowserFragment, 10_000));
        String page = shadowOf(((LiveEditBrowserFragment) Member.content(host)).getWebView()).getLastLoadedUrl();
        // Power Hour is schedule 3; a class id is its schedule's id times 100000 plus the day.
        assertTrue(page, page.matches("http://sunrise-yoga\\.example/book\\?schedule=3&class=3\\d{5}&client=100001"));
    }

    @Test
    public void promoGroupListsItsPromos() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.drawer(host, "Offers");
        Member.see(host, "Summer pass");
        assertTrue(host.visibleTexts().contains("Bring a friend"));
        // The drawer entry lists only its own group's promos.
        assertFalse("a promo of the other group", host.visibleTexts().contains("New reformer room"));
    }

    @Test
    public void memberCardShowsTheLoggedInMember() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.openDrawer(host);
        // The drawer's card button opens the member card.
        host.current().findViewById(R.id.member_card_button).performClick();
        host.pump(500);
        // On failure the message lists every visible text.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Member ID 100001"));
    }

    @Test
    public void instructorOfAClassShowsTheirPage() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.see(host, "Morning Flow");
        tapLastRow(host, "Morning Flow");
        // Waits up to ten seconds for the class detail to show the instructor's picture.
        assertTrue(host.pumpUntil(() -> host.current().findViewById(R.id.instructor_pic) != null, 10_000));
        host.current().findViewById(R.id.instructor_pic).performClick();
        host.pump(500);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Maya has taught vinyasa for ten years."));
    }

    @Test
    public void rewardsRedeemAPerkForAVoucherWhenThePointsAreEnough() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "Rewards");
        Member.see(host, "120 points");
        // Perks lists the ways to redeem and to earn; back returns to the rewards home.
        host.tap("Perks");
        assertTrue(host.visibleTexts().containsAll(Arrays.asList("WAYS TO REDEEM", "One month unlimited", "WAYS TO EARN", "Refer a friend")));
        host.current().onBackPressed();
        host.pump(300);

        host.tap("Redeem points");
        // One month unlimited is picked first, and confirming it shows that the points are not
        // enough.
        host.tap("One month unlimited");
        host.tap("Redeem points");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.see(host, "You do not have enough points for this perk.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);

        host.tap("Free drop-in class");
        host.tap("Redeem points");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.see(host, "Your voucher has been created.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        // 120 − 20 = 100 points were spent on the free drop-in class.
        Member.see(host, "20 points"); // back home with the points left
        List<String> texts = host.visibleTexts();
        int vouchers = texts.indexOf("Your vouchers");
        // Each voucher after the "Your vouchers" heading shows its status and then its title, with
        // the newest voucher first.
        assertEquals("the new voucher first", Arrays.asList("unused", "Free drop-in class"), texts.subList(vouchers + 1, vouchers + 3));
        assertTrue("then the used one", texts.subList(vouchers + 3, texts.size()).containsAll(Arrays.asList("used", "Free smoothie")));
    }

    @Test
    public void rewardsInviteAFriendByEmail() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "Rewards");
        Member.see(host, "120 points");
        host.tap("Invite a friend");
        assertTrue(host.visibleTexts().contains("Invite a friend and earn 50 points when they visit Downtown Studio."));
        ((EditText) host.current().findViewById(R.id.invite_email)).setText("frank@example.com");
        host.tap("Send");
        Member.see(host, "Your invitation has been sent.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        // Sending the invitation leaves the balance at 120 points.
        assertTrue("back on the rewards home", host.visibleTexts().contains("120 points"));
    }

    /** Taps the schedule's last row showing the text (the first ones may be over already). */
    private static void tapLastRow(AndroidHost host, String text) {
        // Rows are collected from the whole window, in screen order.
        List<View> rows = Member.rows(host.current().getWindow().getDecorView(), text);
        host.tapRow(rows.get(rows.size() - 1));
    }
}

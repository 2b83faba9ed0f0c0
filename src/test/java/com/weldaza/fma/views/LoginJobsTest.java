/*
 * Drives the account flows through AndroidHost against the server held by the
 * StandInServer.Running rule. The flows are logging in from the drawer and the failure messages,
 * logging out, password reset, creating an account from the form the studio defines, editing
 * member info, and logging in again at restart. Form fields are reached by the CreateAccountField
 * tag on each field view under R.id.field_container, through field and fill, and dialogMessage
 * reads the text of the dialog on top. atTheStudio posts a SOAP request straight to the server,
 * outside the app, to change or read a member's record.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.booking.CreateAccountPresenter.CreateAccountField;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.weldaza.myfirstgym.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.StandInServer;
import standin.Tokens;

/** The login jobs, from the app's start through its own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * A JUnit rule, so each test runs with the server the rule holds.
     */
    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void aMemberLogsInFromTheDrawerAndIsShownThere() {
        AndroidHost host = AndroidHost.launchToMain();
        // the action bar's drawer button slides the drawer open over the frames the device draws
        ViewGroup toolbar = host.current().findViewById(R.id.toolbar);
        // The toolbar's drawer button is found as its ImageButton child and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        View window = host.current().getWindow().getDecorView();
        // Drawing the whole window into an off-screen bitmap on every poll gives the drawer's
        // slide animation frames to advance through; Member.drawer skips this by opening without
        // animation.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue("the drawer opens", host.pumpUntil(() -> {
            window.draw(frame);
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 5_000));
        Member.openLogin(host);
        host.tap("Log in");
        // Log in with empty fields is refused with the email message.
        Member.see(host, "Please enter a valid email address.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        Member.submitLogin(host, "alice", "sunrise1");
        host.await(MainNavigationActivity.class, 10_000);
        // Polled because the drawer is rebuilt with the member's name and email only after the
        // main screen returns.
        assertTrue(host.pumpUntil(() -> Member.drawerTexts(host).contains("Alice Walker"), 5_000));
        assertTrue(Member.drawerTexts(host).contains("alice@example.com"));
        assertFalse(Member.drawerTexts(host).contains("Log in"));
    }

    @Test
    public void aWrongPasswordAndAnInactiveMemberEachShowTheirMessage() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.openLogin(host);
        // A wrong password keeps the login screen, so the next attempt reuses the same fields.
        Member.submitLogin(host, "alice", "sunrise2");
        Member.see(host, "The email or password is not correct.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        Member.submitLogin(host, "dave", "inactive4");
        Member.see(host, "This account is inactive. Please contact the studio.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Neither failure leaves the login activity.
        assertTrue(host.current() instanceof AuthenticationActivity);
    }

    @Test
    public void loggingOutFromTheActionBarRebuildsTheDrawer() {
        AndroidHost host = Member.signIn("alice", "sunrise1");

        Member.menu(host, R.string.logout);
        // Polled because logging out rebuilds the drawer some time after the menu pick.
        assertTrue(host.pumpUntil(() -> Member.drawerTexts(host).contains("Log in"), 10_000));
        assertFalse(Member.drawerTexts(host).contains("Alice Walker"));
    }

    @Test
    public void aForgottenPasswordIsSentForAKnownEmailOnly() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.openLogin(host);
        host.tap("Forgot password?");
        // Next with an empty email is refused with the same message as the login.
        host.tap("Next");
        Member.see(host, "Please enter a valid email address.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        type(host, R.id.user_email, "nobody@example.com");
        host.tap("Next");
        // An address with no account gets its own failure message, not the success one.
        Member.see(host, "We could not send the password email. Please check the address.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        type(host, R.id.user_email, "alice@example.com");
        host.tap("Next");
        Member.see(host, "We have sent you an email with instructions to reset your password.");
        // The success dialog closes with its neutral button and returns to the login.
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue("back on the login", host.visibleTexts().contains("Forgot password?"));

        // The booking API replaced the password it sent.
        Member.submitLogin(host, "alice", "sunrise1");
        Member.see(host, "The email or password is not correct.");
    }

    @Test
    public void aNewMemberFillsTheStudiosFormAndIsLoggedIn() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.drawer(host, "Log in");
        host.await(AuthenticationActivity.class, 5_000);
        host.tap("Create account");
        // Polls until the liability-release field exists, taken as the sign that the studio's form
        // has been built.
        assertTrue(host.pumpUntil(() -> field(host, CreateAccountField.LiabilityRelease) != null, 10_000));

        List<String> form = host.visibleTexts();
        for (String label : new String[] {"First name", "Password", "Confirm password", "Address", "City",
                "Postal code", "Mobile phone", "Birth date", "Referred by", "Emergency contact", "Liability release"}) {
            assertTrue(label + " in " + form, form.contains(label));
        }
        assertFalse("not required by the studio", form.contains("Home phone"));
        Spinner referral = (Spinner) field(host, CreateAccountField.ReferredBy).getWidget();
        List<String> referrals = new ArrayList<>();
        // Gathers the spinner's labels so the referral choices can be checked together.
        for (int i = 0; i < referral.getCount(); i++) {
            referrals.add(referral.getItemAtPosition(i).toString());
        }
        assertTrue(referrals.toString(), referrals.containsAll(List.of("Friend", "Instagram", "Walked by", "Search engine")));
        CreateAccountFieldAgreeText liability = (CreateAccountFieldAgreeText) field(host, CreateAccountField.LiabilityRelease);
        // The release text is loaded as data into a WebView; Robolectric's shadow records the last
        // loadDataWithBaseURL call so its text can be read back.
        assertTrue(shadowOf(liability.getWebView()).getLastLoadDataWithBaseURL().data.contains("at my own risk"));

        // A bad email, a confirmation that does not match, and empty required fields: one click
        // gathers all their problems into a single dialog.
        fill(host, CreateAccountField.Email, "nora@");
        fill(host, CreateAccountField.Password, "lotus9");
        fill(host, CreateAccountField.ConfirmPassword, "lotus8");
        host.current().findViewById(R.id.create_account).performClick();
        host.pump(300);
        String problems = dialogMessage(host);
        for (String problem : new String[] {"First name", "Please enter a valid email address.",
                "The passwords do not match.", "Birth date", "Liability release"}) {
            assertTrue(problem + " in " + problems, problems.contains(problem));
        }
        // Matching is case-sensitive, so a "Confirm password" line does not count; only a line for
        // the valid password itself would fail this.
        assertFalse("the password itself is given", problems.contains("Password\n"));
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        fill(host, CreateAccountField.FirstName, "Nora");
        fill(host, CreateAccountField.LastName, "Quinn");
        // This email already has an account, so the server's refusal comes next.
        fill(host, CreateAccountField.Email, "alice@example.com");
        fill(host, CreateAccountField.ConfirmPassword, "lotus9");
        fill(host, CreateAccountField.Country, "US");
        fill(host, CreateAccountField.AddressLine1, "4 Birch Lane");
        fill(host, CreateAccountField.City, "Springfield");
        fill(host, CreateAccountField.PostalCode, "62703");
        fill(host, CreateAccountField.MobilePhone, "217-555-0199");
        fill(host, CreateAccountField.EmergencyContactInfoName, "Ida Quinn");
        fill(host, CreateAccountField.EmergencyContactInfoRelationship, "Sister");
        fill(host, CreateAccountField.EmergencyContactInfoPhone, "217-555-0198");
        Member.choose(host, referral, "Instagram");
        liability.findViewById(R.id.checkBox).performClick();
        field(host, CreateAccountField.BirthDate).getWidget().performClick();
        host.pump(300);
        ((DatePickerDialog) host.dialog()).updateDate(1994, 2, 5);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        // The studio refuses a second account for the email, and says so.
        host.current().findViewById(R.id.create_account).performClick();
        // The server's own reason is passed through in the message.
        Member.see(host, "Your account could not be created: Username alice@example.com is already in use.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        // Only the email changes; every other filled value is kept for the second try.
        fill(host, CreateAccountField.Email, "nora@example.com");
        host.current().findViewById(R.id.create_account).performClick();
        Member.see(host, "Your account has been created.");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // A created account is logged in and sent to the main navigation.
        host.await(MainNavigationActivity.class, 5_000);
        assertTrue(host.pumpUntil(() -> Member.drawerTexts(host).contains("Nora Quinn"), 5_000));
        assertTrue(Member.drawerTexts(host).contains("nora@example.com"));
    }

    @Test
    public void myInfoSendsOnlyTheChangedFieldsAndShowsThemAfterReload() throws IOException {
        AndroidHost host = Member.signIn("carol", "newbie3");
        Member.openDrawer(host);
        host.tap("carol@example.com");
        Member.see(host, "5 Pine Court");
        host.current().findViewById(R.id.profile_edit).performClick();
        assertTrue(host.pumpUntil(() -> field(host, CreateAccountField.City) != null, 10_000));
        // Editing shows no password fields.
        assertFalse("no password when editing", host.visibleTexts().contains("Confirm password"));

        // Meanwhile the member's address is changed at the studio; the form still shows the old one.
        atTheStudio("100003", "AddOrUpdateClients", "<UpdateAction>Update</UpdateAction>"
                + "<Clients><Client><AddressLine1>7 Oak Lane</AddressLine1></Client></Clients>");
        fill(host, CreateAccountField.City, "");
        host.tap("Update account");
        // Update account asks for confirmation first; the field check comes after it.
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Each bad field is listed on its own line after the prefix.
        assertEquals("Please check these fields: City\n", dialogMessage(host));
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        fill(host, CreateAccountField.City, "Shelbyville");
        host.tap("Update account");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.see(host, "Your information has been updated.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        Member.see(host, "Shelbyville");
        assertTrue("the unchanged address was not sent", host.visibleTexts().contains("7 Oak Lane"));
        // Reads the record straight from the server, to show the referral not touched in the form
        // is still stored.
        assertTrue("her referral is kept", atTheStudio("100003", "GetClients", "").contains("<ReferredBy>Walked by</ReferredBy>"));
        host.current().findViewById(R.id.profile_edit).performClick();
        assertTrue(host.pumpUntil(() -> field(host, CreateAccountField.ReferredBy) != null, 10_000));
        // Extra pumping so the spinner's selection is set after the field appears.
        host.pump(300);
        assertEquals("Walked by", String.valueOf(((Spinner) field(host, CreateAccountField.ReferredBy).getWidget()).getSelectedItem()));
    }

    @Test
    public void aStoredMemberIsLoggedInAgainAtStart() {
        AndroidHost host = Member.signIn("bob", "reformer2");

        // A fresh start of the app, which should log the stored member in without the drawer's Log
        // in.
        AndroidHost started = host.restart();
        // The longer wait covers the login done at start before the main screen.
        started.await(MainNavigationActivity.class, 20_000);
        assertTrue(started.pumpUntil(() -> Member.drawerTexts(started).contains("Bob Nakamura"), 10_000));
        assertFalse(Member.drawerTexts(started).contains("Log in"));
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(AndroidHost host, int id, String text) {
        ((TextView) host.current().findViewById(id)).setText(text);
    }

    /**
     * Null while the form container is absent, so it can serve as a pumpUntil condition;
     * findViewWithTag matches the CreateAccountField each field view is tagged with.
     */
    private static CreateAccountFieldView<?> field(AndroidHost host, CreateAccountField field) {
        View form = host.current().findViewById(R.id.field_container);
        return form == null ? null : form.findViewWithTag(field);
    }

    /**
     * Casts the field's widget to TextView, so it only suits text widgets, Country included.
     */
    private static void fill(AndroidHost host, CreateAccountField field, String text) {
        ((TextView) field(host, field).getWidget()).setText(text);
    }

    /**
     * Reads the standard message view of the dialog on top.
     */
    private static String dialogMessage(AndroidHost host) {
        return ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A request of the studio's desk about the member, through the booking API: the answer's text. */
    private static String atTheStudio(String clientId, String action, String request) throws IOException {
        // Wraps the given action and request in a SOAP envelope, with the site's credentials
        // placed before the request's own elements inside Request.
        String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + " xmlns=\"http://clients.galrelor.com/api/0_5\"><Request>"
                + "<SourceCredentials><SiteIDs><int>1001</int></SiteIDs></SourceCredentials>"
                + request + "</Request></" + action + "></soap:Body></soap:Envelope>";
        // Posts to the local server's client service directly, not through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + StandInServer.PORT + "/0_5/ClientService.asmx").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // A token issued for the site and the client id makes the call on that member's behalf.
        connection.setRequestProperty("Authorization", "Bearer " + Tokens.issue(1001, clientId).accessToken);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

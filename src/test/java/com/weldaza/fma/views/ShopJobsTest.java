package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.myfirstgym.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.AndroidHost;
import standin.StandInServer;

/** The shop's jobs from the app's start: buy services, cart, checkout, web payments, purchases, account, card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ShopJobsTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void buyServicesListsWhatTheMemberCanBuyGroupedAndSorted() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "Buy services");
        Member.see(host, "Massage 60 min");
        // Section headers in capitals come before their services, and services sort by name within
        // a section; inOrder checks only relative order, so other texts may sit between them.
        Member.inOrder(host.visibleTexts(), "CLASSES", "10-class pass", "Drop-in class", "Unlimited month", "BODYWORK",
                "Massage 60 min", "PERSONAL TRAINING", "WORKSHOPS", "Workshop enrollment");
        // Both exclusions come from the fixture: one service is not sold online and the other
        // belongs to a different location.
        assertFalse("not sold online", host.visibleTexts().contains("Annual membership"));
        assertFalse("another location's", host.visibleTexts().contains("Riverside intro week"));

        host.tap("Drop-in class");
        host.tap("Massage 60 min");
        host.tap("Checkout");
        Member.see(host, "Subtotal");
        // The negative button declines the credit offer the cart opens with, so the totals below
        // carry no credit line.
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        List<String> cart = host.visibleTexts();
        // Only the tapped services reach the cart.
        assertFalse(cart.contains("10-class pass"));
        // 18.00 × 8.25% + 90.00 × 5% = 5.985, rounded once, half to even
        Member.inOrder(cart, "Drop-in class", "Massage 60 min", "$108.00", "$5.98", "$113.98");
    }

    @Test
    public void cartTakesAPromoCodeOffAgainAndTheBalanceAsCredit() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        toCart(host, "10-class pass", "Massage 60 min");
        Member.see(host, "You have $25.00 of credit. Use it for this purchase?");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Worked totals: the 10-class pass is $160.00, and 8.25% of it is $13.20; the massage is
        // $90.00, and 5% of it is $4.50. Tax is $17.70 on a $250.00 subtotal, and taking the
        // $25.00 credit leaves $242.70.
        Member.inOrder(host.visibleTexts(), "$250.00", "$17.70", "-$25.00", "$242.70");

        promo(host, "RELAX50");
        // An unknown code shows an error and leaves the totals unchanged; acceptDialogs closes it
        // before the next code is tried.
        Member.see(host, "This promo code was not found.");
        host.acceptDialogs();

        promo(host, "RELAX5");
        // RELAX5 takes $5.00 off the massage: $85.00, subtotal $245.00, tax $13.20 + $4.25 =
        // $17.45, and $245.00 + $17.45 − $25.00 = $237.45.
        Member.inOrder(host.visibleTexts(), "Massage 60 min", "$90.00", "$85.00", "$245.00", "$17.45", "-$25.00", "$237.45");
        // Once a code is applied the same button cancels it, and clicking it brings back the first
        // totals without the discounted price.
        assertTrue(text(host, R.id.apply_promo_button).endsWith("Cancel"));
        host.current().findViewById(R.id.apply_promo_button).performClick();
        // The pump lets the cart recalculate before its texts are read.
        host.pump(500);
        Member.inOrder(host.visibleTexts(), "$250.00", "$17.70", "-$25.00", "$242.70");
        assertFalse(host.visibleTexts().contains("$85.00"));
    }

    @Test
    public void storedCardPaysAndTheServiceShowsUnderMyAccount() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        toCart(host, "Unlimited month");
        Member.see(host, "You have $25.00 of credit. Use it for this purchase?");
        // Declining the credit leaves the whole total to be paid by card, so checkout shows the
        // stored card.
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        host.current().findViewById(R.id.checkout_button).performClick();
        Member.see(host, "Visa ending in 1111, expires 12/2030");
        // $139.64 is the full total, with no credit taken.
        assertTrue(host.visibleTexts().contains("$139.64"));

        host.current().findViewById(R.id.checkout).performClick();
        Member.see(host, "Thank you! Your purchase is complete.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);

        Member.drawer(host, "My account");
        Member.see(host, "Account balance");
        // The new service sits far down the account list, so the list is scrolled before the
        // check.
        scrollToEnd(host);
        Member.see(host, "Unlimited month");
    }

    @Test
    public void newCardIsGroupedAsTypedCheckedAndRefusedOrTaken() {
        AndroidHost host = Member.signIn("carol", "newbie3");
        toCart(host, "10-class pass");
        Member.see(host, "You have $200.00 of credit. Use it for this purchase?");
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        host.current().findViewById(R.id.checkout_button).performClick();
        // The form for a new card shows when the member has no stored card; pumpUntil waits up to
        // ten seconds for its number field to exist and show.
        assertTrue("the new card's form", host.pumpUntil(() -> host.current().findViewById(R.id.card_number) != null
                && host.current().findViewById(R.id.card_number).isShown(), 10_000));
        Member.see(host, "$173.20");
        assertFalse("no stored card", host.visibleTexts().contains("Use my stored card"));

        EditText number = host.current().findViewById(R.id.card_number);
        // Feeding one digit at a time lets the field's formatting react as it would to keys; the
        // assert shows the digits grouped by four.
        type(number, "4242424242424241");
        assertEquals("4242 4242 4242 4241", number.getText().toString());
        host.current().findViewById(R.id.checkout).performClick();
        Member.see(host, "The card number is not valid.");
        host.acceptDialogs();

        number.setText("");
        // Clearing the field first keeps the new digits from being added to the old ones.
        type(number, "3530111333300000");
        host.current().findViewById(R.id.checkout).performClick();
        // This number gets past the number check, so the expiration date, still unset, is the next
        // to fail.
        Member.see(host, "The expiration date is not valid.");
        host.acceptDialogs();
        host.current().findViewById(R.id.expiration_date).performClick();
        host.pump(300);
        // The picker opens on the current month, and accepting it unchanged fills the field with
        // this month and year.
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("the card may expire this month", new SimpleDateFormat("MM/yyyy", Locale.getDefault())
                .format(Calendar.getInstance().getTime()), text(host, R.id.expiration_date));
        // a card the studio does not take: the server refuses it
        host.current().findViewById(R.id.checkout).performClick();
        Member.see(host, "Unknown cards are not accepted.");
        host.acceptDialogs();

        number.setText("");
        type(number, "4242424242424242");
        host.current().findViewById(R.id.checkout).performClick();
        // With a number and a date that both pass, the purchase completes.
        Member.see(host, "Thank you! Your purchase is complete.");
    }

    @Test
    public void accountBalancePaysWithoutACard() {
        AndroidHost host = Member.signIn("carol", "newbie3");
        toCart(host, "10-class pass");
        Member.see(host, "You have $200.00 of credit. Use it for this purchase?");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Worked: $160.00 + $13.20 tax = $173.20, all covered by the $200.00 credit, so the total
        // is $0.00 and checkout needs no card.
        Member.inOrder(host.visibleTexts(), "$160.00", "$13.20", "-$173.20", "$0.00");
        host.current().findViewById(R.id.checkout_button).performClick();
        Member.see(host, "Thank you! Your purchase is complete.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);

        Member.drawer(host, "My account");
        Member.see(host, "Account balance");
        // $200.00 − $173.20 = $26.80 stays on the account.
        Member.see(host, "$26.80");
    }

    @Test
    public void aFreeCartChecksOutWithoutPayment() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        toCart(host, "Massage 60 min");
        Member.see(host, "You have $25.00 of credit. Use it for this purchase?");
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        promo(host, "GIFTMASSAGE");
        // GIFTMASSAGE brings the massage to $0.00, and with nothing taxable the total is $0.00 as
        // well.
        Member.inOrder(host.visibleTexts(), "Massage 60 min", "$90.00", "$0.00", "Total", "$0.00");
        // A zero total goes straight to the confirmation, with no payment step.
        host.current().findViewById(R.id.checkout_button).performClick();
        Member.see(host, "Thank you! Your purchase is complete.");
    }

    @Test
    public void studioForcingWebPaymentsOpensItsPaymentPage() {
        // The static owner id is set before sign-in so the app starts under this owner; the
        // drawer's Buy services then shows a web view instead of the list.
        AppSettings.ownerId = "503";
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "Buy services");
        WebView page = host.current().findViewById(R.id.webview);
        assertTrue(page.isShown());
        // The message argument prints the loaded URL on failure; only its path and query are
        // compared.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().endsWith("/web/payment?siteid=1001&locationid=2"));
    }

    @Test
    public void myPurchasesListsThePastYearByMonth() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My purchases");
        // Waiting for the section title of two days ago means the list has loaded.
        Member.see(host, month(-2));
        List<String> texts = host.visibleTexts();
        // Two massages, a 10-class pass and a $173.20 line fall under the month two days back.
        Member.inOrder(texts, month(-2), "Massage 60 min", "Massage 60 min", "10-class pass", "$173.20");
        // month(-2) and month(-20) give the same title when today is the 21st or later; on the
        // 25th, for example, both land in this month, so there is no second section to order.
        if (!month(-2).equals(month(-20))) {
            Member.inOrder(texts, month(-2), month(-20), "10-class pass");
        }
    }

    @Test
    public void myAccountShowsTheMemberBalanceUnpaidVisitsAndServicesByMonth() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My account");
        Member.see(host, "Account balance");
        List<String> texts = host.visibleTexts();
        // the unpaid visit shows with its date
        String unpaid = texts.stream().filter(t -> t.matches("Evening Yin \\d+/\\d+/\\d+")).findFirst().orElse("Evening Yin");
        // The month two days back is not among these; it shows only after scrolling to the list's
        // end.
        Member.inOrder(texts, "Alice Walker", "alice@example.com", "Account balance", "$25.00", unpaid, month(-20), "10-class pass");
        scrollToEnd(host);
        Member.see(host, month(-2));
    }

    @Test
    public void storedCardIsReplacedAfterThePasswordCheck() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My account");
        Member.see(host, "Account balance");
        // The card button is looked up inside the account list, since the drawer has a view with
        // the same id.
        View cardButton = host.current().findViewById(android.R.id.list).findViewById(R.id.member_card_button);
        assertTrue(cardButton.isShown());
        cardButton.performClick();
        // The card screen first shows the stored card that is about to be replaced.
        Member.see(host, "Name on card: Alice Walker\nVisa ending in 1111, expires 12/2030");

        type(host.current().findViewById(R.id.card_number), "5555555555554444");
        host.current().findViewById(R.id.expiration_date).performClick();
        host.pump(300);
        // Two years ahead keeps the new expiry in the future whatever today is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        ((DatePickerDialog) host.dialog()).getDatePicker().updateDate(year, 5, 1);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        ((EditText) host.current().findViewById(R.id.password)).setText("sunrise2");
        host.current().findViewById(R.id.update).performClick();
        Member.see(host, "Login failed");
        host.acceptDialogs();

        ((EditText) host.current().findViewById(R.id.password)).setText("sunrise1");
        host.current().findViewById(R.id.update).performClick();
        Member.see(host, "Your information has been updated.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        Member.see(host, "Account balance");
        host.current().findViewById(android.R.id.list).findViewById(R.id.member_card_button).performClick();
        // The replaced card shows its brand, last four digits and the June expiry chosen above.
        Member.see(host, "Name on card: Alice Walker\nMaster Card ending in 4444, expires 06/" + year);
    }

    // ---- the member's moves ----

    private static void toCart(AndroidHost host, String... services) {
        // At least one service is needed: services[0] is what it waits for before tapping.
        Member.drawer(host, "Buy services");
        Member.see(host, services[0]);
        for (String service : services) {
            host.tap(service);
        }
        host.tap("Checkout");
        // Waiting for Subtotal means the cart has loaded; callers whose member has credit answer
        // the credit dialog next.
        Member.see(host, "Subtotal");
    }

    private static void promo(AndroidHost host, String code) {
        ((EditText) host.current().findViewById(R.id.shoppingcart_promo_code)).setText(code);
        host.current().findViewById(R.id.apply_promo_button).performClick();
        // Half a second lets the cart apply or reject the code.
        host.pump(500);
    }

    /** Types the text a key at a time, as the keyboard does. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Inserting at the selection start puts each character at the cursor, which then moves
            // past it.
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
    }

    private static void scrollToEnd(AndroidHost host) {
        ListView list = host.current().findViewById(android.R.id.list);
        // Selecting the last position scrolls it into view, and the pump lets the list lay out.
        list.setSelection(list.getCount() - 1);
        host.pump(300);
    }

    private static String text(AndroidHost host, int id) {
        // Reads the text of any TextView, buttons included.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** The section title of the month the given number of days from today falls in. */
    private static String month(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // The title is upper-cased as the lists show it, and both the format and the case follow
        // the default locale; on the 1st of a month, month(-2) gives the previous month's title.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTime()).toUpperCase(Locale.getDefault());
    }
}

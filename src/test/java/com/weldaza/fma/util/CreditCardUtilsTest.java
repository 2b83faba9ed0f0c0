/*
 * Checks CreditCardUtils: the Luhn check, the formatter that regroups a card number as it is typed
 * into an EditText and shows a card-type icon, and setCardIcon, which places or clears an icon on
 * a TextView. The formatter is attached once with addCardNumberFormatter and then reacts to every
 * later edit, whether setText or appended characters.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreditCardUtilsTest {

    @Test
    public void luhnAcceptsValidNumbersAndRejectsATypo() {
        assertTrue(CreditCardUtils.isValidLuhn("4111111111111111"));
        assertTrue(CreditCardUtils.isValidLuhn("378282246310005"));
        // Differs from the first number only in its last digit, which is enough to fail.
        assertFalse(CreditCardUtils.isValidLuhn("4111111111111112"));
    }

    @Test
    public void typedNumbersAreGroupedByCardType() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        CreditCardUtils.addCardNumberFormatter(field);

        field.setText("4111111111111111");
        assertEquals("4111 1111 1111 1111", field.getText().toString());
        // Index 2 of the relative compound drawables is the end position.
        assertNotNull("visa icon at the end", field.getCompoundDrawablesRelative()[2]);

        field.setText("378282246310005");
        // This fifteen-digit number is grouped 4-6-5 rather than in fours.
        assertEquals("3782 822463 10005", field.getText().toString());
    }

    @Test
    public void aSpaceTypedAfterTheDigitsIsDroppedAndTheCursorStaysAtTheEnd() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        CreditCardUtils.addCardNumberFormatter(field);

        field.setText("1234");
        field.setSelection(4);
        // A space typed right after a complete group of four is removed, since the formatter
        // places its own separators; the cursor stays at 4.
        field.getText().append(" ");
        assertEquals("1234", field.getText().toString());
        assertEquals(4, field.getSelectionStart());

        // Once a fifth digit follows, the formatter's own space sits between the groups and the
        // typed trailing space is dropped again, leaving the cursor at the end, 6.
        field.getText().append("5 ");
        assertEquals("1234 5", field.getText().toString());
        assertEquals(6, field.getSelectionStart());

        // setText already formats "378282" into the seven characters "3782 82", so selection 7 is
        // the end; the appended space is dropped and the cursor stays there.
        field.setText("378282");
        field.setSelection(7);
        field.getText().append(" ");
        assertEquals("3782 82", field.getText().toString());
        assertEquals(7, field.getSelectionStart());
    }

    @Test
    public void cardIconFollowsTheNameAndGravity() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // With Gravity.START the icon takes slot 0, the start, and the end slot stays empty.
        CreditCardUtils.setCardIcon(text, "Visa", Gravity.START);
        assertNotNull(text.getCompoundDrawablesRelative()[0]);
        assertNull(text.getCompoundDrawablesRelative()[2]);

        // The same TextView is reused, so this checks that the Visa icon set above is removed.
        CreditCardUtils.setCardIcon(text, "Diners", Gravity.START);
        assertNull("an unknown card clears the icon", text.getCompoundDrawablesRelative()[0]);
    }
}

/*
 * Checks how CurrencyFormats builds a NumberFormat from a language-country code and an optional
 * currency number, with the default locale pinned to US so the fallback result is predictable.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CurrencyFormatsTest {

    @Test
    public void localeCodeChoosesTheFormatAndCurrencyCodeItsSymbol() {
        Locale.setDefault(Locale.US);
        assertEquals("£12.50", CurrencyFormats.getCurrencyFormat("en-GB", null).format(12.5));
        // The second argument changes the symbol only: 1 gives euros in the en-GB format, while
        // null keeps the locale's pound.
        assertEquals("€12.50", CurrencyFormats.getCurrencyFormat("en-GB", 1).format(12.5));
    }

    @Test
    public void codesThatAreNotLanguageDashCountryFallBackToTheDevice() {
        Locale.setDefault(Locale.US);
        // An underscore instead of a dash is not recognised, so the default US locale's dollar
        // format is used.
        NumberFormat format = CurrencyFormats.getLocaleCurrencyFormat("en_GB");
        assertEquals("$3.00", format.format(3));
    }
}

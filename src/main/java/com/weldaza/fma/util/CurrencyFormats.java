/*
 * Builds currency NumberFormats from a hyphenated locale code and an optional integer currency
 * code. getLocaleCurrencyFormat picks the locale's format, and applyCurrencySymbol swaps in the
 * prefix that currencySymbols holds for the code. getCurrencyFormat chains the two and skips the
 * swap when no positive code is given. At class load, localeByCountry is also filled with one
 * Locale per country code.
 */
package com.weldaza.fma.util;

import timber.log.Timber;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyFormats {
    /**
     * Filled once by the static block and never updated, so a later change to the default locale
     * is not reflected.
     */
    private static final Map<String, Locale> localeByCountry = new HashMap<>();
    private static final SparseArray<String> currencySymbols = buildCurrencySymbols();

    static {
        Locale[] locales = Locale.getAvailableLocales();

        final String lang = Locale.getDefault().getLanguage();
        Timber.d("Current Language: %s", lang);
        for (Locale locale : locales) {
            // The first locale seen for a country is kept unless a later one shares the default
            // language. For example, with a default language of "fr", fr_CA replaces en_CA
            // whatever the order.
            if (localeByCountry.get(locale.getCountry()) == null || lang.equals(locale.getLanguage())) {
                localeByCountry.put(locale.getCountry(), locale);
            }
        }
    }

    private static SparseArray<String> buildCurrencySymbols() {
        SparseArray<String> symbols = new SparseArray<>();
        // Keys are integer currency codes, and values are prefixes placed where the format's
        // currency sign goes. Several carry a trailing space for separation. Keys 35 to 37, 39,
        // 45, 50 and 58 are absent and give null.
        symbols.put(1, "\u20ac");
        symbols.put(2, "AED ");
        symbols.put(3, "L.L ");
        symbols.put(4, "RM ");
        symbols.put(5, "RMB ");
        symbols.put(6, "U");
        symbols.put(7, "AWG ");
        symbols.put(8, "\u20aa");
        symbols.put(9, "\u00a5");
        symbols.put(10, "QR ");
        symbols.put(11, "\u20a9");
        symbols.put(12, "$Bs. ");
        symbols.put(13, "\u0e3f");
        symbols.put(14, "L.E ");
        symbols.put(15, "kr ");
        symbols.put(16, "\u20b1");
        symbols.put(17, "$");
        symbols.put(18, "Rs. ");
        symbols.put(19, "$");
        symbols.put(20, "BD ");
        symbols.put(21, "JD ");
        symbols.put(22, "KD ");
        symbols.put(23, "$b ");
        symbols.put(24, "TWD ");
        symbols.put(25, "E ");
        symbols.put(26, "BAM ");
        symbols.put(27, "K\u010d ");
        symbols.put(28, "TestC");
        symbols.put(29, "TestC");
        symbols.put(30, "TestB");
        symbols.put(31, "TestA");
        symbols.put(32, "MB ");
        symbols.put(33, "P. ");
        symbols.put(34, "py6 ");
        symbols.put(38, "RUB ");
        symbols.put(40, "$ ");
        symbols.put(41, "$");
        symbols.put(42, "$");
        symbols.put(43, "$");
        symbols.put(44, "\u20a6");
        symbols.put(46, "\u20a6 ");
        symbols.put(47, "\u20a6 ");
        symbols.put(48, "AWG");
        symbols.put(49, "");
        symbols.put(51, "CHF ");
        symbols.put(52, "R ");
        symbols.put(53, "NOK ");
        symbols.put(54, "\u062f.\u0645. ");
        symbols.put(55, "MAD ");
        symbols.put(56, "");
        symbols.put(57, "USD $");
        symbols.put(59, "US$");
        symbols.put(60, "Q ");
        symbols.put(61, "Rp. ");
        symbols.put(62, "");
        symbols.put(63, "");
        symbols.put(64, "");
        symbols.put(65, "");
        symbols.put(66, "KSh ");
        symbols.put(67, "IDR ");
        symbols.put(68, "IDR ");
        symbols.put(69, "KSh ");
        symbols.put(70, "KES ");
        symbols.put(71, "\u0433\u0440\u043d ");
        symbols.put(72, "\u0433\u0440\u043d ");
        symbols.put(73, "$");
        symbols.put(74, "$");
        symbols.put(75, "P ");
        symbols.put(76, "P ");
        symbols.put(77, "S/ ");
        symbols.put(78, "S/.");
        symbols.put(79, "S/.");
        symbols.put(80, "Mex $");
        symbols.put(81, "S$");
        symbols.put(82, "S$");
        symbols.put(83, "S");
        symbols.put(84, "\u20a1");
        symbols.put(85, "AED ");
        symbols.put(86, "CHF ");
        symbols.put(87, "CHF ");
        symbols.put(88, "\u0442\u0433.");
        symbols.put(89, "CHF ");
        symbols.put(90, "$");
        symbols.put(91, "\u20ba");
        symbols.put(92, "\u20a4");
        symbols.put(93, "\u20ac");
        symbols.put(94, "SGD");
        symbols.put(95, "SR ");
        symbols.put(96, "SR ");
        symbols.put(97, "\u20ab");
        symbols.put(98, "\u20ab");
        symbols.put(99, "\u20ab ");
        symbols.put(100, "\u20ab ");
        symbols.put(101, "Rs. ");
        symbols.put(102, "HK$ ");
        symbols.put(103, "HK ");
        symbols.put(104, "HK ");
        symbols.put(105, "HK ");
        symbols.put(106, "US ");
        symbols.put(107, "US$");
        symbols.put(108, "NT$");
        symbols.put(109, "HK$");
        symbols.put(110, "SG$");
        symbols.put(111, "SG$");
        symbols.put(112, "CHF ");
        symbols.put(113, "\u00a3");
        symbols.put(114, "TL ");
        symbols.put(115, "KSh ");
        symbols.put(116, "\u20a6");
        symbols.put(117, "Bs. ");
        symbols.put(118, "Bs. ");
        symbols.put(119, "Bs. ");
        symbols.put(120, "Bs. ");
        symbols.put(121, "Bs. ");
        symbols.put(122, "\u0631.\u0639.");
        symbols.put(123, "F. ");
        symbols.put(124, "F. ");
        symbols.put(125, "F. ");
        symbols.put(126, "HK$ ");
        symbols.put(127, "\u2588 ");
        symbols.put(128, "\u0564\u0580 ");
        symbols.put(129, "\u0564\u0580 ");
        symbols.put(130, "\u0564\u0580 ");
        symbols.put(131, "GH\u20b5 ");
        symbols.put(132, "RM ");
        symbols.put(133, "RM ");
        symbols.put(134, "RM ");
        symbols.put(135, "din ");
        symbols.put(136, "RWF ");
        symbols.put(137, "GH\u20b5 ");
        symbols.put(138, "EGP ");
        symbols.put(139, "LBP ");
        symbols.put(140, "NOK ");
        symbols.put(141, "Rp ");
        symbols.put(142, "Kz ");
        symbols.put(143, "Kz ");
        symbols.put(144, "BD ");
        symbols.put(145, "Col$ ");
        symbols.put(146, "NOK ");
        return symbols;
    }

    /**
     * Get the currency format for the currency code and the locale code.
     */
    @NonNull
    public static NumberFormat getCurrencyFormat(@Nullable String localeCode,
                                                 @Nullable Integer currencyCode) {
        NumberFormat format = getLocaleCurrencyFormat(localeCode);
        // A null, zero or negative code keeps the locale's own currency symbol.
        return currencyCode != null && currencyCode > 0 ?
                applyCurrencySymbol(format, currencyCode) : format;
    }

    /**
     * Get the currency format for a locale code such as "en-US".
     */
    @NonNull
    public static NumberFormat getLocaleCurrencyFormat(@Nullable String localeCode) {
        Timber.d("localeCode: %s", localeCode);
        // Only the first two hyphen parts are used: "en-US" gives Locale("en", "US"). Null, a code
        // without a hyphen such as "en", or an underscore form such as "en_US" falls back to the
        // default locale's format.
        String[] parts = localeCode != null
                ? localeCode.split("-") : null;
        Locale locale = null;
        if (parts != null && parts.length > 1) {
            locale = new Locale(parts[0], parts[1]);
        }

        if (locale == null) {
            return NumberFormat.getCurrencyInstance();
        }

        return NumberFormat.getCurrencyInstance(locale);
    }

    @NonNull
    public static NumberFormat applyCurrencySymbol(@Nullable NumberFormat format,
                                                   @Nullable Integer currencyCode) {
        // SparseArray.get takes an int, so a null currencyCode throws NullPointerException on
        // unboxing. An unknown code, like an empty entry, ends as "", which drops the sign.
        String symbol = currencySymbols.get(currencyCode);
        if (format == null) {
            format = NumberFormat.getCurrencyInstance();
        }
        if (symbol == null) {
            symbol = "";
        }

        // Assumes the NumberFormat is a DecimalFormat, as getCurrencyInstance formats are; any
        // other subclass throws ClassCastException.
        DecimalFormat decimalFormat = (DecimalFormat) format;
        // A copy of the format's symbols keeps the grouping and decimal marks of the format's
        // locale. Only the currency symbol is chosen here.
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol(symbol);
        decimalFormat.setDecimalFormatSymbols(symbols);
        // The passed format is changed in place and returned. With an en-US format and code 15,
        // 1234.5 formats as "kr 1,234.50".
        return decimalFormat;
    }
}

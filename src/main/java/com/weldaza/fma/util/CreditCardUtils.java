/*
 * Validates card numbers, groups their digits with spaces as they are typed, and shows an icon for
 * the detected card type. detectCardType maps a digit string to a type by regex, and
 * cardNameToType maps a display name to a type. Both feed applyCardIcon, which places the icon
 * from loadCardIcon at the start or end of the field. addCardNumberFormatter attaches a watcher
 * that, on each insertion, strips spaces, detects the type again, reinserts group spaces and
 * restores the cursor.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.myfirstgym.R;

/**
 * Card types: 0 unknown, 1 Visa, 2 American Express, 3 Master Card, 4 Discover, 5 cards starting with 4036.
 */
public class CreditCardUtils {

    /**
     * Shared by every field and context: the first Drawable loaded for a type is reused for all
     * later calls with that type.
     */
    private static final ArrayMap<Integer, Drawable> iconCache = new ArrayMap<>();


    public static boolean isValidLuhn(String cardNumber) {
        /* Implements the Luhn algorithm to validate a credit card number:
         * every second digit from the right is doubled.
        */
        String reversed = new StringBuffer(cardNumber).reverse().toString();
        int oddSum = 0;
        int evenSum = 0;
        for (int i = 0; i < reversed.length(); i++) {
            int digit = Character.digit(reversed.charAt(i), 10);
            // Index 0 of the reversed string is the rightmost digit, so even indices are the
            // undoubled positions.
            if (i % 2 == 0) {
                oddSum += digit;
            } else {
                evenSum += digit * 2;
                // A doubled digit of 5 or more gives 10 to 18, and subtracting 9 equals adding its
                // two digits; for example, 7 doubles to 14 and counts as 5.
                if (digit >= 5) {
                    evenSum -= 9;
                }
            }
        }
        // Example "59": reversed "95", 9 is kept, 5 doubles to 10 and becomes 1, the total 10
        // passes. An empty string sums to 0 and passes; a non-digit counts as -1, or -2 when
        // doubled.
        return ((oddSum + evenSum) % 10 == 0);
    }

    private static int detectCardType(String cardNumber) {
        // Expects digits with no spaces. The 4036 pattern is tested before Visa because every
        // number it matches also matches the Visa pattern. Lengths are 16 or 19 for types 5 and 1,
        // 15 for type 2, and 16 for types 3 and 4, so a partly typed number gives 0.
        if (cardNumber.matches("^4036[0-9]{12}(?:[0-9]{3})?$"))
            return 5;

        if (cardNumber.matches("^4[0-9]{15}(?:[0-9]{3})?$"))
            return 1;
        if (cardNumber.matches("^3[47][0-9]{13}$"))
            return 2;
        if (cardNumber.matches("^5[1-5][0-9]{14}$"))
            return 3;
        if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{12}$"))
            return 4;

        return 0;
    }

    public static void addCardNumberFormatter(final EditText editText) {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is 0 when characters were only removed; the text is left ungrouped and
                // just the icon is refreshed.
                if (count <= 0) {
                    applyCardIcon(editText, detectCardType(s.toString().replace(" ", "")), Gravity.END);
                    return;
                }
                StringBuilder text = new StringBuilder(editText.getText().toString().replace(" ", ""));
                int cardType = detectCardType(text.toString());

                // American Express numbers are grouped 4-6-5, all others 4-4-4-4
                if (cardType == 2) {
                    // The higher index is inserted first so the lower one stays valid. For 15
                    // digits, the spaces end at 4 and 11, giving groups of 4-6-5.
                    if (text.length() > 10) {
                        text.insert(10, ' ');
                    }
                    if (text.length() > 4) {
                        text.insert(4, ' ');
                    }
                } else {
                    // For 16 digits, the spaces end at 4, 9 and 14.
                    if (text.length() > 12) {
                        text.insert(12, ' ');
                    }
                    if (text.length() > 8) {
                        text.insert(8, ' ');
                    }
                    if (text.length() > 4) {
                        text.insert(4, ' ');
                    }
                }
                // setText calls this watcher again with a positive count; that pass builds the
                // same text, so this check ends the recursion.
                if (!text.toString().equals(editText.getText().toString())) {
                    int position = editText.getSelectionStart();
                    editText.setText(text.toString());

                    if (cardType == 2) {
                        // 5 and 12 are the positions just past an American Express space. Typing
                        // the fifth digit leaves the cursor at 5, in front of that digit in "1234
                        // 5", so it moves to 6. It moves back one when a replacement shortened the
                        // text.
                        if (position == 5 || position == 12) {
                            if (count > before) {
                                editText.setSelection(Math.min(position + 1, editText.length()));
                            } else if (count < before) {
                                editText.setSelection(position - 1);
                            }
                        } else {
                            if (position < editText.length()) {
                                editText.setSelection(position);
                            } else {
                                editText.setSelection(editText.length());
                            }
                        }
                    } else {
                        if (position == 5 || position == 10 || position == 15) {
                            if (count > before) {
                                editText.setSelection(Math.min(position + 1, editText.length()));
                            } else if (count < before) {
                                editText.setSelection(position - 1);
                            }
                        } else {
                            if (position < editText.length()) {
                                editText.setSelection(position);
                            } else {
                                editText.setSelection(editText.length());
                            }
                        }
                    }
                }

                applyCardIcon(editText, detectCardType(s.toString().replace(" ", "")), Gravity.END);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Names not listed, matched case-sensitively, give 0, which has no icon. A null name throws
     * NullPointerException from the string switch.
     */
    private static int cardNameToType(String cardName) {
        switch (cardName) {
            case "American Express":
                return 2;
            case "Master Card":
                return 3;
            case "Visa":
                return 1;
            case "Discover":
                return 4;
            default:
                return 0;
        }
    }

    public static void setCardIcon(TextView text, String cardName, int gravity) {
        applyCardIcon(text, cardNameToType(cardName), gravity);
    }

    /**
     * All four compound drawables are replaced: the icon goes only into START or END, and any
     * other gravity or a null icon clears them.
     */
    private static void applyCardIcon(TextView textView, int cardType, int gravity) {
        Drawable icon = loadCardIcon(textView.getContext(), cardType);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView,
            ((gravity == Gravity.START) ? icon : null),
            null,
            ((gravity == Gravity.END) ? icon : null),
            null);

    }

    private static Drawable loadCardIcon(Context context, int cardType) {
        Drawable icon = iconCache.get(cardType);
        // Types outside 1 to 5 load nothing, so they return null and are never cached. Bounds are
        // set once, from the intrinsic size.
        if (icon == null) {
            switch (cardType) {
                case 1:
                    icon = ContextCompat.getDrawable(context, R.drawable.visa_icon);
                    break;
                case 2:
                    icon = ContextCompat.getDrawable(context, R.drawable.amex_icon);
                    break;
                case 3:
                    icon = ContextCompat.getDrawable(context, R.drawable.mastercard_icon);
                    break;
                case 4:
                    icon = ContextCompat.getDrawable(context, R.drawable.discover_icon);
                    break;
                case 5:
                    icon = ContextCompat.getDrawable(context, R.drawable.medium_exchange);
                    break;
            }
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                iconCache.put(cardType, icon);
            }
        }
        return icon;
    }
}

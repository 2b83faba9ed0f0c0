/*
 * Shows two number pickers side by side: one over the amount strings and one over the unit strings
 * from resources, each starting at the value stored in the arguments. OK reads the chosen strings
 * and stores them back in the arguments, so the next showing starts there. It then passes them to
 * the listener, unit first and amount second. Cancel changes nothing.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.weldaza.myfirstgym.R;

import java.util.Arrays;

/**
 * Picks how often a reservation repeats: an amount (R.array.every_amount) and a unit
 * (R.array.every_types), e.g. every 2 weeks.
 */
public class EveryDialogFragment extends DialogFragment {

    public interface EveryListener {
        void onEveryChanged(String every, String amount);
    }

    private static final String ARG_TITLE = "EveryDialogFragment.ARG_TITLE";
    private static final String ARG_AMOUNT = "EveryDialogFragment.ARG_AMOUNT";
    private static final String ARG_TYPE = "EveryDialogFragment.ARG_TYPE";

    /**
     * May be null, in which case a choice is only stored in the arguments.
     */
    private EveryListener listener;

    public static EveryDialogFragment newInstance(int titleRes, String amount, String type,
                                                  EveryListener listener) {
        EveryDialogFragment fragment = new EveryDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_AMOUNT, amount);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(EveryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] amounts = getResources().getStringArray(R.array.every_amount);
        final String[] types = getResources().getStringArray(R.array.every_types);
        // Each picker's value is an index into its array, which the OK handler reads back.
        final NumberPicker amountPicker = picker(amounts, getArguments().getString(ARG_AMOUNT));
        final NumberPicker typePicker = picker(types, getArguments().getString(ARG_TYPE));

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        pickers.addView(amountPicker);
        pickers.addView(typePicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setView(pickers)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String amount = amounts[amountPicker.getValue()];
                        String type = types[typePicker.getValue()];
                        getArguments().putString(ARG_AMOUNT, amount);
                        getArguments().putString(ARG_TYPE, type);
                        if (listener != null) {
                            // The order is unit, then amount, matching onEveryChanged(every,
                            // amount).
                            listener.onEveryChanged(type, amount);
                        }
                    }
                })
                .create();
    }

    private NumberPicker picker(String[] values, String selected) {
        NumberPicker picker = new NumberPicker(getActivity());
        // Blocking descendant focus keeps the picker's text field from taking focus, so values are
        // chosen by scrolling rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        // With indices from 0 to length - 1, getValue always gives a valid position in values.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // indexOf gives -1 for a value not in the array, including null, and max turns that into
        // the first entry. For example, a stored value found at index 2 starts the picker at index
        // 2.
        picker.setValue(Math.max(0, Arrays.asList(values).indexOf(selected)));
        return picker;
    }
}

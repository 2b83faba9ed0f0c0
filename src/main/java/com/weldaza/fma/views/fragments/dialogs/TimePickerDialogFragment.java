/*
 * Offers a fixed list of preformatted time strings on a NumberPicker whose values are indexes into
 * that list. The title, the list and the current choice live in the arguments. OK stores the
 * chosen string as the new selection and reports both the string and its index; cancel changes
 * nothing. setSelectedTime and the OK button both update the stored selection, so the next
 * onCreateDialog opens on it.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a list of formatted times on a number picker.
 */
public class TimePickerDialogFragment extends DialogFragment {

    public interface Listener {
        /**
         * @param value the index of the chosen time in the list given to newInstance
         */
        void onTimeSelected(NumberPicker picker, String formattedString, int value);
    }

    private static final String ARG_TITLE = "TimePickerDialogFragment.ARG_TITLE";
    private static final String ARG_TIMES = "TimePickerDialogFragment.ARG_TIMES";
    private static final String ARG_SELECTED = "TimePickerDialogFragment.ARG_SELECTED";

    private Listener listener;

    /**
     * @param selected the time shown first; null (or one not in the list) for the first
     */
    public static TimePickerDialogFragment newInstance(int titleRes, List<String> times, String selected,
                                                       Listener listener) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        // The list is copied into an ArrayList because putStringArrayList requires one, and later
        // changes to the caller's list do not reach the dialog.
        args.putStringArrayList(ARG_TIMES, new ArrayList<>(times));
        args.putString(ARG_SELECTED, selected);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect the next time the dialog is shown.
     */
    public void setSelectedTime(String selected) {
        getArguments().putString(ARG_SELECTED, selected);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> times = getArguments().getStringArrayList(ARG_TIMES);
        final NumberPicker picker = new NumberPicker(getActivity());
        // Blocking focus on the picker's inner text field keeps a value from being typed, so a
        // time can only be chosen by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // With an empty list the picker gets no values, and OK does nothing.
        if (!times.isEmpty()) {
            picker.setMinValue(0);
            // A range of 0 to size - 1 makes the picker's value equal the list index. For example,
            // four times give the range 0..3.
            picker.setMaxValue(times.size() - 1);
            // The displayed array has to cover the whole range, so it is set after the minimum and
            // maximum.
            picker.setDisplayedValues(times.toArray(new String[times.size()]));
            // indexOf returns -1 for null or for a time not in the list, and Math.max turns that
            // into 0, the first time.
            picker.setValue(Math.max(0, times.indexOf(getArguments().getString(ARG_SELECTED))));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, the choice is neither stored nor reported.
                        if (listener != null && !times.isEmpty()) {
                            int index = picker.getValue();
                            // The string, not the index, is stored, so the arguments keep the same
                            // form newInstance gives them.
                            getArguments().putString(ARG_SELECTED, times.get(index));
                            listener.onTimeSelected(picker, times.get(index), index);
                        }
                    }
                })
                .create();
    }
}

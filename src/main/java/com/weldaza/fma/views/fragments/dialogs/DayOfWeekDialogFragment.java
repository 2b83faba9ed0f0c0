/*
 * Shows the day names from the arguments as a multi-choice list, starting from the stored ticks.
 * Taps change only a working copy. OK writes that copy back into the arguments, so the dialog
 * opens with the confirmed ticks next time, and hands the listener the day names and a copy of the
 * ticks. Cancel leaves the arguments unchanged.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Ticks any of a list of weekdays.
 */
public class DayOfWeekDialogFragment extends DialogFragment {

    public interface DayOfWeekListener {
        /**
         * @param selectedDays parallel to dayOfWeek: whether each day is ticked
         */
        void onDaysSelected(String[] dayOfWeek, boolean[] selectedDays);
    }

    private static final String ARG_TITLE = "DayOfWeekDialogFragment.ARG_TITLE";
    private static final String ARG_DAYS = "DayOfWeekDialogFragment.ARG_DAYS";
    private static final String ARG_SELECTED = "DayOfWeekDialogFragment.ARG_SELECTED";

    /**
     * May be null, in which case the choice is only stored in the arguments.
     */
    private DayOfWeekListener listener;

    public static DayOfWeekDialogFragment newInstance(int titleRes, String[] days, boolean[] selectedDays,
                                                      DayOfWeekListener listener) {
        DayOfWeekDialogFragment fragment = new DayOfWeekDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putStringArray(ARG_DAYS, days);
        args.putBooleanArray(ARG_SELECTED, selectedDays);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(DayOfWeekListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] days = getArguments().getStringArray(ARG_DAYS);
        // A copy, so ticks that are made and then cancelled never reach the stored array. The
        // selected array must be in the arguments and have the same length as days.
        final boolean[] checked = getArguments().getBooleanArray(ARG_SELECTED).clone();
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setMultiChoiceItems(days, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the item's position in days, so it indexes the parallel array
                        // directly.
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ticks shown next time are the ones confirmed now.
                        getArguments().putBooleanArray(ARG_SELECTED, checked.clone());
                        if (listener != null) {
                            // A separate copy, so a listener that changes its array cannot alter
                            // the ticks the dialog shows or stores.
                            listener.onDaysSelected(days, checked.clone());
                        }
                    }
                })
                .create();
    }
}

/*
 * Wraps a CalendarDialog in a DialogFragment. newInstance stores the starting year, month and day
 * in the arguments, and onCreateDialog builds the dialog from them. The dialog gets an inner
 * listener that forwards to the listener field as it is at selection time, so a listener set with
 * setListener after the dialog was built is the one that gets called.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

/**
 * A CalendarDialog kept by the fragment manager, so it survives recreation; the owner sets the
 * listener again afterwards.
 */
public class DatePickerDialogFragment extends DialogFragment {

    private static final String ARG_YEAR = "DatePickerDialogFragment.ARG_YEAR";
    private static final String ARG_MONTH = "DatePickerDialogFragment.ARG_MONTH";
    private static final String ARG_DAY = "DatePickerDialogFragment.ARG_DAY";

    /**
     * May be null, in which case selections are dropped.
     */
    private CalendarDialog.CalendarDialogListener listener;

    /**
     * @param month counted from 0, as Calendar.MONTH
     */
    public static DatePickerDialogFragment newInstance(CalendarDialog.CalendarDialogListener listener,
                                                       int year, int month, int day) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(CalendarDialog.CalendarDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The field is read inside the callback rather than passed in directly, so a later
        // setListener takes effect on an existing dialog.
        return new CalendarDialog(getActivity(), new CalendarDialog.CalendarDialogListener() {
            @Override
            public void onDateSelected(CalendarView view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSelected(view, year, month, dayOfMonth);
                }
            }
        }, args.getInt(ARG_YEAR), args.getInt(ARG_MONTH), args.getInt(ARG_DAY));
    }
}

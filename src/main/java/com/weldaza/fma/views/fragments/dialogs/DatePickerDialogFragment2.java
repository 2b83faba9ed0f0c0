/*
 * Builds a Holo-themed platform DatePickerDialog from its arguments: the starting date, an
 * optional title, the span of selectable years and which fields to show. The range runs from the
 * first of January yearsBefore years back to the last of December yearsAfter years ahead. Fields
 * left out of the flags are hidden by looking up the platform's spinner ids. The dialog forwards
 * to the listener field at selection time, so the listener can be replaced after creation.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A spinner date picker showing only the fields asked for (e.g. month and year for a card's
 * expiry), limited to a span of years around today.
 */
public class DatePickerDialogFragment2 extends DialogFragment {

    /**
     * These are bit flags, combined with |: SHOW_MONTH | SHOW_YEAR is 3 and leaves the day hidden.
     */
    public static final int SHOW_MONTH = 1;
    public static final int SHOW_YEAR = 2;
    public static final int SHOW_DAY = 4;

    private static final String ARG_TITLE = "DatePickerDialogFragment2.ARG_TITLE";
    private static final String ARG_YEARS_BEFORE = "DatePickerDialogFragment2.ARG_YEARS_BEFORE";
    private static final String ARG_YEARS_AFTER = "DatePickerDialogFragment2.ARG_YEARS_AFTER";
    private static final String ARG_DATE = "DatePickerDialogFragment2.ARG_DATE";
    private static final String ARG_FLAGS = "DatePickerDialogFragment2.ARG_FLAGS";

    private DatePickerDialog.OnDateSetListener onDateSetListener;

    /**
     * @param yearsBefore how many years before this one can be picked
     * @param yearsAfter  how many years after this one can be picked
     * @param date        the date shown first; null for today
     * @param flags       SHOW_MONTH, SHOW_YEAR and SHOW_DAY, combined
     */
    public static DatePickerDialogFragment2 newInstance(int titleRes, int yearsBefore, int yearsAfter,
                                                        Calendar date, int flags,
                                                        DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialogFragment2 fragment = new DatePickerDialogFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_YEARS_BEFORE, yearsBefore);
        args.putInt(ARG_YEARS_AFTER, yearsAfter);
        // A null date is stored as is and becomes today when the dialog is built.
        args.putSerializable(ARG_DATE, date);
        args.putInt(ARG_FLAGS, flags);
        fragment.setArguments(args);
        fragment.setOnDateSetListener(listener);
        return fragment;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Calendar date = (Calendar) args.getSerializable(ARG_DATE);
        if (date == null) {
            date = Calendar.getInstance();
        }
        // The Holo dialog theme gives the spinner-style picker, whose fields showField can hide
        // one by one.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if (onDateSetListener != null) {
                            onDateSetListener.onDateSet(view, year, month, dayOfMonth);
                        }
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // A title resource of 0 means none was given, and the dialog keeps its default title.
        if (args.getInt(ARG_TITLE) != 0) {
            dialog.setTitle(args.getInt(ARG_TITLE));
        }

        DatePicker picker = dialog.getDatePicker();
        Calendar bound = Calendar.getInstance();
        // Example, with this year Y, yearsBefore 2 and yearsAfter 5: the minimum becomes 1 January
        // of Y-2 at midnight.
        bound.set(bound.get(Calendar.YEAR) - args.getInt(ARG_YEARS_BEFORE), Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(bound.getTimeInMillis());
        // bound now holds year Y-2, so adding yearsBefore back and then yearsAfter gives Y+5. The
        // maximum is 31 December of Y+5 at 23:59:59, so any day from Y-2 to Y+5 can be picked.
        bound.set(bound.get(Calendar.YEAR) + args.getInt(ARG_YEARS_BEFORE) + args.getInt(ARG_YEARS_AFTER),
                Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMaxDate(bound.getTimeInMillis());
        // Only the spinners are shown, not the calendar view beside them.
        picker.setCalendarViewShown(false);

        int flags = args.getInt(ARG_FLAGS);
        // Each field is made visible or gone by its own bit; with flags 3, only the day spinner is
        // hidden.
        showField(picker, "day", (flags & SHOW_DAY) != 0);
        showField(picker, "month", (flags & SHOW_MONTH) != 0);
        showField(picker, "year", (flags & SHOW_YEAR) != 0);
        return dialog;
    }

    /**
     * The spinners of the platform picker carry the ids android:id/day, month and year.
     */
    private static void showField(DatePicker picker, String name, boolean shown) {
        // getIdentifier returns 0 when the platform has no such id, and findViewById returns null
        // when the picker has no such view. In both cases the field is left as it is.
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        View field = id != 0 ? picker.findViewById(id) : null;
        if (field != null) {
            field.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}

package com.weldaza.fma.views.widgets.calendarview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog holding a CalendarView: picking a day reports it to the listener and closes the
 * dialog.
 */
public class CalendarDialog extends Dialog {

    public interface CalendarDialogListener {
        /**
         * @param month counted from 0, as Calendar.MONTH
         */
        void onDateSelected(CalendarView view, int year, int month, int dayOfMonth);
    }

    public CalendarDialog(Context context, final CalendarDialogListener listener, int year, int month,
                          int dayOfMonth) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CalendarView calendarView = new CalendarView(context);
        calendarView.setDate(year, month, dayOfMonth);
        calendarView.setListener(new CalendarDialogListener() {
            @Override
            public void onDateSelected(CalendarView view, int year, int month, int dayOfMonth) {
                listener.onDateSelected(view, year, month, dayOfMonth);
                dismiss();
            }
        });
        setContentView(calendarView);
    }
}

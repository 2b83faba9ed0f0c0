/*
 * Builds a month grid in code. It has a header with previous and next arrows around the month
 * title, a row of seven weekday names starting on the locale's first day of the week, and six rows
 * of seven day cells kept in dayViews. The state is two Calendars: shownMonth, the month on
 * screen, and selected, the chosen day. The arrows move only shownMonth, setDate sets both, and
 * refresh redraws every cell from them. Each cell carries its own date as a tag, so one shared
 * click listener knows which day was tapped.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.myfirstgym.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month grid to pick a day from: the month with arrows to the months before and after, the
 * weekday names and six weeks of days. Tapping a day of the month shown selects it and reports
 * it (month counted from 0, as Calendar does).
 */
public class CalendarView extends LinearLayout {

    /**
     * Only the year and month of this Calendar are used. setDate puts it on day 1, while the
     * constructor starts it at the current time.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final TextView titleView;
    /**
     * Six weeks of seven days give 42 cells. A month can span six week rows, for example 31 days
     * starting on the last day of a week.
     */
    private final TextView[] dayViews = new TextView[42];
    private CalendarDialog.CalendarDialogListener listener;

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        TextView previous = cell("\u2039");
        titleView = cell("");
        TextView next = cell("\u203A");
        // Weights of 1, 5 and 1 give the title five sevenths of the header's width.
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add carries into the year, so stepping back from January shows December
                // of the year before.
                shownMonth.add(Calendar.MONTH, -1);
                refresh();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, 1);
                refresh();
            }
        });

        LinearLayout weekdays = row(context);
        Calendar day = Calendar.getInstance();
        // This moves to the locale's first day of the week within the current week, and the loop
        // then steps one day at a time.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            // %ta formats the locale's short weekday name, such as "Mon".
            TextView name = cell(String.format(Locale.getDefault(), "%ta", day.getTime()));
            name.setTypeface(Typeface.DEFAULT_BOLD);
            weekdays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DATE, 1);
        }
        addView(weekdays);

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is a clone made in refresh, so it keeps its date while refresh reuses
                // its own Calendar for the next cell.
                Calendar date = (Calendar) v.getTag();
                // The date is selected before the listener runs, so the grid already shows it.
                // Cells outside the shown month are disabled and their clicks do not reach this
                // listener.
                setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                if (listener != null) {
                    listener.onDateSelected(CalendarView.this, date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                }
            }
        };
        for (int week = 0; week < 6; week++) {
            LinearLayout weekRow = row(context);
            for (int i = 0; i < 7; i++) {
                TextView dayView = cell("");
                dayView.setOnClickListener(dayClick);
                dayViews[week * 7 + i] = dayView;
                weekRow.addView(dayView, new LayoutParams(0, dp(40), 1));
            }
            addView(weekRow);
        }
        // The first refresh shows the current month. Since selected starts at the current time,
        // today is highlighted.
        refresh();
    }

    public void setListener(CalendarDialog.CalendarDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the day and shows its month.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        // clear drops the time fields, leaving midnight of the given day, with the month counted
        // from 0.
        selected.clear();
        selected.set(year, month, dayOfMonth);
        shownMonth.clear();
        shownMonth.set(year, month, 1);
        refresh();
    }

    private void refresh() {
        titleView.setText(DateFormat.format("MMMM yyyy", shownMonth));
        Calendar day = (Calendar) shownMonth.clone();
        // The walk starts at the 1st, moved by CalendarHelper.setToStartOfWeek, and the loop then
        // covers 42 consecutive days.
        day.set(Calendar.DAY_OF_MONTH, 1);
        CalendarHelper.setToStartOfWeek(day);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.primaryAction);
        for (TextView dayView : dayViews) {
            boolean inMonth = day.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
            // Year and day of year together identify one date, and the cell must also be in the
            // shown month.
            boolean isSelected = inMonth && day.get(Calendar.YEAR) == selected.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR);
            dayView.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            dayView.setEnabled(inMonth);
            dayView.setTag(day.clone());
            dayView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // A background colour of 0 is fully transparent, which clears the highlight from a
            // cell that was selected before.
            dayView.setBackgroundColor(isSelected ? selectedColor : 0);
            day.add(Calendar.DATE, 1);
        }
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(0, dp(6), 0, dp(6));
        return view;
    }

    /**
     * The result is truncated to whole pixels; for example, 40dp at a density of 1.5 gives 60px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}

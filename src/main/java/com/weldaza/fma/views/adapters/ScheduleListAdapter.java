/*
 * Groups bookable ScheduleItem times under day headers through the sectioned list base adapter.
 * The section name provider turns each item's start time into its header text, and setDateHeaders
 * adds headers from ready-made strings so that days without items still appear, each showing the
 * empty-day footer. Rows are bound through a holder kept in the view's tag, and the gym settings
 * decide whether the end time and the instructor name are shown.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Bookable appointment times under a header per day. The headers are the days' texts in the
 * "EEEE / MMMM dd" form; a day without times shows that none are free.
 */
public class ScheduleListAdapter extends SectionedListAdapter<ScheduleItem> {

    private final DateFormat timeFormat = DateTimeUtils.getTimeFormat();
    private final GymSettings settings;

    public ScheduleListAdapter(Context context, ArrayList<ScheduleItem> items, GymSettings settings) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, items,
                new SectionNameProvider<ScheduleItem>() {
                    // The day format uses the default locale, and its result is uppercased, so
                    // both the weekday and the month names appear in capitals.
                    private final DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());

                    @Override
                    public String getSectionName(ScheduleItem item) {
                        return dayFormat.format(item.getStartDateTime()).toUpperCase();
                    }
                });
        this.settings = settings;
    }

    public void resetItems() {
        clearSections();
    }

    /**
     * Adds a header for each day not shown yet, so days without times are listed too.
     */
    public void setDateHeaders(String[] dates) {
        // The list is notified straight away because new headers change what it shows even when no
        // item has been added.
        addSections(dates);
        notifyDataSetChanged();
    }

    public void addItems(List<ScheduleItem> items) {
        addAll(items);
    }

    @Override
    protected CharSequence getSectionFooterText() {
        // Every section gets the same footer text, the message that the day has no free times.
        return getContext().getString(R.string.appointment_schedule_day_empty);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return android.R.layout.simple_list_item_2;
    }

    /**
     * bindItemView reads the holder set here from the view's tag, so the views are looked up once
     * per row view and not on every bind.
     */
    @Override
    protected void initItemView(int position, View v) {
        ScheduleItemHolder holder = new ScheduleItemHolder();
        holder.timeText = (TextView) v.findViewById(android.R.id.text1);
        holder.detailText = (TextView) v.findViewById(android.R.id.text2);
        v.setTag(holder);
    }

    @Override
    protected void bindItemView(int position, View v, ViewGroup parent, int type) {
        ScheduleItem item = (ScheduleItem) getItem(position);
        ScheduleItemHolder holder = (ScheduleItemHolder) v.getTag();

        // Null settings or a null flag count as not hidden. For an item from 9:00 to 10:00 the
        // text is "9:00 - 10:00" in the shared time format, or just "9:00" when lengths are hidden
        // or the item has no end time.
        boolean hideLength = settings != null && Boolean.TRUE.equals(settings.getHideAppointmentLength());
        String time = timeFormat.format(item.getStartDateTime());
        if (!hideLength && item.getEndDateTime() != null) {
            time = time + " - " + timeFormat.format(item.getEndDateTime());
        }
        holder.timeText.setText(time);

        List<String> details = new ArrayList<>();
        // The instructor's name is shown only when the settings say it is available and the staff
        // member has a name. It is read as HTML and turned back into plain text.
        if (settings != null && Boolean.TRUE.equals(settings.isInstructorNameAvailable())
                && item.getStaff() != null && item.getStaff().getName() != null) {
            details.add(Html.fromHtml(item.getStaff().getName()).toString());
        }
        if (item.getLocation() != null && item.getLocation().getName() != null) {
            details.add(item.getLocation().getName());
        }
        // The parts are joined with a middle dot, as in "instructor · location"; with neither part
        // present the second line is hidden, so the row shows only the time.
        holder.detailText.setText(android.text.TextUtils.join(" \u00B7 ", details));
        holder.detailText.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class ScheduleItemHolder {
        TextView timeText;
        TextView detailText;
    }
}

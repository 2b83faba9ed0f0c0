/*
 * Turns WaitlistEntry records into the class-row layout the visit list also uses, grouped under
 * uppercase month-and-year names from each entry's start time. In place of a confirmation icon,
 * each row shows the entry's waitlist position in a tinted bubble. initItemView builds a
 * WaitlistHolder, tints the row and time-box backgrounds and installs the bubble drawable once per
 * view, leaving the holder in the view's tag. bindItemView reads that tag, so initItemView must
 * have run on the view first. The showDuration flag decides whether the staff line carries the
 * class length in minutes.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.fma.views.widgets.LabelStateDrawable;
import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WaitlistAdapter extends SectionedListAdapter<WaitlistEntry> {
    private final DateFormat timeFormat = DateTimeUtils.getTimeFormat();
    /**
     * Uses the default locale at construction; the short day name and two-digit day share one
     * view.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("EEE dd");
    private boolean showDuration;

    public WaitlistAdapter(Context context, List<WaitlistEntry> items, boolean showDuration) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, items, new SectionNameProvider<WaitlistEntry>() {
            // Entries without a start time get an empty section name; otherwise the name is the
            // uppercased full month and year.
            private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

            @Override
            public String getSectionName(WaitlistEntry item) {
                if (item.getStartDateTime() != null) {
                    return monthFormat.format(item.getStartDateTime()).toUpperCase();
                } else {
                    return "";
                }
            }
        });
        this.showDuration = showDuration;
    }

    @Override
    protected void initItemView(int position, View itemLayout) {
        Resources res = getContext().getResources();
        WaitlistHolder holder = new WaitlistHolder();
        // The layout's staff view is reused to hold the class duration.
        holder.durationText = (TextView) itemLayout.findViewById(R.id.class_staff);
        holder.classNameText = (TextView) itemLayout.findViewById(R.id.class_name);
        holder.dayText = (TextView) itemLayout.findViewById(R.id.class_day);
        holder.hourText = (TextView) itemLayout.findViewById(R.id.class_hour);
        holder.ampmText = (TextView) itemLayout.findViewById(R.id.class_ampm);
        holder.locationText = (TextView) itemLayout.findViewById(R.id.class_location);
        holder.statusIcon = (TextView) itemLayout.findViewById(R.id.user_status_icon);
        holder.confirmedIconView = itemLayout.findViewById(R.id.class_confirmed_icon);
        holder.rowView = itemLayout.findViewById(R.id.class_row);

        View timeBox = itemLayout.findViewById(R.id.class_row_ampm);
        StateListDrawable rowBg = createRowBackground(res.getColor(R.color.scheduleBackgroundSelected), res.getColor(R.color.scheduleBackgroundNormal), res.getColor(R.color.scheduleBackgroundUnavailable));
        holder.rowView.setBackgroundDrawable(rowBg);

        StateListDrawable stateDrawable = (StateListDrawable) res.getDrawable(R.drawable.class_row_left_bg);
        timeBox.setBackgroundDrawable(stateDrawable);

        LayerDrawable d;
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(res.getColor(R.color.scheduleBackgroundNormal), d);

        // Only the normal and pressed layers are tinted here; the not-enabled layer keeps the
        // colours from the drawable resource. The saved state is restored once the pressed layer
        // is done.
        int states[] = stateDrawable.getState();
        stateDrawable.setState(new int[]{android.R.attr.state_pressed});
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(res.getColor(R.color.scheduleBackgroundSelected), d);

        stateDrawable.setState(states);

        // set up waitlist bubble
        LabelStateDrawable icon =
                new LabelStateDrawable(new Drawable[]{res.getDrawable(R.drawable.cell_waitlist)});
        // The bubble is a single-layer LabelStateDrawable given separate label colours for normal,
        // selected and unavailable, and it serves as the status view's background.
        icon.setNormalColor(res.getColor(R.color.scheduleLabelNormal));
        icon.setSelectedColor(res.getColor(R.color.scheduleLabelSelected));
        icon.setUnavailableColor(res.getColor(R.color.scheduleLabelUnavailable));
        holder.statusIcon.setBackgroundDrawable(icon);

        itemLayout.setTag(holder);
    }

    private void applyRowColors(int normalColor, LayerDrawable d) {
        Resources res = getContext().getResources();

        GradientDrawable border = (GradientDrawable) d.findDrawableByLayerId(R.id.border)
                .mutate();
        GradientDrawable background = (GradientDrawable) d.findDrawableByLayerId(R.id.background)
                .mutate();

        int borderColor = ColorUtils.darken(normalColor,
                AppSettings.scheduleTimeBoxDarkening * .8f);
        int backgroundColor = ColorUtils.darken(normalColor,
                AppSettings.scheduleTimeBoxDarkening);
        border.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), borderColor,
                res.getDimension(R.dimen.schedule_time_border_dash_width),
                res.getDimension(R.dimen.schedule_time_border_dash_gap));
        background.setColor(backgroundColor);
    }

    private StateListDrawable createRowBackground(int selectedColor, int normalColor, int disabledColor) {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(selectedColor));
        states.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(selectedColor));
        states.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(selectedColor));
        states.addState(new int[]{android.R.attr.state_enabled},
                new ColorDrawable(normalColor));
        states.addState(new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(disabledColor));
        return states;
    }

    @Override
    protected void bindItemView(int position, View itemLayout, ViewGroup parent, int sectionId) {
        final WaitlistEntry item = (WaitlistEntry) getItem(position);

        WaitlistHolder holder = (WaitlistHolder) itemLayout.getTag();

        holder.classNameText.setText(Html.fromHtml(item.getClassName()));

        // Both times stay 0 when there is no start, which makes the duration 0 and hides the line.
        // An entry with a start must also have an end, since getEndDateTime() is dereferenced.
        long startDateTime = 0;
        long endDateTime = 0;
        if (item.getStartDateTime() != null) {
            startDateTime = item.getStartDateTime().getTime();
            endDateTime = item.getEndDateTime().getTime();
        }
        long duration = endDateTime - startDateTime;
        if (showDuration && duration > 0) {
            holder.durationText.setVisibility(View.VISIBLE);
            // Integer division truncates: 5,400,000 ms gives 90 minutes and 5,370,000 ms gives 89.
            long durationInMinutes = duration / 60000L;
            String durationText = getContext().getString(R.string.classDuration, durationInMinutes);
            holder.durationText.setText(durationText);
        } else {
            holder.durationText.setVisibility(View.GONE);
        }

        if (item.getLocationName() != null) {
           holder.locationText.setText(item.getLocationName());
        } else {
            holder.locationText.setText(null);
        }

        // The confirmation icon is always hidden here; the bubble shows the queue position with a
        // hash, so position 3 reads "#3".
        holder.confirmedIconView.setVisibility(View.GONE);
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusIcon.setText(String.format("#%1$s", item.getPosition()));

        if (item.getStartDateTime() != null) {
            // Size and day visibility are set on each bind, undoing what the no-start branch may
            // have left on a reused row.
            holder.hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.dayText.setVisibility(View.VISIBLE);

            Date visitDate = item.getStartDateTime();
            holder.dayText.setText(dayFormat.format(visitDate));

            // Splitting on spaces gives ["7:30", "PM"] for a 12-hour time, which shows the AM/PM
            // view, and a single element for a 24-hour time, which hides it.
            String[] dateAM = timeFormat.format(item.getStartDateTime()).split(" ");
            boolean hasAm = dateAM.length > 1;
            // A start equal to the end counts as time TBD: small text replaces the hour and the
            // AM/PM part is hidden.
            if (item.getStartDateTime().equals(item.getEndDateTime())) {
                holder.hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                dateAM[0] = getContext().getString(R.string.enrollment_time_tbd);
                hasAm = false;
            }
            holder.ampmText.setVisibility(hasAm ? View.VISIBLE : View.GONE);
            holder.ampmText.setText(hasAm ? dateAM[1] : "");
            holder.hourText.setText(dateAM[0]);
        } else {
            // With no start time, the day and AM/PM views are hidden and only the TBD string
            // appears, in small text.
            holder.hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            holder.dayText.setVisibility(View.GONE);
            holder.ampmText.setVisibility(View.GONE);
            holder.hourText.setText(R.string.enrollment_time_tbd);
        }
    }

    @Override
    protected int getItemLayoutId(int sectionId) {
        return R.layout.profile_myclasses_row;
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return null;
    }

    private class WaitlistHolder {
        TextView classNameText;
        TextView dayText;
        TextView hourText;
        TextView ampmText;
        TextView locationText;
        TextView durationText;
        TextView statusIcon;
        View confirmedIconView;
        View rowView;
    }
}

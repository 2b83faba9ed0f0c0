/*
 * Turns Visit records into rows grouped under uppercase month-and-year names from each visit's
 * start time. Each row shows an optional staff line and a confirmation icon whose display depends
 * on whether the visit is past or tied to an appointment. initItemView builds a VisitHolder, tints
 * the row and time-box backgrounds once per view and stores the holder as the view's tag.
 * bindItemView must come after that: it reads the tag and resets every text, size and visibility
 * for the current item. The two constructor flags fix the staff and confirmed-icon display for the
 * adapter's lifetime.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VisitListAdapter extends SectionedListAdapter<Visit> {
    private final DateFormat timeFormat = DateTimeUtils.getTimeFormat();
    /**
     * "EEE dd" puts the short day name and the two-digit day into the one day view, using the
     * default locale captured at construction.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("EEE dd", Locale.getDefault());
    private boolean showStaff;
    private boolean hideConfirmedIcon;

    public VisitListAdapter(Context context, List<Visit> items, boolean showStaff, boolean hideConfirmedIcon) {
        // A visit without a start time gets an empty section name; otherwise the name is the full
        // month and year, uppercased.
        super(context, R.layout.appointment_header_row, android.R.id.text1, items, new SectionNameProvider<Visit>() {
            private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

            @Override
            public String getSectionName(Visit item) {
                if (item.getStartDateTime() != null) {
                    return monthFormat.format(item.getStartDateTime()).toUpperCase();
                } else {
                    return "";
                }
            }
        });
        this.showStaff = showStaff;
        this.hideConfirmedIcon = hideConfirmedIcon;
    }

    @Override
    protected void initItemView(int position, View itemLayout) {
        final Context context = getContext();
        VisitHolder holder = new VisitHolder();
        holder.staffText = (TextView) itemLayout.findViewById(R.id.class_staff);
        holder.classNameText = (TextView) itemLayout.findViewById(R.id.class_name);
        holder.dayText = (TextView) itemLayout.findViewById(R.id.class_day);
        holder.hourText = (TextView) itemLayout.findViewById(R.id.class_hour);
        holder.ampmText = (TextView) itemLayout.findViewById(R.id.class_ampm);
        holder.locationText = (TextView) itemLayout.findViewById(R.id.class_location);
        holder.confirmedIcon = (IconTextView) itemLayout.findViewById(R.id.confirmed);
        holder.waitlistText = (TextView) itemLayout.findViewById(R.id.waitlist_unconfirmed);
        holder.confirmedIconView = itemLayout.findViewById(R.id.class_confirmed_icon);
        holder.arrowIcon = (IconTextView) itemLayout.findViewById(R.id.row_arrow);
        holder.rowView = itemLayout.findViewById(R.id.class_row);

        View timeBox = itemLayout.findViewById(R.id.class_row_ampm);
        StateListDrawable rowBg = createRowBackground(ContextCompat.getColor(context, R.color.scheduleBackgroundSelected), ContextCompat.getColor(context, R.color.scheduleBackgroundNormal), ContextCompat.getColor(context, R.color.scheduleBackgroundUnavailable));
        holder.rowView.setBackgroundDrawable(rowBg);

        // The time box's state-list layers are mutated and tinted per state below, so this view's
        // colours stay separate from other users of the resource.
        StateListDrawable stateDrawable = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.class_row_left_bg);
        timeBox.setBackgroundDrawable(stateDrawable);

        LayerDrawable d;
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(ContextCompat.getColor(context, R.color.scheduleBackgroundNormal), d);

        // The state is moved to pressed and then to not-enabled only so that getCurrent() exposes
        // those layers for tinting; restoring the saved array leaves the drawable in its true
        // state.
        int states[] = stateDrawable.getState();
        stateDrawable.setState(new int[]{android.R.attr.state_pressed});
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(ContextCompat.getColor(context, R.color.scheduleBackgroundSelected), d);

        stateDrawable.setState(new int[]{-android.R.attr.state_enabled});
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(ContextCompat.getColor(context, R.color.scheduleBackgroundUnavailable), d);

        //Reset drawable.
        stateDrawable.setState(states);

        itemLayout.setTag(holder);
    }

    /**
     * The border is darkened by 80% of the amount used for the fill; with a setting of 0.25 that
     * is 0.2. The layers with the ids border and background must be GradientDrawables.
     */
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

    /**
     * Entries are matched in the order added, so pressed, focused and selected must precede the
     * enabled entry, which would otherwise win for every enabled row.
     */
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
        final Visit item = (Visit) getItem(position);
        Integer appointmentID = item.getAppointmentID();
        // A null ID and 0 both count as no appointment; a real ID hides the confirmed icon below.
        boolean hasAppointmentId = appointmentID != null && appointmentID != 0;

        VisitHolder holder = (VisitHolder) itemLayout.getTag();
        // This is checked against the clock at each bind, so a row redrawn later can turn past; a
        // visit without a start time never counts as past.
        boolean isPast = item.getStartDateTime() != null && item.getStartDateTime().before(Calendar.getInstance().getTime());

        // The name is parsed as HTML, so entities and tags in it render rather than appear as
        // text.
        holder.classNameText.setText(Html.fromHtml(item.getName()));

        // When showStaff is set, a visit without staff gets the empty-message string rather than a
        // blank, so reused rows never show old staff names.
        if (showStaff) {
            holder.staffText.setVisibility(View.VISIBLE);
            if (item.getStaff() != null) {
                holder.staffText.setText(item.getStaff().getName());
            } else {
                holder.staffText.setText(R.string.empty_message);
            }
        } else {
            holder.staffText.setVisibility(View.GONE);
        }

        if (item.getLocation() != null) {
            holder.locationText.setText(item.getLocation().getName());
        } else {
            holder.locationText.setText(null);
        }

        // if it's in the past, there should be no arrow and no confirmed icon
        holder.arrowIcon.setVisibility(isPast ? View.GONE : View.VISIBLE);
        // Upcoming visits without an appointment ID are the only ones that show the icon.
        holder.confirmedIcon.setVisibility((isPast || hasAppointmentId) ? View.GONE : View.VISIBLE);

        // IconTextView draws the "{key}" token as the FontAwesome glyph. Confirmed visits get a
        // check circle in the success colour; unconfirmed ones get a warning triangle in the
        // neutral colour, plus the waitlist/unconfirmed label.
        FontAwesomeIcons icon = item.isConfirmed() ? FontAwesomeIcons.fa_check_circle_o : FontAwesomeIcons.fa_exclamation_triangle;

        holder.confirmedIcon.setText("{" + icon.key() + "}");
        holder.confirmedIcon.setTextColor(ContextCompat.getColor(getContext(), item.isConfirmed() ? R.color.successAction : R.color.neutralAction));
        holder.waitlistText.setVisibility(item.isConfirmed() ? View.GONE : View.VISIBLE);
        // This outer container follows only hideConfirmedIcon, independent of the icon inside, so
        // with the flag set no icon appears at all.
        holder.confirmedIconView.setVisibility(hideConfirmedIcon ? View.GONE : View.VISIBLE);

        Date visitDate = item.getStartDateTime();
        holder.dayText.setText(visitDate != null ? dayFormat.format(visitDate) : "");

        // The time is split on spaces: "7:30 PM" gives ["7:30", "PM"] and shows the AM/PM view,
        // while a 24-hour "19:30" or a missing date gives one element and hides it.
        String[] dateAM = (visitDate != null ? timeFormat.format(visitDate) : "").split(" ");
        boolean hasAm = dateAM.length > 1;
        // The size is reset to 14sp on every bind because a reused row may still carry the 8sp set
        // for an earlier TBD item.
        holder.hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // For a TBD visit the hour slot shows the TBD string in small text and the AM/PM part is
        // dropped.
        if (item.isVisitTimeTBD()) {
            holder.hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dateAM[0] = getContext().getString(R.string.enrollment_time_tbd);
            hasAm = false;
        }
        holder.ampmText.setVisibility(hasAm ? View.VISIBLE : View.GONE);
        holder.ampmText.setText(hasAm ? dateAM[1] : "");
        holder.hourText.setText(dateAM[0]);
    }

    @Override
    protected int getItemLayoutId(int sectionId) {
        return R.layout.profile_myclasses_row;
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return null;
    }

    private class VisitHolder {
        TextView classNameText;
        TextView dayText;
        TextView hourText;
        TextView ampmText;
        TextView locationText;
        TextView staffText;
        TextView waitlistText;
        IconTextView confirmedIcon;
        IconTextView arrowIcon;
        View confirmedIconView;
        View rowView;
    }
}

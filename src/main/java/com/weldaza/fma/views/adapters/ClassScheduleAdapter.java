/*
 * Builds a sectioned class schedule list. Classes are grouped under headers made from the
 * upper-cased weekday and month of their start time. Each class row's view type is the ordinal of
 * its ClassRowState, so ListView recycles a row only into a class with the same state. When an
 * item view is set up, initItemView builds a ClassRowHolder with mutated copies of the row and
 * time-box backgrounds, and applyRowState then sets the colors, icons and visibility for that
 * state. bindItemView calls fillRow, which writes the time, name, instructor or status text,
 * waitlist position and capacity. gymSettings controls signup, instructor names and capacity
 * display, and AppSettings controls the darkening and the session-type text.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassData.ClassRowState;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.LabelStateDrawable;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassScheduleAdapter extends SectionedListAdapter<ClassData> {

    /**
     * Its output is split on a space in fillRow. The first part is the hour and any second part
     * goes in the AM/PM box.
     */
    private final DateFormat dateFormat = DateTimeUtils.getTimeFormat();

    private GymSettings gymSettings;
    private boolean showSubstitute;

    public ClassScheduleAdapter(Context context, List<ClassData> classes,
                                GymSettings gymSettings, boolean showSubstitute) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, classes,
                new SectionedListAdapter.SectionNameProvider<ClassData>() {

                    // The header shows the weekday, then " / ", then the month name and day.
                    // Headers are upper-cased, and a class with no start time gets an empty
                    // section name.
                    private DateFormat dateFormat = new SimpleDateFormat("EEEE / MMMM dd");

                    @Override
                    public String getSectionName(ClassData item) {
                        String name = "";

                        Date startDate = item.getStartDateTime();
                        if (startDate != null) {
                            name = dateFormat.format(startDate).toUpperCase();
                        }

                        return name;
                    }
                });

        this.gymSettings = gymSettings;
        this.showSubstitute = showSubstitute;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions keep the superclass's type. Every other position maps to its class
        // state's ordinal, and a null item maps to -1.
        int viewType = super.getItemViewType(position);
        if (viewType == viewTypeHeader) {
            return viewType;
        }

        ClassData item = (ClassData) getItem(position);
        // Mobile signup counts as allowed only when the settings exist and the flag is non-null
        // and true.
        boolean signupAvailable = gymSettings != null && gymSettings.isAllowMobileSignup() != null && gymSettings.isAllowMobileSignup();
        return item == null ? -1 : item.getClassState(signupAvailable).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // One of the superclass's view types is replaced by one type per ClassRowState. For
        // example, two superclass types and seven states give eight.
        return super.getViewTypeCount() - 1 + ClassRowState.values().length;
    }

    private boolean isBookedHidden(ClassData item) {
        // Capacity text is hidden when the class has no capacity info or the gym explicitly
        // disables it. A null space-in-class flag keeps it shown, because
        // Boolean.FALSE.equals(null) is false.
        return !item.hasCapacityInfo() || Boolean.FALSE.equals(gymSettings.isSpaceInClassAvailable());
    }

    private void applyRowState(ClassRowHolder holder, int position) {

        Context context = getContext();
        Resources res = context.getResources();
        // The view type returned for an item row is a state ordinal, so it maps straight back to
        // the ClassRowState.
        ClassData.ClassRowState state = ClassData.ClassRowState.values()[getItemViewType(position)];

        boolean bookedHidden = isBookedHidden((ClassData) getItem(position));

        // Defaults are set first: arrow shown, status icon hidden, booked text shown unless
        // isBookedHidden says otherwise. The cases below only override what their state changes.
        holder.arrowIcon.setVisibility(View.VISIBLE);
        holder.statusIcon.setVisibility(View.GONE);
        holder.bookedText.setVisibility(bookedHidden ? View.GONE : View.VISIBLE);

        // default row state
        int labelColor = res.getColor(R.color.scheduleLabelNormal);
        int rowBackground = res.getColor(R.color.scheduleBackgroundNormal);

        switch (state) {
            case AVAILABLE:
            case FULL:
            case HAS_WAITLIST: {
                labelColor = res.getColor(R.color.scheduleLabelNormal);
                rowBackground = res.getColor(R.color.scheduleBackgroundNormal);

                // The people icon above the booked count gets one color each for normal, selected
                // and unavailable.
                LabelStateDrawable labelDrawable = new LabelStateDrawable(new Drawable[]{res.getDrawable(R.drawable.cell_people)});

                labelDrawable.setNormalColor(labelColor);
                labelDrawable.setSelectedColor(res.getColor(R.color.scheduleLabelSelected));
                labelDrawable.setUnavailableColor(res.getColor(R.color.scheduleLabelUnavailable));

                holder.bookedText.setCompoundDrawablesWithIntrinsicBounds(null, labelDrawable, null, null);
                break;
            }
            case CANCELED:
            case NOT_AVAILABLE: {
                // leave default styles
                holder.arrowIcon.setVisibility(View.GONE);
                holder.bookedText.setVisibility(View.GONE);
                break;
            }
            case NOT_BOOKABLE: {
                holder.bookedText.setVisibility(View.GONE);
                labelColor = res.getColor(R.color.scheduleLabelNormal);
                rowBackground = res.getColor(R.color.scheduleBackgroundNormal);
                break;
            }
            case RESERVED: {
                labelColor = res.getColor(R.color.scheduleLabelBooked);
                rowBackground = res.getColor(R.color.scheduleBackgroundBooked);

                holder.bookedText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);

                // The pressed state is added before the enabled state because a StateListDrawable
                // uses the first matching entry. A pressed, enabled row therefore shows the
                // selected color.
                StateListDrawable checkDrawable = new StateListDrawable();

                checkDrawable.addState(new int[]{android.R.attr.state_pressed}, new IconDrawable(context, FontAwesomeIcons.fa_check_circle_o)
                        .colorRes(R.color.scheduleLabelSelected).sizeDp(25));

                checkDrawable.addState(new int[]{android.R.attr.state_enabled}, new IconDrawable(context, FontAwesomeIcons.fa_check_circle_o)
                        .color(labelColor).sizeDp(25));

                holder.statusIcon.setBackgroundDrawable(checkDrawable);
                break;
            }
            case WAITLISTED: {
                labelColor = res.getColor(R.color.scheduleLabelWaitlisted);
                rowBackground = res.getColor(R.color.scheduleBackgroundWaitlisted);

                holder.bookedText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);

                // Waitlisted rows draw a waitlist icon as the status icon's background. fillRow
                // writes the waitlist position on top of it as text.
                LabelStateDrawable waitDrawable = new LabelStateDrawable(new Drawable[]{res.getDrawable(R.drawable.cell_waitlist)});

                waitDrawable.setNormalColor(labelColor);
                waitDrawable.setSelectedColor(res.getColor(R.color.scheduleLabelSelected));
                waitDrawable.setUnavailableColor(res.getColor(R.color.scheduleLabelUnavailable));
                holder.statusIcon.setBackgroundDrawable(waitDrawable);
                break;
            }
        }

        // The time box is a darker copy of the row color. The fill is darkened by the full
        // AppSettings factor and the dashed border by 0.8 times that factor.
        int borderColor = ColorUtils.darken(rowBackground, 0.8f * AppSettings.scheduleTimeBoxDarkening);
        int backgroundColor = ColorUtils.darken(rowBackground, AppSettings.scheduleTimeBoxDarkening);

        setRowBackgroundColor(holder, rowBackground);
        holder.borderDrawable.setStroke(
                (int) res.getDimension(R.dimen.schedule_time_border_width),
                borderColor,
                res.getDimension(R.dimen.schedule_time_border_dash_width),
                res.getDimension(R.dimen.schedule_time_border_dash_gap)
        );
        holder.backgroundDrawable.setColor(backgroundColor);

        // Entries are matched in order, so disabled rows always get the unavailable color, pressed
        // enabled rows get the selected color, and other enabled rows get the state's label color.
        ColorStateList stateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled}},
                new int[]{
                        res.getColor(R.color.scheduleLabelUnavailable),
                        res.getColor(R.color.scheduleLabelSelected),
                        labelColor
                }
        );

        holder.bookedText.setTextColor(stateList);
        holder.instructorText.setTextColor(stateList);
        holder.nameText.setTextColor(stateList);
        holder.hourText.setTextColor(stateList);
        holder.amPmText.setTextColor(stateList);
        holder.arrowIcon.setTextColor(stateList);
        holder.statusIcon.setTextColor(stateList);
    }

    /**
     * Looks up the row's child views once, installs fresh row and time-box backgrounds, and stores
     * everything in a ClassRowHolder set as the view tag. fillRow and applyRowState read that tag,
     * so this must run before either of them.
     */
    public void initHolder(View convertView) {
        ClassRowHolder holder = new ClassRowHolder();

        Resources resources = getContext().getResources();

        holder.hourText = (TextView) convertView.findViewById(R.id.class_hour);
        holder.amPmText = (TextView) convertView.findViewById(R.id.class_ampm);
        holder.nameText = (TextView) convertView.findViewById(R.id.class_name);
        holder.instructorText = (TextView) convertView.findViewById(R.id.class_instructor);
        holder.bookedText = (TextView) convertView.findViewById(R.id.class_total_booked);
        holder.statusIcon = (TextView) convertView.findViewById(R.id.user_status_icon);
        holder.arrowIcon = (IconTextView) convertView.findViewById(R.id.row_arrow);
        holder.rowView = convertView.findViewById(R.id.class_row);

        View timeBoxView = convertView.findViewById(R.id.class_row_ampm);

        // background for the row
        StateListDrawable background = createRowBackground(
                resources.getColor(R.color.scheduleBackgroundSelected),
                resources.getColor(R.color.scheduleBackgroundNormal),
                resources.getColor(R.color.scheduleBackgroundUnavailable)
        );

        holder.rowView.setBackgroundDrawable(background);
        // The drawable for the current state is mutated so that recoloring it through
        // setRowBackgroundColor does not affect other rows that share the same state.
        holder.rowBackground = (ColorDrawable) background.getCurrent().mutate();

        // background for the time box
        StateListDrawable drawable = (StateListDrawable) resources.getDrawable(R.drawable.class_row_left_bg);
        timeBoxView.setBackgroundDrawable(drawable);

        // The time box's current state is saved, and the drawable is switched to pressed. The
        // pressed layer can then be given the darkened selected color and the state restored
        // afterwards.
        int[] states = drawable.getState();

        drawable.setState(new int[]{android.R.attr.state_pressed});
        // mutate gives this row its own copy, so changing the stroke and color does not alter the
        // shared resource drawable used by other rows.
        LayerDrawable lDrawable = (LayerDrawable) drawable.getCurrent().mutate();

        GradientDrawable gradientBorderWrapper = (GradientDrawable) lDrawable.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable gradientBackgroundWrapper = (GradientDrawable) lDrawable.findDrawableByLayerId(R.id.background).mutate();

        int baseColor = resources.getColor(R.color.scheduleBackgroundSelected);
        int borderColor = ColorUtils.darken(baseColor, 0.8f * AppSettings.scheduleTimeBoxDarkening);
        int backgroundColor = ColorUtils.darken(baseColor, AppSettings.scheduleTimeBoxDarkening);

        gradientBorderWrapper.setStroke(
                (int) resources.getDimension(R.dimen.schedule_time_border_width),
                borderColor,
                resources.getDimension(R.dimen.schedule_time_border_dash_width),
                resources.getDimension(R.dimen.schedule_time_border_dash_gap)
        );
        gradientBackgroundWrapper.setColor(backgroundColor);

        drawable.setState(states);

        LayerDrawable mLayerDrawable = (LayerDrawable) drawable.getCurrent().mutate();
        // After the state is restored, the border and fill layers of the current state are kept so
        // applyRowState and fillRow can recolor them for each class state.
        holder.borderDrawable = (GradientDrawable) mLayerDrawable.findDrawableByLayerId(R.id.border);
        holder.backgroundDrawable = (GradientDrawable) mLayerDrawable.findDrawableByLayerId(R.id.background);

        // INVISIBLE rather than GONE keeps the instructor line's space in the layout when neither
        // instructor names nor session types are shown.
        if ((gymSettings.isInstructorNameAvailable() != null && gymSettings.isInstructorNameAvailable()) ||
                AppSettings.showSessionTypeNameInSchedule) {
            holder.instructorText.setVisibility(View.VISIBLE);
        } else {
            holder.instructorText.setVisibility(View.INVISIBLE);
        }

        convertView.setTag(holder);
    }

    /**
     * Pressed, focused and selected all use the selected color. Because entries are matched in
     * order, an enabled row without those states uses the normal color, and a disabled row uses
     * the unavailable color.
     */
    private StateListDrawable createRowBackground(int selectedColor, int enabledColor, int disabledColor) {
        StateListDrawable background = new StateListDrawable();

        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(selectedColor));
        background.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(selectedColor));
        background.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(selectedColor));
        background.addState(new int[]{android.R.attr.state_enabled},
                new ColorDrawable(enabledColor));
        background.addState(new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(disabledColor));

        return background;
    }

    private void setRowBackgroundColor(ClassRowHolder holder, int color) {
        // Before Honeycomb the state list is rebuilt around a new ColorDrawable instead of recoloring it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            holder.rowBackground.setColor(color);
        } else {
            // The current pressed and disabled drawables are taken from the old list, and the
            // saved current state is given the new ColorDrawable. The rebuilt list has only these
            // three entries.
            StateListDrawable rowDrawable = (StateListDrawable) holder.rowView.getBackground().mutate();

            holder.rowBackground = new ColorDrawable(color);

            int[] enabledState = rowDrawable.getState();

            rowDrawable.setState(new int[]{android.R.attr.state_pressed});
            Drawable pressedDrawable = rowDrawable.getCurrent().mutate();

            rowDrawable.setState(new int[]{-android.R.attr.state_enabled});
            Drawable disabledDrawable = rowDrawable.getCurrent().mutate();

            rowDrawable = new StateListDrawable();
            rowDrawable.addState(enabledState, holder.rowBackground);
            rowDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            rowDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

            holder.rowView.setBackgroundDrawable(rowDrawable);
        }
    }

    public void fillRow(int position, View row, ViewGroup parent) {

        Context context = getContext();

        ClassRowHolder holder = (ClassRowHolder) row.getTag();

        ClassData item = (ClassData) getItem(position);

        ClassData.ClassRowState classState = ClassRowState.values()[getItemViewType(position)];
        // The status text is cleared first because a reused row may still show an earlier waitlist
        // position.
        holder.statusIcon.setText("");

        boolean isCancelled = classState == ClassData.ClassRowState.CANCELED;

        // Rows in these two states get the normal row and time-box colors again on every bind.
        if (classState == ClassRowState.HAS_WAITLIST ||
                classState == ClassRowState.AVAILABLE) {

            Resources resources = context.getResources();

            // row background
            int rowColor = resources.getColor(R.color.scheduleBackgroundNormal);
            int borderColor = ColorUtils.darken(rowColor, 0.8f * AppSettings.scheduleTimeBoxDarkening);
            int backgroundColor = ColorUtils.darken(rowColor, AppSettings.scheduleTimeBoxDarkening);

            setRowBackgroundColor(holder, rowColor);
            holder.borderDrawable.setStroke(
                    (int) resources.getDimension(R.dimen.schedule_time_border_width),
                    borderColor,
                    resources.getDimension(R.dimen.schedule_time_border_dash_width),
                    resources.getDimension(R.dimen.schedule_time_border_dash_gap)
            );
            holder.backgroundDrawable.setColor(backgroundColor);
        }

        // Only canceled and not-available classes are disabled, which makes the state color list
        // show them in the unavailable color.
        holder.rowView.setEnabled(isRowBookable(item));

        String dateAsString = dateFormat.format(item.getStartDateTime());

        // A formatted time such as "9:30 AM" splits into "9:30" and "AM", so the AM/PM box is
        // shown. A one-part result such as "21:30" hides it.
        String[] parts = dateAsString.split(" ");
        boolean hasAm = parts.length > 1;

        // If start date and end date are the same
        if (item.getStartDateTime().equals(item.getEndDateTime())) {
            // When start and end are equal the time is shown as to-be-determined text with no
            // AM/PM.
            parts[0] = context.getString(R.string.enrollment_time_tbd);
            hasAm = false;
        }

        holder.amPmText.setVisibility(hasAm ? View.VISIBLE : View.GONE);
        holder.amPmText.setText(hasAm ? parts[1] : "");
        holder.hourText.setText(parts[0]);

        ClassDescription classDesc = item.getClassDescription();
        if (classDesc != null) {
            holder.nameText.setText(Html.fromHtml(classDesc.getName()));
        } else {
            holder.nameText.setText("");
        }

        List<String> descriptionStrings = new ArrayList<>();

        // Canceled and full classes show only their status word in the instructor line. Other
        // states may show the teacher, as plain or substitute text.
        if (isCancelled) {
            descriptionStrings.add(row.getContext().getString(R.string.class_cancelled));
        } else if (classState == ClassRowState.FULL) {
            String full = row.getContext().getString(R.string.class_full);
            descriptionStrings.add(full);
        } else {
            if (gymSettings.isInstructorNameAvailable() != null && gymSettings.isInstructorNameAvailable()) {
                String nameString;
                Staff teacher = item.getStaff();

                if (item.getSubstitute() && showSubstitute) {
                    CharSequence staff = (teacher != null ? Html.fromHtml(teacher.getName()) : "");
                    nameString = context.getString(R.string.staff_substitute, staff);

                    // This is to change the text color.
                    if (classState == ClassRowState.AVAILABLE ||
                            classState == ClassRowState.HAS_WAITLIST) {
                        // Red is applied to the instructor line only for bookable substitute rows.
                        // In other states the line keeps its current color.
                        holder.instructorText.setTextColor(Color.RED);
                    }
                } else {
                    nameString = teacher != null ? Html.fromHtml(teacher.getName()).toString() : "";
                    // The color is reset to the hour text's colors, which applyRowState set to the
                    // same state list, so a red color left on a reused row is removed.
                    holder.instructorText.setTextColor(holder.hourText.getTextColors());
                }

                descriptionStrings.add(nameString);
            }
        }

        if (AppSettings.showSessionTypeNameInSchedule && classDesc != null) {
            String sessionTypeString = classDesc.getSessionType().getName();
            descriptionStrings.add(sessionTypeString);
        }

        // Several strings are joined with " | ", for example a teacher name and a session type.
        // With no strings the instructor text is not changed.
        if (descriptionStrings.size() > 1) {
            String[] values = new String[descriptionStrings.size()];
            holder.instructorText.setText(StringUtils.join(descriptionStrings.toArray(values), " | "));
        } else if (descriptionStrings.size() == 1) {
            holder.instructorText.setText(descriptionStrings.get(0));
        }

        if (classState == ClassData.ClassRowState.WAITLISTED) {
            // A waitlist position of 3 is shown as "#3".
            holder.statusIcon.setText(String.format("#%1$s", item.getWaitlistEntry().getPosition()));
        }

        if (classState == ClassRowState.AVAILABLE || classState == ClassRowState.FULL ||
                classState == ClassRowState.HAS_WAITLIST) {
            // For states that can show capacity, visibility is recalculated on each bind, because
            // it depends on the item rather than only on the view type.
            holder.bookedText.setVisibility(isBookedHidden(item) ? View.GONE : View.VISIBLE);
        }

        // refresh book capacity
        if (item.hasCapacityInfo() &&
                holder.bookedText.getVisibility() == View.VISIBLE) {

            int maxCapacity = item.getMaxCapacity();
            int totalBooked = item.getTotalBooked();
            int available = maxCapacity - totalBooked;
            boolean waitlistAvailable = item.getIsWaitlistAvailable() != null &&
                    Boolean.TRUE.equals(item.getIsWaitlistAvailable());

            // With a capacity of 20 and 15 booked, 5 places remain, so the text shows 15 of 20. At
            // zero or fewer places left, the text is the wait-list string if a waitlist is
            // available and the full string if it is not.
            String spaceAvailable = available > 0 ? context.getString(R.string.class_space_left, totalBooked, maxCapacity)
                    : waitlistAvailable ? context.getString(R.string.class_wait_list)
                    : context.getString(R.string.class_full);

            holder.bookedText.setText(spaceAvailable);
        }

    }

    /**
     * Headers and null items are skipped, and the scan stops at the first class whose state is not
     * NOT_AVAILABLE; canceled classes count as a match. For header, NOT_AVAILABLE, AVAILABLE the
     * result is 2. When nothing matches, the result equals getCount().
     */
    public int findFirstBookableIndex() {
        int i = 0;
        while (i < getCount()) {
            int itemType = getItemViewType(i);
            if (itemType != viewTypeHeader && itemType != -1) {
                ClassRowState classRowState = ClassRowState.values()[getItemViewType(i)];
                if (classRowState != ClassRowState.NOT_AVAILABLE) {
                    break;
                }
            }

            i++;
        }

        return i;
    }

    private boolean isRowBookable(ClassData item) {
        // Uses the no-argument getClassState, and only CANCELED and NOT_AVAILABLE make a row
        // unbookable.
        ClassData.ClassRowState classState = item.getClassState();

        boolean isCancelled = classState == ClassData.ClassRowState.CANCELED;
        boolean isNotAvailable = classState == ClassData.ClassRowState.NOT_AVAILABLE;
        return !isCancelled && !isNotAvailable;
    }

    @Override
    protected void initItemView(int position, View row) {
        // The holder must be attached to the view before applyRowState runs, because the styling
        // writes into the holder's views and drawables.
        initHolder(row);
        ClassRowHolder holder = (ClassRowHolder) row.getTag();
        applyRowState(holder, position);
    }

    @Override
    protected void bindItemView(int position, View row, ViewGroup parent, int viewType) {
        fillRow(position, row, parent);
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return getContext().getString(R.string.no_classes);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Every class state uses the same layout. The states differ only in the styling that
        // applyRowState applies.
        return R.layout.class_row;
    }

    private class ClassRowHolder {
        TextView hourText;
        TextView amPmText;
        TextView nameText;
        TextView instructorText;
        TextView bookedText;
        IconTextView arrowIcon;
        TextView statusIcon;
        View rowView;
        /**
         * This is the recolorable background for the row's current state. On platforms before
         * Honeycomb, setRowBackgroundColor replaces it.
         */
        ColorDrawable rowBackground;
        /**
         * These are the mutated fill and dashed border layers of the time box for its current
         * state, recolored per class state.
         */
        GradientDrawable backgroundDrawable;
        GradientDrawable borderDrawable;
    }
}

/*
 * Fills one fixed set of detail-screen views from one of three sources: a single class occurrence,
 * an appointment, or a recurring class schedule. The constructor looks up every view once, and
 * each bind method writes into those same fields, so one binder can be rebound with different
 * data. All three bind methods send the instructor block through bindInstructor, which sets its
 * visibility, name color and tap-to-open-profile listener. The fragment supplies string resources
 * and the host activity used for navigation. For schedules, the room view is reused to show the
 * joined days of the week.
 */
package com.weldaza.fma.views.classdetail;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.widgets.CircleImageView;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.network.auth.AuthRequestManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ClassDetailBinder {

    /**
     * Used for getString and resources, and inside the instructor click listener for getActivity,
     * which is cast to MainNavigationActivity.
     */
    private Fragment fragment;

    private ViewGroup profileInfoBox;
    private ViewGroup instructorInfoBox;
    private TextView instructorNameView;
    private CircleImageView instructorPicView;
    private TextView classNameView;
    private TextView classDateView;
    private TextView classTimeView;
    private TextView classLengthView;
    private TextView classRoomView;
    private ViewGroup checkInBox;
    private IconTextView checkInIcon;

    /**
     * Each cast assumes the base layout holds these ids with these view types; a missing id leaves
     * the field null, and a missing checkInIcon fails right away in the setTextColor call below.
     */
    public ClassDetailBinder(Fragment fragment, View baseView) {
        this.fragment = fragment;

        profileInfoBox = (ViewGroup) baseView.findViewById(R.id.profile_info);
        instructorInfoBox = (ViewGroup) baseView.findViewById(R.id.instructor_info);
        instructorNameView = (TextView) baseView.findViewById(R.id.class_instructor);
        instructorPicView = (CircleImageView) baseView.findViewById(R.id.instructor_pic);
        classNameView = (TextView) baseView.findViewById(R.id.className);
        classDateView = (TextView) baseView.findViewById(R.id.classDate);
        classTimeView = (TextView) baseView.findViewById(R.id.classTime);
        classLengthView = (TextView) baseView.findViewById(R.id.classLengthSpacesLeft);
        classRoomView = (TextView) baseView.findViewById(R.id.classRoom);
        checkInBox = (ViewGroup) baseView.findViewById(R.id.checkInBox);
        checkInIcon = (IconTextView) baseView.findViewById(R.id.checkInIcon);

        // The check-in icon color is set only here, not in any bind method, so it stays the same
        // across rebinds.
        checkInIcon.setTextColor(ColorUtils.toSolidColor(fragment.getResources().getColor(R.color.successAction)));
    }

    /**
     * Nullable gym flags are tested with a null check or Boolean.TRUE.equals, so null counts as
     * false; of the row states, only HAS_WAITLIST and RESERVED affect what is shown.
     */
    public void bindClass(ClassData classData, GymSettings gymSettings, boolean gymUsesProximity) {
        ClassData.ClassRowState rowState = classData.getClassState(gymSettings.isAllowMobileSignup() != null && gymSettings.isAllowMobileSignup());

        boolean hideRoomInfo = (gymSettings.getHideClassRoomInformation() != null && gymSettings.getHideClassRoomInformation());

        ClassDescription classDescription = classData.getClassDescription();
        Staff instructor = classData.getStaff();

        if (classDescription != null) {
            classNameView.setText(classDescription.getName());
        } else {
            classNameView.setText("");
        }

        // A null canceled flag counts as not canceled.
        boolean isCanceled = Boolean.TRUE.equals(classData.getIsCanceled());
        bindInstructor(instructor, gymSettings.isInstructorNameAvailable(), classData.getSubstitute(), isCanceled, gymUsesProximity);


        // Bind class length and spaces left
        List<String> infoStrings = new ArrayList<>(); // duration, then spaces left / wait list / full

        // Bind class duration if it's available
        if (gymSettings.isClassDurationAvailable()) {
            long startTimeMs = classData.getStartDateTime().getTime();
            long endTimeMs = classData.getEndDateTime().getTime();
            // Whole minutes, truncated: 5,400,000 ms between start and end gives 5,400,000 /
            // 60,000 = 90.
            long classDuration = (endTimeMs - startTimeMs) / (60 * 1000);
            // Equal or reversed start and end times add no duration text.
            if (endTimeMs - startTimeMs > 0) {
                infoStrings.add(fragment.getString(R.string.classDuration, classDuration));
            }
        }

        // Bind spaces left if they're not abstracted
        int spacesLeft = 0;

        boolean isSpaceInClassAvailable = Boolean.TRUE.equals(gymSettings.isSpaceInClassAvailable());
        // True when the class has no capacity data or the gym hides space counts; then only the
        // wait-list text can appear.
        boolean spaceInfoNA = (!classData.hasCapacityInfo() || !isSpaceInClassAvailable);
        int maxCapacity = 0;
        if (classData.hasCapacityInfo()) {
            maxCapacity = classData.getMaxCapacity();
            // With capacity 20 and 23 booked this gives -3, which the clamp below turns into 0.
            spacesLeft = maxCapacity - classData.getTotalBooked();
        }
        if (spacesLeft < 0) {
            spacesLeft = 0;
        }

        boolean waitList = (rowState == ClassData.ClassRowState.HAS_WAITLIST);
        boolean hasReservation = (rowState == ClassData.ClassRowState.RESERVED);
        // The first matching case wins: free spaces, then wait list (unless the member already
        // holds a reservation), then full. For example, capacity 20, booked 20 and state
        // HAS_WAITLIST shows the wait-list text, not full.
        if (!spaceInfoNA && spacesLeft > 0) {
            infoStrings.add(fragment.getString(R.string.spacesAvailable, spacesLeft));
        } else if (waitList && !hasReservation) {
            infoStrings.add(fragment.getString(R.string.class_wait_list));
        } else if (!spaceInfoNA && spacesLeft == 0 && maxCapacity != 0) {
            infoStrings.add(fragment.getString(R.string.class_full));
        }

        // Duration and space text, in that order, separated by " | ".
        String lengthSpacesStr = StringUtils.join(infoStrings.toArray(new String[infoStrings.size()]), " | ");
        classLengthView.setText(lengthSpacesStr);

        // No locale is given, so SimpleDateFormat uses the default locale: full weekday, a slash,
        // full month name, then a two-digit day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE / MMMM dd");

        java.text.DateFormat timeFormat = DateTimeUtils.getTimeFormat();
        classDateView.setText(dateFormat.format(classData.getStartDateTime()));

        // Classes with a time still to be decided show a placeholder in place of the start time,
        // while the date line still uses the start date.
        if (classData.isClassTimeTBD()) {
            classTimeView.setText(R.string.enrollment_time_tbd);
        } else {
            classTimeView.setText(timeFormat.format(classData.getStartDateTime()));
        }

        // The room line appears only when the gym does not hide it and the resource has a
        // non-empty name.
        if (!hideRoomInfo && classData.getResource() != null && classData.getResource().getName() != null && !"".equals(classData.getResource().getName())) {

            classRoomView.setVisibility(View.VISIBLE);
            // The room name is parsed as HTML so entities and tags render as formatted text.
            Spanned resourceName = Html.fromHtml(classData.getResource().getName());
            classRoomView.setText(fragment.getString(R.string.class_room, resourceName));

        } else {
            classRoomView.setVisibility(View.GONE);
        }

        // Set up check-in box
        if (classData.getVisits() != null && classData.getVisits().size() > 0 && Boolean.TRUE.equals(classData.getVisits().get(0).getSignedIn())) {
            // Only the first visit's signed-in flag is checked.
            checkInBox.setVisibility(View.VISIBLE);
        } else {
            checkInBox.setVisibility(View.GONE);
        }
    }

    /**
     * The picture colors and default image are reset on every call because the views are reused.
     * Every branch sets the name text color, so a red substitute color from an earlier binding
     * does not carry over.
     */
    private void bindInstructor(final Staff instructor, boolean isInstructorNameAvailable, boolean isSubstitute, boolean isCanceled, boolean gymUsesProximity) {
        instructorPicView.setFillColorResource(R.color.classDetailTextColor);
        instructorPicView.setBorderColorResource(R.color.classDetailTextColor);
        instructorPicView.setDefaultImageResId(R.drawable.staff_profile);

        // The instructor appears only when present, not masked, and the gym allows instructor
        // names.
        if (instructor != null && !instructor.isMasked() && isInstructorNameAvailable) {
            instructorInfoBox.setVisibility(View.VISIBLE);

            String imageUrl = instructor.getImageUrl();
            if (imageUrl != null) {
                instructorPicView.setImageUrl(imageUrl, AuthRequestManager.getInstance().getImageLoader());
            } else {
                instructorPicView.setImageUrl(null, AuthRequestManager.getInstance().getImageLoader());
            }

            // A canceled class replaces the instructor's name with the cancelled text.
            if (isCanceled) {
                instructorNameView.setTextColor(ContextCompat.getColor(instructorPicView.getContext(), R.color.classDetailTextColor));
                instructorNameView.setText(R.string.class_cancelled);
            } else {
                // Red marks a substitute, but only in gyms using proximity.
                if (isSubstitute && gymUsesProximity) {
                    instructorNameView.setTextColor(Color.RED);
                } else {
                    instructorNameView.setTextColor(ContextCompat.getColor(instructorPicView.getContext(), R.color.classDetailTextColor));
                }
                String instructorName = instructor.getName();
                instructorNameView.setText(instructorName != null ? Html.fromHtml(instructorName) : "");
            }

            // Tapping the picture swaps the main content for the staff info fragment of this
            // instructor.
            instructorPicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainNavigationActivity) fragment.getActivity()).replaceContentFragment(Navigator.newStaffInfoFragment(fragment.getActivity(), instructor));
                }
            });
        } else {
            // Clearing the listener keeps a reused binder from opening the profile of an
            // instructor who is no longer shown.
            instructorInfoBox.setVisibility(View.GONE);
            instructorNameView.setText("");
            instructorPicView.setOnClickListener(null);
        }
    }

    /**
     * Android's ViewGroup.setEnabled changes only the container's own state, not its children's.
     */
    public void setProfileEnabled(boolean enabled) {
        profileInfoBox.setEnabled(enabled);
    }

    /**
     * The date line comes from the schedule item's start, while the time range uses the
     * startDateTime and endDateTime parameters. Substitute, cancel and proximity are passed as
     * false, so the name always uses the normal color.
     */
    public void bindAppointment(ScheduleItem scheduleItem, GymSettings gymSettings, Date startDateTime, Date endDateTime) {

        Staff instructor = scheduleItem.getStaff();
        // A null setting means the length is shown.
        boolean hideAppointmentLength = gymSettings.getHideAppointmentLength() != null ? gymSettings.getHideAppointmentLength() : false;

        bindInstructor(instructor, gymSettings.isInstructorNameAvailable(), false, false, false);

        classNameView.setText(scheduleItem.getSessionType() != null ? scheduleItem.getSessionType().getName() : "");

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());

        java.text.DateFormat timeFormat = DateTimeUtils.getTimeFormat();
        classDateView.setText(dateFormat.format(scheduleItem.getStartDateTime()));

        classTimeView.setText(String.format("%s - %s", timeFormat.format(startDateTime), timeFormat.format(endDateTime)));
        // Appointments never show a room.
        classRoomView.setVisibility(View.GONE);

        classLengthView.setVisibility(hideAppointmentLength ? View.GONE : View.VISIBLE);
        if (!hideAppointmentLength) {
            // Get length - first try the lookup value, then fall back to subtracting between start / end
            SessionType sessionType = scheduleItem.getSessionType();
            // The session type's default length wins: 45 shows 45. When it is null or 0, the
            // item's own start and end are used instead, so a one-hour span gives 3,600,000 /
            // 60,000 = 60.
            int sessionLength = sessionType != null && sessionType.getDefaultTimeLength() != null ? sessionType.getDefaultTimeLength() : 0;

            if (sessionLength == 0) {
                long startTimeMs = scheduleItem.getStartDateTime().getTime();
                long endTimeMs = scheduleItem.getEndDateTime().getTime();
                long classDuration = (endTimeMs - startTimeMs) / (60 * 1000);
                sessionLength = (int) classDuration;
            }

            classLengthView.setText(fragment.getString(R.string.classDuration, sessionLength));
        }
    }

    /**
     * Shows the date range in the short date format, the time range, and the days of the week,
     * which are written into the room view.
     */
    public void bindSchedule(ClassSchedule classSchedule, GymSettings gymSettings) {
        Staff instructor = classSchedule.getStaff();
        ClassDescription classDescription = classSchedule.getClassDescription();

        bindInstructor(instructor, gymSettings.isInstructorNameAvailable(), false, false, false);

        if (classDescription != null) {
            classNameView.setText(classDescription.getName());
        } else {
            classNameView.setText("");
        }

        java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        java.text.DateFormat timeFormat = DateTimeUtils.getTimeFormat();

        // A missing start time shows the TBD text, and a missing end time leaves the right side
        // empty, giving the TBD text followed by " - ".
        String startTimeStr = classSchedule.getStartTime() != null ? timeFormat.format(classSchedule.getStartTime()) : fragment.getString(R.string.enrollment_time_tbd);
        String endTimeStr = classSchedule.getEndTime() != null ? timeFormat.format(classSchedule.getEndTime()) : "";
        String classTime = String.format("%s - %s", startTimeStr, endTimeStr);

        classDateView.setText(String.format("%s - %s", dateFormat.format(classSchedule.getStartDate()), dateFormat.format(classSchedule.getEndDate())));
        classTimeView.setText(classTime);
        // bindDaysOfWeek sets only the room view's text, not its visibility.
        bindDaysOfWeek(classSchedule);

        // Bind class duration if it's available
        if (gymSettings.isClassDurationAvailable()) {

            // A missing start or end time gives a duration of 0, and the length line is shown
            // empty.
            long startTimeMs = classSchedule.getStartTime() != null ? classSchedule.getStartTime().getTime() : 0;
            long endTimeMs = classSchedule.getEndTime() != null ? classSchedule.getEndTime().getTime() : 0;
            // A start of 18:00 and an end of 19:15 give 4,500,000 ms, which is 75 minutes.
            long classDuration = classSchedule.getStartTime() != null && classSchedule.getEndTime() != null ? (endTimeMs - startTimeMs) / (60 * 1000) : 0;
            String classDurationStr = "";
            if (classDuration > 0) {
                classDurationStr = fragment.getString(R.string.classDuration, classDuration);
            }

            classLengthView.setVisibility(View.VISIBLE);
            classLengthView.setText(classDurationStr);
        } else {
            classLengthView.setVisibility(View.GONE);
            classLengthView.setText("");
        }
    }

    /**
     * Only the map's keys are used; its Integer values are ignored. The order follows the key
     * iteration order of the map returned, so keys Mon and Wed would give "Mon - Wed".
     */
    protected void bindDaysOfWeek(ClassSchedule classSchedule) {

        Map<String, Integer> daysOfWeekMap = classSchedule.getDaysOfWeekString();
        Set<String> daysOfWeekSet = daysOfWeekMap.keySet();
        String[] daysOfWeekStrings = daysOfWeekSet.toArray(new String[daysOfWeekSet.size()]);
        String daysOfWeekSeparated = StringUtils.join(daysOfWeekStrings, " - ");
        classRoomView.setText(daysOfWeekSeparated);
    }
}

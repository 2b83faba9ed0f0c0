/*
 * Shows one class's details above a five-row reservation list: repeat interval, weekdays, start
 * date, end date and a computed count of class dates. Each row opens an edit dialog whose listener
 * updates the shared fields, rewrites that row's text and recomputes the count with
 * ClassBookingPresenter.buildSignupDates. The recurring button enrolls in those dates through the
 * presenter. The BookingListener callbacks then dismiss the progress dialog and show either errors
 * or a booking summary that can lead on to a calendar-permission request. The date and day fields
 * and the loaded schedule are saved in onSaveInstanceState and read back in onCreate, and
 * saveState/restoreState carry the presenter itself.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.weldaza.fma.booking.ClassBookingPresenter;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.BookingSummaryDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.DatePickerDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.DayOfWeekDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.EveryDialogFragment;
import com.weldaza.fma.views.adapters.ReservationAdapter;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ClassSignupFragment extends BaseFragment implements AdapterView.OnItemClickListener, ClassBookingPresenter.BookingListener, AppointmentBookingContract.BookingStateListener {

    /**
     * Binds classData's details into the header views of the inflated layout.
     */
    private ClassDetailBinder classDetailBinder;

    private Button recurringButton;

    private ListView listView;

    /**
     * Row order follows R.array.reservation_items, and the listeners below write rows 0–4 by
     * index, so that array needs at least five entries.
     */
    private List<ReservationCellInfo> reservationItems;

    /**
     * Read from the fragment arguments. It supplies the class start used as default dates and as
     * the lower bound for the start date.
     */
    private ClassData classData;
    /**
     * Null until onClassScheduleLoaded or a restored state sets it. Until then updateClassCount
     * does nothing, and submitting cannot build dates.
     */
    private ClassSchedule classSchedule;

    /**
     * Short weekday name, used only for the one-day default in populateReservationItems.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM/d", Locale.getDefault());

    private ReservationAdapter reservationAdapter;

    /**
     * Start and end of the booking range. Dates picked later are at midnight, and both are
     * compared by calendar day only.
     */
    private Date startDate;

    private Date endDate;

    /**
     * Records which row (2 = start, 3 = end) opened the date picker, so datePickerListener knows
     * which date to set. It is saved so a picker restored after recreation still routes correctly.
     */
    private int datePickerIndex;

    /**
     * everyAmount and everyType hold the repeat interval shown in row 0 and are passed to
     * buildSignupDates.
     */
    private String everyAmount;

    private String everyType;

    /**
     * Parallel arrays: selectedDays[i] says whether daysOfWeek[i] is chosen. Both must keep the
     * same length.
     */
    private String[] daysOfWeek;

    private boolean[] selectedDays;

    /**
     * True when the class schedule must still be fetched on resume. It becomes false once loaded
     * or restored from saved state.
     */
    private boolean needsLoad;

    /**
     * Cached after first creation in createDialog, so later taps on rows 0 and 1 reuse the same
     * instance.
     */
    private DialogFragment everyDialog, dayOfWeekDialog;

    private ClassBookingPresenter presenter;
    private GymSessionManager session;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches below read this argument. The restored branch takes dates and days from
        // the bundle instead.
        classData = (ClassData) getArguments().getSerializable("ScheduleClassSignupFragment.ARG_CLASS");
        needsLoad = true;
        if (savedInstanceState == null) {
            if (classData != null) {
                // Copies the class start into two new Date objects, so that start and end both
                // default to the class's own day.
                startDate = new Date(classData.getStartDateTime().getTime());
                endDate = new Date(classData.getStartDateTime().getTime());
            }
        } else {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(savedInstanceState.getLong("SAVED_START_DATE"));
            startDate = date.getTime();
            date.setTimeInMillis(savedInstanceState.getLong("SAVED_END_DATE"));
            endDate = date.getTime();
            datePickerIndex = savedInstanceState.getInt("SAVED_DATE_PICKER_INDEX");

            everyAmount = savedInstanceState.getString("SAVED_EVERY_AMOUNT_VALUE");
            everyType = savedInstanceState.getString("SAVED_EVERY_TYPE_VALUE");
            daysOfWeek = savedInstanceState.getStringArray("SAVED_DAYS_OF_WEEK");
            selectedDays = savedInstanceState.getBooleanArray("SAVED_SELECTED_DAYS_OF_WEEK");
            classSchedule = savedInstanceState.getParcelable("SAVED_CLASS_SCHEDULE");
            // The schedule came back in the bundle, so onResume need not fetch it again.
            needsLoad = false;
        }

        // Keeps a presenter already assigned, which restoreState can do, so an in-flight booking
        // request survives recreation.
        if (presenter == null) {
            presenter = new ClassBookingPresenter(this, getApp().getDataManager(), this);
        }

        session = getApp().getDataManager();

        // A dialog still showing after recreation holds the old instance's listener. Re-pointing
        // it at this instance's listeners keeps its result from being lost.
        if (savedInstanceState != null) {
            DialogFragment dialog = DialogHelper.getCurrentDialogFragment(getActivity());
            if (dialog != null) {
                attachDialogListener(dialog);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedule_class_signup, container,
                false);

        classDetailBinder = new ClassDetailBinder(this, view);

        // Translucent background behind the class detail text
        View textBackground = view.findViewById(R.id.classDetailBackground);
        // Applies 0.8 alpha, i.e. 80% opacity, to the configured colour so the class image shows
        // through behind the text.
        int color = ColorUtils.withAlpha(
                ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), 0.8f
        );
        textBackground.setBackgroundDrawable(new ColorDrawable(color));

        recurringButton = (Button) view.findViewById(R.id.class_reservation_recurring);
        listView = (ListView) view.findViewById(R.id.class_reservation_list);

        // Must run after listView is assigned, since it sets the list's adapter and click
        // listener.
        populateReservationItems();
        recurringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs classSchedule to be set, either loaded or restored, before the button is
                // clicked.
                submitBooking(classSchedule.getClassDescription().getId());
            }
        });

        ButtonStyler.applyButtonTheme(
                recurringButton,
                ContextCompat.getColor(getContext(), R.color.successAction)
        );

        bindClassDetails();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // The pop flag is set when calendar permission is permanently denied. It is removed as
        // soon as it is read, so the navigation reset happens only on the first resume after that.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldRemove = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldRemove) {
                MainNavigationActivity mainNavigationActivity =
                        (MainNavigationActivity) getActivity();
                mainNavigationActivity.resetNavigation();
            }
        } else {
            // Resubscribes to the presenter, which onPause stopped, then refreshes the count from
            // the current fields.
            presenter.onStart();
            presenter.setListener(this);

            updateClassCount();

            // A request still running from before the pause gets its progress dialog back. Its
            // result arrives through the listener just set.
            if (presenter.isLoading()) {
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
            } else {
                final MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
                // When the activity's selected section equals 4095, the value is cleared to 0
                // first so this fires once, and then a booking is submitted as if the recurring
                // button were tapped.
                if (mainNavigationActivity.getSelectedSection() == 4095) {
                    mainNavigationActivity.setSelectedSectionValue(0);
                    recurringButton.performClick();
                } else if (needsLoad) {
                    reloadClass();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // 273 is the request code this fragment passes to every requestPermissions call for
        // WRITE_CALENDAR.
        switch (requestCode) {
            case 273:
                // Calling requestCalendarPermission again with the list stored earlier now takes
                // its granted branch and adds the classes to the calendar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ArrayList<ClassData> classesBooked =
                            getArguments().getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    requestCalendarPermission(classesBooked);
                } else {
                    // The user can still be asked, so the rationale is shown and the request is
                    // repeated when it is dismissed.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                        String title = getString(R.string.permissions_request_title);
                        String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                        getDialogHelper().showPermissionRationale(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 273);
                            }
                        });
                    } else {
                        // Permission denied. Go back to navigation
                        Bundle args = getArguments();
                        if (args == null) {
                            args = new Bundle();
                            setArguments(args);
                        }
                        // No further prompt is possible. The flag makes onResume reset navigation.
                        args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keys here mirror the ones onCreate reads back. startDate and endDate must be non-null at
        // this point.
        super.onSaveInstanceState(outState);
        // Save the calendar dates
        outState.putLong("SAVED_START_DATE", startDate.getTime());
        outState.putLong("SAVED_END_DATE", endDate.getTime());
        outState.putInt("SAVED_DATE_PICKER_INDEX", datePickerIndex);
        // Save state for dialog fragments
        outState.putString("SAVED_EVERY_AMOUNT_VALUE", everyAmount);
        outState.putString("SAVED_EVERY_TYPE_VALUE", everyType);
        outState.putStringArray("SAVED_DAYS_OF_WEEK", daysOfWeek);
        outState.putBooleanArray("SAVED_SELECTED_DAYS_OF_WEEK", selectedDays);
        outState.putParcelable("SAVED_CLASS_SCHEDULE", classSchedule);
    }

    private void populateReservationItems() {
        Resources res = getResources();
        // This local shadows the everyType field, which is why the field is written through
        // this.everyType below.
        String[] everyType = res.getStringArray(R.array.every_types);
        String[] everyAmounts = res.getStringArray(R.array.every_amount);

        // Before the schedule loads, the days row shows only the class's own weekday, preselected.
        if (daysOfWeek == null || selectedDays == null) {
            daysOfWeek = new String[] { dayFormat.format(classData.getStartDateTime()) };
            selectedDays = new boolean[] { true };
        }
        // Defaults to the first entry of each resource array when nothing was restored or chosen.
        if (everyAmount == null) {
            everyAmount = everyAmounts[0];
        }
        if (this.everyType == null) {
            this.everyType = everyType[0];
        }

        reservationItems = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.reservation_items);

        for (int i = 0; i < items.length; i++) {
            ReservationCellInfo cellInfo = new ReservationCellInfo();
            cellInfo.setTitle(items[i]);
            String text = null;
            boolean arrow = true;
            switch (i) {
                case 0:
                    text = getString(R.string.reservation_weeks_row, everyAmount, this.everyType);
                    break;
                case 1:
                    // Collects selected day names in order and trims the array to the count found.
                    // For example, {Mon, Wed, Fri} with {true, false, true} gives "Mon - Fri".
                    String[] days = new String[daysOfWeek.length];
                    int index = 0;
                    for (int j = 0; j < daysOfWeek.length; j++) {
                        if (selectedDays[j]) {
                            days[index++] = daysOfWeek[j];
                        }
                    }
                    String[] smallDays = new String[index];
                    System.arraycopy(days, 0, smallDays, 0, smallDays.length);
                    text = StringUtils.join(smallDays, " - ");
                    break;
                case 2:
                    text = String.format("(%s)", dateFormat.format(startDate));
                    break;
                case 3:
                    text = String.format("(%s)", dateFormat.format(endDate));
                    break;
                case 4:
                    // A placeholder count that updateClassCount overwrites once the schedule is
                    // available. This row has no arrow because createDialog opens nothing for it.
                    text = "1";
                    arrow = false;
                    break;
                default:
                    // Rows past index 4 in the resource array have no defined content.
                    text = "Error";
                    arrow = false;
            }
            cellInfo.setText(text);
            cellInfo.setShowArrow(arrow);
            reservationItems.add(cellInfo);
        }

        reservationAdapter = new ReservationAdapter(getActivity(), reservationItems);
        listView.setAdapter(reservationAdapter);
        listView.setOnItemClickListener(this);
    }

    private void bindClassDetails() {
        GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();
        LocationMBOSettings mboSettings = GymSessionManager.getInstance().getMboSettings();
        // Substitutes are not shown in red when no MBO settings are available.
        boolean displaySubsInRed = mboSettings != null && mboSettings.getSubsInRed();

        classDetailBinder.bindClass(classData, settings, displaySubsInRed);
    }

    protected void attachDialogListener(DialogFragment dialog) {
        // Only these three dialog types are re-pointed. Any other dialog is left as is.
        if (dialog instanceof DatePickerDialogFragment) {
            ((DatePickerDialogFragment) dialog).setListener(datePickerListener);
        } else if (dialog instanceof EveryDialogFragment) {
            ((EveryDialogFragment) dialog).setListener(everyListener);
        } else if (dialog instanceof DayOfWeekDialogFragment) {
            ((DayOfWeekDialogFragment) dialog).setListener(dayListener);
        }
    }

    /**
     * Position is the tapped row index. Rows 0 and 1 reuse cached dialogs. Rows 2 and 3 build a
     * new date picker each time, seeded with the current start or end date. Any other position
     * returns null, so nothing is shown.
     */
    protected DialogFragment createDialog(int position) {
        DialogFragment dialog = null;
        switch (position) {
            case 0:
                if (everyDialog == null) {
                    everyDialog = EveryDialogFragment.newInstance(
                            R.string.class_signup_make_this_reservation_every, everyAmount,
                            everyType, everyListener
                    );
                }
                dialog = everyDialog;
                break;
            case 1:
                if (dayOfWeekDialog == null) {
                    dayOfWeekDialog = DayOfWeekDialogFragment.newInstance(
                            R.string.class_signup_select_day, daysOfWeek, selectedDays, dayListener
                    );
                }
                dialog = dayOfWeekDialog;
                break;
            case 2:
                Calendar date = new GregorianCalendar();
                date.setTime(startDate);

                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH);
                int day = date.get(Calendar.DAY_OF_MONTH);

                // Set before the picker is shown so its callback updates the start date rather
                // than the end date.
                datePickerIndex = 2;

                dialog =
                        DatePickerDialogFragment.newInstance(datePickerListener, year, month, day);
                break;
            case 3:
                date = new GregorianCalendar();
                date.setTime(endDate);

                year = date.get(Calendar.YEAR);
                month = date.get(Calendar.MONTH);
                day = date.get(Calendar.DAY_OF_MONTH);
                datePickerIndex = 3;

                dialog =
                        DatePickerDialogFragment.newInstance(datePickerListener, year, month, day);
                break;
        }
        return dialog;
    }

    private CalendarDialog.CalendarDialogListener datePickerListener =
            new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onDateSelected(final CalendarView view, final int year, final int month,
                                           final int day) {
                    // Any other datePickerIndex value is ignored.
                    if (datePickerIndex == 2) {
                        setStartDate(day, month, year);
                    } else if (datePickerIndex == 3) {
                        setEndDate(day, month, year);
                    }
                }
            };

    private void setStartDate(final int day, final int month, final int year) {
        // The picked date is at midnight, so the class's time of day is not carried into
        // startDate.
        Calendar selectedDate = new GregorianCalendar(year, month, day);

        Calendar classDate = Calendar.getInstance();
        classDate.setTime(classData.getStartDateTime());

        int selectedDayOfYear = selectedDate.get(Calendar.DAY_OF_YEAR);
        int selectedYear = selectedDate.get(Calendar.YEAR);

        int classDayOfYear = classDate.get(Calendar.DAY_OF_YEAR);
        int classYear = classDate.get(Calendar.YEAR);

        // Compares by year, then by day of year, ignoring time. For a class on day 60 of a year,
        // picking day 59 of that year is rejected, while day 60 or any later day is accepted. On
        // rejection no field changes.
        if (classYear > selectedYear || (classYear == selectedYear && classDayOfYear > selectedDayOfYear)) {
            UserMessageException exception = new UserMessageException(getString(R.string.class_signup_date_start_before_class));
            getDialogHelper().showErrorDialog(exception);
        } else {
            startDate = selectedDate.getTime();
            // Pulls the end forward to the new start when it would fall before it. setEndDate then
            // passes its own check, because start and end are the same day.
            if (startDate.after(endDate)) {
                setEndDate(day, month, year);
            }
            String text = String.format("(%s)", dateFormat.format(startDate));
            reservationItems.get(2).setText(text);
            updateClassCount();
            reservationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the same check as setStartDate, against the chosen start day.
     */
    private void setEndDate(final int day, final int month, final int year) {
        Calendar selectedDate = new GregorianCalendar(year, month, day);

        Calendar classDate = Calendar.getInstance();
        classDate.setTime(startDate);

        int selectedDayOfYear = selectedDate.get(Calendar.DAY_OF_YEAR);
        int selectedYear = selectedDate.get(Calendar.YEAR);

        int classDayOfYear = classDate.get(Calendar.DAY_OF_YEAR);
        int classYear = classDate.get(Calendar.YEAR);

        if (classYear > selectedYear || (classYear == selectedYear && classDayOfYear > selectedDayOfYear)) {
            UserMessageException exception = new UserMessageException(getString(R.string.class_signup_date_end_before_start));
            getDialogHelper().showErrorDialog(exception);
        } else {
            // The check compares against startDate, so an end on the same day as the start is
            // accepted.
            endDate = selectedDate.getTime();
            String text = String.format("(%s)", dateFormat.format(endDate));
            reservationItems.get(3).setText(text);
            updateClassCount();
            reservationAdapter.notifyDataSetChanged();
        }
    }

    private EveryDialogFragment.EveryListener everyListener =
            new EveryDialogFragment.EveryListener() {
                @Override
                public void onEveryChanged(String every, String amount) {
                    // The dialog hands back the type first and the amount second. They are stored
                    // in the matching fields.
                    everyAmount = amount;
                    everyType = every;
                    String text =
                            getString(R.string.reservation_weeks_row, everyAmount, everyType);
                    reservationItems.get(0).setText(text);
                    updateClassCount();
                    reservationAdapter.notifyDataSetChanged();
                }
            };

    private DayOfWeekDialogFragment.DayOfWeekListener dayListener =
            new DayOfWeekDialogFragment.DayOfWeekListener() {
                @Override
                public void onDaysSelected(String[] dayOfWeek, boolean[] selectedDays) {
                    // Only the names of selected days are kept, for the row text.
                    String[] days = new String[dayOfWeek.length];
                    int index = 0;
                    for (int i = 0; i < dayOfWeek.length; i++) {
                        if (selectedDays[i]) {
                            days[index++] = dayOfWeek[i];
                        }
                    }
                    String[] selectedDaysOfWeek = new String[index];
                    System.arraycopy(days, 0, selectedDaysOfWeek, 0, selectedDaysOfWeek.length);

                    // Only selectedDays is stored, and daysOfWeek is kept as it was. The dialog
                    // must therefore return days in the same order as daysOfWeek, or the count and
                    // the booking would use the wrong days.
                    ClassSignupFragment.this.selectedDays = selectedDays;
                    String text = StringUtils.join(selectedDaysOfWeek, " - ");
                    reservationItems.get(1).setText(text);
                    updateClassCount();
                    reservationAdapter.notifyDataSetChanged();
                }
            };

    private void updateClassCount() {
        // The count row stays unchanged until a schedule is available. After that it shows how
        // many dates buildSignupDates produces from the current settings.
        if (classSchedule != null) {
            List<Date> signupDates = ClassBookingPresenter.buildSignupDates(
                    daysOfWeek, everyAmount, selectedDays, everyType, classSchedule, startDate,
                    endDate);
            reservationItems.get(4).setText(String.valueOf(signupDates.size()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any progress dialog is dropped while paused. onResume shows it again if the presenter is
        // still loading.
        getDialogHelper().dismissProgressDialog();
        presenter.onStop();
    }

    /**
     * The same date list the count row shows is sent to the presenter. The progress dialog is
     * dismissed by onError or onClientsAdded.
     */
    protected void submitBooking(Integer locationId) {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

        List<Date> signupDates = ClassBookingPresenter.buildSignupDates(daysOfWeek, everyAmount,
                selectedDays, everyType, classSchedule, startDate, endDate);
        presenter.enrollInDateRange(getApp().getDataManager(), signupDates, startDate, endDate, locationId, classSchedule.getId());
    }

    /**
     * The progress dialog is dismissed by onClassScheduleLoaded or onScheduleError.
     */
    protected void reloadClass() {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

        presenter.loadClassSchedule(classData);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        DialogFragment dialog = createDialog(position);
        if (dialog != null) {
            DialogHelper.showDialog(getActivity(), dialog);
        }
    }

    private void returnToNavigation() {
        // Builds a share intent for the class and starts it. It runs when the booking summary
        // dialog is dismissed.
        Intent intent = ShareHelper.createShareIntentForClass(getActivity(), session, classData);
        getActivity().startActivity(intent);
    }

    @Override
    public void onError(Exception error) {
        // Network failures get a generic network dialog. Any other exception is shown with its own
        // message.
        if (error instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
        }
    }

    @Override
    public void onClientsAdded(
            final Integer[] classIdsToBook,
            boolean waitlist,
            final AddClientsToClassesResponse addClientsToClassesResponse
    ) {
        getDialogHelper().dismissProgressDialog();

        Map<String, String> analyticsEvent = new HashMap<>();
        analyticsEvent.put("classIDs", TextUtils.join(",", classIdsToBook));
        analyticsEvent.put("isWaitList", String.valueOf(waitlist));
        analyticsEvent.put("API response Status", addClientsToClassesResponse.getStatus());

        // A copy of the response's classes. On success it is sorted by date, so index 0 is the
        // earliest booked class.
        final ArrayList<ClassData> sortedClasses = new ArrayList<>(addClientsToClassesResponse.getClasses());
        if (addClientsToClassesResponse.isSuccess()) {
            Collections.sort(sortedClasses, GetClassesResponse.getClassDataComparatorByDate());

            // A successful response is expected to hold at least one class with at least one
            // client.
            final ClassData classBooked = sortedClasses.get(0);

            //set the visits to be displayed
            classData.setIsEnrolled(true);
            // Replaces classData's visits with a single visit for the earliest booked class, so
            // the details show the enrollment.
            Visit visit = new Visit();
            visit.setClassID(classBooked.getId());
            visit.setClient(classBooked.getClients().get(0));
            visit.setName(classData.getClassDescription().getName());
            visit.setStartDateTime(classBooked.getStartDateTime());
            visit.setEndDateTime(classBooked.getEndDateTime());

            List<Visit> visits = new ArrayList<>();
            visits.add(visit);

            classData.setVisits(visits);
            if (classData.hasCapacityInfo()) {
                // The booked total is raised only when the class tracks capacity.
                classData.setTotalBooked(classData.getTotalBooked() + 1);
            }

            // Geofence registration is triggered only when fine location is already granted. It is
            // never requested here.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION);
                getActivity().sendBroadcast(intent);
            }
        } else {
            // On failure sortedClasses is left unsorted, and the summary dialog shows it as
            // returned.
            analyticsEvent.put("ErrorMessage", addClientsToClassesResponse.getMergedErrorMessages());
        }

        BookingSummaryDialogFragment fragment = BookingSummaryDialogFragment.newInstance(
                R.string.booking_summary,
                sortedClasses,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than positive leaves the flow and resets navigation.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            ((MainNavigationActivity) getActivity()).resetNavigation();
                            return;
                        }

                        ArrayList<ClassData> confirmed = new ArrayList<>();
                        for (ClassData classData : sortedClasses) {
                            // Only classes without error or warning messages count as confirmed
                            // and are offered to the calendar.
                            if (classData.getMergedMessages() == null
                                    || classData.getMergedMessages().size() == 0) {
                                confirmed.add(classData);
                            }
                        }
                        requestCalendarPermission(confirmed);
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        returnToNavigation();
                    }
                }
        );

        DialogHelper.showDialog(getActivity(), fragment);

        Analytics.getInstance().logEvent("AddClientsToClasses", analyticsEvent);
    }

    /**
     * These empty overrides satisfy the listener interfaces. Their events need no handling on this
     * screen.
     */
    @Override
    public void onRemoveFromClassError(final Exception error) {
    }

    @Override
    public void onClientRemoved(final ClassData existingBooking,
                                final boolean isFromWaitingList) {

    }

    @Override
    public void onCapacityChecked(final OnlineCapacityCheckResponse checkOnlineCapacityInfo) {

    }

    @Override
    public void onLateCancelWarning() {

    }

    @Override
    public void onCapacityError(final Exception error) {

    }

    @Override
    public void onVisitUpdated(final Visit visit) {

    }

    @Override
    public void onClassScheduleLoaded(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
        daysOfWeek = new String[] { };
        selectedDays = new boolean[daysOfWeek.length];

        daysOfWeek = new String[] { };
        // Weekday names come from the schedule's day map keys, and none is selected at first.
        Set<String> keySet = this.classSchedule.getDaysOfWeekString().keySet();
        daysOfWeek = new String[keySet.size()];
        selectedDays = new boolean[daysOfWeek.length];
        daysOfWeek = keySet.toArray(daysOfWeek);
        // Preselect the weekday on which the booked class starts
        for (int i = 0; i < daysOfWeek.length; i++) {
            // %ta formats the class start as the default-locale short weekday. It is matched
            // case-insensitively, so a Tuesday class gives "Tue", which selects a key "tue".
            final String dayToCheck = String.format("%ta", classData.getStartDateTime());
            if (dayToCheck.equalsIgnoreCase(daysOfWeek[i])) {
                selectedDays[i] = true;
            }
        }

        // Prevents onResume from fetching the schedule again. The count now reflects the real
        // schedule days.
        needsLoad = false;
        updateClassCount();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onScheduleError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onClassDetailsLoaded(List<ClassData> classes) {

    }

    @Override
    public void onWaitlistError(Exception error) {

    }

    @Override
    public void onWaitlistLoaded(List<WaitlistEntry> entries) {

    }

    @Override
    public void onWaitlistRemoved() {

    }

    @Override
    public void onRemoveWaitlistError(Exception error) {
        // This error is shown the same way as a schedule error: progress dismissed, then the
        // network dialog.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onVisitsLoaded(List<Visit> visits) {

    }

    @Override
    public void onVisitUpdateError(Exception error) {

    }

    @Override
    public void onVisitsError(Exception error) {

    }

    @Override
    public void onComplete() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showCompletedMessage();
    }

    @Override
    public void onProceed() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showProceedMessage();
    }

    private void requestCalendarPermission(ArrayList<ClassData> classesBooked) {
        // Without permission, the class list is stored in the arguments so
        // onRequestPermissionsResult can pass it back here once the user grants access.
        if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_CALENDAR
        ) != PackageManager.PERMISSION_GRANTED) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            args.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", classesBooked);

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showPermissionRationale(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 273);
                    }
                });
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        273
                );
            }
        } else {
            // With permission granted, an empty or null list adds nothing and shows no dialog.
            // Otherwise closing the calendar dialog resets navigation.
            if (classesBooked != null && classesBooked.size() > 0) {
                CalendarHelper.addToCalendar(getActivity(), classesBooked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainNavigationActivity) getActivity()).resetNavigation();
                    }
                });
            }
        }
    }

    @Override
    public Map<String, Object> saveState() {
        // The presenter is stored under its simple class name, which is the key restoreState reads
        // with ClassBookingPresenter.class. Restoring it keeps its listener and any pending
        // request.
        Map<String, Object> model = new HashMap<>();
        model.put(presenter.getClass().getSimpleName(), presenter);
        return model;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> model) {
        presenter = (ClassBookingPresenter) model.get(ClassBookingPresenter.class.getSimpleName());
    }
}

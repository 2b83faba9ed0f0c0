/*
 * Shows one appointment slot and lets the member book it, or cancel it when a visit is supplied,
 * through an AppointmentBookingFlow presenter whose listener callbacks this fragment implements.
 * Arguments supply a schedule item, a visit or an appointment, and onResume then loads available
 * start times, reuses the one known time, or goes straight to booking. The shared fields times,
 * selectedStartTime and notes are changed by the time picker and notes dialogs and drawn by
 * refreshView into the header and detail list. After a booking the user may add a calendar event,
 * which can first need calendar write permission; fragment arguments carry the appointment across
 * that permission request.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.weldaza.fma.Application;
import com.weldaza.fma.booking.AppointmentBookingFlow;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ReservationAdapter;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.fma.views.fragments.dialogs.NotesDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.TimePickerDialogFragment;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import logging.core.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentDetailFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AppointmentBookingFlow.AppointmentListener, AppointmentBookingContract.BookingStateListener {

    /**
     * Request code matched in onActivityResult to recognise a successful return from the
     * authentication screen.
     */
    private static final int REQUEST_CODE_AUTHENTICATE = 47805;
    /**
     * Request code matched in onRequestPermissionsResult for the calendar write permission asked
     * for by addToCalendar.
     */
    private static final int REQUEST_CODE_DETAIL_PERMISSIONS = 0x111;

    // Model fields
    private ScheduleItem scheduleItem;
    /**
     * When non-null the screen is in cancel mode: the button cancels this visit, the notes row is
     * left out and times come from the visit instead of the presenter.
     */
    private Visit visit;

    /**
     * Rows of the detail list, indexed as built in setupDetailList: 0 location, 1 start, 2 end, 3
     * notes when present; refreshView rewrites the texts at those indexes.
     */
    private List<ReservationCellInfo> cellInfos;

    private ClassDetailBinder detailHeaderView;
    private ReservationAdapter cellAdapter;

    /**
     * Start time the member chose or that refreshView defaulted to; sent to bookSession and saved
     * as -1 when null.
     */
    private Date selectedStartTime;
    /**
     * Available start times; the time picker's selected index is used directly as an index into
     * this list.
     */
    private ArrayList<Time> times;
    private TimePickerDialogFragment timePickerDialog;
    private NotesDialogFragment notesDialog;
    private String notes;

    private AppointmentBookingFlow presenter;
    private GymSessionManager sessionManager;

    private final DateFormat timeFormat;
    private Button appointmentButton;

    /**
     * True when the screen was built from an Appointment argument; onResume consumes it by
     * confirming the booking once, and onPaymentRequired reads it to choose between an error and
     * the payment screen.
     */
    private boolean fromAppointment = false;

    /**
     * Short time style in the default locale formats every start and end text; times starts empty
     * and notes blank so the first onResume loads times.
     */
    public AppointmentDetailFragment() {
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        times = new ArrayList<>();
        notes = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read first and saved state after, so values restored from
        // savedInstanceState override those from arguments.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            scheduleItem = (ScheduleItem) args.getSerializable(ARGS_SCHEDULE_ITEM);
            visit = (Visit) args.getSerializable(ARGS_VISIT_ITEM);
            Appointment appointment = (Appointment) args.getSerializable(ARGS_APPOINTMENT);
            // An Appointment argument is turned into a schedule item with one time and then
            // removed, so a recreated fragment does not rebuild from it again.
            fromAppointment = appointment != null;
            if (fromAppointment) {
                fillFromAppointment(appointment);
                getArguments().remove(ARGS_APPOINTMENT);
            }
        }

        // A presenter that is already set, for example by restoreState, is kept so an
        // in-flight request still reaches this screen.
        if (presenter == null) {
            presenter = new AppointmentBookingFlow(this, getApp().getDataManager(), this);
        }

        if (savedInstanceState != null) {
            scheduleItem = savedInstanceState.getParcelable(SAVED_SCHEDULE_ITEM);
            visit = savedInstanceState.getParcelable(SAVED_VISIT);
            times = savedInstanceState.getParcelableArrayList(SAVED_SCHEDULE_TIMES);
            notes = savedInstanceState.getString(SAVED_NOTES);

            long startTime = savedInstanceState.getLong(SAVED_SELECTED_START_TIME);
            // -1 is the marker onSaveInstanceState writes for a null selection.
            selectedStartTime = startTime == -1 ? null : new Date(startTime);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here as well as used later by confirmBooking and refreshView, so those calls assume
        // onCreateView has run.
        sessionManager = getApp().getDataManager();

        View rootUiView = inflater.inflate(R.layout.fragment_appointment_detail, container, false);

        detailHeaderView = new ClassDetailBinder(this, rootUiView);

        appointmentButton = (Button) rootUiView.findViewById(R.id.appointment_button);

        View classDetailBG = rootUiView.findViewById(R.id.classDetailBackground);
        // Background tint is the theme colour at 0.8 alpha.
        classDetailBG.setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), .8f)));

        appointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmBooking();
            }
        });

        ButtonStyler.applyButtonTheme(appointmentButton, ContextCompat.getColor(getContext(), R.color.successAction));

        GymSettings settings = sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;

        // The button is hidden only when the gym settings explicitly set appointment sign-up to
        // false; missing settings or a null flag leave it visible.
        if (settings != null && settings.getAllowAppointmentsSignUp() != null
                && !settings.getAllowAppointmentsSignUp()) {
            appointmentButton.setVisibility(View.GONE);
        } else {
            appointmentButton.setVisibility(View.VISIBLE);
        }

        setupDetailList(rootUiView);

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Installs the custom action bar layout holding the share button; onPause hides it again.
        activity.setActionBarTitleResId(R.layout.schedule_detail_custom_navigation);

        IconTextView shareButton = (IconTextView)activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSchedule();
            }
        });

        return rootUiView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Bundle args = getArguments();
        // Set by onRequestPermissionsResult after a refused calendar permission; the key is
        // removed so it acts once, and while present this resume skips restarting the presenter.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {

            boolean shouldPop = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPop) {
                ((MainNavigationActivity) getActivity()).popToRoot();
            }

        } else {

            // onPause stops the presenter, so it is started and the listener reattached here
            // before any result or loading state is read.
            presenter.onStart();
            presenter.setListener(this);
            refreshView();

            // A request still running, for example after recreation, only gets its progress dialog
            // back; its callback will finish the work.
            if (presenter.isLoading()) {
                getDialogHelper().showProgressDialog();
            } else {
                MainNavigationActivity mainNavbarActivity = (MainNavigationActivity) getActivity();
                // When the activity reports selected section 4095, it is reset to 0 and treated
                // like an appointment launch, so the booking is confirmed right away.
                if (mainNavbarActivity.getSelectedSection() == 4095) {
                    mainNavbarActivity.setSelectedSectionValue(0);
                    fromAppointment = true;
                }

                if (fromAppointment) {
                    fromAppointment = false;
                    confirmBooking();
                } else if (times == null || times.size() == 0) {
                    loadTimes();
                } else {
                    refreshView();
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any progress dialog is dropped while paused; onResume shows it again if the presenter is
        // still loading.
        getDialogHelper().dismissProgressDialog();
        if (presenter != null) {
            // onResume reattaches the listener via onStart and setListener, so callbacks stop while
            // paused.
            presenter.onStop();
        }
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNavigationActivity mainNavbarActivity = (MainNavigationActivity) getActivity();
        // Other request codes and cancelled logins are ignored; on success the drawer menu is
        // refreshed for the logged-in member and booking restarts.
        if (requestCode == REQUEST_CODE_AUTHENTICATE && resultCode == Activity.RESULT_OK) {
            mainNavbarActivity.refreshDrawerMenu();
            confirmBooking();
        }
    }

    /**
     * Builds a schedule item from the appointment; the end is start plus the session type's
     * default length in minutes, e.g. 45 minutes adds 45*1000*60 = 2,700,000 ms, and a null length
     * gives a null end.
     */
    private void fillFromAppointment(Appointment appointment) {
        scheduleItem = new ScheduleItem();
        scheduleItem.setSessionType(appointment.getSessionType());
        scheduleItem.setStaff(appointment.getStaff());
        scheduleItem.setStartDateTime(appointment.getStartDateTime());
        scheduleItem.setLocation(appointment.getLocation());
        Date endDate = scheduleItem.getSessionType().getDefaultTimeLength() != null
                ? new Date(appointment.getStartDateTime().getTime() + (scheduleItem.getSessionType().getDefaultTimeLength()*1000*60)) : null;
        scheduleItem.setEndDateTime(endDate);
        notes = appointment.getNotes();

        // One time equal to the appointment start, so times is non-empty and onResume does not
        // load times.
        times = new ArrayList<>();
        Time time = new Time();
        time.setDateTime(appointment.getStartDateTime());
        times.add(time);
    }

    /**
     * Rows come from a string array resource; indexes 1 and 3 show an arrow because onItemClick
     * opens a dialog for them, and indexes above 3 get the text Error.
     */
    private void setupDetailList(View rootView) {
        ListView cellListView = (ListView) rootView.findViewById(android.R.id.list);
        cellInfos = new ArrayList<>();
        String[] cellTitles = getResources().getStringArray(R.array.appointment_detail_items);

        for (int i = 0; i < cellTitles.length; i++) {
            ReservationCellInfo reservationCellInfo = new ReservationCellInfo();
            reservationCellInfo.setTitle(cellTitles[i]);

            String text;

            switch (i) {
                case 0:
                    text = scheduleItem.getLocation().getName();
                    break;
                case 1:
                    text = timeFormat.format(scheduleItem.getStartDateTime());
                    reservationCellInfo.setShowArrow(true);
                    break;
                case 2:
                    text = timeFormat.format(scheduleItem.getEndDateTime());
                    break;
                case 3:
                    text = "";
                    reservationCellInfo.setShowArrow(true);
                    if (notes != null && !"".equals(notes)) {
                        text = notes;
                    }
                    break;
                default:
                    text = "Error";
            }

            reservationCellInfo.setText(text);

            // With a visit only the first three rows are kept, so there is no notes row to tap and
            // refreshView sees a size other than 4.
            if (i < 3 || visit == null) {
                cellInfos.add(reservationCellInfo);
            }

        }

        cellAdapter = new ReservationAdapter(getActivity(), cellInfos);
        cellListView.setAdapter(cellAdapter);
        cellListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogFragment fragment = createDialog(position);
        if (fragment != null) {
            DialogHelper.showDialog(getActivity(), fragment);
        }
    }

    /**
     * Position 1 opens the start time picker and position 3 the notes editor; any other row
     * returns null and onItemClick shows nothing.
     */
    private DialogFragment createDialog(int position) {
        switch (position) {
            case 1:

                String date = null;
                if (selectedStartTime != null) {
                    date = timeFormat.format(selectedStartTime);
                }

                // The picker is built once from the times present at that moment; later taps only
                // move its selection to the current start time.
                if (timePickerDialog == null) {
                    List<String> dates = new ArrayList<>();
                    for (Time time : times) {
                        dates.add(timeFormat.format(time.getDateTime()));
                    }

                    timePickerDialog = TimePickerDialogFragment.newInstance(R.string.appointment_start_time_selector_title, dates, date, timePickerListener);
                } else {
                    timePickerDialog.setSelectedTime(date);
                }
                return timePickerDialog;

            case 3:

                if (notesDialog == null) {
                    notesDialog = NotesDialogFragment.newInstance(R.string.appointment_notes, notes, notesListener);
                }

                // Existing dialog is reused, so its text is reset to the current notes each time
                // it opens.
                notesDialog.setNotes(notes);

                return notesDialog;
            default:
                return null;
        }
    }

    private static final String SAVED_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.SAVED_SCHEDULE_ITEM";
    private static final String SAVED_VISIT = "ScheduleAppointmentDetailFragment.SAVED_VISIT";
    private static final String SAVED_SCHEDULE_TIMES = "ScheduleAppointmentDetailFragment.SAVED_SCHEDULE_TIMES";
    private static final String SAVED_SELECTED_START_TIME = "ScheduleAppointmentDetailFragment.SAVED_SELECTED_START_TIME";
    private static final String SAVED_NOTES = "ScheduleAppointmentDetailFragment.SAVED_NOTES";

    private static final String ARGS_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM";
    private static final String ARGS_VISIT_ITEM = "ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM";
    public static final String ARGS_APPOINTMENT = "ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each field read back in onCreate is written here under the matching key.
        outState.putParcelable(SAVED_SCHEDULE_ITEM, scheduleItem);
        outState.putParcelable(SAVED_VISIT, visit);
        outState.putParcelableArrayList(SAVED_SCHEDULE_TIMES, times);

        outState.putLong(SAVED_SELECTED_START_TIME, selectedStartTime != null ? selectedStartTime.getTime() : -1);
        outState.putString(SAVED_NOTES, notes);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_DETAIL_PERMISSIONS: {

                // Granted: the appointment stored by addToCalendar is read back from the arguments
                // and the event is added. Refused or empty results: a flag is left in the
                // arguments so the next onResume pops back to the root screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Appointment appointment = getArguments().getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addToCalendar(appointment);
                } else {
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /*
     * Update the views to account for any selected dates
     */
    private void refreshView() {
        // Chooses the start and end texts shown in rows 1 and 2 and the header. No times: schedule
        // start and end. A visit: first time and the visit's end. No chosen start: first time. A
        // chosen start: that time. In the last two cases the end is start plus the default length
        // when set, e.g. 9:00 with 30 minutes shows 9:30, else the schedule end.
        GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();

        String startTime;
        Date startDate = scheduleItem.getEndDateTime();
        if (times.isEmpty()) {
            startTime = timeFormat.format(scheduleItem.getStartDateTime());
            selectedStartTime = scheduleItem.getStartDateTime();
        } else {
            if (visit != null) {
                selectedStartTime = times.get(0).getDateTime();
                startTime = timeFormat.format(times.get(0).getDateTime());
                startDate = visit.getEndDateTime();
            } else if (selectedStartTime == null || selectedStartTime == scheduleItem.getStartDateTime()) {
                selectedStartTime = times.get(0).getDateTime();
                startTime = timeFormat.format(times.get(0).getDateTime());
                if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                    startDate = new Date(times.get(0).getDateTime().getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 1000 * 60));
                }
            } else {
                startTime = timeFormat.format(selectedStartTime);
                if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                    startDate = new Date(selectedStartTime.getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 1000 * 60));
                }
            }
        }

        // The header gets the same start and end as the list rows.
        detailHeaderView.bindAppointment(scheduleItem, settings, selectedStartTime, startDate);

        cellInfos.get(1).setText(startTime);
        String endDateString = timeFormat.format(startDate);
        cellInfos.get(2).setText(endDateString);
        String noteString = "";
        // Only the four-row layout without a visit has a notes row to update.
        if (cellInfos.size() == 4) {
            if (notes != null && !"".equals(notes)) {
                noteString = notes;
            }

            cellInfos.get(3).setText(noteString);
        }

        cellAdapter.notifyDataSetChanged();

        // Cancel mode recolours the button with the cancel colour; otherwise the label depends on
        // whether the location settings confirm appointments directly, reading Book versus
        // Request.
        if (visit != null) {
            appointmentButton.setText(R.string.appointment_cancel);
            ButtonStyler.applyButtonTheme(appointmentButton, ContextCompat.getColor(getContext(), R.color.cancelAction));

        } else {
            LocationMBOSettings locationMBOSettings = sessionManager.getMboSettings();
            if (locationMBOSettings !=  null && locationMBOSettings.getApptDirectConfirm()) {
                appointmentButton.setText(R.string.appointment_book_appointment);
            } else {
                appointmentButton.setText(R.string.appointment_request_appointment);
            }
            ButtonStyler.applyButtonTheme(appointmentButton, ContextCompat.getColor(getContext(), R.color.successAction));
        }

        // After recreation the notes or time dialog may belong to the previous instance. Its
        // listener is pointed back at this fragment so edits update these notes or this time.
        final DialogFragment fragment = DialogHelper.getCurrentDialogFragment(getActivity());
        if (fragment instanceof NotesDialogFragment) {
            notesDialog = (NotesDialogFragment) fragment;
            notesDialog.setListener(notesListener);
        } else if (fragment instanceof TimePickerDialogFragment) {
            timePickerDialog = (TimePickerDialogFragment) fragment;
            timePickerDialog.setListener(timePickerListener);
        }
    }


    protected void confirmBooking() {
        // When no member is logged in, authentication comes first. Its RESULT_OK
        // re-enters this method through onActivityResult.
        if (sessionManager.isAnonymous()) {
            Navigator.openAuthenticationForFragmentResult(this, REQUEST_CODE_AUTHENTICATE);
        } else if (visit != null) {
            // For a visit the button cancels instead of booking, after the user confirms.
            showCancelConfirmation(false);
        } else {
            // The progress dialog stays up until a listener callback below dismisses it.
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

            String id = sessionManager.getClientId();
            presenter.bookSession(id, scheduleItem, selectedStartTime, notes);
        }
    }

    /**
     * late selects the late-cancel warning text instead of the normal confirmation; both are
     * formatted with the session type name. The flag is passed on to cancelAppointment only if the
     * user presses the positive button.
     */
    private void showCancelConfirmation(final boolean late) {

        String title = getString(R.string.dialog_attention_title);
        String message = getString(late ? R.string.appointment_late_cancel_warning_msg
                : R.string.appointment_cancel_confirmation_message, scheduleItem.getSessionType().getName());

        getDialogHelper().showConfirmationDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

                    String id = sessionManager.getClientId();
                    presenter.cancelAppointment(id, visit, late);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A visit already has its time, so it becomes the single entry and no request is made;
     * otherwise the presenter loads times and replies through onSessionTimesLoaded or
     * onSessionTimesError.
     */
    private void loadTimes() {
        if (visit == null) {
            getDialogHelper().showProgressDialog();
            presenter.loadSessionTimes(scheduleItem);
        } else {
            times = new ArrayList<>();
            Time time = new Time();
            time.setDateTime(visit.getStartDateTime());
            times.add(time);
            refreshView();
        }
    }

    /**
     * Without calendar write permission the appointment is stored in the arguments, permission is
     * requested (after a rationale dialog when the system asks for one) and the method returns;
     * onRequestPermissionsResult calls it again once granted.
     */
    private void addToCalendar(final Appointment appointment) {
        int permissionStatus = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {

            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                setArguments(bundle);
            }

            bundle.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", appointment);

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));

                getDialogHelper().showPermissionRationale(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR},
                                        REQUEST_CODE_DETAIL_PERMISSIONS);
                            }
                        });
            } else {
                requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR},
                        REQUEST_CODE_DETAIL_PERMISSIONS);
            }

            return;
        }

        CalendarHelper.Event event = new CalendarHelper.Event();
        event.setTitle(appointment.getSessionType().getName());
        // Location text is address and second address line joined by a comma and space.
        event.setLocation(String.format("%s, %s", appointment.getLocation().getAddress(), appointment.getLocation().getAddress2()));
        event.setStartDate(appointment.getStartDateTime());
        event.setEndDate(appointment.getEndDateTime());

        List<CalendarHelper.Event> events = new ArrayList<>();
        events.add(event);

        // After the calendar dialog is answered the user is taken back to the root screen.
        CalendarHelper.addEvents(events, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.popToRoot();
            }
        }, getActivity());
    }

    private void shareSchedule() {
        // Opens the system chooser with a share intent built from the session data and an empty
        // extra text.
        startActivity(ShareHelper.createShareIntent(getActivity(), sessionManager, ""));
    }

    /*
     * Appointment Listener Implementation
     */

    @Override
    public void onSessionTimesLoaded(List<Time> times) {

        Calendar calendar = Calendar.getInstance();
        Date scheduleStart = scheduleItem.getStartDateTime();

        Calendar scheduleCalendar = new GregorianCalendar();
        scheduleCalendar.setTime(scheduleStart);

        // Keep each loaded time of day but move it onto the schedule item's date
        for (Time time : times) {

            // A loaded 10:30 on another day becomes 10:30 on the schedule item's day, because
            // year, month and day are copied over while the time of day is kept.
            calendar.setTime(time.getDateTime());
            calendar.set(Calendar.YEAR, scheduleCalendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, scheduleCalendar.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, scheduleCalendar.get(Calendar.DAY_OF_MONTH));

            time.setDateTime(calendar.getTime());
        }

        // Replaces the list with a copy of the adjusted times and redraws; the progress dialog
        // shown by loadTimes is dismissed after.
        this.times = new ArrayList<>(times);
        refreshView();

        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSessionTimesError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

    /**
     * The calendar event to remove is built from the schedule item's name and times. Removal is
     * tried only with calendar permission; in both branches a success message follows and closing
     * it pops to the root screen.
     */
    @Override
    public void onAppointmentCancelled(Appointment appointment) {
        getDialogHelper().dismissProgressDialog();

        CalendarHelper.Event event = new CalendarHelper.Event();
        event.setTitle(scheduleItem.getSessionType().getName());
        event.setStartDate(scheduleItem.getStartDateTime());
        event.setEndDate(scheduleItem.getEndDateTime());

        List<CalendarHelper.Event> events = new ArrayList<>();
        events.add(event);
        int permissionStatus = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        if( permissionStatus == PackageManager.PERMISSION_GRANTED) {
            CalendarHelper.removeEvents(events, getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialogHelper().showMessageDialog(R.string.dialog_success_title,
                            R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                                    activity.popToRoot();
                                }
                            });
                }
            });
        }else {
            getDialogHelper().showMessageDialog(R.string.dialog_success_title,
                    R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                            activity.popToRoot();
                        }
                    });
        }
    }

    @Override
    public void onCancelError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        if (e != null) {
            getDialogHelper().showErrorDialog(e);
        } else {
            getDialogHelper().showErrorDialog();
        }
    }

    @Override
    public void onLateCancelWarning() {
        // The presenter reports that cancelling now counts as late, so the user is asked again
        // with the late warning and a confirm passes late as true.
        showCancelConfirmation(true);
    }

    @Override
    public void onPaymentRequired(Appointment appointment) {
        // Goes to the payment screen only when the gym settings enable the buy services tab and
        // the screen was not opened from an appointment; otherwise an error names the session type
        // that needs payment.
        getDialogHelper().dismissProgressDialog();

        GymSettings settings = GymSessionManager.getInstance().getGymInfo() != null
                ? GymSessionManager.getInstance().getGymInfo().getSettings() : null;
        boolean mboPayments = settings != null ? settings.getEnableBuyServicesTab() : false;
        if (!mboPayments || fromAppointment) {

            String message = Application.getInstance().getString(R.string.appointment_no_payment, appointment.getSessionType().getName());
            getDialogHelper().showErrorDialog(new UserMessageException(message));
        } else {

            Bundle args = new Bundle();
            // The appointment travels to the payment screen as an argument, and the
            // force-web-payments setting decides which fragment Navigator creates.
            args.putParcelable("BuyServicesFragment.ARG_APPOINTMENT", appointment);

            Fragment newFrag = Navigator.newFragmentForArguments(args, getApp().isForceWebPayments());
            ((MainNavigationActivity) getActivity()).replaceContentFragment(newFrag);
        }
    }

    @Override
    public void onAppointmentBooked(final Appointment appointment) {
        getDialogHelper().dismissProgressDialog();

        // Success dialog: the positive button adds a calendar event and the neutral button opens
        // the calendar screen. Any dismissal then launches the share chooser through the dismiss
        // listener.
        final String bookedDesc = getString(R.string.appointment_book_success, scheduleItem.getSessionType().getName());
        final String addTitle = getString(R.string.booking_add_reminder);
        final SparseArray<CharSequence> buttonText =  DialogHelper.buildButtonTexts(getString(R.string.close), addTitle, null);
        final String title = getString(R.string.dialog_success_title);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                    activity.openCalendar();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    addToCalendar(appointment);
                }
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareSchedule();
            }
        };

        getDialogHelper().showChoiceDialog(title, bookedDesc, buttonText, listener, dismissListener);
    }

    @Override
    public void onError(Exception e) {
        getDialogHelper().dismissProgressDialog();

        if (e != null) {
            getDialogHelper().showErrorDialog(e);
        } else {
            getDialogHelper().showErrorDialog();
        }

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


    /*
     *  State Saveable Implementation
     */

    @Override
    public Map<String, Object> saveState() {
        Map<String, Object> data = new HashMap<>();
        // The key is the runtime class's simple name. restoreState looks up
        // AppointmentBookingFlow's simple name, so the two match only when the presenter is
        // exactly that class.
        data.put(presenter.getClass().getSimpleName(), presenter);
        return data;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> data) {
        // Runs with the map written by saveState; a missing entry leaves presenter null, and
        // onCreate replaces a null presenter with a new flow.
        Logger.debug("Loading retained Fragment Data %1$s", data);

        presenter = (AppointmentBookingFlow) data.get(AppointmentBookingFlow.class.getSimpleName());
    }

    /*
     *  Listener Implementations
     */

    private TimePickerDialogFragment.Listener timePickerListener = new TimePickerDialogFragment.Listener() {
        @Override
        public void onTimeSelected(NumberPicker picker, String formattedString, int value) {
            // value is the picker index, so it must follow the order of times used to build the
            // picker.
            selectedStartTime = times.get(value).getDateTime();

            refreshView();
        }
    };

    private NotesDialogFragment.Listener notesListener = new NotesDialogFragment.Listener() {
        @Override
        public void onNotesChanged(String newNotes) {
            // Stores the edited notes, which the next confirmBooking sends with the booking, and
            // redraws the notes row.
            notes = newNotes;

            refreshView();
        }
    };
}

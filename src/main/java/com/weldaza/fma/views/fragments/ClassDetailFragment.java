/*
 * Shows the details of one class and drives every booking action on it: reserving, joining or
 * leaving the waitlist, cancelling, recurring booking, LiveEdit booking, self check-in and adding
 * to the device calendar. The fragment keeps the ClassData and the UI, while ClassBookingPresenter
 * makes the server calls and reports back through the listener callbacks at the end, which dismiss
 * the progress dialog and usually rebind the view through bindClassDetails. Each onResume either
 * pops the fragment or starts the presenter and runs verifyReservation or bookIfAvailable, which
 * ends in a capacity check that may click the main button automatically. Sign-in detours and the
 * calendar permission request carry their state across in the awaitingResult and autoBook flags
 * and in the arguments bundle.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldaza.fma.booking.ClassBookingPresenter;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that the one presenter created in onCreate can report
 * booking results and booking state changes back to this fragment.
 */
public class ClassDetailFragment extends BaseFragment implements ClassBookingPresenter.BookingListener, AppointmentBookingContract.BookingStateListener {

    /**
     * Main action button; its text, color, visibility and click handler are rebuilt by
     * updateActionButton for each class state.
     */
    private Button classButton;
    /**
     * Secondary button that serves either as the recurring-booking button or as the self check-in
     * button, depending on the class state.
     */
    private Button bookMultipleButton;
    private TextView classDetailText;
    /**
     * Binder that renders the class itself and is enabled or disabled together with the action
     * buttons.
     */
    private ClassDetailBinder classDetailView;

    /**
     * Assigned in onResume, so the booking, sharing and cancel methods rely on onResume having run
     * at least once before they are triggered.
     */
    private GymSessionManager session;
    /**
     * Set from the arguments in onCreate, merged in place by several callbacks, and replaced with
     * a new object by onCapacityChecked.
     */
    private ClassData classData;
    /**
     * Created in onCreate only when no presenter exists yet; restoreState can replace it with a
     * saved one.
     */
    private ClassBookingPresenter presenter;
    /**
     * True while a booking is pending, either behind the sign-in screen or after an automatic
     * click. When it is true, onResume calls bookIfAvailable instead of verifyReservation, and
     * bookIfAvailable goes on even for a NOT_BOOKABLE class.
     */
    private boolean awaitingResult;
    /**
     * When true, the next capacity check clicks classButton once and clears the flag. The flag is
     * set from the arguments, after a successful sign-in, or from the activity's selected section
     * value.
     */
    private boolean autoBook = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Reads the class that the caller placed in the arguments under this key.
            classData = (ClassData) arguments.getSerializable("ScheduleClassDetail.ARGS_CLASS");
            autoBook = arguments.getBoolean("ScheduleClassDetail.ARGS_AUTO_BOOK", false);
            // Removes the auto-book flag after reading it, so a later onCreate that receives the
            // same arguments bundle does not book a second time.
            if (arguments.containsKey("ScheduleClassDetail.ARGS_AUTO_BOOK")) {
                arguments.remove("ScheduleClassDetail.ARGS_AUTO_BOOK");
            }
        }
        // Keeps an existing presenter, such as one set by restoreState, instead of creating a
        // second one that would lose its state.
        if (presenter == null) {
            presenter = new ClassBookingPresenter(this, getApp().getDataManager(), this);
        }
        // A fresh fragment starts with no booking pending; the flag is only set later by the
        // booking methods.
        awaitingResult = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View layout = inflater.inflate(R.layout.fragment_schedule_class_detail, container, false);
        if (bundle != null) {
            // Restores the class from the key that onSaveInstanceState writes, which overrides the
            // one read from the arguments in onCreate.
            classData = bundle.getParcelable("ScheduleClassDetail.SAVED_INSTANCE_CLASS");
        }
        classButton = (Button) layout.findViewById(R.id.class_button);
        bookMultipleButton = (Button) layout.findViewById(R.id.book_multiple);
        classDetailText = (TextView) layout.findViewById(R.id.class_detail);
        classDetailView = new ClassDetailBinder(this, layout);

        ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
        ButtonStyler.applyButtonTheme(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.neutralAction));

        // semi-transparent background behind the detail text
        View background = layout.findViewById(R.id.classDetailBackground);
        // The background color is passed through ColorUtils.withAlpha with a factor of 0.8 before
        // it is wrapped in a drawable.
        background.setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), 0.8f)));

        // The host must be a MainNavigationActivity, otherwise the cast throws a
        // ClassCastException. The same cast is repeated throughout the fragment.
        MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
        // Switches the action bar to a custom layout; the share button looked up below lives in
        // that layout, so this call must come first.
        mainNavigationActivity.setActionBarTitleResId(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = (IconTextView) mainNavigationActivity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClass();
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the session on every resume, before any path below that uses it.
        session = getApp().getDataManager();
        Bundle arguments = getArguments();
        // The flag is set by onRequestPermissionsResult when calendar access was denied. It is
        // removed as soon as it is read, so the pop happens at most once, and the rest of the
        // resume work is skipped on this path.
        if (arguments != null && arguments.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopFragment;
            shouldPopFragment = arguments.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            arguments.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPopFragment) {
                ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
            }
        } else {
            // Paired with presenter.onStop in onPause. The listener is set again here because the
            // presenter may have been restored from saved state.
            presenter.onStart();
            presenter.setListener(this);

            bindClassDetails();

            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
            activity.showActionBarCustomView();

            // If a request is still running from before the pause, only the progress dialog is
            // shown again, and no second request is started.
            if (presenter.isLoading()) {
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
            } else {
                // A selected section value of 4095 is reset to 0 and arms autoBook, so the class
                // is booked automatically once its capacity is known.
                if (activity.getSelectedSection() == 4095) {
                    activity.setSelectedSectionValue(0);
                    autoBook = true;
                }

                // Returning with a booking pending reloads the class details through
                // bookIfAvailable; otherwise the reservation and capacity are checked, which can
                // also fire autoBook.
                if (awaitingResult) {
                    bookIfAvailable(classData);
                } else {
                    verifyReservation();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the presenter without clearing awaitingResult, so a pending booking is still
        // honored on the next resume.
        if (presenter != null) {
            presenter.onStop();
        }

        // The dialog is dismissed here and is shown again by onResume if the presenter is still
        // loading.
        getDialogHelper().dismissProgressDialog();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Undoes showActionBarCustomView from onResume, so the share button is hidden while
        // another screen is in front.
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Stored under the key that onCreateView reads back from the saved bundle.
        bundle.putSerializable("ScheduleClassDetail.SAVED_INSTANCE_CLASS", classData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sign-in leaves both flags as they were, so awaitingResult stays true if it
        // had been set before.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
        switch (requestCode) {
            // The request codes 47802 and 47803 come from bookClass and bookWithLiveEdit. Android
            // delivers this result before the following onResume, so clearing awaitingResult and
            // setting autoBook sends that resume through verifyReservation and checkCapacity,
            // which then clicks classButton for the signed-in client.
            case 47802:
                // fall through
            case 47803:
                if (resultCode == Activity.RESULT_OK) {
                    mainNavigationActivity.refreshDrawerMenu();
                    awaitingResult = false;
                    autoBook = true;
                }
                break;
            // The request code 47804 comes from bookRecurringClasses; after a successful sign-in
            // it calls bookRecurringClasses again, which now opens the signup screen directly.
            case 47804:
                if (resultCode == Activity.RESULT_OK) {
                    mainNavigationActivity.refreshDrawerMenu();
                    bookRecurringClasses();
                }
                break;

        }
    }

    // 273 is the WRITE_CALENDAR request, 171 the ACCESS_FINE_LOCATION request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked because a single permission was requested. On
            // a grant, the class list saved by addToCalendarWithPermission is read back and added
            // without popping the fragment.
            case 273:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // get the saved classDatas and call the fn again
                    Bundle arguments = getArguments();
                    @SuppressWarnings("unchecked")
                    ArrayList<ClassData> classDatas = arguments.<ClassData>getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addToCalendarWithPermission(classDatas, false);
                } else {
                    // the user has denied WRITE_CALENDAR - pop the fragment on resume
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                        setArguments(arguments);
                    }
                    arguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                break;
            // This request is made from the booking success dialog in onClientsAdded; if it is
            // denied, nothing happens and no geofence is registered.
            case 171:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // the user has now granted ACCESS_FINE_LOCATION; we can register the geofences
                    registerGeofence();
                }
                break;
            default:
                // Request codes that this fragment does not own are passed on to the default
                // handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    ///////////////////////////////////////
    // Private methods
    ///////////////////////////////////////

    /**
     * Bind the class details, its location and prerequisites to the detail text and the class view.
     * This also sets the state of the UI actions based on the {@link com.weldaza.fma.model.ClassData.ClassRowState}
     * of the class.
     */
    private void bindClassDetails() {
        GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();
        LocationMBOSettings mboSettings = GymSessionManager.getInstance().getMboSettings();
        ClassDescription classDescription = classData.getClassDescription();

        // The setting is a nullable Boolean, so null counts as false.
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup());
        ClassData.ClassRowState classRowState = classData.getClassState(allowMobileSignup);

        // handle the canceled state
        boolean isCanceled = classRowState == ClassData.ClassRowState.CANCELED;
        // The subsInRed value is passed to the binder in the bindClass call below; null MBO
        // settings count as false.
        boolean subsInRed = mboSettings != null && mboSettings.getSubsInRed();

        // build the detail text view
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (isCanceled) {
            ssb.append(getString(R.string.class_has_been_canceled)).append("\n");
        }
        // The location line is added only when the app serves more than one gym.
        if (!getApp().hasSingleGym()) {
            ssb.append(Html.fromHtml(getString(R.string.class_location, classData.getLocation().getName()))).append("\n");
        }
        // Prerequisites are added only when the prerequisite text is not blank, separated by a
        // blank line from any canceled or location line before them.
        if (classDescription != null && !StringUtils.isBlank(classDescription.getPrereq())) {
            if (ssb.length() > 0) {
                ssb.append("\n");
            }
            ssb.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle))));
            ssb.append("\n");
            ssb.append(Html.fromHtml(classDescription.getPrereq()));
            ssb.append("\n");
        }
        // Adds a blank line before the description title only when some earlier text was added, so
        // a plain class starts directly with the title.
        if (ssb.length() > 0) {
            ssb.append("\n");
        }
        // The description title is always shown, even when the class has no description object.
        ssb.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle))));
        if (classDescription != null) {
            ssb.append("\n");
            ssb.append(Html.fromHtml(classDescription.getDescription()));

            // Makes links in the description HTML clickable; it is set only when a description
            // exists.
            classDetailText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        classDetailText.setText(ssb);
        classDetailView.bindClass(classData, settings, subsInRed);
        // set up the action buttons for the current state of the class
        updateActionButton(classData);

        boolean actionsEnabled = !isCanceled && classRowState != ClassData.ClassRowState.NOT_AVAILABLE;
        setActionsEnabled(actionsEnabled);
    }

    /**
     * Enables or disables the class view, the detail text and both action buttons.
     * @param enabled - whether actions are enabled or not.
     */
    private void setActionsEnabled(boolean enabled) {
        classDetailView.setProfileEnabled(enabled);
        classDetailText.setEnabled(enabled);
        classButton.setEnabled(enabled);
        bookMultipleButton.setEnabled(enabled);
    }

    /**
     * Updates the text, color, visibility and click listener of the action buttons
     * depending on the state of the class and the settings of the gym.
     * @param classData - The bookable class
     */
    private void updateActionButton(final ClassData classData) {

        // Resets both buttons before the state switch, so a secondary button left over from an
        // earlier state is hidden unless this state shows it again.
        classButton.setVisibility(View.VISIBLE);
        bookMultipleButton.setVisibility(View.GONE);

        GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();
        boolean enableLiveEdit = settings != null && settings.getEnableLiveEdit();
        // Unlike bindClassDetails, this method tolerates null settings; null settings or a null
        // flag both count as false.
        boolean allowMobileSignup = (settings != null && settings.isAllowMobileSignup() != null &&
                settings.isAllowMobileSignup());
        ClassData.ClassRowState classRowState = classData.getClassState(allowMobileSignup);
        switch (classRowState) {
            case AVAILABLE:
                classButton.setText(R.string.class_signup_button);
                ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                // With LiveEdit on, the button takes the LiveEdit name and opens the LiveEdit
                // flow, and the recurring-booking button is not offered.
                if (enableLiveEdit) {
                    // this is a LiveEdit class
                    final GymLiveEdit liveEdit = session.getGymInfo().getLiveEdit();
                    classButton.setText(liveEdit.getButtonName());
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bookWithLiveEdit(liveEdit);
                        }
                    });
                } else {
                    // A class counts as an enrollment only when its program's schedule type is
                    // exactly "Enrollment". The check throws if a description exists but its
                    // program is null.
                    ClassDescription classDescription = classData.getClassDescription();
                    boolean isEnrollmentClass = false;
                    if (classDescription != null) {
                        String scheduleType = classDescription.getProgram().getScheduleType();
                        if (scheduleType != null) {
                            isEnrollmentClass = "Enrollment".equals(scheduleType);
                        }
                    }
                    // Recurring booking is offered only when the gym allows recurring reservations
                    // and the class is not an enrollment.
                    if (settings != null && settings.isRecurringReservations() &&
                            !isEnrollmentClass) {
                        ButtonStyler.applyButtonTheme(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.neutralAction));
                        bookMultipleButton.setText(R.string.class_signup_book_recurring_classes);
                        bookMultipleButton.setVisibility(View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bookRecurringClasses();
                            }
                        });
                    }
                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Books the class as a plain reservation; the waitlist flag is false
                            // here and true in the HAS_WAITLIST case below.
                            bookClass(classData, false);
                        }
                    });
                }
                break;
            case HAS_WAITLIST:
                classButton.setText(R.string.class_waitlist_button);
                classButton.setEnabled(true);
                ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bookClass(classData, true);
                    }
                });
                break;
            case RESERVED:
                classButton.setText(R.string.class_cancel_button);
                classButton.setEnabled(true);
                ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling always goes through a confirmation dialog first.
                        confirmCancelClass(classData.getId());
                    }
                });

                // if the class starts soon and the visit is not signed in yet, show the self check in button
                if (!this.classData.isClassTimeTBD()) {
                    // The window defaults to 10 minutes unless the gym sets its own value.
                    int checkInAlarmMinutes = 10;
                    if (settings != null && settings.getSelfCheckinAlarmMin() != null) {
                        checkInAlarmMinutes = settings.getSelfCheckinAlarmMin();
                    }
                    // For example, a start 8 minutes away leaves 480000 ms, which is less than 10
                    // × 60 × 1000 = 600000 ms, so the class counts as starting soon. A class that
                    // has already started gives a negative difference and also counts.
                    boolean classStartingSoon = (this.classData.getStartDateTime().getTime() - System.currentTimeMillis()) < (checkInAlarmMinutes * 60 * 1000);
                    List<Visit> visits = this.classData.getVisits();
                    // Only the first visit is checked, and a null signed-in value counts as not
                    // checked in.
                    boolean alreadyCheckedIn = (visits != null && !visits.isEmpty()) && (Boolean.TRUE.equals(visits.get(0).getSignedIn()));

                    // GPS check-in is available unless the gym disables it; null settings disable
                    // it.
                    boolean hasGPS = (settings != null && !settings.getDisableGPSSignIn());
                    if (hasGPS && classStartingSoon && !alreadyCheckedIn) {
                        bookMultipleButton.setText(R.string.class_check_me_in_button);
                        ButtonStyler.applyButtonTheme(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.successAction));
                        bookMultipleButton.setVisibility(View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkInToClass();
                            }
                        });
                    }
                }
                break;
            case WAITLISTED:
                classButton.setText(R.string.class_cancel_waitlist_button);
                classButton.setEnabled(true);
                ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmRemoveFromWaitlist();
                    }
                });
                break;
            // INVISIBLE keeps the button's space in the layout, while the disabled-calendar case
            // below uses GONE and removes it.
            case FULL:
                classButton.setVisibility(View.INVISIBLE);
                break;
            case NOT_BOOKABLE:
                // Classes that cannot be booked get an add-to-calendar action instead, unless the
                // gym turns that off; a null setting leaves it on.
                boolean addToCalendarDisabled = settings != null && settings.getDisableAddToCalendar() != null
                        && settings.getDisableAddToCalendar();
                if (addToCalendarDisabled) {
                    classButton.setVisibility(View.GONE);
                    break;
                }
                classButton.setText(R.string.class_add_to_calendar);
                classButton.setVisibility(View.VISIBLE);
                ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                classButton.setEnabled(true);
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addClassToCalendar(classData);
                    }
                });
                break;
            case CANCELED:
                // fall through
            case NOT_AVAILABLE:
                // fall through
            default:
                classButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Books the class through LiveEdit, asking for authentication first if needed.
     * @param liveEdit - The live edit settings of the gym.
     */
    protected void bookWithLiveEdit(GymLiveEdit liveEdit) {
        // Marked as pending even for signed-in clients, so the next onResume goes through
        // bookIfAvailable rather than verifyReservation.
        awaitingResult = true;
        // Anonymous clients sign in first with request code 47803, which onActivityResult turns
        // into an automatic click.
        if (session.isAnonymous()) {
            Navigator.openAuthenticationForFragmentResult(this, 47803);
        }
        else {
            ((MainNavigationActivity) getActivity()).replaceContentFragment(LiveEditBrowserFragment.newInstance(liveEdit, classData.getId(), classData.getClassScheduleId(), session.getClientId()));
        }
    }

    /**
     * Add the corresponding class to the calendar of the user.
     * @param classData - The class whose information will be added to the calendar
     */
    protected void addClassToCalendar(final ClassData classData) {
        ArrayList<ClassData> classDatas = new ArrayList<>();
        classDatas.add(classData);

        addToCalendarWithPermission(classDatas, true);
    }

    /**
     * Book the desired class, asking for authentication first if needed, and then
     * adding the client to the class via the {@link ClassBookingPresenter}.
     *
     * @param classData - The class to be booked/reserved
     * @param waitlist - If the client is trying to reserve the class as a waitlist.
     */
    protected void bookClass(final ClassData classData, boolean waitlist) {
        // The waitlist choice is not kept across sign-in. After sign-in, the automatic click on
        // classButton runs whichever handler the class state sets, so the choice is derived again
        // from the state.
        if (session.isAnonymous()) {
            awaitingResult = true;
            Navigator.openAuthenticationForFragmentResult(this, 47802);
        }
        else {
            // The presenter takes an array of ids, so even a single booking is sent as a
            // one-element array.
            Integer[] classIds = new Integer[] { classData.getId() };
            bookClasses(classIds, waitlist);
        }
    }

    /**
     * Opens the booking of recurring classes, asking for authentication first if needed.
     */
    protected void bookRecurringClasses() {
        // Anonymous clients sign in with request code 47804, which onActivityResult turns back
        // into a call to this method.
        if (session.isAnonymous()) {
            awaitingResult = true;
            Navigator.openAuthenticationForFragmentResult(this, 47804);
        }
        else {
            ((MainNavigationActivity) getActivity()).replaceContentFragment(Navigator.newClassSignupFragment(getActivity(), classData));
        }
    }

    /**
     * With a null class the bundle stays empty. Navigator picks the fragment type, using the app's
     * force-web-payments setting.
     */
    private void openBuyServices(ClassData classData, boolean isWaitlist) {
        Bundle buyBundle = new Bundle();
        if (classData != null) {
            buyBundle.putBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST", isWaitlist);
            buyBundle.putSerializable("BuyServicesFragment.ARG_CLASS", classData);
        }

        Fragment fragment = Navigator.newFragmentForArguments(buyBundle, getApp().isForceWebPayments());
        ((MainNavigationActivity) getActivity()).replaceContentFragment(fragment);
    }

    /**
     * Asks the client to confirm the removal from the waitlist of the class.
     */
    protected void confirmRemoveFromWaitlist() {
        // Uses the class's current waitlist entry id, so that entry must be set before the
        // positive answer is given.
        String warningWaitlist = getString(R.string.class_remove_waitlist_warning_msg, classData.getClassDescription().getName());
        String cancelTitle = getString(R.string.dialog_attention_title);
        getDialogHelper().showConfirmationDialog(cancelTitle, warningWaitlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only the positive button acts; any other answer or dismissal leaves the waitlist
                // entry in place.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    cancelReservation(classData.getWaitlistEntry().getID());
                }
            }
        });
    }

    /**
     * Removes the client from the waitlist of the class.
     * @param waitlistId - The id of the waitlist entry.
     */
    protected void cancelReservation(Long waitlistId) {
        // The result arrives in onWaitlistRemoved or onRemoveWaitlistError, and both of them
        // dismiss this dialog.
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        Integer classId = classData.getId();
        presenter.removeFromWaitlist(classId, waitlistId);
    }

    /**
     * Asks the client to confirm the cancellation of the class.
     * @param classId - The id of the class.
     */
    protected void confirmCancelClass(final Integer classId) {
        String warningWaitlist = getString(R.string.class_cancel_warning_msg, classData.getClassDescription().getName());
        String cancelTitle = getString(R.string.dialog_attention_title);
        getDialogHelper().showConfirmationDialog(cancelTitle, warningWaitlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The first attempt is never a late cancel. If the presenter answers with
                    // onLateCancelWarning and the client confirms, this method is called again
                    // with isLate set to true.
                    cancelClass(classId, false);
                }
            }
        });
    }

    /**
     * Removes the client from the class via the {@link ClassBookingPresenter}; when
     * successful the onClientRemoved callback refreshes the view.
     * @param classId - The id of the class.
     * @param isLate - Whether the cancellation is a late cancel.
     */
    protected void cancelClass(Integer classId, final boolean isLate) {
        String clientId = session.getClientId();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The confirmation email is sent unless the client has turned the preference off; the
        // default is true.
        boolean sendConfirmationEmail = preferences.getBoolean(getString(R.string.preference_key_email_confirmation), true);
        presenter.removeFromClass(clientId, classId, isLate, sendConfirmationEmail);
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
    }

    /**
     * Books the classes with the given ids, either as a reservation or on the waitlist.
     * @param classIds - The ids of the classes to book.
     * @param isAddToWaitlist - Whether the client is added to the waitlist.
     */
    protected void bookClasses(Integer[] classIds, boolean isAddToWaitlist) {
        // The progress dialog is shown before the request starts, and onClientsAdded or the error
        // callbacks dismiss it.
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean sendConfirmationEmail = preferences.getBoolean(getString(R.string.preference_key_email_confirmation), true);
        presenter.addClientsToClasses(classIds, isAddToWaitlist, sendConfirmationEmail);
    }

    /**
     * Checks whether a client can book a class with a given {@link ClassBookingPresenter}
     * @param classData - The corresponding class to book.
     */
    protected void bookIfAvailable(final ClassData classData) {
        // Settings are dereferenced here without the null guard that updateActionButton uses.
        GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup());
        ClassData.ClassRowState classRowState = classData.getClassState(allowMobileSignup);
        // Stops only for a NOT_BOOKABLE class with no pending booking. Every other state,
        // including FULL and CANCELED, reloads the class details so that the shown state is
        // refreshed.
        if (classRowState == ClassData.ClassRowState.NOT_BOOKABLE && !awaitingResult) {
            return;
        }
        checkSignUp(classData);
    }

    /**
     * Fetches the corresponding details of a class from the server.
     * @param classData - The corresponding class to fetch.
     */
    protected void checkSignUp(ClassData classData) {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_checking_sign_up_message);
        // Results arrive in onClassDetailsLoaded, or in onScheduleError on failure.
        presenter.loadClassDetails(classData);
    }

    /**
     * Opens the share intent for the class.
     */
    private void shareClass() {
        Activity activity = getActivity();
        // The share intent is built from the session and the current class, so it needs the
        // session set in onResume.
        activity.startActivity(ShareHelper.createShareIntentForClass(activity, session, classData));
    }

    /**
     * Loads the visits of the client when the class is reserved, otherwise checks the capacity of the class.
     */
    private void verifyReservation() {
        // Uses the no-argument getClassState, unlike the other state checks here, which pass the
        // mobile-signup setting.
        if (classData.getClassState() == ClassData.ClassRowState.RESERVED) {
            getDialogHelper().showProgressDialog();
            String clientId = session.getClientId();
            Date startDate = classData.getStartDateTime();
            // A reserved class loads the client's visits from its start date, so that
            // onVisitsLoaded can find the visit that decides whether the check-in button appears.
            presenter.loadVisits(clientId, startDate);
        } else {
            checkCapacity();
        }
    }

    /**
     * Checks the client in to the class by updating the first visit of the class.
     */
    private void checkInToClass() {
        // Nothing happens when the class has no visits; the button that calls this method is only
        // offered after the visits were checked.
        if (classData.getVisits() == null || (classData.getVisits().isEmpty())) {
            return;
        }

        long visitId = classData.getVisits().get(0).getId();
        getDialogHelper().showProgressDialog();
        // Only the first visit is updated, and onVisitUpdated replaces the visit list with the
        // server's result.
        presenter.updateVisit(visitId);
    }

    /**
     * Binds the class when it has capacity info, otherwise fetches the online capacity first.
     */
    private void checkCapacity() {
        // The auto-book flag is cleared before the click so that it fires only once, and
        // awaitingResult is set so that a resume during the booking goes through bookIfAvailable.
        if (classData.hasCapacityInfo()) {
            bindClassDetails();
            if (autoBook) {
                awaitingResult = true;
                autoBook = false;
                this.classButton.performClick();
            }
        } else {
            // Without capacity info the bind and the auto-book step are deferred to
            // onCapacityChecked or onCapacityError.
            fetchOnlineCapacity();
        }
    }

    /**
     * Check the current online capacity for the given class
     */
    private void fetchOnlineCapacity() {
        getDialogHelper().showProgressDialog();
        // Reports back through onCapacityChecked or onCapacityError, which dismiss the dialog
        // shown just above.
        presenter.checkOnlineCapacity(classData.getId());
    }

    /**
     * Adds the classes to the device calendar, requesting the calendar permission first if needed.
     * @param classDatas - The classes to add to the calendar.
     * @param isPopFragment - Whether the fragment is popped once the classes were added.
     */
    private void addToCalendarWithPermission(final ArrayList<ClassData> classDatas, final boolean isPopFragment) {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {

            // first, save our list of class datas to a Bundle so that we can retrieve them when
            // onRequestPermissionsResult is called
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }
            // Saves the list under the key that onRequestPermissionsResult reads for request 273.
            // The isPopFragment value is not saved, and the grant path passes false.
            arguments.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", classDatas);

            // we don't have the permission yet, so check for request rationale
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String dialogTitle = getString(R.string.permissions_request_title);
                // present the message where onDismiss triggers the call to requestPermissions
                String dialogMessage = getString(R.string.permissions_request_calendar, getString(R.string.app_name));

                getDialogHelper().showPermissionRationale(dialogTitle, dialogMessage, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The permission request is made only after the rationale dialog closes,
                        // however it is dismissed.
                        requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 273);
                    }
                });
            } else {
                // no rationale to show, so just do the request
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 273);
            }
        } else {
            // we have the permission, so complete the flow
            CalendarHelper.addToCalendar(getActivity(), classDatas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checks whether it should pop the fragment
                    if (isPopFragment) {
                        ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
                    }
                }
            });
        }
    }

    /**
     * Broadcasts the request to register the class geofences.
     */
    private void registerGeofence() {
        // The broadcast carries only the action and no extras; registering the geofences is left
        // to whatever receives that action.
        Intent intent = new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION);
        getActivity().sendBroadcast(intent);
    }

    ///////////////////////////////////////
    // Public methods
    ///////////////////////////////////////

    @Override
    public void onScheduleError(Exception exception) {
        // Dismisses before showing the error so the two dialogs do not stack.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

    @Override
    public void onClassDetailsLoaded(List<ClassData> data) {
        getDialogHelper().dismissProgressDialog();

        // The first returned class is merged into the existing object, so references to classData
        // stay valid.
        if (data.size() > 0) {
            classData.setClassData(data.get(0));
            verifyReservation();
        } else {
            // An empty result is shown as a server data error.
            UserMessageException userMessageException = new UserMessageException(getString(R.string.server_data_error));
            getDialogHelper().showErrorDialog(userMessageException);
        }
        // Runs after either branch, so the view is bound and any pending autoBook is used even
        // when the server returned no class.
        checkCapacity();
    }

    @Override
    public void onRemoveWaitlistError(Exception exception) {
        // show error dialog
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

    @Override
    public void onWaitlistRemoved() {
        getDialogHelper().dismissProgressDialog();
        // Clears the entry locally instead of reloading the class, so the button switches away
        // from the cancel-waitlist state at once.
        classData.setWaitlistEntry(null);
        bindClassDetails();
        // show a dialog and check the sign up again when it's closed
        String msgInfoCancel = getString(R.string.dialog_has_been_removed_waitlist_message, classData.getClassDescription().getName());
        getDialogHelper().showMessageDialog(msgInfoCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // After the message is closed, the details are reloaded through bookIfAvailable,
                // which stops for a NOT_BOOKABLE class unless a booking is pending.
                bookIfAvailable(classData);
            }
        });
    }

    @Override
    public void onRemoveFromClassError(Exception exception) {
        getDialogHelper().dismissProgressDialog();

        // Shows the exception's own message when there is one, and a generic error otherwise.
        if (exception != null) {
            getDialogHelper().showErrorDialog(exception);
        } else {
            getDialogHelper().showErrorDialog();
        }
    }

    @Override
    public void onClientRemoved(ClassData data, boolean isWaitlist) {
        getDialogHelper().dismissProgressDialog();
        // merge the updated data with the current data
        classData.setIsEnrolled(false);
        classData.setWaitlistEntry(null);
        classData.setIsWaitlistAvailable(data.getIsWaitlistAvailable());
        classData.setIsAvailable(data.getIsAvailable());
        classData.setActive(data.getActive());
        bindClassDetails();
        // show success dialog and check the sign up again when the user dismisses it
        DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String msgTitleSuccess = getString(R.string.dialog_success_title);
                String msgInfoCancel = getString(R.string.dialog_class_has_been_canceled_message, classData.getClassDescription().getName());
                getDialogHelper().showMessageDialog(msgTitleSuccess, msgInfoCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bookIfAvailable(classData);
                    }
                });
            }
        };
        // Remove the class from the user's calendar if they've allowed us permission to
        List<ClassData> classes = new ArrayList<>();
        classes.add(classData);
        // Calendar removal is tried only when the app already has write access; otherwise the
        // success flow runs at once with a null dialog and button 0.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            CalendarHelper.removeFromCalendar(getActivity(), classes, onOK);
        } else {
            onOK.onClick(null, 0);
        }
    }

    @Override
    public void onLateCancelWarning() {
        // dismiss the progress dialog; the user's answer decides whether the class is cancelled
        getDialogHelper().dismissProgressDialog();

        String msgLateCancelWarning = getString(R.string.class_late_cancel_warning_msg, classData.getClassDescription().getName());
        UserMessageException lateCancelMessage;
        // The warning is wrapped in a UserMessageException and only its message is passed to the
        // dialog.
        lateCancelMessage = new UserMessageException(msgLateCancelWarning);

        SparseArray<CharSequence> actions = DialogHelper.buildButtonTexts(
                getString(android.R.string.no),
                getString(android.R.string.yes),
                null
        );
        getDialogHelper().showChoiceDialog(null, lateCancelMessage.getMessage(), actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int actionId) {
                // Only the positive answer cancels, now with isLate true; any other answer keeps
                // the reservation.
                if (actionId == DialogInterface.BUTTON_POSITIVE) {
                    cancelClass(classData.getId(), true);
                }
            }
        }, null);
    }

    @Override
    public void onClientsAdded(Integer[] classIds, boolean isWaitlist, AddClientsToClassesResponse response) {
        getDialogHelper().dismissProgressDialog();

        // Analytics data is collected for both outcomes. For example, ids {12, 15} are joined as
        // "12,15", and the API status is always included.
        Map<String, String> data = new HashMap<>();
        data.put("classIDs", TextUtils.join(",", classIds));
        data.put("isWaitList", String.valueOf(isWaitlist));
        data.put("API response Status", response.getStatus());
        if (response.isSuccess()) {
            // The first class returned by the server only provides the name for the message. This
            // local classData hides the field of the same name, which is why bookIfAvailable below
            // uses this.classData.
            final ArrayList<ClassData> classes = new ArrayList<>(response.getClasses());
            ClassData classData = classes.get(0);

            String addToCalendarMsg = getString(R.string.booking_add_reminder);
            SparseArray<CharSequence> actions = DialogHelper.buildButtonTexts(
                    getString(R.string.close),
                    addToCalendarMsg,
                    null
            );

            final DialogInterface.OnClickListener onSuccessClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int actionId) {
                    switch (actionId) {
                        // The neutral answer asks for fine location, with a rationale when Android
                        // suggests one, and registers geofences once the permission is held.
                        case DialogInterface.BUTTON_NEUTRAL:
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // we don't have the permission yet, so check for request rationale
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    String dialogTitle = getString(R.string.permissions_request_title);
                                    // present the message where onDismiss triggers the call to requestPermissions
                                    String dialogMessage = getString(R.string.permissions_request_location, getString(R.string.app_name));
                                    getDialogHelper().showPermissionRationale(dialogTitle, dialogMessage, FontAwesomeIcons.fa_location_arrow, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 171);
                                        }
                                    });
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 171);
                                }
                            } else {
                                // we're good to go, so register the geofence
                                registerGeofence();
                            }
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // add the booked classes to the calendar
                            addToCalendarWithPermission(classes, false);
                            break;
                        default:
                            break;
                    }
                }
            };

            // share the class when the dialog is dismissed
            DialogInterface.OnDismissListener onSuccessDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Sharing runs whenever the success dialog is dismissed, whichever button was
                    // pressed.
                    shareClass();
                }
            };
            String message;
            if (isWaitlist) {
                // After a waitlist booking, the client's waitlist is loaded so that
                // onWaitlistLoaded can attach the new entry to this class.
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                // load the waitlist of the client
                String clientId = session.getClientId();
                presenter.loadWaitlist(clientId);
                message = getString(R.string.dialog_client_added_to_wait_list_message, classData.getClassDescription().getName());
            } else {
                message = getString(R.string.dialog_now_you_registered_message, classData.getClassDescription().getName());
                // After a reservation, the class details are reloaded so that the button switches
                // to the reserved state.
                bookIfAvailable(this.classData);
            }
            getDialogHelper().showChoiceDialog(null, message, actions, onSuccessClick, onSuccessDismiss);
        } else {
            int errorMessageId = response.getHumanizedMessageResource();
            String messageTitle = getString(R.string.dialog_error_title);
            GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();
            // A no-payment-options error leads to the buy-services screen when the gym enables
            // that tab and checkout is not turned off in the app settings.
            if (errorMessageId == R.string.class_error_no_payment_options && settings.getEnableBuyServicesTab() && !AppSettings.disableCheckout) {
                openBuyServices(classData, isWaitlist);
            } else if (errorMessageId != R.string.empty_message) {
                getDialogHelper().showErrorDialog(messageTitle, new UserMessageException(getString(errorMessageId)));
            } else {
                String genericMessage = getString(R.string.class_signup_error_message, response.getMergedErrorMessages());
                getDialogHelper().showErrorDialog(messageTitle, new UserMessageException(genericMessage));
            }
            String errorMessage = response.getMergedErrorMessages();
            // Failure events also record the merged error text.
            data.put("ErrorMessage", errorMessage);
        }
        Analytics.getInstance().logEvent("AddClientsToClasses", data);
    }

    @Override
    public void onVisitUpdated(Visit visit) {
        // The visit list is emptied and refilled in place with the updated visit, so the check of
        // the first visit's signed-in value sees the new state.
        classData.getVisits().clear();
        classData.getVisits().add(visit);
        bindClassDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onVisitUpdateError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

    @Override
    public void onCapacityChecked(OnlineCapacityCheckResponse data) {
        // Acts only on an explicit false; a null response or a null flag leaves the class
        // unchanged.
        if (data.isSuccess() && data.getResponse() != null
                && Boolean.FALSE.equals(data.getResponse().getOnlineSpaceAvail())) {
            // replace the current class with a copy that is marked as full
            ClassData classData = new ClassData();
            classData.setClassData(this.classData);
            this.classData = classData;
            // Setting all four counts to 1 makes the class show as fully booked, one of one, both
            // for the web and overall.
            this.classData.setTotalBooked(1);
            this.classData.setWebCapacity(1);
            this.classData.setMaxCapacity(1);
            this.classData.setWebBooked(1);
        }
        getDialogHelper().dismissProgressDialog();
        bindClassDetails();
        // Uses autoBook the same way as checkCapacity, after the bind, so the click runs the
        // handler that matches the state just bound.
        if (autoBook) {
            awaitingResult = true;
            autoBook = false;
            classButton.performClick();
        }
    }

    @Override
    public void onCapacityError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        // Binds with the data already held. autoBook is not used here, so it stays armed for a
        // later capacity check.
        bindClassDetails();
    }

    @Override
    public void onVisitsLoaded(List<Visit> visits) {
        if (visits != null) {
            for (Visit v : visits) {
                // The first visit whose class id equals this class's id becomes the only visit; if
                // none matches, the existing visits are kept.
                if (this.classData.getId().equals(v.getClassID())) {
                    // found our visit
                    List<Visit> classVisits = new ArrayList<>();
                    classVisits.add(v);
                    this.classData.setVisits(classVisits);
                    break;
                }
            }
        }
        // Rebinding lets updateActionButton decide on the check-in button from the visit just
        // found.
        bindClassDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onVisitsError(Exception exception) {
        // no error message is shown when the visits can't be loaded
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onError(Exception exception) {
        // Logged under the same event name as the booking result in onClientsAdded, with the class
        // id, the waitlist availability and the error message.
        Map<String, String> data = new HashMap<String, String>();
        data.put("classID", String.valueOf(classData.getId()));
        data.put("isWaitList", String.valueOf(classData.getIsWaitlistAvailable()));
        data.put("ErrorMessage", exception.getMessage());
        Analytics.getInstance().logEvent("AddClientsToClasses", data);

        // Network errors from Volley get the generic error dialog, while other exceptions show
        // their own message.
        if (exception instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();

            getDialogHelper().showErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();

            getDialogHelper().showErrorDialog(exception);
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

    @Override
    public void onWaitlistError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

    @Override
    public void onWaitlistLoaded(List<WaitlistEntry> waitlist) {
        for (WaitlistEntry w : waitlist) {
            // The first waitlist entry for this class is attached; if none matches, the current
            // entry is kept.
            if (w.getClassID().equals(classData.getId())) {
                classData.setWaitlistEntry(w);
                break;
            }
        }
        bindClassDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onClassScheduleLoaded(ClassSchedule data) {

    }

    @Override
    public Map<String, Object> saveState() {
        Map<String, Object> state = new HashMap<>();
        // The presenter is stored under its runtime class's simple name. restoreState reads it
        // back under ClassBookingPresenter's simple name, so the two keys match only while the
        // stored object is exactly a ClassBookingPresenter.
        state.put(presenter.getClass().getSimpleName(), presenter);
        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> data) {
        // The restored presenter replaces the current one, and onCreate then keeps it instead of
        // creating a new one.
        presenter = (ClassBookingPresenter) data.get(ClassBookingPresenter.class.getSimpleName());
    }
}

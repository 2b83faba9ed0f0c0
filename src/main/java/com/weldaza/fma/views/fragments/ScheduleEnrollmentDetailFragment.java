/*
 * Shows one class schedule's details and lets the user book it, add it to the device calendar, or
 * share it. onCreate reads the schedule from the arguments or the saved state and creates the
 * EnrollmentPresenter. onResume binds the views, restarts the presenter and may start an automatic
 * sign-up, and onPause stops the presenter again. Booking results come back through the listener
 * callbacks such as onEnrolled and onPaymentOptionsRequired. The login, calendar and location
 * flows return through onActivityResult and onRequestPermissionsResult, and they pass data through
 * the fragment's arguments bundle, including a pop flag that the next onResume consumes.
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
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.booking.EnrollmentPresenter;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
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

import java.util.HashMap;
import java.util.Map;

/**
 * This Fragment receives a {@link ClassSchedule} and displays some basic booking info to the user.
 */
public class ScheduleEnrollmentDetailFragment extends BaseFragment implements
        EnrollmentPresenter.EnrollmentListener, AppointmentBookingContract.BookingStateListener {

    /**
     * Created in onCreateView; bindClassDetails fills it with the schedule and gym settings, and
     * setEnabledState toggles its profile views.
     */
    private ClassDetailBinder binder;

    private TextView classDetailView;
    private Button classButton;
    /**
     * The schedule being shown. It comes from the arguments on first creation and is replaced by
     * the saved copy whenever savedInstanceState is present.
     */
    private ClassSchedule enrollment;
    private GymSessionManager sessionManager;
    private EnrollmentPresenter presenter;
    /**
     * Set from the auto-sign-up argument, or in onResume when the activity's selected section is
     * 4095. While true, onResume calls bookClass, and onPaymentOptionsRequired shows an error
     * instead of opening the purchase screen.
     */
    private boolean autoSignUp = false;
    /**
     * Makes sure an automatic sign-up calls bookClass only once, even though onResume runs again
     * after every pause.
     */
    private boolean autoSignUpStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both keys are removed after reading, so the arguments only supply the schedule and
        // auto-sign-up flag once; later recreations rely on savedInstanceState instead.
        if (args != null && args.containsKey("ScheduleEnrollmentDetail.ARG_ENROLLMENT")) {
            enrollment = args.getParcelable("ScheduleEnrollmentDetail.ARG_ENROLLMENT");
            args.remove("ScheduleEnrollmentDetail.ARG_ENROLLMENT");
            autoSignUp = args.getBoolean("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP");
            args.remove("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP");
        }

        // A saved schedule overrides the one from the arguments, because it reflects the last
        // state of this fragment.
        if (savedInstanceState != null) {
            enrollment = savedInstanceState.getParcelable("ScheduleEnrollmentDetail.SAVED_ENROLLMENT");
        }

        sessionManager = getApp().getDataManager();

        // A presenter already set through restoreState is kept and only a missing one is created,
        // so an enrollment in progress survives recreation.
        if (presenter == null) {
            presenter = new EnrollmentPresenter(this, getApp().getDataManager(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schedule_enrollment_detail, container, false);

        // The binder works on views inside this root, so it must be created before
        // bindClassDetails runs in onResume.
        binder = new ClassDetailBinder(this, root);

        classDetailView = (TextView) root.findViewById(R.id.class_detail);
        classButton = (Button) root.findViewById(R.id.class_button);
        // The detail text sits on the classDetailTextBackground color at 80% opacity.
        root.findViewById(R.id.class_detail_background)
                .setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(ContextCompat.getColor(getActivity(),
                        R.color.classDetailTextBackground), 0.8f)));

        // The cast requires the host to be MainNavigationActivity; the same assumption appears in
        // every lifecycle method below.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();

        // Installs a custom action bar layout, and the share button is looked up inside it.
        activity.setActionBarTitleResId(R.layout.schedule_detail_custom_navigation);

        View customNavigation = activity.getActionBarCustomView();
        IconTextView shareButton = (IconTextView) customNavigation.findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEnrollment();
            }
        });

        ButtonStyler.applyButtonTheme(classButton, ContextCompat.getColor(getContext(),
                R.color.successAction));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle fragmentArguments = getArguments();
        // The pop flag is set by onRequestPermissionsResult when calendar or location permission
        // is denied. It is removed so it acts once, and the method returns early whether it is
        // true or false, skipping binding and the presenter start.
        if (fragmentArguments != null && fragmentArguments.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean popFragment = fragmentArguments.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            fragmentArguments.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");

            if (popFragment) {
                ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
            }

            return;
        }

        sessionManager = getApp().getDataManager();
        // The presenter is restarted and given this fragment as listener on every resume, pairing
        // with presenter.onStop in onPause.
        presenter.onStart();
        presenter.setListener(this);
        bindClassDetails();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.showActionBarCustomView();

        // If an enrollment request is still running, for example after a configuration change,
        // only the progress dialog is reshown; the outcome arrives later through the listener
        // callbacks, and auto sign-up is not evaluated.
        if (presenter.isLoading()) {
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
            return;
        } else if (activity.getSelectedSection() == 4095) {
            activity.setSelectedSectionValue(0);
            autoSignUp = true;
            autoSignUpStarted = false;
        }

        // Example: when the fragment is opened with the auto-sign-up argument set, the first
        // onResume books and sets autoSignUpStarted, so a later resume does not book again.
        if (autoSignUp && !autoSignUpStarted) {
            autoSignUpStarted = true;
            bookClass();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dropped whenever the fragment pauses; onResume shows it again
        // while the presenter is still loading.
        getDialogHelper().dismissProgressDialog();
        presenter.onStop();
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads this copy back and prefers it over the arguments.
        outState.putParcelable("ScheduleEnrollmentDetail.SAVED_ENROLLMENT", enrollment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // 47806 is the request code used by bookClass for authentication. Only an OK result
        // refreshes the drawer and retries the booking; other results are ignored and the
        // superclass is not called.
        if (requestCode == 47806 && resultCode == Activity.RESULT_OK) {
            activity.refreshDrawerMenu();
            bookClass();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 171 is the location request made from the booking dialog in onEnrolled, and 273 is the
        // calendar request made by checkCalendarPermission.
        switch (requestCode) {
            case 171:
                // Granting location sends the geofence registration broadcast. Denying it stores
                // the pop flag, so the next onResume pops this fragment.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendGeofenceBroadcast();
                } else {
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                        setArguments(arguments);
                    }
                    arguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                break;
            case 273:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries with the schedule that checkCalendarPermission stored in the
                    // arguments before asking.
                    checkCalendarPermission((ClassSchedule) getArguments()
                            .getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT"));
                } else {
                    Bundle arguments = getArguments();

                    if (arguments == null) {
                        arguments = new Bundle();
                        setArguments(arguments);
                    }

                    arguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                return;
        }

        // Reached for code 171, because that case breaks while 273 returns, and for any other
        // request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void shareEnrollment() {
        ShareHelper.createShareIntentForSchedule(getActivity(), sessionManager, enrollment);
    }

    private void bindClassDetails() {
        // Gym settings come from the singleton session manager, not from the sessionManager field.
        final GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();

        binder.bindSchedule(enrollment, settings);

        ClassDescription classDescription = enrollment.getClassDescription();

        // A null availability counts as unavailable, which disables the button and the details
        // below.
        boolean isAvailable = enrollment.getIsAvailable() != null && enrollment.getIsAvailable();

        SpannableStringBuilder detailBuilder = new SpannableStringBuilder();

        // The text is built as location, prerequisites, then description. Example with all three:
        // "Location\n\nPrerequisites\nX\n\nDescription\nY".
        Location location = enrollment.getLocation();
        if (location != null) {
            detailBuilder.append(Html.fromHtml(getString(R.string.class_location, location.getName())))
                    .append("\n");
        }

        // Prerequisites are only added when something precedes them, so they are omitted when the
        // location is missing, even if the prerequisite text is not blank.
        if (detailBuilder.length() > 0 && classDescription != null && !StringUtils
                .isBlank(classDescription.getPrereq())) {
            detailBuilder.append("\n");
            detailBuilder.append(Html.fromHtml(String.format("<b>%1$s</b>",
                    getString(R.string.prerequisiteNotesTitle))));
            detailBuilder.append("\n");
            detailBuilder.append(Html.fromHtml(classDescription.getPrereq()));
            detailBuilder.append("\n");
        }

        // Adds the blank line that separates the earlier sections from the description.
        if (detailBuilder.length() > 0) {
            detailBuilder.append("\n");
        }

        if (classDescription != null && !StringUtils.isBlank(classDescription.getDescription())) {
            detailBuilder.append(Html.fromHtml(String.format("<b>%1$s</b>",
                    getString(R.string.classDescriptionTitle))));
            detailBuilder.append("\n");
            detailBuilder.append(Html.fromHtml(classDescription.getDescription()));

            // Link movement is set only when there is a description, making links in its HTML
            // tappable.
            classDetailView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        classDetailView.setText(detailBuilder);

        // configureBookButton enables the button from availability; setEnabledState then applies
        // the same availability to the binder's profile views and the detail text.
        configureBookButton(enrollment);
        setEnabledState(isAvailable);
    }

    private void setEnabledState(boolean isBookable) {
        binder.setProfileEnabled(isBookable);
        classDetailView.setEnabled(isBookable);
        classButton.setEnabled(isBookable);
    }

    /**
     * Picks one of three button modes from the gym settings: workshop booking when sign-up is
     * allowed, otherwise add to calendar unless it is disabled, otherwise the button is hidden.
     * Null settings flags count as false.
     */
    private void configureBookButton(final ClassSchedule schedule) {
        final GymSettings settings = GymSessionManager.getInstance().getGymInfo().getSettings();
        final boolean allowSignUp = settings.isAllowWorkshopsSignUp() != null && settings
                .isAllowWorkshopsSignUp();

        boolean isBookable = schedule.getIsAvailable() != null && schedule.getIsAvailable();

        boolean addToCalendarDisabled = settings.getDisableAddToCalendar() != null && settings
                .getDisableAddToCalendar();

        classButton.setEnabled(isBookable);
        classButton.setVisibility(View.VISIBLE);
        if (allowSignUp) {
            classButton.setText(R.string.enrollment_book_workshop);
            classButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookClass();
                }
            });
        } else if (!addToCalendarDisabled) {
            classButton.setText(R.string.class_add_to_calendar);
            classButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCalendar(schedule);
                }
            });
        } else {
            classButton.setVisibility(View.GONE);
        }
    }

    /**
     * Add the given {@link ClassSchedule} to the user's Calendar. Check if the proper permission is
     * granted before doing so.
     *
     * @param enrollment The ClassSchedule to add to the user's default calendar.
     */
    protected void addToCalendar(ClassSchedule enrollment) {
        // Always goes through the permission check, which adds the event right away when
        // permission is already granted.
        checkCalendarPermission(enrollment);
    }

    /**
     * This is called when the book button is pressed and at the end of an authentication task. If
     * the client has to log in first, launch the login activity; otherwise book the class.
     */
    protected void bookClass() {
        // When isAnonymous() is true, authentication is opened with code 47806. An OK result comes
        // back through onActivityResult, which calls this method again.
        if (sessionManager.isAnonymous()) {
            Navigator.openAuthenticationForFragmentResult(this, 47806);
        } else {
            // Book class.
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

            // The client id is read after the anonymous check, so it belongs to a logged-in
            // session.
            String clientId = sessionManager.getClientId();

            // Read the email confirmation preference.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String skip_email_confirmation = getString(R.string.preference_key_email_confirmation);
            // The preference defaults to true when unset, and its value is passed to the presenter
            // as the send-email flag.
            boolean sendEmail = sharedPreferences.getBoolean(skip_email_confirmation, true);

            presenter.enrollInClass(clientId, enrollment, sendEmail);
        }
    }

    /**
     * Checks if the user has granted the Calendar permission. If not, prompt the user to grant the
     * permission. If the permission has already been granted, just add the enrollment to the user's
     * calendar.
     *
     * @param enrollment The ClassSchedule to add to the user's default calendar.
     */
    private void checkCalendarPermission(final ClassSchedule enrollment) {
        // When permission is missing, the schedule is parked in the arguments under
        // CalendarHelper.SAVED_PERMISSION_OBJECT, so that request 273 can find it in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }

            arguments.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", enrollment);

            // When a rationale is due, the permission request is made only after the rationale
            // dialog is dismissed.
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_CALENDAR)) {

                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar,
                        getString(R.string.app_name));
                getDialogHelper().showPermissionRationale(title, message, FontAwesomeIcons.fa_calendar,
                        R.color.primaryAction, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                                        273);
                            }
                        });
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                        273);
            }
        } else {
            // With permission granted the event is added, and the helper's click listener pops
            // this fragment.
            CalendarHelper.addToCalendar(getActivity(), enrollment,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pop this Fragment off the backstack.
                            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                            activity.popBackStackAndRefresh();
                        }
                    });
        }
    }

    /**
     * Broadcasts a request to register the gym's geofence.
     */
    private void sendGeofenceBroadcast() {
        Intent registerGeofenceBroadcast = new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION);
        getActivity().sendBroadcast(registerGeofenceBroadcast);
    }

    @Override
    public void onEnrolled(ClassSchedule enrollment,
                           AddClientsToEnrollmentsResponse addClientsResponse) {
        // The geofence registration broadcast is sent after every successful booking, before the
        // user chooses anything in the dialog.
        getDialogHelper().dismissProgressDialog();
        Intent registerGeofenceBroadcast = new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION);
        getActivity().sendBroadcast(registerGeofenceBroadcast);

        // The class name comes from the first enrollment in the response, so the response must
        // contain at least one enrollment.
        final ClassSchedule enrolledClass = addClientsResponse.getEnrollments().get(0);

        String message = getString(R.string.enrollment_booked_success, enrolledClass.getClassDescription()
                .getName());

        String description = getString(R.string.booking_add_reminder);

        // DialogHelper maps the three texts to dialog buttons: close, the add-reminder text, and a
        // null third text.
        SparseArray<CharSequence> buttonTextMappings = DialogHelper.buildButtonTexts((CharSequence) getString(R.string
                        .close), (CharSequence) description,
                (CharSequence) null);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The default case falls into the negative case, so close and any unexpected
                // button only dismiss the dialog.
                switch (which) {
                    default:
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                    case DialogInterface.BUTTON_POSITIVE: // Add to calendar
                        addToCalendar(enrolledClass);
                        break;

                    case DialogInterface.BUTTON_NEUTRAL: // Enable geofence
                        // Without location permission, a rationale or a direct request with code
                        // 171 follows, and onRequestPermissionsResult handles the answer. With the
                        // permission already granted, the broadcast is sent and this fragment is
                        // popped at once.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {

                            if (shouldShowRequestPermissionRationale(Manifest.permission
                                    .ACCESS_FINE_LOCATION)) {
                                String title = getString(R.string.permissions_request_title);
                                String message = getString(R.string.permissions_request_location,
                                        getString(R.string.app_name));
                                getDialogHelper().showPermissionRationale(title, message, FontAwesomeIcons
                                        .fa_location_arrow, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        requestPermissions(new String[]{Manifest.permission
                                                        .ACCESS_FINE_LOCATION},
                                                171);
                                    }
                                });
                            } else {
                                requestPermissions(new String[]{
                                                Manifest.permission
                                                        .ACCESS_FINE_LOCATION},
                                        171);
                            }
                        } else {
                            sendGeofenceBroadcast();

                            // Pop this Fragment off the backstack.
                            MainNavigationActivity activity = (MainNavigationActivity)
                                    getActivity();
                            activity.popBackStackAndRefresh();
                        }
                        break;
                }
            }
        };

        // Passed to showChoiceDialog as a dismiss listener. It shares this fragment's enrollment
        // field rather than enrolledClass.
        DialogInterface.OnDismissListener onShareClickListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareEnrollment();
            }
        };

        getDialogHelper().showChoiceDialog(null, message, buttonTextMappings, onClickListener, onShareClickListener);
    }

    @Override
    public void onPaymentOptionsRequired(ClassSchedule schedule) {
        // The purchase screen is used only when gym info and settings exist, the buy-services tab
        // is enabled, and this is not an automatic sign-up; every other case shows the
        // no-payment-options error.
        getDialogHelper().dismissProgressDialog();

        boolean isServicesTabEnabled = false;
        GymSessionManager sessionManager = GymSessionManager.getInstance();
        GymSettings settings = null;
        if (sessionManager.getGymInfo() != null) {
            settings = sessionManager.getGymInfo().getSettings();
        }
        if (settings != null) {
            isServicesTabEnabled = settings.getEnableBuyServicesTab();
        }

        if (isServicesTabEnabled && !autoSignUp) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("BuyServicesFragment.ARG_ENROLLMENT", schedule);
            // The schedule goes in under BuyServicesFragment.ARG_ENROLLMENT, and Navigator chooses
            // the fragment using the app's force-web-payments flag.
            Fragment fragment = Navigator.newFragmentForArguments(bundle, getApp().isForceWebPayments());
            ((MainNavigationActivity) getActivity()).replaceContentFragment(fragment);
        } else {
            String noPaymentMessage = Application.getInstance().getString(R.string.class_error_no_payment_options);
            UserMessageException exception = new UserMessageException(noPaymentMessage);
            getDialogHelper().showErrorDialog(exception);
        }
    }

    @Override
    public void onError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        // A null exception falls back to the generic error dialog.
        if (exception != null) {
            getDialogHelper().showErrorDialog(exception);
        } else {
            getDialogHelper().showErrorDialog();
        }
    }

    @Override
    public void onProceed() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showProceedMessage();
    }

    @Override
    public void onComplete() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showCompletedMessage();
    }

    @Override
    public Map<String, Object> saveState() {
        // The presenter is stored under the simple name of its runtime class, and restoreState
        // looks it up by name.
        Map<String, Object> state = new HashMap<String, Object>();
        state.put(presenter.getClass().getSimpleName(), presenter);
        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> state) {
        // A missing entry leaves presenter null; if onCreate runs afterwards, it then builds a new
        // presenter.
        presenter = (EnrollmentPresenter) state.get(EnrollmentPresenter.class.getSimpleName());
    }
}

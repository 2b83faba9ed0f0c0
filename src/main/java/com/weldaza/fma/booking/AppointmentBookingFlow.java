/*
 * Books, cancels and fetches session times for appointments on top of the base flow's client
 * checks. Each action is a network request whose callbacks clear its field, reset the loading flag
 * and report to the AppointmentListener. Booking runs in stages: bookSession builds the resources
 * request and starts the client load. The base flow then calls onReadyToBook, which sends that
 * request, and the resources response picks a resource and sends the booking. Cancelling and
 * loading times are separate from that chain, and each one first cancels any earlier request of
 * its own kind. Booking and cancel responses are logged to analytics together with their
 * parameters and API status.
 */
package com.weldaza.fma.booking;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request.AddOrUpdateAppointmentsRequest;
import com.weldaza.fma.api.request.GetActiveSessionTimesRequest;
import com.weldaza.fma.api.request.GetResourcesRequest;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.myfirstgym.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentBookingFlow extends AbstractBookingFlow<AddOrUpdateAppointmentsResponse, AppointmentBookingFlow.AppointmentListener> {

    /**
     * Holds the AddOrUpdateAppointments cancel request in flight. Each callback clears it.
     */
    private AddOrUpdateAppointmentsRequest cancelRequest;
    /**
     * The booking request in flight; both of its callbacks set it back to null.
     */
    private AddOrUpdateAppointmentsRequest bookRequest;
    /**
     * Built by bookSession but sent only from onReadyToBook, so it stays set until its response or
     * error arrives.
     */
    private GetResourcesRequest resourcesRequest;
    private GetActiveSessionTimesRequest sessionTimesRequest;

    public AppointmentBookingFlow(Fragment host, GymSessionManager dataManager, AppointmentListener listener) {
        super(host, dataManager, listener);
    }

    @Override
    protected void onReadyToBook() {  
        // A null request means no booking is pending here, so the listener gets a retry message
        // instead of a booking.
        if (resourcesRequest != null) {
            setLoading(true);
            resourcesRequest.send();
        } else {
            setLoading(false);
            if (getListener() != null) {
                UserMessageException e = new UserMessageException(Application.getInstance().getString(R.string.retry));
                getListener().onError(e);
            }
        }
    }

    public void cancelAppointment(String clientId, Visit visit, Boolean isLateCancel) {
        sendCancelRequest(clientId, visit, isLateCancel);
    }

    private void sendCancelRequest(String clientId, final Visit visit, final Boolean isLateCancel) {
        // Volley does not deliver responses for a cancelled request, so only the newest cancel
        // reports back.
        if (cancelRequest != null) {
            cancelRequest.cancel();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // Email confirmation defaults to on when the preference has never been set.
        boolean sendEmailConfirmation = prefs.getBoolean(Application.getInstance()
                .getString(R.string.preference_key_email_confirmation), true);
        cancelRequest = new AddOrUpdateAppointmentsRequest(clientId, visit.getAppointmentID(), isLateCancel,
                sendEmailConfirmation,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onCancelError(error);
                        }
                    }
                }, new Response.Listener<AddOrUpdateAppointmentsResponse>() {
                    @Override
                    public void onResponse(AddOrUpdateAppointmentsResponse response) {
                        cancelRequest = null;
                        setLoading(false);
                        // Parameters are gathered on both the success and failure paths and logged
                        // once at the end.
                        Map<String, String> params = new HashMap<>();
                        params.put("appointmentID", String.valueOf(visit.getAppointmentID()));
                        params.put("isLateCancel", String.valueOf(isLateCancel));
                        params.put("API response Status", response.getStatus());
                        if (response.isSuccess()) {
                            if (getListener() != null) {
                                getListener().onAppointmentCancelled(response.getAppointment());
                            }
                        } else {
                            // The response maps its failure to a string resource, and each case
                            // below fills that resource's placeholders.
                            int messageRes = response.getHumanizedMessageResource();
                            // Prefers the session type name from the response's appointment and
                            // falls back to the visit's own name.
                            String sessionName;
                            if (response.getAppointment() != null && response.getAppointment().getSessionType() != null) {
                                sessionName = response.getAppointment().getSessionType().getName();
                            } else {
                                sessionName = visit.getName();
                            }

                            // A resource matched by no case leaves this empty, which is reported
                            // as a cancel error carrying a null exception; the late-cancel case
                            // sets it to null so nothing more is reported.
                            String userMessage = "";
                            switch (messageRes) {
                                case R.string.class_error_client_already_booked:
                                    userMessage = Application.getInstance().getString(messageRes);
                                    break;
                                case R.string.appointment_no_payment:
                                    userMessage = Application.getInstance().getString(messageRes, sessionName);
                                    break;
                                case R.string.appointment_late_cancel_no_visits:
                                    // The gym contact's title names the business in the message,
                                    // with the app name used when gym info or its contact is
                                    // missing.
                                    String name = (GymSessionManager.getInstance().getGymInfo() != null &&
                                            GymSessionManager.getInstance().getGymInfo().getContact() != null) ?
                                            GymSessionManager.getInstance().getGymInfo().getContact().getTitle() :
                                            Application.getInstance().getString(R.string.app_name);
                                    userMessage = Application.getInstance().getString(R.string.appointment_late_cancel_no_visits,
                                            sessionName, name);
                                    break;
                                case R.string.appointment_error_default:
                                    userMessage = Application.getInstance().getString(messageRes, sessionName,
                                            response.getErrorString());
                                    break;
                                case R.string.appointment_invalid_time:
                                    userMessage = Application.getInstance().getString(messageRes);
                                    break;
                                // The listener gets onLateCancelWarning instead of a cancel error
                                // for this case.
                                case R.string.appointment_late_cancel_warning_msg:
                                    if (getListener() != null) {
                                        getListener().onLateCancelWarning();
                                    }
                                    userMessage = null;
                                    break;
                            }
                            if (userMessage != null) {
                                params.put("ErrorMessage", userMessage);
                                UserMessageException exception = (StringUtils.isBlank(userMessage))
                                        ? null : new UserMessageException(userMessage);
                                if (getListener() != null) {
                                    getListener().onCancelError(exception);
                                }
                            }
                        }
                        Analytics.getInstance().logEvent("AddOrUpdateAppointmentsCancel", params);
                    }
                });
        setLoading(true);
        cancelRequest.send();
    }

    /**
     * Asks for the active start times of the item's session type between its start and its
     * bookable end.
     */
    public void loadSessionTimes(ScheduleItem item) {
        if (sessionTimesRequest != null) {
            sessionTimesRequest.cancel();
        }
        Integer sessionTypeId = item.getSessionType().getId();
        Date minStartTime = item.getStartDateTime();
        Date maxStartTime = item.getBookableEndDateTime();
        sessionTimesRequest = new GetActiveSessionTimesRequest(sessionTypeId, minStartTime, maxStartTime,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sessionTimesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onSessionTimesError(error);
                        }
                    }
                }, new Response.Listener<GetActiveSessionTimesResponse>() {
            @Override
            public void onResponse(GetActiveSessionTimesResponse response) {
                    sessionTimesRequest = null;
                    setLoading(false);
                    if (getListener() != null) {
                        getListener().onSessionTimesLoaded(response.getTimes());
                    }
                }
            });
        // The loading flag stays on until either callback below clears it.
        setLoading(true);
        sessionTimesRequest.send();
    }

    /**
     * Called only from the resources response, with the first resource found or null.
     */
    private void createAppointment(final String clientId, final ScheduleItem item, 
                                   Integer resourceId, final Date startDateTime, final String notes) {
        final Long staffId = item.getStaff().getId();
        final Integer sessionTypeId = item.getSessionType().getId();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        boolean sendEmailConfirmation = prefs.getBoolean(Application.getInstance()
                .getString(R.string.preference_key_email_confirmation), true);
        // Uses the item's location when present, otherwise the location id from getContact.
        Integer appLocationID = (item.getLocation() != null) ? item.getLocation().getId() :
                Integer.valueOf(GymSessionManager.getInstance(Application.getInstance()).getContact().getLocationid());

        // Uses its own field, so a pending cancel is left untouched.
        bookRequest = new AddOrUpdateAppointmentsRequest(clientId, appLocationID, staffId, resourceId, sessionTypeId, startDateTime, 
                notes, sendEmailConfirmation, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error listener sets the field back to null and reports through the
                    // inherited onError, not a cancel callback.
                    bookRequest = null;
                    setLoading(false);
                    if (getListener() != null) {
                        getListener().onError(error);
                    }
                }
            }, new Response.Listener<AddOrUpdateAppointmentsResponse>() {
            @Override
            public void onResponse(AddOrUpdateAppointmentsResponse response) {
                    bookRequest = null;
                    // The loading flag set by onReadyToBook ends here, since the resources step
                    // leaves it on.
                    setLoading(false);

                    Map<String, String> params = new HashMap<>();
                    params.put("staffID", String.valueOf(staffId));
                    params.put("sessionTypeID", String.valueOf(sessionTypeId));
                    params.put("startDateTime", startDateTime.toString());
                    params.put("API response Status", response.getStatus());
                    if (response.isSuccess()) {
                        if (getListener() != null) {
                            getListener().onAppointmentBooked(response.getAppointment());
                        }
                    } else {
                        params.put("ErrorMessage", response.getMessage());
                        int messageRes = response.getHumanizedMessageResource();
                        // A missing payment is not shown as an error; a local Appointment is built
                        // from the item, the chosen time and the notes so that the listener can
                        // start payment for it.
                        if (messageRes == R.string.appointment_no_payment) {
                            //trigger payment flow
                            if (getListener() != null) {
                                Appointment appointment = new Appointment();
                                appointment.setSessionType(item.getSessionType());
                                appointment.setStaff(item.getStaff());
                                appointment.setStartDateTime(startDateTime);
                                appointment.setNotes(notes);
                                appointment.setLocation(item.getLocation());
                                if (getListener() != null) {
                                    getListener().onPaymentRequired(appointment);
                                }
                            }

                        } else {
                            // Only the default error takes placeholders, filled with the session
                            // type name (empty if absent) and the server's error string; other
                            // resources are shown as is.
                            String userMessage;
                            if (messageRes == R.string.appointment_error_default) {
                                String itemName = "";
                                if (response.getAppointment() != null && response.getAppointment().getSessionType() != null) {
                                    itemName = response.getAppointment().getSessionType().getName();
                                }
                                userMessage = Application.getInstance().getString(R.string.appointment_error_default,
                                        itemName, response.getErrorString());
                            } else if (messageRes == R.string.appointment_invalid_time) {
                                userMessage = Application.getInstance().getString(R.string.appointment_invalid_time);
                            } else {
                                userMessage = Application.getInstance().getString(messageRes);
                            }
                            if (getListener() != null) {
                                getListener().onError(new UserMessageException(userMessage));
                            }
                        }
                    }
                    // Logged for every booking response, successful or not; the error path sends
                    // no analytics.
                    Analytics.getInstance().logEvent("AddOrUpdateAppointments", params);
                }
            });
        setLoading(true);
        bookRequest.send();
    }

    /** Prepares the resources request and starts loading the client; the request is sent once booking can proceed. **/
    public void bookSession(String clientId, final ScheduleItem item, final Date date,
                            final String notes) {
        // The resources request must exist before startLoad, because onReadyToBook sends it or
        // reports a retry error when it is null.
        loadResources(clientId, item, date, notes);
        startLoad();
    }

    private void loadResources(final String clientId, final ScheduleItem item, final Date date, final String notes) {
        Integer sessionTypeId = item.getSessionType().getId();
        Date endDateTime = item.getEndDateTime();
        Date endDate;
        // Without a default length the item's own end time is used. With a default of 45 minutes,
        // a 10:00 start gives 45 × 60000 = 2,700,000 ms later, an end of 10:45.
        if (item.getSessionType().getDefaultTimeLength() != null) {
            //end time is the chosen start plus the session type's default length in minutes
            long endTime = date.getTime() + item.getSessionType().getDefaultTimeLength() * 60000;
            endDate = new Date(endTime);
        } else {
            endDate = endDateTime;
        }
        resourcesRequest = new GetResourcesRequest(date, endDate, sessionTypeId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resourcesRequest = null;
                setLoading(false);
                if (getListener() != null) {
                    getListener().onError(error);
                }
            }
        }, new Response.Listener<GetResourcesResponse>() {
            @Override
            public void onResponse(GetResourcesResponse response) {
                // Clearing the field before booking means a later onReadyToBook call finds no
                // request to send; the loading flag is left on, since the booking continues the
                // same operation.
                resourcesRequest = null;
                Integer resourceId = null;
                // The first listed resource is used; an empty list books with a null resource id.
                if (response.getResources().size() > 0) {
                    resourceId = response.getResources().get(0).getId();
                }
                createAppointment(clientId, item, resourceId, date, notes);
            }
        });
    }

    /**
     * Cancels end in onAppointmentCancelled, onCancelError or onLateCancelWarning; bookings end in
     * onAppointmentBooked, onPaymentRequired or the inherited onError.
     */
    public interface AppointmentListener extends AbstractBookingFlow.FlowListener {
        public void onLateCancelWarning();
        public void onAppointmentCancelled(Appointment appointment);
        public void onCancelError(Exception error);
        public void onSessionTimesLoaded(List<Time> times);
        public void onSessionTimesError(Exception error);
        public void onAppointmentBooked(Appointment appointment);
        public void onPaymentRequired(Appointment appointment);
    }
}

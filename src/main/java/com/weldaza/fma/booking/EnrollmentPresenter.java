/*
 * Enrolls a client in a whole class schedule in two steps. enrollInClass picks the enrollment
 * start and builds the request through addEnrollment, which calls startLoad; onReadyToBook then
 * sends it. Each response received is logged to analytics and mapped to onEnrolled, to
 * onPaymentOptionsRequired, or to onError with a user message.
 */
package com.weldaza.fma.booking;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request.AddClientsToEnrollmentsRequest;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.myfirstgym.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EnrollmentPresenter extends AbstractBookingFlow<AddClientsToEnrollmentsResponse, EnrollmentPresenter.EnrollmentListener> {
    private AddClientsToEnrollmentsRequest enrollmentRequest;

    public EnrollmentPresenter(Fragment fragment, GymSessionManager gymSessionManager, EnrollmentListener listener) {
        super(fragment, gymSessionManager, listener);
    }


    /**
     * Sends the stored request and raises the loading flag only when there is one. Both callbacks
     * clear the field, so a repeated call after completion reports the retry message.
     */
    @Override
    protected void onReadyToBook() {
        if (enrollmentRequest != null) {
            setLoading(true);
            enrollmentRequest.send();
        } else {
            setLoading(false);

            // Nothing queued to send
            if (getListener() != null) {
                Exception ex = new UserMessageException(Application.getInstance().getString(R.string.retry));
                getListener().onError(ex);
            }
        }
    }

    /**
     * Passes a null start when the schedule has not begun yet, and the current time otherwise. For
     * example, a schedule starting next week gets null, and one that began last month gets now.
     */
    public void enrollInClass(String clientId, final ClassSchedule schedule, boolean emailConfirmation) {

        Date startDateTime;
        Calendar currentDate = Calendar.getInstance();
        Calendar classStartDate = Calendar.getInstance();
        classStartDate.setTime(schedule.getStartDate());

        startDateTime = currentDate.getTime();

        if (currentDate.before(classStartDate)) {
            addEnrollment(clientId, schedule, null, emailConfirmation);
        } else {
            addEnrollment(clientId, schedule, startDateTime, emailConfirmation);
        }
    }

    /**
     * Stores the request for onReadyToBook and calls startLoad instead of sending. A network error
     * reaches onError with a null exception.
     */
    protected void addEnrollment(String clientId, final ClassSchedule schedule, Date startDateTime, boolean emailConfirmation) {

        enrollmentRequest = new AddClientsToEnrollmentsRequest(clientId,
                schedule.getId(),
                startDateTime,
                emailConfirmation,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoading(false);
                        enrollmentRequest = null;
                        if (getListener() != null) {
                            getListener().onError((Exception) null);
                        }
                    }
                },
                new Response.Listener<AddClientsToEnrollmentsResponse>() {

                    public void handleEnrollmentResponse(AddClientsToEnrollmentsResponse resp) {
                        enrollmentRequest = null;
                        setLoading(false);

                        Map<String, String> eventParams = new HashMap<String, String>();
                        eventParams.put("classScheduleID", "" + schedule.getId());
                        eventParams.put("API response Status", resp.getStatus());

                        if(resp.isSuccess()) {
                            if(getListener() != null) {
                                getListener().onEnrolled(schedule, resp);
                            }
                        }else{
                            // A no-payment-options refusal goes to onPaymentOptionsRequired with
                            // the schedule. Other failures show the humanized message, or, when it
                            // is the empty-message resource, the merged server errors inside the
                            // signup-error text.
                            int messageResource = resp.getHumanizedMessageResource();
                            if (messageResource == R.string.class_error_no_payment_options) {
                                if(getListener() != null) {
                                    getListener().onPaymentOptionsRequired(schedule);
                                }
                            } else {
                                String errorMessage = "";
                                if (messageResource != R.string.empty_message) {
                                    errorMessage = Application.getInstance().getString(messageResource);
                                } else {
                                    errorMessage = Application.getInstance().getString(R.string.class_signup_error_message, resp.getMergedErrorMessages());
                                }

                                if(getListener() != null) {
                                    getListener().onError(new UserMessageException(errorMessage));
                                }
                            }
                            // The merged server errors are logged on every failure, including the
                            // payment case.
                            eventParams.put("ErrorMessage", resp.getMergedErrorMessages());

                        }

                        Analytics.getInstance().logEvent("AddClientsToEnrollments", eventParams);

                    }

                    @Override
                    public void onResponse(AddClientsToEnrollmentsResponse response) {
                        handleEnrollmentResponse(response);
                    }
                }

        );

        startLoad();
    }

    public interface EnrollmentListener extends AbstractBookingFlow.FlowListener {
        void onPaymentOptionsRequired(ClassSchedule classSchedule);

        void onEnrolled(ClassSchedule schedule, AddClientsToEnrollmentsResponse resp);
    }
}

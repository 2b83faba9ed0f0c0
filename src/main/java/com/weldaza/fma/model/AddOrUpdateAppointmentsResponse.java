/*
 * Wraps the single appointment returned when an appointment is added or updated, and reads its
 * outcome. isSuccess requires both the base status and an appointment whose action is neither
 * failed nor none. getErrorString and getHumanizedMessageResource both read the appointment's
 * first message. The latter maps that message to a string resource by pattern.
 */
package com.weldaza.fma.model;

import com.weldaza.myfirstgym.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddOrUpdateAppointmentsResponse extends BaseMindBodyResponse {

    private Appointment appointment;

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    @Override
    public boolean isSuccess() {
        boolean isSuccess = super.isSuccess();

        if (!isSuccess) {
            return false;
        } else {
            // A missing appointment, or an action of failed or none, makes an otherwise successful
            // response count as a failure.
            return appointment != null && !(appointment.isActionFailed() || appointment.isActionNone());
        }
    }

    public String getErrorString() {
        // Returns "" rather than null when there is no appointment or it has no messages.
        return appointment != null && !appointment.getMessages().isEmpty() ? appointment.getMessages().get(0) : "";
    }

    @Override
    public int getHumanizedMessageResource() {
        String errorString = appointment != null && !appointment.getMessages().isEmpty() ? appointment.getMessages().get(0) : null;

        // Any message at all defaults to the generic appointment error. The superclass resource is
        // used only when there is no message.
        int errorResId = errorString != null ? R.string.appointment_error_default : super.getHumanizedMessageResource();
        if (errorString != null) {
            String clientAlreadyBookRegex = "(.*) Already booked (.*)";
            Pattern clientAlreadyBook = Pattern.compile(clientAlreadyBookRegex, Pattern.DOTALL);
            Matcher m = clientAlreadyBook.matcher(errorString);

            // The first matching pattern wins, so a message containing both "Needs payment" and
            // "Already booked" reports the payment error.
            if (Pattern.matches("(.*) Needs payment (.*)", errorString)) {
                errorResId = R.string.appointment_no_payment;
            } else if (m.matches()) {
                errorResId = R.string.class_error_client_already_booked;
            } else if (Pattern.matches("AppointmentScheduleID - The AppointmentScheduleID is required.", errorString)) {
                errorResId = R.string.appointment_invalid_time;
            } else if (Pattern.matches("(.*) Appointment is outside of cancelation window.", errorString)) {
                errorResId = R.string.appointment_late_cancel_warning_msg;
            } else if (Pattern.matches(".*Appointment has no associated visit.*", errorString)
                    || Pattern.matches(".*Consumer users may not cancel these type of appointments.*",
                            errorString)) {
                errorResId = R.string.appointment_late_cancel_no_visits;
            }
        }

        return errorResId;
    }

    @Override
    public String toString() {
        return "AddOrUpdateAppointmentsResponse [appointment=" + appointment + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + "]";
    }

}

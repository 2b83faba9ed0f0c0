/*
 * Holds the per-enrollment results of adding clients to enrollments and turns the failures into
 * readable output. getClassesWithFailedAction feeds both getMergedErrorMessages and
 * getHumanizedMessageResource. getHumanizedMessageResource maps the first failed enrollment's
 * first client message to a string resource through its own list of patterns. It falls back to the
 * superclass resource when nothing matches.
 */
package com.weldaza.fma.model;

import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToEnrollmentsResponse extends BaseMindBodyResponse {
    private List<ClassSchedule> enrollments;

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    public List<ClassSchedule> getClassesWithFailedAction() {
        List<ClassSchedule> failedClasses = new ArrayList<>();
        if (enrollments != null) {
            for (ClassSchedule cls : enrollments) {
                // Unlike AddClientsToClassesResponse, this filter does not check the response's
                // overall success.
                if (cls.hasFailedAction()) {
                    failedClasses.add(cls);
                }
            }
        }
        return failedClasses;
    }

    public String getMergedErrorMessages() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        StringBuilder sb = new StringBuilder();

        List<ClassSchedule> failedClasses = getClassesWithFailedAction();

        for (ClassSchedule cls : failedClasses) {
            if (cls.getStartDate() != null) {
                sb.append(df.format(cls.getStartDate()));
                sb.append(": ");
            }

            if (cls.getMessages() != null && cls.getMessages().size() > 0) {
                for (String msg : cls.getMessages()) {
                    sb.append(msg);
                    sb.append("\n");
                }
            }

            if (cls.getClients() != null && cls.getClients().size() > 0) {
                for (String msg : cls.getClients().get(0).getMessages()) {
                    sb.append(msg);
                    sb.append("\n");
                }
            }

        }

        // Collapses "\n\n" pairs left by messages that already end in a newline; for example,
        // "Full\n\n" becomes "Full\n".
        return sb.toString().replace("\n\n", "\n");
    }

    @Override
    public int getHumanizedMessageResource() {

        List<ClassSchedule> classesFailed = getClassesWithFailedAction();

        if (classesFailed != null && classesFailed.size() > 0) {
            ClassSchedule classRes = classesFailed.get(0);
            String errorString = null;

            // Only the first client's first message is used; enrollment-level messages are never
            // consulted for the humanized resource.
            if (classRes.getClients() != null && !classRes.getClients().isEmpty()
                    && !classRes.getClients().get(0).getMessages().isEmpty()) {
                errorString = classRes.getClients().get(0).getMessages().get(0);
            }

            if (errorString != null) {
                String clientAlreadyBookRegex = "Client is already booked at this time\n.*";
                // DOTALL lets the trailing ".*" cover any following lines after the "already
                // booked" first line.
                Pattern clientAlreadyBook = Pattern.compile(clientAlreadyBookRegex, Pattern.DOTALL);
                Matcher m = clientAlreadyBook.matcher(errorString);

                // These checks use Pattern.matches without DOTALL, so each "(.*)" stays within one
                // line and the whole message must fit. For example, "ClientID 5 has no available
                // payments for ClassID 9" matches here.
                if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", errorString)) {
                    return R.string.class_error_no_payment_options;
                } else if (Pattern
                        .matches("ClassID: (.*) - Client is outside scheduling window.",
                                errorString)
                        || Pattern
                                .matches(
                                        "Client is outside scheduling window.\n.*Client is outside scheduling window.\n.*",
                                        errorString)) {
                    return R.string.class_error_outside_schedule_window;
                } else if (Pattern
                        .matches(
                                "(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.",
                                errorString)) {
                    return R.string.class_error_client_dont_meet_prereqs;
                } else if (Pattern
                        .matches("(.*) in waitlist - Client is already in waitlist.", errorString)) {
                    return R.string.class_error_client_already_in_waitlist;
                } else if (Pattern
                        .matches(
                                "(.*)capacity has been reached.\n.* capacity has been reached.\n(.*)",
                                errorString)) {
                    return R.string.class_event_full;
                } else if (m.matches()) {
                    return R.string.class_error_client_already_booked;
                }
            }

        }

        return super.getHumanizedMessageResource();
    }

    @Override
    public String toString() {
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }

}

/*
 * Holds the per-class results of adding clients to classes and turns the failures into readable
 * output. getClassesWithFailedAction selects failed classes, and both getMergedErrorMessages and
 * getHumanizedMessageResource build on that list. getMergedErrorMessages joins every failure
 * message, with dates, into one text. getHumanizedMessageResource takes the first failure's first
 * message and maps it to a string resource through convertMessageToStringResource. That mapping is
 * static, so other responses can reuse it.
 */
package com.weldaza.fma.model;

import android.support.annotation.StringRes;

import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddClientsToClassesResponse extends BaseMindBodyResponse {

    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    public List<ClassData> getClassesWithFailedAction() {
        List<ClassData> failedClasses = new ArrayList<>();
        if (classes != null) {
            for (ClassData cls : classes) {
                // A class counts as failed only when the whole response is also unsuccessful. A
                // successful response therefore yields an empty list even if a class reports a
                // failed action.
                if (cls.hasFailedAction() && !isSuccess()) {
                    failedClasses.add(cls);
                }
            }
        }
        return failedClasses;
    }

    /**
     * Unlike the failed-action filter, this one ignores the response's overall success.
     */
    public List<ClassData> getClassesWithNeedsPaymentError() {
        List<ClassData> classesWithNeedsPaymentError = new ArrayList<>();
        if (classes != null) {
            for (ClassData cls : classes) {
                if (cls.hasNeedsPaymentError()) {
                    classesWithNeedsPaymentError.add(cls);
                }
            }
        }
        return classesWithNeedsPaymentError;
    }

    public String getMergedErrorMessages() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        StringBuilder sb = new StringBuilder();

        List<ClassData> failedClasses = getClassesWithFailedAction();

        // Each failed class contributes an optional short-date prefix, then its own messages, then
        // the first client's messages, one per line.
        for (ClassData cls : failedClasses) {
            if (cls.getStartDateTime() != null && !"".equals(cls.getStartDateTime())) {
                sb.append(df.format(cls.getStartDateTime()));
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

        // Collapses each "\n\n" pair into one, so a message that already ends in a newline does
        // not leave a blank line. Runs of three or more newlines are not fully collapsed:
        // "a\n\n\nb" becomes "a\n\nb".
        return sb.toString().replace("\n\n", "\n");
    }

    @Override
    public int getHumanizedMessageResource() {

        List<ClassData> classesFailed = getClassesWithFailedAction();

        // Only the first failed class is examined. Its first client's first message is preferred
        // over the class's own first message.
        ClassData classData = classesFailed.size() > 0 ? classesFailed.get(0) : null;
        String errorString = null;

        if (classData != null && classData.getClients() != null && !classData.getClients().isEmpty()
                && !classData.getClients().get(0).getMessages().isEmpty()) {
            errorString = classData.getClients().get(0).getMessages().get(0);
        } else if (classData != null && classData.getMessages() != null &&
                classData.getMessages().size() > 0) {
            errorString = classData.getMessages().get(0);
        }

        return convertMessageToStringResource(errorString);
    }

    @StringRes
    public static int convertMessageToStringResource(String errorString) {
        if (errorString != null) {
            String clientNeedsServiceRegex = ".*has no available payments.*";
            String clientNeedsServiceRegex2 = "Client needs a service(.*)";
            String schedulingWindowInfoTextRegex = "(.*)Client is outside scheduling window(.*)";
            String clientPrereqsNotMeetRegex = ".*Client does not meet the prereqs for this class.*";
            String clientAlreadyInWaitListRegex = ".*Client is already in waitlist.*";
            String conflictedScheduledAtHour = "Scheduling Hours conflict, could not book class";
            String clientAlreadyBookRegex = "Client is already booked at this time\n.*";

            int flags = Pattern.DOTALL;

            if (Pattern.compile(clientNeedsServiceRegex, flags).matcher(errorString).matches() ||  Pattern.compile(clientNeedsServiceRegex2, flags).matcher(errorString).matches() ) {
                return R.string.class_error_no_payment_options;
            } else if (Pattern.compile(schedulingWindowInfoTextRegex, flags)
                    .matcher(errorString).matches()) {
                return R.string.class_error_outside_schedule_window;
            } else if (Pattern.compile(clientPrereqsNotMeetRegex, flags)
                    .matcher(errorString).matches()) {
                return R.string.class_error_client_dont_meet_prereqs;
            } else if (Pattern.compile(clientAlreadyInWaitListRegex, flags)
                    .matcher(errorString).matches()) {
                return R.string.class_error_client_already_in_waitlist;
            } else if (Pattern.matches(conflictedScheduledAtHour, errorString)) {
                return R.string.class_error_outside_schedule_window;
            } else if (Pattern.compile(clientAlreadyBookRegex, Pattern.DOTALL)
                    .matcher(errorString).matches()) {
                return R.string.class_error_client_already_booked;
            }
        }

        // A null or unrecognized message maps to the empty-message resource, not to the superclass
        // default.
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "AddClientToClassResponse [classes=" + classes + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }

}

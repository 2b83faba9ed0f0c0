/*
 * Runs the class booking screens by sending one network request per user action and reporting each
 * outcome through a BookingListener callback. Each action stores its request in its own field and
 * raises the loading flag. The request's callbacks lower the flag and pass a result or an
 * Exception to the listener. Booking has two steps: addClientsToClasses stores its request and
 * calls startLoad, and onReadyToBook sends it later. buildSignupDates expands a repeat pattern
 * into start times, and enrollInDateRange filters queried classes against such a list through
 * matchesAnyDate before booking them.
 */
package com.weldaza.fma.booking;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request.AddClientsToClassesRequest;
import com.weldaza.fma.api.request.GetClassScheduleRequest;
import com.weldaza.fma.api.request.GetClassesRequest2;
import com.weldaza.fma.api.request.GetClientScheduleRequest;
import com.weldaza.fma.api.request.GetWaitlistEntriesRequest;
import com.weldaza.fma.api.request.OnlineCapacityCheckRequest;
import com.weldaza.fma.api.request.RemoveClientsFromClassesRequest;
import com.weldaza.fma.api.request.RemoveFromWaitlistRequest;
import com.weldaza.fma.api.request.UpdateClientVisitsRequest;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results go to the listener given at construction, which is read through getListener() when each
 * callback runs and checked for null there; only the two-argument loadClassDetails reports to a
 * different listener.
 */
public class ClassBookingPresenter extends AbstractBookingFlow<AddClientsToClassesResponse, ClassBookingPresenter.BookingListener> {

    /**
     * Each field holds the request last started for one operation, and every error callback sets
     * its field back to null. updateVisit, loadVisits, loadWaitlist, checkOnlineCapacity,
     * loadClassDetails and enrollInDateRange cancel a still-set request before replacing it.
     */
    private RemoveClientsFromClassesRequest removeClientRequest;
    private UpdateClientVisitsRequest updateVisitRequest;
    private GetClientScheduleRequest visitsRequest;
    private AddClientsToClassesRequest addClientsRequest;
    /**
     * Shared by loadClassDetails and enrollInDateRange, so starting either one cancels a pending
     * request from the other.
     */
    private GetClassesRequest2 classDetailsRequest;
    private RemoveFromWaitlistRequest removeWaitlistRequest;
    private OnlineCapacityCheckRequest capacityRequest;
    private GetWaitlistEntriesRequest waitlistRequest;
    private GetClassScheduleRequest classScheduleRequest;

    public ClassBookingPresenter(Fragment owningFragment, GymSessionManager sessionManager,
                                BookingListener listener) {
        super(owningFragment, sessionManager, listener);
    }

    /**
     * Sends the request stored by addClientsToClasses. Both of that request's callbacks clear the
     * field, so calling this again after it finished or failed finds nothing; the flag is then
     * lowered and the listener gets the retry message.
     */
    @Override
    protected void onReadyToBook() {
        setLoading(true);
        if (addClientsRequest != null) {
            addClientsRequest.send();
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
     * Removes one waitlist entry; classId is used only for the analytics event, and the entry id
     * is sent in its string form. Success reaches onWaitlistRemoved and a network failure reaches
     * onRemoveWaitlistError. An unsuccessful server status reaches no callback and is only logged
     * with its message.
     */
    public void removeFromWaitlist(final Integer classId, final Long waitlistEntryId) {
        setLoading(true);
        removeWaitlistRequest = new RemoveFromWaitlistRequest(String.valueOf(waitlistEntryId),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        removeWaitlistRequest = null;
                        setLoading(false);
                        if (getListener() != null)
                            getListener().onRemoveWaitlistError(error);
                    }
                },
                new Response.Listener<BaseMindBodyResponse>() {

                    @Override
                    public void onResponse(BaseMindBodyResponse baseMindBodyResponse) {
                        handleRemoveWaitlistResponse(baseMindBodyResponse);
                    }

                    public void handleRemoveWaitlistResponse(BaseMindBodyResponse resp) {
                        removeWaitlistRequest = null;
                        setLoading(false);

                        // Every response received is logged as a RemoveWaitlist event with both
                        // ids and the server status, and ErrorMessage is added only on failure.
                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("classID", String.valueOf(classId));
                        eventParams.put("waitlistEntryID", String.valueOf(waitlistEntryId));

                        eventParams.put("API response Status", resp.getStatus());

                        if (resp.isSuccess()) {
                            if (getListener() != null)
                                getListener().onWaitlistRemoved();
                        } else {
                            eventParams.put("ErrorMessage", resp.getMessage());
                        }
                        Analytics.getInstance().logEvent("RemoveWaitlist", eventParams);

                    }
                });

        removeWaitlistRequest.send();
    }

    /**
     * Removes the client from one class, passing lateCancel and notify through to the server. A
     * network error calls onRemoveFromClassError with a null exception, so the listener must
     * accept null there. On success the first class in the response is handed back together with
     * the lateCancel flag.
     */
    public void removeFromClass(String clientId, final Integer classId, final boolean lateCancel, boolean notify) {
        setLoading(true);
        removeClientRequest = new RemoveClientsFromClassesRequest(clientId, classId, lateCancel, notify,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        removeClientRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onRemoveFromClassError(null);
                        }
                    }
                },
                new Response.Listener<GetClassesResponse>() {

                    public void handleRemoveFromClassResponse(GetClassesResponse response) {
                        removeClientRequest = null;
                        setLoading(false);

                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("classID", String.valueOf(classId));
                        eventParams.put("lateCancel", String.valueOf(lateCancel));
                        eventParams.put("API response Status", response.getStatus());

                        if (response.isSuccess()) {
                            List<ClassData> removedClasses = response.getClasses();
                            // The first class of the response is taken as the class that was
                            // removed.
                            ClassData classData = removedClasses.get(0);


                            if (getListener() != null) {
                                getListener().onClientRemoved(classData, lateCancel);
                            }
                        } else {
                            // The failure is classified by its humanized message resource. A
                            // late-cancel warning goes to onLateCancelWarning and leaves
                            // warnMessage null, so no error callback follows. A not-allowed
                            // refusal builds its own text, and any other failure wraps the server
                            // message.
                            Exception warnMessage = null;
                            if (response.getHumanizedMessageResource() == R.string.class_late_cancel_warning_msg) {
                                if (getListener() != null)
                                    getListener().onLateCancelWarning();
                            } else if (response.getHumanizedMessageResource() == R.string.class_cancel_not_allowed) {
                                String message = "";

                                // When the gym's contact phone is set, the message starts with the
                                // call-us line containing that number and a newline, followed by
                                // the refusal text. With a null or empty phone, only the refusal
                                // text is shown.
                                String phoneNumber = GymSessionManager.getInstance().getGymInfo().getContact().getPhone();
                                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                    message += Application.getInstance().getString(R.string.class_cancel_not_allowed_call_us, phoneNumber) + "\n";
                                }

                                message += Application.getInstance().getString(R.string.class_cancel_not_allowed);

                                warnMessage = new UserMessageException(message);
                            } else {
                                warnMessage = new UserMessageException(response.getMessage());
                            }


                            if (warnMessage != null) {
                                if (getListener() != null) {
                                    getListener().onRemoveFromClassError(warnMessage);
                                }
                            }

                            // ErrorMessage is logged on every failure, including the late-cancel
                            // warning.
                            eventParams.put("ErrorMessage", response.getMessage());
                        }

                        Analytics.getInstance().logEvent("RemoveClientsFromClasses", eventParams);

                    }

                    @Override
                    public void onResponse(GetClassesResponse response) {
                        handleRemoveFromClassResponse(response);

                    }
                });
        removeClientRequest.send();
    }


    /**
     * Prepares a booking of the given class ids, on the waitlist when byWaitlist is set. It does
     * not send the request; it stores it and calls startLoad, and onReadyToBook sends it. The
     * response is passed to onClientsAdded as it is, with no success check here.
     */
    public void addClientsToClasses(final Integer[] classIds, final boolean byWaitlist, final boolean emailConfirmation) {
        setLoading(true);
        addClientsRequest = new AddClientsToClassesRequest(classIds,
                byWaitlist,
                emailConfirmation,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        addClientsRequest = null;
                        setLoading(false);
                        if (getListener() != null)
                            getListener().onError(error);
                    }
                },
                new Response.Listener<AddClientsToClassesResponse>() {

                    public void handleAddClientsResponse(AddClientsToClassesResponse response) {
                        addClientsRequest = null;
                        setLoading(false);

                        if (getListener() != null)
                            getListener().onClientsAdded(classIds, byWaitlist, response);
                    }

                    @Override
                    public void onResponse(AddClientsToClassesResponse response) {
                        handleAddClientsResponse(response);
                    }
                });

        // The request is sent from onReadyToBook, not here.
        startLoad();

    }

    /**
     * Loads class details and reports them to this presenter's listener.
     *
     * @param data the class to load
     */
    public void loadClassDetails(ClassData data) {
        loadClassDetails(data, getListener());
    }

    /**
     * Loads class details and reports the result to the given listener.
     */
    public void loadClassDetails(ClassData data, final BookingListener listener) {
        // Cancels a still-pending details request, including one started by enrollInDateRange, so
        // only the latest query reports back.
        if (classDetailsRequest != null) {
            classDetailsRequest.cancel();
        }

        setLoading(true);

        classDetailsRequest = new GetClassesRequest2(data.getId(), data.getStartDateTime(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        classDetailsRequest = null;
                        setLoading(false);
                        if (listener != null)
                            listener.onScheduleError(error);
                    }
                },
                new Response.Listener<GetClassesResponse>() {

                    public void handleClassDetailsResponse(GetClassesResponse response) {
                        classDetailsRequest = null;
                        setLoading(false);

                        if (response.isSuccess()) {
                            if (listener != null)
                                listener.onClassDetailsLoaded(response.getClasses());
                        } else {
                            if (listener != null)
                                listener.onScheduleError(new UserMessageException(Application.getInstance().getString(R.string.server_data_error)));

                        }
                    }

                    @Override
                    public void onResponse(GetClassesResponse response) {
                        handleClassDetailsResponse(response);
                    }
                });
        classDetailsRequest.send();
    }

    /**
     * Fetches the schedule this class belongs to, by its schedule id, between the class's start
     * and end times. A successful response that carries no schedule is treated as a failure and
     * reports the no-classes message through onScheduleError.
     */
    public void loadClassSchedule(ClassData classData) {
        Integer classId = classData.getClassScheduleId();
        setLoading(true);
        classScheduleRequest = new GetClassScheduleRequest(classId,
                classData.getStartDateTime(),
                classData.getEndDateTime(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        classScheduleRequest = null;
                        setLoading(false);
                        if (getListener() != null)
                            getListener().onScheduleError(error);
                    }
                },
                new Response.Listener<GetClassScheduleResponse>() {
                    @Override
                    public void onResponse(GetClassScheduleResponse response) {
                        handleClassScheduleResponse(response);
                    }

                    public void handleClassScheduleResponse(GetClassScheduleResponse response) {
                        setLoading(false);

                        if (response.isSuccess() && response.getClassSchedule() != null) {
                            if (getListener() != null)
                                getListener().onClassScheduleLoaded(response.getClassSchedule());
                        } else {
                            if (getListener() != null) {
                                Exception ex = new UserMessageException(Application.getInstance().getString(R.string.dialog_no_classes_detected));
                                getListener().onScheduleError(ex);
                            }
                        }
                    }

                });
        classScheduleRequest.send();
    }

    /**
     * Books, in one request, every class in the program between startDate and endDate whose start
     * time is in signUpDates and, when scheduleId is non-null, whose schedule id equals it.
     * Workshops are excluded only when gym settings exist and say to hide them from the classes
     * tab; with no gym info they are included. When classes match, the loading flag stays raised
     * into addClientsToClasses.
     */
    public void enrollInDateRange(GymSessionManager sessionManager, List<Date> signUpDates, Date startDate, Date endDate, Integer programId, final Integer scheduleId) {
        if (classDetailsRequest != null) {
            classDetailsRequest.cancel();
        }

        GymSettings gymSettings = sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
        final boolean excludeWorkshops = (gymSettings != null && !gymSettings.getShowWorkshopsInClassesTab());

        setLoading(true);

        classDetailsRequest = new GetClassesRequest2(excludeWorkshops, true, startDate, endDate, programId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        classDetailsRequest = null;
                        setLoading(false);
                        if (getListener() != null)
                            getListener().onScheduleError(error);
                    }
                },
                new Response.Listener<GetClassesResponse>() {
                    @Override
                    public void onResponse(GetClassesResponse response) {
                        handleDateRangeClassesResponse(response);
                    }

                    public void handleDateRangeClassesResponse(GetClassesResponse response) {
                        classDetailsRequest = null;
                        List<ClassData> incoming = response.getClasses();
                        List<ClassData> validClasses = new ArrayList();
                        if (incoming.size() > 0) {
                            for (ClassData classData : incoming) {
                                // A null scheduleId accepts classes from any schedule;
                                // matchesAnyDate then keeps only classes that start at one of the
                                // requested minutes.
                                if ((scheduleId == null || scheduleId.equals(classData.getClassScheduleId())) && matchesAnyDate(classData, signUpDates)) {
                                    validClasses.add(classData);
                                }
                            }
                        }

                        // Sorted by date, so the class ids are booked in chronological order.
                        Collections.sort(validClasses,
                                GetClassesResponse.getClassDataComparatorByDate());

                        int numberOfClasses = validClasses.size();
                        Integer[] classIds = new Integer[numberOfClasses];
                        for (int i = 0; i < classIds.length; i++) {
                            classIds[i] = validClasses.get(i).getId();
                        }

                        // When nothing matched, the loading flag is lowered here and
                        // onScheduleError gets the no-classes message.
                        if (classIds.length > 0) {
                            // Enroll for the classes
                            String keyEmail = Application.getInstance().getString(R.string.preference_key_email_confirmation);
                            // Email confirmation follows the user's preference and defaults to
                            // true if it was never set. byWaitlist is false, so these are direct
                            // bookings.
                            boolean emailConfirmation = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getBoolean(keyEmail, true);

                            // This only builds and queues the booking; it is sent when
                            // onReadyToBook runs.
                            addClientsToClasses(classIds, false, emailConfirmation);
                        } else {
                            Exception ex = new UserMessageException(Application.getInstance().getString(R.string.dialog_no_classes_detected));
                            setLoading(false);
                            if (getListener() != null) {
                                getListener().onScheduleError(ex);
                            }
                        }
                    }
                });

        classDetailsRequest.send();
    }

    /**
     * Returns whether the class starts at one of the given dates, ignoring seconds and
     * milliseconds.
     */
    public static boolean matchesAnyDate(ClassData data, List<Date> signupDates) {
        Date dataStartDate = data.getStartDateTime();

        // Compare at minute precision
        Calendar dataForCompare = new GregorianCalendar();
        dataForCompare.setTime(dataStartDate);
        dataForCompare.set(Calendar.SECOND, 0);
        dataForCompare.set(Calendar.MILLISECOND, 0);

        boolean matchFound = false;
        // Each signup date must be exactly equal, so it needs zero seconds and milliseconds
        // itself. For example, a class at 18:30:45.500 becomes 18:30:00.000 and matches a signup
        // date of 18:30:00.000 but not one of 18:30:10.000. The loop stops at the first match, and
        // an empty list returns false.
        for (Date date : signupDates) {
            matchFound |= dataForCompare.getTime().equals(date);
            if (matchFound) {
                break;
            }
        }

        return matchFound;
    }

    /**
     * For each checked weekday, starts at that weekday in startDate's week, at the schedule's
     * start hour and minute, and steps a fixed number of weeks until past the end of endDate's
     * week. It keeps the dates from startDate's day through endDate's day. Dates come grouped by
     * weekday, not in time order. classDays and checked are parallel arrays, and classRepeat must
     * parse as an integer or Integer.valueOf throws NumberFormatException.
     */
    public static List<Date> buildSignupDates(String[] classDays, String classRepeat, boolean[] checked,
                                     String classRepeatInterval, ClassSchedule classSchedule, Date startDate,
                                     Date endDate) {
        List<Date> signupDates = new ArrayList<>();
        Calendar currentEnroll = new GregorianCalendar();
        Calendar classEnrollLimit = new GregorianCalendar();
        Calendar classStartTime = new GregorianCalendar();

        classEnrollLimit.setTime(endDate);
        // The loop limit is endDate moved by CalendarHelper.setToEndOfWeek, so stepping covers
        // whole weeks.
        CalendarHelper.setToEndOfWeek(classEnrollLimit);
        // Of those weeks, only the days from startDate's to endDate's are booked.
        Calendar firstDay = new GregorianCalendar();
        firstDay.setTime(startDate);
        // Rebuilt from year, month and day only, so it is midnight at the start of startDate's
        // day.
        firstDay = new GregorianCalendar(firstDay.get(Calendar.YEAR), firstDay.get(Calendar.MONTH), firstDay.get(Calendar.DAY_OF_MONTH));
        Calendar dayAfterLast = new GregorianCalendar();
        dayAfterLast.setTime(endDate);
        // Midnight after endDate's day; a lenient GregorianCalendar rolls the extra day over, so
        // 31 January gives 1 February. With firstDay this forms a half-open range, so a class on
        // endDate's day is kept at any hour.
        dayAfterLast = new GregorianCalendar(dayAfterLast.get(Calendar.YEAR), dayAfterLast.get(Calendar.MONTH), dayAfterLast.get(Calendar.DAY_OF_MONTH) + 1);

        // Only the hour and minute of the schedule's start time are copied onto each candidate
        // date.
        classStartTime.setTime(classSchedule.getStartTime());

        int weekRepeatInterval = Integer.valueOf(classRepeat);

        // Clip to given weekdays
        String weekWording = Application.getInstance().getString(R.string.class_signup_weeks);
        String[] tempDays = new String[classDays.length];
        int dayCount = 0;
        // Compacts the checked days in their original order; for example, classDays Mon, Tue, Wed
        // with checked true, false, true gives daysOfWeek Mon, Wed. checked must be at least as
        // long as classDays.
        for (int i = 0; i < classDays.length; i++) {
            if (checked[i]) {
                tempDays[dayCount] = classDays[i];
                dayCount++;
            }
        }
        String[] daysOfWeek = new String[dayCount];
        System.arraycopy(tempDays, 0, daysOfWeek, 0, daysOfWeek.length);

        for (String day : daysOfWeek) {

            currentEnroll.setTime(startDate);
            // Each weekday restarts from the start of startDate's week, so dates earlier than
            // startDate in that week are generated and then dropped by the firstDay test.
            CalendarHelper.setToStartOfWeek(currentEnroll);

            currentEnroll.set(Calendar.HOUR_OF_DAY, classStartTime.get(Calendar.HOUR_OF_DAY));
            currentEnroll.set(Calendar.MINUTE, classStartTime.get(Calendar.MINUTE));

            // Moves forward to the weekday named by day, keeping the hour and minute just set.
            advanceToWeekday(currentEnroll, day);

            while (currentEnroll.compareTo(classEnrollLimit) <= 0) {
                Date newSignupDate = currentEnroll.getTime();

                // Kept only when on or after firstDay and before dayAfterLast.
                if (!currentEnroll.before(firstDay) && currentEnroll.before(dayAfterLast)) {
                    signupDates.add(newSignupDate);
                }

                // When classRepeatInterval equals the localized weeks wording, the step is
                // classRepeat weeks; otherwise it is classRepeat times four weeks. For example,
                // classRepeat 2 steps 14 days in weeks mode and 56 days otherwise.
                if (weekWording.equals(classRepeatInterval)) {
                    currentEnroll.add(Calendar.WEEK_OF_YEAR, weekRepeatInterval);
                } else {
                    currentEnroll.add(Calendar.WEEK_OF_YEAR, weekRepeatInterval * 4);
                }
            }
        }

        return signupDates;
    }

    /**
     * Adds one day at a time until the abbreviated weekday name that %ta prints in the default
     * locale equals day, ignoring case. It moves at most six days. day must be such a name, for
     * example Mon in English, or the loop does not end.
     */
    private static void advanceToWeekday(Calendar currentEnroll, String day) {
        while (!String.format("%ta", currentEnroll.getTime()).equalsIgnoreCase(day)) {
            currentEnroll.add(Calendar.DATE, 1);
        }

    }

    /**
     * Updates one visit by id and passes the first visit in the response to onVisitUpdated. An
     * unsuccessful response sends a UserMessageException built with no message, and a network
     * error passes the VolleyError.
     */
    public void updateVisit(long visitId) {
        if (updateVisitRequest != null) {
            updateVisitRequest.cancel();
        }

        setLoading(true);
        updateVisitRequest = new UpdateClientVisitsRequest(visitId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                updateVisitRequest = null;
                if (getListener() != null) {
                    getListener().onVisitUpdateError(error);
                }
            }
        }, new Response.Listener<UpdateClientVisitsResponse>() {
            @Override
            public void onResponse(UpdateClientVisitsResponse response) {
                handleVisitUpdateResponse(response);
            }

            public void handleVisitUpdateResponse(UpdateClientVisitsResponse response) {
                updateVisitRequest = null;
                setLoading(false);

                if (response.isSuccess()) {
                    Visit visit = response.getVisits().get(0);

                    if (getListener() != null) {
                        getListener().onVisitUpdated(visit);
                    }

                } else {
                    if (getListener() != null)
                        getListener().onVisitUpdateError(new UserMessageException());
                }
            }

        });

        updateVisitRequest.send();
    }

    /**
     * Loads a class's waitlist and passes the entries to onWaitlistLoaded with no success check;
     * only a network error reaches onWaitlistError.
     */
    public void loadWaitlist(@NonNull String classId) {
        if (waitlistRequest != null) {
            waitlistRequest.cancel();
        }

        setLoading(true);
        waitlistRequest = new GetWaitlistEntriesRequest(classId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                waitlistRequest = null;
                if (getListener() != null) {
                    getListener().onWaitlistError(error);
                }
            }
        }, new Response.Listener<GetWaitlistEntriesResponse>() {
            @Override
            public void onResponse(GetWaitlistEntriesResponse response) {
                handleWaitlistResponse(response);
            }

            public void handleWaitlistResponse(GetWaitlistEntriesResponse response) {
                waitlistRequest = null;
                setLoading(false);

                if (getListener() != null) {
                    getListener().onWaitlistLoaded(response.getWaitlistEntries());
                }
            }

        });

        waitlistRequest.send();
    }

    /**
     * Checks one class's online capacity and passes the whole response to onCapacityChecked, so
     * the listener interprets it. The loading flag is not raised here, but both callbacks lower
     * it.
     */
    public void checkOnlineCapacity(Integer classId) {
        if (capacityRequest != null) {
            capacityRequest.cancel();
        }

        capacityRequest = new OnlineCapacityCheckRequest(classId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                capacityRequest = null;
                if (getListener() != null) {
                    getListener().onCapacityError(error);
                }
            }
        }, new Response.Listener<OnlineCapacityCheckResponse>() {
            @Override
            public void onResponse(OnlineCapacityCheckResponse response) {
                handleCapacityResponse(response);
            }

            public void handleCapacityResponse(OnlineCapacityCheckResponse response) {
                setLoading(false);
                capacityRequest = null;
                if (getListener() != null) {
                    getListener().onCapacityChecked(response);
                }
            }

        });

        capacityRequest.send();
    }

    /**
     * Loads the client's visits after afterDate. Success passes the visit list to onVisitsLoaded,
     * an unsuccessful response sends a message-less UserMessageException to onVisitsError, and a
     * network error passes the VolleyError.
     */
    public void loadVisits(String clientId, Date afterDate) {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        setLoading(true);
        visitsRequest = new GetClientScheduleRequest(clientId, afterDate, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                visitsRequest = null;
                setLoading(false);
                if (getListener() != null) {
                    getListener().onVisitsError(error);
                }
            }
        }, new Response.Listener<GetVisitsResponse>() {
            @Override
            public void onResponse(GetVisitsResponse response) {
                handleVisitsResponse(response);
            }

            public void handleVisitsResponse(GetVisitsResponse response) {
                visitsRequest = null;
                setLoading(false);
                if (response.isSuccess()) {
                    if (getListener() != null) {
                        List<Visit> visits = response.getVisits();
                        getListener().onVisitsLoaded(visits);
                    }
                } else {
                    if (getListener() != null) {
                        getListener().onVisitsError(new UserMessageException());
                    }
                }
            }

        });

        visitsRequest.send();
    }

    /**
     * Adds one callback per reported outcome to the base flow's listener, whose onError receives
     * booking network errors and the retry message.
     */
    public interface BookingListener extends AbstractBookingFlow.FlowListener {
        void onClientRemoved(ClassData classData, boolean lateCancel);

        void onClassScheduleLoaded(ClassSchedule classSchedule);

        void onCapacityChecked(OnlineCapacityCheckResponse response);

        void onVisitUpdated(Visit visit);

        void onClassDetailsLoaded(List<ClassData> responseData);

        void onClientsAdded(Integer[] classIds, boolean byWaitlist, AddClientsToClassesResponse response);

        /**
         * Shared by failures of class details, class schedule and date-range enrollment.
         */
        void onScheduleError(Exception e);

        void onWaitlistLoaded(List<WaitlistEntry> waitlistEntries);

        void onWaitlistRemoved();

        void onRemoveWaitlistError(Exception e);

        void onVisitsLoaded(List<Visit> visits);

        void onLateCancelWarning();

        /**
         * Receives null when the removal failed at the network level.
         */
        void onRemoveFromClassError(Exception ex);

        void onVisitUpdateError(Exception e);

        void onCapacityError(Exception e);

        void onVisitsError(Exception e);

        void onWaitlistError(Exception e);
    }

}

/*
 * Loads a paged class schedule for a tab, merging in the signed-in client's waitlist entries
 * before the list is built. Building a request first starts a separate waitlist request and resets
 * a latch; the class request is then sent. When its response arrives, the base loader waits on a
 * background thread in awaitData until the waitlist finishes or ten seconds pass, then builds the
 * adapter on the UI thread. Each page covers the configured days ahead from the date plus
 * dayOffset; advanceDayOffset moves to the next page and setDate returns to the first.
 */
package com.weldaza.fma.views.loaders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.api.request.GetClassesRequest2;
import com.weldaza.fma.api.request.GetWaitlistEntriesRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.adapters.ClassScheduleAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ClassesLoader extends TabLoader<SoapRequestBuilder.ClassQuery, GetClassesResponse> {

    private GymSessionManager session;
    /**
     * Filled by the waitlist response callback and read by buildAdapter; cleared at the start of
     * each request build so entries never carry over between loads.
     */
    private List<WaitlistEntry> waitlistEntries = new ArrayList<>();
    /**
     * Holds the latest waitlist request, so a new load can cancel the one still running.
     */
    private GetWaitlistEntriesRequest classesRequest;
    /**
     * Days from the base date to the start of the current page; grows by daysAhead per page and
     * resets to zero in setDate.
     */
    private int dayOffset = 0;
    /**
     * True until the first build after a date change, which clears the adapter's old sections.
     */
    private boolean firstLoad = true;
    private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());
    /**
     * Replaced with a new latch for each waitlist load, and counted down when that load finishes,
     * so each awaitData call waits for the current waitlist load.
     */
    private volatile CountDownLatch waitlistLatch = new CountDownLatch(1);

    public ClassesLoader(Context context, GymSessionManager session, MBOTab tab) {
        super(context, tab);
        this.session = session;
    }

    @Override
    protected SoapRequest createRequest() {
        return buildRequest();
    }

    @Override
    protected String getErrorMessage(Exception ex) {
        return ex.getMessage();
    }

    @Override
    protected void awaitData() {
        try {
            // The wait is bounded: if the waitlist has not finished after ten seconds, the result
            // of await is ignored and the adapter is built with whatever entries have arrived. An
            // interrupt is logged and also lets the build continue.
            waitlistLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseAdapter buildAdapter(GetClassesResponse response) {
        // Copied before sorting, so the response's own list keeps its order.
        final List<ClassData> classes = new ArrayList<>(response.getClasses());
        Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
        final LocationMBOSettings locSettings = session.getMboSettings();

        final boolean mboRed = locSettings != null &&
                session.getMboSettings().getSubsInRed();
        final GymSettings gymSettings = session.getGymInfo() != null ?
                session.getGymInfo().getSettings() : null;
        // Falls back to seven days when there are no gym settings or no configured value;
        // advanceDayOffset and buildRequest use the same rule, so page step, request range and
        // section labels have the same length.
        final int daysAhead = gymSettings != null && gymSettings.getClassesDaysAhead() != null
                ? gymSettings.getClassesDaysAhead() : 7;

        // Each entry is linked to the first class with the same ID; entries whose class is not on
        // this page stay unlinked.
        for (WaitlistEntry entry : waitlistEntries) {
            // Search for the entry's class in our loaded classes
            Integer classID = entry.getClassID();
            for (ClassData classData : classes) {
                if (classID.equals(classData.getId())) {
                    // Associate the found class with the entry
                    classData.setWaitlistEntry(entry);
                    break;
                }
            }
        }

        // The adapter from the previous page is reused so later pages are appended to it; a new
        // one is made only when none has been set.
        ClassScheduleAdapter adapter =
                (ClassScheduleAdapter) getAdapter();
        if (adapter == null) {
            adapter = new ClassScheduleAdapter(getContext(), new ArrayList<ClassData>(), gymSettings, mboRed);
        }

        if (firstLoad) {
            adapter.clearSections();
            firstLoad = false;
        }

        // Section labels match the request range: with daysAhead 7 and dayOffset 7 they cover the
        // base date plus 7 through plus 13, one label per day showing weekday and month names.
        Calendar offsetCal = Calendar.getInstance();
        offsetCal.setTime(date);
        offsetCal.add(Calendar.DAY_OF_YEAR, dayOffset);

        String[] sections = new String[daysAhead];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = dayFormat.format(offsetCal.getTime());
            offsetCal.add(Calendar.DAY_OF_YEAR, 1);
        }

        adapter.addSections(sections);
        adapter.addAll(classes);

        return adapter;
    }

    /**
     * Advances the positional offset for the loader (1 page)
     */
    public void advanceDayOffset() {
        final GymSettings gymSettings = session.getGymInfo() != null ?
                session.getGymInfo().getSettings() : null;
        final int daysAhead = gymSettings != null && gymSettings.getClassesDaysAhead() != null
                ? gymSettings.getClassesDaysAhead() : 7;
        dayOffset += daysAhead;
    }

    @Override
    public void setDate(Date date) {
        super.setDate(date);
        firstLoad = true;
        dayOffset = 0;
    }

    /**
     * Starts the waitlist load first, so its latch is in place before the class request that will
     * wait on it is sent.
     */
    protected GetClassesRequest2 buildRequest() {
        loadWaitlist();

        final GymSettings gymSettings = session.getGymInfo() != null ?
                session.getGymInfo().getSettings() : null;
        final int daysAhead = gymSettings != null && gymSettings.getClassesDaysAhead() != null
                ? gymSettings.getClassesDaysAhead() : 7;

        Calendar startDateCal = Calendar.getInstance();
        startDateCal.setTime(date);
        startDateCal.add(Calendar.DAY_OF_YEAR, dayOffset);

        // The end date is inclusive: with dayOffset 0 and daysAhead 7 the range runs from the base
        // date to six days later.
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTime(startDateCal.getTime());
        endDateCal.add(Calendar.DAY_OF_YEAR, daysAhead - 1);

        // Workshops are hidden only when the setting is present and explicitly false; a missing
        // value shows them.
        boolean hideWorkshops = gymSettings != null &&
                gymSettings.getShowWorkshopsInClassesTab() != null &&
                !gymSettings.getShowWorkshopsInClassesTab();
        // The ternary applies to both null checks together, so missing settings or a missing value
        // give false and cancelled classes are shown.
        boolean hideCancelledClasses = gymSettings != null &&
                gymSettings.getHideCanceledClasses() != null ?
                gymSettings.getHideCanceledClasses() : false;

        MBOTab tab = getTab();
        // This loader is passed as both the error listener and the response listener, which route
        // to the base class's onErrorResponse and processResponse.
        GetClassesRequest2 request =
                new GetClassesRequest2(hideWorkshops, hideCancelledClasses, startDateCal.getTime(),
                        endDateCal.getTime(), tab.getProgramIDs(), this, this);

        return request;
    }

    private void loadWaitlist() {
        // Cancel any waitlist request still running
        if (classesRequest != null) {
            classesRequest.cancel();
        }

        // Replaced before the new request is sent, so awaitData waits on this load's latch rather
        // than one already counted down.
        waitlistLatch = new CountDownLatch(1);

        // Clear down old entries
        waitlistEntries.clear();

        // With no client ID there is no waitlist to fetch, so the latch is released at once and
        // the class build does not wait.
        if (session.getClientId() != null) {
            final String clientId = session.getClientId();

            // Both the success and the error callback release the latch, so a failed waitlist does
            // not hold up the class list.
            classesRequest = new GetWaitlistEntriesRequest(clientId,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Waitlist failed to load, but continue with class load
                            onWaitlistFinished();
                        }
                    },
                    new Response.Listener<GetWaitlistEntriesResponse>() {
                        @Override
                        public void onResponse(GetWaitlistEntriesResponse response) {
                            // Add all loaded entries to the list, then continue with class load
                            waitlistEntries.addAll(response.getWaitlistEntries());
                            onWaitlistFinished();
                        }
                    });

            classesRequest.send();
        } else {
            onWaitlistFinished();
        }
    }

    private void onWaitlistFinished() {
        waitlistLatch.countDown();
    }

    @Override
    public Fragment getFragmentForItem(ListView lv, int position) {
        final Object item = lv.getAdapter().getItem(position);
        Fragment frag = null;
        if (item instanceof ClassData) {
            final ClassData c = (ClassData) item;
            final ClassData.ClassRowState state = c.getClassState();
            // Cancelled or unavailable classes, and any item that is not ClassData, return null so
            // no detail screen opens.
            if (state != ClassData.ClassRowState.CANCELED &&
                    ClassData.ClassRowState.NOT_AVAILABLE != state) {
                frag = Navigator.newClassDetailFragment(c);
            }
        }
        return frag;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // The session is fetched again for the new context instead of keeping the one passed to
        // the constructor.
        session = GymSessionManager.getInstance(context);
    }
}

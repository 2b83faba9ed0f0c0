package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.loaders.EnrollmentsLoader;

import java.util.Date;

/**
 * This {@link android.support.v4.app.Fragment} displays a list of schedule items for the current
 * day, with the calendar button hidden.
 */
public class CalendarDayFragment extends AbstractScheduleFragment<EnrollmentsLoader> {

    @Override
    protected void createPresenter() {
        setCalendarButtonVisible(false);

        // The calendar is set to now before the presenter is created, so the first load covers
        // today.
        getCalendar().setTime(new Date());

        setPresenter(new EnrollmentsLoader(getActivity(), getClientSession(), tab));

        loadData(getCalendar().getTime());
    }
}

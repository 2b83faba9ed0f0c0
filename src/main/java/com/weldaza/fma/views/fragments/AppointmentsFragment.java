/*
 * Narrows the inherited visit list to live appointments. When a row is tapped, it copies the
 * chosen visit's name, times, staff and location into a new ScheduleItem so the appointment detail
 * screen can show it.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;
import android.widget.ListView;

import com.weldaza.fma.soap.request.VisitRules;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.myfirstgym.R;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps only appointments and reloads through fetchVisits.
 */
public class AppointmentsFragment extends MyClassesFragment2 {

    @Override
    protected void filterVisits(List<Visit> visits) {
        // Entries are removed through the iterator, so they can be dropped during the walk without
        // a ConcurrentModificationException; the caller's list itself shrinks.
        Iterator<Visit> iterator = visits.iterator();
        while (iterator.hasNext()) {
            final Visit visit = iterator.next();
            // A visit stays only if it is an appointment and is neither missed nor cancelled.
            if (!VisitRules.isAppointment(visit) || VisitRules.isMissed(visit) || VisitRules.isCancelled(visit)) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void reload() {
        fetchVisits();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Assumes the list adapter holds Visit objects; any other item type fails this cast.
        Visit visit = (Visit) l.getItemAtPosition(position);

        // Wrap the visit in a schedule item so its details can be shown

        ScheduleItem scheduleItem = new ScheduleItem();
        // Only the name is set on this session type; no other session type field is filled here.
        SessionType sessionType = new SessionType();
        sessionType.setName(visit.getName());
        scheduleItem.setStartDateTime(visit.getStartDateTime());
        scheduleItem.setEndDateTime(visit.getEndDateTime());
        scheduleItem.setSessionType(sessionType);
        scheduleItem.setStaff(visit.getStaff());
        scheduleItem.setLocation(visit.getLocation());

        ((MainNavigationActivity) getActivity()).replaceContentFragment(Navigator.newAppointmentDetailForVisit(scheduleItem, visit));
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.appointment_main_schedule_empty);
    }

}

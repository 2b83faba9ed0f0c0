/*
 * Unit tests of ScheduleItemHelper.splitScheduleItemsByTimeLength, which cuts bookable blocks into
 * slots as long as the session type's default length. block() builds an item for one staff member
 * with a length, a start, an end and an optional bookable end, and at() builds times on fixed days
 * of a single month. The tests cover plain cutting, the bookable-end cutoff, slots placed at
 * studio start times when the last argument is true, and blocks that give no slots.
 */
package com.weldaza.fma.model.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.model.Time;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleItemHelperTest {

    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2030, Calendar.MARCH, day, hour, minute).getTime();
    }

    private static ScheduleItem block(Integer length, Date start, Date end, Date bookableEnd) {
        SessionType type = new SessionType();
        type.setDefaultTimeLength(length);
        Staff staff = new Staff();
        staff.setId(4L);
        ScheduleItem item = new ScheduleItem();
        item.setSessionType(type);
        item.setStaff(staff);
        item.setStartDateTime(start);
        item.setEndDateTime(end);
        item.setBookableEndDateTime(bookableEnd);
        return item;
    }

    private static List<Date> starts(List<ScheduleItem> slots) {
        List<Date> starts = new ArrayList<>();
        for (ScheduleItem slot : slots) {
            starts.add(slot.getStartDateTime());
        }
        return starts;
    }

    @Test
    public void aBlockIsCutIntoSlotsOfTheSessionLength() {
        ScheduleItem morning = block(60, at(5, 9, 0), at(5, 12, 0), null);
        // A length of 60 over 9:00 to 12:00 gives three slots, 9:00-10:00 through 11:00-12:00.
        List<ScheduleItem> slots = ScheduleItemHelper.splitScheduleItemsByTimeLength(Collections.singletonList(morning), null, false);

        assertEquals(Arrays.asList(at(5, 9, 0), at(5, 10, 0), at(5, 11, 0)), starts(slots));
        assertEquals(at(5, 10, 0), slots.get(0).getEndDateTime());
        assertEquals(at(5, 12, 0), slots.get(2).getEndDateTime());
        // The slots share the block's staff object, yet the block keeps its 12:00 end, so the
        // slots are new items and the block is not cut in place.
        assertSame(morning.getStaff(), slots.get(1).getStaff());
        assertEquals("the block itself is left as it was", at(5, 12, 0), morning.getEndDateTime());
    }

    @Test
    public void noSlotStartsAfterTheBookableEnd() {
        ScheduleItem morning = block(60, at(5, 9, 0), at(5, 12, 0), at(5, 10, 30));
        // With a bookable end of 10:30, the 9:00 and 10:00 slots start in time and the 11:00 slot
        // does not; the 10:00 slot runs to 11:00, so only the start is checked against it.
        List<ScheduleItem> slots = ScheduleItemHelper.splitScheduleItemsByTimeLength(Collections.singletonList(morning), null, false);
        assertEquals(Arrays.asList(at(5, 9, 0), at(5, 10, 0)), starts(slots));
    }

    @Test
    public void withStartByBookTimeSlotsStartAtTheStudiosStartTimes() {
        ScheduleItem morning = block(60, at(5, 9, 0), at(5, 12, 0), null);
        List<Time> times = new ArrayList<>();
        // The start times lie on another day and are out of order; only their time of day decides
        // where slots go.
        for (Date d : Arrays.asList(at(1, 11, 30), at(1, 9, 15), at(1, 9, 45), at(1, 10, 30))) {
            Time t = new Time();
            t.setDateTime(d);
            times.add(t);
        }

        List<ScheduleItem> slots = ScheduleItemHelper.splitScheduleItemsByTimeLength(Collections.singletonList(morning), times, true);
        // With true, 9:15 gives 9:15-10:15, 9:45 falls inside that slot and gives none, 10:30
        // gives 10:30-11:30, and 11:30 would end at 12:30, past the block's 12:00 end.
        assertEquals(Arrays.asList(at(5, 9, 15), at(5, 10, 30)), starts(slots));

        List<ScheduleItem> ignored = ScheduleItemHelper.splitScheduleItemsByTimeLength(Collections.singletonList(morning), times, false);
        // With false the times are ignored and the three hourly slots come back.
        assertEquals(3, ignored.size());
    }

    @Test
    public void aBlockWithoutASessionLengthStaysWhole() {
        ScheduleItem open = block(null, at(5, 9, 0), at(5, 12, 0), null);
        ScheduleItem tooShort = block(90, at(5, 13, 0), at(5, 14, 0), null);
        // The block with no length is returned as the same object, and the 90-minute length does
        // not fit the 60-minute block, so that block gives no slot.
        List<ScheduleItem> slots = ScheduleItemHelper.splitScheduleItemsByTimeLength(Arrays.asList(open, tooShort), null, false);
        assertEquals(1, slots.size());
        assertSame(open, slots.get(0));
    }
}

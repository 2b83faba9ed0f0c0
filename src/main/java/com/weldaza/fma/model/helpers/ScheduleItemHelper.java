package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Turns the staff's bookable blocks into the appointment slots the schedule lists.
 */
public class ScheduleItemHelper {

    /**
     * Splits each bookable block into back-to-back slots as long as its session type's default
     * length. A slot starts at the block's start or where the previous slot ends; with
     * startByBookTime it starts instead at the first of the studio's start times (their time of
     * day, on the block's day) at or after that point. A slot must start no later than the block's
     * bookable end and end within the block; it keeps that bookable end, so its detail can offer the
     * block's later starts. Blocks whose session type has no length stay whole.
     */
    public static List<ScheduleItem> splitScheduleItemsByTimeLength(List<ScheduleItem> items, List<Time> times, boolean startByBookTime) {
        List<ScheduleItem> slots = new ArrayList<>();
        if (items == null) {
            return slots;
        }
        for (ScheduleItem item : items) {
            Integer length = item.getSessionType() != null ? item.getSessionType().getDefaultTimeLength() : null;
            if (length == null || length <= 0 || item.getStartDateTime() == null || item.getEndDateTime() == null) {
                slots.add(item);
                continue;
            }
            long lengthMs = length * 60000L;
            long end = item.getEndDateTime().getTime();
            long lastStart = item.getBookableEndDateTime() != null ? item.getBookableEndDateTime().getTime() : end - lengthMs;
            List<Long> bookTimes = startByBookTime ? bookTimesOnDay(times, item.getStartDateTime()) : null;

            long cursor = item.getStartDateTime().getTime();
            while (true) {
                Long start = cursor;
                if (bookTimes != null && !bookTimes.isEmpty()) {
                    start = firstAtOrAfter(bookTimes, cursor);
                }
                if (start == null || start > lastStart || start + lengthMs > end) {
                    break;
                }
                ScheduleItem slot = new ScheduleItem(item);
                slot.setStartDateTime(new Date(start));
                slot.setEndDateTime(new Date(start + lengthMs));
                slot.setBookableEndDateTime(new Date(lastStart));
                slots.add(slot);
                cursor = start + lengthMs;
            }
        }
        return slots;
    }

    private static List<Long> bookTimesOnDay(List<Time> times, Date day) {
        if (times == null) {
            return null;
        }
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTime(day);
        Calendar calendar = Calendar.getInstance();
        List<Long> result = new ArrayList<>();
        for (Time time : times) {
            if (time.getDateTime() == null) {
                continue;
            }
            calendar.setTime(time.getDateTime());
            calendar.set(dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DAY_OF_MONTH));
            result.add(calendar.getTimeInMillis());
        }
        Collections.sort(result);
        return result;
    }

    private static Long firstAtOrAfter(List<Long> sortedTimes, long from) {
        for (Long time : sortedTimes) {
            if (time >= from) {
                return time;
            }
        }
        return null;
    }
}

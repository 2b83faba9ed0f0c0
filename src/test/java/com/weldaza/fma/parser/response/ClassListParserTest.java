/*
 * Parses the get-classes.xml sample through GetClassesParser and checks the ClassData objects it
 * builds, down to the nested description, program, session type, staff, location and resource. The
 * second boolean argument of GetClassesParser.instance is varied: set to true, only class 101 of
 * the two remains. A third case reads a late-cancel refusal with GetClassesResponseParser and
 * checks that the failure maps to a string resource. All reading goes through
 * SoapResponseReaderTest.read.
 */
package com.weldaza.fma.parser.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.api.soap.request.parser.GetClassesParser;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.myfirstgym.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassListParserTest {

    @Test
    public void readsClassesWithTheirDescriptionStaffLocationAndResource() throws Exception {
        GetClassesResponse response = SoapResponseReaderTest.read("get-classes.xml", GetClassesParser.instance(true, false));

        List<ClassData> classes = response.getClasses();
        assertEquals(2, classes.size());
        ClassData yoga = classes.get(0);
        assertEquals(Integer.valueOf(101), yoga.getId());
        assertEquals(12, (int) yoga.getClassScheduleId());
        // GregorianCalendar months are zero-based, so month 4 is May: the start is May 6, 2030 at
        // 07:30 in the default time zone and the end an hour later, matching the 60-minute session
        // length checked below.
        assertEquals(new GregorianCalendar(2030, 4, 6, 7, 30).getTime(), yoga.getStartDateTime());
        assertEquals(new GregorianCalendar(2030, 4, 6, 8, 30).getTime(), yoga.getEndDateTime());
        assertEquals(20, (int) yoga.getMaxCapacity());
        assertEquals(7, (int) yoga.getTotalBooked());
        assertTrue(yoga.getSubstitute());
        // The canceled flag is a Boolean that may be null, so it is compared with Boolean.TRUE
        // instead of being unboxed.
        assertFalse(Boolean.TRUE.equals(yoga.getIsCanceled()));
        assertEquals("Morning Yoga", yoga.getClassDescription().getName());
        assertEquals("<p>Stretch</p>", yoga.getClassDescription().getDescription());
        assertEquals("DropIn", yoga.getClassDescription().getProgram().getScheduleType());
        assertEquals(Integer.valueOf(60), yoga.getClassDescription().getSessionType().getDefaultTimeLength());
        assertEquals(Long.valueOf(15), yoga.getStaff().getId());
        assertEquals("Ann Lee", yoga.getStaff().getName());
        assertEquals(Integer.valueOf(3), yoga.getLocation().getId());
        assertEquals("1 Main St", yoga.getLocation().getAddress());
        assertEquals("Studio A", yoga.getResource().getName());
        // The list is not ordered by start time: the second entry starts on May 4, two days before
        // the first.
        assertEquals(new GregorianCalendar(2030, 4, 4).getTime(), classes.get(1).getStartDateTime());
    }

    @Test
    public void hidingWorkshopsLeavesOutEnrollmentPrograms() throws Exception {
        GetClassesResponse response = SoapResponseReaderTest.read("get-classes.xml", GetClassesParser.instance(true, true));

        assertEquals(1, response.getClasses().size());
        assertEquals(Integer.valueOf(101), response.getClasses().get(0).getId());
    }

    @Test
    public void aLateCancelRefusalMapsToTheLateCancelWarning() throws Exception {
        // A refused removal is read with GetClassesResponseParser rather than GetClassesParser;
        // the response reports failure and carries the late-cancel warning's resource id for
        // display.
        GetClassesResponse response = (GetClassesResponse) SoapResponseReaderTest.read("remove-late-cancel.xml",
                GetClassesResponseParser.instance());

        assertFalse(response.isSuccess());
        assertEquals(R.string.class_late_cancel_warning_msg, response.getHumanizedMessageResource());
    }
}

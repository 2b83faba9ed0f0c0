/*
 * Reads the client-mode-tabs.xml sample with GetClientModeTabParser and checks that each result
 * row becomes one MBOTab carrying its id, program id list, reservation and appointment flags and
 * data string.
 */
package com.weldaza.fma.parser.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.api.soap.request.parser.GetClientModeTabParser;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.MBOTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FunctionDataRowParserTest {

    @Test
    public void readsOneTabPerResultRowWithBitFlags() throws Exception {
        GetClientModeTabResponse response = SoapResponseReaderTest.read("client-mode-tabs.xml", GetClientModeTabParser.instance());

        assertTrue(response.isSuccess());
        List<MBOTab> tabs = response.getMboTabs();
        assertEquals(2, tabs.size());
        assertEquals(7, (int) tabs.get(0).getTabID());
        // Program ids stay one comma-separated string rather than being split into a list.
        assertEquals("2,5", tabs.get(0).getProgramIDs());
        assertTrue(tabs.get(0).getIsReservation());
        assertFalse(tabs.get(0).getIsAppointment());
        // The flags are read per row: the second tab is not a reservation although the first is.
        assertFalse(tabs.get(1).getIsReservation());
        assertEquals("https://example.org/shop", tabs.get(1).getData());
    }
}

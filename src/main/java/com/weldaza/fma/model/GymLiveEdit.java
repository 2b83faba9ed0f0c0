package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The studio's own web booking pages that replace in-app class booking.
 */
public class GymLiveEdit implements Serializable {

    private String buttonName;
    private String scheduleURL;
    private String scheduleDirectURL;

    public String getButtonName() {
        return buttonName;
    }

    public String getScheduleURL() {
        return scheduleURL;
    }

    public String getScheduleDirectURL() {
        return scheduleDirectURL;
    }
}

/*
 * Holds a service category's id, name and schedule type, and is Serializable. The name has a
 * setter but no getter here.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A service category; the schedule type "Enrollment" marks workshops.
 */
public class Program implements Serializable {

    /**
     * The id is a boxed Integer, so it is null when unset rather than 0.
     */
    private Integer id;
    private String name;
    private String scheduleType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }
}

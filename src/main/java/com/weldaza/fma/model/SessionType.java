/*
 * Holds an appointment type's id, name, program id and program name, description, and default
 * length in minutes, and is Serializable. The program id has a setter only.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A kind of appointment, with its length in minutes.
 */
public class SessionType implements Serializable {

    private Integer id;
    private String name;
    private Integer programID;
    private String programName;
    private String description;
    /**
     * Measured in minutes. ScheduleItemHelper splits a block into slots of this length, and a null
     * or non-positive value leaves the block whole. For example, 45 gives 2,700,000 ms per slot.
     */
    private Integer defaultTimeLength;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgramID(Integer programID) {
        this.programID = programID;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDefaultTimeLength() {
        return defaultTimeLength;
    }

    public void setDefaultTimeLength(Integer defaultTimeLength) {
        this.defaultTimeLength = defaultTimeLength;
    }
}

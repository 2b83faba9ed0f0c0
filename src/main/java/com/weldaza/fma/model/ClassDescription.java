/*
 * Holds the catalog data for one class as a plain serializable bean: an id, display text, a
 * prerequisite note and references to its Program and SessionType. The getters and setters only
 * read and write the fields and do no checking.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * What a class is: its name, text, prerequisites, program and session type.
 */
public class ClassDescription implements Serializable {

    /**
     * Boxed, so it stays null until setId is called or a serialized copy supplies it.
     */
    private Integer id;
    private String name;
    private String description;
    private String prereq;
    /**
     * Program and SessionType are held by reference and are written along with this object when it
     * is serialized, so they must be serializable themselves unless they are null.
     */
    private Program program;
    private SessionType sessionType;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrereq() {
        return prereq;
    }

    public void setPrereq(String prereq) {
        this.prereq = prereq;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }
}

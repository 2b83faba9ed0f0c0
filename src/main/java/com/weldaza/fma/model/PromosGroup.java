/*
 * Holds the id and display name of a group of promotions, with plain getters and setters, and is
 * Serializable.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A named group of the studio's promotions.
 */
public class PromosGroup implements Serializable {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

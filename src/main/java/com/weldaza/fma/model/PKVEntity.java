/*
 * Holds the client's rewards account id, name and point balance; only the points can be read back.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The client's rewards account: the points they hold.
 */
public class PKVEntity implements Serializable {

    private long id;
    private String name;
    /**
     * Primitive int, so an unset balance reads as 0.
     */
    private int points;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}

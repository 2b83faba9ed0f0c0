/*
 * Holds an instructor's id, display name, first and last names, bio, gender flag and image
 * address, and is Serializable. isMasked decides from the id alone whether the record is a
 * placeholder.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An instructor or staff member.
 */
public class Staff implements Serializable {

    private Long id;
    /**
     * Kept separate from firstName and lastName, which are write-only here. Nothing joins them
     * into this name.
     */
    private String name;
    private String firstName;
    private String lastName;
    private String bio;
    private boolean male;
    private String imageUrl;

    /**
     * A staff record without a real staff id (a placeholder) is not shown.
     */
    public boolean isMasked() {
        // A null id, 0 or any negative id counts as masked. For example, id -1 gives true and id
        // 12 gives false.
        return id == null || id <= 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

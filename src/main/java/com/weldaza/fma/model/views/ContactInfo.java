/*
 * Describes one contact-screen row by its kind, title, text and an optional click handler; the
 * kind's ordinal picks the list view type, and the handler is called back with the clicked view
 * and this same row.
 */
package com.weldaza.fma.model.views;

import android.view.View;

/**
 * One row of the contact screen.
 */
public class ContactInfo {

    /**
     * The ordinals are used as list view types.
     */
    public enum ContactInfoType {
        /**
         * Inserting or reordering constants shifts the ordinals and so the view type numbers.
         */
        ContactLogo, ContactHours, ContactNormal, ContactPhone, ContactEmail, ContactButton
    }

    public interface ContactItemActionClickListener {
        void onContactItemActionClick(View v, ContactInfo info);
    }

    private String info;
    private String title;
    private ContactInfoType type;
    /**
     * Null when the row has no action; nothing in this class checks it.
     */
    private ContactItemActionClickListener actionListener;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContactInfoType getType() {
        return type;
    }

    public void setType(ContactInfoType type) {
        this.type = type;
    }

    public ContactItemActionClickListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ContactItemActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}

/*
 * Supplies comparators for ordering Service items. Its single constant, ALPHABETICALLY, sorts them
 * by name.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Service;

import java.util.Comparator;

/**
 * How the services offered for sale are ordered.
 */
public enum GetServicesSortOrder {
    ALPHABETICALLY;

    public Comparator<Service> getComparator() {
        return new Comparator<Service>() {
            @Override
            public int compare(Service a, Service b) {
                // String.valueOf turns a null name into the text "null", so such a service sorts
                // as that word instead of throwing. Case is ignored, so "yoga" and "Yoga" tie.
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        };
    }
}

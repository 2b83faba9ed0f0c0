/*
 * Gives a points comparator for perks. Each constant carries a direction, 1 for ascending and -1
 * for descending, which is multiplied into one shared comparison.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Perk;

import java.util.Comparator;

/**
 * Orders perks by their points.
 */
public enum PerkSortOrder {
    POINT_ASC(1), POINT_DESC(-1);

    private final int direction;

    PerkSortOrder(int direction) {
        this.direction = direction;
    }

    public Comparator<Perk> getComparator() {
        return new Comparator<Perk>() {
            @Override
            public int compare(Perk a, Perk b) {
                // Integer.compare avoids the overflow that subtraction could cause, and the
                // direction flips its sign. For example, perks with 10 and 50 points give -1
                // ascending and 1 descending, and equal points give 0 either way.
                return direction * Integer.compare(a.getPoints(), b.getPoints());
            }
        };
    }
}

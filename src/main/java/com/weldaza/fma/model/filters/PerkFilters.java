package com.weldaza.fma.model.filters;

import com.weldaza.fma.model.Perk;

import java.util.regex.Pattern;

/**
 * Which perks the rewards screens leave out or pick.
 */
public class PerkFilters {

    private static final Pattern REFER_A_FRIEND = Pattern.compile("refer\\W*a\\W*friend", Pattern.CASE_INSENSITIVE);

    /**
     * True for a perk with no points to earn or spend, which the perk list leaves out.
     */
    public static boolean filterValues(Perk perk) {
        return perk.getPoints() <= 0;
    }

    /**
     * True for the refer-a-friend perk, whose points the invite screen shows.
     */
    public static boolean filterByTitleReferAFriend(Perk perk) {
        return perk.getTitle() != null && REFER_A_FRIEND.matcher(perk.getTitle()).find();
    }
}

package com.weldaza.fma.views.widgets;

import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the country, state and studio choices for the location picker's spinners.
 */
public class GymSelectionItems {

    /**
     * Countries in alphabetical order, each holding its states in order, each holding its
     * studios in order; a studio's value is its Gym. A missing country or state counts as "".
     */
    public static List<SelectionItem> fromGyms(List<Gym> gyms) {
        Map<String, Map<String, Map<String, Gym>>> countries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Gym gym : gyms) {
            Map<String, Map<String, Gym>> states = countries.get(text(gym.getCountry()));
            if (states == null) {
                states = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                countries.put(text(gym.getCountry()), states);
            }
            Map<String, Gym> studios = states.get(text(gym.getState()));
            if (studios == null) {
                studios = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                states.put(text(gym.getState()), studios);
            }
            studios.put(text(gym.getStudio()) + "\u0000" + gym.getId(), gym);
        }

        List<SelectionItem> countryItems = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, Gym>>> country : countries.entrySet()) {
            List<SelectionItem> stateItems = new ArrayList<>();
            for (Map.Entry<String, Map<String, Gym>> state : country.getValue().entrySet()) {
                List<SelectionItem> studioItems = new ArrayList<>();
                for (Gym gym : state.getValue().values()) {
                    studioItems.add(new SelectionItem(text(gym.getStudio()), gym, new ArrayList<SelectionItem>()));
                }
                stateItems.add(new SelectionItem(state.getKey(), state.getKey(), studioItems));
            }
            countryItems.add(new SelectionItem(country.getKey(), country.getKey(), stateItems));
        }
        return countryItems;
    }

    private static String text(String value) {
        return value != null ? value.trim() : "";
    }
}

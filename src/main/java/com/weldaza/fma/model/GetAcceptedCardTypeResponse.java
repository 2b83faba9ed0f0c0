/*
 * Adds a list of accepted card type names to the base response; the list starts empty rather than
 * null.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetAcceptedCardTypeResponse extends BaseMindBodyResponse {

    private List<String> cards = new ArrayList<>();

    public List<String> getCards() {
        return cards;
    }
}

/*
 * Maps one <ClientService> element to a ClientService, either called directly or once for each
 * child of a container through listParser. Known children go through the inherited text helpers
 * and anything else is skipped, so the cursor always ends on </ClientService>.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ClientService;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one <ClientService>, a pricing option the client holds.
 */
public class ClientServiceParser extends ElementParser {
    /**
     * Every list parser shares this one instance, which works because the class holds no per-call
     * state.
     */
    private static ClientServiceParser INSTANCE = new ClientServiceParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<ClientService> listParser() {
        return new ListParser<ClientService>(INSTANCE);
    }

    public ClientService parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ClientService");

        ClientService clientService = new ClientService();
        // Each branch consumes its child through the end tag, so the next nextTag lands on a
        // sibling or on the closing tag. A repeated child overwrites the earlier value.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("Name")) {
                clientService.setName(readString(parser));
            } else if (tag.equals("Count")) {
                // Empty text counts as 0, and non-numeric text throws NumberFormatException.
                clientService.setCount(parseInt(readString(parser)));
            } else if (tag.equals("Remaining")) {
                clientService.setRemaining(parseInt(readString(parser)));
            } else if (tag.equals("Current")) {
                clientService.setCurrent(parseBoolean(readString(parser)));
            } else if (tag.equals("ActiveDate")) {
                clientService.setActiveDate(parseDate(readString(parser)));
            } else if (tag.equals("ExpirationDate")) {
                clientService.setExpirationDate(parseDate(readString(parser)));
            } else if (tag.equals("PaymentDate")) {
                clientService.setPaymentDate(parseDate(readString(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "ClientService");
        return clientService;
    }
}

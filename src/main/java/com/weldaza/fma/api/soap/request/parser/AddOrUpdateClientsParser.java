/*
 * Reads an AddOrUpdateClientsResult through the base ResponseParser's hooks, reducing its Clients
 * list to a single client on the response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.parser.response.ClientParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first client of the result, with its Messages and Action.
 */
public class AddOrUpdateClientsParser extends ResponseParser<AddOrUpdateClientResponse> {
    /**
     * One shared instance serves every caller; the parser keeps no per-parse fields.
     */
    private static AddOrUpdateClientsParser INSTANCE = new AddOrUpdateClientsParser();

    public static AddOrUpdateClientsParser instance() {
        return INSTANCE;
    }

    @Override
    protected AddOrUpdateClientResponse createResponse() {
        return new AddOrUpdateClientResponse();
    }

    @Override
    public String getRootTag() {
        return "AddOrUpdateClientsResult";
    }

    @Override
    protected boolean handleElement(String tag, AddOrUpdateClientResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Clients")) {
            // The whole list is read so the parser leaves the Clients element at its end, even
            // though one client is kept.
            List<Client> clients = ClientParser.listParser().parseList(parser);
            // No clients gives a null client; with two clients, only the first is set on the
            // response and the second is discarded.
            response.setClient(clients.isEmpty() ? null : clients.get(0));
            return true;
        }
        // Tags other than Clients are not handled here.
        return false;
    }
}

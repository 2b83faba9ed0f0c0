/*
 * Reads a GetClientsResult through the base ResponseParser's hooks, keeping only the first of the
 * listed clients on a new GetClientsResponse.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.parser.response.ClientParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first client, the one the token identifies.
 */
public class GetClientsParser extends ResponseParser<GetClientsResponse> {
    /**
     * The one instance is returned to all callers; it has no per-parse fields.
     */
    private static GetClientsParser INSTANCE = new GetClientsParser();

    public static GetClientsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClientsResponse createResponse() {
        return new GetClientsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClientsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Clients")) {
            // The whole list is read so the parser leaves the Clients element at its end, even
            // though one client is kept.
            List<Client> clients = ClientParser.listParser().parseList(parser);
            // No clients gives a null client; with two clients, only the first is set on the
            // response and the second is discarded.
            response.setClient(clients.isEmpty() ? null : clients.get(0));
            return true;
        }
        // Tags other than Clients are left to the base parser.
        return false;
    }
}

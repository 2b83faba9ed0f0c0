/*
 * Reads a FunctionDataXmlResult through the base ResponseParser's hooks, turning each row under
 * Results into a client entry on a new GetClientsMatchingNamesResponse.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.parser.response.ClientRowParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class GetClientsMatchingNamesParser extends ResponseParser<GetClientsMatchingNamesResponse> {
    /**
     * Shared instance with no per-parse fields.
     */
    private static GetClientsMatchingNamesParser INSTANCE = new GetClientsMatchingNamesParser();

    public static GetClientsMatchingNamesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClientsMatchingNamesResponse createResponse() {
        return new GetClientsMatchingNamesResponse();
    }

    @Override
    public String getRootTag() {
        // Same root tag as the other data-service parsers; the row parser applied to Results is
        // what sets this one apart.
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClientsMatchingNamesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            // The row list parser is used here rather than ClientParser, so the entries are read
            // as result rows.
            response.setClients(ClientRowParser.rowListParser().parseList(parser));
            return true;
        }
        // Other tags return false.
        return false;
    }
}

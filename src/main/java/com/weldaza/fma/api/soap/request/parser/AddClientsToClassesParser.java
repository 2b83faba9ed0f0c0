/*
 * Reads an AddClientsToClassesResult, storing the list from its Classes element on a new
 * AddClientsToClassesResponse through the hooks the base ResponseParser calls.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.parser.response.ClassListParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToClassesParser extends ResponseParser<AddClientsToClassesResponse> {
    /**
     * One instance is shared by every caller of instance(); the parser has no fields of its own,
     * so sharing carries no state between parses.
     */
    private static AddClientsToClassesParser INSTANCE = new AddClientsToClassesParser();

    public static AddClientsToClassesParser instance() {
        return INSTANCE;
    }

    @Override
    protected AddClientsToClassesResponse createResponse() {
        return new AddClientsToClassesResponse();
    }

    @Override
    public String getRootTag() {
        return "AddClientsToClassesResult";
    }

    @Override
    protected boolean handleElement(String tag, AddClientsToClassesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Classes")) {
            // The class-list parser consumes the whole Classes element and returns its entries in
            // document order.
            response.setClasses(ClassListParser.listParser().parseList(parser));
            return true;
        }
        // Tags other than Classes are not handled here and are left to the base parser.
        return false;
    }
}

/*
 * Maps a ValidateLoginResult document onto a fresh ValidateLoginResponse without handling any
 * child element itself.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Only the base fields of a login check are used; every other child is skipped.
 */
public class ValidateLoginParser extends ResponseParser<ValidateLoginResponse> {
    /**
     * One shared instance, handed out by instance(); the class keeps no fields.
     */
    private static ValidateLoginParser INSTANCE = new ValidateLoginParser();

    public static ValidateLoginParser instance() {
        return INSTANCE;
    }

    @Override
    protected ValidateLoginResponse createResponse() {
        return new ValidateLoginResponse();
    }

    @Override
    public String getRootTag() {
        return "ValidateLoginResult";
    }

    @Override
    protected boolean handleElement(String tag, ValidateLoginResponse response, XmlPullParser parser) throws Exception {
        // No tag name is matched, so this method never reads from the parser.
        return false;
    }
}

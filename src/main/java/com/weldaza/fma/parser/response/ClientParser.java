/*
 * Builds a Client by walking one element's children once and storing each recognised field. Most
 * text is kept as read, while the ID, e-mail opt-in, photo URL and card codes are trimmed and the
 * birth date, balance and flags are converted. Home location goes to LocationParser and the credit
 * card to the private parseCreditCard; lists made by listParser wrap the shared ClientParser
 * instance.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one client; the root tag comes from getRootTag, so ClientRowParser reads <Row> elements
 * with the same fields.
 */
public class ClientParser extends ElementParser {
    /**
     * Its getRootTag is Client, so lists from listParser only match Client elements.
     */
    private static ClientParser INSTANCE = new ClientParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<Client> listParser() {
        return new ListParser<Client>(INSTANCE);
    }

    /**
     * Starts on the root start tag and ends on the matching end tag, checked both times against
     * getRootTag.
     */
    public Client parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());

        Client client = new Client();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                // Kept as trimmed text, not converted to a number as class IDs are.
                client.setId(readString(parser).trim());
            } else if (tag.equals("FirstName")) {
                client.setFirstName(readString(parser));
            } else if (tag.equals("MiddleName")) {
                client.setMiddleName(readString(parser));
            } else if (tag.equals("LastName")) {
                client.setLastName(readString(parser));
            } else if (tag.equals("Email")) {
                client.setEmail(readString(parser));
            } else if (tag.equals("EmailOptIn")) {
                // Opt-in stays a trimmed string rather than a boolean, unlike Inactive and
                // LiabilityRelease.
                client.setEmailOptIn(readString(parser).trim());
            } else if (tag.equals("AddressLine1")) {
                client.setAddressLine1(readString(parser));
            } else if (tag.equals("City")) {
                client.setCity(readString(parser));
            } else if (tag.equals("State")) {
                client.setState(readString(parser));
            } else if (tag.equals("PostalCode")) {
                client.setPostalCode(readString(parser));
            } else if (tag.equals("Country")) {
                client.setCountry(readString(parser));
            } else if (tag.equals("MobilePhone")) {
                client.setMobilePhone(readString(parser));
            } else if (tag.equals("HomePhone")) {
                client.setHomePhone(readString(parser));
            } else if (tag.equals("WorkPhone")) {
                client.setWorkPhone(readString(parser));
            } else if (tag.equals("BirthDate")) {
                // Converted with parseDate; the other text fields are stored untrimmed.
                client.setBirthDate(parseDate(readString(parser)));
            } else if (tag.equals("Gender")) {
                client.setGender(readString(parser));
            } else if (tag.equals("ReferredBy")) {
                client.setReferredBy(readString(parser));
            } else if (tag.equals("EmergencyContactInfoName")) {
                client.setEmergencyContactInfoName(readString(parser));
            } else if (tag.equals("EmergencyContactInfoPhone")) {
                client.setEmergencyContactInfoPhone(readString(parser));
            } else if (tag.equals("EmergencyContactInfoRelationship")) {
                client.setEmergencyContactInfoRelationship(readString(parser));
            } else if (tag.equals("HomeLocation")) {
                // HomeLocation is a nested Location read by LocationParser.
                client.setHomeLocation(LocationParser.instance().parseLocation(parser));
            } else if (tag.equals("ClientCreditCard")) {
                // Card fields are read by parseCreditCard, whose City, State and PostalCode are
                // kept apart from the client's own.
                client.setClientCreditCard(parseCreditCard(parser));
            } else if (tag.equals("AccountBalance")) {
                // Parsed with parseDouble into the client's account balance.
                client.setAccountBalance(parseDouble(readString(parser)));
            } else if (tag.equals("PhotoURL")) {
                client.setPhotoURL(readString(parser).trim());
            } else if (tag.equals("Inactive")) {
                client.setInactive(parseBoolean(readString(parser)));
            } else if (tag.equals("LiabilityRelease")) {
                client.setLiabilityRelease(parseBoolean(readString(parser)));
            } else if (tag.equals("Messages")) {
                client.setMessages(StringParser.listParser().parseList(parser));
            } else {
                // Unknown children are skipped whole so the loop keeps its place.
                skipElement(parser);
            }
        }

        // Throws unless the loop ended on the end tag of the same root.
        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return client;
    }

    /**
     * Called with the parser on the ClientCreditCard start tag; it checks no tags itself and
     * returns once nextTag reaches that element's end tag, so the outer loop's next nextTag moves
     * past it.
     */
    private ClientCreditCard parseCreditCard(XmlPullParser parser) throws Exception {
        ClientCreditCard card = new ClientCreditCard();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("CardType")) {
                card.setCardType(readString(parser));
            } else if (tag.equals("LastFour")) {
                // LastFour, ExpMonth and ExpYear are trimmed text; no numeric conversion happens.
                card.setLastFour(readString(parser).trim());
            } else if (tag.equals("CardHolder")) {
                card.setCardHolder(readString(parser));
            } else if (tag.equals("Address")) {
                card.setAddress(readString(parser));
            } else if (tag.equals("City")) {
                card.setCity(readString(parser));
            } else if (tag.equals("State")) {
                card.setState(readString(parser));
            } else if (tag.equals("PostalCode")) {
                card.setPostalCode(readString(parser));
            } else if (tag.equals("ExpMonth")) {
                card.setExpMonth(readString(parser).trim());
            } else if (tag.equals("ExpYear")) {
                card.setExpYear(readString(parser).trim());
            } else {
                // Unknown card children are skipped whole.
                skipElement(parser);
            }
        }
        return card;
    }

    /**
     * Protected so a subclass can read the same fields under another root tag; parse uses it for
     * both require checks.
     */
    protected String getRootTag() {
        return "Client";
    }
}

package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Client;

public class ClientRowParser extends ClientParser {

    private static ClientRowParser INSTANCE = new ClientRowParser();

    /**
     * Named apart from the inherited static listParser(), whose rows must be <Client>.
     */
    public static ListParser<Client> rowListParser() {
        return new ListParser<Client>(INSTANCE);
    }

    @Override
    protected String getRootTag() {
        return "Row";
    }
}

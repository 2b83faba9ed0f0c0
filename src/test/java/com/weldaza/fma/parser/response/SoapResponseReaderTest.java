/*
 * Tests SoapResponseReader and provides the read helper the other parser tests in this package
 * call. read opens a sample from the /soap/ classpath folder as UTF-8 and passes it to
 * SoapResponseReader together with the parser and its response class; try-with-resources closes
 * the reader even when parsing throws. A BaseResponseParser names the result element to look for,
 * and a name absent from the body yields null rather than an exception.
 */
package com.weldaza.fma.parser.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoapResponseReaderTest {

    /**
     * Package-private and static so ClassListParserTest and FunctionDataRowParserTest can reuse
     * it; the type R follows the parser passed in.
     */
    static <R extends BaseMindBodyResponse> R read(String sample, ResponseParser<R> parser) throws Exception {
        try (Reader reader = new InputStreamReader(
                SoapResponseReaderTest.class.getResourceAsStream("/soap/" + sample), StandardCharsets.UTF_8)) {
            return SoapResponseReader.read(reader, parser.getResponseClass(), parser);
        }
    }

    @Test
    public void readsTheBaseFieldsOfTheResultInTheBodySkippingUnknownElements() throws Exception {
        BaseMindBodyResponse response = read("send-new-password.xml", new BaseResponseParser("SendUserNewPasswordResult"));

        assertTrue(response.isSuccess());
        // The error code comes back as the string "200", while the paging counts are ints.
        assertEquals("200", response.getErrorCode());
        assertEquals("Mail sent", response.getMessage());
        assertEquals("Full", response.getXmlDetail());
        assertEquals(1, response.getResultCount());
        assertEquals(0, response.getCurrentPageIndex());
        assertEquals(3, response.getTotalPageCount());
    }

    @Test
    public void aBodyWithoutTheResultElementGivesNull() throws Exception {
        // Same sample, but asking for a result element name the body does not contain gives null.
        assertNull(read("send-new-password.xml", new BaseResponseParser("ValidateLoginResult")));
    }
}

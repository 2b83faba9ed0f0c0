package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.AppointmentUpdate;
import com.weldaza.fma.soap.request.SoapRequestBuilder.BookableItemsQuery;
import com.weldaza.fma.soap.request.SoapRequestBuilder.CheckoutCart;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClassCancelRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClassQuery;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientAccountBalanceQuery;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientClassAddRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientListQuery;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientUpdate;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientVisitsQuery;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** The booking SOAP API of the stand-in server, fed the bodies SoapRequestBuilder writes. */
public class BookingServiceTest {

    private static final int PORT = 18431;
    private static final String ALICE = "100001", BOB = "100002", CAROL = "100003";
    private StandInServer server;
    private final Contact studio = new Contact();

    @Before
    public void start() throws Exception {
        server = StandInServer.start(PORT);
        studio.setSiteid("1001");
        studio.setLocationid("1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bookAClassAndSeeItInTheSchedule() throws Exception {
        int classId = soonest();
        Element booked = add(ALICE, classId, false);
        assertEquals("Success", Xml.text(booked, "Status"));
        assertEquals("Added", Xml.text(booked, "Classes", "Class", "Action"));
        assertEquals("1", Xml.text(booked, "Classes", "Class", "TotalBooked"));
        assertTrue(scheduleClassIds(ALICE).contains(String.valueOf(classId)));
    }

    @Test
    public void aFullClassOffersItsWaitlistAndAFreedPlaceGoesToIt() throws Exception {
        BookingData.Site site = BookingData.get().site(1001);
        int classId = site.visits.stream().filter(v -> v.clientId.equals(BOB)).findFirst().get().classId;
        Date today = new Date();
        Element cls = Xml.child(call(ALICE, "ClassService", "GetClasses", SoapRequestBuilder.buildGetClassesRequest(studio,
                new ClassQuery(today, new Date(today.getTime() + 86400000L), classId, false))), "Classes", "Class");
        assertEquals("true", Xml.text(cls, "IsWaitlistAvailable"));
        assertEquals("FailedAction", Xml.text(add(ALICE, classId, false), "Status"));
        assertEquals("Success", Xml.text(add(ALICE, classId, true), "Status"));
        Element rows = call(ALICE, "DataService", "FunctionDataXml", SoapRequestBuilder.buildClientWaitlistIdRequest(studio, ALICE));
        String position = null;
        for (Element row : Xml.children(Xml.child(rows, "Results"), "Row")) {
            position = String.valueOf(classId).equals(Xml.text(row, "ClassID")) ? Xml.text(row, "Position") : position;
        }
        assertEquals("1", position);

        assertEquals("Success", Xml.text(remove(BOB, classId, true), "Status"));
        assertTrue(scheduleClassIds(ALICE).contains(String.valueOf(classId)));
    }

    @Test
    public void cancelOutsideTheWindowAndLateCancelInsideIt() throws Exception {
        String upcoming = scheduleClassIds(ALICE).get(0);
        assertEquals("Success", Xml.text(remove(ALICE, Integer.parseInt(upcoming), false), "Status"));
        assertFalse(scheduleClassIds(ALICE).contains(upcoming));

        int soon = soonest();
        add(ALICE, soon, false);
        Element refused = remove(ALICE, soon, false);
        assertEquals("FailedAction", Xml.text(refused, "Status"));
        assertTrue(Xml.text(refused, "Message").contains("outside of cancelation window"));
        assertEquals("Success", Xml.text(remove(ALICE, soon, true), "Status"));
        assertFalse(scheduleClassIds(ALICE).contains(String.valueOf(soon)));
    }

    @Test
    public void bookingNeedsAServiceWhichCardOrBalanceBuys() throws Exception {
        int classId = soonest();
        Element refused = add(CAROL, classId, false);
        assertTrue(Xml.text(refused, "Classes", "Class", "Clients", "Client", "Messages", "string").startsWith("Client needs a service"));

        assertEquals("The credit card number is invalid.", Xml.text(checkout(CAROL, "1101", "4242424242424241", "19.48", false), "Message"));
        Element sold = checkout(CAROL, "1101", "4242424242424242", "19.48", false);
        assertEquals("Success", Xml.text(sold, "Status"));
        assertEquals("19.48", Xml.text(sold, "ShoppingCart", "GrandTotal"));
        assertEquals("Success", Xml.text(add(CAROL, classId, false), "Status"));

        assertEquals("Success", Xml.text(checkout(CAROL, "1102", null, "173.20", true), "Status"));
        Element balance = call(CAROL, "ClientService", "GetClientAccountBalances",
                SoapRequestBuilder.buildClientAccountBalancesRequest(studio, new ClientAccountBalanceQuery()));
        assertEquals("26.80", Xml.text(balance, "Clients", "Client", "AccountBalance"));
    }

    @Test
    public void bookAndCancelAnAppointmentAtAFreeTime() throws Exception {
        Element item = Xml.child(bookableMassages(LocalDate.now().plusDays(2), 6), "ScheduleItems", "ScheduleItem");
        String start = Xml.text(item, "StartDateTime");
        AppointmentUpdate appointment = new AppointmentUpdate(Integer.valueOf(Xml.text(item, "Location", "ID")), null,
                Long.valueOf(Xml.text(item, "Staff", "ID")), null, 31, date(LocalDateTime.parse(start)), "Neck", true);
        assertEquals("Client " + CAROL + " Needs payment for Massage 60 min.", Xml.text(appointment(CAROL, appointment), "Message"));
        Element booked = appointment(ALICE, appointment);
        assertEquals("Added", Xml.text(booked, "Appointments", "Appointment", "Action"));

        Integer id = Integer.valueOf(Xml.text(booked, "Appointments", "Appointment", "ID"));
        Element cancelled = appointment(ALICE, new AppointmentUpdate(ALICE, id, false, true));
        assertEquals("Cancelled", Xml.text(cancelled, "Appointments", "Appointment", "Status"));
        Element again = bookableMassages(LocalDate.parse(start.substring(0, 10)), 0);
        assertEquals(start, Xml.text(again, "ScheduleItems", "ScheduleItem", "StartDateTime"));
    }

    @Test
    public void createAMemberWhoCanThenLogIn() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("FirstName", "Fay");
        fields.put("LastName", "Ng");
        fields.put("Email", "fay@example.com");
        fields.put("Username", "fay@example.com");
        fields.put("Password", "pw-fay");
        fields.put("LiabilityRelease", "true");
        Element refused = addClient(fields);
        assertEquals("FailedAction", Xml.text(refused, "Status"));
        assertEquals("AddressLine1 is required.", Xml.text(refused, "Message"));
        String[][] required = {{"AddressLine1", "1 Bay Rd"}, {"City", "Springfield"}, {"PostalCode", "62701"},
                {"MobilePhone", "555"}, {"BirthDate", "1999-02-03"}, {"ReferredBy", "Friend"}, {"HomeLocation", "2"},
                {"EmergencyContactInfoName", "Al"}, {"EmergencyContactInfoRelationship", "Father"}, {"EmergencyContactInfoPhone", "556"}};
        for (String[] field : required) {
            fields.put(field[0], field[1]);
        }
        Element added = addClient(fields);
        assertEquals("Added", Xml.text(added, "Clients", "Client", "Action"));
        assertEquals(Xml.text(added, "Clients", "Client", "ID"), BookingData.checkLogin(1001, "fay@example.com", "pw-fay"));
        assertNull(BookingData.checkLogin(1001, "fay@example.com", "wrong"));
    }

    @Test
    public void anUnknownTokenIsRefused() throws Exception {
        assertEquals(401, post("ClientService", "GetClients", "no-such-token",
                SoapRequestBuilder.buildGetClientsRequest(studio, new ClientListQuery(false))).getResponseCode());
    }

    // ---- requests ----

    private Element add(String client, int classId, boolean waitlist) throws Exception {
        return call(client, "ClassService", "AddClientsToClasses", SoapRequestBuilder.buildAddClientsToClassesRequest(studio,
                new ClientClassAddRequest(new Integer[]{classId}, waitlist, true)));
    }

    private Element remove(String client, int classId, boolean late) throws Exception {
        return call(client, "ClassService", "RemoveClientsFromClasses", SoapRequestBuilder.buildRemoveClientsFromClassesRequest(studio,
                new ClassCancelRequest(client, classId, late, true)));
    }

    private List<String> scheduleClassIds(String client) throws Exception {
        Element result = call(client, "ClientService", "GetClientSchedule", SoapRequestBuilder.buildClientScheduleRequest(studio,
                new ClientVisitsQuery(client, new Date(), date(LocalDateTime.now().plusMonths(3)))));
        List<String> ids = new ArrayList<>();
        for (Element visit : Xml.children(Xml.child(result, "Visits"), "Visit")) {
            ids.add(Xml.text(visit, "ClassID"));
        }
        return ids;
    }

    /** Pays for one service by a new card or, without a number, from the account balance. */
    private Element checkout(String client, String serviceId, String card, String total, boolean balance) throws Exception {
        Service service = new Service();
        service.setServiceID(serviceId);
        return call(client, "SaleService", "CheckoutShoppingCart", SoapRequestBuilder.buildCheckoutShoppingCartRequest(studio,
                new CheckoutCart(200.0, card, "Carol Jensen", "62704", "5", String.valueOf(LocalDate.now().getYear() + 2),
                        Collections.singletonList(service), total, balance, null, false, true)));
    }

    private Element bookableMassages(LocalDate from, int days) throws Exception {
        return call(ALICE, "AppointmentService", "GetBookableItems", SoapRequestBuilder.buildBookableItemsRequest(studio,
                new BookableItemsQuery(31, null, date(from.atStartOfDay()), date(from.plusDays(days).atStartOfDay()))));
    }

    private Element appointment(String client, AppointmentUpdate update) throws Exception {
        return call(client, "AppointmentService", "AddOrUpdateAppointments",
                SoapRequestBuilder.buildAddOrUpdateAppointmentsRequest(studio, update));
    }

    private Element addClient(Map<String, String> fields) throws Exception {
        return call(null, "ClientService", "AddOrUpdateClients", SoapRequestBuilder.buildAddOrUpdateClientsRequest(studio,
                new ClientUpdate(null, fields, false)));
    }

    /** The next class of the two daily flows at site 1001 (a minute ahead at least, so inside the late-cancel window). */
    private static int soonest() {
        BookingData.Site site = BookingData.get().site(1001);
        BookingData.ClassInstance morning = site.firstMeeting(site.schedule(1), LocalDateTime.now().plusMinutes(1));
        BookingData.ClassInstance lunch = site.firstMeeting(site.schedule(6), LocalDateTime.now().plusMinutes(1));
        return (morning.start.isBefore(lunch.start) ? morning : lunch).id;
    }

    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Posts the body as the member (an app token for null) and returns the operation's Result. */
    private Element call(String clientId, String service, String op, String body) throws Exception {
        HttpURLConnection http = post(service, op, Tokens.issue(1001, clientId).accessToken, body);
        assertEquals(200, http.getResponseCode());
        assertEquals("text/xml; charset=utf-8", http.getContentType());
        Element result = Xml.child(Xml.operation(http.getInputStream().readAllBytes()), op + "Result");
        assertNotNull(result);
        return result;
    }

    private static HttpURLConnection post(String service, String op, String token, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/0_5/" + service + ".asmx").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        http.setRequestProperty("SOAPAction", "http://clients.galrelor.com/api/0_5/" + op);
        http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return http;
    }
}

package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.AndroidHost.await;

import com.android.volley.Response;
import com.galrelor.domain.Token;
import com.galrelor.network.auth.AuthRequestManager;
import com.weldaza.fma.api.request.AddClientsToClassesRequest;
import com.weldaza.fma.api.request.AddOrUpdateAppointmentsRequest;
import com.weldaza.fma.api.request.AddOrUpdateClientsRequest;
import com.weldaza.fma.api.request.CheckoutShoppingCartRequest;
import com.weldaza.fma.api.request.GetBookableItemsRequest;
import com.weldaza.fma.api.request.GetClassesRequest2;
import com.weldaza.fma.api.request.GetClientAccountBalancesRequest;
import com.weldaza.fma.api.request.GetClientScheduleRequest;
import com.weldaza.fma.api.request.GetWaitlistEntriesRequest;
import com.weldaza.fma.api.request.RemoveClientsFromClassesRequest;
import com.weldaza.fma.api.request.RemoveFromWaitlistRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.myfirstgym.R;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The booking SOAP API of the stand-in server, through the app's own request classes and parsers. */
@RunWith(RobolectricTestRunner.class)
public class BookingServiceTest {

    private static final String ALICE = "100001", BOB = "100002", CAROL = "100003";
    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Before
    public void start() {
        Contact studio = new Contact();
        studio.setSiteid("1001");
        studio.setLocationid("1");
        GymInfo info = new GymInfo();
        info.setContact(studio);
        GymSessionManager.getInstance().setGymInfo(info);
        // The app token the app fetches at its start.
        TokenManager.setAccessToken(await((l, e) -> AuthRequestManager.getInstance().getTokenService().requestRefreshToken(l, e)));
    }

    @Test
    public void bookAClassAndSeeItInTheSchedule() {
        signIn("alice", "sunrise1");
        int classId = soonest();

        AddClientsToClassesResponse booked = add(classId, false);

        assertTrue(booked.isSuccess());
        assertEquals(classId, (int) booked.getClasses().get(0).getId());
        assertTrue(scheduleClassIds().contains(classId));
    }

    @Test
    public void aFullClassOffersItsWaitlistAndAFreedPlaceGoesToIt() {
        signIn("alice", "sunrise1");
        WaitlistEntry entry = waitlist().get(0);
        int classId = entry.getClassID();
        assertEquals(1, entry.getPosition());
        assertTrue(await((Response.Listener<BaseMindBodyResponse> l, Response.ErrorListener e) ->
                new RemoveFromWaitlistRequest(String.valueOf(entry.getID()), e, l).send()).isSuccess());
        assertTrue(waitlist().isEmpty());

        GetClassesResponse found = await((l, e) -> new GetClassesRequest2(classId, entry.getStartDateTime(), e, l).send());
        assertEquals(ClassData.ClassRowState.HAS_WAITLIST, found.getClasses().get(0).getClassState());
        assertFalse(add(classId, false).isSuccess());
        assertTrue(add(classId, true).isSuccess());
        assertEquals(classId, (int) waitlist().get(0).getClassID());

        signIn("bob", "reformer2");
        assertTrue(remove(BOB, classId, true).isSuccess());
        signIn("alice", "sunrise1");
        assertTrue(scheduleClassIds().contains(classId));
        assertTrue(waitlist().isEmpty());
    }

    @Test
    public void cancelOutsideTheWindowAndLateCancelInsideIt() {
        signIn("alice", "sunrise1");
        int upcoming = scheduleClassIds().get(0);
        GetClassesResponse cancelled = remove(ALICE, upcoming, false);
        assertTrue(cancelled.isSuccess());
        assertEquals(upcoming, (int) cancelled.getClasses().get(0).getId());
        assertFalse(scheduleClassIds().contains(upcoming));

        int soon = soonest();
        add(soon, false);
        GetClassesResponse refused = remove(ALICE, soon, false);
        assertFalse(refused.isSuccess());
        assertEquals(R.string.class_late_cancel_warning_msg, refused.getHumanizedMessageResource());
        assertTrue(scheduleClassIds().contains(soon));
        assertTrue(remove(ALICE, soon, true).isSuccess());
        assertFalse(scheduleClassIds().contains(soon));
    }

    @Test
    public void aServiceIsBoughtByCardOrFromTheAccountBalance() {
        signIn("carol", "newbie3");
        int classId = soonest();
        assertFalse(add(classId, false).getClassesWithNeedsPaymentError().isEmpty());

        assertEquals("The credit card number is invalid.", checkout("1101", "4242424242424241", "19.48", false).getMessage());
        BigDecimal pennyDiff = checkout("1101", "4242424242424242", "19.49", false).getPennyDiff();
        assertEquals(new BigDecimal("19.48"), pennyDiff);
        CheckoutShoppingCartResponse sold = checkout("1101", "4242424242424242", pennyDiff.toPlainString(), false);
        assertTrue(sold.getMessage(), sold.isSuccess());
        assertTrue(add(classId, false).isSuccess());

        assertTrue(checkout("1105", null, "94.50", true).isSuccess());
        GetClientAccountBalancesResponse balance = await((l, e) -> new GetClientAccountBalancesRequest(e, l).send());
        assertEquals(105.50, balance.getClient().getAccountBalance(), 0.001);
    }

    @Test
    public void bookAndCancelAnAppointment() {
        LocalDate from = LocalDate.now().plusDays(2);
        ScheduleItem item = await((Response.Listener<GetBookableItemsResponse> l, Response.ErrorListener e) ->
                new GetBookableItemsRequest(31, null, date(from.atStartOfDay()), date(from.plusDays(6).atStartOfDay()), e, l)
                        .send()).getScheduleItems().get(0);
        signIn("carol", "newbie3");
        assertEquals(R.string.appointment_no_payment, book(CAROL, item).getHumanizedMessageResource());

        signIn("alice", "sunrise1");
        assertTrue(book(ALICE, item).isSuccess());
        Integer id = schedule().stream().filter(v -> item.getStartDateTime().equals(v.getStartDateTime()))
                .map(Visit::getAppointmentID).findFirst().orElse(null);
        assertNotNull(id);
        assertTrue(await((Response.Listener<AddOrUpdateAppointmentsResponse> l, Response.ErrorListener e) ->
                new AddOrUpdateAppointmentsRequest(ALICE, id, false, true, e, l).send()).isSuccess());
        assertTrue(schedule().stream().noneMatch(v -> id.equals(v.getAppointmentID())));
    }

    @Test
    public void createAMemberWhoCanThenLogIn() {
        Map<String, String> fields = new HashMap<>();
        fields.put("FirstName", "Fay");
        fields.put("LastName", "Ng");
        fields.put("Email", "fay@example.com");
        fields.put("Username", "fay@example.com");
        fields.put("Password", "pw-fay");
        fields.put("LiabilityRelease", "true");
        AddOrUpdateClientResponse refused = addClient(fields);
        assertFalse(refused.isSuccess());
        assertEquals(R.string.profile_updatemyinfo_error_humanized_error, refused.getHumanizedMessageResource());

        String[][] required = {{"AddressLine1", "1 Bay Rd"}, {"City", "Springfield"}, {"PostalCode", "62701"},
                {"MobilePhone", "555"}, {"BirthDate", "1999-02-03"}, {"ReferredBy", "Friend"}, {"HomeLocation", "2"},
                {"EmergencyContactInfoName", "Al"}, {"EmergencyContactInfoRelationship", "Father"}, {"EmergencyContactInfoPhone", "556"}};
        for (String[] field : required) {
            fields.put(field[0], field[1]);
        }
        AddOrUpdateClientResponse added = addClient(fields);
        assertTrue(added.getMergedErrors(), added.isSuccess());

        Token token = await((l, e) -> TokenManager.login("fay@example.com", "pw-fay", "1001", l, e));
        assertEquals(added.getClient().getId(), Tokens.lookup(token.getAccessToken()).clientId);
    }

    // ---- the app's requests ----

    private static void signIn(String username, String password) {
        TokenManager.setToken(await((l, e) -> TokenManager.login(username, password, "1001", l, e)));
    }

    private static AddClientsToClassesResponse add(int classId, boolean waitlist) {
        return await((l, e) -> new AddClientsToClassesRequest(new Integer[]{classId}, waitlist, true, e, l).send());
    }

    private static GetClassesResponse remove(String clientId, int classId, boolean lateCancel) {
        return await((l, e) -> new RemoveClientsFromClassesRequest(clientId, classId, lateCancel, true, e, l).send());
    }

    private static List<WaitlistEntry> waitlist() {
        return await((Response.Listener<GetWaitlistEntriesResponse> l, Response.ErrorListener e) ->
                new GetWaitlistEntriesRequest(ALICE, e, l).send()).getWaitlistEntries();
    }

    private static List<Visit> schedule() {
        return await((Response.Listener<GetVisitsResponse> l, Response.ErrorListener e) ->
                new GetClientScheduleRequest(null, new Date(), date(LocalDateTime.now().plusMonths(3)), e, l).send()).getVisits();
    }

    private static List<Integer> scheduleClassIds() {
        return schedule().stream().map(Visit::getClassID).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** Pays for one service by a new card or, without a number, from the account balance (in the order CheckoutTask passes them). */
    private static CheckoutShoppingCartResponse checkout(String serviceId, String card, String total, boolean useBalance) {
        Service service = new Service();
        service.setServiceID(serviceId);
        String year = String.valueOf(LocalDate.now().getYear() + 2);
        return await((l, e) -> new CheckoutShoppingCartRequest(card, null, "Carol Jensen", "62704", "5", year,
                Collections.singletonList(service), total, useBalance, false, true, 200.0, e, l).send());
    }

    /** Books the item's time (in the order AppointmentBookingFlow passes them). */
    private static AddOrUpdateAppointmentsResponse book(String clientId, ScheduleItem item) {
        return await((l, e) -> new AddOrUpdateAppointmentsRequest(clientId, item.getLocation().getId(), item.getStaff().getId(),
                null, item.getSessionType().getId(), item.getStartDateTime(), "Neck", true, e, l).send());
    }

    private static AddOrUpdateClientResponse addClient(Map<String, String> fields) {
        return await((l, e) -> new AddOrUpdateClientsRequest(null, fields, false, e, l).send());
    }

    /** The next class of the two daily flows at site 1001, inside the late-cancel window. */
    private static int soonest() {
        BookingData.Site site = BookingData.get().site(1001);
        LocalDateTime notBefore = LocalDateTime.now().plusMinutes(10);
        BookingData.ClassInstance morning = site.firstMeeting(site.schedule(1), notBefore);
        BookingData.ClassInstance lunch = site.firstMeeting(site.schedule(6), notBefore);
        return (morning.start.isBefore(lunch.start) ? morning : lunch).id;
    }

    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}

// Stand-in for the studio's booking SOAP API (version 0_5), which cannot be had here: POST
// /0_5/<Class|Client|Sale|Site|Appointment|Data>Service.asmx with a SOAP 1.1 envelope. The operation
// is the element inside the Body (whatever the path); the member is the one the bearer token names;
// data is kept per SiteID. Answers Envelope/Body/<Op>Response/<Op>Result with the base fields
// (Status, numeric ErrorCode, Message, XMLDetail, ResultCount, CurrentPageIndex, TotalPageCount)
// and then the payload; FunctionDataXml answers rows under Results/Row.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import standin.BookingData.Appointment;
import standin.BookingData.Card;
import standin.BookingData.ClassInstance;
import standin.BookingData.Client;
import standin.BookingData.ClientService;
import standin.BookingData.Location;
import standin.BookingData.Program;
import standin.BookingData.Promo;
import standin.BookingData.Schedule;
import standin.BookingData.Service;
import standin.BookingData.SessionType;
import standin.BookingData.Site;
import standin.BookingData.Staff;
import standin.BookingData.Visit;

final class BookingService {

    static final String NS = "http://clients.galrelor.com/api/0_5";

    /** Status names and the numeric error codes sent with them. */
    static final String SUCCESS = "Success", INVALID_CREDENTIALS = "InvalidCredentials",
            INVALID_PARAMETERS = "InvalidParameters", FAILED_ACTION = "FailedAction";
    static final Map<String, Integer> CODES = Map.of(SUCCESS, 200, INVALID_CREDENTIALS, 101,
            INVALID_PARAMETERS, 102, FAILED_ACTION, 103);

    /** The client fields in the order they are written; other stored fields follow. */
    private static final List<String> CLIENT_FIELDS = Arrays.asList("FirstName", "MiddleName", "LastName", "Email",
            "EmailOptIn", "AddressLine1", "City", "State", "PostalCode", "Country", "MobilePhone", "HomePhone",
            "WorkPhone", "BirthDate", "Gender", "ReferredBy", "EmergencyContactInfoName",
            "EmergencyContactInfoRelationship", "EmergencyContactInfoPhone", "LiabilityRelease", "PhotoURL");

    private static final SecureRandom RANDOM = new SecureRandom();

    private BookingService() {
    }

    /** Serves every path under /0_5/ with fresh seed data. */
    static void register(HttpServer http) {
        BookingData.reset();
        http.createContext("/0_5/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            JsonHttp.send(exchange, 405, "text/plain; charset=utf-8", "Only POST is served here.");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Tokens.Grant grant = Tokens.bearer(exchange.getRequestHeaders().getFirst("Authorization"));
        if (grant == null) {
            JsonHttp.send(exchange, 401, "text/plain; charset=utf-8", "The bearer token is missing, unknown or expired.");
            return;
        }
        Element operation;
        try {
            operation = Xml.operation(body);
        } catch (Exception e) {
            JsonHttp.send(exchange, 400, "text/plain; charset=utf-8", "Malformed SOAP request: " + e.getMessage());
            return;
        }
        Call call = new Call(operation, grant);
        String answer;
        synchronized (BookingData.class) {
            answer = call.answer(BookingData.get());
        }
        JsonHttp.send(exchange, call.known ? 200 : 500, "text/xml; charset=utf-8", answer);
    }

    /** One request: reads it, does the work and writes the answer. */
    private static final class Call {
        final String op;
        final Element req;
        final Tokens.Grant grant;
        boolean known = true;
        Site site;
        Client member;
        Xml.Writer w = new Xml.Writer();
        String status = SUCCESS;
        String message;
        int count;

        Call(Element operation, Tokens.Grant grant) {
            this.op = Xml.name(operation);
            this.req = Xml.child(operation, "Request");
            this.grant = grant;
        }

        String answer(BookingData data) {
            Integer siteId = Xml.integer(req, "SourceCredentials", "SiteIDs", "int");
            site = siteId == null ? null : data.site(siteId);
            if (site == null) {
                fail(INVALID_PARAMETERS, "SiteID " + siteId + " does not exist.");
            } else {
                member = grant.clientId != null && grant.siteId == site.siteId ? site.client(grant.clientId) : null;
                try {
                    run();
                } catch (RuntimeException e) {
                    w = new Xml.Writer();
                    count = 0;
                    fail(INVALID_PARAMETERS, "The request could not be read: " + e);
                }
            }
            if (!known) {
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                        + Xml.escape("Unknown operation " + op) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            }
            String detail = Objects.requireNonNullElse(Xml.text(req, "XMLDetail"), "Full");
            // Paging is fixed in this stub: every answer reports page 0 of 1 and carries all
            // matching results, and any PageSize or CurrentPageIndex in the request is ignored.
            // The real service pages its results by those request fields.
            Xml.Writer base = new Xml.Writer().el("Status", status).el("ErrorCode", CODES.get(status))
                    .el("Message", message).el("XMLDetail", detail).el("ResultCount", count)
                    .el("CurrentPageIndex", 0).el("TotalPageCount", 1);
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                    + "<soap:Body><" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + base + w
                    + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
        }

        void fail(String status, String message) {
            this.status = status;
            this.message = message;
        }

        /** The signed-in member of this site; fails the call when there is none. */
        Client member() {
            if (member == null) {
                fail(INVALID_CREDENTIALS, "A signed-in member of site " + site.siteId + " is needed for " + op + ".");
            }
            return member;
        }

        void run() {
            switch (op) {
                case "GetLocations": locations(); break;
                case "GetPrograms": programs(); break;
                case "GetResources": resources(); break;
                case "GetClasses": classes(); break;
                case "GetClassSchedules": classSchedules(false); break;
                case "GetEnrollments": classSchedules(true); break;
                case "AddClientsToClasses": changeClasses(true); break;
                case "RemoveClientsFromClasses": changeClasses(false); break;
                case "AddClientsToEnrollments": enroll(); break;
                case "RemoveFromWaitlist": removeFromWaitlist(); break;
                case "UpdateClientVisits": updateVisits(); break;
                case "GetBookableItems": bookableItems(); break;
                case "GetActiveSessionTimes": sessionTimes(); break;
                case "AddOrUpdateAppointments": appointments(); break;
                case "ValidateLogin": validateLogin(); break;
                case "SendUserNewPassword": sendNewPassword(); break;
                case "GetClients": clients(false); break;
                case "GetClientAccountBalances": clients(true); break;
                case "AddOrUpdateClients": addOrUpdateClients(); break;
                case "GetClientServices": clientServices(); break;
                case "GetClientVisits": visits(false); break;
                case "GetClientSchedule": visits(true); break;
                case "GetClientReferralTypes": strings("ReferralTypes", site.referralTypes); break;
                case "GetRequiredClientFields": strings("RequiredClientFields", site.requiredFields); break;
                case "GetClientPurchases": purchases(); break;
                case "GetServices": services(); break;
                case "GetAcceptedCardType": strings(null, site.acceptedCards); break;
                case "CheckoutShoppingCart": checkout(); break;
                case "FunctionDataXml": function(); break;
                default: known = false;
            }
        }

        // ---- request helpers ----

        String text(String... path) {
            return Xml.text(req, path);
        }

        List<Integer> ints(String container) {
            return Xml.ints(req, container);
        }

        LocalDate date(String name, LocalDate otherwise) {
            LocalDateTime t = Xml.dateTime(text(name));
            return t == null ? otherwise : t.toLocalDate();
        }

        static boolean matches(List<Integer> filter, int value) {
            return filter.isEmpty() || filter.contains(value);
        }

        static BigDecimal money(String text) {
            return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text).setScale(2, RoundingMode.HALF_EVEN);
        }

        // ---- site ----

        void locations() {
            w.open("Locations");
            for (Location l : site.locations) {
                location(l);
                count++;
            }
            w.end();
        }

        void programs() {
            boolean onlineOnly = Xml.bool(req, "OnlineOnly");
            w.open("Programs");
            for (Program p : site.programs) {
                if (!onlineOnly || !p.offline) {
                    program(p);
                    count++;
                }
            }
            w.end();
        }

        void resources() {
            List<Integer> types = ints("SessionTypeIDs");
            LocalDateTime start = Xml.dateTime(text("StartDateTime"));
            LocalDateTime end = Xml.dateTime(text("EndDateTime"));
            Integer locationId = Xml.integer(req, "LocationID");
            w.open("Resources");
            for (BookingData.Resource r : site.resources) {
                boolean serves = types.isEmpty() || r.sessionTypeIds.stream().anyMatch(types::contains);
                if (serves && (locationId == null || r.locationId == locationId)
                        && (start == null || end == null || site.resourceFree(r, start, end))) {
                    w.open("Resource").el("ID", r.id).el("Name", r.name).end();
                    count++;
                }
            }
            w.end();
        }

        void strings(String container, List<String> values) {
            if (container != null) {
                w.open(container);
            }
            for (String v : values) {
                w.el("string", v);
                count++;
            }
            if (container != null) {
                w.end();
            }
        }

        // ---- classes and enrollments ----

        void classes() {
            LocalDate from = date("StartDateTime", LocalDate.now());
            LocalDate to = date("EndDateTime", from);
            List<Integer> descriptions = ints("ClassDescriptionIDs"), locations = ints("LocationIDs"),
                    ids = ints("ClassIDs"), programs = ints("ProgramIDs");
            boolean hideCanceled = Xml.bool(req, "HideCanceledClasses");
            boolean full = !"Basic".equals(text("XMLDetail"));
            w.open("Classes");
            for (ClassInstance ci : site.classes(from, to)) {
                if (matches(descriptions, ci.description.id) && matches(locations, ci.schedule.locationId)
                        && matches(ids, ci.id) && matches(programs, ci.program.id) && !(hideCanceled && ci.canceled)) {
                    classElement(ci, full, null);
                    count++;
                }
            }
            w.end();
        }

        /** GetClassSchedules (by id) or GetEnrollments (the workshops of the programs and locations asked). */
        void classSchedules(boolean enrollments) {
            LocalDate from = date("StartDate", LocalDate.now());
            LocalDate to = date("EndDate", from);
            List<Integer> ids = ints("ClassScheduleIDs"), locations = ints("LocationIDs"), programs = ints("ProgramIDs");
            w.open(enrollments ? "Enrollments" : "ClassSchedules");
            for (Schedule s : site.classSchedules) {
                Program p = site.programOf(site.sessionType(site.description(s.descriptionId).sessionTypeId));
                if (matches(ids, s.id) && matches(locations, s.locationId) && matches(programs, p.id)
                        && (!enrollments || p.isEnrollment()) && !s.endDate.isBefore(from) && !s.startDate.isAfter(to)) {
                    schedule(s, null);
                    count++;
                }
            }
            w.end();
        }

        /** AddClientsToClasses or RemoveClientsFromClasses, class by class. */
        void changeClasses(boolean add) {
            Client c = member();
            if (c == null) {
                return;
            }
            boolean waitlist = Xml.bool(req, "Waitlist");
            boolean lateCancel = Xml.bool(req, "LateCancel");
            boolean test = Xml.bool(req, "Test");
            w.open("Classes");
            for (Integer id : ints("ClassIDs")) {
                ClassInstance ci = site.classInstance(id);
                String problem = ci == null ? "ClassID " + id + " does not exist."
                        : add ? site.book(c, ci, waitlist) : site.cancel(c, ci, lateCancel, test);
                Runnable outcome = () -> outcome(c, add ? "Added" : "Removed", problem);
                if (ci == null) {
                    w.open("Class").el("ID", id);
                    outcome.run();
                    w.end();
                } else {
                    classElement(ci, true, outcome);
                }
                failIf(problem);
                count++;
            }
            w.end();
        }

        void enroll() {
            Client c = member();
            if (c == null) {
                return;
            }
            LocalDateTime forward = Xml.dateTime(text("EnrollDateForward"));
            w.open("Enrollments");
            for (Integer id : ints("ClassScheduleIDs")) {
                Schedule s = site.schedule(id);
                String problem = s == null ? "ClassScheduleID " + id + " does not exist."
                        : site.enroll(c, s, forward == null ? null : forward.toLocalDate());
                Runnable outcome = () -> outcome(c, "Added", problem);
                if (s == null) {
                    w.open("ClassSchedule").el("ID", id);
                    outcome.run();
                    w.end();
                } else {
                    schedule(s, outcome);
                }
                failIf(problem);
                count++;
            }
            w.end();
        }

        /** The action on the class and the member with the member's messages. */
        void outcome(Client c, String action, String problem) {
            String done = problem == null ? action : "Failed";
            w.el("Action", done).open("Clients").open("Client").el("ID", c.id).el("FirstName", c.field("FirstName"))
                    .el("LastName", c.field("LastName")).el("Action", done);
            messages(problem);
            w.end().end();
        }

        void messages(String... lines) {
            w.open("Messages");
            for (String line : lines) {
                w.el("string", line);
            }
            w.end();
        }

        void failIf(String problem) {
            if (problem != null && SUCCESS.equals(status)) {
                fail(FAILED_ACTION, problem);
            }
        }

        void removeFromWaitlist() {
            Client c = member();
            if (c == null) {
                return;
            }
            for (Long id : Xml.numbers(req, "WaitlistEntryIDs")) {
                failIf(site.leaveWaitlist(c, id));
            }
        }

        void updateVisits() {
            Client c = member();
            if (c == null) {
                return;
            }
            w.open("Visits");
            for (Element e : Xml.children(Xml.child(req, "Visits"), "Visit")) {
                Long id = Xml.longValue(e, "ID");
                Visit v = site.visits.stream().filter(x -> id != null && x.id == id && x.clientId.equals(c.id))
                        .findFirst().orElse(null);
                if (v == null) {
                    failIf("VisitID " + id + " does not exist.");
                    continue;
                }
                if (Xml.child(e, "SignedIn") != null) {
                    if (v.lateCancelled) {
                        failIf("VisitID " + id + " was late cancelled and cannot be signed in.");
                    } else {
                        v.signedIn = Xml.bool(e, "SignedIn");
                    }
                }
                visit(v);
                count++;
            }
            w.end();
        }

        // ---- appointments ----

        void bookableItems() {
            List<Integer> types = ints("SessionTypeIDs"), locations = ints("LocationIDs");
            List<Long> staffIds = Xml.numbers(req, "StaffIDs");
            LocalDate from = date("StartDate", LocalDate.now());
            LocalDate to = date("EndDate", from);
            w.open("ScheduleItems");
            for (LocalDate day = from; !day.isAfter(to) && !day.isAfter(from.plusDays(92)); day = day.plusDays(1)) {
                for (Staff st : site.staff) {
                    if (!staffIds.isEmpty() && !staffIds.contains(st.id)) {
                        continue;
                    }
                    for (BookingData.Availability av : st.availability) {
                        if (!av.days.contains(day.getDayOfWeek().name()) || !matches(locations, av.locationId)) {
                            continue;
                        }
                        for (Integer typeId : av.sessionTypeIds) {
                            SessionType type = site.sessionType(typeId);
                            if (!matches(types, typeId)) {
                                continue;
                            }
                            for (LocalDateTime[] free : site.freeStretches(st, av, day, type.defaultTimeLength)) {
                                w.open("ScheduleItem").el("ID", ++count);
                                staff(st, true);
                                sessionType(type);
                                w.el("StartDateTime", free[0]).el("EndDateTime", free[1])
                                        .el("BookableEndDateTime", free[1].minusMinutes(type.defaultTimeLength));
                                location(site.location(av.locationId));
                                w.end();
                            }
                        }
                    }
                }
            }
            w.end();
        }

        /** The start times on the studio's appointment grid inside its hours, for the session type. */
        void sessionTimes() {
            List<Integer> types = ints("SessionTypeIDs");
            SessionType type = types.isEmpty() ? null : site.sessionType(types.get(0));
            LocalDateTime start = Xml.dateTime(text("StartTime"));
            LocalDateTime end = Xml.dateTime(text("EndTime"));
            int length = type == null ? 0 : type.defaultTimeLength;
            int step = site.appointmentStepMinutes;
            LocalTime open = LocalTime.parse(site.appointmentHoursStart), close = LocalTime.parse(site.appointmentHoursEnd);
            w.open("Times");
            if (start != null && end != null) {
                int minute = start.getHour() * 60 + start.getMinute() + (start.getSecond() > 0 ? 1 : 0);
                LocalDateTime t = start.toLocalDate().atStartOfDay().plusMinutes((minute + step - 1) / step * step);
                for (; !t.isAfter(end) && t.isBefore(start.plusDays(8)); t = t.plusMinutes(step)) {
                    LocalTime time = t.toLocalTime();
                    if (!time.isBefore(open) && time.plusMinutes(length).compareTo(close) <= 0 && !time.plusMinutes(length).isBefore(time)) {
                        w.el("dateTime", t);
                        count++;
                    }
                }
            }
            w.end();
        }

        void appointments() {
            Client c = member();
            if (c == null) {
                return;
            }
            Element e = Xml.child(req, "Appointments", "Appointment");
            if (e == null) {
                fail(INVALID_PARAMETERS, "No appointment was sent.");
                return;
            }
            w.open("Appointments");
            count = 1;
            if (Xml.child(e, "Execute") != null) {
                Integer id = Xml.integer(e, "ID");
                String command = Xml.text(e, "Execute");
                Appointment a = site.appointment(id);
                String problem = "cancel".equals(command) || "latecancel".equals(command)
                        ? site.cancelAppointment(c, a, "latecancel".equals(command))
                        : "Execute " + command + " is not open to members.";
                failIf(problem);
                if (a != null && a.clientId.equals(c.id)) {
                    appointment(a, problem == null ? "Updated" : "Failed", problem);
                } else {
                    w.open("Appointment").el("ID", id).el("Action", "Failed");
                    messages(problem);
                    w.end();
                }
            } else {
                LocalDateTime start = Xml.dateTime(Xml.text(e, "StartDateTime"));
                Location loc = site.location(Xml.integer(e, "Location", "ID"));
                Staff st = site.staff(Xml.longValue(e, "Staff", "ID"));
                SessionType type = site.sessionType(Xml.integer(e, "SessionType", "ID"));
                BookingData.Resource res = site.resource(Xml.integer(e, "Resources", "Resource", "ID"));
                String notes = Xml.text(e, "Notes");
                String problem = site.checkAppointment(c, type, st, loc, res, start);
                if (problem == null) {
                    ClientService pays = site.usableService(c, type.programId, start.toLocalDate());
                    appointment(site.addAppointment(c, type, st, loc.id, res == null ? null : res.id, start, notes, pays), "Added", null);
                } else {
                    failIf(problem);
                    w.open("Appointment").el("StartDateTime", start).el("Notes", notes);
                    if (st != null) {
                        staff(st, false);
                    }
                    if (loc != null) {
                        location(loc);
                    }
                    if (type != null) {
                        sessionType(type);
                    }
                    w.el("Action", "Failed");
                    messages(problem);
                    w.end();
                }
            }
            w.end();
        }

        // ---- members ----

        void validateLogin() {
            String username = text("Username"), password = text("Password");
            Client c;
            if ((username == null || username.isEmpty()) && (password == null || password.isEmpty())) {
                c = member;
            } else {
                c = site.login(username, password);
            }
            if (c == null) {
                fail(INVALID_CREDENTIALS, "Invalid username or password.");
                return;
            }
            w.el("GUID", UUID.randomUUID().toString());
            client(c, false, null);
            count = 1;
        }

        /** Sends the member a new password: it replaces the old one. */
        void sendNewPassword() {
            String email = text("UserEmail");
            Client c = site.clientByLogin(email);
            if (c == null) {
                fail(INVALID_PARAMETERS, "No client has the e-mail address " + email + ".");
                return;
            }
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
            }
            // The new password is only stored here and nothing is sent to the member, so it
            // reaches no one. The real SendUserNewPassword sends the new password to the member's
            // e-mail address.
            c.password = password.toString();
        }

        /** GetClients (with the stored card when asked) or GetClientAccountBalances: the member. */
        void clients(boolean balances) {
            Client c = member();
            if (c == null) {
                return;
            }
            boolean card = false;
            for (Element fields : Xml.children(req, "Fields")) {
                for (Element s : Xml.children(fields, "string")) {
                    card |= "Clients.ClientCreditCard".equals(s.getTextContent().trim());
                }
            }
            w.open("Clients");
            client(c, card && !balances, null);
            w.end();
            count = 1;
        }

        void addOrUpdateClients() {
            boolean add = "AddNew".equalsIgnoreCase(text("UpdateAction"));
            Element e = Xml.child(req, "Clients", "Client");
            if (e == null) {
                fail(INVALID_PARAMETERS, "No client was sent.");
                return;
            }
            Map<String, String> in = new LinkedHashMap<>();
            for (Element f : Xml.children(e, null)) {
                String name = Xml.name(f);
                if (!"ClientCreditCard".equals(name)) {
                    in.put(name, "HomeLocation".equals(name) ? Xml.text(f, "ID") : f.getTextContent().trim());
                }
            }
            Client c = add ? site.newClient() : member();
            if (c == null) {
                return;
            }
            List<String> problems = new ArrayList<>();
            if (!add && in.containsKey("ID") && !c.id.equals(in.get("ID"))) {
                problems.add("ID - Only the signed-in member's own profile can be updated.");
            }
            Map<String, String> merged = new LinkedHashMap<>(c.fields);
            merged.putAll(in);
            if (add) {
                List<String> required = new ArrayList<>(Arrays.asList("FirstName", "LastName", "Email", "Password"));
                for (String field : site.requiredFields) {
                    if ("EmergContact".equals(field)) {
                        required.addAll(Arrays.asList("EmergencyContactInfoName", "EmergencyContactInfoRelationship",
                                "EmergencyContactInfoPhone"));
                    } else {
                        required.add("IsMale".equals(field) ? "Gender" : field);
                    }
                }
                for (String field : required) {
                    if (merged.get(field) == null || merged.get(field).isEmpty()) {
                        problems.add(field + " is required.");
                    }
                }
                if (site.liability.enabled && !"true".equalsIgnoreCase(in.get("LiabilityRelease"))) {
                    problems.add("LiabilityRelease is required.");
                }
            }
            String username = in.containsKey("Username") ? in.get("Username") : add ? in.get("Email") : null;
            Client holder = site.clientByLogin(username);
            if (holder != null && holder != c) {
                problems.add("Username " + username + " is already in use.");
            }
            if (in.containsKey("ConfirmPassword") && !in.get("ConfirmPassword").equals(in.get("Password"))) {
                problems.add("ConfirmPassword - The passwords do not match.");
            }
            Element cardElement = Xml.child(e, "ClientCreditCard");
            Card card = cardElement == null ? null : card(c, cardElement, problems);
            if (!problems.isEmpty()) {
                fail(FAILED_ACTION, problems.get(0));
                w.open("Clients").open("Client").el("ID", add ? null : c.id).el("FirstName", merged.get("FirstName"))
                        .el("LastName", merged.get("LastName")).el("Action", "Failed");
                messages(problems.toArray(new String[0]));
                w.end().end();
                return;
            }
            for (Map.Entry<String, String> f : in.entrySet()) {
                switch (f.getKey()) {
                    case "ID": case "ConfirmPassword": break;
                    case "Username": c.username = f.getValue(); break;
                    case "Password": c.password = f.getValue(); break;
                    case "HomeLocation": c.homeLocationId = Integer.valueOf(f.getValue()); break;
                    default: c.fields.put(f.getKey(), f.getValue());
                }
            }
            if (add && c.username == null) {
                c.username = c.field("Email");
            }
            if (card != null) {
                c.card = card;
            }
            if (add) {
                site.clients.add(c);
            }
            w.open("Clients");
            client(c, card != null, () -> w.el("Action", add ? "Added" : "Updated"));
            w.end();
            count = 1;
        }

        /** The card sent with a profile: a new number must pass the Luhn check; the stored one may be named by its last four. */
        Card card(Client c, Element e, List<String> problems) {
            Card card = new Card();
            String number = String.valueOf(Xml.text(e, "CardNumber")).replaceAll("[ -]", "");
            if (number.length() == 4 && c.card != null && c.card.lastFour().equals(number)) {
                card.number = c.card.number;
            } else if (BookingData.luhn(number)) {
                card.number = number;
            } else {
                problems.add("CardNumber - The credit card number is invalid.");
                return null;
            }
            card.holder = Xml.text(e, "CardHolder");
            card.address = Xml.text(e, "Address");
            card.city = Xml.text(e, "City");
            card.state = Xml.text(e, "State");
            card.postalCode = Xml.text(e, "PostalCode");
            card.expMonth = Xml.text(e, "ExpMonth");
            card.expYear = Xml.text(e, "ExpYear");
            if (!BookingData.notExpired(card.expMonth, card.expYear)) {
                problems.add("ExpYear - The credit card has expired.");
            } else if (!site.acceptedCards.contains(card.type())) {
                problems.add("CardNumber - " + card.type() + " cards are not accepted.");
            }
            return card;
        }

        void clientServices() {
            Client c = member();
            if (c == null) {
                return;
            }
            Set<Integer> programs = new HashSet<>(ints("ProgramIDs"));
            for (Integer typeId : ints("SessionTypeIDs")) {
                SessionType type = site.sessionType(typeId);
                if (type != null) {
                    programs.add(type.programId);
                }
            }
            boolean activeOnly = Xml.bool(req, "ShowActiveOnly");
            LocalDate today = LocalDate.now();
            w.open("ClientServices");
            for (ClientService cs : c.services) {
                if ((programs.isEmpty() || programs.contains(cs.service.programId)) && (!activeOnly || cs.usableOn(today))) {
                    w.open("ClientService").el("ID", cs.id).el("Name", cs.service.name).el("Count", cs.service.count)
                            .el("Remaining", cs.remaining).el("Current", cs.usableOn(today))
                            .el("ActiveDate", cs.activeDate).el("ExpirationDate", cs.expirationDate)
                            .el("PaymentDate", cs.paymentDate);
                    program(site.program(cs.service.programId));
                    w.end();
                    count++;
                }
            }
            w.end();
        }

        /** GetClientVisits (all, or unpaid only) or GetClientSchedule (the bookings still standing). */
        void visits(boolean schedule) {
            Client c = member();
            if (c == null) {
                return;
            }
            LocalDateTime from = date("StartDate", LocalDate.now()).atStartOfDay();
            LocalDateTime to = date("EndDate", from.toLocalDate()).plusDays(1).atStartOfDay();
            boolean unpaidOnly = Xml.bool(req, "UnpaidsOnly");
            List<Visit> found = new ArrayList<>();
            for (Visit v : site.visits) {
                if (v.clientId.equals(c.id) && !v.start.isBefore(from) && v.start.isBefore(to)
                        && !(schedule && v.lateCancelled) && !(unpaidOnly && v.paidWith != null)) {
                    found.add(v);
                }
            }
            found.sort(Comparator.comparing((Visit v) -> v.start));
            w.open("Visits");
            for (Visit v : found) {
                visit(v);
                count++;
            }
            w.end();
        }

        void purchases() {
            Client c = member();
            if (c == null) {
                return;
            }
            LocalDate from = date("StartDate", LocalDate.MIN), to = date("EndDate", LocalDate.MAX);
            w.open("Purchases");
            for (BookingData.SaleItem item : c.purchases) {
                LocalDate day = item.saleDateTime.toLocalDate();
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    w.open("SaleItem").open("Sale").el("ID", item.saleId).el("SaleDate", day)
                            .el("SaleTime", item.saleDateTime).el("SaleDateTime", item.saleDateTime);
                    if (item.locationId != null) {
                        location(site.location(item.locationId));
                    }
                    w.end().el("Description", item.description).el("Price", item.price).el("AmountPaid", item.amountPaid)
                            .el("Discount", item.discount).el("Tax", item.tax).el("Returned", false)
                            .el("Quantity", item.quantity).end();
                    count++;
                }
            }
            w.end();
        }

        // ---- sales ----

        /** The services sold online for a class, workshop, session type or programs (or all), at the location. */
        void services() {
            Set<Integer> programs = new HashSet<>();
            Integer classId = Xml.integer(req, "ClassID"), scheduleId = Xml.integer(req, "ClassScheduleID");
            if (classId != null) {
                ClassInstance ci = site.classInstance(classId);
                programs.add(ci == null ? -1 : ci.program.id);
            } else if (scheduleId != null) {
                Schedule s = site.schedule(scheduleId);
                programs.add(s == null ? -1 : site.programOf(site.sessionType(site.description(s.descriptionId).sessionTypeId)).id);
            } else if (!ints("SessionTypeIDs").isEmpty()) {
                for (Integer typeId : ints("SessionTypeIDs")) {
                    SessionType type = site.sessionType(typeId);
                    programs.add(type == null ? -1 : type.programId);
                }
            } else {
                programs.addAll(ints("ProgramIDs"));
            }
            Integer locationId = Xml.integer(req, "LocationID");
            boolean sellOnline = !"false".equalsIgnoreCase(text("SellOnline"));
            w.open("Services");
            for (Service s : site.services) {
                if ((!sellOnline || s.sellOnline) && (programs.isEmpty() || programs.contains(s.programId))
                        && (s.locationId == null || locationId == null || s.locationId.equals(locationId))) {
                    service("Service", s);
                    count++;
                }
            }
            w.end();
        }

        void checkout() {
            Client c = member();
            if (c == null) {
                return;
            }
            List<String> problems = new ArrayList<>();
            String code = text("PromotionCode");
            Promo promo = code == null || code.isEmpty() ? null : site.promo(code);
            if (code != null && !code.isEmpty() && promo == null) {
                problems.add("PromotionCode " + code + " does not exist.");
            }
            boolean newClient = site.isNewClient(c);
            List<Service> bought = new ArrayList<>();
            for (Element item : Xml.children(Xml.child(req, "CartItems"), "CartItem")) {
                Integer id = Xml.integer(item, "Item", "ID");
                Integer quantity = Xml.integer(item, "Quantity");
                Service s = site.service(id);
                if (s == null || !s.sellOnline) {
                    problems.add("Service " + id + " is not sold online.");
                    continue;
                }
                for (int i = 0; i < (quantity == null ? 1 : quantity); i++) {
                    bought.add(s);
                }
            }
            if (bought.isEmpty()) {
                problems.add("The shopping cart is empty.");
            }
            BigDecimal sub = BigDecimal.ZERO, discount = BigDecimal.ZERO, taxes = BigDecimal.ZERO;
            boolean promoUsed = false;
            List<BigDecimal> nets = new ArrayList<>();
            for (Service s : bought) {
                boolean applies = site.promoApplies(promo, s, newClient);
                BigDecimal net = applies ? promo.priceFor(s) : s.onlinePrice();
                nets.add(net);
                promoUsed |= applies;
                sub = sub.add(s.onlinePrice());
                discount = discount.add(s.onlinePrice().subtract(net));
                taxes = taxes.add(net.multiply(s.taxRate));
            }
            if (promo != null && !promoUsed) {
                problems.add("PromotionCode " + code + " does not apply to this client's cart.");
            }
            BigDecimal tax = taxes.setScale(2, RoundingMode.HALF_EVEN);
            BigDecimal total = sub.subtract(discount).add(tax).setScale(2, RoundingMode.HALF_EVEN);
            BigDecimal paid = BigDecimal.ZERO, debit = BigDecimal.ZERO;
            for (Element p : Xml.children(Xml.child(req, "Payments"), "PaymentInfo")) {
                String type = p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
                type = type.substring(type.indexOf(':') + 1);
                BigDecimal amount = money(Xml.text(p, "Amount"));
                paid = paid.add(amount);
                switch (type) {
                    case "CashInfo":
                        if (amount.signum() != 0) {
                            problems.add("Cash payments are not taken online.");
                        }
                        break;
                    case "DebitAccountInfo":
                        debit = debit.add(amount);
                        break;
                    case "StoredCardInfo":
                        if (c.card == null || !c.card.lastFour().equals(Xml.text(p, "LastFour"))) {
                            problems.add("No stored card ends in " + Xml.text(p, "LastFour") + ".");
                        } else if (!BookingData.notExpired(c.card.expMonth, c.card.expYear)) {
                            problems.add("The stored card has expired.");
                        }
                        break;
                    case "CreditCardInfo":
                        String number = String.valueOf(Xml.text(p, "CreditCardNumber")).replaceAll("[ -]", "");
                        if (!BookingData.luhn(number)) {
                            problems.add("The credit card number is invalid.");
                        } else if (!BookingData.notExpired(Xml.text(p, "ExpMonth"), Xml.text(p, "ExpYear"))) {
                            problems.add("The credit card has expired.");
                        } else if (!site.acceptedCards.contains(BookingData.cardType(number))) {
                            problems.add(BookingData.cardType(number) + " cards are not accepted.");
                        }
                        break;
                    default:
                        problems.add("Payments of type " + type + " are not taken.");
                }
            }
            if (debit.compareTo(c.accountBalance) > 0) {
                problems.add("The account balance " + c.accountBalance.setScale(2, RoundingMode.HALF_EVEN)
                        + " does not cover the debit of " + debit + ".");
            }
            if (problems.isEmpty() && paid.compareTo(total) != 0) {
                problems.add("The payment amount " + paid + " does not match the shopping cart total " + total + ".");
            }
            if (problems.isEmpty()) {
                site.completeSale(c, bought, nets, debit, Xml.integer(req, "LocationID"));
            } else {
                fail(FAILED_ACTION, problems.get(0));
            }
            w.open("ShoppingCart").el("ID", UUID.randomUUID().toString()).open("CartItems");
            for (int i = 0; i < bought.size(); i++) {
                Service s = bought.get(i);
                w.open("CartItem").el("ID", i + 1).el("Quantity", 1);
                service("Item", s);
                w.el("DiscountAmount", s.onlinePrice().subtract(nets.get(i))).end();
            }
            w.end().el("SubTotal", sub).el("DiscountTotal", discount).el("TaxTotal", tax).el("GrandTotal", total)
                    .el("Action", problems.isEmpty() ? "Added" : "Failed").end();
            count = 1;
        }

        // ---- FunctionDataXml ----

        void function() {
            String name = String.valueOf(text("FunctionName"));
            Map<String, String> params = new LinkedHashMap<>();
            for (Element p : Xml.children(Xml.child(req, "FunctionParams"), "FunctionParam")) {
                params.put(Xml.text(p, "ParamName"), Xml.text(p, "ParamValue"));
            }
            String clientId = params.containsKey("@ClientRSSID") ? params.get("@ClientRSSID") : member == null ? null : member.id;
            Client client = clientId == null ? null : site.client(clientId);
            w.open("Results");
            switch (name.substring(name.indexOf('_') + 1)) {
                case "GetClientModeTab":
                    for (BookingData.Tab t : site.tabs) {
                        row().el("TabID", t.tabId).el("Name", t.name).el("ProgramIDs", t.programIds)
                                .el("IsReservation", t.reservation).el("IsAppointment", t.appointment)
                                .el("IsEnrollment", t.enrollment).el("Data", t.data).end();
                    }
                    break;
                case "GetClientsMatchingNames":
                    Pattern first = like(params.get("@clientFirstName")), last = like(params.get("@clientLastName"));
                    for (Client c : site.clients) {
                        if (first.matcher(String.valueOf(c.field("FirstName"))).matches()
                                && last.matcher(String.valueOf(c.field("LastName"))).matches()) {
                            row().el("ID", c.id).el("FirstName", c.field("FirstName")).el("LastName", c.field("LastName"))
                                    .el("Email", c.field("Email")).end();
                        }
                    }
                    break;
                case "GetClientIDWaitList":
                    waitlistRows(client);
                    break;
                case "getStudioBillingInfoRequired":
                    row().el("BillingInfoRequired", site.billingInfoRequired).end();
                    break;
                case "LiabilityInfo":
                    row().el("Enabled", site.liability.enabled).el("LiabilityCopy", site.liability.copy).end();
                    break;
                case "getSQLSettings":
                    BookingData.Settings s = site.settings;
                    row().el("LocationID", params.get("@LocationID")).el("StudioLocale", s.studioLocale)
                            .el("UseRegionCurrency", s.useRegionCurrency).el("SubsInRed", s.subsInRed)
                            .el("ApptDirectConfirm", s.apptDirectConfirm).el("ApptStartByBookTime", s.apptStartByBookTime).end();
                    break;
                case "getSQLServicesForClient":
                    for (Service service : site.services) {
                        if (service.sellOnline && (!service.newClientsOnly || client == null || site.isNewClient(client))) {
                            service("Row", service);
                            count++;
                        }
                    }
                    break;
                case "OnlineCapacityCheck":
                    String instance = String.valueOf(params.get("@classInstanceID")).trim();
                    ClassInstance ci = instance.matches("\\d+") ? site.classInstance(Integer.valueOf(instance)) : null;
                    row().el("ClassInstanceID", instance).el("OnlineSpaceAvail", ci != null && !site.full(ci)).end();
                    break;
                case "GetSessionTypesFilteredID":
                    List<Integer> groups = new ArrayList<>();
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        if (p.getKey().startsWith("@typegroup") && p.getValue().trim().matches("\\d+")) {
                            groups.add(Integer.valueOf(p.getValue().trim()));
                        }
                    }
                    for (SessionType t : site.sessionTypes) {
                        Program p = site.programOf(t);
                        if (groups.isEmpty() ? "Appointment".equals(p.scheduleType) : groups.contains(t.programId)) {
                            row().el("ID", t.id).el("Name", t.name).el("ProgramID", p.id).el("ProgramName", p.name)
                                    .el("VTDescription", t.description).el("DefaultTimeLength", t.defaultTimeLength).end();
                        }
                    }
                    break;
                case "getSQLPromoForClientWithPromoCode":
                    Promo promo = site.promo(String.valueOf(params.get("@PromoCode")));
                    if (promo != null && (!promo.newClientsOnly || client == null || site.isNewClient(client))) {
                        for (Integer id : promo.serviceIds) {
                            Service service = site.service(id);
                            row().el("PromoCodeID", promo.id).el("PromoCode", promo.code).el("ServiceID", service.id)
                                    .el("ProductID", service.productId).el("ServiceName", service.name)
                                    .el("Discount", service.onlinePrice().subtract(promo.priceFor(service)))
                                    .el("OnlinePrice", service.onlinePrice()).el("PromoPrice", promo.priceFor(service)).end();
                        }
                    }
                    break;
                default:
                    fail(INVALID_PARAMETERS, "Unknown function " + name + ".");
            }
            w.end();
        }

        Xml.Writer row() {
            count++;
            return w.open("Row");
        }

        /** SQL LIKE: % is any text, _ any one character; case-insensitive. */
        static Pattern like(String pattern) {
            StringBuilder regex = new StringBuilder();
            for (char ch : String.valueOf(pattern == null ? "%" : pattern).toCharArray()) {
                regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }

        void waitlistRows(Client client) {
            if (client == null) {
                return;
            }
            for (BookingData.WaitEntry entry : site.waitlist) {
                ClassInstance ci = site.classInstance(entry.classId);
                if (!entry.clientId.equals(client.id) || ci == null) {
                    continue;
                }
                Staff st = site.staff(ci.staffId);
                Location loc = site.location(ci.schedule.locationId);
                row().el("ID", entry.id).el("Position", site.waitlistOf(ci).indexOf(entry) + 1).el("ClassID", ci.id)
                        .el("ClientID", client.id).el("RSSID", client.id).el("FirstName", client.field("FirstName"))
                        .el("LastName", client.field("LastName")).el("ClassScheduleID", ci.schedule.id)
                        .el("ClassDescriptionID", ci.description.id).el("ClassName", ci.description.name)
                        .el("ClassDescription", ci.description.description).el("SessionTypeID", ci.sessionType.id)
                        .el("ClassDate", ci.start.toLocalDate()).el("StartTime", ci.start).el("EndTime", ci.end)
                        .el("StartDateTime", ci.start).el("EndDateTime", ci.end).el("TrainerID", st.id)
                        .el("TrFirstName", st.firstName).el("TrLastName", st.lastName).el("Bio", st.bio)
                        .el("RequestDateTime", entry.requested).el("Web", true).el("LocationID", loc.id)
                        .el("LocationName", loc.name).el("Confirmed", false).end();
            }
        }

        // ---- elements ----

        void location(Location l) {
            w.open("Location").el("ID", l.id).el("Name", l.name).el("Address", l.address).el("Address2", l.address2)
                    .el("City", l.city).el("StateProvCode", l.state).el("PostalCode", l.postalCode).el("Phone", l.phone)
                    .el("Latitude", l.latitude).el("Longitude", l.longitude).el("SiteID", site.siteId).end();
        }

        void staff(Staff s, boolean full) {
            w.open("Staff").el("ID", s.id).el("Name", s.name()).el("FirstName", s.firstName).el("LastName", s.lastName)
                    .el("Bio", full ? s.bio : null).el("isMale", s.male).el("ImageURL", s.imageUrl).end();
        }

        void program(Program p) {
            w.open("Program").el("ID", p.id).el("Name", p.name).el("ScheduleType", p.scheduleType).end();
        }

        void sessionType(SessionType t) {
            w.open("SessionType").el("ID", t.id).el("Name", t.name).el("ProgramID", t.programId)
                    .el("ProgramName", site.program(t.programId).name).el("DefaultTimeLength", t.defaultTimeLength).end();
        }

        void description(BookingData.ClassDescription d, boolean full) {
            SessionType type = site.sessionType(d.sessionTypeId);
            w.open("ClassDescription").el("ID", d.id).el("Name", d.name).el("Description", full ? d.description : null)
                    .el("Prereq", full ? d.prereq : null);
            program(site.programOf(type));
            sessionType(type);
            w.end();
        }

        void classElement(ClassInstance ci, boolean full, Runnable extra) {
            Schedule s = ci.schedule;
            w.open("Class").el("ID", ci.id).el("ClassScheduleID", s.id).el("StartDateTime", ci.start)
                    .el("EndDateTime", ci.end).el("IsCanceled", ci.canceled).el("Substitute", ci.substitute)
                    .el("Active", true).el("IsAvailable", site.available(ci))
                    .el("IsWaitlistAvailable", site.waitlistAvailable(ci))
                    .el("IsEnrolled", member != null && site.visitOf(member, ci) != null)
                    .el("MaxCapacity", s.maxCapacity).el("WebCapacity", site.webCapacity(s))
                    .el("TotalBooked", site.booked(ci)).el("WebBooked", site.webBooked(ci))
                    .el("TotalBookedWaitlist", site.waitlistOf(ci).size());
            location(site.location(s.locationId));
            staff(site.staff(ci.staffId), full);
            BookingData.Resource r = site.resource(s.resourceId);
            if (r != null) {
                w.open("Resource").el("ID", r.id).el("Name", r.name).end();
            }
            description(ci.description, full);
            if (extra != null) {
                extra.run();
            }
            w.end();
        }

        void schedule(Schedule s, Runnable extra) {
            LocalTime start = LocalTime.parse(s.startTime), end = LocalTime.parse(s.endTime);
            w.open("ClassSchedule").el("ID", s.id);
            description(site.description(s.descriptionId), true);
            staff(site.staff(s.staffId), true);
            location(site.location(s.locationId));
            w.el("StartDate", s.startDate).el("EndDate", s.endDate).el("StartTime", s.startDate.atTime(start))
                    .el("EndTime", s.startDate.atTime(end));
            for (DayOfWeek day : BookingData.week()) {
                String name = day.getDisplayName(java.time.format.TextStyle.FULL, Locale.US);
                w.el("Day" + name, s.days.contains(day.name()));
            }
            w.el("IsAvailable", site.enrollmentAvailable(s)).el("MaxCapacity", s.maxCapacity);
            if (extra != null) {
                extra.run();
            }
            w.end();
        }

        void client(Client c, boolean withCard, Runnable extra) {
            w.open("Client").el("ID", c.id);
            for (String f : CLIENT_FIELDS) {
                w.el(f, c.field(f));
            }
            for (Map.Entry<String, String> f : c.fields.entrySet()) {
                if (!CLIENT_FIELDS.contains(f.getKey())) {
                    w.el(f.getKey(), f.getValue());
                }
            }
            w.el("Username", c.username);
            Location home = site.location(c.homeLocationId);
            if (home != null) {
                w.open("HomeLocation").el("ID", home.id).el("Name", home.name).end();
            }
            w.el("AccountBalance", c.accountBalance).el("Inactive", c.inactive);
            if (withCard && c.card != null) {
                Card k = c.card;
                w.open("ClientCreditCard").el("CardType", k.type()).el("LastFour", k.lastFour()).el("CardHolder", k.holder)
                        .el("Address", k.address).el("City", k.city).el("State", k.state).el("PostalCode", k.postalCode)
                        .el("ExpMonth", k.expMonth).el("ExpYear", k.expYear).end();
            }
            if (extra != null) {
                extra.run();
            }
            w.end();
        }

        void visit(Visit v) {
            w.open("Visit").el("ID", v.id).el("ClassID", v.classId).el("AppointmentID", v.appointmentId);
            if (v.appointmentId != null) {
                w.el("AppointmentStatus", site.appointment(v.appointmentId).status);
            }
            w.el("Name", v.name).el("StartDateTime", v.start).el("EndDateTime", v.end);
            location(site.location(v.locationId));
            staff(site.staff(v.staffId), false);
            w.el("SignedIn", v.signedIn).el("LateCancelled", v.lateCancelled).el("WebSignup", v.webSignup).end();
        }

        void appointment(Appointment a, String action, String problem) {
            w.open("Appointment").el("ID", a.id).el("Status", a.status).el("StartDateTime", a.start)
                    .el("EndDateTime", a.end).el("Notes", a.notes);
            staff(a.staff, false);
            location(site.location(a.locationId));
            sessionType(a.sessionType);
            BookingData.Resource r = site.resource(a.resourceId);
            if (r != null) {
                w.open("Resources").open("Resource").el("ID", r.id).el("Name", r.name).end().end();
            }
            w.open("Client").el("ID", a.clientId).end().el("Action", action);
            if (problem != null) {
                messages(problem);
            }
            w.end();
        }

        void service(String element, Service s) {
            w.open(element).el("ID", s.id).el("Name", s.name).el("Price", s.price).el("OnlinePrice", s.onlinePrice())
                    .el("TaxRate", s.taxRate).el("TaxIncluded", BigDecimal.ZERO).el("ProductID", s.productId)
                    .el("ProgramID", s.programId).el("Count", s.count).el("Description", s.description)
                    .el("TypeGroupID", s.typeGroupId).el("TypeGroup", s.typeGroup).el("LocationID", s.locationId).end();
        }
    }
}

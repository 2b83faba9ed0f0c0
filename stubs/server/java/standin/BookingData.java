// Stand-in for the studio's booking system behind its SOAP API (which cannot be had here): the data
// of each site (studio), loaded from booking-seed.json, and the rules that change it: classes made
// from weekly schedules, bookings against capacity and the member's services, waitlists, late
// cancels, enrollments, appointments from staff availability, and checkout.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BookingData {

    /** A class id is its schedule id times this plus the epoch day of the class. */
    static final int CLASS_ID_FACTOR = 100000;

    List<Site> sites;
    private transient long nextId = 900000;

    private static BookingData instance;

    static synchronized BookingData get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /** Starts over from the seed (a new server gets fresh data). */
    static synchronized void reset() {
        instance = load();
    }

    /** The member's client ID when the username (or e-mail) and password match at the site, else null. */
    static synchronized String checkLogin(int siteId, String username, String password) {
        Site site = get().site(siteId);
        Client client = site == null ? null : site.login(username, password);
        return client == null ? null : client.id;
    }

    Site site(int siteId) {
        for (Site s : sites) {
            if (s.siteId == siteId) {
                return s;
            }
        }
        return null;
    }

    long newId() {
        return ++nextId;
    }

    private static BookingData load() {
        try {
            BookingData data = new Gson().fromJson(JsonHttp.loadData("booking-seed.json"), BookingData.class);
            for (Site site : data.sites) {
                site.prepare(data);
            }
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- seed types (field names are the JSON keys) ----

    static final class Location {
        int id;
        String name, address, address2, city, state, postalCode, phone;
        double latitude, longitude;
    }

    static final class Program {
        int id;
        String name, scheduleType;
        boolean offline;

        boolean isEnrollment() {
            return "Enrollment".equals(scheduleType);
        }
    }

    static final class SessionType {
        int id, programId, defaultTimeLength;
        String name, description;
    }

    static final class Availability {
        List<String> days;
        String start, end;
        int locationId;
        List<Integer> sessionTypeIds;
    }

    static final class Staff {
        long id;
        String firstName, lastName, bio, imageUrl;
        boolean male;
        List<Availability> availability = new ArrayList<>();

        String name() {
            return firstName + " " + lastName;
        }
    }

    static final class Resource {
        int id, locationId;
        String name;
        List<Integer> sessionTypeIds;
    }

    static final class ClassDescription {
        int id, sessionTypeId;
        String name, description, prereq;
    }

    static final class Schedule {
        int id, descriptionId, locationId, maxCapacity, webCapacity, waitlistSize;
        long staffId;
        Integer resourceId, startOffsetDays, endOffsetDays;
        List<String> days;
        String startTime, endTime;
        transient LocalDate startDate, endDate;

        boolean meetsOn(LocalDate date) {
            return !date.isBefore(startDate) && !date.isAfter(endDate) && days.contains(date.getDayOfWeek().name());
        }
    }

    static final class ClassOverride {
        int scheduleId, offsetDays;
        boolean canceled;
        Long staffId;
    }

    static final class Service {
        int id, programId, count, expirationDays;
        Integer typeGroupId, locationId;
        long productId;
        String name, description, typeGroup;
        BigDecimal price, onlinePrice, taxRate;
        boolean sellOnline, newClientsOnly;

        BigDecimal onlinePrice() {
            return onlinePrice != null ? onlinePrice : price;
        }
    }

    static final class Promo {
        int id;
        String code;
        List<Integer> serviceIds;
        BigDecimal discountPercent, discountAmount;
        boolean newClientsOnly;

        /** The price of the service with this promo, to the cent. */
        BigDecimal priceFor(Service s) {
            BigDecimal price = s.onlinePrice();
            BigDecimal off = discountPercent != null
                    ? price.multiply(discountPercent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN)
                    : discountAmount.min(price);
            return price.subtract(off).setScale(2, RoundingMode.HALF_EVEN);
        }
    }

    static final class Tab {
        int tabId;
        String name, programIds, data;
        boolean reservation, appointment, enrollment;
    }

    static final class Settings {
        String studioLocale;
        int useRegionCurrency;
        boolean subsInRed, apptDirectConfirm, apptStartByBookTime;
    }

    static final class Liability {
        boolean enabled;
        String copy;
    }

    static final class Card {
        String number, holder, address, city, state, postalCode, expMonth, expYear;

        String lastFour() {
            return number.substring(number.length() - 4);
        }

        String type() {
            return cardType(number);
        }
    }

    static final class SeedService {
        int serviceId, remaining, activeOffsetDays;
    }

    static final class SeedVisit {
        String clientId;
        int scheduleId, offsetDays;
        boolean signedIn, unpaid;
    }

    static final class SeedAppointment {
        String clientId, time, notes;
        long staffId;
        int sessionTypeId, offsetDays;
    }

    static final class Client {
        String id, username, password;
        boolean inactive;
        BigDecimal accountBalance = BigDecimal.ZERO;
        Integer homeLocationId;
        Map<String, String> fields = new LinkedHashMap<>();
        Card card;
        List<SeedService> seedServices = new ArrayList<>();
        transient List<ClientService> services;
        transient List<SaleItem> purchases;

        String field(String name) {
            return fields.get(name);
        }
    }

    // ---- state made at run time ----

    static final class ClientService {
        long id;
        Service service;
        int remaining;
        LocalDate activeDate, expirationDate;
        LocalDateTime paymentDate;

        boolean usableOn(LocalDate day) {
            return !day.isBefore(activeDate) && !day.isAfter(expirationDate) && (service.count == 0 || remaining > 0);
        }
    }

    static final class SaleItem {
        long saleId;
        LocalDateTime saleDateTime;
        Integer locationId;
        String description;
        BigDecimal price, amountPaid, discount, tax;
        int quantity;
    }

    static final class Visit {
        long id;
        String clientId, name;
        Integer classId, appointmentId;
        LocalDateTime start, end;
        int locationId;
        long staffId;
        boolean signedIn, lateCancelled, webSignup;
        ClientService paidWith;
    }

    static final class WaitEntry {
        long id;
        String clientId;
        int classId;
        LocalDateTime requested;
    }

    static final class Appointment {
        int id;
        String clientId, notes, status;
        SessionType sessionType;
        Staff staff;
        int locationId;
        Integer resourceId;
        LocalDateTime start, end;
        Visit visit;
    }

    /** One meeting of a class schedule. */
    static final class ClassInstance {
        int id;
        Schedule schedule;
        ClassDescription description;
        SessionType sessionType;
        Program program;
        LocalDateTime start, end;
        long staffId;
        boolean canceled, substitute;
    }

    static final class Site {
        int siteId, lateCancelHours, bookingWindowDays, appointmentStepMinutes;
        String name, appointmentHoursStart, appointmentHoursEnd;
        boolean billingInfoRequired;
        Settings settings;
        Liability liability;
        List<String> requiredFields, referralTypes, acceptedCards;
        List<Location> locations;
        List<Program> programs;
        List<SessionType> sessionTypes;
        List<Staff> staff;
        List<Resource> resources;
        List<ClassDescription> classDescriptions;
        List<Schedule> classSchedules;
        List<ClassOverride> classOverrides;
        List<Service> services;
        List<Promo> promoCodes;
        List<Tab> tabs;
        List<Client> clients;
        List<SeedVisit> seedVisits;
        List<SeedVisit> seedWaitlist;
        List<SeedAppointment> seedAppointments;

        transient BookingData data;
        transient Map<Integer, ClassOverride> overrides;
        transient List<Visit> visits;
        transient List<WaitEntry> waitlist;
        transient List<Appointment> appointments;

        private void prepare(BookingData owner) {
            data = owner;
            LocalDate today = LocalDate.now();
            LocalDateTime now = LocalDateTime.now();
            for (Schedule s : classSchedules) {
                s.startDate = today.plusDays(s.startOffsetDays != null ? s.startOffsetDays : -400);
                s.endDate = today.plusDays(s.endOffsetDays != null ? s.endOffsetDays : 400);
            }
            overrides = new HashMap<>();
            for (ClassOverride o : classOverrides) {
                overrides.put(firstMeeting(schedule(o.scheduleId), now.plusDays(o.offsetDays)).id, o);
            }
            visits = new ArrayList<>();
            waitlist = new ArrayList<>();
            appointments = new ArrayList<>();
            for (Client c : clients) {
                c.services = new ArrayList<>();
                c.purchases = new ArrayList<>();
                for (SeedService seed : c.seedServices) {
                    Service service = service(seed.serviceId);
                    LocalDateTime paid = today.plusDays(seed.activeOffsetDays).atTime(9, 30);
                    ClientService cs = grant(c, service, paid);
                    cs.remaining = seed.remaining;
                    recordSale(c, data.newId(), paid, homeLocation(c), service, service.onlinePrice(), BigDecimal.ZERO);
                }
            }
            for (SeedVisit seed : seedVisits) {
                Client c = client(seed.clientId);
                ClassInstance ci = firstMeeting(schedule(seed.scheduleId), now.plusDays(seed.offsetDays));
                Visit v = addVisit(c, ci, seed.unpaid ? null : usableService(c, ci.program.id, ci.start.toLocalDate()));
                v.signedIn = seed.signedIn;
                v.webSignup = false;
            }
            for (SeedVisit seed : seedWaitlist) {
                addWaitEntry(client(seed.clientId), firstMeeting(schedule(seed.scheduleId), now.plusDays(seed.offsetDays)));
            }
            for (SeedAppointment seed : seedAppointments) {
                Staff st = staff(seed.staffId);
                SessionType type = sessionType(seed.sessionTypeId);
                LocalDate day = today.plusDays(seed.offsetDays);
                LocalDateTime start = day.atTime(LocalTime.parse(seed.time));
                for (int i = 0; i < 7 && availabilityFor(st, type, start, start.plusMinutes(type.defaultTimeLength)) == null; i++) {
                    start = start.plusDays(1);
                }
                Availability av = availabilityFor(st, type, start, start.plusMinutes(type.defaultTimeLength));
                Client c = client(seed.clientId);
                addAppointment(c, type, st, av.locationId, null, start, seed.notes, usableService(c, type.programId, start.toLocalDate()));
            }
        }

        // ---- look-ups ----

        Location location(Integer id) {
            for (Location l : locations) {
                if (id != null && l.id == id) {
                    return l;
                }
            }
            return null;
        }

        Location homeLocation(Client c) {
            Location l = location(c.homeLocationId);
            return l != null ? l : locations.get(0);
        }

        Program program(int id) {
            for (Program p : programs) {
                if (p.id == id) {
                    return p;
                }
            }
            return null;
        }

        SessionType sessionType(Integer id) {
            for (SessionType t : sessionTypes) {
                if (id != null && t.id == id) {
                    return t;
                }
            }
            return null;
        }

        Staff staff(Long id) {
            for (Staff s : staff) {
                if (id != null && s.id == id) {
                    return s;
                }
            }
            return null;
        }

        Resource resource(Integer id) {
            for (Resource r : resources) {
                if (id != null && r.id == id) {
                    return r;
                }
            }
            return null;
        }

        ClassDescription description(int id) {
            for (ClassDescription d : classDescriptions) {
                if (d.id == id) {
                    return d;
                }
            }
            return null;
        }

        Schedule schedule(Integer id) {
            for (Schedule s : classSchedules) {
                if (id != null && s.id == id) {
                    return s;
                }
            }
            return null;
        }

        Service service(Integer id) {
            for (Service s : services) {
                if (id != null && s.id == id) {
                    return s;
                }
            }
            return null;
        }

        Promo promo(String code) {
            for (Promo p : promoCodes) {
                if (p.code.equalsIgnoreCase(code.trim())) {
                    return p;
                }
            }
            return null;
        }

        Client client(String id) {
            for (Client c : clients) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
            return null;
        }

        /** The client whose username (or e-mail) and password these are, or null. */
        Client login(String username, String password) {
            Client client = clientByLogin(username);
            return client != null && client.password != null && client.password.equals(password) ? client : null;
        }

        /** The client whose username or e-mail this is (case-insensitive). */
        Client clientByLogin(String login) {
            if (login == null || login.trim().isEmpty()) {
                return null;
            }
            for (Client c : clients) {
                if (login.trim().equalsIgnoreCase(c.username) || login.trim().equalsIgnoreCase(c.field("Email"))) {
                    return c;
                }
            }
            return null;
        }

        Program programOf(SessionType type) {
            return program(type.programId);
        }

        // ---- classes ----

        ClassInstance classInstance(Integer classId) {
            if (classId == null || classId <= 0) {
                return null;
            }
            Schedule s = schedule(classId / CLASS_ID_FACTOR);
            LocalDate date = LocalDate.ofEpochDay(classId % CLASS_ID_FACTOR);
            return s != null && s.meetsOn(date) ? instance(s, date) : null;
        }

        private ClassInstance instance(Schedule s, LocalDate date) {
            ClassInstance ci = new ClassInstance();
            ci.id = s.id * CLASS_ID_FACTOR + (int) date.toEpochDay();
            ci.schedule = s;
            ci.description = description(s.descriptionId);
            ci.sessionType = sessionType(ci.description.sessionTypeId);
            ci.program = programOf(ci.sessionType);
            ci.start = date.atTime(LocalTime.parse(s.startTime));
            ci.end = date.atTime(LocalTime.parse(s.endTime));
            ci.staffId = s.staffId;
            ClassOverride o = overrides.get(ci.id);
            if (o != null) {
                ci.canceled = o.canceled;
                if (o.staffId != null) {
                    ci.staffId = o.staffId;
                    ci.substitute = true;
                }
            }
            return ci;
        }

        /** The meetings of all schedules from one day to another (both included), in time order. */
        List<ClassInstance> classes(LocalDate from, LocalDate to) {
            List<ClassInstance> out = new ArrayList<>();
            LocalDate last = to.isAfter(from.plusDays(400)) ? from.plusDays(400) : to;
            for (LocalDate d = from; !d.isAfter(last); d = d.plusDays(1)) {
                for (Schedule s : classSchedules) {
                    if (s.meetsOn(d)) {
                        out.add(instance(s, d));
                    }
                }
            }
            out.sort(Comparator.comparing((ClassInstance c) -> c.start));
            return out;
        }

        ClassInstance firstMeeting(Schedule s, LocalDateTime notBefore) {
            for (LocalDate d = notBefore.toLocalDate(); !d.isAfter(s.endDate); d = d.plusDays(1)) {
                if (s.meetsOn(d) && !d.atTime(LocalTime.parse(s.startTime)).isBefore(notBefore)) {
                    return instance(s, d);
                }
            }
            return null;
        }

        List<Visit> classVisits(ClassInstance ci) {
            List<Visit> out = new ArrayList<>();
            for (Visit v : visits) {
                if (v.classId != null && v.classId == ci.id && !v.lateCancelled) {
                    out.add(v);
                }
            }
            return out;
        }

        int booked(ClassInstance ci) {
            return classVisits(ci).size();
        }

        int webBooked(ClassInstance ci) {
            int n = 0;
            for (Visit v : classVisits(ci)) {
                n += v.webSignup ? 1 : 0;
            }
            return n;
        }

        boolean full(ClassInstance ci) {
            return booked(ci) >= ci.schedule.maxCapacity || webBooked(ci) >= webCapacity(ci.schedule);
        }

        int webCapacity(Schedule s) {
            return s.webCapacity > 0 ? s.webCapacity : s.maxCapacity;
        }

        /** Open for booking online: not canceled, not started, inside the booking window. */
        boolean available(ClassInstance ci) {
            LocalDateTime now = LocalDateTime.now();
            return !ci.canceled && ci.start.isAfter(now) && !ci.start.isAfter(now.plusDays(bookingWindowDays));
        }

        List<WaitEntry> waitlistOf(ClassInstance ci) {
            List<WaitEntry> out = new ArrayList<>();
            for (WaitEntry w : waitlist) {
                if (w.classId == ci.id) {
                    out.add(w);
                }
            }
            return out;
        }

        boolean waitlistAvailable(ClassInstance ci) {
            return available(ci) && full(ci) && waitlistOf(ci).size() < ci.schedule.waitlistSize;
        }

        Visit visitOf(Client c, ClassInstance ci) {
            for (Visit v : classVisits(ci)) {
                if (v.clientId.equals(c.id)) {
                    return v;
                }
            }
            return null;
        }

        /** A booking of the client's that overlaps the given time. */
        Visit overlapping(Client c, LocalDateTime start, LocalDateTime end) {
            for (Visit v : visits) {
                if (v.clientId.equals(c.id) && !v.lateCancelled && v.start.isBefore(end) && start.isBefore(v.end)) {
                    return v;
                }
            }
            return null;
        }

        // ---- services ----

        /** The client's service that pays for the program on that day, the one expiring first. */
        ClientService usableService(Client c, int programId, LocalDate day) {
            ClientService best = null;
            for (ClientService cs : c.services) {
                if (cs.service.programId == programId && cs.usableOn(day)
                        && (best == null || cs.expirationDate.isBefore(best.expirationDate))) {
                    best = cs;
                }
            }
            return best;
        }

        ClientService grant(Client c, Service service, LocalDateTime paid) {
            ClientService cs = new ClientService();
            cs.id = data.newId();
            cs.service = service;
            cs.remaining = service.count;
            cs.activeDate = paid.toLocalDate();
            cs.expirationDate = cs.activeDate.plusDays(service.expirationDays);
            cs.paymentDate = paid;
            c.services.add(cs);
            return cs;
        }

        private void recordSale(Client c, long saleId, LocalDateTime when, Location loc, Service s, BigDecimal price,
                                BigDecimal discount) {
            BigDecimal tax = price.multiply(s.taxRate).setScale(2, RoundingMode.HALF_EVEN);
            SaleItem item = new SaleItem();
            item.saleId = saleId;
            item.saleDateTime = when;
            item.locationId = loc == null ? null : loc.id;
            item.description = s.name;
            item.price = s.onlinePrice();
            item.discount = discount;
            item.tax = tax;
            item.amountPaid = price.add(tax);
            item.quantity = 1;
            c.purchases.add(item);
        }

        /** Whether the client has bought anything yet (new-client offers end with the first purchase). */
        boolean isNewClient(Client c) {
            return c.purchases.isEmpty();
        }

        // ---- bookings ----

        private Visit addVisit(Client c, ClassInstance ci, ClientService paidWith) {
            Visit v = new Visit();
            v.id = data.newId();
            v.clientId = c.id;
            v.classId = ci.id;
            v.name = ci.description.name;
            v.start = ci.start;
            v.end = ci.end;
            v.locationId = ci.schedule.locationId;
            v.staffId = ci.staffId;
            v.webSignup = true;
            use(paidWith);
            v.paidWith = paidWith;
            visits.add(v);
            return v;
        }

        private static void use(ClientService cs) {
            if (cs != null && cs.service.count > 0) {
                cs.remaining--;
            }
        }

        private static void giveBack(ClientService cs) {
            if (cs != null && cs.service.count > 0) {
                cs.remaining++;
            }
        }

        private void addWaitEntry(Client c, ClassInstance ci) {
            WaitEntry w = new WaitEntry();
            w.id = data.newId();
            w.clientId = c.id;
            w.classId = ci.id;
            w.requested = LocalDateTime.now();
            waitlist.add(w);
        }

        /** Books the client into the class (or onto its waitlist); null when done, else why not. */
        String book(Client c, ClassInstance ci, boolean toWaitlist) {
            String when = ci.description.name + " on " + ci.start.toLocalDate() + " at " + ci.start.toLocalTime();
            if (ci.program.isEnrollment()) {
                return "ClassID: " + ci.id + " - " + ci.description.name + " is booked as an enrollment only.";
            }
            if (!available(ci)) {
                return "ClassID: " + ci.id + " - Client is outside scheduling window.";
            }
            if (visitOf(c, ci) != null || overlapping(c, ci.start, ci.end) != null) {
                return "Client is already booked at this time\n" + when;
            }
            ClientService cs = usableService(c, ci.program.id, ci.start.toLocalDate());
            if (cs == null) {
                return "Client needs a service to book " + when + ". ClientID " + c.id
                        + " has no available payments for ClassID " + ci.id + ".";
            }
            if (!full(ci)) {
                addVisit(c, ci, cs);
                return null;
            }
            if (!toWaitlist) {
                return "ClassID: " + ci.id + " - The class is full.";
            }
            for (WaitEntry w : waitlistOf(ci)) {
                if (w.clientId.equals(c.id)) {
                    return "ClassID: " + ci.id + " in waitlist - Client is already in waitlist.";
                }
            }
            if (!waitlistAvailable(ci)) {
                return "ClassID: " + ci.id + " - The waitlist of the class is full.";
            }
            addWaitEntry(c, ci);
            return null;
        }

        /**
         * Takes the client out of the class; null when done, else why not. Inside the late-cancel
         * window only a late cancel goes through: it frees the place but keeps the service used.
         */
        String cancel(Client c, ClassInstance ci, boolean lateCancel, boolean test) {
            Visit v = visitOf(c, ci);
            if (v == null) {
                return "ClassID: " + ci.id + " - Client is not booked into this class.";
            }
            LocalDateTime now = LocalDateTime.now();
            if (!ci.start.isAfter(now)) {
                return "ClassID: " + ci.id + " - Client is not allowed to cancel once the class has started.";
            }
            boolean late = ci.start.isBefore(now.plusHours(lateCancelHours));
            if (late && !lateCancel) {
                return "ClassID: " + ci.id + " - Class is outside of cancelation window.";
            }
            if (!test) {
                if (late) {
                    v.lateCancelled = true;
                } else {
                    visits.remove(v);
                    giveBack(v.paidWith);
                }
                promoteWaitlist(ci);
            }
            return null;
        }

        /** Gives freed places to the waitlist, first come first served, to those who can pay. */
        private void promoteWaitlist(ClassInstance ci) {
            for (WaitEntry w : waitlistOf(ci)) {
                if (full(ci)) {
                    return;
                }
                Client c = client(w.clientId);
                ClientService cs = usableService(c, ci.program.id, ci.start.toLocalDate());
                if (cs != null && overlapping(c, ci.start, ci.end) == null) {
                    waitlist.remove(w);
                    addVisit(c, ci, cs);
                }
            }
        }

        /** Removes a waitlist entry of the client's; null when done, else why not. */
        String leaveWaitlist(Client c, long entryId) {
            for (WaitEntry w : waitlist) {
                if (w.id == entryId && w.clientId.equals(c.id)) {
                    waitlist.remove(w);
                    return null;
                }
            }
            return "WaitlistEntryID " + entryId + " does not exist.";
        }

        /** The future meetings of an enrollment from a day on. */
        List<ClassInstance> sessions(Schedule s, LocalDate from) {
            List<ClassInstance> out = new ArrayList<>();
            LocalDateTime now = LocalDateTime.now();
            LocalDate first = from.isBefore(s.startDate) ? s.startDate : from;
            LocalDate last = s.endDate.isAfter(first.plusDays(400)) ? first.plusDays(400) : s.endDate;
            for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
                ClassInstance ci = s.meetsOn(d) ? instance(s, d) : null;
                if (ci != null && !ci.canceled && ci.start.isAfter(now)) {
                    out.add(ci);
                }
            }
            return out;
        }

        /** Enrolls the client in every coming meeting of the workshop, paid by one service use. */
        String enroll(Client c, Schedule s, LocalDate from) {
            ClassDescription d = description(s.descriptionId);
            Program p = programOf(sessionType(d.sessionTypeId));
            List<ClassInstance> sessions = sessions(s, from == null ? LocalDate.now() : from);
            if (!p.isEnrollment() || sessions.isEmpty()) {
                return "ClassID: " + s.id + " - Client is outside scheduling window.";
            }
            for (ClassInstance ci : sessions) {
                if (overlapping(c, ci.start, ci.end) != null) {
                    return "Client is already booked at this time\n" + d.name + " on " + ci.start.toLocalDate();
                }
                if (full(ci)) {
                    return "ClassScheduleID " + s.id + " capacity has been reached.\n"
                            + d.name + " on " + ci.start.toLocalDate() + " capacity has been reached.\n";
                }
            }
            ClientService cs = usableService(c, p.id, sessions.get(0).start.toLocalDate());
            if (cs == null) {
                return "ClientID " + c.id + " has no available payments for ClassID " + sessions.get(0).id;
            }
            use(cs);
            for (ClassInstance ci : sessions) {
                addVisit(c, ci, null).paidWith = cs;
            }
            return null;
        }

        boolean enrollmentAvailable(Schedule s) {
            for (ClassInstance ci : sessions(s, LocalDate.now())) {
                if (!full(ci)) {
                    return true;
                }
            }
            return false;
        }

        // ---- appointments ----

        /** The staff member's availability that covers the whole time for the session type, or null. */
        Availability availabilityFor(Staff st, SessionType type, LocalDateTime start, LocalDateTime end) {
            if (!start.toLocalDate().equals(end.toLocalDate()) && !end.toLocalTime().equals(LocalTime.MIDNIGHT)) {
                return null;
            }
            for (Availability av : st.availability) {
                if (av.days.contains(start.getDayOfWeek().name()) && av.sessionTypeIds.contains(type.id)
                        && !start.toLocalTime().isBefore(LocalTime.parse(av.start))
                        && !end.toLocalTime().isAfter(LocalTime.parse(av.end))) {
                    return av;
                }
            }
            return null;
        }

        List<Appointment> bookedAppointments(Staff st) {
            List<Appointment> out = new ArrayList<>();
            for (Appointment a : appointments) {
                if (a.staff == st && "Booked".equals(a.status)) {
                    out.add(a);
                }
            }
            out.sort(Comparator.comparing((Appointment a) -> a.start));
            return out;
        }

        boolean staffFree(Staff st, LocalDateTime start, LocalDateTime end) {
            for (Appointment a : bookedAppointments(st)) {
                if (a.start.isBefore(end) && start.isBefore(a.end)) {
                    return false;
                }
            }
            return true;
        }

        boolean resourceFree(Resource r, LocalDateTime start, LocalDateTime end) {
            for (Appointment a : appointments) {
                if ("Booked".equals(a.status) && a.resourceId != null && a.resourceId == r.id
                        && a.start.isBefore(end) && start.isBefore(a.end)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The free stretches of one staff availability on a day: the availability minus the staff
         * member's booked appointments and the past, each at least one session long.
         */
        List<LocalDateTime[]> freeStretches(Staff st, Availability av, LocalDate day, int minutes) {
            List<LocalDateTime[]> out = new ArrayList<>();
            LocalDateTime from = day.atTime(LocalTime.parse(av.start));
            LocalDateTime until = day.atTime(LocalTime.parse(av.end));
            LocalDateTime now = LocalDateTime.now();
            if (from.isBefore(now)) {
                long step = appointmentStepMinutes;
                long past = Duration.between(from, now).toMinutes();
                from = from.plusMinutes((past + step - 1) / step * step);
            }
            for (Appointment a : bookedAppointments(st)) {
                if (a.end.isAfter(from) && a.start.isBefore(until)) {
                    if (!a.start.isBefore(from.plusMinutes(minutes))) {
                        out.add(new LocalDateTime[]{from, a.start});
                    }
                    from = a.end.isAfter(from) ? a.end : from;
                }
            }
            if (!until.isBefore(from.plusMinutes(minutes))) {
                out.add(new LocalDateTime[]{from, until});
            }
            return out;
        }

        Appointment addAppointment(Client c, SessionType type, Staff st, int locationId, Integer resourceId,
                                   LocalDateTime start, String notes, ClientService paidWith) {
            Appointment a = new Appointment();
            a.id = (int) data.newId();
            a.clientId = c.id;
            a.sessionType = type;
            a.staff = st;
            a.locationId = locationId;
            a.resourceId = resourceId;
            a.start = start;
            a.end = start.plusMinutes(type.defaultTimeLength);
            a.notes = notes;
            a.status = "Booked";
            Visit v = new Visit();
            v.id = data.newId();
            v.clientId = c.id;
            v.appointmentId = a.id;
            v.name = type.name;
            v.start = a.start;
            v.end = a.end;
            v.locationId = locationId;
            v.staffId = st.id;
            v.webSignup = true;
            use(paidWith);
            v.paidWith = paidWith;
            a.visit = v;
            visits.add(v);
            appointments.add(a);
            return a;
        }

        /** Why the client cannot have this appointment, or null when it can be booked. */
        String checkAppointment(Client c, SessionType type, Staff st, Location loc, Resource res, LocalDateTime start) {
            if (type == null || st == null || loc == null || start == null) {
                return "AppointmentScheduleID - The AppointmentScheduleID is required.";
            }
            LocalDateTime end = start.plusMinutes(type.defaultTimeLength);
            Availability av = availabilityFor(st, type, start, end);
            if (!start.isAfter(LocalDateTime.now()) || av == null || av.locationId != loc.id || !staffFree(st, start, end)) {
                return "AppointmentScheduleID - The AppointmentScheduleID is required.";
            }
            if (overlapping(c, start, end) != null) {
                return "Client " + c.id + " Already booked at " + start + ".";
            }
            if (res != null && (!res.sessionTypeIds.contains(type.id) || !resourceFree(res, start, end))) {
                return "ResourceID " + res.id + " - The resource is not available at this time.";
            }
            if (usableService(c, type.programId, start.toLocalDate()) == null) {
                return "Client " + c.id + " Needs payment for " + type.name + ".";
            }
            return null;
        }

        /** Cancels (or late-cancels) the client's appointment; null when done, else why not. */
        String cancelAppointment(Client c, Appointment a, boolean lateCancel) {
            if (a == null || !a.clientId.equals(c.id) || !"Booked".equals(a.status)) {
                return "Appointment has no associated visit.";
            }
            LocalDateTime now = LocalDateTime.now();
            if (!a.start.isAfter(now)) {
                return "AppointmentID " + a.id + " - The appointment has already started.";
            }
            boolean late = a.start.isBefore(now.plusHours(lateCancelHours));
            if (late && !lateCancel) {
                return "AppointmentID " + a.id + ": Appointment is outside of cancelation window.";
            }
            if (late) {
                a.status = "LateCancelled";
                a.visit.lateCancelled = true;
            } else {
                a.status = "Cancelled";
                visits.remove(a.visit);
                giveBack(a.visit.paidWith);
            }
            return null;
        }

        Appointment appointment(Integer id) {
            for (Appointment a : appointments) {
                if (id != null && a.id == id) {
                    return a;
                }
            }
            return null;
        }

        // ---- checkout ----

        /** Grants the services bought, each at its price (after any promo), and records the sale. */
        void completeSale(Client c, List<Service> items, List<BigDecimal> prices, BigDecimal debit, Integer locationId) {
            c.accountBalance = c.accountBalance.subtract(debit);
            long saleId = data.newId();
            LocalDateTime now = LocalDateTime.now();
            Location loc = location(locationId);
            for (int i = 0; i < items.size(); i++) {
                Service s = items.get(i);
                BigDecimal price = prices.get(i);
                recordSale(c, saleId, now, loc != null ? loc : homeLocation(c), s, price, s.onlinePrice().subtract(price));
                grant(c, s, now);
            }
        }

        boolean promoApplies(Promo promo, Service s, boolean newClient) {
            return promo != null && promo.serviceIds.contains(s.id) && (!promo.newClientsOnly || newClient);
        }

        // ---- members ----

        Client newClient() {
            Client c = new Client();
            int max = 0;
            for (Client other : clients) {
                max = Math.max(max, Integer.parseInt(other.id));
            }
            c.id = String.valueOf(max + 1);
            c.services = new ArrayList<>();
            c.purchases = new ArrayList<>();
            return c;
        }
    }

    // ---- cards ----

    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String cardType(String number) {
        if (number.startsWith("34") || number.startsWith("37")) {
            return "American Express";
        }
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.matches("5[1-5].*")) {
            return "Master Card";
        }
        if (number.startsWith("6011") || number.startsWith("65")) {
            return "Discover";
        }
        return "Unknown";
    }

    /** Whether a card with this month and year (two or four digits) is still valid this month. */
    static boolean notExpired(String month, String year) {
        try {
            int y = Integer.parseInt(year.trim());
            YearMonth exp = YearMonth.of(y < 100 ? 2000 + y : y, Integer.parseInt(month.trim()));
            return !exp.isBefore(YearMonth.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    static DayOfWeek[] week() {
        return new DayOfWeek[]{DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY};
    }
}

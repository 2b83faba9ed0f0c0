/*
 * Builds complete SOAP envelope XML strings for a remote scheduling and client service from small
 * holder objects. Each public build method fills a map from placeholder tokens such as {SiteID} to
 * text, adds the site id and an optional LocationIDs block from the AppDataStore through
 * putSiteAndDefaultLocation or putSiteAndLocation, and hands a fixed template plus that map to
 * replacePlaceholders. replacePlaceholders swaps every {…} token for its mapped value and deletes
 * tokens with no value, so optional sections are built ahead as whole XML fragments or left out of
 * the map. Free text such as names, notes, e-mails and card details goes through escapeXml first,
 * while numbers, flags and enum names are inserted with toString. Each call creates its own map
 * and SimpleDateFormat, so build calls share no mutable state; the only static state is the
 * instance held by RequestSingleton.
 */
package com.weldaza.fma.soap.request;

import timber.log.Timber;

import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores a collection of static methods that will take parameters associated with each SOAP function and will return the SOAP XML string for that particular function.
 */
public class SoapRequestBuilder {

    public static class PromoCodeQuery {
        private String promoCode;
        private String clientRssid;

        /**
         * The constructor takes the client id first and the promo code second, the reverse of the
         * field order, so swapping the arguments sends each value under the other parameter name.
         */
        public PromoCodeQuery(String clientRssid, String promoCode) {
            this.promoCode = promoCode;
            this.clientRssid = clientRssid;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public String getClientRssid() {
            return clientRssid;
        }
    }

   
    /**
     * Has no getter: buildSqlServicesForClientRequest reads the private rssid field directly,
     * which the nested class allows, and passes it to buildFunctionParam, so it must be non-null
     * there.
     */
    public static class ClientRssidQuery {
        private String rssid;

        public ClientRssidQuery(String rssid) {
            this.rssid = rssid;
        }
    }
    
    /**
     * Session type and time window for buildActiveSessionTimesRequest, which formats both dates
     * with the time of day (yyyy-MM-dd'T'HH:mm:ss) rather than the date-only form most other
     * queries use.
     */
    public static class ActiveSessionTimesQuery {
        private Integer sessionTypeId;
        private Date startDate;
        private Date endDate;

        public ActiveSessionTimesQuery(Integer sessionTypeId, Date startDate, Date endDate) {
            this.sessionTypeId = sessionTypeId;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Integer getSessionTypeId() {
            return sessionTypeId;
        }

        /**
         * Returns the startDate field; the getters are named for times while the fields are named
         * for dates, and both refer to the same values.
         */
        public Date getStartTime() {
            return startDate;
        }

        public Date getEndTime() {
            return endDate;
        }
    }

    /**
     * typeGroupIds is a comma-separated list that buildSessionTypesFilteredRequest splits into one
     * numbered function parameter per entry; the no-argument constructor leaves it null, which
     * sends no FunctionParams element at all.
     */
    public static class SessionTypeFilter {
        private String typeGroupIds;

        public SessionTypeFilter() {}

        public SessionTypeFilter(String typeGroupIds) {
            this.typeGroupIds = typeGroupIds;
        }

        public String getTypeGroupIds() {
            return typeGroupIds;
        }
    }

    /**
     * Query for the GetBookableItems call.
     */
    public static class BookableItemsQuery {
        /**
         * sessionTypeId must be non-null when the query is built into a request, because the
         * builder calls toString on it.
         */
        private Integer sessionTypeId;
        private Date startDate;
        private Date endDate;
        private List<Staff> staff;

        public BookableItemsQuery(Integer sessionTypeId, List<Staff> staff, Date startDate, Date endDate) {
            this.sessionTypeId = sessionTypeId;
            this.staff = staff;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Integer getSessionTypeId() {
            return sessionTypeId;
        }

        public Date getStartDate() {
            return startDate;
        }

        /**
         * Builds a fresh list of staff ids on every call by reading each Staff's id in order; a
         * null staff list returns null, which makes buildBookableItemsRequest leave the StaffIDs
         * block out, while an empty list returns an empty list and yields an empty StaffIDs
         * element.
         */
        public List<Long> getStaffIds() {
            if (staff == null) {
                return null;
            }

            List<Long> staffIDs = new ArrayList<>();
            for (Staff staffData : staff) {
                staffIDs.add(staffData.getId());
            }
            return staffIDs;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
    
    /**
     * First and last name fragments; buildClientsMatchingNamesRequest wraps each in percent signs
     * so the server function receives a contains-style pattern.
     */
    public static class NameSearch {
        private String firstName;
        private String lastName;

        public NameSearch(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }
    
    /**
     * Date range and session type for buildResourcesRequest; the constructor takes the dates first
     * and the session type last, and the session type must be non-null there.
     */
    public static class ResourcesQuery {
        private Date startDate;
        private Date endDate;
        private Integer sessionTypeId;

        public ResourcesQuery(Date startDate, Date endDate, Integer sessionTypeId) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.sessionTypeId = sessionTypeId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Integer getSessionTypeId() {
            return sessionTypeId;
        }
    }

    /**
     * Username and password that putLoginCredentials escapes into the ValidateLogin template; the
     * password travels in plain text inside the XML body.
     */
    public static class LoginCredentials {
        private String username;
        private String password;

        public LoginCredentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }
        public String getPassword() {
            return password;
        }
    }

    /**
     * Input for buildAddClientsToEnrollmentsRequest; classScheduleId and waitlist must be non-null
     * because the builder calls toString on them, while a null enrollDateForward simply leaves the
     * EnrollDateForward element out.
     */
    public static class ClassEnrollment {
        private Integer classScheduleId;
        private Boolean waitlist;
        /**
         * Has no getter; the builder reads this field directly and formats it as yyyy-MM-dd when
         * present.
         */
        private Date enrollDateForward;
        private boolean sendEmail;

        public ClassEnrollment(String clientID, Integer classScheduleId, Date enrollDateForward, Boolean waitlist,
                               boolean sendEmail) {
            this.classScheduleId = classScheduleId;
            this.waitlist = waitlist;
            this.enrollDateForward = enrollDateForward;
            this.sendEmail = sendEmail;
        }
        public Integer getClassScheduleId() {
            return classScheduleId;
        }
        public Boolean getWaitlist() {
            return waitlist;
        }
        public boolean isSendEmail() {
            return sendEmail;
        }
    }

    /**
     * Input for buildAddClientsToClassesRequest; classIds must be a non-null array, each element
     * becoming one <int> entry, and waitlist must be non-null because it is read directly and
     * converted with toString.
     */
    public static class ClientClassAddRequest {
        private Integer[] classIds;
        private Boolean waitlist;
        private boolean sendEmail;

        public ClientClassAddRequest(Integer[] classIds, Boolean waitlist, boolean sendEmail) {
            this.classIds = classIds;
            this.waitlist = waitlist;
            this.sendEmail = sendEmail;
        }
        public Integer[] getClassIds() {
            return classIds;
        }
        public boolean isSendEmail() {
            return sendEmail;
        }
    }

    /**
     * Pairs the client as currently known with the requested field values; a null client, or one
     * without an id, makes buildAddOrUpdateClientsRequest send AddNew instead of Update.
     */
    public static class ClientUpdate {
        private Client client;
        private Map<String, String> clientFields;

        public ClientUpdate(Client client, Map<String, String> clientFields, boolean isPlusApp) {
            this.client = client;
            this.clientFields = clientFields;
        }

        /**
         * Map keyed by the XML element name, such as FirstName or HomeLocation; buildClientXml
         * copies it into a new HashMap before removing entries, so the map returned here is left
         * unchanged by that builder.
         */
        public Map<String, String> getClientFields() {
            return clientFields;
        }
    }

    /**
     * Query for the GetClients call.
     */
    public static class ClientListQuery {
        /**
         * When true, buildGetClientsRequest adds a Fields block asking the server to include each
         * client's stored credit card.
         */
        private boolean includeCreditCard;
        public ClientListQuery(boolean includeCreditCard) {
            this.includeCreditCard = includeCreditCard;
        }
    }

    /**
     * Query for the GetClientPurchases call.
     */
    public static class ClientPurchasesQuery {
        /**
         * Only the calendar day of each date reaches the request, since the builder formats both
         * as yyyy-MM-dd and drops the time of day.
         */
        private Date startDate;
        private Date endDate;

        public ClientPurchasesQuery(String clientID, Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }

    /**
     * Query for the GetClassSchedules call.
     */
    public static class ClassScheduleQuery {
        /**
         * classScheduleId must be non-null because buildClassSchedulesRequest calls toString on it
         * for the single ClassScheduleIDs entry.
         */
        private Integer classScheduleId;
        private Date startDate;
        private Date endDate;

        public ClassScheduleQuery(Integer classScheduleID, Date startDate, Date endDate) {
            this.classScheduleId = classScheduleID;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Integer getClassScheduleId() {
            return classScheduleId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }

    /**
     * Query for the GetClientSchedule and GetClientVisits calls.
     */
    public static class ClientVisitsQuery {
        /**
         * Shared by the schedule and visits builders; only buildClientVisitsRequest reads
         * showUnpaidOnly, which it sends as UnpaidsOnly.
         */
        private Date startDate;
        private Date endDate;
        private boolean showUnpaidOnly;

        public ClientVisitsQuery(String clientID, Date startDate, Date endDate) {
            // Defaults showUnpaidOnly to false, so a visits request built from this form returns
            // paid and unpaid visits alike.
            this(clientID, startDate, endDate, false);
        }

        public ClientVisitsQuery(String clientID, Date startDate, Date endDate, boolean showUnpaidOnly) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.showUnpaidOnly = showUnpaidOnly;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public boolean isShowUnpaidOnly() {
            return showUnpaidOnly;
        }
    }

    /**
     * Query for the GetClientServices call.
     */
    public static class ClientServicesQuery {
        /**
         * Optional filters for buildClientServicesRequest; a null or zero-length programIds or
         * sessionTypeIds array leaves its whole element out instead of sending an empty list.
         */
        private Date startDate;
        private Date endDate;
        private int[] sessionTypeIds;
        private boolean showActiveOnly;
        private int[] programIds;

        public ClientServicesQuery(String clientID, Date startDate, Date endDate, int[] programIds, int[] sessionTypeIds, boolean showActiveOnly) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.sessionTypeIds = sessionTypeIds;
            this.showActiveOnly = showActiveOnly;
            this.programIds = programIds;
        }

        public int[] getProgramIds() {
            return programIds;
        }

        public boolean isShowActiveOnly() {
            return showActiveOnly;
        }

        public int[] getSessionTypeIds() {
            return sessionTypeIds;
        }
    }

    public static class ClientAccountBalanceQuery {
        /**
         * Carries no data; the account balance request depends only on the site and location taken
         * from the data store.
         */
        public ClientAccountBalanceQuery() {}
    }

    /**
     * Query for the GetEnrollments call.
     */
    public static class EnrollmentQuery {
        /**
         * programIds is a comma-separated string; buildEnrollmentsRequest trims and escapes each
         * entry, and derives the end date itself as one year after startDate.
         */
        private Date startDate;
        private String programIds;

        public EnrollmentQuery(Date startDate, String programIds) {
            this.startDate = startDate;
            this.programIds = programIds;
        }

        public Date getStartDate() {
            return startDate;
        }
    }
    
    /**
     * Options for the GetServices call.
     */
    public static class BookingOptions {
        /**
         * classScheduleId is a primitive int in which zero or a negative value means not set;
         * buildGetServicesRequest only uses it when it is greater than zero.
         */
        private Integer classId;
        private String[] programIds;
        private Appointment appointment;
        private int classScheduleId;

        public BookingOptions(Integer classId, String[] programIds, Appointment appointment, int classScheduleId) {
            this.classId = classId;
            this.programIds = programIds;
            this.appointment = appointment;
            this.classScheduleId = classScheduleId;
        }

        public Integer getClassId() {
            return classId;
        }

        public String[] getProgramIds() {
            return programIds;
        }

        public Appointment getAppointment() {
            return appointment;
        }
    }

    /**
     * Query for the GetClasses call.
     */
    public static class ClassQuery {
        /**
         * filterByLocation decides whether buildGetClassesRequest adds the LocationIDs block; both
         * short constructors set it to true and pass no program filter.
         */
        private Integer descriptionId;
        private Integer classId;
        private boolean filterByLocation;
        private Date startDate;
        private Date endDate;
        private String programIds;
        private boolean hideCanceled;

        public ClassQuery(Integer descriptionId, Date startDate, Date endDate, boolean hideCanceled) {
            // Looks classes up by description id; classId stays null so no ClassIDs block is sent,
            // and a non-null description id switches the request to Basic detail.
            this(descriptionId, null, true, startDate, endDate, null, hideCanceled);
        }

        /**
         * Looks classes up by class id; the dates come first here so this overload differs in
         * parameter order from the description-id one, and descriptionId stays null so the request
         * uses Full detail.
         */
        public ClassQuery(Date startDate, Date endDate, Integer classId, boolean hideCanceled) {
            this(null, classId, true, startDate, endDate, null, hideCanceled);
        }

        public ClassQuery(Integer descriptionId, Integer classId, boolean filterByLocation, Date startDate, Date endDate,
                          String programIds, boolean hideCanceled) {
            this.descriptionId = descriptionId;
            this.classId = classId;
            this.filterByLocation = filterByLocation;
            this.startDate = startDate;
            this.endDate = endDate;
            this.programIds = programIds;
            this.hideCanceled = hideCanceled;
        }

        public Integer getDescriptionId() {
            return descriptionId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Integer getClassId() {
            return classId;
        }

        public boolean isHideCanceled() {
            return hideCanceled;
        }
    }

    /**
     * Request for the RemoveClientsFromClasses call.
     */
    public static class ClassCancelRequest {
        /**
         * classId and lateCancel must be non-null, since buildRemoveClientsFromClassesRequest
         * calls toString on both.
         */
        private Integer classId;
        private Boolean lateCancel;
        private boolean sendEmail;

        public ClassCancelRequest(String clientID, Integer classId, Boolean lateCancel, boolean sendEmail) {
            this.classId = classId;
            this.lateCancel = lateCancel;
            this.sendEmail = sendEmail;
        }

        public Integer getClassId() {
            return classId;
        }

        public Boolean getLateCancel() {
            return lateCancel;
        }

        public boolean isSendEmail() {
            return sendEmail;
        }
    }

    /**
     * Query for the GetPrograms call.
     */
    public static class ProgramsQuery {
        /**
         * Sent as OnlineOnly in the GetPrograms request, written as the text "true" or "false".
         */
        private boolean onlineOnly;

        public ProgramsQuery(boolean onlineOnly) {
            this.onlineOnly = onlineOnly;
        }

        public boolean isOnlineOnly() {
            return onlineOnly;
        }
    }

    /**
     * Describes either a command on an existing appointment (executeCommand set) or a new booking
     * (executeCommand null); buildAddOrUpdateAppointmentsRequest chooses its template from that
     * one field.
     */
    public static class AppointmentUpdate {
        private Date startDateTime;
        private Long staffId;
        private Integer sessionTypeId;
        private String appointmentNote;
        private Integer resourceId;
        private Integer locationId;
        private Integer appointmentId;
        private AppointmentStatus executeCommand;
        private boolean sendEmail;

        /**
         * The constant names are lower case because toString of the chosen constant is written
         * verbatim into the Execute element, for example latecancel gives
         * <Execute>latecancel</Execute>.
         */
        public enum AppointmentStatus {
            confirm, unconfirm, arrive, unarrive, cancel, latecancel, complete
        }

        /**
         * Builds a cancel command; lateCancel must be non-null because the conditional unboxes it,
         * true choosing latecancel and false choosing cancel.
         */
        public AppointmentUpdate(String uuid, Integer appointmentId, Boolean lateCancel, boolean sendEmail) {
            this.appointmentId = appointmentId;
            this.executeCommand = lateCancel ? AppointmentStatus.latecancel : AppointmentStatus.cancel;
            this.sendEmail = sendEmail;
        }

        /**
         * Builds a new booking: executeCommand is null so the builder takes the AddNew path,
         * appointmentId stays null, and locationId, staffId, sessionTypeId and startDateTime must
         * be non-null there while resourceId may be null.
         */
        public AppointmentUpdate(Integer locationId, String uuid, Long staffId, Integer resourceId,
                                 Integer sessionTypeId, Date startDateTime, String appointmentNote, boolean sendEmail) {
            this.startDateTime = startDateTime;
            this.staffId = staffId;
            this.sessionTypeId = sessionTypeId;
            this.appointmentNote = appointmentNote;
            this.resourceId = resourceId;
            this.executeCommand = null;
            this.sendEmail = sendEmail;
            this.locationId = locationId;
        }

        public Date getStartDateTime() {
            return startDateTime;
        }
        public Long getStaffId() {
            return staffId;
        }
        public Integer getSessionTypeId() {
            return sessionTypeId;
        }
        public String getAppointmentNote() {
            return appointmentNote;
        }
        public Integer getAppointmentId() {
            return appointmentId;
        }
        public AppointmentStatus getExecuteCommand() {
            return executeCommand;
        }
        public Integer getResourceId() {
            return resourceId;
        }
        public boolean isSendEmail() {
            return sendEmail;
        }
        public Integer getLocationId() {
            return locationId;
        }
    }

    /**
     * Payment and cart data for buildCheckoutShoppingCartRequest; totalAmount is kept as a string
     * and parsed to a double by the builder, and which payment blocks appear depends on the total,
     * the balance flag, lastFour and creditCardNumber.
     */
    public static class CheckoutCart {
        private String billingName;
        private String lastFour;
        private Double balance;
        private String totalAmount;
        private String creditCardNumber;
        private String expMonth;
        private String expYear;
        private List<Service> services;
        private String billingPostalCode;
        private Boolean useAccountBalance;
        private Boolean includeLocation;
        private boolean sendEmail;
        private Integer[] classIds;
        private Integer enrollmentId;
        private Appointment appointment;

        public CheckoutCart(Double balance, String creditCardNumber, String billingName, String billingPostalCode,
                            String expMonth, String expYear, List<Service> services, String totalAmount, Boolean useAccountBalance, String lastFour,
                            Boolean includeLocation, boolean sendEmail) {

            this.billingName = billingName;
            this.billingPostalCode = billingPostalCode;
            // A null balance becomes 0.0 so the debit comparison in the builder never unboxes
            // null.
            this.balance = balance == null ? 0.0 : balance;
            // A null total becomes "0", which the builder parses to 0.0 and answers with a zero
            // cash payment.
            this.totalAmount = totalAmount == null ?"0": totalAmount;
            this.creditCardNumber = creditCardNumber;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.services = services;
            this.lastFour = lastFour;
            this.useAccountBalance = useAccountBalance;
            this.includeLocation = includeLocation;
            this.sendEmail = sendEmail;
        }

        /**
         * Treats a null flag as false, so only an explicit TRUE debits the account balance.
         */
        public boolean isUseAccountBalance() {
            return useAccountBalance != null && Boolean.TRUE.equals(useAccountBalance);
        }
        public Double getBalance() {
            return balance;
        }
        /**
         * Returns the boxed flag; the builder unboxes it for the LocationID decision on every
         * call, so it must be non-null.
         */
        public Boolean getIncludeLocation() {
            return includeLocation;
        }
        public boolean isSendEmail() {
            return sendEmail;
        }
    }

    /**
     * Creates its single instance on the first getInstance call and returns that same object on
     * every later call.
     */
    public static class RequestSingleton {

        private static RequestSingleton instance;

        private RequestSingleton() {
        }

        public static RequestSingleton getInstance() {
            if (instance == null) {
                instance = new RequestSingleton();
            }
            return instance;
        }
    }

    /**
     * Builds the GetClasses SOAP request used for getting the classes available at a site.
     */
    public static String buildGetClassesRequest(AppDataStore dataStore, ClassQuery query) {
        // The optional fragments start empty so that, when a filter is absent, its token is
        // replaced by nothing and the element disappears from the request.
        String descriptionIds = "";
        String classIds = "";
        String programIds = "";

        Map<String, String> paramsMap = new HashMap<String, String>();

        // startTime holds the hide-canceled flag as "true" or "false" and is placed into the
        // HideCanceledClasses element through {HideCancel}.
        String startTime = Boolean.toString(query.isHideCanceled());
        // Date-only format with a US locale so digits and separators do not depend on the device
        // language; the time of day of the start and end dates is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        paramsMap.put("{StartDateTime}", sdf.format(query.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(query.getEndDate()));


        Integer descriptionId = query.getDescriptionId();
        Integer classId = query.getClassId();
        String xmlDetail = "";
        // Without a description id the request asks for Full detail and no description filter;
        // with one it asks for Basic detail and sends a single ClassDescriptionIDs entry.
        if (descriptionId == null) {
            xmlDetail = "Full";
        } else {
            xmlDetail = "Basic";
            descriptionIds = ("<ClassDescriptionIDs>\n" +
                    "<int>{DescriptionID}</int>\n" +
                    "</ClassDescriptionIDs>\n")
                    .replace("{DescriptionID}", descriptionId.toString());
        }

        // Splits the comma list and trims each entry, so "5, 7" becomes <int>5</int> and
        // <int>7</int> inside ProgramIDs; an empty string still splits into one empty entry and
        // sends an empty <int></int>.
        if (query.programIds != null) {
            StringBuilder sb = new StringBuilder();
            for (String programId : query.programIds.split(",")) {
                sb.append("<int>");
                sb.append(escapeXml(programId.trim()));
                sb.append("</int>\n");
            }

            programIds = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n".replace("{ProgramIDs}", sb.toString());
        }

        // A null class id gives an empty fragment, removing the ClassIDs element from the
        // template.
        classIds = classId == null ? "" : ("<ClassIDs>\n" +
                "<int>{ClassID}</int>\n" +
                "</ClassIDs>\n")
                .replace("{ClassID}", classId.toString());

        paramsMap.put("{XmlDetail}", xmlDetail);
        paramsMap.put("{OptionalClassDescriptionsIDs}", descriptionIds);
        paramsMap.put("{OptionalProgramIDS}", programIds);
        paramsMap.put("{OptionalClassID}", classIds);
        paramsMap.put("{HideCancel}", startTime);

        // Uses the query's own filterByLocation rather than always adding the location, so a false
        // value sends no LocationIDs element even when the data store has a location.
        SoapRequestBuilder.putSiteAndLocation(paramsMap, dataStore, query.filterByLocation);

        // Asks the server to include each class's resource; the pieces carry tabs but no line
        // breaks, so the Fields element ends up on one line.
        final String resourceFields = "\t\t\t<Fields>" +
                "\t\t\t\t<string>Classes.Resource</string>" +
                "\t\t\t</Fields>";

        // Tokens for absent filters sit between SourceCredentials and XMLDetail, so empty
        // fragments leave the required elements in the same order.
        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "<soapenv:Header/>\n" +
                "<soapenv:Body>\n" +
                "\t<GetClasses>\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "{OptionalClassDescriptionsIDs}" +
                "{OptionalLocationIDs}" +
                "{OptionalClassID}" +
                "{OptionalProgramIDS}" +
                "\t\t\t<XMLDetail>{XmlDetail}</XMLDetail>\n" +
                "\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n" +
                "\t\t\t<EndDateTime>{EndDateTime}</EndDateTime>\n" +
                "\t\t\t<HideCanceledClasses>{HideCancel}</HideCanceledClasses>\n" +

                resourceFields +
                "\t\t</Request>\n" +
                "\t</GetClasses>\n" +
                "</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    /**
     * Builds GetLocations SOAP call.  This call has a hardcoded soap string, so the SiteID is the only field that must be inserted.
     */
    public static String buildGetLocationsRequest(AppDataStore dataStore) {
        // Only {SiteID} appears in this template; the LocationIDs fragment that
        // putSiteAndDefaultLocation also adds has no token here and is ignored by
        // replacePlaceholders.
        Map<String, String> paramsMap = new HashMap<String, String>();
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetLocations xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetLocations>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    /**
     * Builds GetPrograms SOAP call.
     */
    public static String buildGetProgramsRequest(AppDataStore dataStore, ProgramsQuery programsQuery) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Writes the boolean as lower-case text, the form the XML element expects.
        paramsMap.put("{OnlineOnly}", programsQuery.isOnlineOnly() ? "true" : "false");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetPrograms xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<OnlineOnly>{OnlineOnly}</OnlineOnly>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetPrograms>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    /**
     * Builds a FunctionParam element for the FunctionDataXml calls.
     */
    private static String buildFunctionParam(String paramName, String paramValue, String paramDataType) {
        // Template for one name, value and type triple; the caller concatenates several results
        // and places them inside a FunctionParams element.
        String functionParams = "<FunctionParam>\n" +
                "\t<ParamName>{DataFunctionParamName}</ParamName>\n" +
                "\t<ParamValue>{DataFunctionParamValue}</ParamValue>\n" +
                "\t<ParamDataType>{DataFunctionParamDataType}</ParamDataType>\n" +
                "</FunctionParam>\n";

        // Only the value is escaped; the name and data type are inserted as given, and a null
        // value makes escapeXml return null, which String.replace rejects with a
        // NullPointerException, so callers must pass a non-null value.
        return functionParams
                .replace("{DataFunctionParamName}", paramName)
                .replace("{DataFunctionParamValue}", escapeXml(paramValue))
                .replace("{DataFunctionParamDataType}", paramDataType);
    }

    /**
     * Sends a server-side data function call that checks a promo code for a client; the function
     * name and both parameters go through the shared FunctionDataXml envelope.
     */
    public static String buildPromoCodeRequest(AppDataStore dataStore, PromoCodeQuery promoCodeQuery) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        // Both parameters are typed string; the promo code and client id are escaped inside
        // buildFunctionParam and must be non-null.
        String param = buildFunctionParam("@PromoCode", promoCodeQuery.getPromoCode(), "string");
        param += buildFunctionParam("@ClientRSSID", promoCodeQuery.getClientRssid(), "string");

        // Wraps the concatenated parameters in a FunctionParams element before storing them under
        // {FunctionParams}.
        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", param));
        paramsMap.put("{FunctionName}", "FitnessMobile_getSQLPromoForClientWithPromoCode");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Sends a data function call that searches clients by partial first and last name.
     */
    public static String buildClientsMatchingNamesRequest(AppDataStore dataStore, NameSearch clientsQuery) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        // In the format string "%%" is a literal percent sign and "%1$s" the name, so "Ann"
        // becomes "%Ann%"; a null name is formatted as the text "null", giving "%null%".
        String param = buildFunctionParam("@clientFirstName", String.format("%%%1$s%%", clientsQuery.getFirstName()), "string");
        param += buildFunctionParam("@clientLastName", String.format("%%%1$s%%", clientsQuery.getLastName()), "string");

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", param));
        paramsMap.put("{FunctionName}", "FitnessMobile_GetClientsMatchingNames");
        putSiteAndDefaultLocation(paramsMap, dataStore);


        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Calls a data function that takes no parameters; the FunctionParams element is still sent,
     * just empty.
     */
    public static String buildClientModeTabRequest(AppDataStore dataStore){
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        // Replacing the inner token with an empty string keeps an empty FunctionParams element in
        // the request instead of removing it.
        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", ""));
        paramsMap.put("{FunctionName}", "FitnessMobile_GetClientModeTab");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);

    }

    /**
     * Calls a data function that looks up a client's waitlist id from the given client id, which
     * must be non-null.
     */
    public static String buildClientWaitlistIdRequest(AppDataStore dataStore, String rssid) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        String param = buildFunctionParam("@ClientRSSID", rssid, "string");

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", param));
        paramsMap.put("{FunctionName}", "FitnessMobile_GetClientIDWaitList");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Calls a parameterless data function that reports whether billing information is required;
     * like the other parameterless calls it sends an empty FunctionParams element.
     */
    public static String buildBillingInfoRequiredRequest(AppDataStore dataStore) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", ""));
        paramsMap.put("{FunctionName}", "FitnessMobile_getStudioBillingInfoRequired");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Removes one waitlist entry; a null id turns into a missing map value, so the token is logged
     * and the int element is sent empty.
     */
    public static String buildRemoveFromWaitlistRequest(AppDataStore dataStore, String waitlistEntryId) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("{WaitlistEntryID}", escapeXml(waitlistEntryId));
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Header/>\n" +
                "\t<soap:Body>\n" +
                "\t\t<RemoveFromWaitlist xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<WaitlistEntryIDs><int>{WaitlistEntryID}</int></WaitlistEntryIDs>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</RemoveFromWaitlist>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Builds the GetClientPurchases SOAP request used for getting the client's purchased services at a site.
     */
    public static String buildClientPurchasesRequest(AppDataStore dataStore, ClientPurchasesQuery query) {
        // Sends only the site and the date range; the purchases belong to whatever client the
        // server associates with the call.
        Map<String, String> paramsMap = new HashMap<String, String>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        paramsMap.put("{StartDateTime}", sdf.format(query.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(query.getEndDate()));

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClientPurchases xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
                "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClientPurchases>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    /**
     * Builds the GetClassSchedules SOAP request for a single class schedule.
     */
    public static String buildClassSchedulesRequest(AppDataStore dataStore, ClassScheduleQuery query) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        paramsMap.put("{StartDateTime}", sdf.format(query.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(query.getEndDate()));
        // Must be non-null; a single schedule id is sent inside ClassScheduleIDs.
        paramsMap.put("{ClassScheduleID}", query.getClassScheduleId().toString());

        putSiteAndDefaultLocation(paramsMap, dataStore);
        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClassSchedules xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
                "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
                "\t\t\t\t<ClassScheduleIDs><int>{ClassScheduleID}</int></ClassScheduleIDs>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClassSchedules>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    /**
     * Builds the GetClientSchedule SOAP request used for getting the client's bookings at a site.
     */
    public static String buildClientScheduleRequest(AppDataStore dataStore, ClientVisitsQuery query) {
        // Same date-only range handling as the purchases request, sent as StartDate and EndDate.
        Map<String, String> paramsMap = new HashMap<String, String>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        paramsMap.put("{StartDateTime}", sdf.format(query.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(query.getEndDate()));

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClientSchedule xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
                "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClientSchedule>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap
        );
    }

    /**
     * Builds the GetClientVisits SOAP request used for getting the client's completed visits at a site.
     */
    public static String buildClientVisitsRequest(AppDataStore dataStore, ClientVisitsQuery query) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        paramsMap.put("{StartDateTime}", sdf.format(query.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(query.getEndDate()));
        // Sends "true" or "false"; the schedule request built from the same query type has no such
        // element.
        paramsMap.put("{ShowUnpaidOnly}", String.valueOf(query.isShowUnpaidOnly()));


        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClientVisits xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
                "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
                "\t\t\t\t<UnpaidsOnly>{ShowUnpaidOnly}</UnpaidsOnly>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClientVisits>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap
        );
    }

    /**
     * Builds the GetClientServices SOAP request used for getting the current client's services at a site.
     */
    public static String buildClientServicesRequest(AppDataStore dataStore, ClientServicesQuery query) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Written as the text "true" or "false" for the ShowActiveOnly element.
        paramsMap.put("{ShowActiveOnly}", String.valueOf(query.isShowActiveOnly()));

        String optionalPrograms = "";
        String optionalSessionTypes = "";
        // The ids are primitive ints, so no escaping is needed; an array {3, 9} becomes
        // <int>3</int> and <int>9</int> inside ProgramIDs.
        if (query.getProgramIds() != null && query.getProgramIds().length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int id : query.getProgramIds()) {
                sb.append("<int>");
                sb.append(id);
                sb.append("</int>\n");
            }
            String programs = sb.toString();

            optionalPrograms = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n".replace("{ProgramIDs}", programs);
        }
        paramsMap.put("{OptionalProgramIDS}", optionalPrograms);

        // Same shape as the program list, but wrapped in SessionTypeIDs; a null or empty array
        // keeps the element out.
        if (query.getSessionTypeIds() != null && query.getSessionTypeIds().length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int id : query.getSessionTypeIds()) {
                sb.append("<int>");
                sb.append(id);
                sb.append("</int>\n");
            }

            String sessionTypes = sb.toString();
            optionalSessionTypes = "<SessionTypeIDs>{SessionTypeIDs}</SessionTypeIDs>\n"
                    .replace("{SessionTypeIDs}", sessionTypes);
        }

        paramsMap.put("{OptionalSessionTypeIDS}", optionalSessionTypes);


        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClientServices xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "{OptionalProgramIDS}" +
                "{OptionalSessionTypeIDS}" +
                "\t\t\t\t<ShowActiveOnly>{ShowActiveOnly}</ShowActiveOnly>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClientServices>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap
        );
    }

    /**
     * Builds the GetClientAccountBalances SOAP request used for getting the client's account balance at a site.
     */
    public static String buildClientAccountBalancesRequest(AppDataStore dataStore, ClientAccountBalanceQuery query) {
        // The request carries nothing beyond the site credentials and detail level.
        Map<String, String> paramsMap = new HashMap<String, String>();

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClientAccountBalances xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClientAccountBalances>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap
        );
    }

    /**
     * Builds GetClients SOAP request.
     *
     * @return The GetClients request SOAP String
     */
    public static String buildGetClientsRequest(AppDataStore dataStore, ClientListQuery query) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        // The Client.Inactive field is always requested, so every GetClients response carries the
        // inactive flag.
        final String getClientFields = "" +
                "\t\t\t\t<Fields><string>Client.Inactive</string></Fields>\n";
        final String optionalClientCreditCard = "" +
                "\t\t\t\t<Fields>\n" +
                "\t\t\t\t\t<string>Clients.ClientCreditCard</string>\n" +
                "\t\t\t\t</Fields>\n";

        // The credit card Fields block is added only on request; otherwise the token is mapped to
        // an empty string and vanishes.
        if (query.includeCreditCard) {
            paramsMap.put("{Clients.ClientCreditCard}", optionalClientCreditCard);
        } else {
            paramsMap.put("{Clients.ClientCreditCard}", "");
        }

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetClients xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                    getClientFields +
                    "{Clients.ClientCreditCard}" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClients>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>",
                paramsMap);
    }

    /**
     * Builds ValidateLogin SOAP request.
     *
     * @return The ValidateLogin request SOAP String
     */
    public static String buildValidateLoginRequest(AppDataStore dataStore, LoginCredentials loginCredentials) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        // Only {SiteID} of the site entries is used by this template; the credentials are added
        // next with escaping.
        putSiteAndDefaultLocation(paramsMap, dataStore);
        putLoginCredentials(paramsMap, loginCredentials);

        // Asks for the same Client.Inactive field as GetClients so a login result can be checked
        // for inactive accounts the same way.
        final String requestSoap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<ValidateLogin xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n"+
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<Username>{LoginUsername}</Username>\n" +
                "\t\t\t\t<Password>{LoginPassword}</Password>\n" +
                "\t\t\t\t<Fields><string>Client.Inactive</string></Fields>\n"+
                "\t\t\t</Request>\n" +
                "\t\t</ValidateLogin>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>";
        return replacePlaceholders(requestSoap, paramsMap);
    }

    /**
     * Builds SendUserNewPassword SOAP request.
     *
     * @return The SendUserNewPassword request SOAP String
     */
    public static String buildSendNewPasswordRequest(AppDataStore dataStore, String email) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        putSiteAndDefaultLocation(paramsMap, dataStore);
        // A null e-mail makes escapeXml return null, which replacePlaceholders treats as missing,
        // so UserEmail is sent empty.
        paramsMap.put("{UserEmail}", escapeXml(email));

        final String requestSoap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<SendUserNewPassword xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n"+
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<UserEmail>{UserEmail}</UserEmail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</SendUserNewPassword>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>";
        return replacePlaceholders(requestSoap, paramsMap);
    }

    /**
     * Builds GetEnrollments SOAP request covering one year from the start date.
     */
    public static String buildEnrollmentsRequest(AppDataStore dataStore, EnrollmentQuery query) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String programIds = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Uses the default calendar and time zone; adding one calendar year gives an end date
        // exactly one year after the start, and both are then cut to yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(query.startDate);
        calendar.add(Calendar.YEAR, 1);
        Date endDate = calendar.getTime();
        paramsMap.put("{StartDateTime}", sdf.format(query.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(endDate));

        // Same comma-list handling as the classes request: entries are trimmed and escaped, and
        // null sends no ProgramIDs element.
        if (query.programIds != null) {
            StringBuilder sb = new StringBuilder();
            for (String programId : query.programIds.split(",")) {
                sb.append("<int>");
                sb.append(escapeXml(programId.trim()));
                sb.append("</int>\n");
            }

            programIds = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n".replace("{ProgramIDs}", sb.toString());
        }
        paramsMap.put("{OptionalProgramIDS}", programIds);

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<GetEnrollments xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "{OptionalLocationIDs}" +
                "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
                "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
                "{OptionalProgramIDS}" +
                "\t\t\t</Request>\n" +
                "\t\t</GetEnrollments>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    /**
     * Builds AddOrUpdateClients SOAP request; updates when the client has an id, adds it otherwise.
     */
    public static String buildAddOrUpdateClientsRequest(AppDataStore dataStore, ClientUpdate clientUpdate) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        // A missing client and a client without an id both count as new, so the server is told to
        // add rather than update.
        final String id = clientUpdate.client == null ? null : clientUpdate.client.getId();
        String updateAction = null;
        if (id == null || id.isEmpty()) {
            updateAction = "AddNew";
        } else {
            updateAction = "Update";
        }

        paramsMap.put("{AddOrUpdateAction}", updateAction);
        // The client body is nested inside the template's Client element.
        paramsMap.put("{Client}", buildClientXml(clientUpdate));

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<AddOrUpdateClients xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<UpdateAction>{AddOrUpdateAction}</UpdateAction>\n" +
                "\t\t\t\t<Clients>\n" +
                "\t\t\t\t\t<Client>{Client}</Client>\n" +
                "\t\t\t\t</Clients>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</AddOrUpdateClients>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Builds the client XML nodes, leaving out fields whose value matches the current client.
     */
    private static String buildClientXml(ClientUpdate clientUpdate) {
        // client may be null, in which case every requested field is sent unchanged.
        Client client = clientUpdate.client;

        StringBuilder clientXmlBuilder = new StringBuilder();
        // Working copy of the requested fields; entries are removed from it when they match the
        // stored client, so only changed values remain.
        Map<String, String> valuesToUse = new HashMap<String, String>(clientUpdate.getClientFields());
        // The element name fills both the opening and closing tag, for example key City and value
        // Paris give <City>Paris</City>.
        String nodeFormat = "<%s>%s</%s>\n";

        if (client != null) {
            // The ID element is written first and the key removed, so it is neither written twice
            // nor taken from the requested fields.
            if (client.getId() != null && client.getId().length() > 0) {
                clientXmlBuilder.append(String.format(Locale.US, "<ID>%s</ID>\n", escapeXml(client.getId())));
                valuesToUse.remove("ID");
            }
            // Gender is compared ignoring case; when no Gender is requested the comparison is
            // against null, which never matches, so nothing is removed.
            if (client.getGender() != null && client.getGender().toLowerCase().equals(valuesToUse.get("Gender") != null ? valuesToUse.get("Gender").toLowerCase() : null)){
                valuesToUse.remove("Gender");
            }

            // A requested value equal to the stored one is dropped, so only changed fields are
            // sent; when the stored value is blank the requested value is always kept.
            if (!StringUtils.isBlank(client.getFirstName()) && client.getFirstName().equals(valuesToUse.get("FirstName"))) {
                valuesToUse.remove("FirstName");
            }

            if (!StringUtils.isBlank(client.getMiddleName()) && client.getMiddleName().equals(valuesToUse.get("MiddleName"))) {
                valuesToUse.remove("MiddleName");
            }

            if (!StringUtils.isBlank(client.getLastName()) && client.getLastName().equals(valuesToUse.get("LastName"))) {
                valuesToUse.remove("LastName");
            }

            if (!StringUtils.isBlank(client.getEmail()) && client.getEmail().equals(valuesToUse.get("Email"))) {
                valuesToUse.remove("Email");
            }

            if (!StringUtils.isBlank(client.getAddressLine1()) && client.getAddressLine1().equals(valuesToUse.get("AddressLine1"))) {
                valuesToUse.remove("AddressLine1");
            }

            // The stored birth date is formatted as yyyy-MM-dd before comparing, so the requested
            // BirthDate must use that same form to be recognised as unchanged.
            if (client.getBirthDate() != null && (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(client.getBirthDate())).equals(valuesToUse.get("BirthDate"))) {
                valuesToUse.remove("BirthDate");
            }

            if (!StringUtils.isBlank(client.getCity()) && client.getCity().equals(valuesToUse.get("City"))) {
                valuesToUse.remove("City");
            }

            if (!StringUtils.isBlank(client.getState()) && client.getState().equals(valuesToUse.get("State"))) {
                valuesToUse.remove("State");
            }

            if (!StringUtils.isBlank(client.getPostalCode()) && client.getPostalCode().equals(valuesToUse.get("PostalCode"))) {
                valuesToUse.remove("PostalCode");
            }

            if (!StringUtils.isBlank(client.getCountry()) && client.getCountry().equals(valuesToUse.get("Country"))) {
                valuesToUse.remove("Country");
            }

            if (!StringUtils.isBlank(client.getMobilePhone()) && client.getMobilePhone().equals(valuesToUse.get("MobilePhone"))) {
                valuesToUse.remove("MobilePhone");
            }

            // The opt-in flag is compared ignoring case and only when both sides are non-blank, so
            // "True" against "true" counts as unchanged.
            if (!StringUtils.isBlank(client.getEmailOptIn()) && !StringUtils.isBlank(valuesToUse.get("EmailOptIn")) && client.getEmailOptIn().toLowerCase().equals(valuesToUse.get("EmailOptIn").toLowerCase())) {
                valuesToUse.remove("EmailOptIn");
            }

            if (!StringUtils.isBlank(client.getHomePhone()) && client.getHomePhone().equals(valuesToUse.get("HomePhone"))) {
                valuesToUse.remove("HomePhone");
            }

            if (!StringUtils.isBlank(client.getWorkPhone()) && client.getWorkPhone().equals(valuesToUse.get("WorkPhone"))) {
                valuesToUse.remove("WorkPhone");
            }

            if (!StringUtils.isBlank(client.getReferredBy()) && client.getReferredBy().equals(valuesToUse.get("ReferredBy"))) {
                valuesToUse.remove("ReferredBy");
            }

            if (!StringUtils.isBlank(client.getEmergencyContactInfoName()) && client.getEmergencyContactInfoName().equals(valuesToUse.get("EmergencyContactInfoName"))) {
                valuesToUse.remove("EmergencyContactInfoName");
            }

            if (!StringUtils.isBlank(client.getEmergencyContactInfoPhone()) && client.getEmergencyContactInfoPhone().equals(valuesToUse.get("EmergencyContactInfoPhone"))) {
                valuesToUse.remove("EmergencyContactInfoPhone");
            }

            if (!StringUtils.isBlank(client.getEmergencyContactInfoRelationship()) && client.getEmergencyContactInfoRelationship().equals(valuesToUse.get("EmergencyContactInfoRelationship"))) {
                valuesToUse.remove("EmergencyContactInfoRelationship");
            }

            Location homeLocation = client.getHomeLocation();
            // The location id is compared as text, so a requested "12" matches a stored id of 12.
            if (homeLocation != null && homeLocation.getId() != null && String.valueOf(homeLocation.getId()).equals(valuesToUse.get("HomeLocation"))) {
                valuesToUse.remove("HomeLocation");
            }

            ClientCreditCard clientCard = client.getClientCreditCard();
            // Only when the caller asks for ClientCreditCard and the client has a stored card, the
            // requested value is replaced by nested XML built from that stored card; otherwise the
            // requested value passes through as given.
            if (valuesToUse.containsKey("ClientCreditCard") && clientCard != null) {
                StringBuilder creditCard = new StringBuilder();
                // Each card field is added only when non-blank and is escaped here, because the
                // final loop does not escape the ClientCreditCard value; CardNumber carries the
                // stored last four digits.
                if(!StringUtils.isBlank(clientCard.getLastFour())) creditCard.append(String.format(Locale.US, "<CardNumber>%1$s</CardNumber>\n", escapeXml(clientCard.getLastFour())));
                if(!StringUtils.isBlank(clientCard.getCardHolder())) creditCard.append(String.format(Locale.US, "<CardHolder>%1$s</CardHolder>\n", escapeXml(clientCard.getCardHolder())));
                if(!StringUtils.isBlank(clientCard.getCity())) creditCard.append(String.format(Locale.US, "<City>%1$s</City>\n", escapeXml(clientCard.getCity())));
                if(!StringUtils.isBlank(clientCard.getAddress())) creditCard.append(String.format(Locale.US, "<Address>%1$s</Address>\n", escapeXml(clientCard.getAddress())));
                if(!StringUtils.isBlank(clientCard.getState())) creditCard.append(String.format(Locale.US, "<State>%1$s</State>\n", escapeXml(clientCard.getState())));
                if(!StringUtils.isBlank(clientCard.getPostalCode())) creditCard.append(String.format(Locale.US, "<PostalCode>%1$s</PostalCode>\n", escapeXml(clientCard.getPostalCode())));
                if(!StringUtils.isBlank(clientCard.getExpMonth())) creditCard.append(String.format(Locale.US, "<ExpMonth>%1$s</ExpMonth>\n", escapeXml(clientCard.getExpMonth())));
                if(!StringUtils.isBlank(clientCard.getExpYear())) creditCard.append(String.format(Locale.US, "<ExpYear>%1$s</ExpYear>\n", escapeXml(clientCard.getExpYear())));
                valuesToUse.put("ClientCreditCard", creditCard.toString());
            }
        }

        // Wraps the requested location id in an ID element and escapes it now, for example "12"
        // becomes <ID>12</ID>, which is why the loop below skips escaping for this key.
        if (valuesToUse.containsKey("HomeLocation")) {
            valuesToUse.put("HomeLocation", String.format(Locale.US, "<ID>%1$s</ID>\n", escapeXml(valuesToUse.get("HomeLocation"))));
        }

        // HashMap iteration order is unspecified, so after ID the remaining elements may appear in
        // any order.
        for (String dataMember : valuesToUse.keySet()) {
            String value = valuesToUse.get(dataMember);
            if (!"HomeLocation".equals(dataMember) && !"ClientCreditCard".equals(dataMember)) {
                // Plain values are escaped here; a null value stays null and String.format writes
                // it as the text "null".
                value = escapeXml(value);
            }
            clientXmlBuilder.append(String.format(Locale.US, nodeFormat, dataMember, value, dataMember));
        }

        return clientXmlBuilder.toString();
    }

    public static String buildAddClientsToClassesRequest(AppDataStore dataStore, ClientClassAddRequest request) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        StringBuilder idBuilder = new StringBuilder();
        // The class id array must be non-null; each id becomes an <int> with no separators, for
        // example {4, 6} gives <int>4</int><int>6</int>.
        for (Integer classId : request.getClassIds()) {
            idBuilder.append("<int>");
            idBuilder.append(classId);
            idBuilder.append("</int>");
        }

        paramsMap.put("{ClassIDs}", idBuilder.toString());
        // Read directly from the field and converted with toString, so waitlist must be non-null.
        paramsMap.put("{Waitlist}", request.waitlist.toString());
        paramsMap.put("{sendEmail}", Boolean.toString(request.isSendEmail()));

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Header/>\n" +
                "\t<soap:Body>\n" +
                "\t\t<AddClientsToClasses xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<ClassIDs>{ClassIDs}</ClassIDs>\n" +
                "\t\t\t\t<RequirePayment>false</RequirePayment>\n" +
                "\t\t\t\t<Waitlist>{Waitlist}</Waitlist>\n" +
                "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</AddClientsToClasses>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    public static String buildRemoveClientsFromClassesRequest(AppDataStore dataStore, ClassCancelRequest classCancelRequest) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        // Removes the client from exactly one class; classId and lateCancel must be non-null, and
        // the Test element is fixed to false in the template.
        paramsMap.put("{ClassID}", classCancelRequest.getClassId().toString());
        paramsMap.put("{LateCancel}", classCancelRequest.getLateCancel().toString());
        paramsMap.put("{sendEmail}", String.valueOf(classCancelRequest.isSendEmail()));


        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<RemoveClientsFromClasses xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<ClassIDs>\n" +
                "\t\t\t\t\t<int>{ClassID}</int>\n" +
                "\t\t\t\t</ClassIDs>\n" +
                "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
                "\t\t\t\t<LateCancel>{LateCancel}</LateCancel>\n" +
                "\t\t\t\t<Test>false</Test>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</RemoveClientsFromClasses>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    public static String buildUpdateClientVisitsRequest(AppDataStore dataStore, Long visitId) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        // Must be non-null; the template marks that single visit as signed in and asks for Basic
        // detail.
        paramsMap.put("{VisitID}", visitId.toString());

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<UpdateClientVisits>\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Basic</XMLDetail>\n" +
                "\t\t\t\t<Visits>\n" +
                "\t\t\t\t\t<Visit>\n" +
                "\t\t\t\t\t\t<ID>{VisitID}</ID>\n" +
                "\t\t\t\t\t\t<SignedIn>true</SignedIn>\n" +
                "\t\t\t\t\t</Visit>\n" +
                "\t\t\t\t</Visits>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</UpdateClientVisits>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap);
    }

    public static String buildAddClientsToEnrollmentsRequest(AppDataStore dataStore, ClassEnrollment classEnrollment) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        paramsMap.put("{Waitlist}", classEnrollment.getWaitlist().toString());
        paramsMap.put("{ClassScheduleID}", classEnrollment.getClassScheduleId().toString());
        paramsMap.put("{sendEmail}", String.valueOf(classEnrollment.isSendEmail()));

        String optionalEnrollmentDateForward = "";
        // The forward enrollment date is optional: when set it is formatted as yyyy-MM-dd inside
        // EnrollDateForward, otherwise the token is mapped to an empty string.
        optionalEnrollmentDateForward = classEnrollment.enrollDateForward != null ? "<EnrollDateForward>{EnrollDateForward}</EnrollDateForward>\n"
                .replace("{EnrollDateForward}", sdf.format(classEnrollment.enrollDateForward)) : "";
        paramsMap.put("{OptionalEnrollmentDateForward}", optionalEnrollmentDateForward);

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<AddClientsToEnrollments>\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<Waitlist>{Waitlist}</Waitlist>\n" +
                "\t\t\t\t<ClassScheduleIDs>\n" +
                "\t\t\t\t\t<int>{ClassScheduleID}</int>\n" +
                "\t\t\t\t</ClassScheduleIDs>\n" +
                "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
                "{OptionalEnrollmentDateForward}" +
                "\t\t\t</Request>\n" +
                "\t\t</AddClientsToEnrollments>\n" +
                "\t</soapenv:Body>\n" +
                "</soapenv:Envelope>", paramsMap
        );
    }


    /**
     * Builds GetServices SOAP request; a class schedule id takes precedence over an appointment, which takes precedence over a class id.
     */
    public static String buildGetServicesRequest(final AppDataStore dataStore, final BookingOptions options) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String optionalBookingOptions = "";
        String optionalStaffID;
        String optionalProgramIDS = "";

        Integer classId = options.getClassId();
        optionalStaffID = "";
        // First candidate: a class id produces a ClassID element with the id on its own line.
        if (classId != null) {
            optionalBookingOptions = ("<ClassID>\n" +
                    "{ClassIDs}\n" +
                    "</ClassID>\n")
                    .replace("{ClassIDs}", classId + "");
        }

        Appointment appointment = options.getAppointment();
        // An appointment replaces any class id block with its session type, so getSessionType()
        // must be non-null; a staff member with an id also adds a StaffID element.
        if (appointment != null) {
            optionalBookingOptions = "<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n"
                    .replace("{SessionTypeIDs}", appointment.getSessionType().getId() + "");

            if (appointment.getStaff() != null && appointment.getStaff().getId() != null) {
                optionalStaffID = "<StaffID>{StaffID}</StaffID>\n".replace("{StaffID}", appointment.getStaff().getId().toString());
            }
        }

        // Checked last so it overrides both earlier choices; for example class id 12 with schedule
        // id 40 sends only ClassScheduleID 40.
        if (options.classScheduleId > 0) {
            optionalBookingOptions = "<ClassScheduleID>{ClassScheduleID}</ClassScheduleID>\n".replace("{ClassScheduleID}", options.classScheduleId + "");
        }
        putSiteAndDefaultLocation(paramsMap, dataStore);

        if (options.getProgramIds() != null && options.getProgramIds().length > 0) {
            // A list whose first entry is an empty string, as produced by splitting an empty text,
            // is treated as no program filter and sends no ProgramIDs element.
            if (!"".equals(options.getProgramIds()[0])){
                StringBuilder sb = new StringBuilder();
                for (String id : options.getProgramIds()) {
                    sb.append("<int>");
                    sb.append(escapeXml(id));
                    sb.append("</int>\n");
                }
                String programs = sb.toString();

                optionalProgramIDS = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n"
                        .replace("{ProgramIDs}", programs);
            }
        }

        paramsMap.put("{OptionalBookingOptions}", optionalBookingOptions);
        paramsMap.put("{OptionalStaffID}", optionalStaffID);
        paramsMap.put("{OptionalProgramIDS}", optionalProgramIDS);
        // HideRelatedPrograms is "true" only when no booking option was chosen, and "false" when a
        // class, appointment or schedule narrows the search.
        paramsMap.put("{HideRelatedPrograms}", String.valueOf("".equals(optionalBookingOptions)));

        // This request uses a single LocationID element instead of the LocationIDs block, so the
        // location is checked and inserted here separately.
        String optionalLocationID = "";
        final String locationId = dataStore.getLocationid();
        if (locationId != null && !"".equals(locationId)) {

            optionalLocationID = "<LocationID>{LocationID}</LocationID>\n"
                    .replace("{LocationID}", locationId);
        }

        paramsMap.put("{OptionalLocationID}", optionalLocationID);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetServices xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "{OptionalLocationID}" +
                "\t\t\t\t<SellOnline>true</SellOnline>\n" +
                "\t\t\t\t<HideRelatedPrograms>{HideRelatedPrograms}</HideRelatedPrograms>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "{OptionalBookingOptions}" +
                "{OptionalProgramIDS}" +
                "{OptionalStaffID}" +
                "\t\t\t</Request>\n" +
                "\t\t</GetServices>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Calls a data function listing services for a client; the client id is read from the query's
     * field and must be non-null.
     */
    public static String buildSqlServicesForClientRequest(AppDataStore dataStore, ClientRssidQuery query) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        String param = buildFunctionParam("@ClientRSSID", query.rssid, "string");

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", param));
        paramsMap.put("{FunctionName}", "FitnessMobile_getSQLServicesForClient");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Asks for the card types the site accepts; only the site id is inserted.
     */
    public static String buildAcceptedCardTypesRequest(AppDataStore dataStore) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetAcceptedCardType xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetAcceptedCardType>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Asks which client fields the site requires; only the site id is inserted.
     */
    public static String buildRequiredClientFieldsRequest(AppDataStore dataStore) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetRequiredClientFields xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetRequiredClientFields>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Asks for the site's client referral types; only the site id is inserted.
     */
    public static String buildClientReferralTypesRequest(AppDataStore dataStore) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetClientReferralTypes xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetClientReferralTypes>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Calls a parameterless data function for liability information with an empty FunctionParams
     * element.
     */
    public static String buildLiabilityInfoRequest(AppDataStore dataStore) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", ""));
        paramsMap.put("{FunctionName}", "FitnessMobile_LiabilityInfo");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    public static String buildOnlineCapacityCheckRequest(AppDataStore dataStore, Integer classInstanceId) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        // The class instance id must be non-null and is sent with data type int.
        String param = buildFunctionParam("@classInstanceID", classInstanceId.toString(), "int");

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", param));
        paramsMap.put("{FunctionName}", "MBInternal_OnlineCapacityCheck");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    public static String buildSqlSettingsRequest(AppDataStore dataStore) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        // The location is sent as an int parameter only when the data store has a non-empty one;
        // otherwise the function receives an empty parameter list.
        String locationId = dataStore.getLocationid();
        String param = "";
        if (locationId != null && !"".equals(locationId)) {
            param = buildFunctionParam("@LocationID", locationId, "int");
        }

        paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", param));
        paramsMap.put("{FunctionName}", "FitnessMobile_getSQLSettings");
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    /**
     * Builds CheckoutShoppingCart SOAP request; the account balance is debited first and the rest is charged to the card.
     */
    public static String buildCheckoutShoppingCartRequest(AppDataStore dataStore, CheckoutCart checkoutCart) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        // Only the first applied promo found across the services is sent; later promos are
        // ignored.
        String promoCode = null;

        //add services to cart
        for (Service service: checkoutCart.services){
            String optionalFields = "";
            // A non-empty class id list wins over an appointment, which wins over an enrollment
            // id; the chosen booking block is attached to every cart item alike.
            if (checkoutCart.classIds != null && checkoutCart.classIds.length > 0){
                StringBuilder classIds = new StringBuilder();
                for (Integer id : checkoutCart.classIds){
                    classIds.append("\n<int>");
                    classIds.append(id);
                    classIds.append("</int>\n");
                }

                optionalFields = "<ClassIDs>{ClassID}</ClassIDs>\n"
                        .replace("{ClassID}", classIds.toString());
            }else if (checkoutCart.appointment !=null){
                // Appointments carry the time of day, so this format keeps hours, minutes and
                // seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Appointment appointmentData = checkoutCart.appointment;

                String body = "\t\t\t<Appointments>\n"+
                        "\t\t\t\t<Appointment>\n"+
                        "\t\t\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n"+
                        "\t\t\t\t\t<Location><ID>{LocationID}</ID></Location>\n"+
                        "\t\t\t\t\t<Staff><ID>{StaffID}</ID></Staff>\n"+
                        "\t\t\t\t\t<SessionType><ID>{SessionTypeIDs}</ID></SessionType>\n"+
                        "\t\t\t\t\t<Notes>{AppointmentNote}</Notes>\n"+
                        "\t\t\t\t\t{OptionalResourceID}"+
                        "\t\t\t\t</Appointment>\n"+
                        "\t\t\t</Appointments>\n";

                // The resource token is removed first; the data store location id and the
                // appointment notes must be non-null, because String.replace throws on a null
                // replacement and escapeXml returns null for null notes.
                optionalFields = body.replace("{OptionalResourceID}", "")
                        .replace("{StartDateTime}", sdf.format(appointmentData.getStartDateTime()))
                        .replace("{SessionTypeIDs}", appointmentData.getSessionType().getId().toString())
                        .replace("{StaffID}", appointmentData.getStaff().getId().toString())
                        .replace("{LocationID}", dataStore.getLocationid())
                        .replace("{AppointmentNote}", escapeXml(appointmentData.getNotes()));
            }else if (checkoutCart.enrollmentId != null && checkoutCart.enrollmentId > 0){

                optionalFields = ("<EnrollmentIDs>\n" +
                        "<int>{EnrollmentID}</int>\n" +
                        "</EnrollmentIDs>\n").replace("{EnrollmentID}", "" +String.valueOf(checkoutCart.enrollmentId));
            }
            // The service id is inserted without escaping, and {OptionalBook} becomes the booking
            // block chosen above or nothing.
            sb.append(("<CartItem>\n" +
                    "\t<Quantity>1</Quantity>\n" +
                    "\t<Item xsi:type=\"Service\">\n" +
                    "\t\t<ID>{ServiceID}</ID>\n" +
                    "\t</Item>\n" +
                    "{OptionalBook}" +
                    "</CartItem>\n")
                    .replace("{ServiceID}", service.getServiceID()).replace("{OptionalBook}", optionalFields));
            if (promoCode == null && service.getAppliedPromo() != null) promoCode = service.getAppliedPromo();
        }
        paramsMap.put("{CartItem}", sb.toString());
        sb = new StringBuilder();
        // The total is parsed from text, so a non-numeric value throws NumberFormatException
        // before any payment is built.
        Double amountLeft = Double.parseDouble(checkoutCart.totalAmount);

        // A zero total produces a single cash payment of 0; the card blocks below are still
        // appended when card data is present.
        if (amountLeft == 0.0){
            sb.append("<PaymentInfo xsi:type=\"CashInfo\">"
                    + "\t<Amount>0</Amount>"
                    + "</PaymentInfo>");
        }
        else if (checkoutCart.isUseAccountBalance()) {
            // Debits the account first and leaves the rest for the card: a total of 30 with a
            // balance of 12.5 debits 12.50 and leaves 17.5, while a total of 10 with a balance of
            // 25 debits 10.00 and leaves 0.
            final String body= "<PaymentInfo xsi:type=\"DebitAccountInfo\">\n" +
                    "\t<Amount>{Amount}</Amount>\n" +
                    "</PaymentInfo>\n";

            //Determine how much is remaining after the account balance has been debited.
            Double balance = checkoutCart.getBalance();
            Double amount =  0.0;
            if (amountLeft > balance) {
                //amount to debit is all of the balance, and amount left to pay will be greater than 0.0
                amount = balance;
            } else {
                //amount to debit will be the amount still owed
                amount = amountLeft;
            }

            //subtract the amount to be debited from the amountLeft
            amountLeft = amountLeft - amount;

            // Two decimals with a US locale keep a dot as the decimal separator whatever the
            // device language.
            sb.append(body.replace("{Amount}", String.format(Locale.US, "%1$.2f", amount)));
        }

        if (amountLeft == 0.0 || checkoutCart.getIncludeLocation()){
            putSiteAndDefaultLocation(new HashMap<String, String>(), dataStore);
        }
        // A stored card identified by its last four digits takes precedence over a typed card
        // number; either one is charged the amount left after any debit.
        if (checkoutCart.lastFour != null && !"".equals(checkoutCart.lastFour)){ //charge to stored card
            sb.append(("<PaymentInfo xsi:type=\"StoredCardInfo\">\n" +
                    "\t<LastFour>{LastFour}</LastFour>\n" +
                    "\t<Amount>{Amount}</Amount>\n" +
                    "</PaymentInfo>\n")
                    .replace("{Amount}", String.format(Locale.US, "%1$.2f", amountLeft)).replace("{LastFour}", escapeXml(checkoutCart.lastFour)));
        }
        else if (checkoutCart.creditCardNumber != null && !"".equals(checkoutCart.creditCardNumber)){ //use payment info
            // Every card field is escaped before insertion; billing postal code, expiry and
            // billing name must be non-null because a null value reaches String.replace as null
            // and throws.
            sb.append(("<PaymentInfo xsi:type=\"CreditCardInfo\">\n"+
                    "\t<CreditCardNumber>{CreditCardNumber}</CreditCardNumber>\n"+
                    "\t<Amount>{Amount}</Amount>\n"+
                    "\t<BillingPostalCode>{BillingPostalCode}</BillingPostalCode>\n"+
                    "\t<ExpYear>{ExpYear}</ExpYear>\n"+
                    "\t<ExpMonth>{ExpMonth}</ExpMonth>\n"+
                    "\t<BillingName>{BillingName}</BillingName>\n"+
                    "</PaymentInfo>\n").replace("{CreditCardNumber}",escapeXml(checkoutCart.creditCardNumber))
                    .replace("{BillingPostalCode}",escapeXml(checkoutCart.billingPostalCode))
                    .replace("{ExpYear}",escapeXml(checkoutCart.expYear)).replace("{ExpMonth}",escapeXml(checkoutCart.expMonth))
                    .replace("{BillingName}",escapeXml(checkoutCart.billingName))
                    .replace("{Amount}", String.format(Locale.US, "%1$.2f", amountLeft)));
        }
        paramsMap.put("{PaymentOption}", sb.toString());

        String optionalLocationId = "";
        final String locationId = dataStore.getLocationid();
        // The LocationID element is added only when the cart asks for it and the data store has a
        // non-empty location.
        if (checkoutCart.getIncludeLocation() && locationId != null && !"".equals(locationId)) {
            optionalLocationId = "<LocationID>{LocationID}</LocationID>\n"
                    .replace("{LocationID}", locationId);
        }
        String additionalPromoCodes = "";
        if (promoCode != null){
            additionalPromoCodes = "<PromotionCode>{PromotionCodePlaceholder}</PromotionCode>\n"
                    .replace("{PromotionCodePlaceholder}", escapeXml(promoCode));
        }

        // The key must match the template token character for character, since replacePlaceholders
        // looks tokens up by exact string; any mismatch would silently drop the promotion code.
        paramsMap.put("{OptinalPromotionCode}", additionalPromoCodes);
        paramsMap.put("{OptionalLocationID}", optionalLocationId);
        paramsMap.put("{sendEmail}", String.valueOf(checkoutCart.isSendEmail()));
        putSiteAndDefaultLocation(paramsMap, dataStore);

        // Several tokens follow literal tabs, so an empty fragment still leaves that indentation
        // in the XML, which is harmless whitespace.
        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<CheckoutShoppingCart xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
                "\t\t\t\t<CartItems>\n"+
                "{CartItem}" +
                "\t\t\t\t</CartItems>\n" +
                "\t\t\t\t<Payments>\n"+
                "{PaymentOption}" +
                "\t\t\t\t</Payments>\n"+
                "\t\t\t\t{OptionalLocationID}" +
                "\t\t\t\t{OptinalPromotionCode}" +
                "\t\t\t</Request>\n" +
                "\t\t</CheckoutShoppingCart>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>\n", paramsMap);
    }

    /**
     * Builds the FitnessMobile_GetSessionTypesFilteredID request with one numbered parameter per type group id.
     */
    public static String buildSessionTypesFilteredRequest(AppDataStore dataStore, SessionTypeFilter filter) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String functionParams = "<FunctionParams>\n" +
                "{FunctionParam}" +
                "</FunctionParams>\n";

        // Defaults to an empty string so that without a filter the FunctionParams element is
        // removed entirely.
        paramsMap.put("{FunctionParams}", "");
        paramsMap.put("{FunctionName}", "FitnessMobile_GetSessionTypesFilteredID");

        if (filter.getTypeGroupIds() != null) {
            String[] groupIds = filter.getTypeGroupIds().split(",");
            StringBuilder sb = new StringBuilder();

            // Parameters are numbered from zero in list order, so "4,8" becomes @typegroup0 = 4
            // and @typegroup1 = 8; entries are not trimmed, so " 8" is sent with its space.
            for (int i = 0; i < groupIds.length; ++i) {
                String paramIdentifier = "@typegroup" + i;
                String groupId = groupIds[i];
                String param = buildFunctionParam(paramIdentifier, groupId, "int");
                sb.append(param);
            }

            paramsMap.put("{FunctionParams}", functionParams.replace("{FunctionParam}", sb.toString()));
        }
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
                "\t\t\t{FunctionParams}" +
                "\t\t</Request>\n" +
                "\t</FunctionDataXml>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    public static String buildBookableItemsRequest(AppDataStore dataStore, BookableItemsQuery request) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        paramsMap.put("{StartDateTime}", sdf.format(request.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(request.getEndDate()));

        // The session type must be non-null; only one session type id is sent.
        paramsMap.put("{SessionTypeIDs}", request.getSessionTypeId().toString());
        // Without staff the {OptionalStaffIDs} token has no map entry, so replacePlaceholders logs
        // it and removes it.
        if (request.getStaffIds() != null) {
            StringBuilder sb = new StringBuilder();
            for (Long id : request.getStaffIds()) {
                // Each staff id is written inside a long element with the value on its own line.
                sb.append("<long>\n{StaffID}\n</long>\n".replace("{StaffID}", id.toString()));
            }
            paramsMap.put("{OptionalStaffIDs}", "<StaffIDs>{StaffIDs}</StaffIDs>\n"
                    .replace("{StaffIDs}", sb.toString()));
        }
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetBookableItems xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t    \t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "{OptionalLocationIDs}" +
                "\t\t\t\t<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
                "{OptionalStaffIDs}" +
                "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
                "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
                "\t    \t</Request>\n" +
                "\t\t</GetBookableItems>\n" +
                "   </soap:Body>\n" +
                "</soap:Envelope>\n", paramsMap);
    }

    public static String buildActiveSessionTimesRequest(AppDataStore dataStore, ActiveSessionTimesQuery query) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        // Uses full timestamps, unlike the date-only range of the bookable items request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        paramsMap.put("{StartDateTime}", sdf.format(query.getStartTime()));
        paramsMap.put("{EndDateTime}", sdf.format(query.getEndTime()));

        paramsMap.put("{SessionTypeIDs}", query.getSessionTypeId().toString());
        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetActiveSessionTimes xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "{OptionalLocationIDs}" +
                "\t\t\t\t<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
                "\t\t\t\t<StartTime>{StartDateTime}</StartTime>\n" +
                "\t\t\t\t<EndTime>{EndDateTime}</EndTime>\n" +
                "\t\t\t</Request>\n" +
                "\t\t</GetActiveSessionTimes>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>\n", paramsMap);
    }

    /**
     * Builds AddOrUpdateAppointments SOAP request; executes a command on an existing appointment when one is set,
     * otherwise adds a new appointment.
     */
    public static String buildAddOrUpdateAppointmentsRequest(AppDataStore dataStore, AppointmentUpdate request) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String appointmentString = "";
        // A set command produces an appointment with only its id and the command name, and the
        // existing appointment id is written even if it is null, as the text "null".
        if (request.getExecuteCommand() != null) {
            appointmentString = ("\t\t\t<Appointments>\n" +
                    "\t\t\t\t<Appointment>\n" +
                    "\t\t\t\t\t<ID>{AppointmentID}</ID>\n" +
                    "\t\t\t\t\t<Execute>{ExecuteCommand}</Execute>\n" +
                    "\t\t\t\t</Appointment>\n" +
                    "\t\t\t</Appointments>\n")
                    .replace("{AppointmentID}", request.getAppointmentId() + "")
                    .replace("{ExecuteCommand}", request.getExecuteCommand().toString());
            // Execute requests send the literal update action "fail", while new bookings below
            // send "AddNew".
            paramsMap.put("{UpdateAction}", "fail");
        } else {
            String body = "\t\t\t<Appointments>\n" +
                    "\t\t\t\t<Appointment>\n" +
                    "\t\t\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n" +
                    "\t\t\t\t\t<Location><ID>{LocationID}</ID></Location>\n" +
                    "\t\t\t\t\t<Staff><ID>{StaffID}</ID></Staff>\n" +
                    "\t\t\t\t\t<SessionType><ID>{SessionTypeIDs}</ID></SessionType>\n" +
                    "\t\t\t\t\t<Notes>{AppointmentNote}</Notes>\n" +
                    "\t\t\t\t\t{OptionalResourceID}" +
                    "\t\t\t\t</Appointment>\n" +
                    "\t\t\t</Appointments>\n";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Fills the new booking from the update; session type, staff and location must be
            // non-null because toString is called on them, and a null note makes escapeXml return
            // null, which String.replace rejects.
            appointmentString = body.replace("{StartDateTime}", sdf.format(request.getStartDateTime()))
                    .replace("{SessionTypeIDs}", request.getSessionTypeId().toString())
                    .replace("{StaffID}", request.getStaffId().toString())
                    .replace("{LocationID}", request.getLocationId().toString())
                    .replace("{AppointmentNote}", escapeXml(request.getAppointmentNote()))
                    .replace("{OptionalResourceID}", request.getResourceId() != null ?
                            "<Resources><Resource><ID>{ResourceID}</ID></Resource></Resources>\n".replace("{ResourceID}", request.getResourceId() + "")
                            : "");

            paramsMap.put("{UpdateAction}", "AddNew");
        }
        paramsMap.put("{AppointmentObject}", appointmentString);
        paramsMap.put("{sendEmail}", Boolean.toString(request.isSendEmail()));

        putSiteAndDefaultLocation(paramsMap, dataStore);

        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<AddOrUpdateAppointments xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t\t<UpdateAction>{UpdateAction}</UpdateAction>\n" +
                "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
                "{AppointmentObject}" +
                "\t\t\t</Request>\n" +
                "\t\t</AddOrUpdateAppointments>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }

    public static String buildResourcesRequest(AppDataStore dataStore, ResourcesQuery request) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        String optionalLocation = "";
        // Resources are looked up over full timestamps rather than whole days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        // Like GetServices this request uses a single LocationID element, built here only when the
        // data store holds a non-empty location.
        final String locationId = dataStore.getLocationid();
        if (locationId != null && !"".equals(locationId)) {
            optionalLocation = "<LocationID>{LocationID}</LocationID>\n"
                    .replace("{LocationID}", locationId);
        }

        paramsMap.put("{StartDateTime}", sdf.format(request.getStartDate()));
        paramsMap.put("{EndDateTime}", sdf.format(request.getEndDate()));

        paramsMap.put("{SessionTypeIDs}", request.getSessionTypeId().toString());
        paramsMap.put("{OptionalLocationID}", optionalLocation);


        putSiteAndDefaultLocation(paramsMap, dataStore);
        return replacePlaceholders("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soap:Body>\n" +
                "\t\t<GetResources xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
                "\t\t<Request>\n" +
                "\t\t\t\t<SourceCredentials>\n" +
                "\t\t\t\t\t<SiteIDs>\n" +
                "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                "\t\t\t\t\t</SiteIDs>\n" +
                "\t\t\t\t</SourceCredentials>\n" +
                "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
                "\t\t\t<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
                "\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n" +
                "\t\t\t<EndDateTime>{EndDateTime}</EndDateTime>\n" +
                "\t\t\t{OptionalLocationID}" +
                "\t\t</Request>\n" +
                "\t\t</GetResources>\n" +
                "\t</soap:Body>\n" +
                "</soap:Envelope>", paramsMap);
    }


    /**
     * This helper function takes in a template string (e.g. XML document) and a map representing
     * the placeholder name to the replacement value; replacing ALL of the values in the text.
     * Placeholders without a value are logged and removed.
     * <p/>
     * Note: Keys in the placeholder map are expected to be a placeholder values
     * (e.g. '{SiteID}', '{OptionalLocationIDs}', etc..)
     */
    private static String escapeXml(String value) {
        // Returning null lets callers that put the result into the map fall back to the
        // missing-placeholder path, while callers that pass it to String.replace throw.
        if (value == null) {
            return null;
        }
        // Sized to the input length; escaping only grows the text, so the builder may resize once
        // for values with special characters.
        StringBuilder sb = new StringBuilder(value.length());
        // Each character is handled once, so an existing "&amp;" becomes "&amp;amp;". Values must
        // be raw text, not XML that is already escaped. Example: Tom & "Jo" becomes Tom &amp;
        // &quot;Jo&quot;.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String replacePlaceholders(String xmlText, Map<String, String> placeHolderToValue) {
        // The reluctant .+? stops at the first closing brace, so "{A}{B}" yields two tokens
        // instead of one spanning both.
        Pattern regexPlaceholder = Pattern.compile("(\\{.+?\\})");
        Matcher matcher = regexPlaceholder.matcher(xmlText);

        StringBuffer stringBuffer = new StringBuffer();
        // Only the template is scanned; replacement values are appended after matching, so a value
        // that itself contains braces is never substituted again.
        while (matcher.find()) {
            String group = matcher.group(1);
            String replaceValue = placeHolderToValue.get(group);
            if (replaceValue != null) {
                //Note: This call is intended to escape the $'s sign
                matcher.appendReplacement(stringBuffer, "");
                // appendReplacement treats $ and backslash in its replacement argument as special,
                // so passing an empty string and appending the value directly keeps a value such
                // as a password containing $ intact.
                stringBuffer.append(replaceValue);
            } else {
                // An unmapped token is logged at debug level and replaced with nothing, which is
                // how optional sections left out of the map disappear.
                Timber.d("No replacement was found for placeholder = %1$s", group);
                matcher.appendReplacement(stringBuffer, "");
            }
        }

        // Copies the text after the last token, including the closing envelope tags.
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Adds the site to the given map, and the location IDs only if defaultLocation is true.
     */
    private static Map<String, String> putSiteAndLocation(Map<String, String> params, AppDataStore dataStore, boolean defaultLocation) {
        // The site id is inserted without escaping and fills the SiteIDs entry present in every
        // template.
        params.put("{SiteID}", dataStore.getSiteid());
        String locationId = dataStore.getLocationid();
        String optionalLocationIDs = "";
        // The LocationIDs block is produced only when the caller allows it and the data store has
        // a non-empty location; otherwise the token is mapped to an empty string.
        if (locationId != null && !"".equals(locationId) && defaultLocation) {
            optionalLocationIDs = ("<LocationIDs>\n" +
                    "<int>{LocationID}</int>\n" +
                    "</LocationIDs>\n").replace("{LocationID}", locationId);
        }
        params.put("{OptionalLocationIDs}", optionalLocationIDs);
        // Returns the same map it filled, so a call can be chained; the builders here ignore the
        // return value.
        return params;
    }

    /**
     * Adds the site and the default location to the given map.
     */
    private static Map<String, String> putSiteAndDefaultLocation(Map<String, String> params, AppDataStore dataStore) {
        // Always allows the location block, leaving the final decision to whether the data store
        // has a location.
        return putSiteAndLocation(params, dataStore, true);
    }

    /**
     * Adds the SOAP login credentials to the given map
     */
    private static Map<String, String> putLoginCredentials(Map<String, String> params, LoginCredentials credentials) {
        // Both values are escaped; a null username or password becomes a null map value, so its
        // token is logged and the element is sent empty.
        params.put("{LoginUsername}", escapeXml(credentials.getUsername()));
        params.put("{LoginPassword}", escapeXml(credentials.getPassword()));
        return params;
    }

}

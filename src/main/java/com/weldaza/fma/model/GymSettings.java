package com.weldaza.fma.model;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The studio's app settings: which features and screens are on, and how they behave. A null Boolean means not set.
 */
public class GymSettings implements Serializable {

    private Boolean allowMobileSignup;
    private Boolean allowWorkshopsSignUp;
    private Boolean allowAppointmentsSignUp;
    private boolean allowEditProfile;
    private Boolean instructorNameAvailable;
    private Boolean spaceInClassAvailable;
    private boolean classDurationAvailable;
    private boolean recurringReservations;
    private Boolean showWorkshopsInClassesTab;
    private Boolean hideCanceledClasses;
    private Boolean hideClassRoomInformation;
    private Boolean hideAppointmentLength;
    private Boolean disableAddToCalendar;
    private Boolean groupAppointmentsPrograms;
    private boolean sortAppointmentsByDate;
    private boolean hideWaitlistConfirmInfo;
    private Integer classesDaysAhead;
    private Integer appointmentsDaysAhead;
    private Integer selfCheckinAlarmMin;
    private int appointmentsDescriptionLines;
    private boolean enableClasses;
    private boolean enableAppointments;
    private boolean enableWorkshops;
    private boolean enableBuyServicesTab;
    private boolean enableWhatshotTab;
    private boolean enableLiveEdit;
    private Boolean enableCreateAccount;
    private boolean enableMyInfoAppointments;
    private boolean hideMyProfile;
    private Boolean hideMyWaitlists;
    private boolean hideMyPurchases;
    private boolean hideMyAccount;
    private boolean hideMyAttendance;
    private boolean hideLogin;
    private boolean hideUserPhoto;
    private boolean hideIdCard;
    private Boolean hideMap;
    private boolean disableMBOTabsClasses;
    private boolean disableMBOTabsAppointments;
    private boolean disableMBOTabsWorkshops;
    private boolean disableMBOTabsManagement;
    private List<Integer> mboTabsBlacklist = new ArrayList<>();
    private boolean disableGPSSignIn;
    private boolean disableForgotPassword;
    private boolean forceWebPayments;
    private boolean disableCCPayments;
    private boolean sendLocationIDOnCheckout;
    private boolean androidEnabled;
    private boolean perkvilleEnabled;
    private String feedbackEmail;
    private String[] serviceCategoriesIdsFilter;
    private GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.ALPHABETICALLY;
    private DefaultScreenEnum defaultScreen = DefaultScreenEnum.schedule;
    private BarcodeFormat barcodeType = BarcodeFormat.CODE_39;

    public Boolean isAllowMobileSignup() {
        return allowMobileSignup;
    }

    public void setAllowMobileSignup(Boolean allowMobileSignup) {
        this.allowMobileSignup = allowMobileSignup;
    }

    public Boolean isAllowWorkshopsSignUp() {
        return allowWorkshopsSignUp;
    }

    public void setAllowWorkshopsSignUp(Boolean allowWorkshopsSignUp) {
        this.allowWorkshopsSignUp = allowWorkshopsSignUp;
    }

    public Boolean getAllowAppointmentsSignUp() {
        return allowAppointmentsSignUp;
    }

    public void setAllowAppointmentsSignUp(Boolean allowAppointmentsSignUp) {
        this.allowAppointmentsSignUp = allowAppointmentsSignUp;
    }

    public boolean getAllowEditProfile() {
        return allowEditProfile;
    }

    public void setAllowEditProfile(boolean allowEditProfile) {
        this.allowEditProfile = allowEditProfile;
    }

    public Boolean isInstructorNameAvailable() {
        return instructorNameAvailable;
    }

    public void setInstructorNameAvailable(Boolean instructorNameAvailable) {
        this.instructorNameAvailable = instructorNameAvailable;
    }

    public Boolean isSpaceInClassAvailable() {
        return spaceInClassAvailable;
    }

    public void setSpaceInClassAvailable(Boolean spaceInClassAvailable) {
        this.spaceInClassAvailable = spaceInClassAvailable;
    }

    public boolean isClassDurationAvailable() {
        return classDurationAvailable;
    }

    public void setClassDurationAvailable(boolean classDurationAvailable) {
        this.classDurationAvailable = classDurationAvailable;
    }

    public boolean isRecurringReservations() {
        return recurringReservations;
    }

    public void setRecurringReservations(boolean recurringReservations) {
        this.recurringReservations = recurringReservations;
    }

    public Boolean getShowWorkshopsInClassesTab() {
        return showWorkshopsInClassesTab;
    }

    public void setShowWorkshopsInClassesTab(Boolean showWorkshopsInClassesTab) {
        this.showWorkshopsInClassesTab = showWorkshopsInClassesTab;
    }

    public Boolean getHideCanceledClasses() {
        return hideCanceledClasses;
    }

    public void setHideCanceledClasses(Boolean hideCanceledClasses) {
        this.hideCanceledClasses = hideCanceledClasses;
    }

    public Boolean getHideClassRoomInformation() {
        return hideClassRoomInformation;
    }

    public void setHideClassRoomInformation(Boolean hideClassRoomInformation) {
        this.hideClassRoomInformation = hideClassRoomInformation;
    }

    public Boolean getHideAppointmentLength() {
        return hideAppointmentLength;
    }

    public void setHideAppointmentLength(Boolean hideAppointmentLength) {
        this.hideAppointmentLength = hideAppointmentLength;
    }

    public Boolean getDisableAddToCalendar() {
        return disableAddToCalendar;
    }

    public void setDisableAddToCalendar(Boolean disableAddToCalendar) {
        this.disableAddToCalendar = disableAddToCalendar;
    }

    public Boolean getGroupAppointmentsPrograms() {
        return groupAppointmentsPrograms;
    }

    public void setGroupAppointmentsPrograms(Boolean groupAppointmentsPrograms) {
        this.groupAppointmentsPrograms = groupAppointmentsPrograms;
    }

    public boolean getSortAppointmentsByDate() {
        return sortAppointmentsByDate;
    }

    public void setSortAppointmentsByDate(boolean sortAppointmentsByDate) {
        this.sortAppointmentsByDate = sortAppointmentsByDate;
    }

    public boolean getHideWaitlistConfirmInfo() {
        return hideWaitlistConfirmInfo;
    }

    public void setHideWaitlistConfirmInfo(boolean hideWaitlistConfirmInfo) {
        this.hideWaitlistConfirmInfo = hideWaitlistConfirmInfo;
    }

    public Integer getClassesDaysAhead() {
        return classesDaysAhead;
    }

    public void setClassesDaysAhead(Integer classesDaysAhead) {
        this.classesDaysAhead = classesDaysAhead;
    }

    public Integer getAppointmentsDaysAhead() {
        return appointmentsDaysAhead;
    }

    public void setAppointmentsDaysAhead(Integer appointmentsDaysAhead) {
        this.appointmentsDaysAhead = appointmentsDaysAhead;
    }

    public Integer getSelfCheckinAlarmMin() {
        return selfCheckinAlarmMin;
    }

    public void setSelfCheckinAlarmMin(Integer selfCheckinAlarmMin) {
        this.selfCheckinAlarmMin = selfCheckinAlarmMin;
    }

    public int getAppointmentsDescriptionLines() {
        return appointmentsDescriptionLines;
    }

    public void setAppointmentsDescriptionLines(int appointmentsDescriptionLines) {
        this.appointmentsDescriptionLines = appointmentsDescriptionLines;
    }

    public boolean getEnableClasses() {
        return enableClasses;
    }

    public void setEnableClasses(boolean enableClasses) {
        this.enableClasses = enableClasses;
    }

    public boolean getEnableAppointments() {
        return enableAppointments;
    }

    public void setEnableAppointments(boolean enableAppointments) {
        this.enableAppointments = enableAppointments;
    }

    public boolean getEnableWorkshops() {
        return enableWorkshops;
    }

    public void setEnableWorkshops(boolean enableWorkshops) {
        this.enableWorkshops = enableWorkshops;
    }

    public boolean getEnableBuyServicesTab() {
        return enableBuyServicesTab;
    }

    public void setEnableBuyServicesTab(boolean enableBuyServicesTab) {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public boolean getEnableWhatshotTab() {
        return enableWhatshotTab;
    }

    public void setEnableWhatshotTab(boolean enableWhatshotTab) {
        this.enableWhatshotTab = enableWhatshotTab;
    }

    public boolean getEnableLiveEdit() {
        return enableLiveEdit;
    }

    public void setEnableLiveEdit(boolean enableLiveEdit) {
        this.enableLiveEdit = enableLiveEdit;
    }

    public Boolean getEnableCreateAccount() {
        return enableCreateAccount;
    }

    public void setEnableCreateAccount(Boolean enableCreateAccount) {
        this.enableCreateAccount = enableCreateAccount;
    }

    public boolean getEnableMyInfoAppointments() {
        return enableMyInfoAppointments;
    }

    public void setEnableMyInfoAppointments(boolean enableMyInfoAppointments) {
        this.enableMyInfoAppointments = enableMyInfoAppointments;
    }

    public boolean getHideMyProfile() {
        return hideMyProfile;
    }

    public void setHideMyProfile(boolean hideMyProfile) {
        this.hideMyProfile = hideMyProfile;
    }

    public Boolean getHideMyWaitlists() {
        return hideMyWaitlists;
    }

    public void setHideMyWaitlists(Boolean hideMyWaitlists) {
        this.hideMyWaitlists = hideMyWaitlists;
    }

    public boolean getHideMyPurchases() {
        return hideMyPurchases;
    }

    public void setHideMyPurchases(boolean hideMyPurchases) {
        this.hideMyPurchases = hideMyPurchases;
    }

    public boolean getHideMyAccount() {
        return hideMyAccount;
    }

    public void setHideMyAccount(boolean hideMyAccount) {
        this.hideMyAccount = hideMyAccount;
    }

    public boolean getHideMyAttendance() {
        return hideMyAttendance;
    }

    public void setHideMyAttendance(boolean hideMyAttendance) {
        this.hideMyAttendance = hideMyAttendance;
    }

    public boolean getHideLogin() {
        return hideLogin;
    }

    public void setHideLogin(boolean hideLogin) {
        this.hideLogin = hideLogin;
    }

    public boolean getHideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public boolean getHideIdCard() {
        return hideIdCard;
    }

    public void setHideIdCard(boolean hideIdCard) {
        this.hideIdCard = hideIdCard;
    }

    public Boolean getHideMap() {
        return hideMap;
    }

    public void setHideMap(Boolean hideMap) {
        this.hideMap = hideMap;
    }

    public boolean getDisableMBOTabsClasses() {
        return disableMBOTabsClasses;
    }

    public void setDisableMBOTabsClasses(boolean disableMBOTabsClasses) {
        this.disableMBOTabsClasses = disableMBOTabsClasses;
    }

    public boolean getDisableMBOTabsAppointments() {
        return disableMBOTabsAppointments;
    }

    public void setDisableMBOTabsAppointments(boolean disableMBOTabsAppointments) {
        this.disableMBOTabsAppointments = disableMBOTabsAppointments;
    }

    public boolean getDisableMBOTabsWorkshops() {
        return disableMBOTabsWorkshops;
    }

    public void setDisableMBOTabsWorkshops(boolean disableMBOTabsWorkshops) {
        this.disableMBOTabsWorkshops = disableMBOTabsWorkshops;
    }

    public boolean getDisableMBOTabsManagement() {
        return disableMBOTabsManagement;
    }

    public void setDisableMBOTabsManagement(boolean disableMBOTabsManagement) {
        this.disableMBOTabsManagement = disableMBOTabsManagement;
    }

    public List<Integer> getMboTabsBlacklist() {
        return mboTabsBlacklist;
    }

    public void setMboTabsBlacklist(List<Integer> mboTabsBlacklist) {
        this.mboTabsBlacklist = mboTabsBlacklist;
    }

    public boolean getDisableGPSSignIn() {
        return disableGPSSignIn;
    }

    public void setDisableGPSSignIn(boolean disableGPSSignIn) {
        this.disableGPSSignIn = disableGPSSignIn;
    }

    public boolean getDisableForgotPassword() {
        return disableForgotPassword;
    }

    public void setDisableForgotPassword(boolean disableForgotPassword) {
        this.disableForgotPassword = disableForgotPassword;
    }

    public boolean getForceWebPayments() {
        return forceWebPayments;
    }

    public void setForceWebPayments(boolean forceWebPayments) {
        this.forceWebPayments = forceWebPayments;
    }

    public boolean getDisableCCPayments() {
        return disableCCPayments;
    }

    public void setDisableCCPayments(boolean disableCCPayments) {
        this.disableCCPayments = disableCCPayments;
    }

    public boolean getSendLocationIDOnCheckout() {
        return sendLocationIDOnCheckout;
    }

    public void setSendLocationIDOnCheckout(boolean sendLocationIDOnCheckout) {
        this.sendLocationIDOnCheckout = sendLocationIDOnCheckout;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public void setAndroidEnabled(boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    public boolean isPerkvilleEnabled() {
        return perkvilleEnabled;
    }

    public void setPerkvilleEnabled(boolean perkvilleEnabled) {
        this.perkvilleEnabled = perkvilleEnabled;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    public void setServiceCategoriesIdsFilter(String[] serviceCategoriesIdsFilter) {
        this.serviceCategoriesIdsFilter = serviceCategoriesIdsFilter;
    }

    public GetServicesSortOrder getGetServicesSortOrder() {
        return getServicesSortOrder;
    }

    public void setGetServicesSortOrder(GetServicesSortOrder getServicesSortOrder) {
        this.getServicesSortOrder = getServicesSortOrder;
    }

    public DefaultScreenEnum getDefaultScreen() {
        return defaultScreen;
    }

    public void setDefaultScreen(DefaultScreenEnum defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    public BarcodeFormat getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeFormat barcodeType) {
        this.barcodeType = barcodeType;
    }
}

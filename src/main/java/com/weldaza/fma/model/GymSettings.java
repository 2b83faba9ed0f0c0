/*
 * Holds the studio's app configuration: feature switches, screens to hide, booking windows, tab
 * filters, payment rules and display choices. Fields of wrapper type (Boolean, Integer) stay null
 * when not set, so callers must check for null before unboxing them, or a NullPointerException
 * follows; primitive fields read as false or 0 instead. Most fields can only be read; just the
 * self-check-in alarm, the buy-services tab flag and the user photo flag have setters. The tab
 * blacklist, sort order, default screen and barcode format start with fixed values.
 */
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

    /**
     * Boolean rather than boolean, so null means the studio never set mobile signup, which differs
     * from false.
     */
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
    /**
     * Null when the studio set no value, so unboxing needs a null check; classesDaysAhead and
     * appointmentsDaysAhead behave alike.
     */
    private Integer classesDaysAhead;
    private Integer appointmentsDaysAhead;
    private Integer selfCheckinAlarmMin;
    /**
     * An int, so an absent value reads as 0 lines rather than null.
     */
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
    /**
     * Starts as an empty list, not null, so a settings object made in code can be looped over
     * without a check.
     */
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
    /**
     * Sort order, default screen and barcode format are, with the blacklist above, the only fields
     * given starting values.
     */
    private GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.ALPHABETICALLY;
    private DefaultScreenEnum defaultScreen = DefaultScreenEnum.schedule;
    private BarcodeFormat barcodeType = BarcodeFormat.CODE_39;

    /**
     * Returns the Boolean itself despite the is prefix; a caller writing if
     * (isAllowMobileSignup()) gets a NullPointerException when the value is unset.
     */
    public Boolean isAllowMobileSignup() {
        return allowMobileSignup;
    }

    public Boolean isAllowWorkshopsSignUp() {
        return allowWorkshopsSignUp;
    }

    public Boolean getAllowAppointmentsSignUp() {
        return allowAppointmentsSignUp;
    }

    /**
     * Plain boolean, so callers can test it directly; an unset value reads as false.
     */
    public boolean getAllowEditProfile() {
        return allowEditProfile;
    }

    public Boolean isInstructorNameAvailable() {
        return instructorNameAvailable;
    }

    /**
     * Also returns a Boolean despite the is prefix, so null must be handled before use.
     */
    public Boolean isSpaceInClassAvailable() {
        return spaceInClassAvailable;
    }

    public boolean isClassDurationAvailable() {
        return classDurationAvailable;
    }

    public boolean isRecurringReservations() {
        return recurringReservations;
    }

    public Boolean getShowWorkshopsInClassesTab() {
        return showWorkshopsInClassesTab;
    }

    public Boolean getHideCanceledClasses() {
        return hideCanceledClasses;
    }

    public Boolean getHideClassRoomInformation() {
        return hideClassRoomInformation;
    }

    public Boolean getHideAppointmentLength() {
        return hideAppointmentLength;
    }

    public Boolean getDisableAddToCalendar() {
        return disableAddToCalendar;
    }

    public Boolean getGroupAppointmentsPrograms() {
        return groupAppointmentsPrograms;
    }

    public boolean getSortAppointmentsByDate() {
        return sortAppointmentsByDate;
    }

    public boolean getHideWaitlistConfirmInfo() {
        return hideWaitlistConfirmInfo;
    }

    public Integer getClassesDaysAhead() {
        return classesDaysAhead;
    }

    public Integer getAppointmentsDaysAhead() {
        return appointmentsDaysAhead;
    }

    /**
     * Null when unset; setSelfCheckinAlarmMin below can also put null back.
     */
    public Integer getSelfCheckinAlarmMin() {
        return selfCheckinAlarmMin;
    }

    /**
     * Takes an Integer, so null is stored as given and later reads return null.
     */
    public void setSelfCheckinAlarmMin(Integer selfCheckinAlarmMin) {
        this.selfCheckinAlarmMin = selfCheckinAlarmMin;
    }

    public int getAppointmentsDescriptionLines() {
        return appointmentsDescriptionLines;
    }

    public boolean getEnableClasses() {
        return enableClasses;
    }

    public boolean getEnableAppointments() {
        return enableAppointments;
    }

    public boolean getEnableWorkshops() {
        return enableWorkshops;
    }

    public boolean getEnableBuyServicesTab() {
        return enableBuyServicesTab;
    }

    /**
     * Lets the buy-services tab be switched on or off after the settings object exists.
     */
    public void setEnableBuyServicesTab(boolean enableBuyServicesTab) {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public boolean getEnableWhatshotTab() {
        return enableWhatshotTab;
    }

    public boolean getEnableLiveEdit() {
        return enableLiveEdit;
    }

    public Boolean getEnableCreateAccount() {
        return enableCreateAccount;
    }

    public boolean getEnableMyInfoAppointments() {
        return enableMyInfoAppointments;
    }

    public boolean getHideMyProfile() {
        return hideMyProfile;
    }

    public Boolean getHideMyWaitlists() {
        return hideMyWaitlists;
    }

    public boolean getHideMyPurchases() {
        return hideMyPurchases;
    }

    public boolean getHideMyAccount() {
        return hideMyAccount;
    }

    public boolean getHideMyAttendance() {
        return hideMyAttendance;
    }

    public boolean getHideLogin() {
        return hideLogin;
    }

    public boolean getHideUserPhoto() {
        return hideUserPhoto;
    }

    /**
     * Apart from the buy-services flag, no other feature switch in this class has a setter.
     */
    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public boolean getHideIdCard() {
        return hideIdCard;
    }

    public Boolean getHideMap() {
        return hideMap;
    }

    public boolean getDisableMBOTabsClasses() {
        return disableMBOTabsClasses;
    }

    public boolean getDisableMBOTabsAppointments() {
        return disableMBOTabsAppointments;
    }

    public boolean getDisableMBOTabsWorkshops() {
        return disableMBOTabsWorkshops;
    }

    public boolean getDisableMBOTabsManagement() {
        return disableMBOTabsManagement;
    }

    /**
     * Returns the stored list itself, so changes made through it alter these settings.
     */
    public List<Integer> getMboTabsBlacklist() {
        return mboTabsBlacklist;
    }

    public boolean getDisableGPSSignIn() {
        return disableGPSSignIn;
    }

    public boolean getDisableForgotPassword() {
        return disableForgotPassword;
    }

    public boolean getForceWebPayments() {
        return forceWebPayments;
    }

    public boolean getDisableCCPayments() {
        return disableCCPayments;
    }

    public boolean getSendLocationIDOnCheckout() {
        return sendLocationIDOnCheckout;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public boolean isPerkvilleEnabled() {
        return perkvilleEnabled;
    }

    /**
     * May be null when no feedback address is set.
     */
    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    /**
     * Returns the stored array itself, so writes into it change these settings; null when none is
     * set.
     */
    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    /**
     * Returns ALPHABETICALLY unless the field was given another value.
     */
    public GetServicesSortOrder getGetServicesSortOrder() {
        return getServicesSortOrder;
    }

    /**
     * Returns schedule unless the field was given another value.
     */
    public DefaultScreenEnum getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * The zxing barcode format, CODE_39 unless another format was assigned.
     */
    public BarcodeFormat getBarcodeType() {
        return barcodeType;
    }
}

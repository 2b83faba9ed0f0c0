/*
 * Reads the app's configuration into static fields through SettingsReader once, when the class is
 * first loaded. The values are addresses, keys, boolean flags and a few numeric limits. Settings
 * read with plain getSetting have no fallback, while the OrDefault and typed readers take one
 * inline, such as 0.9 for schedule darkening and 30 for the quick picker. The three list settings
 * are comma-separated strings that are split into arrays at load time.
 */
package com.weldaza.fma.config;

public class AppSettings {

    /**
     * ownerId is the only field that is not final, so code can reassign it at runtime; every other
     * value is fixed once loaded.
     */
    public static String ownerId = com.weldaza.fma.util.SettingsReader.getSetting("fma.customizations.ownerId");
    public static final String webPaymentUrl = com.weldaza.fma.util.SettingsReader.getSetting("mbo.application.web_payment");
    public static final String logoutUrl = com.weldaza.fma.util.SettingsReader.getSetting("mbo.application.web_logout");   
    public static final String apiServerUrl = com.weldaza.fma.util.SettingsReader.getSetting("pkv.application.api_server");
    /**
     * Falls back to null when the setting is absent.
     */
    public static final String faqUrl = com.weldaza.fma.util.SettingsReader.getSettingOrDefault("fma.settings.faq", (String)null);
    public static final String loginTosUrl = com.weldaza.fma.util.SettingsReader.getSettingOrDefault("fma.settings.mb_login_tos", "http://privacy-policy.example/certified-policy/mobile/app/en/index.html");
    public static final String serviceCloudUrl = com.weldaza.fma.util.SettingsReader.getSettingOrDefault("fma.settings." +
            "mb_service_cloud", "https://api.example/mobileapp/faq.html");
    public static final String flurryKey = com.weldaza.fma.util.SettingsReader.getSetting("fma.flurry_key");
    public static final String gcmProjectId = com.weldaza.fma.util.SettingsReader.getSetting("fma.gcm_project_id");
    public static final boolean hideCalendarAddress = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.hideCalendarAddress");
    public static final boolean showUnavailableEnrollments = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.showUnavailableEnrollments");
    public static final boolean disableCheckout = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.disableCheckout");
    public static final boolean disablePhoneFormatting = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.disablePhoneFormatting");
    public static final boolean showSessionTypeNameInSchedule =  com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.showSessionTypeNameInSchedule");
    public static final boolean disableCoppaAgeRestriction = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.disableCOPPAAgeRestriction");
    public static final boolean homeLocationRequired = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.homeLocationRequired");
    /**
     * Read as a float with 0.9 as the fallback value.
     */
    public static final float scheduleTimeBoxDarkening =  com.weldaza.fma.util.SettingsReader.getFloatSetting("fma.customizations.scheduleTimeBoxDarkening", 0.9f);
    public static final int  maxItemsInQuickPicker = com.weldaza.fma.util.SettingsReader.getIntegerSetting("fma.customizations.maxItemsInQuickPicker", 30);
    public static final boolean showCreateAccountOnLoginError = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.showCreateAccountOnLoginError");
    public static final boolean useCustomShareMessage = com.weldaza.fma.util.SettingsReader.getBooleanSetting("fma.customizations.useCustomShareMessage");

    /**
     * Split on commas without trimming, so a value like "1, 2" yields the entries "1" and " 2".
     */
    public static final String[] excludeProgramIds = com.weldaza.fma.util.SettingsReader.getSetting("fma.customizations.excludeProgramIDs").split(",");

    public static final String[] excludeProgramIdsOnEnrollmentTab = com.weldaza.fma.util.SettingsReader.getSetting("fma.customizations.excludeProgramIDsOnEnrollmentTab").split(",");

    /**
     * Lower-cased before splitting, so every entry in the array is lower case.
     */
    public static final String[] buyServicesFilter = com.weldaza.fma.util.SettingsReader.getSetting("fma.customizations.buyServicesFilter").toLowerCase().split(",");


}

/*
 * Android application class. On start it fills static process-wide fields (package name, locale
 * tag, version), obtains the GymSessionManager singleton, runs AppInitializer, applies the stored
 * language and sets up analytics. It then compares the stored app version with the current one,
 * which may log the user out or flag a notification reset. Other methods answer queries over the
 * session manager's gym list and settings, and keep tutorial flags in the "FMAPref" preferences.
 * getInstance returns null until onCreate has run.
 */
package com.weldaza.fma;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.AppInitializer;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.Navigator;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("Registered")
public class Application extends android.app.Application {

    /**
     * Set in onCreate; versionName and versionCode keep their defaults (null and 0) if the package
     * lookup fails.
     */
    public static String versionName;
    public static String localeTag;
    public static String packageName;
    public static int versionCode;

    private static Application instance = null;
    /**
     * Filled by getDataManager in onCreate; methods such as hasMultipleStudios dereference it
     * directly and rely on that.
     */
    private GymSessionManager dataManager;

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load before any app code
        // needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first so every later Timber call reaches the trees planted here; the base hook is
        // empty and ReleaseApplication overrides it.
        initLogging();

        Application.instance = this;

        Application.packageName = this.getPackageName();
        localeTag = getResources().getConfiguration().locale.toString();
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // The result is ignored; the call fills dataManager, which checkVersionChange needs for
        // logout.
        getDataManager();
        AppInitializer.initialize(this);

        applyStoredLanguage();
        // Before checkVersionChange, whose logout sends an analytics event.
        Analytics.initialize();
        // Must follow the package-info lookup, because it reads versionName.
        checkVersionChange();

        Iconify.with(new FontAwesomeModule());
    }

    protected void initLogging() {

    }

    public void applyStoredLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty default makes setLanguage fall back to the system locale.
        String languageToLoad = prefs.getString(getString(R.string.preference_key_language), "");
        Timber.d("Language selected: %s", languageToLoad);
        this.setLanguage(languageToLoad);
    }

    public GymSessionManager getDataManager() {
        if (dataManager == null) {
            dataManager = GymSessionManager.getInstance();
        }
        return dataManager;
    }

    /**
     * Counts distinct studio IDs. Example: gyms with studios A, A and B give [A, B], so the result
     * is true. A null list gives false.
     */
    public boolean hasMultipleStudios() {
        List<Gym> gyms = dataManager.getGyms();
        if (gyms == null) {
            return false;
        }
        List<String> studios = new ArrayList<>();
        for (Gym g : gyms) {
            if (!studios.contains(g.getStudioID())) {
                studios.add(g.getStudioID());
            }
        }
        return studios.size() > 1 ? true : false;
    }

    /**
     * Excludes every gym sharing the current gym's studio, the current gym included. The list is
     * non-null in the loop, since getCurrentGym returns null for a null list.
     */
    public List<Gym> getOtherGyms() {
        List<Gym> gyms = dataManager.getGyms();
        List<Gym> otherGyms = new ArrayList<>();
        Gym currentGym = getCurrentGym();
        if (currentGym == null) {
            return otherGyms;
        }
        for (Gym gym : gyms) {
            if (!gym.getStudioID().equals(currentGym.getStudioID())) {
                otherGyms.add(gym);
            }
        }
        return otherGyms;
    }

    public boolean hasSingleGym() {
        List<Gym> gyms = dataManager.getGyms();
        // True only for exactly one gym; a null list gives false.
        return gyms != null ? gyms.size() == 1 ? true : false : false;
    }

    public Gym getCurrentGym() {
        List<Gym> gyms = dataManager.getGyms();
        // Returns null when the list or the id is missing, or when no gym id matches.
        if (gyms != null && dataManager.getGymId() != null) {
            for (Gym g : gyms) {
                if (dataManager.getGymId().equals(g.getId())) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Any missing link in the manager, info, settings chain gives false.
     */
    public boolean isForceWebPayments() {
        GymInfo gymInfo = dataManager != null ? dataManager.getGymInfo() : null;
        GymSettings gymSettings = gymInfo != null ? gymInfo.getSettings() : null;
        return gymSettings != null ? gymSettings.getForceWebPayments() : false;
    }

    /**
     * Whether the device has a network connection.
     */
    public boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public Contact getContact() {
        return dataManager.getGymInfo() != null ? dataManager.getGymInfo().getContact() : null;
    }

    public void showTutorialIfNeeded() {
        final SharedPreferences prefs = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        // The default is true, so the tutorial opens until markTutorialShown stores false.
        boolean showTutorial = prefs.getBoolean("com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY", true);
        if (showTutorial) {
            Navigator.openTutorial(this);
        }
    }

    public void markTutorialShown() {
        final SharedPreferences prefs = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        boolean showTutorial = prefs.getBoolean("com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY", true);
        // Writes only while the flag is still true, skipping a redundant write.
        if (showTutorial) {
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY", false);
            edit.apply();
        }
    }

    /**
     * On first run (flag absent) it stores the flag, version and time, loads the settings defaults
     * and logs out. Later runs compare major.minor.micro. Example: stored 2.3.1 and current 2.4.0
     * means the minor rose, so logout; because the versions differ, the reset flag is also set if
     * notifications are off. For 2.3.1 to 2.3.2 there is no logout.
     */
    private void checkVersionChange() {
        final SharedPreferences prefs = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        boolean checkForCleanness = prefs.getBoolean("com.weldaza.fma.APPLICATION_CHECK_CLEARNESS_KEY", false);
        boolean logout = false;
        boolean resetNotifications = false;
        if (!checkForCleanness) {
            edit.putBoolean("com.weldaza.fma.APPLICATION_CHECK_CLEARNESS_KEY", true);
            edit.putString("com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY", Application.versionName);
            edit.putLong("com.weldaza.fma.APPLICATION_CHECK_DATE_KEY", Calendar.getInstance().getTimeInMillis());
            edit.apply();

            // readAgain true applies the XML defaults even if they were applied before.
            PreferenceManager.setDefaultValues(this, R.xml.activity_settings, true);
            logout = true;
        } else {
            boolean done = false;
            String registeredVersionName = prefs.getString("com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY", "");
            // Splits on a literal dot, since split takes a regex.
            String[] registeredVersionSegments = registeredVersionName.split("\\.");
            final String currentVersionName = Application.versionName;
            String[] versionSegments = currentVersionName.split("\\.");
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String notificationsKey = getString(R.string.preference_key_notification);
            boolean notifications = defaultPreferences.getBoolean(notificationsKey, false);

            // Both versions need at least three segments, and extra ones are ignored; otherwise
            // nothing is recorded and the stored version stays.
            if (registeredVersionSegments.length > 2 && versionSegments.length > 2) {
                try {
                    int registeredMajor = Integer.valueOf(registeredVersionSegments[0]);
                    int majorVersion = Integer.valueOf(versionSegments[0]);

                    int registeredMinor = Integer.valueOf(registeredVersionSegments[1]);
                    int minorVersion = Integer.valueOf(versionSegments[1]);

                    int registeredMicro = Integer.valueOf(registeredVersionSegments[2]);
                    int microVersion = Integer.valueOf(versionSegments[2]);

                    // Downgrades and micro-only changes never log out.
                    if (registeredMajor < majorVersion || (registeredMajor == majorVersion && registeredMinor < minorVersion)) {
                        logout = true;
                    }

                    if (!(registeredMajor == majorVersion && registeredMinor == minorVersion && registeredMicro == microVersion) && !notifications) {
                        resetNotifications = true;
                    }
                } catch (NumberFormatException e) {
                    Timber.d("Cannot infer app version, we don't wipe the information");
                }
                // Set even when parsing threw, so the current version is still stored.
                done = true;
            }
            if (done) {
                edit.putLong("com.weldaza.fma.APPLICATION_CHECK_DATE_KEY", Calendar.getInstance().getTimeInMillis());
                edit.putString("com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY", Application.versionName);
                // commit writes synchronously before the logout step runs.
                edit.commit();
            }
        }
        if (logout) {
            dataManager.logout();
        }

        if (resetNotifications) {
            // Reuses the editor; its earlier values were already committed, so only this flag is
            // new.
            edit.putBoolean("com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", true);
            edit.commit();
        }
    }

    private void setLocale(Locale locale) {
        Timber.d("Locale selected: %s", locale);
        // Changes the JVM default locale and the app resources' configuration, so later string
        // lookups use the chosen language.
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        final Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void setLanguage(String languageToLoad) {
        Locale l = null;

        // Tags with a region are special-cased; any other value becomes a language-only Locale
        // built from the whole string. Example: "pt_br" in any case gives pt-BR, and "es" gives
        // Locale("es").
        if (languageToLoad != null && !"".equals(languageToLoad)) {
            //language specified, so take that one
            if (languageToLoad.equals("zh_CN")) {
                l = Locale.SIMPLIFIED_CHINESE;
            } else if (languageToLoad.equals("zh_TW")) {
                l = Locale.TRADITIONAL_CHINESE;
            } else if (languageToLoad.equals("fr_CA")) {
                l = Locale.CANADA_FRENCH;
            } else if (languageToLoad.equals("de_CH")) {
                l = new Locale("de", "CH");
            } else if (languageToLoad.equalsIgnoreCase("pt_br")) {
                l = new Locale("pt", "BR");
            } else {
                l = new Locale(languageToLoad);
            }
        } else {
            //get locale from system
            l = Resources.getSystem().getConfiguration().locale;
        }

        setLocale(l);
    }
}

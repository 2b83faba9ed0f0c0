/*
 * Keeps one process-wide session object that holds the selected gym id, its GymInfo, the signed-in
 * Client, location settings, schedule tabs, locations, gyms, favorite gym ids and per-site tokens,
 * and mirrors most of them into the "FitnessPref" shared preferences. The private constructor
 * restores state once, in a fixed order: loadPreferences, then loadClient only if a gym id was
 * found, then loadTokens. Setters that persist hand the new value to a matching save method, which
 * serializes it to a hex string (JSON for tokens) and applies the edit asynchronously. Client
 * alerts and the location code and name live only in memory, while getCurrentToken links gymInfo's
 * contact site id to the tokens map.
 */
package com.weldaza.fma.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.weldaza.fma.Application;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.SerializationUtil;
import com.weldaza.myfirstgym.R;
import com.galrelor.json.GsonProvider;
import com.galrelor.domain.Token;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Manages the login result.
 */
public class GymSessionManager {

    /**
     * Created lazily by the synchronized getInstance(), so every caller shares this one object.
     */
    private static GymSessionManager instance;

    private String            gymId;
    private GymInfo              gymInfo;
    private Client              client;
    private LocationMBOSettings mboSettings;
    private ArrayList<MBOTab>   mboTabs   = new ArrayList<>();
    private ArrayList<Location> locations;
    private ArrayList<Gym>      gyms      = new ArrayList<>();
    /**
     * Final so the list is only cleared and refilled in place; setGyms reads its current contents
     * to set each Gym's favorite flag.
     */
    private final ArrayList<String> favoriteLocationIds = new ArrayList<>();
    private ArrayList<ClientAlert> clientAlerts;
    /**
     * Maps a site id to its Token; restored from the "token_container" JSON and replaced with an
     * empty map by clearTokens.
     */
    private HashMap<String, Token> tokens;

    /**
     * @deprecated Use getInstance() instead.
     */
    @Deprecated
    public synchronized static GymSessionManager getInstance(final Context context) {
        // The context argument is ignored; the preferences are reached through
        // Application.getInstance().
        return getInstance();
    }

    /**
     * Class-level synchronization means only one instance is ever built even if several threads
     * call this first; that first call runs the constructor, which reads preferences on the
     * calling thread.
     */
    public synchronized static GymSessionManager getInstance() {
        if (instance == null) {
            instance = new GymSessionManager();
        }
        return instance;
    }

    /**
     * Linear scan by id, with false for a null id or list; for example gyms with ids "a" and "b"
     * and gymId "c" return false, which makes setGyms clear the session.
     */
    private static boolean containsGymId(final List<Gym> gyms, final String gymId) {
        if (gymId == null || gyms == null) {
            return false;
        }

        for (final Gym gym : gyms) {
            if (gymId.equals(gym.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * gymId must be loaded before this check, so a stored client is only restored when a gym id is
     * also stored.
     */
    private GymSessionManager() {
        loadPreferences();
        if (gymId != null) {
            loadClient();
        }

        loadTokens();
    }

    /**
     * Returns the contact of the current gym info, or null when no gym info is set.
     */
    public synchronized AppDataStore getContact() {
        final GymInfo gymInfo = getGymInfo();
        return (gymInfo != null) ? gymInfo.getContact() : null;
    }

    public synchronized GymInfo getGymInfo() {
        return gymInfo;
    }

    public synchronized void setGymInfo(final GymInfo gymInfo) {
        this.gymInfo = gymInfo;
        saveGymInfo();
    }

    public synchronized Client getClient() {
        return client;
    }

    /**
     * Three cases: null drops the client and also clears the in-memory location code and name;
     * when a client already exists the new data is merged into that same object through setClient;
     * otherwise the argument itself is kept.
     */
    public synchronized void setClient(final Client client) {
        if (client == null) {
            this.client = null;
            clearLocationCodes();
        } else if (this.client != null) {
            this.client.setClient(client);
        } else {
            this.client = client;
        }

        // Builds the analytics label "siteId:clientId", using "NULL" when there is no contact and
        // "Anonymous" for a null client; for example site "7" and client "42" log "7:42".
        final String siteId = (gymInfo == null || gymInfo.getContact() == null) ? "NULL" : gymInfo
            .getContact().getSiteid();
        final String clientId = client != null ? client.getId() : "Anonymous";
        Analytics.getInstance().logEvent(String.format(Locale.US, "%s:%s", siteId, clientId));

        // Serializes this.client, which after a merge is the existing object and not the argument.
        saveClient();
    }

    /**
     * Anonymity comes from TokenManager's login state, not from whether a client object is held.
     */
    public synchronized boolean isAnonymous() {
        return !TokenManager.isLoggedIn();
    }

    public synchronized String getClientId() {
        return client != null ? client.getId() : null;
    }

    public synchronized void logout() {

        // Clears every key in "FitnessPref", including gymId, gyms and tokens; only the client
        // field is reset in memory, and setClient then writes "clientString" again.
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        pref.edit().clear().apply();
        setClient(null);
    }

    /**
     * Clears the stored gym id, location settings, gym info and locations.
     */
    public synchronized void clearSession() {
        // Each setter also rewrites its own preference key, so the stored values follow the
        // in-memory ones.
        setGymId(null);
        setMboSettings(null);
        setGymInfo(null);
        setLocations(null);
    }

    /**
     * Removes only the token JSON key, leaving the other stored session values, then empties the
     * in-memory map and drops the client through setClient.
     */
    public void clearTokens() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        editor.remove("token_container");
        editor.apply();

        tokens = new HashMap<String, Token>();
        setClient(null);
    }

    /**
     * These two fields are never persisted, so they also reset on the next process start.
     */
    private void clearLocationCodes() {
        locationCode = null;
        locationName = null;
    }

    public synchronized String getGymId() {
        return gymId;
    }

    /**
     * Persisted at once under "gymId", so a later process restart restores it in loadPreferences.
     */
    public synchronized void setGymId(final String gymId) {
        this.gymId = gymId;
        saveGymId();
    }

    private String locationCode;
    private String locationName;

    /**
     * Each key is restored on its own: a missing or empty value leaves the field's initial value
     * (null, or an empty list for mboTabs and gyms), and a failed deserialize resets that one
     * field and logs the error without affecting the others.
     */
    private synchronized void loadPreferences() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        gymId = pref.getString("gymId", null);

        final String gymsPref = pref.getString("gymsString", null);
        final String locationSettingsPref = pref.getString("mbo_settings", null);
        final String scheduleTabsPref = pref.getString("mbo_tabs", null);
        final String locationsPref = pref.getString("mbo_locations", null);
        final String locationInfoPref = pref.getString("locationInfoString", null);
        final String favoriteLocationsPref = pref.getString("app_favorite_locations", null);
        if (!TextUtils.isEmpty(locationSettingsPref)) {
            try {
                mboSettings = (LocationMBOSettings) SerializationUtil.deserializeFromHex(locationSettingsPref);
            }
            catch (IOException | ClassNotFoundException e) {
                mboSettings = null;
                Timber.e(e, "Error while trying to load locationSettings data from preferences", new Object[0]);
            }
        }

        if (!TextUtils.isEmpty(locationInfoPref)) {
            try {
                gymInfo = (GymInfo) SerializationUtil.deserializeFromHex(locationInfoPref);
            }
            catch (IOException | ClassNotFoundException e) {
                gymInfo = null;
                Timber.e(e, "Error while trying to load locationInfoString data from preferences", new Object[0]);
            }
        }

        if (!TextUtils.isEmpty(scheduleTabsPref)) {
            try {
                mboTabs = (ArrayList<MBOTab>) SerializationUtil.deserializeFromHex(scheduleTabsPref);
            }
            catch (IOException | ClassNotFoundException e) {
                mboTabs = new ArrayList<>();
                Timber.e(e, "Error while trying to load scheduleTabsString data from preferences", new Object[0]);
            }
        }
        if (!TextUtils.isEmpty(locationsPref)) {
            try {
                locations = (ArrayList<Location>) SerializationUtil.deserializeFromHex(locationsPref);
            }
            catch (IOException | ClassNotFoundException e) {
                locations = new ArrayList<>();
                Timber.e(e, "Error while trying to load locationsString data from preferences", new Object[0]);
            }
        }
        if (!TextUtils.isEmpty(gymsPref)) {
            try {
                gyms = (ArrayList<Gym>) SerializationUtil.deserializeFromHex(gymsPref);
            } catch (IOException | ClassNotFoundException e) {
                gyms = new ArrayList<>();
                Timber.e(e, "Error while trying to load gymsString data from preferences", new Object[0]);
            }
        }

        if (!TextUtils.isEmpty(favoriteLocationsPref)) {
            try {
                // Cleared before adding so the list holds exactly the stored ids; the same list
                // object is kept because the field is final.
                favoriteLocationIds.clear();
                favoriteLocationIds.addAll((ArrayList<String>) SerializationUtil.deserializeFromHex(favoriteLocationsPref));
            } catch (IOException | ClassNotFoundException e) {
                favoriteLocationIds.clear();
                Timber.e(e, "Error while trying to load favoriteLocationsString data from preferences", new Object[0]);
            }
        }
    }

    /**
     * On failure settingsHex is null, and putString with null removes the key, so the old stored
     * settings are dropped rather than kept.
     */
    private void saveMboSettings() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        String settingsHex;
        try {
            settingsHex = SerializationUtil.serializeToHex(mboSettings);
        }
        catch (final IOException e) {
            settingsHex = null;
            Timber.e(e, "Error while trying to save locationSettings data", new Object[0]);
        }

        editor.putString("mbo_settings", settingsHex);
        editor.apply();
    }

    /**
     * Stores the whole tab list under "mbo_tabs"; setMboTabs calls this after copying the new tabs
     * into mboTabs.
     */
    private void saveMboTabs() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        String settingsHex;
        try {
            settingsHex = SerializationUtil.serializeToHex(mboTabs);
        }
        catch (final IOException e) {
            settingsHex = null;
            Timber.e(e, "Error while trying to save locationSettings data", new Object[0]);
        }

        editor.putString("mbo_tabs", settingsHex);
        editor.apply();
    }

    /**
     * Writes the locations reference as currently held under "mbo_locations"; clearSession reaches
     * this through setLocations(null).
     */
    private void saveLocations() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        String locationsHex;
        try {
            locationsHex = SerializationUtil.serializeToHex(locations);
        }
        catch (final IOException e) {
            locationsHex = null;
            Timber.e(e, "Error while trying to save locations data", new Object[0]);
        }

        editor.putString("mbo_locations", locationsHex);
        editor.apply();
    }

    private void saveGymInfo() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        // Starts as null so a serialization failure silently removes "locationInfoString" instead
        // of keeping stale gym info.
        String locationDataHex = null;
        try {
            locationDataHex = SerializationUtil.serializeToHex(gymInfo);
        }
        catch (final IOException e) {
            // stored as null when serialization fails
        }

        editor.putString("locationInfoString", locationDataHex);
        editor.apply();
    }

    /**
     * Plain string, so no serialization step; a null gymId removes the key.
     */
    private void saveGymId() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("gymId", gymId);
        editor.apply();
    }

    /**
     * Called only from the constructor; a deserialize failure leaves client null and the user
     * appears to have no stored profile.
     */
    private synchronized void loadClient() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);

        final String clientPref = pref.getString("clientString", null);
        if (clientPref != null) {
            try {
                client = (Client) SerializationUtil.deserializeFromHex(clientPref);
            }
            catch (IOException | ClassNotFoundException e) {
                client = null;
                Timber.e(e, "Error while trying to load Client data from preferences", new Object[0]);
            }
        }
    }

    /**
     * Runs after every setClient, so the stored client always follows the in-memory field,
     * including removal when it is null.
     */
    private void saveClient() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        String clientHex;
        try {
            clientHex = SerializationUtil.serializeToHex(client);
        }
        catch (final IOException e) {
            clientHex = null;
            Timber.e(e, "Error while trying to save Client data", new Object[0]);
        }

        editor.putString("clientString", clientHex);
        editor.apply();
    }

    public String getLocationCode() {
        return locationCode;
    }

    /**
     * Kept only in memory and cleared whenever setClient(null) runs.
     */
    public void setLocationCode(final String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public LocationMBOSettings getMboSettings() {
        return mboSettings;
    }

    /**
     * Persists immediately; passing null clears the stored settings as part of clearSession.
     */
    public void setMboSettings(final LocationMBOSettings settings) {
        mboSettings = settings;
        saveMboSettings();
    }

    /**
     * Not persisted; hasMissingBillingInfo reads this list as given.
     */
    public void setClientAlerts(final ArrayList<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }

    /**
     * True as soon as any alert has type MISSING_BILLING_INFO; a null or empty alert list gives
     * false.
     */
    public boolean hasMissingBillingInfo() {
        if (clientAlerts != null) {
            for (ClientAlert clientAlert : clientAlerts) {
                if (clientAlert.getType() == ClientAlert.ClientAlertType.MISSING_BILLING_INFO) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasValidCreditCard() {
        // This is checked only when isAnonymous() returns false. All four card fields must be
        // non-null and non-empty.
        if(!isAnonymous() && client != null && client.getClientCreditCard() != null) {
            final ClientCreditCard creditCard = client.getClientCreditCard();
            boolean hasNumber = (creditCard.getLastFour() != null && !creditCard.getLastFour().isEmpty());
            boolean hasName = (creditCard.getCardHolder() != null && !creditCard.getCardHolder().isEmpty());
            // Expiration needs both parts, so month "12" with an empty year counts as missing and
            // the card is not valid.
            boolean hasExpiration = ((creditCard.getExpMonth() != null && !creditCard.getExpMonth().isEmpty()) &&
                    (creditCard.getExpYear() != null && !creditCard.getExpYear().isEmpty()));
            return hasNumber && hasName && hasExpiration;
        }

        return false;
    }

    /**
     * Returns the live list, which setMboTabs refills in place, so a caller holding it sees later
     * updates.
     */
    public synchronized ArrayList<MBOTab> getMboTabs() {
        return mboTabs;
    }

    /**
     * A null argument keeps the current tabs but still rewrites the stored copy; non-null tabs are
     * copied into the existing list.
     */
    public void setMboTabs(final List<MBOTab> tabs) {
        if (tabs != null) {
            mboTabs.clear();
            mboTabs.addAll(tabs);
        }

        saveMboTabs();
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show through getLocations but
     * are not saved until the next call.
     */
    public void setLocations(final ArrayList<Location> locations) {
        this.locations = locations;
        saveLocations();
    }

    public synchronized boolean isGpsSignInEnabled() {
        // enabled by default when the gym settings are missing
        final GymInfo gymInfo = getGymInfo();
        return gymInfo == null || gymInfo.getSettings() == null || !gymInfo.getSettings()
          .getDisableGPSSignIn();
    }

    public synchronized boolean isGeofenceEnabled() {
        // requires GPS sign-in and the user's geofence preference (on by default)
        final Context context = Application.getInstance().getApplicationContext();
        // Reads the default shared preferences, not "FitnessPref", using a key from the string
        // resources.
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean geoFenceEnabled = shared
          .getBoolean(context.getString(R.string.preference_key_geofence), true);
        return isGpsSignInEnabled() && geoFenceEnabled;
    }

    public synchronized List<Gym> getGyms() {
        return gyms;
    }

    /**
     * The new list is stored first, then checked against the selected gym id, then each gym's
     * favorite flag is set from favoriteLocationIds before saving; for example favorites ["b"]
     * with gyms "a" and "b" mark only "b".
     */
    public void setGyms(final ArrayList<Gym> gyms) {
        this.gyms = gyms;

        final String gymId = getGymId();
        if (gyms != null) {
            // clear the session if the selected gym is no longer in the list
            if (gymId != null && !containsGymId(gyms, gymId)) {
                // clearSession resets the gym id, location settings, gym info and locations, but
                // the new gyms list stays in place.
                clearSession();
            }

            for (final Gym gym : gyms) {
                gym.setFavorite(favoriteLocationIds.contains(gym.getId()));
            }
        }

        saveGyms();
    }

    /**
     * A serialization failure leaves locationsHex null, which removes "gymsString" from the
     * preferences.
     */
    private void saveGyms() {
        final SharedPreferences pref = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = pref.edit();
        String locationsHex = null;
        try {
            locationsHex = SerializationUtil.serializeToHex(gyms);
        } catch (IOException e) {
            // stored as null when serialization fails
        }

        editor.putString("gymsString", locationsHex);
        editor.apply();
    }

    /**
     * Preferences are written only when the id list actually changes, so repeating a call with the
     * same arguments does nothing; Gym objects already in gyms keep their old flag until the next
     * setGyms.
     */
    public void setFavoriteLocation(String gymId, boolean isFavorite) {
        final Context applicationContext = Application.getInstance().getApplicationContext();

        boolean updated = false;
        if (isFavorite) {
            if (!favoriteLocationIds.contains(gymId)) {
                favoriteLocationIds.add(gymId);
                updated = true;
            }
        } else if (favoriteLocationIds.contains(gymId)) {
            favoriteLocationIds.remove(gymId);
            updated = true;
        }

        // persist the favorite ids in App Preferences
        if (updated) {
            final SharedPreferences pref = applicationContext.getSharedPreferences("FitnessPref", 0);
            final SharedPreferences.Editor editor = pref.edit();
            String locationsHex = null;
            try {
                locationsHex = SerializationUtil.serializeToHex(favoriteLocationIds);
            } catch (IOException e) {
                // stored as null when serialization fails
            }

            editor.putString("app_favorite_locations", locationsHex);
            editor.apply();
        }
    }

    /**
     * The stored value is a JSON map from site id to a JSON string of each Token, decoded in two
     * steps; every restored token is marked with state User, and entries that decode to null are
     * skipped.
     */
    private void loadTokens() {
        final SharedPreferences shared = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        HashMap map = GsonProvider.fromJson(shared.getString("token_container", null), HashMap.class);
        tokens = new HashMap<>();
        if (map != null) {
            for (Object key : map.keySet()) {
                Token token = GsonProvider.fromJson((String) map.get(key), Token.class);
                if (token != null) {
                    token.setState(Token.TokenState.User);
                    tokens.put((String) key, token);
                }
            }
        }
    }

    /**
     * Mirrors loadTokens: each token becomes a JSON string, then the whole map is written as one
     * JSON value, so every save rewrites all tokens.
     */
    private void saveTokens() {
        final SharedPreferences shared = Application.getInstance().getApplicationContext().getSharedPreferences("FitnessPref", 0);
        final SharedPreferences.Editor editor = shared.edit();
        HashMap<String, String> map = new HashMap<>();
        for (String key : tokens.keySet()) {
            map.put(key, GsonProvider.toJson(tokens.get(key)));
        }
        editor.putString("token_container", GsonProvider.toJson(map));
        editor.apply();
    }

    /**
     * The current token is the one stored under the site id of the gym info's contact; without gym
     * info or contact it is null.
     */
    public Token getCurrentToken() {
        if (getGymInfo() != null && getGymInfo().getContact() != null) {
            return getToken(getGymInfo().getContact().getSiteid());
        }
        return null;
    }

    public Token getToken(@NonNull String siteId) {
        return tokens.get(siteId);
    }

    /**
     * Saves the whole token map on every put, so a token added here is restored by loadTokens in
     * the next process.
     */
    public void putToken(@NonNull String siteId, @NonNull Token token) {
        tokens.put(siteId, token);
        saveTokens();
    }

}

/*
 * Drives an account form whose fields are the constants of the nested CreateAccountField enum,
 * each holding its current value, visibility and validator. loadAll resets those fields and then
 * fetches locations (only when settings require a home location), liability info and the server's
 * list of required client fields; that last response may also start a referral-type fetch. Once
 * all four load flags are true, the listener receives the visible fields or an error. Values can
 * be prefilled from a Client, copied back into one, checked with validateAll and sent with
 * submitClient, which for a new account also logs in and stores a token before reporting. Because
 * enum constants are shared, every presenter instance reads and writes the same field state.
 */
package com.weldaza.fma.booking;

import timber.log.Timber;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.api.request.AddOrUpdateClientsRequest;
import com.weldaza.fma.api.request.GetClientReferralTypesRequest;
import com.weldaza.fma.api.request.GetLiabilityInfoRequest;
import com.weldaza.fma.api.request.GetLocationsRequest;
import com.weldaza.fma.api.request.GetRequiredClientFieldsRequest;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.LiabilityInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.model.views.createaccount.ValidateBoolean;
import com.weldaza.fma.model.views.createaccount.ValidateEmptyText;
import com.weldaza.fma.model.views.createaccount.ValidateNull;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.weldaza.fma.model.views.createaccount.ValidateTextPassword;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCheckbox;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldGender;
import com.weldaza.fma.views.widgets.CreateAccountFieldLength50;
import com.weldaza.fma.views.widgets.CreateAccountFieldName;
import com.weldaza.fma.views.widgets.CreateAccountFieldPhoneNumber;
import com.weldaza.fma.views.widgets.CreateAccountFieldPostalCode;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.weldaza.myfirstgym.R;
import com.galrelor.network.auth.AuthRequestManager;
import com.galrelor.domain.Token;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps at most one pending request per endpoint in the fields declared further down. Starting a
 * new request of a kind cancels the previous one of that kind.
 */
public class CreateAccountPresenter extends ApiRequest {

    /**
     * Supplies the client used for prefill and for updates, and receives the saved client and the
     * login token.
     */
    private GymSessionManager sessionManager;
    /**
     * The error and submit paths check this for null before calling it.
     */
    private CreateAccountListener listener;
    /**
     * When true, the two password fields are shown and the entered e-mail is also sent as the
     * Username parameter.
     */
    private boolean usernameIsEmail;

    /**
     * Uses false for usernameIsEmail, so resetFields hides Password and ConfirmPassword.
     */
    public CreateAccountPresenter(GymSessionManager sessionManager, CreateAccountListener listener) {
        this(sessionManager, false, listener);
    }

    /**
     * Calls resetFields, so constructing a presenter clears the values and visibility of the
     * shared enum constants, including any left by an earlier instance.
     */
    public CreateAccountPresenter(GymSessionManager sessionManager, boolean usernameIsEmail, CreateAccountListener listener) {
        this.sessionManager = sessionManager;
        this.listener = listener;
        this.usernameIsEmail = usernameIsEmail;
        resetFields();
    }

    @Override
    public void cancelRequests() {
        if (requiredFieldsRequest != null) {
            requiredFieldsRequest.cancel();
            requiredFieldsRequest = null;
        }
        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
            addOrUpdateRequest = null;
        }
        if (referralTypesRequest != null) {
            referralTypesRequest.cancel();
            referralTypesRequest = null;
        }
        if (locationsRequest != null) {
            locationsRequest.cancel();
            locationsRequest = null;
        }
        if (liabilityRequest != null) {
            liabilityRequest.cancel();
            liabilityRequest = null;
        }
    }

    /**
     * Clears the four load flags so checkLoaded waits for fresh responses, and restores each
     * field's value and default visibility. EmailOptIn gets the text "false" rather than an empty
     * string; prefillFields treats both as unset.
     */
    private void resetFields() {
        referralTypesLoaded = false;
        locationsLoaded = false;
        liabilityLoaded = false;
        requiredFieldsLoaded = false;

        for (CreateAccountField field : CreateAccountField.values()) {
            if (CreateAccountField.EmailOptIn.equals(field)) {
                field.info.setValue(String.valueOf(false));
            }
            else {
                field.info.setValue("");
            }
            field.setVisible(field.isDefaultVisible());
        }

        // Overrides the default visibility of true for both password fields, so they appear only
        // when the e-mail doubles as the username.
        CreateAccountField.Password.setVisible(usernameIsEmail);
        CreateAccountField.Password.info.setValue("");
        CreateAccountField.ConfirmPassword.setVisible(usernameIsEmail);
        CreateAccountField.ConfirmPassword.info.setValue("");
    }

    /**
     * With no client in the session, a blank Client is used, so prefillFields still runs and each
     * field takes whatever the blank client's getters return.
     */
    public void prefillFromSession() {
        Client client = sessionManager.getClient();
        if (client == null) {
            client = new Client();
        }
        prefillFields(client);
    }

    /**
     * Writes client values only into fields that are still unset, so text the user already entered
     * survives. For example, FirstName "Ana" is kept, while EmailOptIn still holding "false" is
     * replaced by the client's opt-in, lowercased from "True" to "true". A null client changes
     * nothing.
     */
    public void prefillFields(Client client) {
        if (client != null) {
            for (CreateAccountField field : CreateAccountField.values()) {
                // A value of exactly "false" counts as unset. This lets EmailOptIn and
                // LiabilityRelease, which resetFields and this method set to "false", take the
                // client's value. The test applies to every field, not just those two.
                if (TextUtils.isEmpty(field.getInfo().getValue()) || field.getInfo().getValue().equals(String.valueOf(false))) {
                    switch (field) {
                        case EmailOptIn:
                            // A null opt-in falls back to "false", so the field keeps the same
                            // unset marker.
                            field.getInfo().setValue(client.getEmailOptIn() != null ? client.getEmailOptIn().toLowerCase() : String.valueOf(false));
                            break;
                        case Email:
                            field.getInfo().setValue(client.getEmail());
                            break;
                        case FirstName:
                            field.getInfo().setValue(client.getFirstName());
                            break;
                        case MiddleName:
                            field.getInfo().setValue(client.getMiddleName());
                            break;
                        case LastName:
                            field.getInfo().setValue(client.getLastName());
                            break;
                        case Gender:
                            // Gender is stored lowercased. A null gender leaves the field
                            // untouched.
                            if (client.getGender() != null) {
                                field.getInfo().setValue(client.getGender().toLowerCase());
                            }
                            break;
                        case AddressLine1:
                            field.getInfo().setValue(client.getAddressLine1());
                            break;
                        case Country:
                            field.getInfo().setValue(client.getCountry());
                            break;
                        case City:
                            field.getInfo().setValue(client.getCity());
                            break;
                        case State:
                            field.getInfo().setValue(client.getState());
                            break;
                        case PostalCode:
                            field.getInfo().setValue(client.getPostalCode());
                            break;
                        case MobilePhone:
                            field.getInfo().setValue(client.getMobilePhone());
                            break;
                        case HomePhone:
                            field.getInfo().setValue(client.getHomePhone());
                            break;
                        case WorkPhone:
                            field.getInfo().setValue(client.getWorkPhone());
                            break;
                        case BirthDate:
                            if (client.getBirthDate() != null) {
                                // Uses the same yyyy-MM-dd pattern in Locale.US that copyToClient
                                // parses, so a prefilled birth date can be copied back unchanged.
                                SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                String birthDateString = formatFrom.format(client.getBirthDate());
                                field.getInfo().setValue(birthDateString);
                            }
                            break;
                        case ReferredBy:
                            field.getInfo().setValue(client.getReferredBy());
                            break;
                        case EmergencyContactInfoName:
                            field.getInfo().setValue(client.getEmergencyContactInfoName());
                            break;
                        case EmergencyContactInfoRelationship:
                            field.getInfo().setValue(client.getEmergencyContactInfoRelationship());
                            break;
                        case EmergencyContactInfoPhone:
                            field.getInfo().setValue(client.getEmergencyContactInfoPhone());
                            break;
                        case HomeLocation:
                            // The home location is kept as its numeric id in text form. A missing
                            // location or id gives a null value.
                            Integer homeLocationId = client.getHomeLocation() != null ? client.getHomeLocation().getId() : null;
                            field.getInfo().setValue(homeLocationId != null ? String.valueOf(homeLocationId) : null);
                            break;
                        case LiabilityRelease:
                            // Boolean.toString yields "true" or "false"; a null release falls back
                            // to "false".
                            field.getInfo().setValue(client.getLiabilityRelease() != null ? client.getLiabilityRelease().toString() : String.valueOf(false));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Copies every non-empty field into the given client, visible or not, and leaves the client's
     * other properties as they were. Returns the same instance, or null when client is null.
     */
    public Client copyToClient(Client client) {
        if (client == null) {
            return null;
        }
        
        for (CreateAccountField field : CreateAccountField.values()) {
            // When the server listed State as required and its value is null, the client's state
            // becomes an empty string. A non-null, non-empty value then overwrites it in the
            // switch below. An empty-string value does not trigger this step.
            if (stateRequired && field.equals(CreateAccountField.State) && field.getInfo().getValue() == null) {
                client.setState("");
            }
            // Null and empty values are skipped, so clearing a field on the form never blanks a
            // value the client already holds.
            if (field.getInfo().getValue() != null && !"".equals(field.getInfo().getValue())) {
                switch (field) {
                    case EmailOptIn:
                        // Sent as text, so an untouched checkbox gives "false".
                        client.setEmailOptIn(field.getInfo().getValue());
                        break;
                    case Email:
                        client.setEmail(field.getInfo().getValue());
                        break;
                    case FirstName:
                        client.setFirstName(field.getInfo().getValue());
                        break;
                    case MiddleName:
                        client.setMiddleName(field.getInfo().getValue());
                        break;
                    case LastName:
                        client.setLastName(field.getInfo().getValue());
                        break;
                    case Gender:
                        client.setGender(field.getInfo().getValue());
                        break;
                    case AddressLine1:
                        client.setAddressLine1(field.getInfo().getValue());
                        break;
                    case Country:
                        client.setCountry(field.getInfo().getValue());
                        break;
                    case City:
                        client.setCity(field.getInfo().getValue());
                        break;
                    case State:
                        client.setState(field.getInfo().getValue());
                        break;
                    case PostalCode:
                        client.setPostalCode(field.getInfo().getValue());
                        break;
                    case MobilePhone:
                        client.setMobilePhone(field.getInfo().getValue());
                        break;
                    case HomePhone:
                        client.setHomePhone(field.getInfo().getValue());
                        break;
                    case WorkPhone:
                        client.setWorkPhone(field.getInfo().getValue());
                        break;
                    case BirthDate:
                        // A date that does not match yyyy-MM-dd is logged, and the client's birth
                        // date is left as it was.
                        try {
                            SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            Date birthDate = formatFrom.parse(field.getInfo().getValue());
                            client.setBirthDate(birthDate);
                        } catch (ParseException e) {
                            Timber.w("Failed to parse birthdate");
                        }

                        break;
                    case ReferredBy:
                        client.setReferredBy(field.getInfo().getValue());
                        break;
                    case EmergencyContactInfoName:
                        client.setEmergencyContactInfoName(field.getInfo().getValue());
                        break;
                    case EmergencyContactInfoRelationship:
                        client.setEmergencyContactInfoRelationship(field.getInfo().getValue());
                        break;
                    case EmergencyContactInfoPhone:
                        client.setEmergencyContactInfoPhone(field.getInfo().getValue());
                        break;
                    case HomeLocation:
                        // The client receives a new Location that carries only the id.
                        // Integer.valueOf throws NumberFormatException for non-numeric text, and
                        // nothing here catches it.
                        Location homeLocation = new Location();
                        homeLocation.setId(Integer.valueOf(field.getInfo().getValue()));
                        client.setHomeLocation(homeLocation);
                        break;
                    case LiabilityRelease:
                        // Boolean.valueOf is true only for "true" in any letter case; any other
                        // text gives false.
                        client.setLiabilityRelease(Boolean.valueOf(field.getInfo().getValue()));
                        break;
                }
            }
        }
        return client;
    }

    /**
     * resetFields runs first, so values prefilled before this call are wiped. Prefill afterwards
     * to keep them. Referral types are not requested here; loadRequiredFields starts that request
     * when needed.
     */
    public void loadAll() {
        resetFields();
        loadLocations();
        loadLiabilityInfo();
        loadRequiredFields();
    }

    private void loadLocations() {
        // When no home location is required, no request is sent and the flag is set at once, so
        // isLoaded does not wait on locations.
        if (AppSettings.homeLocationRequired) {
            locationsLoaded = false;
            if (locationsRequest != null) {
                locationsRequest.cancel();
            }
            locationsRequest = new GetLocationsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clears the list on failure so stale locations from an earlier load are not
                    // kept.
                    locations.clear();
                    handleError(error);
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleLocations((GetLocationsResponse) response);
                }

                public void handleLocations(GetLocationsResponse response) {
                    locations.clear();
                    locations.addAll(response.getLocations());
                    // The guard makes checkLoaded run once per load, even if this handler is
                    // reached again before the next resetFields.
                    if (!locationsLoaded) {
                        locationsLoaded = true;
                        checkLoaded();
                    }
                }
            });
            locationsRequest.send();
        } else {
            locationsLoaded = true;
        }
    }

    /**
     * Called only from the required-fields handler when the server lists ReferredBy.
     */
    private void loadReferralTypes() {
        if (referralTypesRequest != null) {
            referralTypesRequest.cancel();
        }
        referralTypesRequest = new GetClientReferralTypesRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Empties the list so that finishLoading, if it were reached, would treat
                // ReferredBy as having no choices.
                referralTypes.clear();
                handleError(error);
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleReferralTypes((GetClientReferralTypesResponse) response);
            }

            public void handleReferralTypes(GetClientReferralTypesResponse response) {
                referralTypes.clear();
                referralTypes.addAll(response.getClientReferralTypes());
                // Same one-time guard as for locations.
                if (!referralTypesLoaded) {
                    referralTypesLoaded = true;
                    checkLoaded();
                }
            }
        });
        referralTypesRequest.send();
    }

    private void loadLiabilityInfo() {
        if (liabilityRequest != null) {
            liabilityRequest.cancel();
        }
        liabilityRequest = new GetLiabilityInfoRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null value here makes finishLoading report a failure.
                liabilityInfo = null;
                handleError(error);
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleLiabilityInfo((GetLiabilityInfoResponse) response);
            }

            // Shows LiabilityRelease when the release is enabled; otherwise the field keeps its
            // reset default of hidden. Unlike the other handlers, this one sets its flag and calls
            // checkLoaded with no guard.
            public void handleLiabilityInfo(GetLiabilityInfoResponse response) {
                liabilityInfo = response.getLiabilityInfo();
                if (liabilityInfo.isEnabled()) {
                    CreateAccountField.LiabilityRelease.setVisible(true);
                }
                liabilityLoaded = true;
                checkLoaded();
            }
        });
        liabilityRequest.send();
    }

    /**
     * Receives the names of the fields the server requires and maps each known name onto the
     * visibility of one or more constants.
     */
    private void loadRequiredFields() {
        if (requiredFieldsRequest != null) {
            requiredFieldsRequest.cancel();
        }
        requiredFieldsRequest = new GetRequiredClientFieldsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleRequiredFields((GetRequiredClientFieldsResponse) response);
            }

            // Unknown names are ignored. This handler only ever shows fields and never hides one,
            // so fields visible by default, such as FirstName or Email, stay visible.
            public void handleRequiredFields(GetRequiredClientFieldsResponse response) {
                boolean referralTypesRequired = false;
                for (String fieldName : response.getRequiredClientFields()) {
                    if ("AddressLine1".equals(fieldName)) {
                        CreateAccountField.AddressLine1.setVisible(true);
                    }
                    else if ("State".equals(fieldName)) {
                        // copyToClient reads this flag. resetFields does not clear it, so it stays
                        // true for the life of this presenter.
                        stateRequired = true;
                        CreateAccountField.State.setVisible(true);
                    }
                    else if ("City".equals(fieldName)) {
                        CreateAccountField.City.setVisible(true);
                    }
                    else if ("PostalCode".equals(fieldName)) {
                        CreateAccountField.PostalCode.setVisible(true);
                    }
                    else if ("HomePhone".equals(fieldName)) {
                        CreateAccountField.HomePhone.setVisible(true);
                    }
                    else if ("MiddleName".equals(fieldName)) {
                        CreateAccountField.MiddleName.setVisible(true);
                    }
                    else if ("BirthDate".equals(fieldName)) {
                        CreateAccountField.BirthDate.setVisible(true);
                    }
                    else if ("MobilePhone".equals(fieldName)) {
                        CreateAccountField.MobilePhone.setVisible(true);
                    }
                    else if ("WorkPhone".equals(fieldName)) {
                        CreateAccountField.WorkPhone.setVisible(true);
                    }
                    else if ("EmergContact".equals(fieldName)) {
                        CreateAccountField.EmergencyContactInfoName.setVisible(true);
                        CreateAccountField.EmergencyContactInfoPhone.setVisible(true);
                        CreateAccountField.EmergencyContactInfoRelationship.setVisible(true);
                    }
                    else if ("IsMale".equals(fieldName)) {
                        CreateAccountField.Gender.setVisible(true);
                    }
                    else if ("ReferredBy".equals(fieldName)) {
                        CreateAccountField.ReferredBy.setVisible(true);
                        // If ReferredBy appears twice, loadReferralTypes cancels the first request
                        // and sends a new one.
                        referralTypesRequired = true;
                        loadReferralTypes();
                    }
                }
                // Referral types are only fetched when the ReferredBy field is required
                if (!referralTypesRequired) {
                    // Cancels a referral request still pending from an earlier load, then marks
                    // referral types loaded so that isLoaded can become true.
                    if (referralTypesRequest != null) {
                        referralTypesRequest.cancel();
                    }
                    referralTypesLoaded = true;
                }
                // requiredFieldsLoaded is still false at this point, so isLoaded is false and this
                // branch runs. checkLoaded then finishes only if locations, liability and referral
                // types are already in. If ReferredBy was listed, the referral request has just
                // started, so finishing waits for its handler.
                if (!isLoaded()) {
                    requiredFieldsLoaded = true;
                    checkLoaded();
                }
            }
        });
        requiredFieldsRequest.send();
    }

    /**
     * Used by every load error and by finishLoading. A null error is replaced with the generic
     * network-operation message from the app's string resources. With no listener, the requests
     * are still cancelled.
     */
    private void handleError(Exception error) {
        cancelRequests();
        if (listener != null) {
            if (error == null) {
                error = new Exception(Application.getInstance().getString(R.string.network_operation_error));
            }
            listener.onError(error);
        }
    }

    /**
     * Synchronized because the four flags are plain fields written from separate response
     * callbacks.
     */
    private synchronized boolean isLoaded() {
        return referralTypesLoaded && requiredFieldsLoaded && liabilityLoaded && locationsLoaded;
    }

    /**
     * Each handler calls this after setting its flag, so only the last source to arrive finishes
     * the load. For example, if liability, locations and required fields come in first, the
     * referral-types handler triggers finishLoading.
     */
    private void checkLoaded() {
        if (isLoaded()) {
            finishLoading();
        }
    }

    /**
     * Loading counts as failed when ReferredBy is shown but no referral types were received, or
     * when no liability info was stored. Either case goes through handleError with the generic
     * message.
     */
    private void finishLoading() {
        if ((CreateAccountField.ReferredBy.isVisible() && referralTypes.isEmpty()) || liabilityInfo == null) {
            handleError(null);
        } else {
            listener.onRequiredFieldsReady(getVisibleFields());
        }
    }

    /**
     * Lists visible fields in enum declaration order, which is the order the listener receives
     * them in.
     */
    private List<CreateAccountField> getVisibleFields() {
        List<CreateAccountField> visibleFields = new ArrayList<>();
        for (CreateAccountField field : CreateAccountField.values()) {
            if (field.isVisible()) {
                visibleFields.add(field);
            }
        }
        return visibleFields;
    }

    /**
     * Null until a liability response arrives, and set back to null after a failed liability
     * request.
     */
    public LiabilityInfo getLiabilityInfo() {
        return liabilityInfo;
    }

    /**
     * Returns the live list, which later responses clear and refill in place.
     */
    public List<String> getReferralTypes() {
        return referralTypes;
    }

    /**
     * Returns the live list, which is refilled in place like the referral types.
     */
    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Pending request per endpoint, or null when there is none; cancelRequests and the submit
     * error path reset them.
     */
    private GetClientReferralTypesRequest referralTypesRequest;
    private GetRequiredClientFieldsRequest requiredFieldsRequest;
    private GetLocationsRequest locationsRequest;
    private AddOrUpdateClientsRequest addOrUpdateRequest;
    private GetLiabilityInfoRequest liabilityRequest;
    /**
     * Set when the server lists State as required; copyToClient uses it to send an empty state
     * instead of none.
     */
    private boolean stateRequired = false;

    /**
     * One flag per data source; isLoaded needs all four before finishLoading runs.
     */
    private boolean referralTypesLoaded = false;
    private boolean requiredFieldsLoaded = false;
    private boolean liabilityLoaded = false;
    private boolean locationsLoaded = false;

    /**
     * Filled by the response handlers and handed out directly by the getters.
     */
    private List<String> referralTypes = new ArrayList<>();
    private List<Location> locations = new ArrayList<>();

    /**
     * Set from the liability response; a null value blocks a successful load.
     */
    private LiabilityInfo liabilityInfo;

    /**
     * Load results go to onError or onRequiredFieldsReady; submit results go to onClientSaved or
     * onSubmitError.
     */
    public interface CreateAccountListener {

        /**
         * Receives load failures, including the generic error built when a load yields no usable
         * data.
         */
        void onError(Exception e);

        /**
         * Receives the visible fields in declaration order once every data source has loaded.
         */
        void onRequiredFieldsReady(List<CreateAccountField> visibleFields);

        /**
         * Receives the add-or-update response after a refused save, after an update, or after a
         * new account's login token has been stored.
         */
        void onClientSaved(AddOrUpdateClientResponse addOrUpdateClientResponse);

        /**
         * Receives a failed save request or a failed login after a new account was saved.
         */
        void onSubmitError(Exception e);
    }

    /**
     * Uses &= rather than &&, so every visible field's validator runs even after one fails. For
     * example, with fields valid, invalid, valid, all three are checked and the result is false.
     */
    public boolean validateAll() {
        boolean valid = true;
        for (CreateAccountField field : getVisibleFields()) {
            valid &= field.isValid();
        }
        return valid;
    }

    /**
     * Submits as a new client, so no existing session client is passed and a successful save is
     * followed by a login.
     */
    public void submit() {
        submitClient(false);
    }

    /**
     * Cancels any earlier submit, then builds parameters from visible fields only, keyed by each
     * field's parameter name, which is the enum constant's name. Values may be null.
     */
    public void submitClient(final boolean updateExisting) {

        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
        }

        Map<String, String> clientParams = new HashMap<>();
        for (CreateAccountField field : getVisibleFields()) {
            CreateAccountFieldInfo info = field.getInfo();
            clientParams.put(info.getParameterName(), info.getValue());
        }

        // The e-mail doubles as the username; the confirmation field is not sent
        if (usernameIsEmail) {
            clientParams.put("Username", CreateAccountField.Email.info.getValue());
            clientParams.remove(CreateAccountField.ConfirmPassword.info.getParameterName());
        }

        // Only an update passes the session client along; a new account passes null.
        Client existingClient = updateExisting ? sessionManager.getClient() : null;

        addOrUpdateRequest = new AddOrUpdateClientsRequest(existingClient, clientParams, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared so the next submit has no finished request to cancel.
                addOrUpdateRequest = null;
                if (listener != null) {
                    listener.onSubmitError(error);
                }
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSubmitResponse((AddOrUpdateClientResponse) response);
            }

            public void handleSubmitResponse(final AddOrUpdateClientResponse response) {
                Client client = response.getClient();

                if (response.isSuccess()) {
                    // On success the returned client replaces the session client, and the entered
                    // e-mail is passed to setLocationCode.
                    sessionManager.setClient(client);
                    sessionManager.setLocationCode(CreateAccountField.Email.getInfo().getValue());
                }

                addOrUpdateRequest = null;

                // Captured as finals for the login callbacks; these values are read from the
                // shared enum after the save response arrives.
                final String email = CreateAccountField.Email.getInfo().getValue();
                final String password = CreateAccountField.Password.getInfo().getValue();
                final String siteid = GymSessionManager.getInstance().getContact().getSiteid();

                // An update or a refusal reports at once. A new account is first logged in with the
                // entered e-mail, password and site id, and reports only after a token has been
                // stored.
                if (updateExisting || !response.isSuccess()) {
                    if (listener != null) {
                        listener.onClientSaved(response);
                    }
                } else {
                    AuthRequestManager.getInstance().getTokenService().requestLoginToken(email,
                            password,
                            siteid,
                            new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    handleToken((Token) response);
                                }

                                public void handleToken(Token token) {
                                    // The token is stored per site id in the session and also in
                                    // TokenManager before the listener is told.
                                    GymSessionManager.getInstance().putToken(siteid, token);
                                    TokenManager.setToken(token);

                                    if (listener != null) {
                                        // response here is the enclosing add-or-update response,
                                        // not the token, so the listener receives the save result.
                                        listener.onClientSaved(response);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed login clears the session client stored above, even
                                    // though the save succeeded, and the listener gets
                                    // onSubmitError instead of onClientSaved.
                                    GymSessionManager.getInstance().setClient(null);

                                    if (listener != null) {
                                        listener.onSubmitError(error);
                                    }
                                }
                            });
                }
            }
        });
        addOrUpdateRequest.send();
    }

    /**
     * Each constant is one form field with label and hint string ids (the same id for both here),
     * a widget class, a default visibility, an optional input type, a validator and an
     * error-message id. Constants are created once per process, so their value and visibility are
     * shared by every presenter.
     */
    public enum CreateAccountField {
        FirstName(
                R.string.create_account_label_first_name,
                R.string.create_account_label_first_name,
                CreateAccountFieldName.class,
                true),
        MiddleName(
                R.string.create_account_label_middle_name,
                R.string.create_account_label_middle_name,
                CreateAccountFieldName.class,
                false),
        LastName(
                R.string.create_account_label_last_name,
                R.string.create_account_label_last_name,
                CreateAccountFieldName.class,
                true),
        /**
         * Uses an e-mail validator and its own error message instead of the label id.
         */
        Email(
                R.string.create_account_label_email,
                R.string.create_account_label_email,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                true,
                new ValidateTextEmail(), R.string.create_account_email_validation_error),
        /**
         * Declared visible, but resetFields overrides that with usernameIsEmail.
         */
        Password(
                R.string.create_account_label_password,
                R.string.create_account_label_password,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                true),
        /**
         * The validator compares against the Password field's info. Password.getInfo() can be used
         * here because Password is declared earlier, and enum constants are built in declaration
         * order.
         */
        ConfirmPassword(
                R.string.create_account_label_confirmpassword,
                R.string.create_account_label_confirmpassword,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                true,
                new ValidateTextPassword(Password.getInfo()),
                R.string.create_account_password_validation_error),
        /**
         * Visible by default and checked with ValidateNull; its value starts as "false" after
         * resetFields.
         */
        EmailOptIn(
                R.string.create_account_label_email_optin,
                R.string.create_account_label_email_optin,
                CreateAccountFieldCheckbox.class,
                true,
                new ValidateNull()),
        /**
         * Default visibility comes from AppSettings.homeLocationRequired as read when the enum
         * class is initialised.
         */
        HomeLocation(
                R.string.create_account_label_homelocation,
                R.string.create_account_label_homelocation,
                CreateAccountFieldSpinner.class,
                AppSettings.homeLocationRequired),
        Gender(
                R.string.create_account_label_gender,
                R.string.create_account_label_gender,
                CreateAccountFieldGender.class,
                false),
        AddressLine1(
                R.string.create_account_label_address_line1,
                R.string.create_account_label_address_line1,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                false),
        City(
                R.string.create_account_label_city,
                R.string.create_account_label_city,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                false),
        State(
                R.string.create_account_label_state,
                R.string.create_account_label_state,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        Country(
                R.string.create_account_label_country,
                R.string.create_account_label_country,
                CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                true),
        PostalCode(
                R.string.create_account_label_postal_code,
                R.string.create_account_label_postal_code,
                CreateAccountFieldPostalCode.class,
                false),
        MobilePhone(
                R.string.create_account_label_mobile_phone,
                R.string.create_account_label_mobile_phone,
                CreateAccountFieldPhoneNumber.class,
                false),
        HomePhone(
                R.string.create_account_label_home_phone,
                R.string.create_account_label_home_phone,
                CreateAccountFieldPhoneNumber.class,
                false),
        WorkPhone(
                R.string.create_account_label_work_phone,
                R.string.create_account_label_work_phone,
                CreateAccountFieldPhoneNumber.class,
                false),
        /**
         * Hidden unless the server lists BirthDate. It uses a birth-date validator whose error
         * text falls back to the label id.
         */
        BirthDate(
                R.string.create_account_label_birth_date,
                R.string.create_account_label_birth_date,
                CreateAccountFieldDate.class,
                false,
                new ValidateBirthDate()),
        ReferredBy(
                R.string.create_account_label_referred_by,
                R.string.create_account_label_referred_by,
                CreateAccountFieldSpinner.class,
                false),
        EmergencyContactInfoName(
                R.string.create_account_label_emergency_contact_info_name,
                R.string.create_account_label_emergency_contact_info_name,
                CreateAccountFieldLength50.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        EmergencyContactInfoRelationship(R.string.create_account_label_emergency_contact_info_relationship,
                R.string.create_account_label_emergency_contact_info_relationship,
                CreateAccountFieldLength50.class,
                false),
        EmergencyContactInfoPhone(R.string.create_account_label_emergency_contact_info_phone,
                R.string.create_account_label_emergency_contact_info_phone,
                CreateAccountFieldPhoneNumber.class,
                false),
        /**
         * Hidden until liability info reports the release as enabled, and validated with
         * ValidateBoolean.
         */
        LiabilityRelease(R.string.create_account_label_liability_release,
                R.string.create_account_label_liability_release,
                CreateAccountFieldAgreeText.class,
                false,
                new ValidateBoolean());

        /**
         * Instantiated through its Context constructor in createView.
         */
        private Class<? extends CreateAccountFieldView<?>> viewClass;

        /**
         * -1 means no input type; createView applies the type only when it is zero or more.
         */
        private int inputType = -1;
        /**
         * Holds the value, label, hint and parameter name; createView hands this same object to
         * the widget.
         */
        private CreateAccountFieldInfo info;
        private boolean visible;
        private boolean flagged;
        /**
         * Defaults to ValidateEmptyText unless a constructor supplies another validator.
         */
        private ValidateField<CreateAccountFieldInfo> validator;
        /**
         * Defaults to the label id unless an explicit error-text id is given.
         */
        private int validationErrorId;
        /**
         * Kept apart from visible so resetFields can restore the starting visibility after the
         * server has changed it.
         */
        private boolean defaultVisible;

        /**
         * Base constructor that every other constructor chains to. It sets the parameter name to
         * the constant's name, the empty-text validator and the label as error id.
         */
        private CreateAccountField(int labelTextId,
                                   int hintTextId,
                                   Class<? extends CreateAccountFieldView<?>> viewClass,
                                   boolean visible) {
            this.visible = visible;
            this.defaultVisible = visible;
            this.viewClass = viewClass;
            info = new CreateAccountFieldInfo();
            info.setHint(hintTextId);
            info.setLabel(labelTextId);
            info.setParameterName(name());
            validator = new ValidateEmptyText();
            validationErrorId = labelTextId;
        }

        /**
         * Adds an input type for text widgets.
         */
        private CreateAccountField(int labelTextId,
                                   int hintTextId,
                                   Class<? extends CreateAccountFieldText> viewClass,
                                   int inputType,
                                   boolean visible) {
            this(labelTextId, hintTextId, viewClass, visible);
            this.inputType = inputType;
        }

        /**
         * Adds a custom validator on top of the input-type constructor.
         */
        private CreateAccountField(int labelTextId,
                                   int hintTextId,
                                   Class<CreateAccountFieldText> viewClass,
                                   int inputType,
                                   boolean visible,
                                   ValidateField<CreateAccountFieldInfo> validator) {
            this(labelTextId, hintTextId, viewClass, inputType, visible);
            this.validator = validator;
        }

        /**
         * Adds a custom validator for widgets without an input type.
         */
        private CreateAccountField(int labelTextId,
                                   int hintTextId,
                                   Class<? extends CreateAccountFieldView<?>> viewClass,
                                   boolean visible,
                                   ValidateField<CreateAccountFieldInfo> validator) {
            this(labelTextId, hintTextId, viewClass, visible);
            this.validator = validator;
        }

        /**
         * Adds an error-text id used instead of the label.
         */
        private CreateAccountField(int labelTextId,
                                   int hintTextId,
                                   Class<CreateAccountFieldText> viewClass,
                                   int inputType,
                                   boolean visible,
                                   ValidateField<CreateAccountFieldInfo> validator,
                                   int invalidErrorText) {
            this(labelTextId, hintTextId, viewClass, inputType, visible, validator);
            this.validationErrorId = invalidErrorText;
        }

        public int getValidationErrorId() {
            return validationErrorId;
        }

        /**
         * Builds the widget reflectively; if the class lacks a public Context constructor or
         * construction fails, the stack trace is printed and null is returned. The value is read
         * before setInfo and written to the widget last, and the tag is set to this constant so a
         * caller can map a view back to its field.
         */
        public View createView(Context context) {
            String currentValue = info.getValue();
            CreateAccountFieldView view = null;

            if (viewClass != null) {
                try {
                    Constructor<? extends CreateAccountFieldView<?>> constructor = viewClass.getConstructor(Context.class);
                    view = constructor.newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    view = null;
                }
            }

            if (view != null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.setInfo(info);
                // Input types apply only to text widgets whose constant supplied one.
                if (view instanceof CreateAccountFieldText && inputType >= 0) {
                    ((CreateAccountFieldText) view).setInputType(inputType);
                }
                view.setTag(this);
                view.setWidgetValue(currentValue);
            }
            return view;
        }

        public CreateAccountFieldInfo getInfo() {
            return info;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isFlagged() {
            return flagged;
        }

        /**
         * Delegates to the field's validator with its shared info object.
         */
        public boolean isValid() {
            return validator.validate(info);
        }

        public boolean isDefaultVisible() {
            return defaultVisible;
        }
    }
}

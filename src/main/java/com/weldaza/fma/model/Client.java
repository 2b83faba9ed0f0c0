/*
 * Holds a studio member's profile, contact, emergency-contact, billing and account data as a
 * serializable bean that can also be passed between Android components as a Parcelable. setClient
 * copies every field from another Client into this one, so code that already holds this instance
 * sees the new values without swapping references. Parcel transfer reuses Java serialization, so
 * the nested Location, ClientCreditCard, Date and message list travel with the client and arrive
 * as new copies.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A member of the studio (a client of the booking site).
 */
public class Client implements Serializable, Parcelable {

    /**
     * Unlike the Integer ids in ClassSchedule and ClassDescription, this id is a String.
     */
    private String id;
    private String siteid;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String emailOptIn;
    private String addressLine1;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    private Date birthDate;
    private String gender;
    private String referredBy;
    private String emergencyContactInfoName;
    private String emergencyContactInfoPhone;
    private String emergencyContactInfoRelationship;
    private Location homeLocation;
    private ClientCreditCard clientCreditCard;
    /**
     * Starts at 0.0, so a new client reads a zero balance rather than null;
     * setAccountBalance(null) or setClient can still make it null.
     */
    private Double accountBalance = 0.0;
    private String photoURL;
    /**
     * Primitive, so it defaults to false and can never be null.
     */
    private boolean inactive;
    /**
     * Boxed and left null until set, so callers that unbox it must check for null first.
     */
    private Boolean liabilityRelease;
    /**
     * Starts as an empty list, so getMessages on a fresh instance is not null; setMessages or
     * setClient can replace it with null or with a list shared with another object.
     */
    private List<String> messages = new ArrayList<>();

    /**
     * Takes over every field of the given client, so holders of this instance see the new data.
     */
    public void setClient(Client other) {
        // The copy is shallow: a null other throws at this first line, and Dates, Location, card
        // and list are shared by reference with other afterwards.
        id = other.id;
        siteid = other.siteid;
        firstName = other.firstName;
        middleName = other.middleName;
        lastName = other.lastName;
        email = other.email;
        emailOptIn = other.emailOptIn;
        addressLine1 = other.addressLine1;
        city = other.city;
        state = other.state;
        postalCode = other.postalCode;
        country = other.country;
        mobilePhone = other.mobilePhone;
        homePhone = other.homePhone;
        workPhone = other.workPhone;
        birthDate = other.birthDate;
        gender = other.gender;
        referredBy = other.referredBy;
        emergencyContactInfoName = other.emergencyContactInfoName;
        emergencyContactInfoPhone = other.emergencyContactInfoPhone;
        emergencyContactInfoRelationship = other.emergencyContactInfoRelationship;
        homeLocation = other.homeLocation;
        clientCreditCard = other.clientCreditCard;
        // Copies other's balance as it is, so a null there replaces the 0.0 default.
        accountBalance = other.accountBalance;
        photoURL = other.photoURL;
        inactive = other.inactive;
        liabilityRelease = other.liabilityRelease;
        // The list itself is shared, not copied, so adding a message through either client changes
        // both.
        messages = other.messages;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailOptIn() {
        return emailOptIn;
    }

    public void setEmailOptIn(String emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public String getEmergencyContactInfoName() {
        return emergencyContactInfoName;
    }

    public void setEmergencyContactInfoName(String emergencyContactInfoName) {
        this.emergencyContactInfoName = emergencyContactInfoName;
    }

    public String getEmergencyContactInfoPhone() {
        return emergencyContactInfoPhone;
    }

    public void setEmergencyContactInfoPhone(String emergencyContactInfoPhone) {
        this.emergencyContactInfoPhone = emergencyContactInfoPhone;
    }

    public String getEmergencyContactInfoRelationship() {
        return emergencyContactInfoRelationship;
    }

    public void setEmergencyContactInfoRelationship(String emergencyContactInfoRelationship) {
        this.emergencyContactInfoRelationship = emergencyContactInfoRelationship;
    }

    public Location getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(Location homeLocation) {
        this.homeLocation = homeLocation;
    }

    public ClientCreditCard getClientCreditCard() {
        return clientCreditCard;
    }

    public void setClientCreditCard(ClientCreditCard clientCreditCard) {
        this.clientCreditCard = clientCreditCard;
    }

    public Double getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    /**
     * Uses the get prefix instead of is, so bean-style code that maps properties by name will see
     * a property called inactive.
     */
    public boolean getInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public Boolean getLiabilityRelease() {
        return liabilityRelease;
    }

    public void setLiabilityRelease(Boolean liabilityRelease) {
        this.liabilityRelease = liabilityRelease;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole client is written with Java serialization; a non-serializable object reachable
        // from it, such as the home Location or card, would make this write fail.
        dest.writeSerializable(this);
    }

    /**
     * Android finds this public static final CREATOR field by name when it rebuilds a Client from
     * a Parcel.
     */
    public static final Creator<Client> CREATOR = new Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            // Each read returns a new deserialized Client, separate from the instance that was
            // written.
            return (Client) in.readSerializable();
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}

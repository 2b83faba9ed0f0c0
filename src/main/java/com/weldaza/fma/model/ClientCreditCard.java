/*
 * Holds a client's card details as strings and passes them between Android components through Java
 * serialization wrapped as a Parcelable. hasValidFields is the only logic; it checks that the
 * number and expiry fields are present before a stored card is offered for use.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.fma.util.StringUtils;

import java.io.Serializable;

/**
 * A card stored for the client; lastFour holds the full number when a new card is entered.
 */
public class ClientCreditCard implements Serializable, Parcelable {

    private String cardType;
    private String lastFour;
    private String cardHolder;
    private String address;
    private String city;
    private String state;
    private String postalCode;
    /**
     * Month and year stay as strings and are never parsed here, so nothing checks that the month
     * is in range 1 to 12 or that the date has not passed.
     */
    private String expMonth;
    private String expYear;

    /**
     * A stored card can be used when its number and expiry date are known.
     */
    public boolean hasValidFields() {
        // Only presence is checked: cardType, cardHolder and the address fields are ignored.
        // Example: lastFour "1234", expMonth "07" and expYear null give false because the year is
        // missing.
        return !StringUtils.isBlank(lastFour) && !StringUtils.isBlank(expMonth) && !StringUtils.isBlank(expYear);
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The card is written with Java serialization, which writes every field, including
        // lastFour as it is stored.
        dest.writeSerializable(this);
    }

    /**
     * Android needs this public static final CREATOR field to rebuild the card from a Parcel.
     */
    public static final Creator<ClientCreditCard> CREATOR = new Creator<ClientCreditCard>() {
        @Override
        public ClientCreditCard createFromParcel(Parcel in) {
            // The receiver gets a new deserialized copy of the card, not the sender's instance.
            return (ClientCreditCard) in.readSerializable();
        }

        @Override
        public ClientCreditCard[] newArray(int size) {
            return new ClientCreditCard[size];
        }
    };
}

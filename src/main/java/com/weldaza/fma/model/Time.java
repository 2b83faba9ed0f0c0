/*
 * Holds a single offered start moment as a Date and moves it between Android components as a
 * Parcelable. ScheduleItemHelper uses only its time of day and moves it onto a block's date.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A start time the studio offers for a session type.
 */
public class Time implements Parcelable {

    private Date dateTime;

    public Time() {
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single field as a Serializable, and createFromParcel reads it back the same
        // way into a fresh Time.
        dest.writeSerializable(dateTime);
    }

    public static final Creator<Time> CREATOR = new Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel in) {
            Time time = new Time();
            time.setDateTime((Date) in.readSerializable());
            return time;
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}

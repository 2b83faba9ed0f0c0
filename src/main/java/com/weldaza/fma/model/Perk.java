/*
 * Holds a rewards perk's id, title, point value and its earn and redeem flags, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor that
 * CREATOR calls must handle the same fields in the same order.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rewards perk: points the client earns for something, or spends on a voucher.
 */
public class Perk implements Parcelable {

    private long id;
    private String title;
    private int points;
    private boolean earn;
    private boolean redeem;

    public Perk() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the long id, the title
     * string, the points, then earn and redeem as ints. Changing one side without the other shifts
     * every later value.
     */
    protected Perk(Parcel in) {
        id = in.readLong();
        title = in.readString();
        points = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false. Any nonzero value reads back as
        // true.
        earn = in.readInt() != 0;
        redeem = in.readInt() != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isEarn() {
        return earn;
    }

    public boolean isRedeem() {
        return redeem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(points);
        dest.writeInt(earn ? 1 : 0);
        dest.writeInt(redeem ? 1 : 0);
    }

    /**
     * This static field is what the Parcelable mechanism uses to rebuild Perk objects and arrays
     * from a Parcel.
     */
    public static final Creator<Perk> CREATOR = new Creator<Perk>() {
        @Override
        public Perk createFromParcel(Parcel in) {
            return new Perk(in);
        }

        @Override
        public Perk[] newArray(int size) {
            return new Perk[size];
        }
    };
}

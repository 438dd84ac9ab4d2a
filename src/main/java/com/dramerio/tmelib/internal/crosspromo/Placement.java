/*
 * Gson-mapped and Parcelable model of one named placement: its placement name, a next page string
 * and a list of PromoItem. The parcel constructor reads the fields in the same order writeToParcel
 * writes them (name, next page, items), so changing one order without the other breaks
 * unparcelling.
 */
package com.dramerio.tmelib.internal.crosspromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Placement implements Parcelable {

    @SerializedName("placement")
    private String placement;

    @SerializedName("items")
    private List<PromoItem> items;

    @SerializedName("next_page")
    private String nextPage;

    public Placement() {
    }

    public String getPlacement() {
        return placement;
    }

    protected Placement(Parcel in) {
        placement = in.readString();
        nextPage = in.readString();
        // readList fills an existing list, so items gets an empty list first and is never null
        // after unparcelling.
        items = new ArrayList<>();
        in.readList(this.items, PromoItem.class.getClassLoader());
    }

    public static final Creator<Placement> CREATOR = new Creator<Placement>() {
        @Override
        public Placement createFromParcel(Parcel in) {
            return new Placement(in);
        }

        @Override
        public Placement[] newArray(int size) {
            return new Placement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placement);
        dest.writeString(nextPage);
        dest.writeList(items);
    }
}

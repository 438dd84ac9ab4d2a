/*
 * Gson-mapped and Parcelable model of one promoted entry: an id, type, name, package name, next
 * page, several image strings, a preview list and nested PromoItem children, so items can form a
 * tree. writeToParcel and the parcel constructor must list the fields in the same order, and
 * nested children are written with writeTypedList and rebuilt recursively through CREATOR.
 */
package com.dramerio.tmelib.internal.crosspromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoItem implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("next_page")
    private String nextPage;

    @SerializedName("small_icon")
    private String smallIcon;

    @SerializedName("low_quality_preview")
    private String lowQualityPreview;

    @SerializedName("medium_quality_preview")
    private String mediumQualityPreview;

    @SerializedName("large_preview")
    private String largePreview;

    @SerializedName("previews")
    private List<String> previews;

    @SerializedName("items")
    private List<PromoItem> items;

    public PromoItem() {
    }

    protected PromoItem(Parcel in) {
        id = in.readLong();
        type = in.readString();
        name = in.readString();
        packageName = in.readString();
        nextPage = in.readString();
        smallIcon = in.readString();
        lowQualityPreview = in.readString();
        mediumQualityPreview = in.readString();
        largePreview = in.readString();
        // createStringArrayList yields null when previews was null on writing, so an unparcelled
        // item can still have no preview list.
        previews = in.createStringArrayList();
        // createTypedArrayList returns null when a null list was written, so items stays null for
        // an item without children, unlike Placement, whose list is always replaced.
        items = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<PromoItem> CREATOR = new Creator<PromoItem>() {
        @Override
        public PromoItem createFromParcel(Parcel in) {
            return new PromoItem(in);
        }

        @Override
        public PromoItem[] newArray(int size) {
            return new PromoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long id goes first, and its position must match the readLong in the parcel
        // constructor.
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(nextPage);
        dest.writeString(smallIcon);
        dest.writeString(lowQualityPreview);
        dest.writeString(mediumQualityPreview);
        dest.writeString(largePreview);
        dest.writeStringList(previews);
        dest.writeTypedList(items);
    }
}

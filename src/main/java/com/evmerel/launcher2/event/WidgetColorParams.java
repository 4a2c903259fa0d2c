/*
 * Carries a map of integer keys to color strings plus an extras Bundle across a Parcel; the
 * constructor reads exactly what writeToParcel writes, in the same order.
 */
package com.evmerel.launcher2.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class WidgetColorParams implements Parcelable {
    public WidgetColorParams(Parcel in) {
        // The read order, map then bundle, must match the write order in writeToParcel, or the
        // bundle would be read from the map's bytes.
        this.widgetColors = in.readHashMap(HashMap.class.getClassLoader());
        this.extras = in.readBundle(Bundle.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.widgetColors);
        dest.writeBundle(this.extras);
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public HashMap<Integer, String> getWidgetColors() {
        return this.widgetColors;
    }

    public HashMap<Integer, String> widgetColors;
    public Bundle extras;

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<WidgetColorParams> CREATOR = new Parcelable.Creator() {
        @Override
        public WidgetColorParams createFromParcel(Parcel source) {
            return new WidgetColorParams(source);
        }

        @Override
        public WidgetColorParams[] newArray(int size) {
            return new WidgetColorParams[size];
        }
    };

}

/*
 * Immutable description of one radar series (a name, a color, per-axis labels and per-axis values)
 * that can be parcelled for passing between components.
 */
package com.zz.yt.lib.chart.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class RadarChartEntity implements Parcelable {
    public static final Creator<RadarChartEntity> CREATOR = new Creator<RadarChartEntity>() {
        @Override
        public RadarChartEntity createFromParcel(Parcel source) {
            return new RadarChartEntity(source);
        }

        @Override
        public RadarChartEntity[] newArray(int size) {
            return new RadarChartEntity[size];
        }
    };
    /**
     * One value per radar axis; index i pairs with labels[i] when the radar manager builds entries
     * and axis labels.
     */
    private final float[] values;
    private final String name;
    private final String[] labels;
    private final int color;

    public int getColor() {
        return color;
    }

    /**
     * Returns the stored array itself, so writes by a caller change this entity's values too.
     */
    public float[] getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public String[] getLabels() {
        return labels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (name, labels, values, color) must match the Parcel constructor exactly.
        dest.writeString(name);
        dest.writeStringArray(labels);
        dest.writeFloatArray(values);
        dest.writeInt(color);
    }

    /**
     * Stores the given arrays by reference without copying; labels and values are expected to have
     * matching lengths, though nothing here checks it.
     */
    public RadarChartEntity(String name, String[] labels, float[] values, int color) {
        this.name = name;
        this.labels = labels;
        this.values = values;
        this.color = color;
    }

    private RadarChartEntity(Parcel in) {
        name = in.readString();
        // createStringArray and createFloatArray allocate new arrays sized from the length written
        // earlier.
        labels = in.createStringArray();
        values = in.createFloatArray();
        color = in.readInt();
    }
}

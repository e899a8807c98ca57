/*
 * Immutable value holder for one chart point, carrying a name, a numeric y value and a color, that
 * can be written to and rebuilt from an Android Parcel.
 */
package com.zz.yt.lib.chart.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class ChartEntity implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor so the Parcelable machinery can
     * recreate entities passed between components.
     */
    public static final Creator<ChartEntity> CREATOR = new Creator<ChartEntity>() {
        @Override
        public ChartEntity createFromParcel(Parcel source) {
            return new ChartEntity(source);
        }

        @Override
        public ChartEntity[] newArray(int size) {
            return new ChartEntity[size];
        }
    };
    private final double yValue;
    private final String name;
    private final int color;

    public int getColor() {
        return color;
    }

    public double getYValue() {
        return yValue;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, then y value, then color; the Parcel constructor reads in this same order, so
     * any new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(yValue);
        dest.writeInt(color);
    }

    /**
     * Leaves the name empty and defaults the color to green.
     */
    public ChartEntity(double yValue) {
        this.name = "";
        this.yValue = yValue;
        color = Color.GREEN;
    }

    /**
     * Same green default color as the single-argument form, with a caller-supplied name.
     */
    public ChartEntity(String name, double yValue) {
        this.name = name;
        this.yValue = yValue;
        color = Color.GREEN;
    }

    public ChartEntity(String name, double yValue, @ColorInt int color) {
        this.name = name;
        this.yValue = yValue;
        this.color = color;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; reordering either side would shift
     * values into the wrong fields.
     */
    private ChartEntity(@NonNull Parcel in) {
        name = in.readString();
        yValue = in.readDouble();
        color = in.readInt();
    }
}

/*
 * Parcelable x/y point with optional Parcelable extra data. writeToParcel writes x, then y, then a
 * 1 or 0 presence flag. The extra follows only when the flag is 1, so a reader must consume the
 * values in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class PointEntry implements Parcelable {
    public float x;
    public float y;
    public Parcelable extraData;

    public PointEntry(float x, float y) {
        this.extraData = null;
        this.y = y;
        this.x = x;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Entry, x: " + this.x + " y: " + this.y;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        // The flag tells a reader whether an extra follows, so nothing is written for a null
        // extra.
        if (this.extraData != null) {
            dest.writeInt(1);
            dest.writeParcelable(this.extraData, flags);
            return;
        }
        dest.writeInt(0);
    }

    public PointEntry() {
    }

    public static final Parcelable.Creator<PointEntry> CREATOR = new SavedStateCreator(5);
}

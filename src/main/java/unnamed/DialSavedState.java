package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saves a dial's progress, value range, step count and arc angles across view state restore.
 * writeToParcel and the Parcel constructor must keep the same field order, and adding a field
 * means adding it to both.
 */
public final class DialSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<DialSavedState> CREATOR = new SavedStateCreator(23);
    public float startAngle;
    public float sweepAngle;
    public float progress;
    public float minValue;
    public float maxValue;
    public int steps;
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeFloat(this.progress);
        out.writeFloat(this.minValue);
        out.writeFloat(this.maxValue);
        out.writeInt(this.steps);
        out.writeFloat(this.startAngle);
        out.writeFloat(this.sweepAngle);
    }
    public DialSavedState(Parcelable superState) {
        super(superState);
    }
    public DialSavedState(Parcel source) {
        super(source);
        // Read back in the order writeToParcel writes.
        this.progress = source.readFloat();
        this.minValue = source.readFloat();
        this.maxValue = source.readFloat();
        this.steps = source.readInt();
        this.startAngle = source.readFloat();
        this.sweepAngle = source.readFloat();
    }
}

/*
 * Carries a checked flag through Android view state saving, writing it as one byte after the
 * parent state and reading it back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedCheckState extends View.BaseSavedState {
    public boolean checked;
    public static final Parcelable.Creator<SavedCheckState> CREATOR = new SavedStateCreator(1);

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByte(this.checked ? (byte) 1 : 0);
    }

    public SavedCheckState(Parcel parcel) {
        super(parcel);
        // This read must follow super(parcel), which consumes the parent's fields, to match the
        // write order; any nonzero byte counts as checked.
        this.checked = parcel.readByte() != 0;
    }

    public SavedCheckState(Parcelable superState) {
        super(superState);
    }
}

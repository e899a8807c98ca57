/*
 * Saved view state that carries a selected index and a selection flag after the superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedSelection extends BaseSavedState {
    public static final Creator<SavedSelection> CREATOR = new CreatorFactory(3);

    public int selectedIndex;
    public boolean hasSelection;

    public SavedSelection(Parcelable parcelable) {
        super(parcelable);
    }

    public SavedSelection(Parcel in, ClassLoader classLoader) {
        super(in, classLoader);
        // Reads must mirror writeToParcel exactly: superclass state, then the index, then the flag
        // stored as int 1 or 0.
        this.selectedIndex = in.readInt();
        this.hasSelection = in.readInt() != 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.selectedIndex);
        out.writeInt(this.hasSelection ? 1 : 0);
    }
}

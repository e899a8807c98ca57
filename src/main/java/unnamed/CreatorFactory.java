/*
 * Rebuilds saved-state objects from a Parcel, with the int passed to the constructor choosing the
 * type. Mode 0 yields the shared SavedStateBase.EMPTY_STATE, modes 1 to 3 build RestoredState,
 * StoredState and SavedSelection, and any other value builds ParceledState. Both createFromParcel
 * overloads and newArray switch on the same mode, so a creator's objects and its arrays always
 * agree in type. The two-argument form forwards the caller's class loader, where the one-argument
 * form passes null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class CreatorFactory implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction, so one creator instance serves one state type for its whole life.
     */
    public final int mode;

    public CreatorFactory(int mode) {
        this.mode = mode;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        EmptySavedState state = null;
        switch (this.mode) {
            case 0:
                // Mode 0 accepts only a null super state and returns the shared EMPTY_STATE; a
                // non-null one goes to Errors.illegalStateMessage and null is returned. This overload reads
                // with a null class loader.
                Parcelable readParcelable = parcel.readParcelable(null);
                if (readParcelable == null) {
                    state = SavedStateBase.EMPTY_STATE;
                } else {
                    Errors.illegalStateMessage("superState must be null");
                }
                return state;
            case 1:
                return new RestoredState(parcel, null);
            case 2:
                return new StoredState(parcel, null);
            case 3:
                return new SavedSelection(parcel, null);
            default:
                // Any mode outside 0–3, negative ones included, lands here; for example, mode 7
                // builds a ParceledState, and newArray(2) gives a ParceledState[2].
                return new ParceledState(parcel, null);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.mode) {
            case 0:
                return new SavedStateBase[size];
            case 1:
                return new RestoredState[size];
            case 2:
                return new StoredState[size];
            case 3:
                return new SavedSelection[size];
            default:
                return new ParceledState[size];
        }
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        EmptySavedState state;
        switch (this.mode) {
            case 0:
                // Same null-only rule as the one-argument overload, but the nested Parcelable is
                // read with the caller's class loader.
                Parcelable readParcelable = parcel.readParcelable(classLoader);
                if (readParcelable == null) {
                    state = SavedStateBase.EMPTY_STATE;
                } else {
                    Errors.illegalStateMessage("superState must be null");
                    // The explicit null keeps the local definitely assigned, since it has no
                    // initializer here and the method still returns after the error call.
                    state = null;
                }
                return state;
            case 1:
                return new RestoredState(parcel, classLoader);
            case 2:
                return new StoredState(parcel, classLoader);
            case 3:
                return new SavedSelection(parcel, classLoader);
            default:
                return new ParceledState(parcel, classLoader);
        }
    }
}

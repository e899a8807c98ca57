/*
 * Serves two separate uses over one set of fields, and the constructor picks which. Wrapping a
 * TextView, it reads the button drawable, tint list and tint mode from XML attributes, and it
 * reapplies the tint held in stateHolder and buttonTintMode to a compound button or check-mark
 * drawable. Wrapping a fresh SavedStateRegistry, it appends state providers to the registry's
 * linked list and hands out restored Bundles by key. In that second use stateHolder holds the
 * restored Bundle rather than a ColorStateList, and hasButtonTintMode acts as the restored flag.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

final public class CompoundButtonHelper {
    /**
     * Either the wrapped TextView or the SavedStateRegistry; each method casts it to the type its
     * own use needs.
     */
    public final Object view;
    public boolean restoreEnabled;
    public Parcelable stateHolder = null;
    public Object buttonTintMode = null;
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;

    public CompoundButtonHelper(TextView view) {
        this.view = view;
    }

    public CompoundButtonHelper() {
        this.view = new SavedStateRegistry();
        this.restoreEnabled = true;
    }

    /**
     * Does nothing unless a drawable exists and at least one tint flag is set.
     */
    public void applyButtonTint() {
        CompoundButton compoundButton = (CompoundButton) this.view;
        Drawable drawable = ButtonDrawableHelper.getDrawable(compoundButton);

        if (
                drawable != null
                        && (hasButtonTint || hasButtonTintMode)
        ) {

            // mutate gives this drawable its own state, so the tint does not spread to other views
            // that share the same drawable resource.
            Drawable mutated = drawable.mutate();
            if (hasButtonTint) {
                DrawableTint.setTintList(mutated, (ColorStateList) stateHolder);
            }
            if (hasButtonTintMode) {
                DrawableTint.setTintMode(mutated, (PorterDuff.Mode) buttonTintMode);
            }
            // The new tint only resolves once the drawable is given the button's current state,
            // such as checked or pressed.
            if (mutated.isStateful()) {
                mutated.setState(compoundButton.getDrawableState());
            }

            compoundButton.setButtonDrawable(mutated);
        }
    }

    /**
     * Same steps as applyButtonTint, applied to a CheckMarkView's check-mark drawable.
     */
    public void applyCheckMarkTint() {
        CheckMarkView checkMarkView = (CheckMarkView) this.view;
        Drawable drawable = checkMarkView.getCheckMarkDrawable();

        if (
                drawable != null
                        && (hasButtonTint || hasButtonTintMode)
        ) {

            Drawable mutated = drawable.mutate();
            if (hasButtonTint) {
                DrawableTint.setTintList(mutated, (ColorStateList) stateHolder);
            }
            if (hasButtonTintMode) {
                DrawableTint.setTintMode(mutated, (PorterDuff.Mode) buttonTintMode);
            }
            if (mutated.isStateful()) {
                mutated.setState(checkMarkView.getDrawableState());
            }

            checkMarkView.setCheckMarkDrawable(mutated);
        }
    }

    /**
     * Each key can be consumed once, because its Bundle is returned and then removed. E.g. with
     * saved keys a and b, consuming a returns a's Bundle and leaves b; consuming b empties the
     * Bundle, so stateHolder becomes null and later calls return null.
     */
    public Bundle consumeRestoredStateForKey(String key) {
        // hasButtonTintMode serves as the restored flag here; while it is false, the state error
        // is reported and null is returned.
        if (hasButtonTintMode) {
            Bundle registeredComponents = (Bundle) stateHolder;
            if (registeredComponents != null) {
                Bundle result = registeredComponents.getBundle(key);
                Bundle current = (Bundle) stateHolder;
                if (current != null) {
                    current.remove(key);
                }
                current = (Bundle) stateHolder;
                if (current == null || current.isEmpty()) {
                    stateHolder = null;
                }
                return result;
            } else {
                return null;
            }
        }
        else {
            Errors.illegalStateMessage(
                    "You can consumeRestoredStateForKey only after"
                            + " super.onCreate of corresponding component"
            );
            return null;
        }
    }

    /**
     * The drawable at index 1 of the styled attributes wins. Index 0 is the fallback when index 1
     * is absent, is zero, or names a resource that is not found.
     */
    public void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        CompoundButton compoundButton = (CompoundButton) view;
        Context context = compoundButton.getContext();
        int[] styleable = AttrIdTable.attrIdsMargin;
        TintTypedArray a = TintTypedArray.obtain(context, attributeSet, styleable, defStyleAttr);
        TypedArray styledAttrs = (TypedArray) a.typedArray;

        ViewAttributeUtils.applyStyleableAttributes(
                compoundButton,
                compoundButton.getContext(),
                styleable,
                attributeSet,
                (TypedArray) a.typedArray, defStyleAttr
        );

        try {
            if (styledAttrs.hasValue(1)) {
                int resourceId = styledAttrs.getResourceId(1, 0);
                if (resourceId != 0) {
                    try {
                        compoundButton.setButtonDrawable(
                                AppSettings.loadDrawable(compoundButton.getContext(), resourceId)
                        );
                    }
                    catch (Resources.NotFoundException unused) {
                        if (styledAttrs.hasValue(0)) {
                            int resourceId2 = styledAttrs.getResourceId(0, 0);
                            if (resourceId2 != 0) {
                                compoundButton.setButtonDrawable(
                                        AppSettings.loadDrawable(compoundButton.getContext(), resourceId2)
                                );
                            }
                        }
                    }
                } else if (styledAttrs.hasValue(0)) {
                        int resourceId2 = styledAttrs.getResourceId(0, 0);
                        if (resourceId2 != 0) {
                            compoundButton.setButtonDrawable(
                                    AppSettings.loadDrawable(compoundButton.getContext(), resourceId2)
                            );
                        }
                    }
            }
            else if (styledAttrs.hasValue(0)) {
                int resourceId2 = styledAttrs.getResourceId(0, 0);
                if (resourceId2 != 0) {
                    compoundButton.setButtonDrawable(
                            AppSettings.loadDrawable(compoundButton.getContext(), resourceId2)
                    );
                }
            }
            if (styledAttrs.hasValue(2)) {
                ButtonTintHelper.setTintList(compoundButton, a.getColorStateList(2));
            }
            if (styledAttrs.hasValue(3)) {
                // The tint mode is read as an int, with -1 when unset, and parsed by
                // TintModes.parseMode with a null fallback.
                ButtonTintHelper.setTintMode(compoundButton, TintModes.parseMode(
                        styledAttrs.getInt(3, -1), null
                ));
            }
        } finally {
            // Recycling in finally returns the typed array even when a drawable load throws.
            a.recycle();
        }
    }

    /**
     * Appends a new entry at the tail of the registry's doubly linked list and counts it in size.
     * A key that already holds a non-null provider is reported as a duplicate. A key whose entry
     * has a null provider is left unchanged and nothing is reported.
     */
    public void registerSavedStateProvider(String key, SavedStateProvider provider) {
        SavedStateRegistry registry = (SavedStateRegistry) view;
        SavedStateEntry entry = registry.find(key);
        Object previous;
        if (entry != null) {
            previous = entry.provider;
        } else {
            entry = new SavedStateEntry(key, provider);
            registry.size++;
            SavedStateEntry tail = registry.tail;
            if (tail == null) {
                registry.head = entry;
            } else {
                tail.next = entry;
                entry.previous = tail;
            }
            registry.tail = entry;
            previous = null;
        }

        if (previous != null) {
            Errors.illegalArgumentMessage(
                    "SavedStateProvider with the given key is already registered"
            );
        }
    }
}

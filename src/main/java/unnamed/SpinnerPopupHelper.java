/*
 * Supplies a spinner's drop-down popup to AbstractSpinner and, on click, passes the spinner's left
 * and right positions to its positioner while the internal popup is hidden.
 */
package unnamed;

public final class SpinnerPopupHelper extends AbstractSpinner {
    public final SpinnerView spinner;
    public final DropDownPopup dropDownPopup;

    public SpinnerPopupHelper(SpinnerView spinner, SpinnerView view, DropDownPopup popup) {
        super(view);
        this.spinner = spinner;
        this.dropDownPopup = popup;
    }

    @Override
    public final PopupSource getPopupBackground() {
        return dropDownPopup;
    }

    @Override
    public final boolean performClick() {
        SpinnerView spinner = this.spinner;
        // The click always counts as handled, even when the popup is already showing and nothing
        // is done.
        if (!spinner.getInternalPopup().isShowing()) {
            spinner.positioner.setPositions(SpinnerPositions.getLeft(spinner), SpinnerPositions.getRight(spinner));
        }
        return true;
    }
}

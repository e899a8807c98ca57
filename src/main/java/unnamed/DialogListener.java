package unnamed;

/** The two buttons of the app's own dialogs (InputDialog and the like). */
public interface DialogListener {
    void onConfirm();

    void onDismiss();
}

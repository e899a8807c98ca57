package unnamed;

/** The answer of the app's confirm dialogs: onConfirm for their OK button, onDismiss for cancel. */
public interface TransferListener {
    void onConfirm();

    void onDismiss();
}

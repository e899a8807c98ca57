package unnamed;

/** Hears how a message dialog ended: confirmed with its button, or dismissed without it. */
public interface DialogListener {
    void onConfirm();

    void onDismiss();
}

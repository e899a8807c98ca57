package unnamed;

/**
 * Declares a MenuBuilder handling test and a change callback with a collapsed flag.
 */
public interface ItemListener {
    boolean canHandleItem(MenuBuilder menu);

    void onItemChanged(MenuBuilder menu, boolean collapsed);
}

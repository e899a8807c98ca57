/*
 * Callback pair: one method takes a menu and a clicked item and returns a boolean, the other takes
 * a menu alone.
 */
package unnamed;

import android.view.MenuItem;

public interface ContentInfoWrapper {
    boolean onActionItemClicked(MenuBuilder menuBuilder, MenuItem menuItem);
    void onDestroyActionMode(MenuBuilder menuBuilder);
}

/*
 * One editor-action listener serves three search screens, and kind chooses which one. Kind 0
 * re-filters the deleted-devices adapter, kind 1 only hides the soft keyboard on the graph-options
 * screen, and any other kind re-filters the SearchScreen adapter. Only IME_ACTION_DONE is acted
 * on.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.dalbenor.tsensor.activity.Activity_DeletedDevices;
import cn.dalbenor.tsensor.activity.Activity_GraphOption;

public final class EditorActionHandler implements TextView.OnEditorActionListener
{
    public final int kind;
    /**
     * Must be an instance of the screen that kind selects; a mismatch throws ClassCastException on
     * the first editor action.
     */
    public final Object target;

    public EditorActionHandler(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Stays false for any other action, which lets the editor's default handling run.
        boolean handled = false;
        switch (this.kind)
        {
            case 0:
            {
                Activity_DeletedDevices host = (Activity_DeletedDevices) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String query = host.searchInput.getText().toString();
                    // The order is filter, then refresh, then notify: refresh rebuilds items
                    // without notifying, so skipping the last call would leave the list stale.
                    host.deletedAdapter.filter = query;
                    host.deletedAdapter.refresh();
                    host.deletedAdapter.notifyDataSetChanged();
                    handled = true;
                }
                break;
            }
            case 1:
            {
                Activity_GraphOption host = (Activity_GraphOption) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(host.searchEdit.getWindowToken(), 0);
                    handled = true;
                }
                break;
            }
            default:
            {
                SearchScreen host = (SearchScreen) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String query = host.searchInput.getText().toString();
                    // A blank query is stored as null, so applyFilter sees no filter.
                    if (query != null && !query.trim().isEmpty())
                    {
                        host.adapter.filter = query;
                        host.adapter.applyFilter();
                    }
                    else
                    {
                        host.adapter.filter = null;
                        host.adapter.applyFilter();
                    }
                    host.adapter.notifyDataSetChanged();
                    handled = true;
                }
                break;
            }
        }
        return handled;
    }
}

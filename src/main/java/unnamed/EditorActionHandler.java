package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.dalbenor.tsensor.activity.Activity_DeletedDevices;
import cn.dalbenor.tsensor.activity.Activity_GraphOption;

/**
 * Routes the keyboard action to one of three screens. kind decides how target is cast, so a
 * mismatched pair throws ClassCastException.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener
{
    public final int kind;
    public final Object target;

    public EditorActionHandler(int i, Object obj)
    {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only IME_ACTION_DONE is consumed. Any other action returns false, so the default editor
        // behaviour still runs.
        boolean handled = false;
        switch (this.kind)
        {
            case 0:
            {
                Activity_DeletedDevices handler = (Activity_DeletedDevices) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String query = handler.searchInput.getText().toString();
                    // The raw, untrimmed text is stored. refresh rebuilds the list before the
                    // adapter is told it changed.
                    handler.deletedAdapter.filter = query;
                    handler.deletedAdapter.refresh();
                    handler.deletedAdapter.notifyDataSetChanged();
                    handled = true;
                }
                else
                {
                    int defaultVal = Activity_DeletedDevices.DEFAULT_VALUE;
                }
                break;
            }
            case 1:
            {
                Activity_GraphOption handler = (Activity_GraphOption) this.target;
                int defaultVal = Activity_GraphOption.DEFAULT_VALUE;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // This screen only hides the keyboard on Done; no filtering happens here.
                    InputMethodManager imm = (InputMethodManager) handler.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(handler.searchEdit.getWindowToken(), 0);
                    handled = true;
                }
                break;
            }
            default:
            {
                SearchScreen handler = (SearchScreen) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String query = handler.searchInput.getText().toString();
                    // A blank or whitespace-only query resets the filter to null, so the full list
                    // is shown.
                    if (query != null && !query.trim().isEmpty())
                    {
                        handler.adapter.filter = query;
                        handler.adapter.applyFilter();
                    }
                    else
                    {
                        handler.adapter.filter = null;
                        handler.adapter.applyFilter();
                    }
                    handler.adapter.notifyDataSetChanged();
                    handled = true;
                }
                break;
            }
        }
        return handled;
    }
}

package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.dalbenor.tsensor.activity.Activity_DeletedDevices;
//LATER import cn.dalbenor.tsensor.activity.Activity_GraphOption;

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
//LATER             case 1:
//LATER             {
//LATER                 Activity_GraphOption handler = (Activity_GraphOption) this.target;
//LATER                 int defaultVal = Activity_GraphOption.DEFAULT_VALUE;
//LATER                 if (actionId == EditorInfo.IME_ACTION_DONE)
//LATER                 {
//LATER                     // This screen only hides the keyboard on Done; no filtering happens here.
//LATER                     InputMethodManager imm = (InputMethodManager) handler.getSystemService(Context.INPUT_METHOD_SERVICE);
//LATER                     imm.hideSoftInputFromWindow(handler.searchEdit.getWindowToken(), 0);
//LATER                     handled = true;
//LATER                 }
//LATER                 break;
//LATER             }
//LATER             default:
//LATER             {
//LATER                 SearchScreen handler = (SearchScreen) this.target;
//LATER                 if (actionId == EditorInfo.IME_ACTION_DONE)
//LATER                 {
//LATER                     String query = handler.searchInput.getText().toString();
//LATER                     // A blank or whitespace-only query resets the filter to null, so the full list
//LATER                     // is shown.
//LATER                     if (query != null && !query.trim().isEmpty())
//LATER                     {
//LATER                         handler.adapter.filter = query;
//LATER                         handler.adapter.applyFilter();
//LATER                     }
//LATER                     else
//LATER                     {
//LATER                         handler.adapter.filter = null;
//LATER                         handler.adapter.applyFilter();
//LATER                     }
//LATER                     handler.adapter.notifyDataSetChanged();
//LATER                     handled = true;
//LATER                 }
//LATER                 break;
//LATER             }
        }
        return handled;
    }
}

/*
 * Click listener that empties a search field on one of three screens, chosen by mode, with target
 * cast to that screen's type.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.dalbenor.tsensor.activity.Activity_DeletedDevices;
import cn.dalbenor.tsensor.activity.Activity_GraphOption;

public final class ClearTextClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClearTextClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((Activity_DeletedDevices)this.target).searchInput.setText("");
                break;
            // Mode 1 also hides the soft keyboard, using the cleared field's window token.
            case 1:
                Activity_GraphOption option = (Activity_GraphOption)this.target;
                option.searchEdit.setText("");
                ((InputMethodManager)option.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(option.searchEdit.getWindowToken(), 0);
                break;
            // Any mode other than 0 or 1 treats target as a SearchScreen.
            default:
                ((SearchScreen)this.target).searchInput.setText("");
        }

    }
}

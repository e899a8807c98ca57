package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import cn.dalbenor.tsensor.activity.Activity_Rename;

/** Save is offered only for a name that is not empty and differs from the stored one. */
public final class NameTextWatcher implements TextWatcher {
    public final Activity_Rename activity;
    public final DeviceRecord record;

    public NameTextWatcher(Activity_Rename activity, DeviceRecord record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        activity.saveButton.setEnabled(!name.isEmpty() && !name.equals(record.name));
    }
}

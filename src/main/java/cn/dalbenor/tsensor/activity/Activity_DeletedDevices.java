/*
 * Screen listing deleted devices. The adapter is created in onCreate but filled by refresh in
 * onResume, which also runs on first show. That reload means returning from
 * Activity_DeletedDevicesRecover, after a device is restored, updates the list. Search text,
 * editor actions and the search button are handled by helper listeners built with kind 0 and this
 * activity.
 */
package cn.dalbenor.tsensor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;

import unnamed.BaseActivity;
import unnamed.ClearTextClickListener;
import unnamed.DeletedDeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.EditorActionHandler;
import unnamed.SwitchingTextWatcher;

/**
 * Lists devices from DeletedDeviceListAdapter. Tapping one opens Activity_DeletedDevicesRecover with
 * that device's MAC.
 */
public class Activity_DeletedDevices extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    public ListView deletedListView;
    public EditText searchInput;
    public TextView searchButton;

    public DeletedDeviceListAdapter deletedAdapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deleted_device);

        deletedListView = findViewById(R.id.tsensorList);
        // Gets only a context here; its contents come from refresh in onResume.
        deletedAdapter = new DeletedDeviceListAdapter(this);

        deletedListView.setAdapter(deletedAdapter);

        deletedListView.setOnItemClickListener(this);

        findViewById(R.id.deletedBackBtn1).setOnClickListener(this);
        findViewById(R.id.deletedBackBtnL).setOnClickListener(this);

        searchInput = findViewById(R.id.searchInput);
        searchButton = findViewById(R.id.searchButton);

        searchInput.addTextChangedListener(new SwitchingTextWatcher(0, this));

        searchInput.setOnEditorActionListener(new EditorActionHandler(0, this));

        // The search button gets a ClearTextClickListener rather than this activity's onClick.
        searchButton.setOnClickListener(new ClearTextClickListener(0, this));
    }

    @Override
    public final void onResume() {

        super.onResume();

        // Refresh must precede the notify so the list redraws from the reloaded data.
        deletedAdapter.refresh();

        deletedAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {

        // The clicked list's own adapter, the same object as deletedAdapter.
        final DeletedDeviceListAdapter adapter = (DeletedDeviceListAdapter)adapterView.getAdapter();

        final DeviceRecord device = ((DeviceRecord)adapter.getItem(position));

        final Intent intent = new Intent(this, Activity_DeletedDevicesRecover.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Read back in Activity_DeletedDevicesRecover.onCreate under the key "mac" to find the
        // record.
        intent.putExtra("mac", device.mac);

        startActivity(intent);
    }

    @Override
    public void onClick(final View view) {

        // Both back buttons simply close the screen.
        if(view.getId() == R.id.deletedBackBtn1) {

            finish();
        }
        else if(view.getId() == R.id.deletedBackBtnL) {

            finish();
        }
    }
}

/*
 * Lets the user pick a graph type with four radio buttons and up to ten devices, then saves both
 * to AppSettings2 and the graph_type preference when OK is pressed. onCreate restores the saved
 * type and ticked MACs onto the records from DeviceRegistry, then builds the list through
 * applyFilter, which makes a new adapter from the search text. Ticks live on the DeviceRecord
 * objects in devicesByMac, so they survive filtering, and OK collects them from the whole map
 * rather than the visible rows. Cancel finishes without saving.
 */
package cn.dalbenor.tsensor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import cn.dalbenor.tsensor.R;
import unnamed.BeaconUtils;
import unnamed.BaseActivity;
import unnamed.ClearTextClickListener;
import unnamed.DeviceComparator;
import unnamed.DeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EditorActionHandler;
import unnamed.AppSettings2;
import unnamed.StringUtils;
import unnamed.SwitchingTextWatcher;

public class Activity_GraphOption extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int DEFAULT_VALUE;

    // Registered devices keyed by MAC address
    public HashMap devicesByMac;
    /**
     * Starts as AppSettings2.graphType; each radio click sets it to 1, 2, 3 or 4.
     */
    public int selectedGraphType;
    public ListView deviceListView;
    public EditText searchEdit;
    public TextView searchLabel;
    /**
     * Read by applyFilter; null or empty shows every device.
     */
    public String searchText;
    /**
     * Replaced on each applyFilter call; onItemClick reads positions from its items, which are the
     * filtered rows.
     */
    public DeviceListAdapter adapter;
    public RadioButton radioType1;
    public RadioButton radioType2;
    public RadioButton radioType3;
    public RadioButton radioType4;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    // View.OnClickListener
    public void onClick(View view) {
        // Each radio stores its number, then selectGraphType checks the matching button and
        // unchecks the other three, so the four act as one group.
        if (view.getId() == R.id.rdo_type_1) {
            this.selectedGraphType = 1;
            selectGraphType(this.selectedGraphType);
        } else if (view.getId() == R.id.rdo_type_2) {
            this.selectedGraphType = 2;
            selectGraphType(this.selectedGraphType);
        } else if (view.getId() == R.id.rdo_type_4) {
            this.selectedGraphType = 4;
            selectGraphType(this.selectedGraphType);
        } else if (view.getId() == R.id.rdo_type_3) {
            this.selectedGraphType = 3;
            selectGraphType(this.selectedGraphType);
        } else if (view.getId() == R.id.btn_ok) {
            // Collects every ticked record in the map, including ones hidden by the current
            // search, in HashMap iteration order.
            ArrayList deviceMacs = new ArrayList();
            for (DeviceRecord deviceRecord : (Collection<DeviceRecord>) this.devicesByMac.values()) {
                if (deviceRecord.selected) {
                    deviceMacs.add(deviceRecord.mac);
                }
            }
            AppSettings2.saveDeviceMacs(deviceMacs);
            // The in-memory type and MACs change only on OK; Cancel leaves them as they were.
            AppSettings2.graphType = this.selectedGraphType;
            int graphType = this.selectedGraphType;
            SharedPreferences.Editor edit = BeaconUtils.appPrefs.edit();
            // Ordinals 1 to 3 get their own preference value. Every other ordinal is stored as
            // "graph_type_temperature".
            int ordinal = StringUtils.toZeroBased(graphType);
            String graphTypeKey = ordinal == 1 ? "graph_type_pressure" : ordinal == 2 ? "graph_type_altitude" : ordinal == 3 ? "graph_type_humidity" : "graph_type_temperature";
            edit.putString("graph_type", graphTypeKey);
            // apply() writes the preference asynchronously. AppSettings2.graphType is already
            // updated in memory above.
            edit.apply();
            finish();
        } else if (view.getId() == R.id.btn_cancel) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_graph_option);
        this.devicesByMac = DeviceRegistry.getAll();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // The radio fields must be bound before selectGraphType below uses them.
        this.radioType1 = findViewById(R.id.rdo_type_1);
        this.radioType2 = findViewById(R.id.rdo_type_2);
        this.radioType3 = findViewById(R.id.rdo_type_3);
        this.radioType4 = findViewById(R.id.rdo_type_4);
        this.radioType1.setOnClickListener(this);
        this.radioType2.setOnClickListener(this);
        this.radioType3.setOnClickListener(this);
        this.radioType4.setOnClickListener(this);
        int graphType = AppSettings2.graphType;
        this.selectedGraphType = graphType;
        selectGraphType(graphType);
        // Saved MACs with no registered device are skipped. Ticks are only added here, so a record
        // already ticked stays ticked.
        Iterator it = AppSettings2.deviceMacs.iterator();
        while (it.hasNext()) {
            String savedMac = (String) it.next();
            DeviceRecord record = (DeviceRecord) this.devicesByMac.get(savedMac);
            if (record != null) {
                record.selected = true;
                this.devicesByMac.put(savedMac, record);
            }
        }
        this.deviceListView = findViewById(R.id.list_sensors);
        this.searchEdit = findViewById(R.id.edit_sn);
        this.searchLabel = findViewById(R.id.text_clear_sn);
        this.searchEdit.addTextChangedListener(new SwitchingTextWatcher(1, this));
        this.searchEdit.setOnEditorActionListener(new EditorActionHandler(1, this));
        this.searchLabel.setOnClickListener(new ClearTextClickListener(1, this));
        // applyFilter needs deviceListView, bound above, and runs after the saved ticks are
        // restored so the first list shows them.
        applyFilter();
        this.deviceListView.setOnItemClickListener(this);
    }

    @Override
    // At most 10 devices can be selected at once
    public final void onItemClick(AdapterView adapterView, View view, int position, long rowId) {
        // position indexes the adapter's filtered items, not the map.
        DeviceRecord record = (DeviceRecord) this.adapter.items.get(position);
        if (record == null) {
            return;
        }
        if (record.selected) {
            record.selected = false;
            this.devicesByMac.put(record.mac, record);
            this.adapter.notifyDataSetChanged();
            return;
        }
        // The count covers every ticked record in the map, hidden ones included; at 10, taps on
        // unticked rows do nothing, while unticking is always allowed.
        int selCount = 0;
        for (DeviceRecord r : (Collection<DeviceRecord>) this.devicesByMac.values()) {
            if (r.selected) {
                selCount++;
            }
        }
        if (selCount < 10) {
            record.selected = true;
            this.devicesByMac.put(record.mac, record);
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void applyFilter() {
        Collection filteredRecords = this.devicesByMac.values();
        ArrayList result = new ArrayList();

        if (this.searchText != null && !this.searchText.isEmpty()) {
            // Each whitespace-separated term must appear in the lower-cased name or MAC: for "ab
            // 12", a device named "Lab-12" matches and one named "Lab-7" does not. A leading space
            // yields an empty first term, which the isEmpty check skips.
            String[] parts = this.searchText.split("\\s+");
            for (DeviceRecord deviceRecord : (Collection<DeviceRecord>) filteredRecords) {
                String name = deviceRecord.name != null ? deviceRecord.name.toLowerCase() : "";
                String mac = deviceRecord.mac != null ? deviceRecord.mac.toLowerCase() : "";
                boolean matches = true;
                for (String part : parts) {
                    String trim = part.toLowerCase().trim();
                    if (!trim.isEmpty() && !name.contains(trim) && !mac.contains(trim)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    result.add(deviceRecord);
                }
            }
        } else {
            result.addAll(filteredRecords);
        }

        // Both paths are sorted with DeviceComparator(0) and wrapped in a new adapter that
        // replaces the old one on the list.
        result.sort(new DeviceComparator(0));
        DeviceListAdapter listAdapter = new DeviceListAdapter(this, result);
        this.adapter = listAdapter;
        this.deviceListView.setAdapter(listAdapter);
    }

    public final void selectGraphType(int type) {
        // The ordinal from StringUtils.toZeroBased picks the button: 0 checks radioType1, 1
        // radioType2, 2 radioType3 and 3 radioType4. Any other value returns without changing a
        // button.
        int ordinal = StringUtils.toZeroBased(type);
        if (ordinal != 0) {
            if (ordinal == 1) {
                this.radioType1.setChecked(false);
                this.radioType2.setChecked(true);
                this.radioType3.setChecked(false);
                this.radioType4.setChecked(false);
                return;
            } else if (ordinal == 2) {
                this.radioType1.setChecked(false);
                this.radioType2.setChecked(false);
                this.radioType3.setChecked(true);
                this.radioType4.setChecked(false);
                return;
            } else if (ordinal != 3) {
                return;
            } else {
                this.radioType1.setChecked(false);
                this.radioType2.setChecked(false);
                this.radioType3.setChecked(false);
                this.radioType4.setChecked(true);
                return;
            }
        }
        this.radioType1.setChecked(true);
        this.radioType2.setChecked(false);
        this.radioType3.setChecked(false);
        this.radioType4.setChecked(false);
    }

}

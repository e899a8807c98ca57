/*
 * Shows the saved sensors in a filterable list and opens a sensor's settings on tap. While its
 * view exists the fragment keeps itself in a static field, so the static refreshIfNeeded, run from
 * a timer thread, can post a rebuild of the list to the main thread. Data events about readings or
 * sensor changes rebuild the list directly.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_Setting;

/**
 * The sensor list tab: the saved sensors with their latest readings. The service flags a change
 * (needsRefresh, reconnected) from its own threads; the main screen's timer refreshes the list.
 */
public class SearchScreen extends BaseFragment implements AdapterView.OnItemClickListener {
    public static boolean needsRefresh;
    public static boolean reconnected;
    /**
     * Set only between onCreateView and onDestroyView, so static code never reaches a fragment
     * without a view.
     */
    static SearchScreen shown;

    public EditText searchInput;
    public View searchButton;
    public SensorListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchInput = view.findViewById(R.id.et_search);
        searchButton = view.findViewById(R.id.btn_search_clear);
        adapter = new SensorListAdapter(getContext());
        ListView list = view.findViewById(R.id.lv_sensors);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        searchInput.addTextChangedListener(new SwitchingTextWatcher(4, this));
        searchInput.setOnEditorActionListener(new EditorActionHandler(2, this));
        searchButton.setOnClickListener(new ClearTextClickListener(2, this));
        shown = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        shown = null;
        super.onDestroyView();
    }

    /** A tap opens the sensor's settings. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), Activity_Setting.class);
        // Positions index adapter.devices, the same list getCount reports, so the row matches the
        // device.
        intent.putExtra("mac", adapter.devices.get(position).mac);
        startActivity(intent);
    }

    /** New readings, added, deleted and renamed sensors change the list. */
    @Override
    public void onDataEvent(int event, String mac) {
        if (event == 1 || event == 8 || event == 9 || event == 12) {
            refresh();
        }
    }

    public void refresh() {
        // The adapter is null before onCreateView, so an event arriving earlier is ignored.
        if (adapter != null) {
            // applyFilter rebuilds and sorts the list from the registry before the views are told
            // to redraw.
            adapter.applyFilter();
            adapter.notifyDataSetChanged();
        }
    }

    public static void refreshIfNeeded() {
        if (needsRefresh || reconnected) {
            // Both flags are cleared before posting, so a change flagged after this point triggers
            // another refresh on a later call.
            needsRefresh = false;
            reconnected = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Checked when the task runs, because the view may be destroyed after posting.
                if (shown != null) {
                    shown.refresh();
                }
            });
        }
    }
}

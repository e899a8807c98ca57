/*
 * Backs the deleted-devices list: refresh rebuilds items from the deleted entries of
 * DeviceRegistry.devices, narrows them by filter and sorts them, and the BaseAdapter methods serve
 * rows from that list. refresh does not notify the view, so a caller that changes filter must call
 * refresh and then notifyDataSetChanged, as the editor-action handler does.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_DeletedDevices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class DeletedDeviceListAdapter extends BaseAdapter
{
    /**
     * Cleared and refilled in place by every refresh, so the list object itself never changes.
     */
    public final ArrayList<DeviceRecord> items = new ArrayList<>();
    public final Activity_DeletedDevices activity;
    /**
     * Whitespace-separated keywords; null or blank shows every deleted device.
     */
    public String filter;

    public DeletedDeviceListAdapter(Activity_DeletedDevices activity)
    {
        this.activity = activity;
        // filter is still null here, so the first build shows every deleted device.
        refresh();
    }

    public final void refresh()
    {
        ArrayList<DeviceRecord> displayList = items;
        displayList.clear();

        // Keying by mac collapses records that share a mac into one, and the last one met in the
        // registry's iteration wins.
        HashMap<String, DeviceRecord> uniqueMap = new HashMap<>();
        for (DeviceRecord dev : DeviceRegistry.devices.values())
        {
            if (dev.deleted)
            {
                uniqueMap.put(dev.mac, dev);
            }
        }
        Collection<DeviceRecord> values = uniqueMap.values();

        String query = this.filter;
        if (query != null && !query.trim().isEmpty())
        {
            String searchQuery = query.trim();
            // Every keyword must appear, ignoring case, in the name or the mac, so "kit 4f" keeps
            // a device named "Kitchen" only if its mac also contains "4f"; the first missing
            // keyword ends the check.
            String[] keywords = searchQuery.split("\\s+");
            for (DeviceRecord dev : values)
            {
                String nameVal = dev.name;
                // A null name or mac becomes empty, so keywords can then match only the other
                // field.
                String name = (nameVal != null) ? nameVal.toLowerCase() : "";
                String addressVal = dev.mac;
                String address = (addressVal != null) ? addressVal.toLowerCase() : "";
                boolean match = true;
                for (String kw : keywords)
                {
                    String lowerKw = kw.toLowerCase();
                    if (!(name.contains(lowerKw) || address.contains(lowerKw)))
                    {
                        match = false;
                        break;
                    }
                }
                if (match)
                {
                    displayList.add(dev);
                }
            }
        }
        else
        {
            displayList.addAll(values);
        }

        // Sorting comes last so positions in items follow the displayed order.
        DeviceComparator comparator = new DeviceComparator(1);
        displayList.sort(comparator);
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        // Out-of-range positions give null rather than throwing, and getView relies on this.
        if (position >= 0 && position < items.size())
        {
            return items.get(position);
        }
        else
        {
            return null;
        }
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Out of range, the recycled view comes back unchanged, possibly null.
        if (position < 0 || position >= items.size())
        {
            return convertView;
        }

        DeviceViewHolder holder;
        // A new row has its views looked up once and cached in its tag; recycled rows reuse that
        // holder.
        if (convertView == null)
        {
            convertView = View.inflate(activity, R.layout.deletedtsensor_item, null);
            holder = new DeviceViewHolder();
            holder.icon = convertView.findViewById(R.id.image);
            holder.nameText = convertView.findViewById(R.id.title);
            holder.addressText = convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
            ViewUtils.applyStyle(convertView);
        }
        else
        {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        DeviceRecord record = (DeviceRecord) getItem(position);
        if (holder != null && record != null)
        {
            holder.icon.setImageBitmap(record.headPortrait);
            holder.nameText.setText(record.name);
            holder.addressText.setText(record.mac);
        }

        return convertView;
    }
}

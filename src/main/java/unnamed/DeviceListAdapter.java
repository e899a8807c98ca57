/*
 * Backs a ListView of sensors in one of two modes, fixed by which constructor is used. In mode 0
 * the adapter belongs to Activity_AddDevice and holds MAC strings of scanned sensors. Each row
 * looks up the current scan in BeaconUtils, merges it with any DeviceRegistry record, shows a
 * signal-level icon and attaches a DeviceClickListener; devices whose level drops to 0 are
 * removed. In mode 1 the adapter holds caller-supplied DeviceRecord objects and shows icon,
 * checkbox, name and MAC. In both modes rows keep a view holder in the view's tag for reuse.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbenor.tsensor.activity.Activity_AddDevice;
import cn.dalbenor.tsensor.customized_control.CircleImageView;

import java.util.ArrayList;

public final class DeviceListAdapter extends BaseAdapter
{
  /**
   * Either 0 or 1. Only getView branches on it; count, item and id behave the same in both modes.
   */
  public final int mode;
  public final Context context;
  /**
   * Holds MAC strings in mode 0 and DeviceRecord objects in mode 1. getView casts each entry by
   * mode, so mixing the two kinds breaks the casts.
   */
  public final ArrayList items;
  
  /**
   * Mode 0: the nearby sensors of Activity_AddDevice.
   */
  public DeviceListAdapter(Activity_AddDevice activity)
  {
    mode = 0;
    items = new ArrayList<>();
    context = activity;
  }
  
  @Override
  public final int getCount()
  {
    switch (mode)
    {
    case 0: 
      return items.size();
    }
    return items.size();
  }
  
  @Override
  public final Object getItem(int position)
  {
    switch (mode)
    {
    case 0: 
      return items.get(position);
    }
    return items.get(position);
  }
  
  @Override
  public final long getItemId(int position)
  {
    switch (mode)
    {
    case 0: 
      return position;
    }
    return position;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    switch (mode)
    {
    case 0: 
      if ((position >= 0) && (position <= items.size()))
      {
        ScanItemHolder holder;
        // A new row is inflated and its child views are looked up once into the holder. A recycled
        // row reads them back from its tag.
        if (convertView == null)
        {
          convertView = View.inflate(context, 2131492937, null);
          holder = new ScanItemHolder();
          holder.row = ((RelativeLayout)convertView.findViewById(2131296862));
          holder.iconView = ((ImageView)convertView.findViewById(2131296575));
          holder.levelView = ((ImageView)convertView.findViewById(2131296576));
          holder.nameView = ((TextView)convertView.findViewById(2131297156));
          holder.addressView = ((TextView)convertView.findViewById(2131297155));
          convertView.setTag(holder);
          ViewUtils.applyStyle(convertView);
        }
        else
        {
          holder = (ScanItemHolder)convertView.getTag();
        }
        // A null entry, or a MAC with no current scan result, leaves the row's views as they were
        // for this position.
        String deviceMacAddress = (String)items.get(position);
        if (deviceMacAddress != null)
        {
          BeaconInfo scanned = BeaconUtils.findDevice(deviceMacAddress);
          if (scanned != null)
          {
            // A stored record is preferred. A new record gets its mac and name from the scan only
            // while it has no mac.
            DeviceRecord record;
            if (DeviceRegistry.devices.get(deviceMacAddress) != null) {
              record = DeviceRegistry.devices.get(deviceMacAddress);
            } else {
              record = new DeviceRecord();
            }
            if (record.mac == null)
            {
              record.mac = scanned.mac;
              record.name = scanned.name;
            }
            // rssiToLevel turns the scan's RSSI into a level, which chooses the icon below and
            // decides removal.
            int level = BeaconUtils.rssiToLevel(scanned.rssi);
            // level 0: the device is gone, drop it from the list
            if (level == 0)
            {
              // Removal goes by the scanned MAC. This row is still bound in the current pass and
              // vanishes when the list redraws; event 8 is posted on EventBus as well.
              items.remove(scanned.mac);
              notifyDataSetChanged();
              EventBus.post(8, null);
            }
            // Levels 1 to 5 pick the consecutive drawable ids 2131231009 to 2131231013; any other
            // level, 0 included, picks 2131231008. Example: level 3 takes the third branch and
            // gives 2131231011.
            holder.levelView.setImageResource(level != 1
                ? level != 2
                ? level != 3 ? level != 4 ? level != 5 ? 2131231008 : 2131231013 : 2131231012 : 2131231011
                : 2131231010 : 2131231009);
            holder.nameView.setText(scanned.name);
            holder.addressView.setText(scanned.mac);
            holder.iconView.setImageBitmap(record.headPortrait);
            // The click listener carries the record, the cached reading and the MAC string for this
            // row.
            holder.row.setOnClickListener(new DeviceClickListener(this, record, BeaconCache.getReading(deviceMacAddress), deviceMacAddress));
          }
        }
      }
      break;
    case 1: 
      if ((position >= 0) && (position < items.size()))
      {
        View view;
        DeviceItemHolder holder;
        if (convertView == null)
        {
          view = View.inflate(context, 2131492939, null);
          holder = new DeviceItemHolder();
          holder.iconView = ((CircleImageView)view.findViewById(2131296553));
          holder.checkBox = ((CheckBox)view.findViewById(2131296403));
          holder.nameView = ((TextView)view.findViewById(2131297101));
          holder.addressView = ((TextView)view.findViewById(2131297100));
          view.setTag(holder);
          ViewUtils.applyStyle(view);
        }
        else
        {
          view = convertView;
          holder = (DeviceItemHolder)view.getTag();
        }
        // In mode 1 each entry is a DeviceRecord, and the checkbox mirrors its selected field. A
        // null entry keeps whatever the recycled view last showed.
        DeviceRecord record = (DeviceRecord)items.get(position);
        if (record != null)
        {
          holder.iconView.setImageBitmap(record.headPortrait);
          holder.checkBox.setChecked(record.selected);
          holder.nameView.setText(record.name);
          holder.addressView.setText(record.mac);
        }
        convertView = view;
      }
      break;
    }
    // Outside the accepted position range, convertView comes back untouched and may be null.
    return convertView;
  }
  
  /**
   * Mode 1 stores the caller's list by reference. Later changes the caller makes to it show up
   * after notifyDataSetChanged.
   */
  public DeviceListAdapter(Context context, ArrayList items)
  {
    mode = 1;
    this.context = context;
    this.items = items;
  }
}

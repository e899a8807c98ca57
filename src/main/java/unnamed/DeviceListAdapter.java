package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//LATER import cn.dalbenor.tsensor.activity.Activity_AddDevice;
import cn.dalbenor.tsensor.customized_control.CircleImageView;

import java.util.ArrayList;

/**
 * Two modes chosen by constructor. Mode 0 holds MAC strings in its own list, which starts empty.
 * Mode 1 holds DeviceRecord entries in the caller's list.
 */
public final class DeviceListAdapter extends BaseAdapter
{
  public final int mode;
  public final Context context;
  public final ArrayList items;
  
//LATER   /**
//LATER    * Mode 0. The context must be an Activity_AddDevice because getView casts it back.
//LATER    */
//LATER   public DeviceListAdapter(Activity_AddDevice activity)
//LATER   {
//LATER     mode = 0;
//LATER     items = new ArrayList<>();
//LATER     context = activity;
//LATER   }
  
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
    int mode = this.mode;
    Context context = this.context;
    ArrayList items = this.items;
    switch (mode)
    {
//LATER     case 0: 
//LATER       if ((position >= 0) && (position <= items.size()))
//LATER       {
//LATER         ScanItemHolder holder;
//LATER         if (convertView == null)
//LATER         {
//LATER           // Row style is applied only to newly inflated views. Recycled rows keep it through their
//LATER           // tag holder.
//LATER           convertView = View.inflate((Activity_AddDevice)context, 2131492937, null);
//LATER           holder = new ScanItemHolder();
//LATER           holder.row = ((RelativeLayout)convertView.findViewById(2131296862));
//LATER           holder.iconView = ((ImageView)convertView.findViewById(2131296575));
//LATER           holder.levelView = ((ImageView)convertView.findViewById(2131296576));
//LATER           holder.nameView = ((TextView)convertView.findViewById(2131297156));
//LATER           holder.addressView = ((TextView)convertView.findViewById(2131297155));
//LATER           convertView.setTag(holder);
//LATER           ViewUtils.applyStyle(convertView);
//LATER         }
//LATER         else
//LATER         {
//LATER           holder = (ScanItemHolder)convertView.getTag();
//LATER         }
//LATER         String deviceMacAddress = (String)items.get(position);
//LATER         if (deviceMacAddress != null)
//LATER         {
//LATER           ScannedDevice scanned = ScanRegistry.find(deviceMacAddress);
//LATER           if (scanned != null)
//LATER           {
//LATER             // A stored record is preferred. A new record gets its key, name and address from the
//LATER             // scan only while it has no key.
//LATER             DeviceRecord record;
//LATER             if (DeviceStore.get(deviceMacAddress) != null) {
//LATER               record = DeviceStore.get(deviceMacAddress);
//LATER             } else {
//LATER               record = new DeviceRecord();
//LATER             }
//LATER             if (record.key == null)
//LATER             {
//LATER               record.key = scanned.key;
//LATER               record.name = scanned.name;
//LATER               record.address = scanned.address;
//LATER             }
//LATER             int level = SignalLevels.levelOf(scanned.signal);
//LATER             // level 0: the device is gone, drop it from the list
//LATER             if (level == 0)
//LATER             {
//LATER               items.remove(scanned.address);
//LATER               notifyDataSetChanged();
//LATER               EventBus.post(8, null);
//LATER             }
//LATER             // Levels 1 to 5 have their own image, and any other level uses the fallback.
//LATER             holder.levelView.setImageResource(level != 1
//LATER                 ? level != 2
//LATER                 ? level != 3 ? level != 4 ? level != 5 ? 2131231008 : 2131231013 : 2131231012 : 2131231011
//LATER                 : 2131231010 : 2131231009);
//LATER             holder.nameView.setText(scanned.name);
//LATER             holder.addressView.setText(scanned.address);
//LATER             holder.iconView.setImageBitmap(record.headPortrait);
//LATER             // The click listener carries the record, the scan result and the MAC string for this
//LATER             // row.
//LATER             holder.row.setOnClickListener(new DeviceClickListener(this, record, scanned, deviceMacAddress));
//LATER           }
//LATER         }
//LATER       }
//LATER       break;
    case 1: 
      // Out-of-range positions return convertView unchanged, which may be null.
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
        DeviceRecord record = (DeviceRecord)items.get(position);
        // A null record leaves a recycled row showing its previous contents.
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
    return convertView;
  }
  
  /**
   * Mode 1. The list is kept by reference, so the caller's changes show after
   * notifyDataSetChanged.
   */
  public DeviceListAdapter(Context context, ArrayList items)
  {
    mode = 1;
    this.context = context;
    this.items = items;
  }
}

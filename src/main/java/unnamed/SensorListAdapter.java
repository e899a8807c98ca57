/*
 * Backs a list of sensor devices: it copies DeviceRegistry into devices, can narrow that copy with
 * a whitespace-separated search filter, and binds each row from the device record, its latest
 * reading in BeaconCache, and status that MainService holds statically. getView reuses inflated
 * rows through a SensorViewHolder stored as the view tag. On each bind it resets the optional
 * sections, then shows connection status, firmware upgrade state, battery, signal strength and
 * four measured values with alarm colours and direction arrows. Readings older than an hour get
 * placeholder text or stay hidden. applyFilter rebuilds and sorts the list but does not itself
 * notify observers of the change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbenor.tsensor.core.MainService;
import cn.dalbenor.tsensor.customized_control.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public final class SensorListAdapter extends BaseAdapter {
    /**
     * The current filtered and sorted copy of the registry; getCount, getItem and getView read
     * only this list, so registry changes appear only after applyFilter or in a new adapter.
     */
    public ArrayList<DeviceRecord> devices = new ArrayList<>();
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Null or blank means no filtering; only applyFilter reads it.
     */
    public String filter;

    public SensorListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.filter = null;
        // The constructor starts unfiltered and, unlike applyFilter, does not sort.
        ArrayList<DeviceRecord> list = new ArrayList<>();
        this.devices = list;
        list.addAll(DeviceRegistry.getAll().values());
    }

    /**
     * Maps a percentage to a drawable id through descending thresholds, where the first threshold
     * that percent reaches wins; 70 fails 95, 85 and 75 and matches 65. Values above 100 get the
     * same id as 95 and up, and negative values fall through to the last id.
     */
    public static int batteryIconRes(int percent) {
        if (percent >= 95) {
            return 2131230847;
        }
        if (percent >= 85) {
            return 2131230855;
        }
        if (percent >= 75) {
            return 2131230854;
        }
        if (percent >= 65) {
            return 2131230853;
        }
        if (percent >= 55) {
            return 2131230852;
        }
        if (percent >= 45) {
            return 2131230851;
        }
        if (percent >= 35) {
            return 2131230850;
        }
        if (percent >= 25) {
            return 2131230849;
        }
        if (percent >= 15) {
            return 2131230848;
        }
        if (percent >= 8) {
            return 2131230846;
        }
        if (percent >= 0) {
            return 2131230845;
        }
        return 2131230856;
    }

    /**
     * Rebuilds from the full registry each time rather than narrowing the current list, so
     * removing filter terms brings devices back.
     */
    public final void applyFilter() {
        this.devices.clear();
        Collection<DeviceRecord> allRecords = DeviceRegistry.getAll().values();
        if (this.filter == null || this.filter.trim().isEmpty()) {
            this.devices.addAll(allRecords);
        } else {
            // The trimmed text split on runs of whitespace gives the terms, for example "abc 12"
            // gives two terms that must both match.
            String[] tokens = this.filter.trim().split("\\s+");
            // a device is kept only if every token appears in its name or MAC
            for (DeviceRecord device : allRecords) {
                boolean matches = true;
                String[] terms = tokens;
                int termCount = terms.length;
                int termIndex = 0;
                while (true) {
                    if (termIndex >= termCount) {
                        break;
                    }
                    String term = terms[termIndex];
                    // Each term may match the name or the MAC on its own, case-insensitively and
                    // as a substring, so one term can hit the name and another the MAC; a null
                    // name or MAC just doesn't match.
                    if (!(device.name != null && device.name.toLowerCase().contains(term.toLowerCase()))) {
                        if (!(device.mac != null && device.mac.toLowerCase().contains(term.toLowerCase()))) {
                            matches = false;
                            break;
                        }
                    }
                    termIndex++;
                }
                if (matches) {
                    this.devices.add(device);
                }
            }
        }
        // Sorting runs after filtering on every call, using DeviceComparator with mode 2.
        this.devices.sort(new DeviceComparator(2));
    }

    @Override
    public final int getCount() {
        return this.devices.size();
    }

    @Override
    public final Object getItem(int position) {
        // Positions out of range return null, which getView treats as a row with no device to
        // bind.
        if (position < 0 || position >= this.devices.size()) {
            return null;
        }
        return this.devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so a device's id changes whenever filtering or sorting moves it.
        return position;
    }

    /**
     * Binds a row in stages: reuse or inflate, reset, fill identity and alarm status, fill the
     * status text by data source, then fill firmware, battery, signal and measurements only when
     * BeaconCache has a reading. Without a reading those sections stay as the reset left them.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SensorViewHolder holder;
        View rowView;
        // A new row is inflated, its child views are looked up once into a holder kept as the tag,
        // and it is styled; a recycled row reads the holder back and skips the lookups.
        if (convertView == null) {
            rowView = this.inflater.inflate(2131492941, null);
            holder = new SensorViewHolder();
            holder.nameView = (TextView) rowView.findViewById(2131297116);
            holder.macView = (TextView) rowView.findViewById(2131297115);
            holder.firmwareView = (TextView) rowView.findViewById(2131297111);
            holder.iconView = (ImageView) rowView.findViewById(2131296558);
            holder.statusView = (TextView) rowView.findViewById(2131297110);
            holder.value1View = (TextView) rowView.findViewById(2131297119);
            holder.arrow1View = (TextView) rowView.findViewById(2131297118);
            holder.unitIconView = (ImageView) rowView.findViewById(2131296563);
            holder.upgradeButton = (Button) rowView.findViewById(2131296372);
            holder.value3View = (TextView) rowView.findViewById(2131297106);
            holder.arrow3View = (TextView) rowView.findViewById(2131297105);
            holder.value4View = (TextView) rowView.findViewById(2131297108);
            holder.arrow4View = (TextView) rowView.findViewById(2131297107);
            holder.value2View = (TextView) rowView.findViewById(2131297114);
            holder.label2View = (TextView) rowView.findViewById(2131297113);
            holder.arrow2View = (TextView) rowView.findViewById(2131297112);
            holder.batteryView = (TextView) rowView.findViewById(2131297109);
            holder.rssiView = (TextView) rowView.findViewById(2131297117);
            holder.rootLayout = (LinearLayout) rowView.findViewById(2131296607);
            holder.avatarView = (CircleImageView) rowView.findViewById(2131296559);
            holder.alarmIconView = (ImageView) rowView.findViewById(2131296562);
            holder.batteryIconView = (ImageView) rowView.findViewById(2131296554);
            holder.rssiIconView = (ImageView) rowView.findViewById(2131296561);
            holder.batteryLayout = (RelativeLayout) rowView.findViewById(2131296839);
            holder.layout2 = (RelativeLayout) rowView.findViewById(2131296838);
            holder.layout3 = (RelativeLayout) rowView.findViewById(2131296835);
            holder.layout4 = (RelativeLayout) rowView.findViewById(2131296836);
            rowView.setTag(holder);
            ViewUtils.applyStyle(rowView);
        } else {
            rowView = convertView;
            holder = (SensorViewHolder) rowView.getTag();
        }
        // Recycled rows keep the state of the device shown before, so the optional sections, and
        // the values that a missing or stale reading leaves unset, are hidden again on every bind.
        holder.batteryLayout.setVisibility(View.GONE);
        holder.layout2.setVisibility(View.GONE);
        holder.layout3.setVisibility(View.GONE);
        holder.layout4.setVisibility(View.GONE);
        holder.upgradeButton.setVisibility(View.GONE);
        holder.firmwareView.setVisibility(View.GONE);
        holder.value1View.setVisibility(View.INVISIBLE);
        holder.arrow1View.setVisibility(View.GONE);
        holder.batteryView.setVisibility(View.INVISIBLE);
        holder.rssiView.setVisibility(View.INVISIBLE);
        holder.rssiIconView.setVisibility(View.INVISIBLE);
        DeviceRecord device = (DeviceRecord) getItem(position);
        if (device != null) {
            Reading reading = BeaconCache.getReading(device.mac);
            // Name, MAC and avatar are overwritten for every bound device, so they never show what
            // the recycled row held before.
            holder.nameView.setText(device.name);
            holder.macView.setText(device.mac);
            holder.avatarView.setImageBitmap(device.headPortrait);
            // A missing or zero status code hides the alarm icon, and codes 1 and 2 show different
            // icons; any other code leaves the icon as the recycled row had it.
            Byte statusCode = (Byte) MainService.statusCodes.get(device.mac);
            if (statusCode == null || statusCode.byteValue() == 0) {
                holder.alarmIconView.setVisibility(View.INVISIBLE);
            } else if (statusCode.byteValue() == 2) {
                holder.alarmIconView.setVisibility(View.VISIBLE);
                holder.alarmIconView.setImageResource(2131689486);
            } else if (statusCode.byteValue() == 1) {
                holder.alarmIconView.setVisibility(View.VISIBLE);
                holder.alarmIconView.setImageResource(2131689485);
            }
            // dataSource 0 shows one icon and a status string that switches when BeaconUtils
            // reports the device connected, with a device not found counting as disconnected; a
            // reading adds its timestamp to the millisecond on a new line. dataSource values other
            // than 0 and 1 leave icon and status text unchanged.
            if (device.dataSource == 0) {
                holder.iconView.setImageResource(2131230861);
                String statusText = this.context.getString(2131886407);
                BeaconInfo found = BeaconUtils.findDevice(device.mac);
                ConnectionState state = found == null ? ConnectionState.Disconnected : found.state;
                if (state.equals(ConnectionState.Connected)) {
                    statusText = this.context.getString(2131886399);
                }
                if (reading != null) {
                    statusText = statusText + "\r\n";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    statusText = StringUtils.builder(statusText).append(sdf.format(reading.timestamp)).toString();
                }
                holder.statusView.setText(statusText);
            } else if (device.dataSource == 1) {
                holder.iconView.setImageResource(2131230984);
                String statusText2 = this.context.getString(2131886400);
                if (!(MainService.mqttManager == null || MainService.mqttManager.client == null || !MainService.mqttManager.client.getState().isConnected())) {
                    statusText2 = this.context.getString(2131886408);
                }
                if (!(reading == null || reading.extra == null)) {
                    statusText2 = (statusText2 + "\r\n") + String.format(this.context.getString(2131886401), reading.extra);
                }
                if (reading != null) {
                    statusText2 = statusText2 + "\r\n";
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    statusText2 = StringUtils.builder(statusText2).append(sdf2.format(reading.timestamp)).toString();
                }
                holder.statusView.setText(statusText2);
            }
            if (reading != null) {
                // readings older than one hour are shown as unavailable
                boolean isActive = Calendar.getInstance().getTime().getTime() - reading.timestamp.getTime() < 3600000;
                // Firmware text is built only for devices with a known publish id, and further
                // down it is shown only while the device is connected.
                Integer publishId = (Integer) MainService.publishIds.get(reading.mac);
                if (publishId != null) {
                    String fwText = "FWPID:" + publishId;
                    FirmwareList firmwareList = (FirmwareList) MainService.firmwarePublishes.get(reading.mac);
                    // The upgrade button shows only when the cache holds a newer publish id. For
                    // example, current 5 and latest 7 give "FWPID:5->7(" plus the new firmware's info and
                    // ")".
                    if (firmwareList == null || firmwareList.getLatestCode() <= publishId.intValue()) {
                        holder.upgradeButton.setVisibility(View.GONE);
                    } else {
                        fwText = StringUtils.builder(fwText + "->").append(firmwareList.getLatestCode()).toString() + "(" + firmwareList.getInfo() + ")";
                        holder.upgradeButton.setVisibility(View.VISIBLE);
                    }
                    holder.firmwareView.setText(fwText);
                    // A disconnected device hides both the firmware text and the upgrade button,
                    // overriding the choice just made above.
                    BeaconInfo fwDevice = BeaconUtils.findDevice(reading.mac);
                    ConnectionState state2 = fwDevice == null ? ConnectionState.Disconnected : fwDevice.state;
                    if (ConnectionState.Connected.equals(state2)) {
                        holder.firmwareView.setVisibility(View.VISIBLE);
                    } else {
                        holder.firmwareView.setVisibility(View.GONE);
                        holder.upgradeButton.setVisibility(View.GONE);
                    }
                }
                // A reading is active if it is less than 3,600,000 ms old, so 3,599,999 ms still
                // counts and 3,600,000 does not. An inactive reading, or a battery of -9999, shows
                // placeholder text with the id for 100 and makes the battery section INVISIBLE,
                // which keeps its space. Otherwise the percentage is shown, e.g. 42 as "42%", and
                // batteryIconRes chooses the icon from it.
                if (!isActive || reading.battery == -9999) {
                    holder.batteryIconView.setImageResource(batteryIconRes(100));
                    holder.batteryView.setText(2131886398);
                    holder.batteryView.setVisibility(View.VISIBLE);
                    holder.batteryLayout.setVisibility(View.INVISIBLE);
                } else {
                    holder.batteryIconView.setImageResource(batteryIconRes(reading.battery));
                    holder.batteryView.setText(String.format("%d%%", reading.battery));
                    holder.batteryView.setVisibility(View.VISIBLE);
                    holder.batteryLayout.setVisibility(View.VISIBLE);
                }
                // Signal values below -120 or above 10, or from an inactive reading, show
                // placeholder text and the icon for the level of -120. Valid values show as e.g.
                // "-67dB" with their own level's icon. Levels 1 to 4 each pick a distinct icon,
                // and any other level picks a fifth.
                if (!isActive || reading.rssi < -120 || reading.rssi > 10) {
                    holder.rssiView.setText(2131886406);
                    holder.rssiView.setVisibility(View.VISIBLE);
                    int level = BeaconUtils.rssiToLevel(-120);
                    holder.rssiIconView.setImageResource(level != 1 ? level != 2 ? level != 3 ? level != 4 ? 2131689497 : 2131689496 : 2131689495 : 2131689494 : 2131689493);
                    holder.rssiIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.rssiView.setText(String.format("%ddB", reading.rssi));
                    holder.rssiView.setVisibility(View.VISIBLE);
                    int level2 = BeaconUtils.rssiToLevel(reading.rssi);
                    holder.rssiIconView.setImageResource(level2 != 1 ? level2 != 2 ? level2 != 3 ? level2 != 4 ? 2131689497 : 2131689496 : 2131689495 : 2131689494 : 2131689493);
                    holder.rssiIconView.setVisibility(View.VISIBLE);
                }
                // An alarm flag needs the alarm enabled, a value other than -9999, and the value
                // strictly outside min..max, so a value equal to a bound raises no alarm; with max
                // 30, a temperature of 30.5 raises the flag.
                int alarmColor = this.context.getResources().getColor(2131099680);
                boolean humidityAlarm = false;
                int temperatureAlarm = device.temperatureAlarmEnabled && reading.temperature != -9999.0F && (reading.temperature > device.temperatureAlarmMax || reading.temperature < device.temperatureAlarmMin) ? 1 : 0;
                boolean pressureAlarm = device.airPressureAlarmEnabled && reading.airPressure != -9999.0F && (reading.airPressure > device.airPressureAlarmMax || reading.airPressure < device.airPressureAlarmMin);
                boolean altitudeAlarm = device.altitudeAlarmEnabled && reading.altitude != -9999.0F && (reading.altitude > device.altitudeAlarmMax || reading.altitude < device.altitudeAlarmMin);
                if (device.humidityAlarmEnabled && reading.humidity != -9999.0F && (reading.humidity > device.humidityAlarmMax || reading.humidity < device.humidityAlarmMin)) {
                    humidityAlarm = true;
                }
                // Both unit texts are formatted to two decimals up front, and
                // AppSettings2.useCelsius picks one of them along with its unit icon; an inactive
                // reading leaves value1View invisible from the reset.
                String celsiusText1 = String.format("%.2f", reading.temperature);
                String fahrenheitText1 = String.format("%.2f", Float.valueOf(BeaconUtils.celsiusToFahrenheit(reading.temperature)));
                if (isActive) {
                    holder.unitIconView.setImageResource(AppSettings2.useCelsius ? 2131231023 : 2131231024);
                    holder.value1View.setText(AppSettings2.useCelsius ? celsiusText1 : fahrenheitText1);
                    holder.value1View.setTextColor(temperatureAlarm != 0 ? alarmColor : Color.WHITE);
                    holder.value1View.setVisibility(View.VISIBLE);
                    // The arrow points up above max and down below min, each in its own colour;
                    // without an alarm no arrow shows.
                    if (temperatureAlarm == 0 || !device.temperatureAlarmEnabled || reading.temperature == -9999.0F) {
                        holder.arrow1View.setVisibility(View.GONE);
                    } else if (reading.temperature > device.temperatureAlarmMax) {
                        holder.arrow1View.setText("↑");
                        holder.arrow1View.setTextColor(this.context.getResources().getColor(2131099684));
                        holder.arrow1View.setVisibility(View.VISIBLE);
                    } else if (reading.temperature < device.temperatureAlarmMin) {
                        holder.arrow1View.setText("↓");
                        holder.arrow1View.setTextColor(this.context.getResources().getColor(2131099683));
                        holder.arrow1View.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrow1View.setVisibility(View.GONE);
                    }
                } else {
                    holder.arrow1View.setVisibility(View.GONE);
                }
                // Pressure, altitude and humidity each show their section only when the reading is
                // active and the value is not -9999, then follow the same alarm-colour and arrow
                // pattern as temperature; only pressure also colours its label.
                if (isActive && reading.airPressure != -9999.0F) {
                    holder.value2View.setText(String.format("%.2f", reading.airPressure));
                    holder.value2View.setTextColor(pressureAlarm ? alarmColor : Color.WHITE);
                    holder.label2View.setTextColor(pressureAlarm ? alarmColor : Color.WHITE);
                    holder.layout2.setVisibility(View.VISIBLE);
                    if (!pressureAlarm || !device.airPressureAlarmEnabled) {
                        holder.arrow2View.setVisibility(View.GONE);
                    } else if (reading.airPressure > device.airPressureAlarmMax) {
                        holder.arrow2View.setText("↑");
                        holder.arrow2View.setTextColor(this.context.getResources().getColor(2131099684));
                        holder.arrow2View.setVisibility(View.VISIBLE);
                    } else if (reading.airPressure < device.airPressureAlarmMin) {
                        holder.arrow2View.setText("↓");
                        holder.arrow2View.setTextColor(this.context.getResources().getColor(2131099683));
                        holder.arrow2View.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrow2View.setVisibility(View.GONE);
                    }
                } else {
                    holder.arrow2View.setVisibility(View.GONE);
                }
                if (isActive && reading.altitude != -9999.0F) {
                    holder.value3View.setText(String.format("%.2f", reading.altitude));
                    holder.value3View.setTextColor(altitudeAlarm ? alarmColor : Color.WHITE);
                    holder.layout3.setVisibility(View.VISIBLE);
                    if (!altitudeAlarm || !device.altitudeAlarmEnabled) {
                        holder.arrow3View.setVisibility(View.GONE);
                    } else if (reading.altitude > device.altitudeAlarmMax) {
                        holder.arrow3View.setText("↑");
                        holder.arrow3View.setTextColor(this.context.getResources().getColor(2131099684));
                        holder.arrow3View.setVisibility(View.VISIBLE);
                    } else if (reading.altitude < device.altitudeAlarmMin) {
                        holder.arrow3View.setText("↓");
                        holder.arrow3View.setTextColor(this.context.getResources().getColor(2131099683));
                        holder.arrow3View.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrow3View.setVisibility(View.GONE);
                    }
                } else {
                    holder.arrow3View.setVisibility(View.GONE);
                }
                if (isActive && reading.humidity != -9999.0F) {
                    holder.value4View.setText(String.format("%.2f", reading.humidity));
                    holder.value4View.setTextColor(humidityAlarm ? alarmColor : Color.WHITE);
                    holder.layout4.setVisibility(View.VISIBLE);
                    if (!humidityAlarm || !device.humidityAlarmEnabled) {
                        holder.arrow4View.setVisibility(View.GONE);
                    } else if (reading.humidity > device.humidityAlarmMax) {
                        holder.arrow4View.setText("↑");
                        holder.arrow4View.setTextColor(this.context.getResources().getColor(2131099684));
                        holder.arrow4View.setVisibility(View.VISIBLE);
                    } else if (reading.humidity < device.humidityAlarmMin) {
                        holder.arrow4View.setText("↓");
                        holder.arrow4View.setTextColor(this.context.getResources().getColor(2131099683));
                        holder.arrow4View.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrow4View.setVisibility(View.GONE);
                    }
                } else {
                    holder.arrow4View.setVisibility(View.GONE);
                }
                holder.rootLayout.setBackgroundColor(this.context.getResources().getColor(2131099776));
                BeaconInfo readingDevice = BeaconUtils.findDevice(reading.mac);
                // MAC text is drawn lighter when the reading's device is connected; a device not
                // found counts as disconnected.
                boolean isConnected = ConnectionState.Connected.equals(readingDevice == null ? ConnectionState.Disconnected : readingDevice.state);
                TextView macView = holder.macView;
                if (isConnected) {
                    macView.setTextColor(Color.parseColor("#efefef"));
                } else {
                    macView.setTextColor(Color.parseColor("#dfdfcf"));
                }
                // The listener is replaced on each bind that has a reading, so the button acts on
                // this row's reading; rows without a reading keep the old listener, but the reset
                // has hidden their button.
                holder.upgradeButton.setOnClickListener(new DeviceClickListener2(this, reading, 1, holder));
            }
        }
        return rowView;
    }
}

/*
 * Handles a click on a device list row. It restores the device record and refreshes its MQTT
 * subscription, removes the address from the adapter, then requests the sensor name and posts
 * event 8 with the address.
 */
package unnamed;

import android.view.View;

import cn.dalbenor.tsensor.core.MainService;

public final class DeviceClickListener implements View.OnClickListener {
	public final DeviceListAdapter adapter;
	public final DeviceRecord device;
	public final Reading reading;
	public final String address;

	/**
	 * Saves the record as not deleted before refreshing the MQTT subscription by mac, then drops
	 * the row.
	 */
	@Override
	public final void onClick(View v) {
		DeviceRecord record = device;
		record.deleted = false;
		DeviceRegistry.save(record);
		MainService.mqttManager.refreshSubscription(record.mac, true);
		// The entry is removed before notifyDataSetChanged, so the redraw no longer shows the row.
		adapter.items.remove(address);
		adapter.notifyDataSetChanged();
		String addr = address;
		BeaconUtils.requestSensorName(addr);
		EventBus.post(8, addr);
	}

	public DeviceClickListener(DeviceListAdapter adapter, DeviceRecord record, Reading reading, String address) {
		this.adapter = adapter;
		this.device = record;
		this.reading = reading;
		this.address = address;
	}
}

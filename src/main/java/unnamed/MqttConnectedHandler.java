/*
 * On each MQTT connection it refreshes the subscription of every registered device whose data
 * source is 1. Only on a transition from disconnected, it first clears pending type 1 alerts,
 * cancels their scheduled runnables, and stops the current alert if its id is 1.
 */
package unnamed;

import android.util.Log;

import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;

import java.util.ArrayList;

// 连接成功回调
public final class MqttConnectedHandler implements MqttClientConnectedListener {
	public final MqttManager manager;

	public MqttConnectedHandler(MqttManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onConnected(MqttClientConnectedContext context) {
		// The connected flag keeps repeated callbacks from redoing the alert cleanup, while
		// subscriptions are refreshed every time.
		if (!manager.connected) {
			manager.connected = true;
			ArrayList<AlertEntry> toRemove = new ArrayList<>();
			for (Object item : AlertManager.pendingAlerts) {
				AlertEntry entry = (AlertEntry) item;
				if (entry.type == 1) {
					// Entries are collected and removed after the loop, so pendingAlerts is not
					// changed while it is being iterated.
					toRemove.add(entry);
					String key = entry.address + StringUtils.alarmTypeName(entry.type);
					// The key is the address joined with the alarm type name, matching how
					// runnables are stored in scheduledRunnables.
					Runnable scheduled = (Runnable) AlertManager.scheduledRunnables.remove(key);
					if (scheduled != null) AlertManager.handler.removeCallbacks(scheduled);
				}
			}
			AlertManager.pendingAlerts.removeAll(toRemove);
			if (AlertManager.currentAlertId == 1) AlertManager.stopAlert();
		}
		for (String mac : DeviceRegistry.getAll().keySet()) {
			DeviceRecord record = DeviceRegistry.find(mac);
			if (record == null) continue;
			if (record.dataSource == 1) manager.refreshSubscription(mac, true);
		}
		Log.i("MQTT", "连接服务器成功！");
	}
}

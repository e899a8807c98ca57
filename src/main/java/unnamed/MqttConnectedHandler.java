package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;

import java.util.ArrayList;
import java.util.Set;

// 连接成功回调
public final class MqttConnectedHandler implements MqttClientConnectedListener {
	public final ClientBuilder service;

	public MqttConnectedHandler(ClientBuilder service) {
		this.service = service;
	}

	@Override
	public final void onConnected(MqttClientConnectedContext context) {
		ClientBuilder service = this.service;
		// Alert cleanup runs only on the switch into connected. Subscriptions below are refreshed
		// on every call.
		if (!service.connected) {
			service.connected = true;
			MediaPlayer player = AlertManager.alertPlayer;
			ArrayList<AlertEntry> toRemove = new ArrayList<>();
			for (Object item : AlertManager.pendingAlerts) {
				AlertEntry t = (AlertEntry) item;
				// Type-1 alerts are collected here and removed after the loop, along with their
				// scheduled runnables keyed by address plus type name.
				if (t.type == 1) {
					toRemove.add(t);
					String key = t.address + StringUtils.alarmTypeName(t.type);
					Runnable scheduled = (Runnable) AlertManager.scheduledRunnables.remove(key);
					if (scheduled != null) AlertManager.handler.removeCallbacks(scheduled);
				}
			}
			AlertManager.pendingAlerts.removeAll(toRemove);
			if (AlertManager.currentAlertId == 1) AlertManager.stopAlert();
		}
		for (String mac : (Set<String>) DeviceRegistry.getAll().keySet()) {
			DeviceRecord d = DeviceRegistry.find(mac);
			if (d == null) continue;
			if (d.dataSource == 1) service.refreshSubscription(mac, true);
		}
		Log.i("MQTT", "连接服务器成功！");
	}
}

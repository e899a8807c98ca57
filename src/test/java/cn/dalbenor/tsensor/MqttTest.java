/*
 * Checks MQTT input against a broker that Broker starts once for the class. Each test saves one
 * sensor with dataSource 1, creates MainService and waits up to 10 s for its MQTT client to
 * connect. One test publishes through a separate client acting as a gateway. Another feeds a
 * publish straight to MqttCallbackDispatcher. A third checks that refreshSubscription answers with
 * an unsubscribe acknowledgement once the sensor is deleted or switched to dataSource 0.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.unsuback.Mqtt5UnsubAck;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.unsuback.Mqtt5UnsubAckReasonCode;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import cn.dalbenor.tsensor.core.MainService;
import unnamed.BeaconCache;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.MqttCallbackDispatcher;
import unnamed.Reading;

/** J6: readings from an MQTT gateway, on the real broker started here. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    /**
     * The MAC is both the last topic level the gateway publishes on and the key the reading is
     * cached under.
     */
    static final String MAC = "AA:BB:CC:DD:EE:06";
    /**
     * The payload is sent as UTF-8 text; the values it must yield are the ones asserted in
     * gatewayReadingReachesTheService.
     */
    static final String FRAME = "-60|0B 16 05 18 01 66 66 00 80 00 00 5A";
    /**
     * Kept so tearDown can destroy the service it created.
     */
    ServiceController<MainService> service;

    @BeforeClass
    public static void startBroker() throws Exception {
        // Runs once before any setUp, since setUp's service connects to this broker.
        Broker.start();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        Broker.stop();
    }

    /** A saved MQTT sensor, and the service started and connected as the app starts it. */
    @Before
    public void setUp() throws Exception {
        DeviceRecord record = new DeviceRecord();
        record.mac = MAC;
        record.name = "Gateway sensor";
        // deletedOrBleSensorIsUnsubscribed later sets this to 0 to make the sensor a BLE one.
        record.dataSource = 1;
        DeviceRegistry.save(record);
        // Host.newProcess isn't called in this class, so readings left by another test would break
        // the isEmpty check.
        BeaconCache.readings.clear();
        service = Robolectric.buildService(MainService.class).create();
        // Polls up to 100 × 100 ms, which is 10 s, without failing; a client that never connects
        // shows up in the test's own assertions.
        for (int i = 0; i < 100 && !MainService.mqttManager.client.getState().isConnected(); i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        // The service is destroyed before the application is cleared and the database closed.
        service.destroy();
        Host.endWithoutTerminate();
    }

    @Test
    public void gatewayReadingReachesTheService() throws Exception {
        // A separate MQTT 5 client on the loopback address and the broker's port plays the
        // gateway.
        Mqtt5BlockingClient gateway = MqttClient.builder().useMqttVersion5().serverHost("127.0.0.1")
                .serverPort(Broker.port).buildBlocking();
        gateway.connect();
        // the service subscribes on connect; the gateway repeats until it is heard
        for (int i = 0; i < 100 && BeaconCache.getReading(MAC) == null; i++) {
            // Topic SE/gw1/<MAC> has the three levels the dispatcher accepts; it is published
            // again each round until the reading appears, since the service may subscribe after
            // the first send.
            gateway.publishWith().topic("SE/gw1/" + MAC).payload(FRAME.getBytes(StandardCharsets.UTF_8)).send();
            Thread.sleep(100);
            // Each round runs the main-thread work so anything the callback posted can land before
            // the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        gateway.disconnect();
        Reading reading = BeaconCache.getReading(MAC);
        assertNotNull(reading);
        // The float fields are compared within 0.005.
        assertEquals(25.00f, reading.temperature, 0.005f);
        assertEquals(50.00f, reading.humidity, 0.005f);
        assertEquals(90, reading.battery);
        assertEquals(-60, reading.rssi);
    }

    @Test
    public void topicWithoutThreeLevelsIsIgnored() {
        // The extra "x" level gives four levels after SE, so the dispatcher must drop this
        // publish.
        Mqtt5Publish publish = Mqtt5Publish.builder().topic("SE/gw1/x/" + MAC)
                .payload(FRAME.getBytes(StandardCharsets.UTF_8)).build();
        // Bypasses the broker and delivers the publish straight to a dispatcher bound to the
        // service's MQTT manager.
        new MqttCallbackDispatcher(0, MainService.mqttManager).accept(publish);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BeaconCache.readings.isEmpty());
    }

    @Test
    public void deletedOrBleSensorIsUnsubscribed() throws Exception {
        // Subscribes first; get() waits for the client's future, so the unsubscribe below has
        // something to remove.
        MainService.mqttManager.refreshSubscription(MAC, true).get();
        DeviceRecord record = DeviceRegistry.find(MAC);
        record.deleted = true;
        DeviceRegistry.save(record);
        // With the record marked deleted, the refresh must answer with an unsubscribe whose first
        // reason code is SUCCESS.
        Mqtt5UnsubAck ack = (Mqtt5UnsubAck) MainService.mqttManager.refreshSubscription(MAC, true).get();
        assertEquals(Mqtt5UnsubAckReasonCode.SUCCESS, ack.getReasonCodes().get(0));

        // Undoes the deletion but sets dataSource 0; this sensor must be unsubscribed too.
        record.deleted = false;
        record.dataSource = 0;
        DeviceRegistry.save(record);
        assertTrue(MainService.mqttManager.refreshSubscription(MAC, true).get() instanceof Mqtt5UnsubAck);
    }
}

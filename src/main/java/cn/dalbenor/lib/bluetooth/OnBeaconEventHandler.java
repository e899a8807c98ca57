/*
 * Callback contract for Bluetooth beacon events: connection state changes, received and sent
 * characteristic data, signal strength updates and scan results.
 */
package cn.dalbenor.lib.bluetooth;

import unnamed.ConnectionState;
import unnamed.BeaconEvent;

public interface OnBeaconEventHandler {
    void onBeaconConnectStatusChanged(String address, ConnectionState oldState, ConnectionState newState);

    void onBeaconData(String address, byte[] data, String Characteristic_UUID);

    void onBeaconRssiChanged(String address, int rssi, int rssict);

    void onBeaconScanEvent(BeaconEvent scanEvent);

    void onDataSentToBeacon(String address, byte[] data, String Characteristic_UUID);
}

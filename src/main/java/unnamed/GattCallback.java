/*
 * Turns Android GATT callbacks into updates on a BleController's beacon records, keyed by the
 * device address that each callback's gatt reports. Every handler switches on kind, and only kind
 * 0 does any work, apart from remote RSSI, where other kinds fall through to the base class. A
 * connect starts service discovery, and a successful discovery enables notifications on one
 * characteristic of one service. Only an accepted descriptor write request then marks the beacon
 * Connected, while each failure for a known beacon schedules a DelayedDisconnect 100 ms later on
 * the main looper and marks it Disconnected. Notified and read values of that characteristic go to
 * onDataReceived, and successful writes to a second characteristic are posted to the main thread
 * as a UartDataTask.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.PermissionChecker;


import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The GATT callback of the BLE kit (kind 0): it reports to a BleController target.
 */
public final class GattCallback extends BluetoothGattCallback {
    /**
     * Chooses the branch in every handler; only 0 has a branch, so any other value makes each
     * handler do nothing except onReadRemoteRssi, which then calls the base class.
     */
    public final int kind;
    /**
     * For kind 0 it is cast to BleController in each handler, so any other object here throws
     * ClassCastException on the first callback.
     */
    public final Object target;

    /**
     * kind selects the dispatch path; kind 0 reports to target, a BleController.
     */
    public GattCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (this.kind) {
            case 0: {
                // This address is the key for every scanContext.beacons lookup below.
                String address = gatt.getDevice().getAddress();
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // From Android 12 (API S) on, the connect permission must be granted before
                    // discoverServices; without it the permission is requested and the method
                    // returns, which also skips the status handling at the end.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != PermissionChecker.PERMISSION_GRANTED) {
                        ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
                        return;
                    }
                    // Discovery is asynchronous: true only means it started, and the outcome
                    // arrives in onServicesDiscovered.
                    boolean discovering = gatt.discoverServices();
                    if (!discovering) {
                        Log.d("DalbenorLib", "调用gatt.discoverServices()返回失败");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    BeaconInfo beaconInfo = ((BleController) this.target).scanContext.beacons.find(address);
                    if (beaconInfo != null) {
                        // The disconnect task runs 100 ms later on the main thread, so the state
                        // set on the next line is already Disconnected by the time it runs.
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedDisconnect(beaconInfo, 0), 100L);
                        beaconInfo.setConnectionState(ConnectionState.Disconnected);
                    }
                    Log.d("DalbenorLib", "beacon断开了，BTClass.onConnectionStateChange");
                    // The beacon is looked up again; if it belongs to the running connect task,
                    // that task gets setState(1, false).
                    BeaconInfo beaconInfo1 = ((BleController) this.target).scanContext.beacons.find(address);
                    if (beaconInfo1 != null && beaconInfo1.inConnectTask) {
                        ((BleController) this.target).connectionTask.setState(1, false);
                    }
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // 连接状态码非0时，延长当前连接任务的剩余时间
                    BleConnectionTask bleConnectionTask = ((BleController) this.target).connectionTask;
                    // The extension is twice one scan cycle. For example, scanDuration 3000 and
                    // scanInterval 2000 add 10000 to the budget. With no task running there is no
                    // cycle, and nothing is added.
                    long timeout = bleConnectionTask == null ? 0L : (bleConnectionTask.scanDuration + bleConnectionTask.scanInterval) * 2L;
                    // The extension comes from the target's task, but it is added to the task held
                    // by BeaconUtils.bleManager.
                    BleConnectionTask task = BeaconUtils.bleManager.connectionTask;
                    if (task != null && timeout > 0) {
                        // A negative budget is left as it is; only a zero or positive budget
                        // grows, e.g. 5000 becomes 15000 with the 10000 from above.
                        if (task.remainingBudget >= 0) {
                            task.remainingBudget += timeout;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        switch (this.kind) {
            case 0: {
                // Disconnected is the only state this method sets on failure; success sets
                // Connected directly.
                ConnectionState beaconState = ConnectionState.Disconnected;
                String scanningAddress = gatt.getDevice().getAddress();
                // 获取BLE设备信息
                ScanContext scanContext = ((BleController) this.target).scanContext;
                BeaconInfo beaconInfo = scanContext.beacons.find(gatt.getDevice().getAddress());
                // A callback for an address not in scanContext.beacons is ignored entirely,
                // including its status.
                if (beaconInfo != null) {
                    // 保存BluetoothGatt到BeaconInfo
                    beaconInfo.gatt = gatt;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // 服务发现成功，启用Beacon TX通知
                        boolean connectFailed;
                        try {
                            // The beacon is looked up again, and its gatt, just stored, is used
                            // for the service and characteristic lookups.
                            BeaconInfo beacon = ((BleController) this.target).scanContext.beacons.find(scanningAddress);
                            if (beacon == null) {
                                // BeaconInfo对象为空
                                connectFailed = true;
                                Log.d("DalbenorLib", "beacon 对象为空！！！");
                            } else {
                                // 获取UART Service
                                BluetoothGattService uartService = beacon.gatt.getService(UUID.fromString("6e400001-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')));
                                if (uartService == null) {
                                    // 未找到BLE Service
                                    connectFailed = true;
                                    Log.d("DalbenorLib", "beaconUartService 为空！！！");
                                } else {
                                    // 从找到的BLE Service中获取TX Characteristic
                                    BluetoothGattCharacteristic txCharacteristic = uartService.getCharacteristic(UUID.fromString("6e400003-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')));
                                    if (txCharacteristic == null) {
                                        // 未找到BLE Characteristic
                                        Log.d("DalbenorLib", "TxChar 为空！！！");
                                        connectFailed = true;
                                    } else {
                                        // Same permission rule as on connect, but here a missing
                                        // permission counts as a failed connect rather than an
                                        // early return.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != PermissionChecker.PERMISSION_GRANTED) {
                                            ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
                                            connectFailed = true;
                                        } else {
                                            // 找到了BLE Characteristic，为其设置Notification
                                            beacon.gatt.setCharacteristicNotification(txCharacteristic, true);
                                            // 获取该Characteristic的通知配置Descriptor
                                            BluetoothGattDescriptor notifyDescriptor = txCharacteristic.getDescriptor(UUID.fromString("00002a02-0000-1000-8000-00805fab34fb".replace('a', '9')));
                                            // notifyDescriptor是一个配置项，用于启用通知
                                            notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            // writeDescriptor reports whether the write request
                                            // was started, not whether it completed; false marks
                                            // the connect failed.
                                            connectFailed = !beacon.gatt.writeDescriptor(notifyDescriptor);
                                            if (connectFailed) {
                                                Log.d("DalbenorLib", "beacon._gatt.writeDescriptor(desc); 初始化写失败");
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the steps above counts as a failed connect, e.g. a
                            // missing descriptor, which makes the setValue call fail on null.
                            connectFailed = true;
                        }
                        // scanContext is read from the target again before the final lookup.
                        scanContext = ((BleController) this.target).scanContext;
                        if (!connectFailed) {
                            BeaconInfo beacon = scanContext.beacons.find(scanningAddress);
                            if (beacon != null) {
                                beacon.gatt = gatt;
                                // Connected is set only here, after the notification setup request
                                // was accepted.
                                beacon.setConnectionState(ConnectionState.Connected);
                            }
                        } else {
                            BeaconInfo beacon = scanContext.beacons.find(scanningAddress);
                            if (beacon != null) {
                                // Same handling as a dropped link: the disconnect is posted 100 ms
                                // ahead and the state is set to Disconnected at once.
                                new Handler(Looper.getMainLooper()).postDelayed(new DelayedDisconnect(beacon, 0), 100L);
                                beacon.setConnectionState(beaconState);
                            }
                            Log.d("DalbenorLib", "Beacon断开了，enableBeaconTXNotification 失败");
                        }
                    } else {
                        // 服务发现失败
                        Log.d("DalbenorLib", "Beacon断开了，onServicesDiscovered返回失败");
                        // 从scanContext.beacons中获取到对应的BLE设备信息
                        BeaconInfo beaconInfo1 = ((BleController) this.target).scanContext.beacons.find(scanningAddress);
                        if (beaconInfo1 != null) {
                            // 延迟执行断开处理并更新连接状态
                            new Handler(Looper.getMainLooper()).postDelayed(new DelayedDisconnect(beaconInfo1, 0), 100L);
                            beaconInfo1.setConnectionState(beaconState);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        switch (this.kind) {
            case 0:
                // 获取BLE设备的MAC
                String scanningAddress = gatt.getDevice().getAddress();
                // 获取BLE设备信息
                BeaconInfo beaconInfo = ((BleController) this.target).scanContext.beacons.find(scanningAddress);
                // An RSSI reading for an address that is not in the list is dropped.
                if (beaconInfo != null) {
                    // 设置BLE的信号强度
                    beaconInfo.setRssi(rssi);
                }
                return;
            default:
                // Any kind other than 0 defers to the base BluetoothGattCallback.
                super.onReadRemoteRssi(gatt, rssi, status);
                return;
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.kind) {
            case 0:
                // An authentication failure is only logged; other failed statuses and writes to
                // other characteristics are ignored.
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    Log.d("DalbenorLib", "BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION");
                } else if (status == BluetoothGatt.GATT_SUCCESS  // 成功写入
                        && characteristic.getUuid().toString().equals( // 写入的特征为目标Characteristic
                            UUID.fromString("6e400002-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')).toString())
                        ) {
                    // 获取BLE设备的MAC
                    String scanningAddress = gatt.getDevice().getAddress();
                    BleController bleController = (BleController) this.target;
                    // The characteristic's held value is used as the written data.
                    byte[] value = characteristic.getValue();

                    if (value != null) {
                        try {
                            // The bytes are also decoded as UTF-8 text, and both forms go with the
                            // address to a UartDataTask on the main thread.
                            String text = new String(value, "UTF-8");
                            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                            mainThreadHandler.post(new UartDataTask(bleController, scanningAddress, value, text, 0));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        switch (this.kind) {
            case 0:
                // 获取BLE设备的MAC
                String scanningAddress = gatt.getDevice().getAddress();
                // Only changes from the characteristic whose notifications onServicesDiscovered
                // enables, matched by UUID equality, are forwarded.
                if (characteristic.getUuid().equals(
                        UUID.fromString("6e400003-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')))) {
                    // The raw bytes go to onDataReceived together with the sender's address, with
                    // no decoding here.
                    byte[] value = characteristic.getValue();
                    ((BleController) this.target).onDataReceived(value, scanningAddress);
                }
                break;
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.kind) {
            case 0:
                // 获取BLE设备的MAC
                String scanningAddress = gatt.getDevice().getAddress();
                // A successful read of that same characteristic takes the same route as a
                // notification; a failed read is only logged with the address.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid().equals(
                            UUID.fromString("6e400003-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')))) {
                        ((BleController) this.target).onDataReceived(
                                characteristic.getValue(),
                                gatt.getDevice().getAddress()
                        );
                    }
                } else {
                    Log.d("DalbenorLib", "失败：手机主动读取Beacon数据失败：Beacon(" + scanningAddress + ")");
                }
                return;
        }
    }
}

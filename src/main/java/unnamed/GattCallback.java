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

import cn.dalbenor.lib.bluetooth.dfu.DfuService;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Serves two kinds of owner. Kind 0 sends events to a BleController target and any other kind
 * sends them to a DfuService target, so kind and target type must match or the casts throw
 * ClassCastException.
 */
public final class GattCallback extends BluetoothGattCallback {
    public final int kind;
    public final Object target;

    /**
     * i selects the dispatch path. obj must be a BleController when i is 0 and a DfuService
     * otherwise.
     */
    public GattCallback(int i, Object obj) {
        kind = i;
        target = obj;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (this.kind) {
            case 0: {
                String address = gatt.getDevice().getAddress();
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // From API 31 on, discovery needs BLUETOOTH_CONNECT. Without it the handler
                    // reports the missing permission and returns before discovery, with the link
                    // still up.
                    if (Build.VERSION.SDK_INT >= 31 && PermissionHelper.checkPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                        ViewUtils.handleMissingPermission(0, "android.permission.BLUETOOTH_CONNECT");
                        return;
                    }
                    // A false return is only logged. Nothing here retries or disconnects, so the
                    // beacon keeps its current state.
                    boolean srv = gatt.discoverServices();
                    if (!srv) {
                        Log.d("DalbenorLib", "调用gatt.discoverServices()返回失败");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    BeaconInfo beaconInfo = ((BleController) this.target).scanContext.beacons.find(address);
                    if (beaconInfo != null) {
                        // The cleanup is posted to the main looper 100 ms later, but the state is
                        // set right away. Listeners therefore see Disconnected before
                        // DelayedDisconnect runs.
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedDisconnect(beaconInfo, 0), 100L);
                        beaconInfo.setConnectionState(ConnectionState.Disconnected);
                    }
                    Log.d("DalbenorLib", "beacon断开了，BTClass.onConnectionStateChange");
                    BeaconInfo beaconInfo1 = ((BleController) this.target).scanContext.beacons.find(address);
                    // The running connection task is updated only when this beacon belongs to it.
                    if (beaconInfo1 != null && beaconInfo1.inConnectTask) {
                        ((BleController) this.target).connectionTask.setState(1, false);
                    }
                }
                // This runs for any non-zero status, whatever newState is, after the connect or
                // disconnect handling above.
                if (status != 0) {
                    // 连接状态码非0时，延长当前连接任务的剩余时间
                    BleConnectionTask bleConnectionTask = ((BleController) this.target).connectionTask;
                    // The extension is twice one scan cycle. For example, scanDuration 3000 and
                    // scanInterval 2000 add 10000 to the budget.
                    long timeout = (bleConnectionTask.scanDuration + bleConnectionTask.scanInterval) * 2L;
                    BleConnectionTask task = AppSettings.bleManager.connectionTask;
                    if (task != null && timeout > 0) {
                        // A negative budget is left as it is and is never extended here.
                        if (task.remainingBudget >= 0) {
                            task.remainingBudget += timeout;
                        }
                    }
                }
                break;
            }
            default: {
                if (status == 0) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        DfuService.logInfo("Connected to GATT server");
                        ((DfuService) this.target).sendLogBroadcast(5, "Connected to " + ((DfuService) this.target).deviceAddress);
                        ((DfuService) this.target).connectionState = -2;
                        int bondstate = gatt.getDevice().getBondState();
                        // Bonded devices get a 1600 ms pause before discovery, so a Service
                        // Changed indication can arrive first.
                        if (bondstate == BluetoothDevice.BOND_BONDED) {
                            DfuService.logInfo("Waiting 1600 ms for a possible Service Changed indication...");
                            ((DfuService) this.target).waitFor(1600);
                        }
                        ((DfuService) this.target).sendLogBroadcast(1, "Discovering services...");
                        ((DfuService) this.target).sendLogBroadcast(0, "gatt.discoverServices()");
                        boolean result = gatt.discoverServices();
                        DfuService.logInfo("Attempting to start service discovery... " + (result ? "succeed" : "failed"));
                        // On success this returns without notifying the lock, and
                        // onServicesDiscovered wakes the waiters instead. On failure error becomes
                        // 4101 and the code falls through to notifyAll.
                        if (result) {
                            return;
                        }
                        ((DfuService) this.target).error = 4101;
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        DfuService.logInfo("Disconnected from GATT server");
                        ((DfuService) this.target).connectionState = 0;
                        DfuController dfuController = ((DfuService) this.target).controller;
                        if (dfuController != null) {
                            // The session is marked disconnected before handleDisconnect runs, so
                            // the handler already sees connected as false.
                            GattSession session = dfuController.getGattCallback().session;
                            session.connected = false;
                            session.handleDisconnect();
                        }
                    }
                } else {
                    // Statuses 8 and 0x13 are logged as warnings and all other statuses as errors.
                    // Both keep the raw status with 0x8000 set; for example, status 8 gives
                    // 0x8008.
                    if (status == 8 || status == 0x13) {
                        DfuService.logWarning("Target device disconnected with status: " + status);
                    } else {
                        DfuService.logError("Connection state change error: " + status + " newState: " + newState);
                    }
                    ((DfuService) this.target).error = status | 0x8000;
                    // The session is torn down only on a disconnect. A failed state change while
                    // still connected only records the error.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        ((DfuService) this.target).connectionState = 0;
                        DfuController dfuController = ((DfuService) this.target).controller;
                        if (dfuController != null) {
                            GattSession session = dfuController.getGattCallback().session;
                            session.connected = false;
                            session.handleDisconnect();
                        }
                    }
                }
                // Every path that reaches this point wakes all threads waiting on lock. It must
                // stay after the state and error updates so that waiters see them.
                synchronized (((DfuService) this.target).lock) {
                    ((DfuService) this.target).lock.notifyAll();
                }
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        switch (this.kind) {
            case 0: {
                // This state is applied to the beacon on every failure path below.
                ConnectionState beaconState = ConnectionState.Disconnected;
                String scanningAddress = gatt.getDevice().getAddress();
                // 获取BLE设备信息
                ScanContext scanContext = ((BleController) this.target).scanContext;
                BeaconInfo beaconInfo = scanContext.beacons.find(gatt.getDevice().getAddress());
                // For an address that is not in the beacon list, nothing is done and no disconnect
                // is scheduled.
                if (beaconInfo != null) {
                    // 保存BluetoothGatt到BeaconInfo
                    beaconInfo.gatt = gatt;
                    if (status == 0) {
                        // 服务发现成功，启用Beacon TX通知
                        boolean connectFailed;
                        try {
                            // The beacon is looked up again by the same address. A null result
                            // counts as a failed connection.
                            BeaconInfo beacon = ((BleController) this.target).scanContext.beacons.find(scanningAddress);
                            if (beacon == null) {
                                // BeaconInfo对象为空
                                connectFailed = true;
                                Log.d("DalbenorLib", "beacon 对象为空！！！");
                            } else {
                                // 获取UART Service
                                BluetoothGattService S1 = beacon.gatt.getService(UUID.fromString("6e400001-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')));
                                if (S1 == null) {
                                    // 未找到BLE Service
                                    connectFailed = true;
                                    Log.d("DalbenorLib", "beaconUartService 为空！！！");
                                } else {
                                    // 从找到的BLE Service中获取TX Characteristic
                                    BluetoothGattCharacteristic C1 = S1.getCharacteristic(UUID.fromString("6e400003-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')));
                                    if (C1 == null) {
                                        // 未找到BLE Characteristic
                                        Log.d("DalbenorLib", "TxChar 为空！！！");
                                        connectFailed = true;
                                    } else {
                                        if (Build.VERSION.SDK_INT >= 31 && PermissionHelper.checkPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                                            ViewUtils.handleMissingPermission(0, "android.permission.BLUETOOTH_CONNECT");
                                            connectFailed = true;
                                        } else {
                                            // 找到了BLE Characteristic，为其设置Notification
                                            beacon.gatt.setCharacteristicNotification(C1, true);
                                            // 获取该Characteristic的通知配置Descriptor
                                            BluetoothGattDescriptor D1 = C1.getDescriptor(UUID.fromString("00002a02-0000-1000-8000-00805fab34fb".replace('a', '9')));
                                            // D1是一个配置项，用于启用通知
                                            D1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            // The connection counts as successful once the
                                            // descriptor write is accepted for sending. The
                                            // write's own result arrives in onDescriptorWrite,
                                            // which kind 0 leaves to the base class.
                                            connectFailed = !beacon.gatt.writeDescriptor(D1);
                                            if (connectFailed) {
                                                Log.d("DalbenorLib", "beacon._gatt.writeDescriptor(desc); 初始化写失败");
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception during setup, including one from a missing descriptor,
                            // counts as failure.
                            connectFailed = true;
                        }
                        scanContext = ((BleController) this.target).scanContext;
                        if (!connectFailed) {
                            BeaconInfo beacon = scanContext.beacons.find(scanningAddress);
                            if (beacon != null) {
                                beacon.gatt = gatt;
                                // Connected is set only after notifications have been requested.
                                beacon.setConnectionState(ConnectionState.Connected);
                            }
                        } else {
                            BeaconInfo beacon = scanContext.beacons.find(scanningAddress);
                            if (beacon != null) {
                                // This uses the same 100 ms delayed disconnect as
                                // onConnectionStateChange. The state is changed before the delayed
                                // task runs.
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
            // The break sits after the case block, so kind 0 never reaches the DFU code.
            break;
            default:
                if (status == 0) {
                    DfuService.logInfo("Services discovered");
                    ((DfuService) this.target).connectionState = -3;
                } else {
                    // error becomes the status with 0x4000 set; for example, 0x85 gives 0x4085.
                    DfuService.logError("Service discovery error: " + status);
                    ((DfuService) this.target).error = status | 0x4000;
                }
                synchronized (((DfuService) this.target).lock) {
                    ((DfuService) this.target).lock.notifyAll();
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
                // The RSSI is stored whatever the status is.
                if (beaconInfo != null) {
                    // 设置BLE的信号强度
                    beaconInfo.setRssi(rssi);
                }
                return;
            default:
                super.onReadRemoteRssi(gatt, rssi, status);
                return;
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.kind) {
            case 0:
                // Insufficient authentication is only logged. No bonding or retry is started here.
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    Log.d("DalbenorLib", "BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION");
                } else if (status == BluetoothGatt.GATT_SUCCESS  // 成功写入
                        && characteristic.getUuid().toString().equals( // 写入的特征为目标Characteristic
                            UUID.fromString("6e400002-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')).toString())
                        ) {
                    // 获取BLE设备的MAC
                    String scanningAddress = gatt.getDevice().getAddress();
                    BleController bleController = (BleController) this.target;
                    byte[] value = characteristic.getValue();

                    // When there is no value, nothing is posted.
                    if (value != null) {
                        try {
                            // Malformed UTF-8 is replaced rather than rejected. UTF-8 is always
                            // supported, so the catch below is never reached.
                            String str = new String(value, "UTF-8");
                            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                            // The raw bytes and the decoded text are both handed to the main
                            // thread. This callback's own thread does no further work with them.
                            mainThreadHandler.post(new UartDataTask(bleController, scanningAddress, value, str, 0));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            default:
                // Other kinds forward the event to the controller's callback. The event is dropped
                // while there is no controller.
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    dfuController.getGattCallback().onCharacteristicWrite(gatt, characteristic, status);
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
                // Only changes to this characteristic are passed on, and any others are ignored.
                if (characteristic.getUuid().equals(
                        UUID.fromString("6e400003-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')))) {
                    byte[] value = characteristic.getValue();
                    ((BleController) this.target).onDataReceived(value, scanningAddress);
                }
                break;
            default:
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    dfuController.getGattCallback().onCharacteristicChanged(gatt, characteristic);
                }
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.kind) {
            case 0:
                // 获取BLE设备的MAC
                String scanningAddress = gatt.getDevice().getAddress();
                // A failed read is only logged and nothing is delivered.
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
            default:
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    dfuController.getGattCallback().onCharacteristicRead(gatt, characteristic, status);
                }
                return;
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (this.kind) {
            // Only kind 1 forwards here. Every other kind, including 0, uses the base
            // implementation.
            case 1: {
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    dfuController.getGattCallback().onDescriptorRead(gatt, descriptor, status);
                }
                return;
            }
            default:
                super.onDescriptorRead(gatt, descriptor, status);
                return;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (this.kind) {
            // Same rule as descriptor reads: only kind 1 forwards.
            case 1: {
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    dfuController.getGattCallback().onDescriptorWrite(gatt, descriptor, status);
                }
                return;
            }
            default:
                super.onDescriptorWrite(gatt, descriptor, status);
                return;
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        switch (this.kind) {
            // MTU changes reach the DFU controller only for kind 1.
            case 1: {
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    dfuController.getGattCallback().onMtuChanged(gatt, mtu, status);
                }
                return;
            }
            default:
                super.onMtuChanged(gatt, mtu, status);
                return;
        }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        switch (this.kind) {
            // PHY updates reach the DFU controller only for kind 1.
            case 1: {
                DfuController dfuController = ((DfuService) this.target).controller;
                if (dfuController != null) {
                    GattCallbackHelper.onPhyUpdate(dfuController.getGattCallback(), gatt, txPhy, rxPhy, status);
                }
                return;
            }
            default:
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
                return;
        }
    }
}

/*
 * Runs Bluetooth LE work as a repeating timer task. Each run first checks the Bluetooth
 * permissions, then moves one step in a numbered state machine: 1 checks the adapter, 2 enables
 * it, 3 adds a service to the phone's GATT server, 4 picks the next job, 5 scans, 6 waits between
 * scans, 7 connects followed beacons, and 8 writes queued commands. setState zeroes elapsedTicks
 * on each change, so code guarded by elapsedTicks == 0 runs once per entry, and runs that don't
 * return early add 50 to the count. Scanning spends remainingBudget, which state 4 and failed
 * connects top up and each finished scan period draws down.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class BleConnectionTask extends TimerTask {
	public Timer timer;
	public BleController controller;
	/**
	 * Length of one scan period, counted in the same units as elapsedTicks. With the default of
	 * 3000 a scan lasts 60 advancing runs.
	 */
	public long scanDuration = 3000L;
	/**
	 * Length of the pause after each scan period. Together with scanDuration it sets what one scan
	 * cycle costs.
	 */
	public long scanInterval = 3000L;
	/**
	 * Time spent in the current state, raised by 50 per advancing run and zeroed by setState.
	 */
	public long elapsedTicks = 0L;
	/**
	 * While set, run() skips all state work. It is held during RSSI polling and during a connect
	 * pass.
	 */
	public boolean busy = false;
	/**
	 * Scan time still allowed. 0 means none is left, -1 means unlimited and is never drawn down,
	 * and a positive value is spent in steps of scanDuration + scanInterval.
	 */
	public long remainingBudget = 0L;
	/**
	 * Polling period for RSSI in elapsedTicks units; the default of -1 turns polling off.
	 */
	public int pollPeriod = -1;
	/**
	 * Current step of the state machine in run(), from 1 to 8.
	 */
	public int state;

	/**
	 * Asks each connected beacon for its RSSI when elapsedTicks is a multiple of pollPeriod. With
	 * pollPeriod 1000 this is every 20th advancing run. States 4, 5 and 6 call it on every tick.
	 */
	public final void pollRssi() {
		int interval = this.pollPeriod;
		if (interval > 0) {
			this.busy = true;
			if (this.elapsedTicks % interval == 0) {
				// 查询直连的Beacon的实时RSSI
				// 条件：已连上的，且‘上次收到广播’在超过3秒以上，才发出查询RSSI
				List<BeaconInfo> hitBeacons = new ArrayList();
				// Takes a copy of the map's values, so changes to the map during the loop don't
				// disturb the walk.
				Iterator itBeacon = new ArrayList<>(this.controller.scanContext.beacons.map.values()).iterator();
				while (itBeacon.hasNext()) {
					BeaconInfo beac = (BeaconInfo) itBeacon.next();
					// A beacon qualifies only with a device, an open gatt, Connected state and no
					// advert in the last 3000 ms. Fresh adverts already carry a reading.
					if (beac.remoteDevice != null && beac.gatt != null && beac.state == ConnectionState.Connected && (System.currentTimeMillis() - beac.lastAdvTime) > 3000L) hitBeacons.add(beac);
				}
				Iterator it = hitBeacons.iterator();
				while (it.hasNext()) {
					BeaconInfo beacon = (BeaconInfo) it.next();

					if (beacon != null && beacon.gatt != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
							ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
							return;
						}
						beacon.gatt.readRemoteRssi();
						// The 200 ms pause spaces the reads apart, and it blocks this timer
						// thread.
						ViewUtils.sleep(200L);
					}
				}
			}

			this.busy = false;
		}

	}

	/**
	 * A change of state always zeroes elapsedTicks. resetTimer also zeroes it when the state stays
	 * the same, so that state's entry actions run again.
	 */
	public final void setState(int next, boolean resetTimer) {
		if (this.state != next) {
			this.state = next;
			this.elapsedTicks = 0L;
		}

		if (resetTimer) {
			this.elapsedTicks = 0L;
		}

	}

	@Override
	public final void run() {

		// 首先检查权限
		String[] permissions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
		} else {
			permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
		}
		// If any permission is missing the run returns before elapsedTicks moves, so the machine
		// stays frozen in place.
		List<String> missing = ViewUtils.missingPermissions(permissions);
		if (missing.size() > 0) {
			return;//没有这些权限，任何BLE操作都无效，啥都不做了。
		}

		// 非此appKey时，30分钟后执行 ViewTaskRunnable(4)
		if (!Objects.equals(StringUtil.appKey, "ee607a84-49d6-4ede-aa92-98c11f8a88d2")) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new ViewTaskRunnable(4, this), 1800000L);
		}
		// While a poll or connect pass holds busy, the whole step is skipped, elapsedTicks
		// included.
		if (!this.busy) {
			if (this.state == 1) { // 状态1：检查蓝牙是否开启
				// Checks at entry and then every 20000 ticks, which is every 400 advancing runs. A
				// null adapter leaves the state at 1.
				if (this.elapsedTicks % 20000L == 0L) {
					if (this.controller.adapter != null) {
						if (this.controller.adapter.isEnabled()) {
							this.setState(4, false);
							return;
						}
						this.setState(2, false);
						return;
					}
					Log.d("BleKit", "【异常】_bt._adapter是NULL");
					return;
				}
			} else if (this.state == 2) { // 状态2：打开蓝牙
				// Asks the adapter to enable only on entry. The check below then runs every 500
				// ticks, every 10th advancing run, until the adapter reports enabled.
				if (this.elapsedTicks == 0L && this.controller.adapter != null) {
					this.controller.adapter.enable();
					Log.d("BleKit", "蓝牙没开，现在打开它。。。\n");
				}
				if (this.elapsedTicks % 500L == 0L && this.controller.adapter != null && this.controller.adapter.isEnabled()) {
					Log.d("BleKit", "蓝牙已打开，即将添加服务到手机Gatt");
					this.setState(3, false);
					return;
				}
			} else if (this.state == 3) { // 状态3：往手机Gatt添加Uart服务
				if (this.elapsedTicks == 0L) {
					// An existing gattServer means the service was already added. It is not opened
					// or added a second time.
					if (this.controller.gattServer == null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
							ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
							Log.d("BleKit", "手机添加服务到gatt。。。失败 ！！！");
						} else {
							this.controller.gattServer = this.controller.manager.openGattServer(StringUtil.context, this.controller.serverCallback);
							if (this.controller.gattServer == null) {
								Log.d("BleKit", "open Gatt Server failed! XXX");
								Log.d("BleKit", "手机添加服务到gatt。。。失败 ！！！");
							} else {
								ViewUtils.sleep(100L);
								BluetoothGattService svcMobile = new BluetoothGattService(UUID.fromString("6e400001-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')), BluetoothGattService.SERVICE_TYPE_PRIMARY);
								BluetoothGattCharacteristic charMobile = new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')), 20, 17);
								if (!svcMobile.addCharacteristic(charMobile)) {
									Log.d("BleKit", "失败了 ==> mobileUartSvc.addCharacteristic(mobileUartChar)");
									Log.d("BleKit", "手机添加服务到gatt。。。失败 ！！！");
								} else if (this.controller.gattServer.addService(svcMobile)) {
									Log.d("BleKit", "成功 ==> 给手机Gatt添加Uart服务");
									Log.d("BleKit", "手机添加服务到gatt。。。成功。。。");
								} else {
									Log.d("BleKit", "失败了 ==> _gattMobile.addService(mobileUartSvc)");
									Log.d("BleKit", "手机添加服务到gatt。。。失败 ！！！");
								}
							}
						}
					} else {
						Log.d("BleKit", "已经给手机Gatt添加过Uart服务，直接返回，避免重复添加！");
						Log.d("BleKit", "手机添加服务到gatt。。。成功。。。");
					}

					// Moves on to state 4 whether adding the service worked or failed.
					this.setState(4, false);
					return;
				}
			} else if (this.state == 4) { // 状态4：跳转 扫描或发送数据
				if (this.elapsedTicks == 0L) {
					// Scanning is stopped on entry; state 5 starts it again if budget allows.
					this.controller.stopScan();
				}

				// Commands waiting for connected beacons take priority over connecting and
				// scanning.
				if (this.controller.commandQueue.hasPendingFor(ConnectionState.Connected)) {
					this.setState(8, false);
					return;
				}


				// 优先连接关注的、尚未连接的Beacon
				List<BeaconInfo> targets = new ArrayList();
				Iterator itTarget = new ArrayList<>(this.controller.scanContext.beacons.map.values()).iterator();
				while (itTarget.hasNext()) {
					BeaconInfo beac = (BeaconInfo) itTarget.next();
					if (beac.autoConnect) {
						BeaconInfo known = BeaconUtils.findDevice(beac.mac);
						// A beacon with no AppSettings entry counts as not connected. It also
						// needs a remoteDevice to connect to. One still connecting is no target:
						// its attempt may take 30 s, and scanning goes on meanwhile.
						if (ConnectionState.Disconnected == (known == null ? ConnectionState.Disconnected : known.state) && beac.remoteDevice != null) targets.add(beac);
					}
				}
				// The list only decides whether to enter state 7. State 7 takes its own snapshot
				// of the beacons to connect.
				if (!targets.isEmpty()) {
					this.setState(7, false);//连接之
					return;
				}

				// 若有已连接的，发查询RSSI请求
				this.pollRssi();

				// Followed beacons, connected or not: their readings come only as adverts, so
				// scanning goes on.
				boolean hasActiveBeacons = this.controller.scanContext.beacons.map.values().stream().anyMatch(beacon -> beacon.autoConnect);
				boolean hasQueuedCommands = this.controller.commandQueue.hasPendingFor(ConnectionState.Disconnected);
				if (hasActiveBeacons || hasQueuedCommands) {
					// With the defaults this is (3000 + 3000) * 10 = 60000, ten scan cycles. It is
					// added only to a non-negative budget, so an unlimited -1 stays as it is.
					long scanCycleCost = (this.scanDuration + this.scanInterval) * 10L;
					if (this.controller.connectionTask != null && scanCycleCost > 0L && this.controller.connectionTask.remainingBudget >= 0L) {
						this.controller.connectionTask.remainingBudget += scanCycleCost;
					}
				}

				// Scanning starts only with budget left or an unlimited budget. Otherwise the task
				// stays in state 4, where elapsedTicks keeps growing.
				if (this.remainingBudget > 0L || this.remainingBudget == -1L) {
					this.setState(5, false);
					return;
				}
			} else if (this.state == 5) { // 状态5：扫描中

				if (this.controller.commandQueue.hasPendingFor(ConnectionState.Connected)) {
					this.setState(8, false);
					return;
				}

				// 若有已连接的，发查询RSSI请求
				this.pollRssi();

				// An exhausted budget ends scanning and returns to state 4 to decide again.
				if (this.remainingBudget == 0L) {
					this.setState(4, false);
					return;
				}
				if (this.elapsedTicks == 0L) {
					Log.d("BleKit", "状态 -> 扫描");
					// The scanning flag keeps startLeScan from being called again while a scan is
					// already running.
					if (!this.controller.scanning && this.controller.adapter != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
							//API>=31 调用startLeScan必须已授权BLUETOOTH_SCAN权限
							ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_SCAN");
						} else {
							if (this.controller.adapter.startLeScan(this.controller.scanCallback)) {
								this.controller.scanning = true;
								Log.d("BleKit", "启动BLE扫描成功！");
							} else {
								Log.d("BleKit", "启动BLE扫描失败！");
							}
						}
					}
				} else if (this.elapsedTicks >= this.scanDuration) {
					// 扫描周期结束，扣除预算
					if (this.remainingBudget != -1L) {// 非无限情况下：总预算比  一个扫描期+间隔期 循环,还要小的话，就重置为0
						this.remainingBudget -= (this.scanDuration + this.scanInterval);
						if (this.remainingBudget < 0L) {
							this.remainingBudget = 0;
						}
					}

					if (this.scanInterval > 0L) {
						this.setState(6, false);//进入扫描间隔期
						return;
					}
					return;
				}
			} else if (this.state == 6) {// 状态6： 扫描间隔期
				if (this.controller.commandQueue.hasPendingFor(ConnectionState.Connected)) {
					this.setState(8, false);
					return;
				}

				// 若有已连接的，发查询RSSI请求
				this.pollRssi();

				// Scanning is stopped once on entry to the pause. After scanInterval ticks the
				// task goes back to state 5, which starts a new scan.
				if (this.elapsedTicks == 0L) {
					Log.d("BleKit", "状态 -> 扫描间隔");
					this.controller.stopScan();
				} else if (this.elapsedTicks >= this.scanInterval) {
					// 间隔期结束 -> 进入下一轮扫描
					this.setState(5, false);
					return;
				}


			} else if (this.state == 7) {// 状态7：正在循环连接
				if (this.elapsedTicks == 0L) {
					this.controller.stopScan();
				}

				// busy keeps later timer runs from entering this state while connects and their
				// 200 ms pauses are in progress.
				this.busy = true;
				List<BeaconInfo> targets = this.controller.scanContext.snapshot();
				Iterator connectIterator = targets.iterator();

				while (connectIterator.hasNext()) {
					BeaconInfo target = (BeaconInfo) connectIterator.next();
					BleController ctrl = this.controller;
					String address = target.mac;
					if (ctrl.adapter != null) {
						BeaconInfo beacon = ctrl.scanContext.beacons.find(address);
						if (beacon != null) {
							try {
								// Without a device from an earlier scan, it is looked up by MAC
								// through the adapter. Beacons that still have none are skipped.
								if (beacon.remoteDevice == null) {
									beacon.remoteDevice = ctrl.adapter.getRemoteDevice(beacon.mac);
								}
								if (beacon.remoteDevice == null) {
									continue;
								}
								// Any earlier gatt is closed and cleared before a new connectGatt.
								// That keeps a stale connection from staying open next to the new
								// one.
								if (beacon.gatt != null) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
										ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
										continue;
									}
									beacon.gatt.close();
									beacon.gatt = null;
								}
								BluetoothGatt gatt = beacon.remoteDevice.connectGatt(StringUtil.context, false, ctrl.gattCallback);
								// A null gatt adds two scan cycles of budget, (3000 + 3000) * 2 =
								// 12000 with the defaults, to the shared task. It then restarts
								// that task in state 5 with its clock zeroed, so a new scan starts
								// at once.
								if (gatt == null) {
									Log.d("BleKit", "BT连接失败XXX，因为还没有扫描到过此设备，没有对应的gatt，SDK里自动申请一个扫描周期 => " + beacon.mac);
									BleConnectionTask ownTask = ctrl.connectionTask;
									if (ownTask == null) {
										continue;
									}
									// 追加两个扫描周期的预算，并立即重新进入扫描
									long extraBudget = (ownTask.scanDuration + ownTask.scanInterval) * 2L;
									BleConnectionTask sharedTask = BeaconUtils.bleManager.connectionTask;
									if (sharedTask != null && extraBudget > 0L && sharedTask.remainingBudget >= 0L) {
										sharedTask.remainingBudget += extraBudget;
									}
									if (BeaconUtils.bleManager != null) {
										BleConnectionTask restartTask = BeaconUtils.bleManager.connectionTask;
										if (restartTask == null) {
											continue;
										}
										restartTask.setState(5, true);
									}
									continue;
								}
								// The entry is looked up again by address and marked Connecting.
								// Code elsewhere can then tell that the attempt is under way.
								BeaconInfo stored = ctrl.scanContext.beacons.find(address);
								if (stored != null) {
									stored.gatt = gatt;
									stored.setConnectionState(ConnectionState.Connecting);
								}
								beacon.gatt = gatt;
							} catch (Exception e) {
								Log.d("BleKit", e.getMessage() != null ? e.getMessage() : "");
								continue;
							}
							Log.d("BleKit", "连接Beacon：" + target.mac + ", 休眠200ms，再连接下一个");
							ViewUtils.sleep(200L);
						}
					}
				}

				// After one pass over every target the task goes back to state 4, and busy is
				// cleared so the next timer run proceeds.
				this.setState(4, false);
				this.busy = false;
				return;
			} else if (this.state == 8) {// 状态8：发送数据
				// 首次进入时
				if (this.elapsedTicks == 0L) {
					this.controller.stopScan();
				}
				CommandQueue queue = this.controller.commandQueue;
				// The size is read again on each pass because successful sends remove items during
				// the loop.
				for (int i = 0; i < queue.items.size(); ++i) {
					Command cmd;
					if (i >= 0 && i < queue.items.size()) {
						cmd = queue.items.get(i);
					} else {
						cmd = null;
					}
					if (cmd != null) {
						BeaconInfo beacon = BeaconUtils.findDevice(cmd.address);
						// Commands for beacons that aren't Connected stay queued for a later pass.
						if (ConnectionState.Connected == (beacon == null ? ConnectionState.Disconnected : beacon.state)) {
							boolean sent;
							try {
								BeaconInfo target = this.controller.scanContext.beacons.find(cmd.address);
								if (target == null) {
									Log.d("BleKit", "找不到Beacon，所以发送数据失败！");
									sent = false;
								} else {
									BluetoothGattService service = target.gatt.getService(UUID.fromString("6e400001-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')));
									if (service == null) {
										Log.d("BleKit", "Beacon不支持Uart服务，发送数据失败");
										sent = false;
									} else {
										BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("6e400002-b5z3-f393-e0z9-e50e24dccz9e".replace('z', 'a')));
										if (characteristic == null) {
											Log.d("BleKit", "Beacon不支持CHAR_RX，发送数据失败");
											sent = false;
										} else {
											// The command bytes go to the characteristic looked up
											// by the second UUID, inside the service looked up by
											// the first.
											characteristic.setValue(cmd.data);
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
												sent = target.gatt.writeCharacteristic(characteristic);
												if (sent) {
													Log.d("BleKit", "写Chara--成功");
												} else {
													Log.d("BleKit", "写Chara--失败");
												}
											} else {
												ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
												sent = false;
											}
										}
									}
								}
							} catch (Exception e) {
								Log.d("BleKit", "sendBytesToBeacon: 异常 ==> " + e.getMessage());
								sent = false;
							}
							// A sent command is removed from the queue. The cursor moves back when
							// the removed item sat before it, and i is lowered so the item that
							// slides into slot i is not skipped.
							if (sent) {// 远程发送成功
								if (i >= 0 && i < queue.items.size()) {
									queue.items.remove(i);
									if (i < queue.cursor) {
										queue.cursor--;
									}
								}
								i--;
								Log.d("BleKit", "发送数据（成功）：" + cmd.address + BeaconUtils.bytesToHex(cmd.data, 0, cmd.data.length, null));
								ViewUtils.sleep(200L);
							} else {
								Log.d("BleKit", "发送数据（失败）：" + cmd.address + BeaconUtils.bytesToHex(cmd.data, 0, cmd.data.length, null));
							}
						}
					}
				}

				this.setState(4, false);
				return;
			}

			// Only runs that reach this line advance the clock. Every state change above returns
			// first, so the new state starts at 0.
			this.elapsedTicks += 50L;
		}
	}
}

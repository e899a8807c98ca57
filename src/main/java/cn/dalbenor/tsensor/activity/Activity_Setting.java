/*
 * Shows and edits the settings of one sensor, picked by the "mac" extra, and exchanges commands
 * with it over the beacon link. onCreate binds the views and fills them from the DeviceRegistry
 * record. It then asks the sensor for its config with command 0x0003 and listens for beacon events
 * until onDestroy. onBeaconData copies the 0x0004 reply parts into the shared buffer; when the
 * last part arrives it fills and enables the offset, limit and alarm controls, so Save cannot send
 * anything before a read has finished. Save checks those controls, packs a 72-byte config and
 * writes it back with command 0x0005. The avatar goes from the photo dialog through
 * onActivityResult to applyPhoto.
 */
package cn.dalbenor.tsensor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;
import cn.dalbenor.tsensor.customized_control.CircleImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.AlertType;
import unnamed.CorrectionType;
import unnamed.NumberInputFilter;
import unnamed.DelegatingHolder;
import unnamed.KeyEncoder;
import unnamed.BeaconCache;
import unnamed.Reading;
import unnamed.PhotoSourceDialog;
import unnamed.DeviceRegistry;
import unnamed.DeviceRecord;
import unnamed.ConnectionState;
import unnamed.DialogClickListener2;
import unnamed.InputDialog;
import unnamed.BeaconEvent;
import unnamed.PhotoPickListener;
import unnamed.SensorInfo;
import unnamed.SettingItemSelectedListener;
import unnamed.ViewUtils;
import unnamed.EnabledSwitchListener;
import unnamed.PhotoHelper;
import unnamed.SettingsHolder;
import unnamed.BeaconUtils;
import unnamed.SettingDialogListener;
import unnamed.AppSettings2;

public class Activity_Setting extends BaseActivity implements View.OnClickListener, OnBeaconEventHandler {

	public static final int INITIAL_STATE = 0;

	public TextView nameText, temperatureText, humidityText, pressureText, altitudeText, temperatureCorrectionText,
			humidityCorrectionText, pressureCorrectionText, altitudeCorrectionText;
	public Spinner unitSpinner, offsetSpinner;
	public ArrayAdapter unitAdapter, offsetAdapter;
	public SwitchCompat enabledSwitch, alarmEnableSwitch;
	public EditText upperLimitEdit, lowerLimitEdit;
	public Button saveButton;
	public CircleImageView avatarView;
	public PhotoSourceDialog pictureDialog;
	public Uri photoUri;

	/**
	 * Save reads these with Integer.parseInt, which accepts the leading plus, so "+4" becomes 4.
	 * Every entry is a multiple of 4 inside the -20..4 range that Save checks.
	 */
	public final String[] offsetOptions = { "+4", "0", "-4", "-8", "-12" };

	/**
	 * Address of the sensor, taken from the launching intent. Every beacon callback compares
	 * against it case-insensitively, and every write is sent to it.
	 */
	public String mac;
	public DeviceRecord device;
	/**
	 * Rebuilds the config reply: part n lands at offset n*15. The buffer is never cleared between
	 * reads, so bytes from an earlier read stay until a new part overwrites them.
	 */
	public final byte[] buffer = new byte[72];

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Intent in = getIntent();
		mac = in.getStringExtra("mac");

		DeviceRecord dev = DeviceRegistry.find(mac);
		device = dev;

		avatarView = (CircleImageView) findViewById(R.id.avatar);
		avatarView.setImageBitmap(dev.headPortrait);

		nameText = (TextView) findViewById(R.id.name_text);

		unitSpinner = (Spinner) findViewById(R.id.unit_spinner);
		String[] unitOptions = new String[] { 
			getString(R.string.Celsius), 
			getString(R.string.Fahrenheit) 
		};

		unitAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitOptions);
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(unitAdapter);

		dev = DeviceRegistry.find(mac);
		if (dev != null) {
			// The stored unit index is applied only when it falls inside the array from
			// KeyEncoder.ordinals(2). Otherwise the spinner keeps its default first entry,
			// Celsius.
			int[] unitCodes = KeyEncoder.ordinals(2);
			if (dev.temperatureUnit >= 0 && dev.temperatureUnit < unitCodes.length) {
				unitSpinner.setSelection(dev.temperatureUnit);
			}
		}

		unitSpinner.setOnItemSelectedListener(new SettingItemSelectedListener(0, this));

		enabledSwitch = (SwitchCompat) findViewById(R.id.enabled_switch);
		enabledSwitch.setOnCheckedChangeListener(new EnabledSwitchListener(this));

		temperatureText = (TextView) findViewById(R.id.temperature_text);
		humidityText = (TextView) findViewById(R.id.humidity_text);
		pressureText = (TextView) findViewById(R.id.pressure_text);
		altitudeText = (TextView) findViewById(R.id.altitude_text);

		temperatureCorrectionText = (TextView) findViewById(R.id.temperature_correction_value);
		humidityCorrectionText = (TextView) findViewById(R.id.humidity_correction_value);
		pressureCorrectionText = (TextView) findViewById(R.id.pressure_correction_value);
		altitudeCorrectionText = (TextView) findViewById(R.id.altitude_correction_value);

		offsetSpinner = (Spinner) findViewById(R.id.device_correction_spinner);
		offsetAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, offsetOptions);
		offsetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		offsetSpinner.setAdapter(offsetAdapter);
		// The offset spinner, both limit fields, the alarm switch and Save all start disabled.
		// onBeaconData enables them only after the last config part has filled them.
		offsetSpinner.setEnabled(false);

		lowerLimitEdit = (EditText) findViewById(R.id.temperature_lower_limit);
		lowerLimitEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] intFilters = new InputFilter[] { new NumberInputFilter(1) };
		lowerLimitEdit.setFilters(intFilters);
		lowerLimitEdit.setEnabled(false);

		upperLimitEdit = (EditText) findViewById(R.id.temperature_upper_limit);
		upperLimitEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		upperLimitEdit.setFilters(new InputFilter[] { new NumberInputFilter(1) });
		upperLimitEdit.setEnabled(false);

		alarmEnableSwitch = (SwitchCompat) findViewById(R.id.temperature_alarm_enable);
		alarmEnableSwitch.setEnabled(false);

		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		saveButton.setEnabled(false);

		Button syncButton = (Button) findViewById(R.id.time_sync_button);
		syncButton.setOnClickListener(this);

		lowerLimitEdit.setOnFocusChangeListener(new SettingsHolder(this, 0));

		RelativeLayout tempAlarmLayout = (RelativeLayout) findViewById(R.id.setting_temperature_alarm);
		RelativeLayout humidAlarmLayout = (RelativeLayout) findViewById(R.id.setting_humidity_alarm);
		RelativeLayout pressureAlarmLayout = (RelativeLayout) findViewById(R.id.setting_pressure_alarm);
		RelativeLayout altitudeAlarmLayout = (RelativeLayout) findViewById(R.id.setting_altitude_alarm);

		RelativeLayout tempCorrLayout = (RelativeLayout) findViewById(R.id.setting_temperature_correction);
		RelativeLayout humidCorrLayout = (RelativeLayout) findViewById(R.id.setting_humidity_correction);
		RelativeLayout pressureCorrLayout = (RelativeLayout) findViewById(R.id.setting_pressure_correction);
		RelativeLayout altitudeCorrLayout = (RelativeLayout) findViewById(R.id.setting_altitude_correction);

		// Only show the entries for values the sensor actually reports
		Reading sample = BeaconCache.getReading(mac);
		if (sample != null) {
			tempAlarmLayout.setVisibility(sample.temperature != -9999.0f ? View.VISIBLE : View.GONE);
			humidAlarmLayout.setVisibility(sample.humidity != -9999.0f ? View.VISIBLE : View.GONE);
			pressureAlarmLayout.setVisibility(sample.airPressure != -9999.0f ? View.VISIBLE : View.GONE);
			altitudeAlarmLayout.setVisibility(sample.altitude != -9999.0f ? View.VISIBLE : View.GONE);

			tempCorrLayout.setVisibility(sample.temperature != -9999.0f ? View.VISIBLE : View.GONE);
			humidCorrLayout.setVisibility(sample.humidity != -9999.0f ? View.VISIBLE : View.GONE);
			pressureCorrLayout.setVisibility(sample.airPressure != -9999.0f ? View.VISIBLE : View.GONE);
			altitudeCorrLayout.setVisibility(sample.altitude != -9999.0f ? View.VISIBLE : View.GONE);
		} else {
			tempAlarmLayout.setVisibility(View.GONE);
			humidAlarmLayout.setVisibility(View.GONE);
			pressureAlarmLayout.setVisibility(View.GONE);
			altitudeAlarmLayout.setVisibility(View.GONE);

			tempCorrLayout.setVisibility(View.GONE);
			humidCorrLayout.setVisibility(View.GONE);
			pressureCorrLayout.setVisibility(View.GONE);
			altitudeCorrLayout.setVisibility(View.GONE);
		}

		findViewById(R.id.setting_back).setOnClickListener(this);
		findViewById(R.id.setting_back_text).setOnClickListener(this);
		findViewById(R.id.camera_button).setOnClickListener(this);
		findViewById(R.id.rename_button).setOnClickListener(this);
		findViewById(R.id.setting_temperature_alarm).setOnClickListener(this);
		findViewById(R.id.setting_humidity_alarm).setOnClickListener(this);
		findViewById(R.id.setting_pressure_alarm).setOnClickListener(this);
		findViewById(R.id.setting_altitude_alarm).setOnClickListener(this);
		findViewById(R.id.setting_temperature_correction).setOnClickListener(this);
		findViewById(R.id.setting_humidity_correction).setOnClickListener(this);
		findViewById(R.id.setting_pressure_correction).setOnClickListener(this);
		findViewById(R.id.setting_altitude_correction).setOnClickListener(this);
		findViewById(R.id.setting_buttons_instruction).setOnClickListener(this);
		findViewById(R.id.read_device_data_button).setOnClickListener(this);
		findViewById(R.id.adjust_correction_button).setOnClickListener(this);
		findViewById(R.id.reset_device_button).setOnClickListener(this);
		findViewById(R.id.modify_device_number_button).setOnClickListener(this);
		findViewById(R.id.setting_power_on_off).setOnClickListener(this);

		updateDisplay();
		updateMenuVisibility();
		// Until onDestroy undoes this registration, beacon events for every sensor reach this
		// activity, and each handler filters them by address.
		BeaconUtils.registerBeaconHandler(this, true);

		// onBeaconConnectStatusChanged sends this same two-byte 0x0003 request again each time the
		// sensor reconnects. The 0x0004 parts handled in onBeaconData then refill the controls.
		byte[] readRequest = { BeaconUtils.charHighByte((char) 0x0003), BeaconUtils.charLowByte((char) 0x0003) };
		BeaconUtils.enqueueWrite(readRequest, mac);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		BeaconUtils.registerBeaconHandler(this, false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Re-reads the record so that changes saved to DeviceRegistry while another screen was in
		// front appear on return.
		device = DeviceRegistry.find(mac);
		updateDisplay();
	}

	public final void updateDisplay() {
		// Each row shows the alarm range only while that alarm is enabled, and otherwise the
		// no_sensor text. Temperature limits are kept in Celsius and go through
		// celsiusToFahrenheit only for display.
		String temperature = device.temperatureAlarmEnabled 
				? AppSettings2.useCelsius
						? device.temperatureAlarmMin + " → " + device.temperatureAlarmMax + " °C" 
						: BeaconUtils.celsiusToFahrenheit(device.temperatureAlarmMin) + " → " + BeaconUtils.celsiusToFahrenheit(device.temperatureAlarmMax) + " °F"
				: getString(R.string.no_sensor);
		String humidity = device.humidityAlarmEnabled 
				? device.humidityAlarmMin + " → " + device.humidityAlarmMax + " %RH" 
				: getString(R.string.no_sensor);
		String pressure = device.airPressureAlarmEnabled 
				? device.airPressureAlarmMin + " → " + device.airPressureAlarmMax + getString(R.string.hPa) 
				: getString(R.string.no_sensor);
		String altitude = device.altitudeAlarmEnabled 
				? device.altitudeAlarmMin + " → " + device.altitudeAlarmMax + getString(R.string.meter) 
				: getString(R.string.no_sensor);

		temperatureText.setText(temperature);
		humidityText.setText(humidity);
		pressureText.setText(pressure);
		altitudeText.setText(altitude);

		// The correction is a difference, so Fahrenheit uses only the 9/5 factor and no +32. For
		// example, a 2 °C correction shows as 3.6 °F, passed through formatDecimal.
		String tempCorr = AppSettings2.useCelsius ? device.temperatureCorrection + " °C"
				: BeaconUtils.formatDecimal(device.temperatureCorrection * 9.0F / 5.0F) + " °F";
		String humidCorr = device.humidityCorrection + " %RH";
		String pressureCorr = device.pressureCorrection + getString(R.string.hPa);
		String altitudeCorr = device.altitudeCorrection + getString(R.string.meter);

		temperatureCorrectionText.setText(tempCorr);
		humidityCorrectionText.setText(humidCorr);
		pressureCorrectionText.setText(pressureCorr);
		altitudeCorrectionText.setText(altitudeCorr);

		nameText.setText(device.name);
		enabledSwitch.setChecked(device.enabled);
	}

	@Override
	public final void onBeaconScanEvent(BeaconEvent event) {
	}

	@Override
	public final void onBeaconConnectStatusChanged(String addr, ConnectionState oldStatus, ConnectionState newStatus) {
		// Other sensors are ignored. Each move to Connected requests the config again, so the
		// controls refill after a dropped link.
		if (addr == null || !addr.equalsIgnoreCase(mac)) {
			return;
		}
		if (newStatus == ConnectionState.Connected) {
			byte[] readRequest = { BeaconUtils.charHighByte((char) 0x0003), BeaconUtils.charLowByte((char) 0x0003) };
			BeaconUtils.enqueueWrite(readRequest, mac);
		}
	}

	@Override
	public final void onBeaconRssiChanged(String addr, int rssi, int panid) {
	}

	@Override
	public final void onDataSentToBeacon(String addr, byte[] data, String error) {
	}

	@Override
	public final void onBeaconData(String addr, byte[] data, String uuid) {
		// Replies of other sensors are ignored, as in onBeaconConnectStatusChanged: their bytes
		// must not land in this sensor's buffer or under its address.
		if (addr == null || !addr.equalsIgnoreCase(mac)) {
			return;
		}
		// The first two bytes are the command id. Byte 2 is the status; it is taken as 0 when the
		// packet is shorter than three bytes, which skips both status-1 branches.
		char cmdId = BeaconUtils.readChar(0, data);
		byte statusCode = data.length >= 3 ? data[2] : 0;

		if (cmdId == 0x0809 && statusCode == 1) {
			// A 0x0809 reply with status 1 re-decides which menu sections to show from
			// MainService.statusCodes.
			updateMenuVisibility();
		} else if (cmdId == 0x0806 && statusCode == 1 && data.length >= 4) {
			// For 0x0806, results 0 and 1 each show a toast, but only result 1 also removes the
			// address from MainService.flashProgress. Any other result does nothing.
			byte result = data[3];
			if (result == 0) {
				Toast.makeText(this, getString(R.string.change_name_success), Toast.LENGTH_LONG).show();
			} else if (result == 1) {
				Toast.makeText(this, getString(R.string.change_name_failed), Toast.LENGTH_LONG).show();
				MainService.flashProgress.remove(addr);
			}
		} else if (cmdId == 0x0004 && data.length >= 5 && data[3] == 0) {
			// The config block arrives in 15-byte parts
			byte partIndex = data[4];
			// The payload starts after five header bytes: the two-byte command, the status, a byte
			// that must be 0, and the part index.
			int payloadLen = data.length - 5;
			// Negative indexes and parts that would run past the 72-byte buffer are dropped. For
			// example, part 4 with 12 bytes ends at 60+12=72 and fits, while part 4 with 13 bytes
			// is rejected.
			if (partIndex < 0 || partIndex * 15 + payloadLen > buffer.length) {
				Log.w("T-Sensor", "ignoring config part " + partIndex + " with length " + payloadLen);
				return;
			}
			System.arraycopy(data, 5, buffer, partIndex * 15, payloadLen);

			Log.d("T-Sensor", "current_part_id = " + partIndex);

			// The cache entry is rebuilt after every part, so until the last part arrives
			// MainService.sensorInfos can hold new bytes mixed with bytes from an earlier read.
			SensorInfo info = new SensorInfo(buffer);
			MainService.sensorInfos.put(mac, info);

			int totalParts = buffer.length / 15;
			// For 72 bytes, 72/15 gives 4 whole parts and 72/15.0 gives 4.8, which is more than 4,
			// so lastPart is 4 (bytes 60–71). If the length were an exact multiple of 15, lastPart
			// would be totalParts-1.
			int lastPart = buffer.length / 15.0 > totalParts ? totalParts : totalParts - 1;
			if (partIndex == lastPart) {
				// Byte 12 is the signed offset. Positive values get a leading "+" so the text
				// matches a spinner entry: 4 becomes "+4", while 0 and negative values match as
				// they are.
				ViewUtils.selectSpinnerItem(offsetSpinner, (buffer[12] > 0 ? "+" : "") + buffer[12]);
				offsetSpinner.setEnabled(true);

				// Bytes 13–15 (upper) and 16–18 (lower) are 24-bit thresholds stored in
				// thousandths. Dividing by 1000 gives whole units for the fields; Save reverses
				// this by multiplying by 1000.
				int upperTh = BeaconUtils.readInt24(13, buffer) / 1000;
				upperLimitEdit.setText(String.valueOf(upperTh));
				upperLimitEdit.setEnabled(true);

				int lowerTh = BeaconUtils.readInt24(16, buffer) / 1000;
				lowerLimitEdit.setText(String.valueOf(lowerTh));
				lowerLimitEdit.setEnabled(true);

				// The int shifts leave a byte value unchanged, so the alarm counts as enabled only
				// when byte 19 is exactly 1.
				boolean alarmEnabled = 1 == (buffer[19] << 7 >> 7);
				alarmEnableSwitch.setChecked(alarmEnabled);
				alarmEnableSwitch.setEnabled(true);

				saveButton.setEnabled(true);
			}
		} else if (cmdId == 0x080b && data.length >= 4) {
			// For 0x080b, results 0 and 2 each open their own error dialog, and any other value
			// passes silently.
			if (data[3] == 0) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.ErrorTip)
						.setMessage(R.string.TemperatureCompensationFail)
						.setPositiveButton(R.string.btnConfirmText, null)
						.create()
						.show();
			}
			if (data[3] == 2) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.ErrorTip)
						.setMessage(R.string.TemperatureCompensationPowerFail)
						.setPositiveButton(R.string.btnConfirmText, null)
						.create()
						.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.setting_back || id == R.id.setting_back_text) {
			finish();

		} else if (id == R.id.camera_button) {
			// The listener leads to onActivityResult with request codes 3000–3002, which end in
			// applyPhoto.
			pictureDialog = new PhotoSourceDialog(this, new PhotoPickListener(this));
			pictureDialog.show();

		} else if (id == R.id.setting_buttons_instruction) {
			String titleText = getString(R.string.buttons_instruction);

			String line1 = "(1)" + getString(R.string.advertisement) + "\n" + getString(R.string.advertisement_tips);
			String line2 = "(2)" + getString(R.string.scanned) + "\n" + getString(R.string.scanned_tips);
			String line3 = "(3)" + getString(R.string.connected) + "\n" + getString(R.string.connected_tips);
			String line4 = "(4)" + getString(R.string.scanned1) + "\n" + getString(R.string.scanned1_tips);
			String messageText = line1 + "\n\n" + line2 + "\n\n" + line3 + "\n\n" + line4 + "\n\n";

			new AlertDialog.Builder(this)
					.setTitle(titleText)
					.setMessage(messageText)
					.show();

		} else if (id == R.id.time_sync_button) {
			BeaconUtils.sendTimeSyncCommand(mac);
			return;

		} else if (id == R.id.rename_button) {
			Intent rename = new Intent();
			rename.setClass(this, Activity_Rename.class);
			rename.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			rename.putExtra("mac", device.mac);
			startActivity(rename);

		} else if (id == R.id.read_device_data_button) {
			Intent readData = new Intent(this, Activity_readExFlashData.class);
			readData.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			readData.putExtra("mac", mac);
			startActivity(readData);

		} else if (id == R.id.adjust_correction_button) {
			// The dialog cannot be dismissed by tapping outside it. Confirm runs
			// SettingDialogListener action 0, and the negative button only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.ErrorTip)
					.setMessage(R.string.PleaseRefrigeratePlugInDevice)
					.setCancelable(false)
					.setPositiveButton(R.string.btnConfirmText, new SettingDialogListener(this, 0))
					.setNegativeButton(R.string.notYetRefrigerate, null)
					.create()
					.show();

		} else if (id == R.id.setting_temperature_alarm) {
			openAlarmSetting(AlertType.ALERT_TYPE_TEMPERATURE);

		} else if (id == R.id.setting_humidity_alarm) {
			openAlarmSetting(AlertType.ALERT_TYPE_HUMIDITY);

		} else if (id == R.id.setting_pressure_alarm) {
			openAlarmSetting(AlertType.ALERT_TYPE_AIR_PRESSURE);

		} else if (id == R.id.setting_altitude_alarm) {
			openAlarmSetting(AlertType.ALERT_TYPE_ALTITUDE);

		} else if (id == R.id.setting_temperature_correction) {
			openCorrectionSetting(CorrectionType.TEMPERATURE_CORRECTION);

		} else if (id == R.id.setting_humidity_correction) {
			openCorrectionSetting(CorrectionType.HUMIDITY_CORRECTION);

		} else if (id == R.id.setting_pressure_correction) {
			openCorrectionSetting(CorrectionType.AIR_PRESSURE_CORRECTION);

		} else if (id == R.id.setting_altitude_correction) {
			openCorrectionSetting(CorrectionType.ALTITUDE_CORRECTION);

		} else if (id == R.id.modify_device_number_button) {
			DelegatingHolder holder = new DelegatingHolder(7, this);
			InputDialog dialog = new InputDialog(this, holder);
			String updateText = getString(R.string.update);
			String cancelText = getString(R.string.cancel);
			dialog.setButtonTexts(updateText, cancelText);
			dialog.show();

		} else if (id == R.id.reset_device_button) {
			// Reset, start and stop reach the sensor only through SettingDialogListener actions
			// 1–3, and only after the user confirms in the dialog.
			SettingDialogListener listener = new SettingDialogListener(this, 1);
			DialogClickListener2 cancelListener = new DialogClickListener2(2);
			new AlertDialog.Builder(this)
					.setTitle(R.string.are_you_sure)
					.setPositiveButton(R.string.yes_text, listener)
					.setNegativeButton(R.string.no_action, cancelListener)
					.show();

		} else if (id == R.id.setting_power_on_off) {
			SettingDialogListener startListener = new SettingDialogListener(this, 2);
			SettingDialogListener stopListener = new SettingDialogListener(this, 3);
			new AlertDialog.Builder(this)
					.setPositiveButton(R.string.StartDevice, startListener)
					.setNegativeButton(R.string.StopDevice, stopListener)
					.setTitle(R.string.TitleSwitchDevice)
					.show();
		}

		if (id == R.id.save_button) {
			try {
				String selectedOffset = (String) offsetSpinner.getSelectedItem();
				// 255 lies outside -20..4, so an item that cannot be parsed falls through to the
				// offset-range alert instead of being sent.
				int correction = 255;
				try {
					correction = Integer.parseInt(selectedOffset);
				} catch (Exception ex) {
				}

				String lowerStr = lowerLimitEdit.getText().toString();
				// A failed parse leaves -1, which scales to -1000 and fails the lower-bound check
				// below, so an empty field brings up the range dialog.
				int lowerValue = -1;
				try {
					lowerValue = Integer.parseInt(lowerStr);
				} catch (Exception ex) {
				}
				int lowerScaled = lowerValue * 1000;

				String upperStr = upperLimitEdit.getText().toString();
				int upperValue = -1;
				try {
					upperValue = Integer.parseInt(upperStr);
				} catch (Exception ex) {
				}
				int upperScaled = upperValue * 1000;

				int alarmFlag = alarmEnableSwitch.isChecked() ? 1 : 0;

				if (correction >= -20 && correction <= 4 && correction % 4 == 0) {
					// Limits must be 1..16777 in the fields. Multiplied by 1000 they span
					// 1000..16777000, which stays below 16777215, the largest value three unsigned
					// bytes can hold.
					if (lowerScaled < 1000 || lowerScaled > 16777000) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.TemperatureLowerLimit1)
								.setMessage(R.string.TemperatureLowerLimit2)
								.show();
						return;
					}
					if (upperScaled < 1000 || upperScaled > 16777000) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.TemperatureLowerLimit1)
								.setMessage(R.string.TemperatureUpperLimit3)
								.show();
						return;
					}
					// Equal limits are accepted; only a lower limit above the upper one is
					// refused.
					if (lowerScaled > upperScaled) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.TemperatureLowerLimit1)
								.setMessage(R.string.AlarmNumberShouldLessThanUpper)
								.show();
						return;
					}

					// Truncates to a multiple of 100. Values built from whole-unit input are
					// already multiples of 1000, so they pass unchanged.
					int upperRounded = upperScaled / 100 * 100;
					int lowerRounded = lowerScaled / 100 * 100;

					byte[] config = new byte[72];
					for (int i = 0; i < 12; i++) {
						config[i] = 0;
					}
					// Mirrors the read layout: byte 12 is the offset, 13–15 the upper limit and
					// 16–18 the lower limit (each taken from bytes 1–3 of intToBytes), and 19 the
					// alarm flag. All other bytes are zero.
					config[12] = (byte) (correction & 0xFF);
					System.arraycopy(BeaconUtils.intToBytes(upperRounded), 1, config, 13, 3);
					System.arraycopy(BeaconUtils.intToBytes(lowerRounded), 1, config, 16, 3);
					config[19] = (byte) alarmFlag;
					for (int i = 20; i < 72; i++) {
						config[i] = 0;
					}

					// Send the 72-byte config as four 16-byte parts followed by an 8-byte tail
					int writePart;
					// Writes use 16-byte parts numbered 0–3, unlike the 15-byte parts of the
					// 0x0004 reply. The loop leaves writePart at 4, which the tail then uses as
					// its part number and to start at offset 64.
					for (writePart = 0; writePart < 4; writePart++) {
						// Each 20-byte packet holds the two-byte command 0x0005, then 0x11, the
						// part number and 16 config bytes. For example, part 2 carries config
						// bytes 32–47.
						byte[] packet = new byte[20];
						packet[0] = BeaconUtils.charHighByte((char) 0x0005);
						packet[1] = BeaconUtils.charLowByte((char) 0x0005);
						packet[2] = (byte) 0x11;
						packet[3] = (byte) writePart;
						System.arraycopy(config, writePart * 16, packet, 4, 16);
						BeaconUtils.enqueueWrite(packet, mac);
					}

					// The tail packet has 0x09 in byte 2, part number 4 and config bytes 64–71, so
					// 4×16+8 = 72 bytes are sent in all.
					byte[] tail = new byte[12];
					tail[0] = BeaconUtils.charHighByte((char) 0x0005);
					tail[1] = BeaconUtils.charLowByte((char) 0x0005);
					tail[2] = (byte) 0x09;
					tail[3] = (byte) writePart;
					System.arraycopy(config, writePart * 16, tail, 4, 8);
					BeaconUtils.enqueueWrite(tail, mac);

					// The cache is updated with the sent config at once, without waiting for any
					// reply from the sensor.
					SensorInfo info = new SensorInfo(config);
					MainService.sensorInfos.put(mac, info);

					finish();
					// The toast uses Activity_Main.instance as its context because this activity
					// has just called finish.
					Toast.makeText(Activity_Main.instance, getString(R.string.setting_success), Toast.LENGTH_LONG).show();

				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.TemperatureLowerLimit1)
							.setMessage(R.string.AlarmOffsetShouldBeInTheRange)
							.show();
				}
			} catch (Exception ex) {
				// Any exception thrown while reading, checking or queuing the values ends here,
				// and nothing after the failing step runs.
				Toast.makeText(this, R.string.paramFormatError, Toast.LENGTH_LONG).show();
			}
		}
	}

	public final void openAlarmSetting(AlertType type) {
		Intent intent = new Intent();
		intent.setClass(this, Activity_AlarmSetting.class);
		// SINGLE_TOP reuses the target activity if it is already on top of the task. Both
		// launchers pass device.mac along with their type extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("mac", device.mac);
		intent.putExtra("alert_type", type);
		startActivity(intent);
	}

	public final void openCorrectionSetting(CorrectionType type) {
		Intent intent = new Intent();
		intent.setClass(this, Activity_SetCorrectionValue.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("correction_type", type);
		intent.putExtra("mac", device.mac);
		startActivity(intent);
	}

	public final void applyPhoto() {
		// Does nothing without photoUri or when the image cannot be decoded; a decode failure is
		// only printed.
		if (photoUri != null) {
			boolean loaded = PhotoHelper.cropStarted;
			Bitmap srcBitmap = null;
			try {
				srcBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (srcBitmap != null) {
				// Let the media scanner pick up photos stored as plain files
				Uri uri = photoUri;
				if (uri == null) {
					Log.e("PhotoHelper", "uri为空");
				} else {
					Log.e("PhotoHelper", "更新系统相册uri：" + uri);
					// Only file: URIs are passed to MediaScannerConnection; content: URIs are left
					// alone.
					if (uri.getScheme() != null && uri.getScheme().equals("file") && uri.getPath() != null) {
						File f = new File(uri.getPath());
						String path = f.getAbsolutePath();
						String[] paths = { path };
						Log.e("PhotoHelper", "paths：" + Arrays.toString(paths));
						MediaScannerConnection.scanFile(this, paths, null, null);
					}
				}

				Matrix matrix = new Matrix();
				// Separate x and y factors always give 100×100, so the aspect ratio is not kept.
				// For example, a 400×300 image is scaled by 0.25 and about 0.333.
				matrix.postScale(100.0f / srcBitmap.getWidth(), 100.0f / srcBitmap.getHeight());
				Bitmap scaled = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),
						matrix, true);
				// The bitmap is saved through DeviceRegistry.save before it is shown, so the
				// stored record carries the new avatar.
				device.headPortrait = scaled;
				DeviceRegistry.save(device);
				avatarView.setImageBitmap(device.headPortrait);
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (photoUri != null) {
				Log.e("T-Sensor", "activity回调，uri：" + photoUri);
			}
			if (data != null) {
				Log.e("T-Sensor", "activity回调，data：" + data);
			}

			// 3000 crops the Uri already held in photoUri, and 3001 crops the Uri returned in the
			// result intent. In both cases the Uri returned by startCrop replaces photoUri, and
			// 3002 later hands that Uri to applyPhoto.
			if (requestCode == 3000) {
				photoUri = PhotoHelper.startCrop(this, photoUri);
				return;
			}

			if (requestCode == 3001) {
				if (data != null) {
					photoUri = data.getData();
					photoUri = PhotoHelper.startCrop(this, photoUri);
				}
				return;
			}

			if (requestCode == 3002) {
				applyPhoto();
				return;
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Some vendors report the crop result as cancelled
			if (requestCode == 3002) {
				// Build.BRAND is compared with three exact spellings in turn. A match applies the
				// photo despite the cancel; any other brand drops it.
				BeaconUtils.logDeviceBrand();
				String brand = Build.BRAND;
				if (brand.equals("Huawei")) {
					applyPhoto();
					return;
				}
				BeaconUtils.logDeviceBrand();
				brand = Build.BRAND;
				if (brand.equals("HUAWEI")) {
					applyPhoto();
					return;
				}
				BeaconUtils.logDeviceBrand();
				brand = Build.BRAND;
				if (brand.equals("HONOR")) {
					applyPhoto();
					return;
				}
			}
		}
	}

	public final void updateMenuVisibility() {
		// The status byte is looked up by this sensor's address. Null or 0 hides the four
		// sections, 1 or 2 shows them, and any other value leaves their visibility unchanged.
		Map statusCodes = MainService.statusCodes;
		Byte statusByte = (Byte) statusCodes.get(mac);

		if (statusByte == null || statusByte.byteValue() == 0) {
			findViewById(R.id.normal_layout).setVisibility(View.GONE);
			findViewById(R.id.update_firmware_layout).setVisibility(View.GONE);
			findViewById(R.id.read_device_data_button).setVisibility(View.GONE);
			findViewById(R.id.adjust_correction_button).setVisibility(View.GONE);
		} else if (statusByte.byteValue() == 2 || statusByte.byteValue() == 1) {
			findViewById(R.id.normal_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.update_firmware_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.read_device_data_button).setVisibility(View.VISIBLE);
			findViewById(R.id.adjust_correction_button).setVisibility(View.VISIBLE);
		}
	}
}

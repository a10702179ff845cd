/*
 * Base for card screens that drive a Bluetooth card reader up to a pay or query step. A subclass
 * calls attachListener, which gets the PosManager and posts what 2 so that checkBluetooth runs
 * from mainHandler; the reader is then connected from the paired list or picked in a dialog, and
 * the three reply handlers each start the next query. The chain ends in onDeviceInfo or in
 * onDeviceVerified. exiting, set on destroy or back, makes those handlers drop late replies.
 */
package com.valnovio.zposplugin;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.pos.BluetoothService;
import com.valnovio.common.pos.PosManager;
import com.valnovio.common.util.Logger;
import com.valnovio.zposplugin.model.DeviceIdStore;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.widgets.BlueToothAddDialog;
import com.valnovio.zposplugin.widgets.PayAlertDialog;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 刷卡 - 父类
 */
public abstract class SwipingCardActivity extends BaseActivity {
	/**
	 * Null until attachListener runs, so the connect paths require that call first.
	 */
	protected PosManager reader;

	/**
	 * attachListener sets it false and nothing here changes it; it is passed unchanged to each
	 * callback.
	 */
	boolean audioInserted = false;

	// ui回调
	SwipingCardCallback listener;

	protected boolean exiting = false;
	protected PayAlertDialog readerAlert;

	Handler mainHandler = new ConnectHandler(this);
	boolean searchDone = false;
	Handler readerHandler = new CardReaderHandler(this);
	Handler deviceIdHandler = new DeviceIdHandler(this);
	Handler deviceInfoHandler = new DeviceInfoHandler(this);
	public Handler uiHandler = new SwipingCardHandler(this);
	DeviceItem selectedDevice;

	boolean receiverRegistered = false;
	BlueToothAddDialog addDeviceDialog;


	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Reached through what 1 on mainHandler. Readers found by the scan go to an add dialog; when
	 * none were found, the paired list is offered instead, and that becomes the rescan alert if
	 * the list is empty too.
	 */
	public void onScanFinished() {
		Logger.error("OnFinished");
		stopDiscovery();
		if (listener != null) {
			listener.onScanEnded();
		}

		if (newDevices.size() > 0) {
			dismissDialogs();
			searchDone = false;
			addDeviceDialog = new BlueToothAddDialog(this, newDevices, "添加设备",
					"重新扫描", "添加");
			addDeviceDialog.setCancelable(false);
			addDeviceDialog
					.setConfirmClickListener(new SwipingCardCancelClickListener(this));
			addDeviceDialog.show();
			addDeviceDialog
					.setListener(new SwipingCardDeviceListener(this));
		} else {
			showDeviceSelection();
		}
	}

	/**
	 * Dialogs are closed first so no reader or select dialog is left over the pay or query step.
	 */
	void onDeviceVerified() { // 设备信息验证通过
		dismissDialogs();
		if (paymentMethod == PaymentMethod.Pay) {
			onPayStart();
		} else {
			onQueryStart();
		}
	}

	void dismissDialogs() {
		if (readerAlert != null && readerAlert.isShowing())
			readerAlert.cancel();
		if (selectDialog != null && selectDialog.isShowing())
			selectDialog.cancel();
	}

	/**
	 * 获取到设备信息
	 **/
	public abstract void onDeviceInfo(String sn);

	/**
	 * 更新状态
	 * 
	 * @param i
	 */
	protected abstract void updateStatus(int i);

	/**
	 * 开始支付
	 */
	public abstract void onPayStart();

	/**
	 * 开始查询
	 */
	public abstract void onQueryStart();

	/**
	 * Must run before any reader call; the message is queued rather than calling checkBluetooth
	 * directly, so the Bluetooth check runs after this call returns.
	 */
	protected void attachListener(SwipingCardCallback callback) {
		this.listener = callback;
		Logger.info("未插入音频设备");
		audioInserted = false;
		reader = PosManager.getInstance(getApplicationContext(), false);
		mainHandler.sendEmptyMessage(2);
	}

	/**
	 * The listener is replaced on every call, but the receiver is registered only once, until
	 * onDestroy unregisters it.
	 */
	private void registerReceiver() {
		bluetoothHelper.setListener(new SwipingCardBluetoothListener(this));
		if (receiverRegistered)
			return;

		if (!receiverRegistered) {
			bluetoothHelper.registerReceiver(this);
		}

		receiverRegistered = true;
	}

	/**
	 * exiting is raised before close so that replies produced while closing are ignored by the
	 * handlers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			bluetoothHelper.unregisterReceiver(this);
			receiverRegistered = false;
		}
		if (null != reader) {
			exiting = true;
			reader.close();
		}
	}

	/**
	 * Created on the first checkBluetooth; startDiscovery, stopDiscovery and registerReceiver use
	 * it without a null check, so checkBluetooth must have run first.
	 */
	BluetoothService bluetoothHelper;

	/**
	 * No Bluetooth shows an exit dialog. Bluetooth that is off asks to be enabled with request
	 * 460, handled in onActivityResult. Bluetooth that is on goes to connectPairedReader to pick a
	 * reader.
	 */
	void checkBluetooth() {
		if (null == bluetoothHelper) {
			bluetoothHelper = new BluetoothService();
		}
		updateStatus(1);

		if (!bluetoothHelper.isAvailable()) {
			dismissDialogs();
			readerAlert = PayAlertDialog.show(this, "提示",
					"你的设备不支持蓝牙功能,请使用设备线连接？", "取消支付", "", false);
			readerAlert
					.setPositiveClickListener(new SwipingCardExitClickListener(
							this));
			updateStatus(3);
		} else if (!bluetoothHelper.isEnabled()) {
			// 打开蓝牙设备
			bluetoothHelper.requestEnable(this, 460);
		} else {
			connectPairedReader();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 460: // 打开蓝牙设备
			if (resultCode == Activity.RESULT_OK) {
				connectPairedReader();
				return;
			} else {
				CommonUtils.showToast(this, "蓝牙设备打开失败");
				ActivityLauncher.returnToLauncher(this);
			}
		}
	}

	/**
	 * The paired list is read only while devices is empty, so later calls reuse the first list.
	 * The choice goes in order: the stored address if it is listed, else the only reader, else a
	 * selection dialog; each of these sets pendingConnect so that a failed connect falls back to a
	 * scan. With two listed readers and the stored address matching the second, it connects to the
	 * second without asking.
	 */
	private void connectPairedReader() {
		Set<BluetoothDevice> pairedDevices = bluetoothHelper.getBondedDevices();
		if ((pairedDevices != null) && (pairedDevices.size() > 0 && devices.isEmpty())) {
			devices.clear();
			for (BluetoothDevice device : pairedDevices) {
				DeviceItem deviceInfo = new DeviceItem(this);
				deviceInfo.name = device.getName();
				deviceInfo.address = device.getAddress();
				// Only bonded devices whose name starts with one of the four prefixes are kept;
				// unnamed devices are skipped.
				if (deviceInfo.name != null && ((deviceInfo.name.startsWith("dspr")) ||
						(deviceInfo.name.startsWith("QPOS")) ||
						(deviceInfo.name.startsWith("MPOS"))||
						(deviceInfo.name.startsWith("ZPOS"))))
					devices.add(deviceInfo);
			}
		}
		if ((this.devices != null) && (this.devices.size() > 0)) {
			if ((!TextUtils.isEmpty(DeviceIdStore.getDeviceId(this.context))) && (this.devices.contains(DeviceIdStore.getDeviceId(this.context)))) {
				this.reader.connect(this.readerHandler, DeviceIdStore.getDeviceId(this.context));
				if (this.listener != null)
				{
					this.listener.onConnecting(this.audioInserted);
				}
				this.pendingConnect = true;
			} else if (this.devices.size() == 1) {
				this.reader.connect(this.readerHandler, ((DeviceItem) this.devices.get(0)).address);
				if (this.listener != null)
				{
					this.listener.onConnecting(this.audioInserted);
				}
				this.pendingConnect = true;
			} else {
				// 显示设备选择对话框
				showDeviceSelection();
				this.pendingConnect = true;
			}

		} else // 设备列表中无可配对的设备
		{
			startDiscovery();
		}
	}

	/**
	 *选择框使用的设备列表，用于与seletItem比较
	 */
	private ArrayList devices = new DeviceList(this);

	/**
	 * 用于选择框中，扫描到的设备集合
	 */
	ArrayList newDevices = new DeviceList(this);

	boolean pendingConnect = false;

	/**
	 * The receiver is registered before the scan starts, and newDevices is emptied so each scan's
	 * results stand alone.
	 */
	void startDiscovery() {

		registerReceiver();
		
		if (!newDevices.isEmpty())
			newDevices.clear();
		if (this.listener != null) {
			listener.onScanStarted();
		}
		bluetoothHelper.startScan(this);
		searchDone = true;
	}

	void stopDiscovery() {
		bluetoothHelper.stopScan(this);
		searchDone = true;
	}

	BlueToothAddDialog selectDialog = null;

	/**
	 * 显示选择刷卡设备的Dialog
	 */
	private void showDeviceSelection() {
		// An empty devices list gives a two-button alert, rescan or cancel back to the launcher;
		// otherwise a dialog lists the devices, DeviceSelectListener handles the pick and
		// SwipingCardRetryClickListener handles the confirm button.
		if (devices.isEmpty()) {
			dismissDialogs();
			readerAlert = PayAlertDialog.show(this, "提示",
					"无配对支付设备，是否需要重新扫描设备?", "重新扫描", "取消支付", false);
			readerAlert
					.setNegativeClickListener(new CancelRescanClickListener(
							this));
			readerAlert.setPositiveClickListener(new RescanClickListener(this));
		} else {
			dismissDialogs();
			selectDialog = new BlueToothAddDialog(this, devices, "选择设备", "重新扫描",
					"选择");
			selectDialog.setListener(new DeviceSelectListener(this));
			selectDialog.show();
			selectDialog
					.setConfirmClickListener(new SwipingCardRetryClickListener(
							this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 重置阅读器
	 */
	protected void resetReader() {
		if (null != reader) {
			Logger.info("SwipingCardActivity:restQpos");
			// The reset runs off the main thread; the executor ends once it has run.
			final ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new ResetCardReaderRunnable(this));
			exec.shutdown();
		}
	}

	/**
	 * super runs first, then exiting stops further handler work and the reader is reset in the
	 * background.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exiting = true;
		resetReader();
	}
}

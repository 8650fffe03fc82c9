/*
 * Connects a WisePad card reader over Bluetooth 2 or BLE, reads a swiped or inserted card, and
 * passes the captured card data either to screen 73 or back to the calling activity as result 273.
 * The constructor stores the request parameters and starts a timeout. connect() either reuses a
 * saved device address or shows dialogs for picking a paired or scanned device. Reader events
 * arrive in the inner listener: a connection triggers a device-info request, the reader id is kept
 * in posId and, in mode 2, checked before card detection starts, and a swipe or chip result builds
 * a CardInfo2 that the type field routes onward. Callbacks share posId, cardInfo, devices and
 * dialog, so later callbacks rely on the fields that earlier ones set.
 */
package com.mirivel.wisepad;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.ConnectionMode;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrinterResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.mirivel.R;
import com.mirivel.swiper.ActivationLoader;
import com.mirivel.swiper.MessageHandler;
import com.mirivel.model.CardInfo2;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overrides connect and disconnect from ActivationLoader. Each instance starts its own timeout in
 * the constructor, so it serves a single activity and a single card read.
 */
public final class WisePadConnector extends ActivationLoader {
	Activity activity;

	WisePadController controller;
	private WisePadListener listener;

	Dialog dialog;
	/**
	 * Replaced by each BTv2 or BTv4 device-list refresh. The discovered-device click handlers
	 * index into it by list position, so it must stay in the same order as deviceAdapter, which
	 * the refresh callbacks rebuild from it.
	 */
	protected List<BluetoothDevice> devices;
	protected ArrayAdapter<String> deviceAdapter;
	/**
	 * With mode 1, the reader id goes to screen 28 once device info arrives, and a timeout opens
	 * screen 92. With mode 2, the id is compared with the logged-in user's bound id before card
	 * detection. Any other value connects and then does nothing more.
	 */
	private int mode;
	/**
	 * The same name filters are passed to both the Bluetooth 2 scan and the BLE scan.
	 */
	protected static final String[] DEVICE_NAMES = { "WisePad", "WP", "MPOS", "M360", "M368", "M188" };
	/**
	 * Stays empty until onReturnDeviceInfo stores the first 14 characters of the csn. TimeoutTask
	 * treats an empty value as a connection that never completed.
	 */
	private String posId = "";
	/**
	 * Built fresh by the swipe branch of onReturnCheckCardResult or by onRequestOnlineProcess.
	 * onReturnEmvCardNumber reuses it if one exists.
	 */
	private CardInfo2 cardInfo;
	private MessageHandler msgHandler;
	private Handler uiHandler;
	private int fromAct;
	private String price;
	private String tradeNo;
	/**
	 * Chooses where card data goes. With 0, a chip card or a swipe plus PIN opens screen 73. With
	 * 1, the data is returned as result 273 and price is forced to "0.01". With 2, only the card
	 * number is read. With 5, the card must match cardNo first.
	 */
	private int type;
	private String cardNo;
	private String txnType;
	/**
	 * When this is 22, the outgoing bundle also gets a "type" extra: 1 after PIN entry, 3 after
	 * the chip path.
	 */
	private int isAccountPay;
	/**
	 * The single timer for this connector. It runs TimeoutTask once, and both disconnect and the
	 * task itself cancel it.
	 */
	private Timer timer = new Timer();
	private TimeoutTask timeoutTask;
	private boolean confirmRejected = false;
	private int isStand = 0;
	/**
	 * Tries a saved BLE address first, then a saved Bluetooth 2 address, and otherwise shows a
	 * chooser dialog. The saved addresses are read from AppConfig.savedBt4Address and
	 * savedBt2Address, while picks made in the dialogs are written to selectedBt4Address and
	 * selectedBt2Address.
	 */
	@Override
	public final void connect() {

		listener = new WisePadListener();

		// The listener passed here receives every reader callback handled in WisePadListener, so
		// it must be created before this call.
		controller = WisePadController.getInstance(activity, listener);
		// A null or empty saved address falls through to the next choice.
		if (AppConfig.savedBt4Address != null && AppConfig.savedBt4Address.length() != 0) {
			final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppConfig.savedBt4Address);
			controller.connectBTv4(device);
		} else if (AppConfig.savedBt2Address != null && AppConfig.savedBt2Address.length() != 0) {
			final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppConfig.savedBt2Address);
			controller.startBTv2(device);
		} else {
			// Closes any dialog still showing before a new one replaces the single dialog field.
			dismissDialog();

			dialog = new Dialog(activity);
			dialog.setContentView(R.layout.connection_dialog);
			dialog.setTitle("连接");

			// List position 0 leads to the Bluetooth 2 branch below and position 1 to the BLE
			// branch.
			final String[] templates = { "Bluetooth 2", "BLE" };
			final ListView connectionList = dialog.findViewById(R.id.connectionList);
			connectionList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, templates));
			connectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					dismissDialog();
					if (position == 0) {
						// Copies the bonded set into an array once. The adapter is filled from
						// that array in the same loop order, so a click position in the paired
						// list indexes the same device.
						final Object[] ds = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();
						final BluetoothDevice[] bluetooth2Devices = new BluetoothDevice[ds.length];
						for (int i = 0; i < ds.length; i++)
							bluetooth2Devices[i] = (BluetoothDevice) ds[i];

						final ArrayAdapter<String> pairedDeviceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
						for (int i = 0; i < bluetooth2Devices.length; i++)
							pairedDeviceAdapter.add(bluetooth2Devices[i].getName());

						dismissDialog();
						dialog = new Dialog(activity);
						dialog.setContentView(R.layout.bluetooth_2_device_list_dialog);
						dialog.setTitle("蓝牙装置");
						final ListView deviceList = dialog.findViewById(R.id.pairedDeviceList);
						deviceList.setAdapter(pairedDeviceAdapter);
						deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
								// Picking a paired device starts Bluetooth 2 straight away,
								// without waiting for the scan, and records its address.
								controller.startBTv2(bluetooth2Devices[position]);
								AppConfig.selectedBt2Address = bluetooth2Devices[position].getAddress();
								Log.e("devtag", "#BLE2#######" + AppConfig.selectedBt2Address);
								dismissDialog();
							}
						});

						// A new, empty adapter for scan results. Because deviceAdapter is now set,
						// onBTv2DeviceListRefresh fills this list as devices are found.
						deviceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
						final ListView discoveredDeviceList = dialog.findViewById(R.id.discoveredDeviceList);
						discoveredDeviceList.setAdapter(deviceAdapter);
						discoveredDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
								// Position indexes the devices field, which the latest refresh set
								// in the same order as the adapter.
								controller.startBTv2(devices.get(position));
								AppConfig.selectedBt2Address = devices.get(position).getAddress();
								Log.e("devtag", "#BLE2#######" + AppConfig.selectedBt2Address);
								dismissDialog();
							}
						});

						// Cancelling stops the running scan as well as closing the dialog.
						dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								controller.stopScanBTv2();
								dismissDialog();
							}
						});
						dialog.setCancelable(true);
						dialog.show();

						// The scan starts after the dialog is shown, with 120 as its limit, the
						// same value used for the PIN entry timeout.
						controller.scanBTv2(DEVICE_NAMES, 2 * 60);
					} else if (position == 1) {
						// The BLE branch starts its scan and then builds the dialog. Its list is
						// filled by onBTv4DeviceListRefresh through deviceAdapter.
						controller.scanBTv4(DEVICE_NAMES, 2 * 60);

						deviceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
						dialog = new Dialog(activity);
						dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
						dialog.setTitle("蓝牙4装置");
						final ListView deviceList = dialog.findViewById(R.id.deviceList);
						deviceList.setAdapter(deviceAdapter);
						deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
								controller.connectBTv4(devices.get(position));
								AppConfig.selectedBt4Address = devices.get(position).getAddress();
								Log.e("devtag", "#BLE4#######" + AppConfig.selectedBt4Address);
								dismissDialog();
							}
						});

						dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								controller.stopScanBTv4();
								dismissDialog();
							}
						});
						dialog.setCancelable(true);
						dialog.show();
					}
				}
			});
			// Cancelling the chooser only closes it. No scan has started at this point.
			dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismissDialog();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Cancels the timer and the pending timeout first, so the timeout cannot run after teardown.
	 * It then stops whichever link the controller reports. If the mode matches none of the three,
	 * no link call is made.
	 */
	@Override
	public final void disconnect() {
		if (timer != null)
			timer.cancel();
		if (timeoutTask != null)
			timeoutTask.cancel();
		final ConnectionMode connectionMode = controller.getConnectionMode();
		if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			controller.stopBTv2();
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			controller.disconnectBTv4();
		} else if (connectionMode == ConnectionMode.AUDIO) {
			controller.stopAudio();
		}
	}

	/**
	 * The field is cleared only when the dialog was showing. A dialog that is not showing stays
	 * referenced until a later call.
	 */
	public final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 启动检测刷卡器
	 */
	public final void checkCard() {
		// Asks the reader to wait for either a swipe or a chip insert. onWaitingForCard reports
		// the wait, and the outcome arrives in onReturnCheckCardResult. In this class it is
		// started only from onReturnDeviceInfo in mode 2.
		final Hashtable<String, Object> message = new Hashtable<String, Object>();
		message.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
		controller.checkCard(message);
	}

	/**
	 * 刷卡器监听
	 */
	final class WisePadListener implements WisePadControllerListener {

		// Bluetooth

		@Override
		public void onBTv2DeviceListRefresh(final List<BluetoothDevice> devices) {
			// The whole list is replaced, and the adapter is cleared and refilled by name in the
			// same order. If no dialog has created deviceAdapter yet, only the list is stored.
			WisePadConnector.this.devices = devices;
			if (deviceAdapter != null) {
				deviceAdapter.clear();
				for (int i = 0; i < WisePadConnector.this.devices.size(); i++)
					deviceAdapter.add(WisePadConnector.this.devices.get(i).getName());
				deviceAdapter.notifyDataSetChanged();
			}
		}

		@Override
		@Deprecated
		public void onBTv2DeviceNotFound() {

		}

		@Override
		public void onBTv2ScanTimeout() {

		}

		@Override
		public void onBTv2Connected(final BluetoothDevice bluetoothDevice) {
			// Reports the link, asks for device info, which continues in onReturnDeviceInfo, and
			// closes any open dialog.
			msgHandler.sendMessage(msgHandler.obtainText("蓝牙2已连接"));
			controller.getDeviceInfo();
			dismissDialog();
		}

		@Override
		public void onBTv2Disconnected() {
			msgHandler.sendMessage(msgHandler.obtainText("蓝牙2已断开"));
		}

		@Override
		public void onBTv4DeviceListRefresh(final List<BluetoothDevice> devices) {
			// Same rebuild as the Bluetooth 2 refresh, feeding the BLE dialog's list.
			WisePadConnector.this.devices = devices;
			if (deviceAdapter != null) {
				deviceAdapter.clear();
				for (int i = 0; i < WisePadConnector.this.devices.size(); i++)
					deviceAdapter.add(WisePadConnector.this.devices.get(i).getName());
				deviceAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onBTv4ScanTimeout() {

		}

		@Override
		public void onBTv4Connected() {
			// Also requests device info. Unlike the Bluetooth 2 path, it does not close a dialog
			// here, because the BLE click handler has already dismissed it.
			msgHandler.sendMessage(msgHandler.obtainText("蓝牙4已连接"));

			controller.getDeviceInfo();
		}

		@Override
		public void onBTv4Disconnected() {
			msgHandler.sendMessage(msgHandler.obtainText("蓝牙4已断开"));

		}

		@Override
		public void onError(final WisePadController.Error errorState) {
			// Each listed Error value sends its own status text through msgHandler. A value not
			// listed sends nothing.
			if (errorState == WisePadController.Error.CMD_NOT_AVAILABLE) {
				msgHandler.sendMessage(msgHandler.obtainText("命令不可用"));

			} else if (errorState == WisePadController.Error.TIMEOUT) {
				msgHandler.sendMessage(msgHandler.obtainText("装置没有回覆"));

			} else if (errorState == WisePadController.Error.DEVICE_RESET) {
				msgHandler.sendMessage(msgHandler.obtainText("装置已重置"));

			} else if (errorState == WisePadController.Error.UNKNOWN) {
				msgHandler.sendMessage(msgHandler.obtainText("未知的错误"));

			} else if (errorState == WisePadController.Error.DEVICE_BUSY) {
				msgHandler.sendMessage(msgHandler.obtainText("装置忙碌"));

			} else if (errorState == WisePadController.Error.INPUT_OUT_OF_RANGE) {
				msgHandler.sendMessage(msgHandler.obtainText("超出范围的输入"));

			} else if (errorState == WisePadController.Error.INPUT_INVALID_FORMAT) {
				msgHandler.sendMessage(msgHandler.obtainText("输入格式无效"));

			} else if (errorState == WisePadController.Error.INPUT_ZERO_VALUES) {
				msgHandler.sendMessage(msgHandler.obtainText("输入是零值"));

			} else if (errorState == WisePadController.Error.INPUT_INVALID) {
				msgHandler.sendMessage(msgHandler.obtainText("输入无效"));

			} else if (errorState == WisePadController.Error.CASHBACK_NOT_SUPPORTED) {
				msgHandler.sendMessage(msgHandler.obtainText("不支持提款"));

			} else if (errorState == WisePadController.Error.CRC_ERROR) {
				msgHandler.sendMessage(msgHandler.obtainText("CRC错误"));

			} else if (errorState == WisePadController.Error.COMM_ERROR) {
				msgHandler.sendMessage(msgHandler.obtainText("通讯错误"));

			} else if (errorState == WisePadController.Error.FAIL_TO_START_BTV2) {
				msgHandler.sendMessage(msgHandler.obtainText("开始蓝牙2.0失败"));

			} else if (errorState == WisePadController.Error.FAIL_TO_START_BTV4) {
				msgHandler.sendMessage(msgHandler.obtainText("开始蓝牙4.0失败"));

			} else if (errorState == WisePadController.Error.FAIL_TO_START_AUDIO) {
				msgHandler.sendMessage(msgHandler.obtainText("开始音频失败"));

			} else if (errorState == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
				msgHandler.sendMessage(msgHandler.obtainText("无效的指令"));

			} else if (errorState == WisePadController.Error.COMM_LINK_UNINITIALIZED) {
				msgHandler.sendMessage(msgHandler.obtainText("通讯频道未建立"));

			} else if (errorState == WisePadController.Error.BTV2_ALREADY_STARTED) {
				msgHandler.sendMessage(msgHandler.obtainText("错误：蓝牙2经已开启"));

			} else if (errorState == WisePadController.Error.BTV4_ALREADY_STARTED) {
				msgHandler.sendMessage(msgHandler.obtainText("错误：蓝牙4经已开启"));

			} else if (errorState == WisePadController.Error.BTV4_NOT_SUPPORTED) {
				msgHandler.sendMessage(msgHandler.obtainText("不支持蓝牙4"));

			}

		}

		@Override
		public void onReturnTransactionResult(TransactionResult transactionResult, final Hashtable<String, String> decodeData) {
		}

		@Override
		@Deprecated
		public void onReturnTransactionResult(TransactionResult arg0) {
		}

		@Override
		public void onReturnPhoneNumber(PhoneEntryResult arg0, final String arg1) {
			Log.i("devtag5", "$$$$$25");
		}

		@Override
		public void onReturnPinEntryResult(final WisePadController.PinEntryResult pinEntryResult, final Hashtable<String, String> decodeData) {
			// The PIN is stored as "epb@randomNumber". This relies on cardInfo having been built
			// in the swipe branch of onReturnCheckCardResult, which is the only place in this
			// class that starts PIN entry. A PIN entry that was not completed closes the screen.
			// Types 0 and 5 go on to screen 73 and type 1 returns result 273. Any other type
			// leaves the screen open.
			if (pinEntryResult != WisePadController.PinEntryResult.ENTERED) {
				AppManager.showToast("取消操作");
				activity.finish();
				return;
			}
			// A missing "epb" or "randomNumber" key shows up as the text null in the joined value,
			// following Java string concatenation.
			String epb = decodeData.get("epb");
			String randomNumber = decodeData.get("randomNumber");
			String pwd = epb + "@" + randomNumber;
			cardInfo.setPin(pwd);

			if (type == 0 || type == 5) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("cardinfo", cardInfo);
				bundle.putString("pric", price);
				bundle.putString("trade_no", tradeNo);
				bundle.putString("txn_type", txnType);
				cardInfo.setCardType(AppConfig.cardType);
				// On this PIN path, account pay sets type 1, while the chip path below sets 3.
				if (isAccountPay == 22) {
					bundle.putInt("type", 1);
				}
				AppManager.INSTANCE.goToActivity(73, bundle);
				activity.finish();

			} else if (type == 1) {
				cardInfo.setCardType(AppConfig.cardType);
				// Type 1 reuses the Intent that launched the activity as the result data.
				Intent data = activity.getIntent();
				data.putExtra("cardinfo", cardInfo);
				activity.setResult(273, data);
				activity.finish();
			}

		}

		@Override
		public void onReturnDeviceInfo(final Hashtable<String, String> decodeData) {
			// Requires a csn of at least 14 characters, or substring throws. Setting posId also
			// makes a later TimeoutTask cancel the timer instead of closing the screen.
			String csn = decodeData.get("csn");
			posId = csn.substring(0, 14);

			// Mode 1 only registers the reader: it passes posid and fromAct to screen 28 and
			// closes the screen without reading a card.
			if (mode == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("posid", posId);
				bundle.putInt("fromAct", fromAct);
				AppManager.INSTANCE.goToActivity(28, bundle);
				activity.finish();
			} else if (mode == 2) {
				// With no logged-in user, or with a bound id that differs, an alert is shown and
				// card detection is not started.
				if (AppManager.INSTANCE.getUser() != null && AppManager.INSTANCE.getUser().getPosId().equals(posId)) {
					checkCard();
				} else {
					msgHandler.sendMessage(msgHandler.obtainAlert("此刷卡器与绑定的不一致,请更换刷卡器"));
				}
			}
		}

		@Override
		@Deprecated
		public void onBTv2Detected() {
		}

		@Override
		public void onAudioDeviceNotFound() {
		}

		@Override
		public void onWaitingForCard(final CheckCardMode checkCardMode) {
			// Only SWIPE_OR_INSERT shows a prompt and sends state 2. Other modes are ignored.
			switch (checkCardMode) {
			case SWIPE_OR_INSERT:
				msgHandler.sendMessage(msgHandler.obtainText("请刷卡或者插卡..."));
				msgHandler.sendMessage(msgHandler.obtainState(2));

				break;
			default:
				break;
			}
		}

		@Override
		public void onBatteryLow(final BatteryStatus batteryStatus) {
			// Only LOW and CRITICALLY_LOW send a message.
			if (batteryStatus == BatteryStatus.LOW) {
				msgHandler.sendMessage(msgHandler.obtainText("装置电量不足，请充电"));

			} else if (batteryStatus == BatteryStatus.CRITICALLY_LOW) {
				msgHandler.sendMessage(msgHandler.obtainText("装置电量严重不足并已断电"));

			}
		}

		@Override
		public void onDevicePlugged() {
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		@Deprecated
		public void onRequestAdviceProcess(final String decodeData) {
			Log.i("devtag5", "$$$$$2");
		}

		@Override
		public void onRequestCheckServerConnectivity() {
			Log.i("devtag5", "$$$$$3");
		}

		@Override
		public void onRequestClearDisplay() {
			Log.i("devtag5", "$$$$$4");
		}

		@Override
		public void onRequestDisplayText(final DisplayText displayText) {
			Log.i("devtag5", "$$$$$5");
		}

		@Override
		@Deprecated
		public void onRequestInsertCard() {
			Log.i("devtag5", "$$$$$6");
		}

		/**
		 * Chip cards finish here after startEmv. The TLV data builds a fresh CardInfo2 with entry
		 * mode 1051 and a PIN of "0", and type then chooses where it goes. Type 2 never reaches
		 * this point, because it reads only the card number.
		 */
		@Override
		public void onRequestOnlineProcess(final String data) {
			// data 是一串TLV字段
			final Hashtable<String, String> decodeData = WisePadController.decodeTlv(data);
			String maskedPAN = decodeData.get("maskedPAN");
			String encOnlineMessage = decodeData.get("encOnlineMessage");
			// Tag 5F34 is the EMV PAN sequence number, and only its last character is kept: "01"
			// becomes "1". Tag 5F24 is the expiry date as YYMMDD, and its first four characters
			// give YYMM.
			String sequenceNum = decodeData.get("5F34") == null ? "" : decodeData.get("5F34");
			String applicationSeq = sequenceNum.length() == 0 ? "" : sequenceNum.substring(sequenceNum.length() - 1, sequenceNum.length());
			String expiryDate = decodeData.get("5F24") == null ? "" : decodeData.get("5F24").substring(0, 4);

			final String encTrack2RandomNumber = decodeData.get("encTrack2EqRandomNumber");
			final String encTrack2Eq = decodeData.get("encTrack2Eq");

			cardInfo = new CardInfo2();
			cardInfo.setPosId(posId);
			cardInfo.setEncTrack2(encTrack2Eq);
			// Packs three values joined by '@': the encrypted online message, the expiry, and the
			// sequence digit, for example "X@2712@1". An absent tag leaves its part empty.
			cardInfo.setEncTrack3(encOnlineMessage + "@" + expiryDate + "@" + applicationSeq);
			cardInfo.setEntryMode("1051");
			cardInfo.setFlag("0");
			cardInfo.setRandomNumber(encTrack2RandomNumber);
			cardInfo.setIcData(encOnlineMessage);
			cardInfo.setCardNo(maskedPAN);
			cardInfo.setCardSeqNo(applicationSeq);
			cardInfo.setPin("0");

			// Type 0 takes the card type from AppConfig.cardType, and account pay adds "type" 3.
			if (type == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("pric", price);
				bundle.putString("trade_no", tradeNo);
				bundle.putString("txn_type", txnType);
				cardInfo.setCardType(AppConfig.cardType);
				bundle.putSerializable("cardinfo", cardInfo);
				if (isAccountPay == 22) {
					bundle.putInt("type", 3);
				}
				
				AppManager.INSTANCE.goToActivity(73, bundle);
				activity.finish();
			} else if (type == 1) {
				Intent intent = activity.getIntent();
				cardInfo.setCardType(AppConfig.cardType);
				
				intent.putExtra("cardinfo", cardInfo);
				activity.setResult(273, intent);
				activity.finish();
			} else if (type == 5) {
				// The chip path matches cardNo against the masked PAN, each masked character
				// standing for a digit, while the swipe path compares the full PAN. On a match the
				// card type is forced to 1 instead of AppConfig.cardType.
				if (String.valueOf(cardNo).matches(maskedPAN.replaceAll("\\D", "\\\\d"))) {
					Bundle bundle = new Bundle();
					bundle.putString("pric", price);
					bundle.putString("trade_no", tradeNo);
					bundle.putString("txn_type", txnType);
					
					cardInfo.setCardType(1);
					
					bundle.putSerializable("cardinfo", cardInfo);
					if (isAccountPay == 22) {
						bundle.putInt("type", 3);
					}
					AppManager.INSTANCE.goToActivity(73, bundle);
					activity.finish();
				} else {
					AppManager.showToast("此卡未审核，请添加银行卡，提交审核资料");
					activity.finish();
				}
			}
		}

		@Override
		public void onRequestPinEntry(final PinEntrySource pinEntrySource) {
			Log.i("devtag5", "$$$$$34");
		}

		@Override
		public void onRequestPrinterData(final int printerCommand, final boolean isFinal) {
			Log.i("devtag5", "$$$$$8");
		}

		@Override
		@Deprecated
		public void onRequestReferProcess(final String decodeData) {
			Log.i("devtag5", "$$$$$9");
		}

		@Override
		public void onRequestSelectApplication(final ArrayList<String> applist) {
			Log.i("devtag5", "$$$$$10");
		}

		@Override
		public void onRequestSetAmount() {

			// Answers the amount request with price, an empty cashback, currency code 156 (ISO
			// 4217 numeric), and transaction type GOODS. For type 1, price is "0.01" from the
			// constructor.
			controller.setAmount(price, "", "156", TransactionType.GOODS, new CurrencyCharacter[] { CurrencyCharacter.DOLLAR });
		}

		@Override
		public void onRequestTerminalTime() {
			// Twelve digits, from a two-digit year down to seconds, in the device's default time
			// zone.
			final SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			final String dateString = format.format(Calendar.getInstance().getTime());
			controller.sendTerminalTime(dateString);
		}

		@Override
		public void onRequestVerifyID(final String arg0) {
			Log.i("devtag5", "$$$$$11");
		}

		@Override
		public void onReturnAmount(final Hashtable<String, String> decodeData) {
			Log.i("devtag5", "$$$$$12");
		}

		@Override
		public void onReturnAmountConfirmResult(final boolean arg0) {
			Log.i("devtag5", "$$$$$14");
		}

		/**
		 * Batch data is handled as a cancellation: a toast is shown and the screen closes.
		 */
		@Override
		public void onReturnBatchData(final String arg0) {
			AppManager.showToast("取消操作");
			activity.finish();
			Log.i("devtag5", "$$$$$15");
		}

		@Override
		public void onReturnCancelCheckCardResult(final boolean arg0) {
			Log.i("devtag5", "$$$$$16");
		}

		@Override
		public void onReturnCheckCardResult(final CheckCardResult checkCardResult, final Hashtable<String, String> decodeData) {
			// NONE, NOT_ICC, BAD_SWIPE and NO_RESPONSE only show a message and leave the screen
			// open. Only ICC and MCR move the read forward.
			if (checkCardResult == CheckCardResult.NONE) {
				msgHandler.sendMessage(msgHandler.obtainText("刷卡或插卡已超时"));
			} else if (checkCardResult == CheckCardResult.ICC) {
				msgHandler.sendMessage(msgHandler.obtainText("IC卡已插入"));
				// Type 2 needs only the card number, which arrives in onReturnEmvCardNumber. Other
				// types start an EMV transaction whose card data returns through
				// onRequestOnlineProcess.
				if (type == 2) {
					controller.getEmvCardNumber();

				} else {
					final Hashtable<String, Object> message = new Hashtable<String, Object>();
					message.put("emvOption", WisePadController.EmvOption.START);
					message.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
					controller.startEmv(message);
				}
			} else if (checkCardResult == CheckCardResult.NOT_ICC) {
				msgHandler.sendMessage(msgHandler.obtainText("不是正确的IC卡\n请刷卡"));

			} else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
				msgHandler.sendMessage(msgHandler.obtainText("刷卡不良好"));

			} else if (checkCardResult == CheckCardResult.MCR) {
				final String formatID = decodeData.get("formatID");
				final String maskedPAN = decodeData.get("maskedPAN");
				final String PAN = decodeData.get("PAN");
				final String expiryDate = decodeData.get("expiryDate");
				final String cardholderName = decodeData.get("cardholderName");
				String ksn = decodeData.get("ksn");
				final String serviceCode = decodeData.get("serviceCode");
				final String track1Length = decodeData.get("track1Length");
				final String track2Length = decodeData.get("track2Length");
				final String track3Length = decodeData.get("track3Length");
				final String encTracks = decodeData.get("encTracks");
				final String encTrack1 = decodeData.get("encTrack1");
				String encTrack2 = decodeData.get("encTrack2");
				String encTrack3 = decodeData.get("encTrack3");
				final String track1Status = decodeData.get("track1Status");
				final String track2Status = decodeData.get("track2Status");
				final String track3Status = decodeData.get("track3Status");
				final String partialTrack = decodeData.get("partialTrack");
				final String productType = decodeData.get("productType");
				final String finalMessage = decodeData.get("finalMessage");
				final String randomNumber = decodeData.get("randomNumber");
				final String encWorkingKey = decodeData.get("encWorkingKey");
				// The first 14 characters of the ksn become the posId stored in the card data, in
				// place of the posId field. A missing or shorter ksn throws.
				ksn = ksn.substring(0, 14);

				cardInfo = new CardInfo2();
				cardInfo.setPosId(ksn);
				cardInfo.setEncTrack2(encTrack2);
				cardInfo.setEncTrack3(encTrack3);
				// "1021" marks a swipe, while the chip path uses "1051".
				cardInfo.setEntryMode("1021");
				cardInfo.setFlag("0");
				cardInfo.setRandomNumber(randomNumber);
				cardInfo.setCardNo(PAN);
				cardInfo.setExpiryDate(expiryDate);
								
				// Type 2 returns the swipe data at once without asking for a PIN. Every other type
				// goes to PIN entry, whose result arrives in onReturnPinEntryResult.
				if (type == 2) {

					final Intent data = activity.getIntent();
					data.putExtra("cardinfo", cardInfo);
					activity.setResult(273, data);
					activity.finish();
				} else if (type == 5) {
					// Type 5 requires the full PAN to equal cardNo exactly. The chip path instead
					// matches against a masked PAN.
					if (!PAN.equals(cardNo)) {
						AppManager.showToast("此卡未审核，请添加银行卡，提交审核资料");
						activity.finish();
						return;
					}
					
					
					final Hashtable<String, Object> message = new Hashtable<String, Object>();
					// The PIN entry timeout uses the same value of 120 as the scans.
					message.put("pinEntryTimeout", 2 * 60);
					controller.startPinEntry(message);
				} else {
					final Hashtable<String, Object> message = new Hashtable<String, Object>();
					message.put("pinEntryTimeout", 2 * 60);
					controller.startPinEntry(message);
				}

			} else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
				msgHandler.sendMessage(msgHandler.obtainText("刷卡或插卡不正常\n请退出页面重新刷卡"));

			}

		}

		@Override
		public void onReturnDisableInputAmountResult(final boolean arg0) {
			Log.i("devtag5", "$$$$$17");
		}

		@Override
		public void onReturnEmvCardBalance(final boolean arg0, final String arg1) {
			Log.i("devtag5", "$$$$$18");
		}

		@Override
		public void onReturnEmvCardDataResult(final boolean arg0, final String arg1) {
			Log.i("devtag5", "$$$$$19");
		}

		@Override
		public void onReturnEmvCardNumber(final String cardNumber) {
			// Only type 2 acts here. It reuses any cardInfo left from an earlier read, sets only
			// the card number, and returns result 273.
			if (type == 2) {
				
				if (cardInfo == null) {
					cardInfo = new CardInfo2();
				}
				cardInfo.setCardNo(cardNumber);
				final Intent data = activity.getIntent();
				data.putExtra("cardinfo", cardInfo);
				activity.setResult(273, data);
				activity.finish();
			}
		}

		@Override
		public void onReturnEmvLoadLog(final String[] arg0) {
			Log.i("devtag5", "$$$$$20");
		}

		@Override
		public void onReturnEmvTransactionLog(final String[] arg0) {
			Log.i("devtag5", "$$$$$21");
		}

		@Override
		public void onReturnEnableInputAmountResult(final boolean arg0) {
			Log.i("devtag5", "$$$$$22");
		}

		@Override
		public void onReturnInjectSessionKeyResult(final boolean arg0) {
			Log.i("devtag5", "$$$$$24");
		}

		@Override
		@Deprecated
		public void onReturnTransactionLog(final String tlvSRED) {
			Log.i("devtag5", "$$$$$30");
		}

		@Override
		public void onReturnReversalData(final String tlvReversalData) {
			Log.i("devtag5", "$$$$$28");
		}

		@Override
		public void onRequestFinalConfirm() {

			// Answers true unless confirmRejected has been set. The field starts as false.
			if (!confirmRejected)
				controller.sendFinalConfirmResult(true);
			else
				controller.sendFinalConfirmResult(false);

		}

		@Override
		public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decrytData) {
			Log.i("devtag5", "$$$$$35");
		}

		@Override
		public void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String maskedPAN) {
			if (checkCardResult != CheckCardResult.NONE && checkCardResult != CheckCardResult.ICC && checkCardResult != CheckCardResult.NOT_ICC
					&& checkCardResult != CheckCardResult.BAD_SWIPE && checkCardResult != CheckCardResult.MCR
					&& checkCardResult != CheckCardResult.NO_RESPONSE) {
				CheckCardResult track2Only = CheckCardResult.TRACK2_ONLY;
			}

		}

		@Override
		public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0, String arg1) {
			Log.i("devtag5", "$$$$$27");
		}

		@Override
		public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0) {
			Log.i("devtag5", "$$$$$31");
		}

		@Override
		public void onReturnPrinterResult(PrinterResult arg0) {
			Log.i("devtag5", "$$$$$26");
		}

		@Override
		public void onPrinterOperationEnd() {
			Log.i("devtag5", "$$$$$1");
		}

		@Override
		public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> arg0) {
			Log.i("devtag5", "$$$$$32");
		}

		@Override
		public void onReturnViposExchangeApduResult(String arg0) {
			Log.i("devtag5", "$$$$$33");
		}

		@Override
		public void onBTv2ScanStopped() {
			
		}

		@Override
		public void onBTv4ScanStopped() {
			
		}

		@Override
		public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {
			Log.i("devtag5", "$$$$$29");
		}

	}

	/**
	 * Each parameter is read only if its key is present, and converted through String.valueOf, so
	 * Integer and String values both parse. A non-numeric value for an integer key throws
	 * NumberFormatException. Missing keys keep 0 or null.
	 */
	public WisePadConnector(final Activity activity, final int mode, final MessageHandler handle, final Map<String, Object> params) {
		this.activity = activity;
		this.mode = mode;
		this.msgHandler = handle;
		uiHandler = new Handler();
		if (params != null) {
			if (params.containsKey("fromAct"))
				fromAct = Integer.parseInt(String.valueOf(params.get("fromAct")));

			if (params.containsKey("trade_no"))
				tradeNo = String.valueOf(params.get("trade_no"));

			if (params.containsKey("txn_type"))
				txnType = String.valueOf(params.get("txn_type"));
			if (params.containsKey("type"))
				type = Integer.parseInt(String.valueOf(params.get("type")));

			if (params.containsKey("price"))
				price = String.valueOf(params.get("price"));

			if (params.containsKey("cardno"))
				cardNo = String.valueOf(params.get("cardno"));

			if (params.containsKey("isAccountpay"))
				isAccountPay = Integer.parseInt(String.valueOf(params.get("isAccountpay")));
			if (params.containsKey("isStand"))
				isStand = Integer.parseInt(String.valueOf(params.get("isStand")));
			else
				isStand = 0;
			// Type 1 always overrides price with "0.01", whether or not a price was given.
			if (type == 1) {
				price = "0.01";

			}

		}
		// The timeout fires once, 2 * 60 * 1000 = 120000 ms after construction, unless disconnect
		// cancels it first.
		timeoutTask = new TimeoutTask();
		timer.schedule(timeoutTask, 2 * 60 * 1000);
	}

	/**
	 * Runs on the Timer thread and moves its work to the UI thread. If posId is still empty,
	 * meaning device info never arrived, it shows a toast, disconnects, opens screen 92 with
	 * fromAct in mode 1, and closes the activity. Otherwise it just cancels the timer.
	 */
	final class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			// The catch covers only the posting of the Runnable. An exception thrown inside run()
			// happens later on the UI thread and is not caught here.
			try {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (posId.length() == 0) {
							AppManager.showToast("操作超时,请重试。");
							disconnect();
							if (mode == 1) {
								Bundle bundle = new Bundle();
								bundle.putInt("fromAct", fromAct);
								AppManager.INSTANCE.goToActivity(92, bundle);
							}
							activity.finish();
						} else {
							if (timer != null)
								timer.cancel();
							if (timeoutTask != null)
								timeoutTask.cancel();
						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

// Stand-in for the WisePad Bluetooth EMV reader SDK (com.bbpos.wisepad): only the members the
// app's WisePadConnector calls. It acts as one reader (com.mirivel.standin.ReaderSettings) with its
// own PIN pad; every answer arrives on the main Looper.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mirivel.standin.ReaderSettings;
import com.mirivel.standin.StandInReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Imitates the WisePad controller by answering each call once through StandInReader.post, using
 * the fixed values in ReaderSettings. Scans report the configured reader only when it is plugged
 * and its Bluetooth name starts with one of the given prefixes. Connecting succeeds only for the
 * device with the configured address and sets connectionMode, which the stop and disconnect calls
 * clear. The EMV calls form a chain: startEmv asks for an amount, setAmount stores it and asks for
 * the terminal time, and sendTerminalTime asks for final confirmation. sendFinalConfirmResult then
 * builds the chip TLV from the stored amount and today's date.
 */
public class WisePadController {
    public enum CheckCardMode { SWIPE_OR_INSERT }
    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY }
    public enum ConnectionMode { BLUETOOTH_2, BLUETOOTH_4, AUDIO }
    public enum BatteryStatus { LOW, CRITICALLY_LOW }
    public enum TransactionType { GOODS }
    public enum CurrencyCharacter { DOLLAR }
    public enum EmvOption { START }
    public enum Error { CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4,
        FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED,
        BTV4_NOT_SUPPORTED }
    public enum PinEntryResult { ENTERED }
    public enum PinEntrySource { }
    public enum DisplayText { }
    public enum PhoneEntryResult { }
    public enum PrinterResult { }
    public enum StartEmvResult { }
    public enum TerminalSettingStatus { }
    public enum TransactionResult { }

    public interface WisePadControllerListener {
        void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);
        void onBTv2DeviceNotFound();
        void onBTv2ScanTimeout();
        void onBTv2Connected(BluetoothDevice bluetoothDevice);
        void onBTv2Disconnected();
        void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);
        void onBTv4ScanTimeout();
        void onBTv4Connected();
        void onBTv4Disconnected();
        void onError(WisePadController.Error errorState);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);
        void onReturnTransactionResult(TransactionResult arg0);
        void onReturnPhoneNumber(PhoneEntryResult arg0, String arg1);
        void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, Hashtable<String, String> decodeData);
        void onReturnDeviceInfo(Hashtable<String, String> decodeData);
        void onBTv2Detected();
        void onAudioDeviceNotFound();
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onRequestAdviceProcess(String decodeData);
        void onRequestCheckServerConnectivity();
        void onRequestClearDisplay();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestInsertCard();
        void onRequestOnlineProcess(String data);
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestPrinterData(int printerCommand, boolean isFinal);
        void onRequestReferProcess(String decodeData);
        void onRequestSelectApplication(ArrayList<String> applist);
        void onRequestSetAmount();
        void onRequestTerminalTime();
        void onRequestVerifyID(String arg0);
        void onReturnAmount(Hashtable<String, String> decodeData);
        void onReturnAmountConfirmResult(boolean arg0);
        void onReturnBatchData(String arg0);
        void onReturnCancelCheckCardResult(boolean arg0);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnDisableInputAmountResult(boolean arg0);
        void onReturnEmvCardBalance(boolean arg0, String arg1);
        void onReturnEmvCardDataResult(boolean arg0, String arg1);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEmvLoadLog(String[] arg0);
        void onReturnEmvTransactionLog(String[] arg0);
        void onReturnEnableInputAmountResult(boolean arg0);
        void onReturnInjectSessionKeyResult(boolean arg0);
        void onReturnTransactionLog(String tlvSRED);
        void onReturnReversalData(String tlvReversalData);
        void onRequestFinalConfirm();
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decrytData);
        void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String maskedPAN);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0, String arg1);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0);
        void onReturnPrinterResult(PrinterResult arg0);
        void onPrinterOperationEnd();
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> arg0);
        void onReturnViposExchangeApduResult(String arg0);
        void onBTv2ScanStopped();
        void onBTv4ScanStopped();
        void onReturnStartEmvResult(StartEmvResult arg0, String arg1);
    }

    private static WisePadController instance;
    private WisePadControllerListener listener;
    private ConnectionMode connectionMode;
    private String amount = "0";

    public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
        if (instance == null)
            instance = new WisePadController();
        instance.listener = listener;
        return instance;
    }

    public static Hashtable<String, String> decodeTlv(String tlv) {
        return StandInReader.decodeTlv(tlv);
    }

    private BluetoothDevice reader(String[] names) {
        for (String name : names)
            if (ReaderSettings.plugged && ReaderSettings.btName.startsWith(name))
                return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ReaderSettings.btAddress);
        return null;
    }

    private boolean isReader(BluetoothDevice device) {
        return ReaderSettings.plugged && device != null && device.getAddress().equals(ReaderSettings.btAddress);
    }

    /**
     * The timeout is ignored, and the result comes as a single list refresh holding at most the
     * one configured reader. onBTv2ScanTimeout is never called, unlike the SDK, whose scan keeps
     * running until it is stopped or times out.
     */
    public void scanBTv2(final String[] names, int timeout) {
        StandInReader.post(new Runnable() {
            public void run() {
                List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
                if (reader(names) != null)
                    found.add(reader(names));
                listener.onBTv2DeviceListRefresh(found);
            }
        });
    }

    public void scanBTv4(final String[] names, int timeout) {
        StandInReader.post(new Runnable() {
            public void run() {
                List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
                if (reader(names) != null)
                    found.add(reader(names));
                listener.onBTv4DeviceListRefresh(found);
            }
        });
    }

    public void stopScanBTv2() {
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onBTv2ScanStopped();
            }
        });
    }

    public void stopScanBTv4() {
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onBTv4ScanStopped();
            }
        });
    }

    public void startBTv2(final BluetoothDevice device) {
        StandInReader.post(new Runnable() {
            public void run() {
                if (isReader(device)) {
                    connectionMode = ConnectionMode.BLUETOOTH_2;
                    listener.onBTv2Connected(device);
                } else {
                    listener.onError(Error.FAIL_TO_START_BTV2);
                }
            }
        });
    }

    public void connectBTv4(final BluetoothDevice device) {
        StandInReader.post(new Runnable() {
            public void run() {
                if (isReader(device)) {
                    connectionMode = ConnectionMode.BLUETOOTH_4;
                    listener.onBTv4Connected();
                } else {
                    listener.onError(Error.FAIL_TO_START_BTV4);
                }
            }
        });
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void stopBTv2() {
        connectionMode = null;
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onBTv2Disconnected();
            }
        });
    }

    public void disconnectBTv4() {
        connectionMode = null;
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onBTv4Disconnected();
            }
        });
    }

    public void stopAudio() {
        connectionMode = null;
    }

    public void getDeviceInfo() {
        StandInReader.post(new Runnable() {
            public void run() {
                Hashtable<String, String> info = new Hashtable<String, String>();
                info.put("csn", ReaderSettings.serial);
                listener.onReturnDeviceInfo(info);
            }
        });
    }

    /** Waits for the card of ReaderSettings: a chip is reported as ICC, a swipe as MCR with its tracks. */
    public void checkCard(final Hashtable<String, Object> data) {
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onWaitingForCard((CheckCardMode) data.get("checkCardMode"));
                if (ReaderSettings.chip) {
                    listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
                    return;
                }
                String pan = ReaderSettings.cardNumber;
                Hashtable<String, String> card = new Hashtable<String, String>();
                card.put("PAN", pan);
                card.put("maskedPAN", StandInReader.mask(pan));
                card.put("expiryDate", ReaderSettings.expiry);
                card.put("ksn", ReaderSettings.serial);
                card.put("encTrack2", StandInReader.track2Bcd());
                card.put("track2Length", String.valueOf(StandInReader.track2().length()));
                card.put("randomNumber", StandInReader.randomHex(8));
                listener.onReturnCheckCardResult(CheckCardResult.MCR, card);
            }
        });
    }

    public void getEmvCardNumber() {
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onReturnEmvCardNumber(ReaderSettings.cardNumber);
            }
        });
    }

    public void startEmv(Hashtable<String, Object> data) {
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onRequestSetAmount();
            }
        });
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType,
            CurrencyCharacter[] currencyCharacters) {
        this.amount = amount;
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onRequestTerminalTime();
            }
        });
    }

    /**
     * The time passed in is ignored here, unlike the SDK, which hands it to the reader. The stub
     * goes straight to final confirmation, and sendFinalConfirmResult later takes the date from
     * the phone's clock instead.
     */
    public void sendTerminalTime(String terminalTime) {
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onRequestFinalConfirm();
            }
        });
    }

    /** Accepted: the chip's data goes out for online processing; declined: the batch data ends the transaction. */
    public void sendFinalConfirmResult(final boolean confirmed) {
        final String date = new SimpleDateFormat("yyMMdd").format(new Date());
        final String tlv = StandInReader.onlineTlv(StandInReader.iccData(StandInReader.amount12(amount), date, "0156", "00",
                StandInReader.randomHex(4)), StandInReader.randomHex(8));
        StandInReader.post(new Runnable() {
            public void run() {
                if (confirmed)
                    listener.onRequestOnlineProcess(tlv);
                else
                    listener.onReturnBatchData(tlv);
            }
        });
    }

    /** The cardholder types ReaderSettings.pin on the reader's PIN pad. */
    public void startPinEntry(Hashtable<String, Object> data) {
        final String random = StandInReader.randomHex(8);
        final Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("epb", StandInReader.pinBlock(ReaderSettings.cardNumber, ReaderSettings.pin, random));
        result.put("randomNumber", random);
        StandInReader.post(new Runnable() {
            public void run() {
                listener.onReturnPinEntryResult(PinEntryResult.ENTERED, result);
            }
        });
    }
}

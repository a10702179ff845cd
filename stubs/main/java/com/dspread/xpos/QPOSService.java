/*
 * Answers every call from static, in-process state on the main looper, where the SDK exchanges
 * commands with a real reader over Bluetooth or audio.
 */
package com.dspread.xpos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnovio.common.pos.HexUtils;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Bluetooth card reader's SDK (a device): the enums, the listener and the calls
 * that QposDevice makes. It answers on the main thread as a reader would, for the card that a test
 * or the example presents with {@link #presentCard}. Track data and PINs are enciphered under the
 * work key loaded with udpateWorkKey (3DES, ECB): tracks with PKCS5 padding, PIN blocks as one
 * 8-byte block.
 */
public class QPOSService {
	public enum CommunicationMode { AUDIO, BLUETOOTH_2Mode }

	public enum Display { CLEAR_DISPLAY_MSG, PLEASE_WAIT, REMOVE_CARD, TRY_ANOTHER_INTERFACE, PROCESSING, INPUT_PIN_ING, MAG_TO_ICC_TRADE }

	public enum DoTradeResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, NO_UPDATE_WORK_KEY }

	public enum EmvOption { START }

	public enum Error { CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, MAC_ERROR, CMD_TIMEOUT, UNKNOWN }

	public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA }

	public enum TransactionType { GOODS, INQUIRY, PAYMENT }

	public enum UpdateInformationResult { UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_PACKET_VEFIRY_ERROR, UPDATE_PACKET_LEN_ERROR }

	public interface QPOSServiceListener {
		void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);
		void onError(Error error);
		void onGetCardNoResult(String cardNo);
		void onQposIdResult(Hashtable<String, String> posIdData);
		void onQposInfoResult(Hashtable<String, String> posInfoData);
		void onRequestBatchData(String tlv);
		void onRequestCalculateMac(String calMac);
		void onRequestDisplay(Display display);
		void onRequestFinalConfirm();
		void onRequestIsServerConnected();
		void onRequestOnlineProcess(String tlv);
		void onRequestNoQposDetected();
		void onRequestQposConnected();
		void onRequestQposDisconnected();
		void onRequestSelectEmvApp(ArrayList<String> appList);
		void onRequestSetAmount();
		void onRequestTime();
		void onRequestSignatureResult(byte[] data);
		void onRequestTransactionLog(String tlv);
		void onRequestTransactionResult(TransactionResult result);
		void onRequestUpdateWorkKeyResult(UpdateInformationResult result);
		void onRequestWaitingUser();
		void onReturnApduResult(boolean ok, String data, int length);
		void onReturnGetPinResult(Hashtable<String, String> result);
		void onReturnPowerOffIccResult(boolean ok);
		void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength);
		void onReturnReversalData(String tlv);
		void onReturnSetSleepTimeResult(boolean ok);
		void onReturnCustomConfigResult(boolean ok, String result);
		void onRequestSetPin();
		void onReturnSetMasterKeyResult(boolean ok);
		void onBluetoothBondFailed();
		void onBluetoothBondTimeout();
		void onBluetoothBonded();
		void onBluetoothBonding();
		void onLcdShowCustomDisplay(boolean ok);
		void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> results);
		void onReturniccCashBack(Hashtable<String, String> result);
		void onUpdatePosFirmwareResult(UpdateInformationResult result);
		void onReturnDownloadRsaPublicKey(HashMap<String, String> result);
		void onGetPosComm(int mode, String amount, String posId);
		void onUpdateMasterKeyResult(boolean ok, Hashtable<String, String> result);
		void onPinKey_TDES_Result(String result);
		void onEmvICCExceptionData(String tlv);
		void onSetParamsResult(boolean ok, Hashtable<String, Object> result);
		void onGetInputAmountResult(boolean ok, String amount);
		void onReturnNFCApduResult(boolean ok, String data, int length);
		void onReturnPowerOnNFCResult(boolean ok, String ksn, String atr, int atrLength);
		void onReturnPowerOffNFCResult(boolean ok);
		void onCbcMacResult(String mac);
		void onReadBusinessCardResult(boolean ok, String data);
		void onWriteBusinessCardResult(boolean ok);
		void onConfirmAmountResult(boolean ok);
	}

	/** The card in front of the reader: null pan is no card. */
	private static String cardPan, cardExpiry, cardPin;
	private static boolean cardIsChip, readerHasKeypad = true;
	/** The work key each reader holds (16 bytes), by address; none until one is loaded. */
	private static final java.util.Map<String, byte[]> workKeys = new java.util.HashMap<>();
	private static QPOSService instance;
	/** Whether the reader took the last online result as approved, for a test to read. */
	public static Boolean lastOnlineApproved;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Handler main = new Handler(Looper.getMainLooper());
	private QPOSServiceListener listener;
	private String deviceAddress = "";
	private String amount = "";
	private TransactionType transactionType = TransactionType.GOODS;
	private String tradeTime = "";
	private int pinCounter;

	/**
	 * Puts a card in front of the reader (pan null: none) and says whether the reader has a keypad,
	 * on which the card's holder then types pin.
	 */
	public static void presentCard(String pan, String expiry, String pin, boolean chip, boolean keypad) {
		cardPan = pan;
		cardExpiry = expiry;
		cardPin = pin;
		cardIsChip = chip;
		readerHasKeypad = keypad;
	}

	/**
	 * The mode is ignored here, where the SDK's instance uses it to choose how it reaches the
	 * reader.
	 */
	public static QPOSService getInstance(CommunicationMode mode) {
		if (instance == null) {
			instance = new QPOSService();
		}
		return instance;
	}

	public void setConext(Context context) {
	}

	public void initListener(QPOSServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Always reports connected, with no connection attempt, timeout or onRequestNoQposDetected;
	 * only the address is kept, and it picks the work key and the posId.
	 */
	public void connectBluetoothDevice(boolean autoConnect, int timeoutSeconds, String address) {
		deviceAddress = address == null ? "" : address;
		post(l -> l.onRequestQposConnected());
	}

	public void disconnectBT() {
		post(l -> l.onRequestQposDisconnected());
	}

	public void onDestroy() {
		listener = null;
	}

	public void resetPosStatus() {
		amount = "";
		tradeTime = "";
	}

	public void getQposId() {
		Hashtable<String, String> data = new Hashtable<>();
		data.put("posId", "QP" + deviceAddress.replace(":", ""));
		data.put("isKeyboard", String.valueOf(readerHasKeypad));
		post(l -> l.onQposIdResult(data));
	}

	/**
	 * Fixed values here apart from updateWorkKeyFlag, where the SDK reports what the reader
	 * returns.
	 */
	public void getQposInfo() {
		Hashtable<String, String> data = new Hashtable<>();
		data.put("bootloaderVersion", "1.0");
		data.put("firmwareVersion", "1.0");
		data.put("hardwareVersion", "1.0");
		data.put("isSupportedTrack1", "false");
		data.put("isSupportedTrack2", "true");
		data.put("isSupportedTrack3", "false");
		data.put("isUsbConnected", "false");
		data.put("isCharging", "false");
		data.put("batteryLevel", "100");
		data.put("updateWorkKeyFlag", String.valueOf(workKeys.containsKey(deviceAddress)));
		post(l -> l.onQposInfoResult(data));
	}

	/** Loads the work key when its check value (the first 4 bytes of 8 zero bytes enciphered under it) matches. */
	public void udpateWorkKey(String keyHex, String checkValue) {
		byte[] key = HexUtils.fromHex(keyHex);
		String check = HexUtils.toHex(cipher(key, new byte[8], false, true)).substring(0, 8);
		boolean ok = key.length == 16 && check.equalsIgnoreCase(checkValue);
		if (ok) {
			workKeys.put(deviceAddress, key);
		}
		post(l -> l.onRequestUpdateWorkKeyResult(ok ? UpdateInformationResult.UPDATE_SUCCESS
				: UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR));
	}

	public void doTrade() {
		post(l -> l.onRequestSetAmount());
	}

	/**
	 * The timeout is ignored: with no card presented, readCard reports TIMEOUT at once.
	 */
	public void doTrade(int timeoutSeconds) {
		doTrade();
	}

	public void setAmount(String amount, String cashback, String currencyCode, TransactionType type) {
		this.amount = amount;
		this.transactionType = type;
		post(l -> l.onRequestTime());
	}

	/** The time is the last step before the card: the reader reads the card in front of it. */
	public void sendTime(String time) {
		tradeTime = time;
		post(l -> readCard());
	}

	private void readCard() {
		if (workKey() == null) {
			listener.onDoTradeResult(DoTradeResult.NO_UPDATE_WORK_KEY, new Hashtable<>());
		} else if (cardPan == null) {
			listener.onError(Error.TIMEOUT);
		} else if (cardIsChip) {
			listener.onDoTradeResult(DoTradeResult.ICC, new Hashtable<>());
		} else {
			Hashtable<String, String> data = new Hashtable<>();
			data.put("formatID", "30");
			data.put("maskedPAN", maskedPan());
			data.put("expiryDate", cardExpiry);
			data.put("encTracks", encipheredTrack());
			data.put("trackRandomNumber", randomHex(8));
			if (readerHasKeypad) {
				data.put("pinBlock", keypadPinBlock());
				data.put("pinRandomNumber", randomHex(8));
			}
			listener.onDoTradeResult(DoTradeResult.MCR, data);
		}
	}

	/** The chip card's data, in the length-prefixed layout of HexUtils.parseResponse. */
	public void doEmvApp(EmvOption option) {
		// No EMV kernel runs here: no application selection, final confirm or server check is
		// asked for, and the online request comes at once.
		byte[] track = HexUtils.fromHex(encipheredTrack());
		int half = track.length / 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] icc = HexUtils.fromHex(iccData());
		out.write(icc.length >> 8);
		out.write(icc.length);
		out.write(icc, 0, icc.length);
		out.write(0);
		out.write(0);
		byte[][] fields = { {}, java.util.Arrays.copyOfRange(track, 0, half), java.util.Arrays.copyOfRange(track, half, track.length),
				{}, maskedPan().getBytes(), {}, {}, {},
				readerHasKeypad ? HexUtils.fromHex(keypadPinBlock()) : new byte[0], {}, {},
				HexUtils.fromHex(randomHex(8)), readerHasKeypad ? HexUtils.fromHex(randomHex(8)) : new byte[0], {} };
		for (byte[] field : fields) {
			out.write(field.length);
			out.write(field, 0, field.length);
		}
		String tlv = HexUtils.toHex(out.toByteArray());
		post(l -> l.onRequestOnlineProcess(tlv));
	}

	/**
	 * The issuer's answer: tag 8A "00" approves, anything else declines. Where 8A comes more than
	 * once, the last one stands, as in a tag map.
	 */
	public void sendOnlineProcessResult(String tlv) {
		// Only 8A02 entries at the very start are read, so any other tag ahead of 8A leaves code
		// null and the trade declines; 3030 is "00" in ASCII.
		String rest = tlv == null ? "" : tlv.toUpperCase(), code = null;
		for (; rest.startsWith("8A02"); rest = rest.substring(8))
			code = rest.substring(4, 8);
		boolean approved = "3030".equals(code);
		lastOnlineApproved = approved;
		post(l -> {
			l.onRequestBatchData(iccData());
			l.onRequestTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
		});
	}

	/** Enciphers a plain PIN block (16 hex) typed on the phone under the work key; a KSN follows. */
	public void pinKey_TDES_ALL(int keyIndex, String pinBlock, int timeoutSeconds) {
		// keyIndex and the timeout are ignored, and the KSN is fixed apart from a counter, so the
		// first call ends 00001.
		String result = HexUtils.toHex(cipher(workKey(), HexUtils.fromHex(pinBlock), false, true))
				+ String.format("FFFF9876543210E%05d", ++pinCounter);
		post(l -> l.onPinKey_TDES_Result(result));
	}

	public void sendPin(String pin) {
		cardPin = pin;
	}

	/** The kernel goes on without a PIN. */
	public void emptyPin() {
	}

	/**
	 * Empty, as isServerConnected is: the trade here never waits on these answers, where the SDK's
	 * kernel does.
	 */
	public void finalConfirm(boolean confirm) {
	}

	public void isServerConnected(boolean connected) {
	}

	/** Answers on the main thread, as long as the reader is still in use. */
	private void post(java.util.function.Consumer<QPOSServiceListener> callback) {
		main.post(() -> {
			if (listener != null)
				callback.accept(listener);
		});
	}

	private byte[] workKey() {
		return workKeys.get(deviceAddress);
	}

	private String maskedPan() {
		return cardPan.substring(0, 6) + "*".repeat(Math.max(0, cardPan.length() - 10)) + cardPan.substring(cardPan.length() - 4);
	}

	private String encipheredTrack() {
		String track2 = cardPan + "=" + cardExpiry + "1010000000000";
		return HexUtils.toHex(cipher(workKey(), track2.getBytes(), true, true));
	}

	private String keypadPinBlock() {
		String block = "0" + cardPin.length() + cardPin + "FFFFFFFFFFFFFF";
		return HexUtils.toHex(cipher(workKey(), HexUtils.fromHex(block.substring(0, 16)), false, true));
	}

	/** EMV tags of the trade: amount, date, type, PAN sequence and a cryptogram over them. */
	private String iccData() {
		String amountTag = "9F0206" + String.format("%012d", amount.isEmpty() ? 0 : Long.parseLong(amount));
		String body = amountTag + "9A03" + (tradeTime.length() >= 8 ? tradeTime.substring(2, 8) : "000000")
				+ "9C01" + (transactionType == TransactionType.INQUIRY ? "31" : "00") + "5F340100" + "5F2A020156";
		try {
			// 9F26 here is a truncated SHA-256, not a cryptogram under an issuer key; the PAN and
			// these tags alone recompute it.
			byte[] mac = MessageDigest.getInstance("SHA-256").digest((cardPan + body).getBytes());
			return body + "9F2608" + HexUtils.toHex(java.util.Arrays.copyOf(mac, 8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return HexUtils.toHex(b);
	}

	/** 3DES ECB under a 16-byte key (K1K2K1). */
	public static byte[] cipher(byte[] key16, byte[] data, boolean padded, boolean encrypt) {
		try {
			byte[] key = new byte[24];
			System.arraycopy(key16, 0, key, 0, 16);
			System.arraycopy(key16, 0, key, 16, 8);
			Cipher c = Cipher.getInstance(padded ? "DESede/ECB/PKCS5Padding" : "DESede/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Drives the card side of a contactless payment over ISO-DEP. Every command goes through send,
 * which checks the status word and passes the response body to EmvTagHelper.parse, so each later
 * step looks up its inputs with getTag. readCardData clears those tags, selects the application,
 * runs GET PROCESSING OPTIONS with a zero amount and reads every record the AFL lists. readPayData
 * repeats the selection and GPO with the real amount and packs the resulting tags. Before each
 * GPO, terminal values are parsed into the same store so the card's PDOL can be filled from it.
 */
package com.brivofen.nfc.reader;

import android.nfc.tech.IsoDep;

import com.brivofen.nfc.card.emv.EmvTagHelper;
import com.valnovio.common.pos.HexUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads an EMV contactless bank card over the connection ActivityManager holds: selects its
 * payment application through the PPSE, reads the records its AFL names, and asks it for a
 * cryptogram over the amount (GET PROCESSING OPTIONS).
 */
public class CardSession {
	/**
	 * Name sent in the first SELECT. Its length byte is computed from the hex, two characters per
	 * byte.
	 */
	private static final String PPSE = "325041592E5359532E4444463031";
	/** Terminal data for the card's PDOL: contactless qVSDC, China, CNY. */
	private static final String[][] TERMINAL = { { "9F66", "36000080" }, { "9F03", "000000000000" },
			{ "9F1A", "0156" }, { "95", "0000000000" }, { "5F2A", "0156" }, { "9C", "00" } };
	/** The tags the gateway needs from a payment. */
	private static final String[] PAY_TAGS = { "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02",
			"5F2A", "82", "9F1A", "9F03", "84" };
	/**
	 * Created lazily by getInstance, so every caller shares one reader.
	 */
	private static CardSession instance;
	private final SecureRandom random = new SecureRandom();

	public static synchronized CardSession getInstance() {
		if (instance == null) {
			instance = new CardSession();
		}
		return instance;
	}

	/** Selects the application and reads its records; returns every response, in hex. */
	public String readCardData() throws IOException {
		EmvTagHelper.clear();
		StringBuilder raw = new StringBuilder();
		String aid = selectApplication(raw);
		String gpo = getProcessingOptions("000000000000", raw);
		// A response starting with tag 80 is the primitive template. Its value is two bytes of AIP
		// (four hex characters) followed by the AFL, so substring(4) drops the AIP. Otherwise the
		// AFL comes from tag 94.
		String afl = gpo.startsWith("80") ? EmvTagHelper.getTag("80").substring(4)
				: EmvTagHelper.getTag("94");
		if (afl == null)
			throw new IOException("no AFL from " + aid);
		// Each AFL entry is four bytes: the SFI in the top five bits, the first record, the last
		// record, and a fourth byte not used here. A trailing partial entry is skipped. Example:
		// 08010300 gives SFI 1 and records 1 to 3.
		for (int i = 0; i + 8 <= afl.length(); i += 8) {
			int sfi = Integer.parseInt(afl.substring(i, i + 2), 16) >> 3;
			int first = Integer.parseInt(afl.substring(i + 2, i + 4), 16);
			int last = Integer.parseInt(afl.substring(i + 4, i + 6), 16);
			for (int record = first; record <= last; record++) {
				/**
				 * READ RECORD puts the record number in P1 and sets P2 to SFI << 3 | 4. For SFI 1
				 * that is 0C, so record 2 is read with 00B2020C00.
				 */
				raw.append(send(String.format("00B2%02X%02X00", record, (sfi << 3) | 4)));
			}
		}
		return raw.toString();
	}

	/**
	 * Selects the application again and asks for a cryptogram over amount (12 digits, null for
	 * none); returns the cryptogram's tags as one TLV string.
	 */
	public String readPayData(String amount) throws IOException {
		// These StringBuilders throw the raw responses away, because only the parsed tags matter
		// here. clear is not called first.
		selectApplication(new StringBuilder());
		getProcessingOptions(amount == null ? "000000000000" : amount, new StringBuilder());
		StringBuilder tlv = new StringBuilder();
		for (String tag : PAY_TAGS) {
			String value = EmvTagHelper.getTag(tag);
			if (value != null)
				tlv.append(tag).append(String.format("%02X", value.length() / 2)).append(value);
		}
		return tlv.toString();
	}

	private String selectApplication(StringBuilder raw) throws IOException {
		raw.append(send("00A40400" + String.format("%02X", PPSE.length() / 2) + PPSE + "00"));
		String aid = EmvTagHelper.getTag("4F");
		if (aid == null)
			throw new IOException("no payment application");
		raw.append(send("00A40400" + String.format("%02X", aid.length() / 2) + aid + "00"));
		// Stores the AID under tag 84 so that readPayData can send it with the other PAY_TAGS.
		EmvTagHelper.parse("84" + String.format("%02X", aid.length() / 2) + aid);
		return aid;
	}

	/** GET PROCESSING OPTIONS with the terminal data the card's PDOL asks for. */
	private String getProcessingOptions(String amount, StringBuilder raw) throws IOException {
		// The date and the unpredictable number are regenerated on every GPO.
		String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
		byte[] unpredictable = new byte[4];
		random.nextBytes(unpredictable);
		// 9F02 is declared as six bytes, so amount must be exactly twelve hex digits, which is
		// what CommonUtils.formatAmount produces.
		EmvTagHelper.parse("9F0206" + amount + "9A03" + date + "9F3704" + HexUtils.toHex(unpredictable));
		for (String[] item : TERMINAL)
			EmvTagHelper.parse(item[0] + String.format("%02X", item[1].length() / 2) + item[1]);
		StringBuilder pdolData = new StringBuilder();
		String pdol = EmvTagHelper.getTag("9F38");
		byte[] list = HexUtils.fromHex(pdol == null ? "" : pdol);
		for (int i = 0; i < list.length;) {
			int start = i;
			// A first byte whose low five bits are all ones starts a multi-byte tag. Following
			// bytes with the high bit set continue it, and the first byte without that bit ends
			// it. So 9F 66 gives tag 9F66, while 95 stands alone.
			if ((list[i++] & 0x1F) == 0x1F) {
				while ((list[i] & 0x80) != 0)
					i++;
				i++;
			}
			String tag = HexUtils.toHex(java.util.Arrays.copyOfRange(list, start, i));
			int length = list[i++] & 0xFF;
			String value = EmvTagHelper.getTag(tag);
			value = value == null ? "" : value;
			// Each value is cut or right-padded with zero bytes to the length the PDOL asks for. A
			// tag of length 1 holding 00 is sent as is; a tag not held at all becomes all zeros.
			pdolData.append((value + "00".repeat(length)).substring(0, length * 2));
		}
		// The command data is tag 83 wrapped around the PDOL values. With no PDOL it is 8300.
		String data = "83" + String.format("%02X", pdolData.length() / 2) + pdolData;
		String response = send("80A80000" + String.format("%02X", data.length() / 2) + data + "00");
		raw.append(response);
		return response;
	}

	/** Sends one command; the response without its status word, which must be 9000. */
	private String send(String command) throws IOException {
		IsoDep isoDep = ActivityManager.getInstance().isoDep;
		if (isoDep == null)
			throw new IOException("no card");
		String response = HexUtils.toHex(isoDep.transceive(HexUtils.fromHex(command)));
		// The last two bytes are the status word. Anything other than 9000, or a reply shorter
		// than two bytes, ends the whole read with an IOException.
		if (response.length() < 4 || !response.endsWith("9000"))
			throw new IOException("card answered " + response);
		String body = response.substring(0, response.length() - 4);
		EmvTagHelper.parse(body);
		return body;
	}
}

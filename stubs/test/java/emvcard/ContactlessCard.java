package emvcard;

import com.valnovio.common.pos.HexUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Stand-in for an EMV contactless bank card (a device): it answers the APDUs a terminal sends —
 * SELECT of the PPSE and of its application, GET PROCESSING OPTIONS, READ RECORD — with data made
 * from its PAN, expiry and PAN sequence number, and a cryptogram over the amount, the terminal's
 * unpredictable number and its transaction counter. A command it does not know gets 6D00.
 */
public class ContactlessCard {
	static final String AID = "A0000003330101";
	static final String PPSE = "325041592E5359532E4444463031";
	/** PDOL: TTQ, amount, other amount, country, TVR, currency, date, type, unpredictable number. */
	static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";

	/** The card on the phone's antenna, or null. */
	public static ContactlessCard present;

	final String pan, expiry, panSequence;
	/** It is taken away between the tap and the read. */
	boolean leavesOnTap;
	private int counter;
	private boolean selected;

	ContactlessCard(String pan, String expiry, String panSequence) {
		this.pan = pan;
		this.expiry = expiry;
		this.panSequence = panSequence;
	}

	/** Holds a card with that PAN, expiry (YYMM) and PAN sequence number to the phone. */
	public static ContactlessCard hold(String pan, String expiry, String panSequence) {
		present = new ContactlessCard(pan, expiry, panSequence);
		return present;
	}

	/** The next tap finds the card gone before the read. */
	public void leaveOnNextTap() {
		leavesOnTap = true;
	}

	/** The card's answer to one command, with its status word. */
	byte[] answer(byte[] apdu) {
		String command = HexUtils.toHex(apdu);
		String answer;
		if (command.startsWith("00A40400")) {
			String name = command.substring(10, 10 + 2 * Integer.parseInt(command.substring(8, 10), 16));
			if (name.equals(PPSE)) {
				answer = tlv("6F", tlv("84", PPSE) + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("87", "01"))))) + "9000";
			} else if (name.equals(AID)) {
				selected = true;
				answer = tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", "554E494F4E504159") + tlv("9F38", PDOL))) + "9000";
			} else {
				answer = "6A82";
			}
		} else if (command.startsWith("80A80000") && selected) {
			selected = false;
			answer = tlv("77", tlv("82", "0000") + tlv("94", "08010100") + tlv("57", track2()) + tlv("5F34", panSequence)
					+ tlv("9F36", String.format("%04X", ++counter)) + tlv("9F27", "80") + tlv("9F10", "07010103A00000")
					+ tlv("9F26", cryptogram(command))) + "9000";
		} else if (command.startsWith("00B2010C")) {
			answer = tlv("70", tlv("57", track2()) + tlv("5A", pan.length() % 2 == 0 ? pan : pan + "F")
					+ tlv("5F24", expiry + "31") + tlv("5F34", panSequence)) + "9000";
		} else if (command.startsWith("80A8")) {
			answer = "6985";
		} else {
			answer = "6D00";
		}
		return HexUtils.fromHex(answer);
	}

	private String track2() {
		String track = pan + "D" + expiry + "2010000000000";
		return track.length() % 2 == 0 ? track : track + "F";
	}

	/** First 8 bytes of SHA-256 over PAN, the PDOL data (amount, unpredictable number...) and the counter. */
	private String cryptogram(String gpoCommand) {
		try {
			// A real card's cryptogram is a MAC under a key its issuer holds; this keyless hash
			// lets a test recompute it from the PAN, command and counter.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((pan + gpoCommand + counter).getBytes());
			return HexUtils.toHex(java.util.Arrays.copyOf(digest, 8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}
}

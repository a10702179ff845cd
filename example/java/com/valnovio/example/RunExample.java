/*
 * Builds one example run from system-property lines. It reads options from the fifth line on and
 * adds readers, paired or only nearby. It presents the card to the reader and, for nfc jobs, sets
 * up the phone's NFC and the held card. Then it starts the job on the host and drives the phone
 * until there is a result. Missing lines become null or empty only where args.length is checked.
 */
package com.valnovio.example;

import emvcard.ContactlessCard;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example's start, run by ./run-example: hosts HostActivity in Robolectric and runs one job
 * with the arguments in the system property example.args (one a line): job, JSON, card, PIN and
 * options (chip, phone-keypad, cardNo=PAN, unpaired, readers=N for the reader; nfc-off, no-nfc,
 * card-leaves for NFC).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		// An unset property gives one empty line, so args[0] is "" and start() rejects it as an
		// unknown job.
		String[] args = System.getProperty("example.args", "").split("\n");
		Phone phone = new Phone();
		boolean chip = false, phoneKeypad = false, unpaired = false;
		int readers = 1;
		String cardNo = null;
		// Options start at index 4, after job, JSON, card and PIN. A flag is set if any line names
		// it, and a later cardNo= or readers= line overrides an earlier one.
		for (int i = 4; i < args.length; i++) {
			chip |= args[i].equals("chip");
			phoneKeypad |= args[i].equals("phone-keypad");
			unpaired |= args[i].equals("unpaired");
			if (args[i].startsWith("cardNo="))
				cardNo = args[i].substring(7);
			if (args[i].startsWith("readers="))
				readers = Integer.parseInt(args[i].substring(8));
		}
		// Example: readers=2 adds ZPOS-1 and ZPOS-2, whose addresses end in 01 and 02.
		for (int i = 1; i <= readers; i++) {
			if (unpaired)
				phone.nearby.put("ZPOS-" + i, "00:11:22:33:44:0" + i);
			else
				phone.pair("ZPOS-" + i, "00:11:22:33:44:0" + i);
		}
		// The card is presented to the reader for every job, nfc ones included; the reader keypad
		// is the opposite of phone-keypad.
		phone.present(args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : "", chip, !phoneKeypad);
		if (args[0].startsWith("nfc")) {
			List<String> options = Arrays.asList(args);
			phone.nfc(!options.contains("no-nfc"), !options.contains("nfc-off"));
			// For nfc jobs, args[2] is read without a length check, so a card line is required.
			ContactlessCard card = phone.hold(args[2], args.length > 3 ? args[3] : "");
			if (options.contains("card-leaves"))
				card.leaveOnNextTap();
		}
		phone.host.start(args[0], args.length > 1 ? args[1] : "", cardNo);
		if (!phone.drive())
			System.out.println("host result: none");
	}
}

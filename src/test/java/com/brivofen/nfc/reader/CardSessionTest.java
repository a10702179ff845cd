/*
 * Checks EMV TLV parsing through EmvTagHelper, and checks that CardSession.readCardData fails with
 * an IOException when the card stops answering with success. EmvTagHelper keeps its tags in a
 * shared store, so the first test clears it before parsing. The second test puts a shadowed IsoDep
 * on ActivityManager's singleton and queues the answers that the card gives in order.
 */
package com.brivofen.nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.tech.IsoDep;

import com.brivofen.nfc.card.emv.EmvTagHelper;
import com.valnovio.common.pos.HexUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowIsoDep;

@RunWith(RobolectricTestRunner.class)
public class CardSessionTest {
	/**
	 * The lengths nest exactly: 4F07 plus 7 bytes is 9 bytes, so 6109 totals 11 (0x0B); BF0C0B
	 * plus 11 is 14 (0x0E); A50E's 16 bytes plus 840E's 16 make the 32 (0x20) that 6F20 declares.
	 */
	static final String PPSE_FCI = "6F20" + "840E325041592E5359532E4444463031" + "A50E" + "BF0C0B" + "6109" + "4F07A0000003330101";

	@Test
	public void emvTagsAreReadInsideConstructedTags() {
		EmvTagHelper.clear();
		// 9F3603000102 sits after the template as a top-level sibling, and its two-byte tag is
		// looked up as 9F36 with the value 000102.
		EmvTagHelper.parse(PPSE_FCI + "9F3603000102");
		assertEquals("A0000003330101", EmvTagHelper.getTag("4F"));
		assertEquals("325041592E5359532E4444463031", EmvTagHelper.getTag("84"));
		// The key bf0c is written in lowercase, so the test expects tag lookups to ignore case. A
		// constructed tag's value is its whole inner TLV.
		assertEquals("61094F07A0000003330101", EmvTagHelper.getTag("bf0c"));
		assertEquals("000102", EmvTagHelper.getTag("9F36"));
		// 7005 declares five bytes but only three follow, and inside them 5A03 promises three
		// bytes where only 12 remains. The overrun must throw instead of reading past the end.
		assertThrows(IllegalArgumentException.class, () -> EmvTagHelper.parse("7005" + "5A0312"));
	}

	@Test
	public void aCardThatEndsTheReadEarlyFailsIt() {
		IsoDep card = ShadowIsoDep.newInstance();
		// The first transceive gets the FCI followed by the success status 9000. The next command
		// gets 6A82, and readCardData must turn that into exactly this message.
		shadowOf(card).setTransceiveResponseQueue(new LinkedList<>(List.of(HexUtils.fromHex(PPSE_FCI + "9000"),
				HexUtils.fromHex("6A82"))));
		ActivityManager.getInstance().isoDep = card;
		IOException error = assertThrows(IOException.class, () -> CardSession.getInstance().readCardData());
		assertEquals("card answered 6A82", error.getMessage());
	}
}

/*
 * Holds the fields read from one card, set one by one and read back by the payment code; getCardNo
 * derives the PAN from track 2.
 */
package com.brivofen.nfc.model;

/**
 * What was read from a bank card: track 2, PAN sequence number, expiry and the chip data for the
 * gateway.
 */
public class CardData {
	private String rawCardData;
	private String track2;
	private String panSequence;
	private String expiry;
	private String cardData;

	public void setRawCardData(String rawCardData) {
		this.rawCardData = rawCardData;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack2() {
		return track2;
	}

	public void setPanSequence(String panSequence) {
		this.panSequence = panSequence;
	}

	public String getIcNumber() {
		return panSequence;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getExpire() {
		return expiry;
	}

	public void setCardData(String cardData) {
		this.cardData = cardData;
	}

	public String getDcData() {
		return cardData;
	}

	/** The PAN: track 2 before its separator (D). */
	public String getCardNo() {
		// Splits at the first D or =. Example: "1234567812345678D..." gives "1234567812345678";
		// with no separator the whole of track 2 is returned, and null stays null.
		return track2 == null ? null : track2.split("[D=]")[0];
	}
}

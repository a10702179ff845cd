/*
 * Holds the PIN, track, account and IC card strings of one request as a Serializable bean whose
 * package-private fields are reached through the accessors below.
 */
package com.valnovio.zposplugin.model.type;

import java.io.Serializable;

/**
 * Request bean sent through Java serialization. Every field is written, including those without
 * getters such as mcrTrack1, mcrTrack2, mcrTrack3 and version.
 */
public final class RequestParams implements Serializable {

	/**
	 * Fixed stream identifier: changing it makes streams written with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	static final long serialVersionUID = -1706201591256525225L;
	String pinBlock;
	String pinRandom;
	String trackRandom;
	String trackInfo;
	String mcrTrack1;
	String mcrTrack2;

	String mcrTrack3;

	String accountNo;
	
	/**
	 * Defaults to "123" and has no accessor here, so unless code in this package assigns it, every
	 * serialized request carries that value.
	 */
	String version = "123";

	String icData;

	public String getPinBlock() {
		return pinBlock;
	}

	public void setPinBlock(String pinBlock) {
		this.pinBlock = pinBlock;
	}

	public String getPinRandom() {
		return pinRandom;
	}

	public void setPinRandom(String pinRandom) {
		this.pinRandom = pinRandom;
	}

	public String getTrackRandom() {
		return trackRandom;
	}

	public void setTrackRandom(String trackRandom) {
		this.trackRandom = trackRandom;
	}

	public String getTrackInfo() {
		return trackInfo;
	}

	public void setTrackInfo(String trackInfo) {
		this.trackInfo = trackInfo;
	}

	public void setMcrTrack1(String mcrTrack1) {
		this.mcrTrack1 = mcrTrack1;
	}

	public void setMcrTrack2(String mcrTrack2) {
		this.mcrTrack2 = mcrTrack2;
	}

	public void setMcrTrack3(String mcrTrack3) {
		this.mcrTrack3 = mcrTrack3;
	}


	public String getIcData() {
		return icData;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

}

/*
 * Plain holder for one way to pay: every field is public and is set directly, and payLimit is the
 * only number.
 */
package com.valnovio.zposplugin.model.type;

/**
 * A way to pay, as PayTypeCreator reads it from a Parcel.
 */
public class PayType {
	public String payCode;
	public String payName;
	public String payIcon;
	public String payDesc;
	public String payChannel;
	public long payLimit;
	public String payExtra;
}

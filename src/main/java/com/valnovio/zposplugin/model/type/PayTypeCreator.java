/*
 * Rebuilds PayType objects from a Parcel and makes typed arrays of them for Android's Parcelable
 * machinery.
 */
package com.valnovio.zposplugin.model.type;

import android.os.Parcel;
import android.os.Parcelable;

final class PayTypeCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readPayType(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPayTypeArray(size);
	}

	/**
	 * Parcels carry no field names, so the writer must write these seven values (six strings and
	 * one long) in exactly this order and type, or every later field reads shifted.
	 */
	public PayType readPayType(Parcel source) {
		PayType type = new PayType();
		type.payCode = source.readString();
		type.payName = source.readString();
		type.payIcon = source.readString();
		type.payDesc = source.readString();
		type.payChannel = source.readString();
		type.payLimit = source.readLong();
		type.payExtra = source.readString();
		return type;
	}

	public PayType[] newPayTypeArray(int size) {
		return new PayType[size];
	}
}

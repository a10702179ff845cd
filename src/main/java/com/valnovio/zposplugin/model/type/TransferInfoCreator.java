/*
 * Rebuilds TransferInfo instances from a Parcel as the object behind TransferInfo.CREATOR, and
 * makes typed arrays for Parcelable array handling.
 */
package com.valnovio.zposplugin.model.type;

import android.os.Parcel;
import android.os.Parcelable;

final class TransferInfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readTransferInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newTransferInfoArray(size);
	}

	/**
	 * Mirrors TransferInfo.writeToParcel read for read, assigning the package-private fields
	 * directly; adding, removing or reordering a read without the matching write shifts every
	 * later value, e.g. dropping the traceNo read would put the written traceNo into cardNo.
	 */
	public TransferInfo readTransferInfo(Parcel source) {
		TransferInfo info = new TransferInfo();
		info.bankCode = source.readString();
		info.merchantCode = source.readString();
		info.terminalId = source.readString();
		info.batchNo = source.readString();
		info.traceNo = source.readString();
		info.cardNo = source.readString();
		info.totalAmount = source.readString();
		info.transType = source.readInt();
		info.transTime = source.readString();
		info.instructCode = source.readString();
		info.remark = source.readString();
		info.status = source.readInt();
		info.extra = source.readString();
		info.outOrderId =source.readString();
		return info;
	}

	public TransferInfo[] newTransferInfoArray(int size) {
		return new TransferInfo[size];
	}
}

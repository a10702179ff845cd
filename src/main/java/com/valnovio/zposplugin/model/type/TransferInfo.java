/*
 * Carries one transfer's bank, merchant, terminal, batch, trace, card, amount and order data, and
 * moves it either as a Parcel or through Java serialization. writeToParcel writes fourteen values
 * that TransferInfoCreator, exposed as CREATOR, reads back in the same order into a new instance.
 * toString produces a compact JSON summary built from a subset of the fields.
 */
package com.valnovio.zposplugin.model.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnovio.common.util.ApiResult;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransferInfo extends ApiResult implements Parcelable,
		Serializable {

	public TransferInfo(String code, String msg) {
		super(code, msg);
	}

	public TransferInfo() {
	}

	String bankCode;
	String merchantCode;
	String terminalId;
	String batchNo;
	String traceNo;
	String cardNo;
	String totalAmount;
	/**
	 * Defaults to 2, the value toString checks when choosing what to put under the totalAmount
	 * key.
	 */
	int transType = 2;
	String transTime;
	String instructCode;
	String remark;
	int status;
	String extra;
	String outOrderId;

	/**
	 * Android looks up this field by the name CREATOR when unparcelling, so it must keep that name
	 * and stay public static.
	 */
	public static final Parcelable.Creator CREATOR = new TransferInfoCreator();

	public String getOutOrderId() {
		return outOrderId;
	}

	public void setOutOrderId(String outOrderId) {
		this.outOrderId = outOrderId;
	}

	public String getInstructCode() {
		return instructCode;
	}

	public void setInstructCode(String instructCode) {
		this.instructCode = instructCode;
	}

	public void setTransTime(String time) {
		this.transTime = time;
	}

	public void setTotalAmount(String amount) {
		this.totalAmount = amount;
	}

	public void setTransType(int type) {
		this.transType = type;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankcode) {
		bankCode = bankcode;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String code) {
		this.merchantCode = code;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String id) {
		this.terminalId = id;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String no) {
		this.batchNo = no;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String no) {
		this.cardNo = no;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Order and type of each write must match TransferInfoCreator.readTransferInfo exactly;
	 * traceNo, remark, status and extra have no accessors here but still travel in the parcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.bankCode);
		dest.writeString(this.merchantCode);
		dest.writeString(this.terminalId);
		dest.writeString(this.batchNo);
		dest.writeString(this.traceNo);
		dest.writeString(this.cardNo);
		dest.writeString(this.totalAmount);
		dest.writeInt(this.transType);
		dest.writeString(this.transTime);
		dest.writeString(this.instructCode);
		dest.writeString(this.remark);
		dest.writeInt(this.status);
		dest.writeString(this.extra);
		dest.writeString(this.outOrderId);
	}

	/**
	 * Builds a JSON object with six keys; under totalAmount it puts totalAmount when transType is
	 * 2 and bankCode for any other type, e.g. transType 1 with bankCode "X" gives
	 * "totalAmount":"X". Android's JSONObject.put removes the key when the value is null, so null
	 * fields are absent from the output.
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("merchantCode", this.merchantCode);
			object.put("transType", this.transType);
			object.put("instructCode", this.instructCode);
			object.put("outOrderId", this.outOrderId);
			object.put("totalAmount", this.transType == 2 ? this.totalAmount
					: this.bankCode);
			object.put("transTime", this.transTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

}

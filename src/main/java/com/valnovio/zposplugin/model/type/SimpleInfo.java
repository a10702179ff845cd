/*
 * ApiResult with title, value and hint strings that default to empty; value has a setter but no
 * getter, so outside this package it can be written but not read back.
 */
package com.valnovio.zposplugin.model.type;

import com.valnovio.common.util.ApiResult;

public class SimpleInfo extends ApiResult {

	String title = "";
	String value = "";
	String hint = "";

	public SimpleInfo(String code, String msg) {
		super(code, msg);
	}

	public SimpleInfo() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public void setValue(String v) {
		this.value = v;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hi) {
		this.hint = hi;
	}

}

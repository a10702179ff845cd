/*
 * ApiResult with public title, value and hint strings that start out empty.
 */
package com.valnovio.zposplugin.model.type;

import com.valnovio.common.util.ApiResult;

public class ExtraInfo extends ApiResult {
	public ExtraInfo(String code, String msg) {
		super(code, msg);
	}

	public ExtraInfo() {
	}

	public String title = "";
	public String value = "";
	public String hint = "";
}

/*
 * Contract for turning raw response text into a parsed result object.
 */
package com.valnovio.common.util;

public interface ResponseParser {
	/**
	 * 解析响应
	 */
	public Object parse(String content);
}

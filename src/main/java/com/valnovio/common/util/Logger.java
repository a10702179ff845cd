/*
 * Logging entry points whose bodies are empty, so every call has no effect.
 */
package com.valnovio.common.util;

public class Logger {
	public static void debug(String msg) {
	}

	public static void debugWithTag(String prex, String msg) {
	}

	public static void info(String msg) {
	}

	public static void warn(String msg) {
	}

	public static void error(String msg) {
	}
}

/*
 * Gives static logging entry points whose empty bodies make every call do nothing.
 */
package com.netease.mpay;

public class ErrorLogger {
	// No-op.
	public static final void logMessage(String message) {
	}

	// No-op.
	public static void logException(Throwable e) {
	}
}

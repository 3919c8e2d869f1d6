/*
 * Checked exception for sub-display failures; doSendDataToSubLcd wraps the underlying I/O error as
 * its cause.
 */
package com.android.sublcdlibrary;

public class SubLcdException extends  Exception {
	public SubLcdException() {
		super();
	}
	public SubLcdException(String message) {
		super(message);
	}
	public SubLcdException(String message, Throwable cause) {
		super(message, cause);
	}
	public SubLcdException(Throwable cause) {
		super(cause);
	}
}

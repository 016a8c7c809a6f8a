package com.norlano.billing.verify;

/**
 * The outcome of a billing operation: a response code of the store's billing service and a
 * message.
 */
public class LicenseResult {
	private final int code;
	private final String message;

	public LicenseResult(int code, String message) {
		this.code = code;
		this.message = message + " (response " + code + ")";
	}

	public boolean isSuccess() {
		return code == LicenseChecker.RESULT_OK;
	}

	public boolean hasError() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}
}

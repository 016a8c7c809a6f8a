package com.norlano.verify.error;

import com.norlano.billing.verify.LicenseResult;

/**
 * The result that an ApiException carries: the billing client's result under its error name.
 */
public class ErrorInfo extends LicenseResult {
	public ErrorInfo(int code, String message) {
		super(code, message);
	}
}

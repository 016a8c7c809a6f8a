/*
 * Checked exception carrying an ErrorInfo. All four constructors lead into the (ErrorInfo,
 * Exception) one, which uses the error's message as the exception message. That constructor keeps
 * the cause, which is null when none is given.
 */
package com.norlano.verify.error;

public class ApiException extends Exception {
	

		ErrorInfo error;

	    public ApiException(int code, String message) {
	        this(new ErrorInfo(code, message));
	    }

	    public ApiException(int code, String message, Exception e) {
	        this(new ErrorInfo(code, message), e);
	    }

	    public ApiException(ErrorInfo err) {
	        this(err, null);
	    }

	    public ApiException(ErrorInfo err, Exception e) {
	        super(err.getMessage(), e);
	        error = err;
	    }


	    public ErrorInfo getError() {
	        return error;
	    }
}

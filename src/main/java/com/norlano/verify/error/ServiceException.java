/*
 * Checked exception with an optional message and no extra state.
 */
package com.norlano.verify.error;

public class ServiceException extends Exception {
    public ServiceException() { super(); }
    public ServiceException(String message) { super(message); }
}

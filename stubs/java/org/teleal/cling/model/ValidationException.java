/*
 * Stand-in for Cling 1.x's ValidationException; carries jUPnP's ValidationException (and its
 * errors in the message).
 */
package org.teleal.cling.model;

public class ValidationException extends Exception {

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.talvolin.commons.api;

/**
 * A call to the remote API failed: no answer, or one that could not be read.
 */
public class ApiException extends Exception {

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}

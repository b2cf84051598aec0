package com.talvolin.android.rest;

/**
 * An HTTP request failed, or was answered with an error status.
 */
public class RestException extends Exception {

	public RestException(String message) {
		super(message);
	}

	public RestException(String message, Throwable cause) {
		super(message, cause);
	}
}

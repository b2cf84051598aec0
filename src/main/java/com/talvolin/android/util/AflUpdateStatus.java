package com.talvolin.android.util;

/**
 * The update service's answer: the state, a message to show, and the store link to act on.
 */
public class AflUpdateStatus {

	public enum State {
		upToDate, updateOptional, updateRequired, error
	}

	private final State state;
	private final String message;
	private final String action;

	public AflUpdateStatus(State state, String message, String action) {
		this.state = state;
		this.message = message;
		this.action = action;
	}

	public State getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public String getAction() {
		return action;
	}
}

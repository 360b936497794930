package com.dalromex.just015.service.engine;

/**
 * Stand-in for the native SIP engine's error, which this source does not hold.
 */
public class SipEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public SipEngineException(String message) {
		super(message);
	}
}

package com.zentania.sdk;

public class ZentaniaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ZentaniaException(String message) {
		super(message);
	}

	public ZentaniaException(String message, Throwable cause) {
		super(message, cause);
	}
}

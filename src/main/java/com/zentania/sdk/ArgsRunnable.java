package com.zentania.sdk;

abstract class ArgsRunnable implements Runnable {

	public Object argument;
	public Object[] arguments;

	public void runWith(Object argument) {
		this.argument = argument;
		this.run();
	}

	public void runWithArgs(Object... arguments) {
		this.arguments = arguments;
		this.run();
	}

}

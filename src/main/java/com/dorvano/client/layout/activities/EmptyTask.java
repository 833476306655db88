package com.dorvano.client.layout.activities;

// Runnable that does nothing
public final class EmptyTask implements Runnable {

	// Interface implementation
	@Override
	public final void run() {
	}
}

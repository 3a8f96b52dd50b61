package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's request runner; it sends nothing.
 */
public class AsyncFacebookRunner {

	public AsyncFacebookRunner(Facebook facebook) {
	}
}

package com.facebook.android;

/**
 * Stand-in for the Facebook SDK session. Sign-in isn't rebuilt: the session is never valid.
 */
public class Facebook {

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return false;
	}

	public String getAccessToken() {
		return null;
	}
}

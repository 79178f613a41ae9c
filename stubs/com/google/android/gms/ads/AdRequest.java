/*
 * Stand-in for the Google Mobile Ads request (an ad service, not rebuilt here): it carries
 * nothing. Only the members the program calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

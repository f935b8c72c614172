/*
 * Gathers play settings through setters that return this, so they chain in one expression; the
 * token and device ID are the fields that can be read back.
 */
package com.lorreno.opensdk.media;

public class VideoPlayParameter {
	private String mToken, mDeviceID, mEncryptKey;
	private int mPlatForm;

	public VideoPlayParameter setToken(String token) {
		mToken = token;
		return this;
	}

	public VideoPlayParameter setDeviceID(String deviceID) {
		mDeviceID = deviceID;
		return this;
	}

	public VideoPlayParameter setEncryptKey(String encryptKey) {
		mEncryptKey = encryptKey;
		return this;
	}

	public VideoPlayParameter setPlatForm(int platForm) {
		mPlatForm = platForm;
		return this;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeviceID() {
		return mDeviceID;
	}
}

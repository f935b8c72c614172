/*
 * Collects one talk session's settings and serializes them into a single JSON string. One
 * constructor fills the netsdk-login fields (number, account, channel, p2p), the other the talk
 * handle and key; whatever a constructor leaves out stays null, 0 or false. Call the three setters
 * before toJsonString, which reads the fields at the moment it is called.
 */
package com.lorreno.common.talk;

import org.json.JSONException;
import org.json.JSONObject;

// The talker config: reaches the device by a netsdk login (Easy4ip) or by a talk handle.
public class TalkerParam {
	private String mToken, mHandle, mDeviceID, mUserName, mPassword, mKey;
	private long mNetsdk;
	private boolean mEncrypt, mP2P;
	/**
	 * Rate and channel count have no setter, so every JSON carries 8000 and 1.
	 */
	private int mChannel, mSampleRate = 8000, mChannels = 1, mSampleDepth, mPackType, mEncodeType;

	public TalkerParam(String token, long netsdk, String deviceID, String userName, String password,
			boolean encrypt, int channel, boolean p2p) {
		mToken = token;
		mNetsdk = netsdk;
		mDeviceID = deviceID;
		mUserName = userName;
		mPassword = password;
		mEncrypt = encrypt;
		mChannel = channel;
		mP2P = p2p;
	}

	public TalkerParam(String token, String handle, String deviceID, boolean encrypt, String key) {
		mToken = token;
		mHandle = handle;
		mDeviceID = deviceID;
		mEncrypt = encrypt;
		mKey = key;
	}

	public void setSampleDepth(int sampleDepth) {
		mSampleDepth = sampleDepth;
	}

	public void setPackType(int packType) {
		mPackType = packType;
	}

	public void setEncodeType(int encodeType) {
		mEncodeType = encodeType;
	}

	public String toJsonString() throws JSONException {
		// org.json's put drops a key whose value is null, so the handle form has no userName or
		// password and the login form has no handle or key.
		return new JSONObject().put("token", mToken).put("netsdk", mNetsdk).put("handle", mHandle)
				.put("deviceId", mDeviceID).put("userName", mUserName).put("password", mPassword)
				.put("encrypt", mEncrypt).put("key", mKey).put("channel", mChannel).put("p2p", mP2P)
				.put("sampleRate", mSampleRate).put("channels", mChannels).put("sampleDepth", mSampleDepth)
				.put("packType", mPackType).put("encodeType", mEncodeType).toString();
	}
}

/*
 * Wraps the cloud's JSON answer and reads each fact on demand with org.json's opt getters, so a
 * missing key gives 0, false or an empty string instead of throwing. Only this package can build
 * one.
 */
package com.lorreno.opensdk.media;

import org.json.JSONObject;

// A device as the cloud's device-status answer describes it.
public class Device {
	private final JSONObject mJson;

	Device(JSONObject json) {
		mJson = json;
	}

	public int getPlatForm() {
		return mJson.optInt("platForm");
	}

	public boolean isEasy4ipDevice() {
		return mJson.optBoolean("easy4ip");
	}

	public boolean isEncrypt() {
		return mJson.optBoolean("encrypt");
	}

	public int getEncryptMode() {
		return mJson.optInt("encryptMode");
	}

	public String getDevLoginName() {
		return mJson.optString("userName");
	}

	public String getDevLoginPassword() {
		return mJson.optString("password");
	}
}

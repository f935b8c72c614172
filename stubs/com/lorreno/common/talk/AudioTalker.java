// Stand-in for the SDK's native audio engine: talks to a device reached through the cloud stand-in.
package com.lorreno.common.talk;

import com.lorreno.cloud.Cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioTalker {
	private static long sIds;
	private long mId;
	private JSONObject mConfig;
	private String mHandle;
	private TalkerListener mListener;
	private boolean mTalking;
	private int mOn; // 1 sampling, 2 sound

	// Throws when the config names neither a netsdk handle nor a talk handle.
	public void create(String json) throws JSONException {
		JSONObject c = new JSONObject(json);
		long netsdk = c.optLong("netsdk");
		mHandle = netsdk != 0 ? String.valueOf(netsdk) : c.optString("handle", null);
		if (mHandle == null) throw new JSONException("no way to reach the device");
		mConfig = c;
		mId = ++sIds;
	}

	public void setListener(TalkerListener listener) {
		mListener = listener;
	}

	// Connects; reports as a device does: connection (event 1), ready, audio info, or a type 3 failure.
	public int startTalk() {
		if (mConfig == null || mTalking) return -1;
		String code = Cloud.connect(mHandle, mConfig);
		mTalking = code.equals("0");
		if (mListener != null && !mTalking) {
			mListener.onTalkResult(code, 3);
		} else if (mListener != null) {
			mListener.onConnectInfoConfig(mConfig.optString("token"), 1, 0, "connected " + mHandle);
			mListener.onTalkPlayReady();
			mListener.onRealAudioInfo(mConfig.optInt("sampleRate"), mConfig.optInt("channels", 1));
		}
		return mTalking ? 0 : -1;
	}

	// 0 when talking and the switch is not already so.
	private int turn(int bit, boolean on) {
		if (!mTalking || ((mOn & bit) != 0) == on) return -1;
		mOn ^= bit;
		return 0;
	}

	public int startSampleAudio() { return turn(1, true); }
	public int stopSampleAudio() { return turn(1, false); }
	public int playSound() { return turn(2, true); }
	public int stopSound() { return turn(2, false); }

	public long getRecvAudioCallBack() { return mId; }

	public boolean isOptHandleOK(String handleKey) {
		return mTalking && mHandle.equals(handleKey);
	}

	// Modes 0 (off) to 3, once created.
	public boolean setSEnhanceMode(int mode) {
		return mConfig != null && mode >= 0 && mode <= 3;
	}

	public void stopTalk() {
		if (mTalking) Cloud.release(mHandle, mConfig);
		mTalking = false;
		mOn = 0;
	}

	public void destroy() {
		stopTalk();
		mConfig = null;
		mId = 0;
	}
}

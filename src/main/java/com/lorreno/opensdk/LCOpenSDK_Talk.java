/*
 * Runs a two-way audio session with a device by wrapping an AudioTalker, and reports to an
 * app-supplied LCOpenSDK_TalkerListener. playTalk, playTalkWithJsonString and stopTalk return at
 * once: each queues a task through RunnableRest.addTask under the "Talk" tag. The start tasks stop
 * and replace mAudioTalker, configure it and attach an inner TalkerListener. That listener
 * forwards engine callbacks to mListener and emits JSON progress records stamped with mRequestId.
 * The pass-through methods such as playSound act directly on whatever mAudioTalker is current.
 * When there is none, they return -1, false or 0.
 */
package com.lorreno.opensdk;

import android.text.TextUtils;

import com.lorreno.common.business.BusinessManager;
import com.lorreno.common.crypt.Encrypter;
import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.common.talk.AudioTalker;
import com.lorreno.common.talk.TalkerParam;
import com.lorreno.opensdk.api.RestApiConfig;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.media.VideoPlayParameter;
import com.lorreno.opensdk.utils.MD5Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LCOpenSDK_Talk {
	private final String TAG = "LCOpenSDK_Talk";

	static {
        // Runs once when the class is first loaded, before any instance exists.
        Loader.init();
    }

	/**
	 * Its run does nothing; playTalk queues an anonymous subclass that supplies the real work.
	 */
	class RePlayTalkRunnable extends RunnableRest {

		@Override
		public void run(long sessionId) {
			// do nothing
		}
	}
	
	/**
	 * Null until a start task creates one. Each start task stops and destroys the previous talker
	 * before replacing it, and the stopTalk task sets it back to null.
	 */
	private AudioTalker                 mAudioTalker         = null;
	private BusinessManager             mBusiness            = new BusinessManager();
	private LCOpenSDK_TalkerListener    mListener;
	/**
	 * Set by playTalk only after the device status call succeeds. It is cleared at the start of
	 * each playTalk task, after the Easy4ip branch, on play-ready, and by stopTalk.
	 */
	private VideoPlayParameter          mVideoPlayParameter  = null;
	/**
	 * Stays "" until playTalkWithJsonString parses a request id, and then keeps that value across
	 * later calls. Every status record built here embeds it.
	 */
	private String mRequestId = "";
	
	/**
	 * A fresh instance is attached to the talker in each start path, and it reads the outer fields
	 * at callback time.
	 */
	private class TalkerListener implements com.lorreno.common.talk.TalkerListener {
		@Override
		public void onConnectInfoConfig(String token, int eventType, int errorCode, String description) {
			LoginManager.getInstance().setSessionInfo(eventType, token, errorCode,
					mRequestId,
					description);
		}

		@Override
		public void onTalkResult(String code, int type) {
			Logger.d(TAG, "onTalkResult error:" + code 
					+ ", type:" + type);
			if (mListener != null) {
				mListener.onTalkResult(code, type);
			}

			// The app listener is told first; after that, type 3 results also emit an
			// LCOpenSDKNetSDKFailed record.
			if (3 == type) {
				logHelperForNetSDKFailed(code);
			}
		}

		@Override
		public void onTalkPlayReady() {
			mVideoPlayParameter  = null;
			if (mListener != null) {
				mListener.onTalkPlayReady();
			}

			// The TalkBegin record is emitted only after the app has been notified that play is
			// ready.
			logHelperForTalkBegin();
		}

		@Override
		public void onRealAudioInfo(int sampleRate, int channels) {
			if (mListener != null) {
				mListener.onRealAudioInfo(sampleRate, channels);
			} else {
				Logger.e(TAG, "mListener is null");
			}
		}

		@Override
		public void onAudioReceive(byte[] data, int nlen, int sampleRate,
                                   int channels, int ntimestamp) {
			if (mListener != null) {
				mListener.onAudioReceive(data, nlen, sampleRate, channels, ntimestamp);
			} else {
				Logger.e(TAG, "mListener is null");
			}
		}

		@Override
		public void onAudioRecord(byte[] data, int nlen, int sampleRate,
				int channels, int ntimestamp) {
			if (mListener != null) {
				mListener.onAudioRecord(data, nlen, sampleRate, channels, ntimestamp);
			} else {
				Logger.e(TAG, "mListener is null");
			}
		}

		@Override
		public void onStreamLogInfo(String infoJson) {
			if (mListener != null) {
				mListener.onStreamLogInfo(infoJson);
			} else {
				Logger.e(TAG, "mListener is null");
			}

			return;
		}

		/*open sdk log info*/
		@Override
		public void onProgressStatus(String statusJsonString) {
			if (mListener != null) {
				mListener.onProgressStatus(statusJsonString);
			} else {
				Logger.e(TAG, "mListener is null");
			}
		}

	}

	public LCOpenSDK_Talk() {
		// The BusinessManager is created once per instance, but playTalkWithJsonString
		// re-initialises its REST API on every call.
		mBusiness.createBusiness("");
	}

	/**
	 * Forwards the value of each of six known keys, in fixed order, to onProgressStatus and skips
	 * absent keys. Only the constructor can throw, so invalid JSON forwards nothing. For example,
	 * {"LCOpenSDKGetP2PPortBegin":"a","LCOpenSDKGetMtsUrlOK":"b"} produces two calls: "a" and then
	 * "b".
	 */
	private void logHelperForP2POrMts(String jsonString) {
		if (null == jsonString
				|| jsonString.isEmpty()) {
			return;
		}
		if (null == mListener) {
			Logger.d(TAG, "logHelperForP2POrMts: mListener is null.");
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(jsonString);

			String output;
			output = object.optString("LCOpenSDKGetP2PPortBegin", null);
			if (null != output) {
				mListener.onProgressStatus(output);
			}

			output = object.optString("LCOpenSDKGetP2PPortOK", null);
			if (null != output) {
				mListener.onProgressStatus(output);
			}

			output = object.optString("LCOpenSDKGetP2PPortFail", null);
			if (null != output) {
				mListener.onProgressStatus(output);
			}

			output = object.optString("LCOpenSDKGetMtsUrlBegin", null);
			if (null != output) {
				mListener.onProgressStatus(output);
			}

			output = object.optString("LCOpenSDKGetMtsUrlOK", null);
			if (null != output) {
				mListener.onProgressStatus(output);
			}

			output = object.optString("LCOpenSDKGetMtsUrlFail", null);
			if (null != output) {
				mListener.onProgressStatus(output);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void logHelperForNetSDKFailed(String errorCodeString) {
		if (null == mListener) {
			Logger.d(TAG, "logHelperForNetSDKFailed: mListener is null.");
			return;
		}
		long time = System.currentTimeMillis();
		// Built by concatenation: mRequestId and the code go in as strings, time as a number.
		String statusString = "{\"type\":\"LCOpenSDKNetSDKFailed\"," + 
				"\"log\":{\"requestid\":\"" + mRequestId 
				+ "\",\"time\":" + time
				+ ",\"code\":\"" + errorCodeString + "\"}}";
		// For example, mRequestId "r1", code "5" and time 1000 give
		// {"type":"LCOpenSDKNetSDKFailed","log":{"requestid":"r1","time":1000,"code":"5"}}.
		mListener.onProgressStatus(statusString);
	}

	/**
	 * Emitted when the engine reports play-ready. It has the same shape as the NetSDKFailed
	 * record, minus the code.
	 */
	private void logHelperForTalkBegin() {
		if (null == mListener) {
			Logger.d(TAG, "logHelperForTalkBegin: mListener is null.");
			return;
		}
		long time = System.currentTimeMillis();
		String statusString = "{\"type\":\"LCOpenSDKTalkBegin\"," + 
				"\"log\":{\"requestid\":\"" + mRequestId 
				+ "\",\"time\":" + time + "}}";
		mListener.onProgressStatus(statusString);
	}

	/**
	 * Emitted synchronously by playTalkWithJsonString before its task runs; playTalk never emits
	 * it.
	 */
	private void logHelperForTalkStart() {
		if (null == mListener) {
			Logger.d(TAG, "logHelperForTalkStart: mListener is null.");
			return;
		}
		long time = System.currentTimeMillis();
		String statusString = "{\"type\":\"LCOpenSDKTalkStart\"," + 
				"\"log\":{\"requestid\":\"" + mRequestId 
				+ "\",\"time\":" + time + "}}";
		mListener.onProgressStatus(statusString);
	}

	/**
	 * Emitted synchronously by stopTalk, before the queued teardown runs.
	 */
	private void logHelperForTalkStop() {
		if (null == mListener) {
			Logger.d(TAG, "logHelperForTalkStop: mListener is null.");
			return;
		}
		long time = System.currentTimeMillis();
		String statusString = "{\"type\":\"LCOpenSDKTalkStop\"," + 
				"\"log\":{\"requestid\":\"" + mRequestId 
				+ "\",\"time\":" + time + "}}";
		mListener.onProgressStatus(statusString);
	}

	/**
	 * Reads "className", then the object stored under that name, then its "requestId". For
	 * example, {"className":"DirectTalk","DirectTalk":{"requestId":"abc"}} sets mRequestId to
	 * "abc". A missing child object throws and leaves mRequestId unchanged. A child without
	 * "requestId" sets it to "".
	 */
	private void parseRequestIdFromJsonString(String jsonString) {
		if (null == jsonString
				|| jsonString.isEmpty()) {
			return;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			String classNameString = jsonObject.optString("className");
			JSONObject childObject = jsonObject.getJSONObject(classNameString);
			mRequestId = childObject.optString("requestId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LCOpenSDK_TalkerListener getListener() {
		return mListener;
	}

	/**
	 * Returns 0 when no talker exists.
	 */
	public long getRecvAudioCallBack() {
		long ret = 0;
		Logger.d(TAG, "getRecvAudioCallBack ");
		if (mAudioTalker != null) {
			ret = mAudioTalker.getRecvAudioCallBack();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return ret;
	}

	/**
	 * Returns false when no talker exists.
	 */
	public boolean isOptHandleOK(String handleKey) {
		boolean result = false;
		Logger.d(TAG, "isOptHandleOK handleKey:" + handleKey);
		if (mAudioTalker != null) {
			result = mAudioTalker.isOptHandleOK(handleKey);
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return result;
	}

	public int playSound() {
		int ret = -1;
		Logger.d(TAG, "playSound...");

		if (mAudioTalker != null) {			
			ret = mAudioTalker.playSound();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return ret;
	}

	/**
	 * The setup tasks report through this, since setListener can clear the listener at any time.
	 */
	private void reportTalkResult(String code, int type) {
		// Reading the field once keeps the null check and the call on the same listener object.
		LCOpenSDK_TalkerListener listener = mListener;
		if (listener != null) {
			listener.onTalkResult(code, type);
		}
	}

	public void playTalk(final String token, final String deviceID) {
		// deviceID doubles as the encryption key.
		playTalk(token, deviceID, deviceID);
	}

	/**
	 * Returns before any work is done. Results arrive only through onTalkResult, with type 99 for
	 * every failure reported here.
	 */
	public void playTalk(final String token, final String deviceID, final String encryptKey) {
		Logger.d(TAG, "playTalk...");

		RunnableRest.addTask(new RePlayTalkRunnable() {
			@Override
			public void run(long sessionId){
				// Locks on the class object, so playTalk tasks from all instances run this body
				// one at a time.
				synchronized (LCOpenSDK_Talk.class) {
					mVideoPlayParameter = null;
					// A talker left running by an earlier call is stopped before it is replaced.
					if (mAudioTalker != null) {
						mAudioTalker.stopTalk();
						mAudioTalker.destroy();
					}
					mAudioTalker = new AudioTalker();
					
					Device dev = getDeviceStatus(token, deviceID);							
					// When getBreakPoint is true for this session, the task returns silently,
					// leaving the new talker uncreated and unstarted.
					if (getBreakPoint(sessionId)) {
						return;
					}

					// mErrorCode is read right after the device status call; any value other than
					// "0" is reported as is, and mVideoPlayParameter stays null.
					if (!mErrorCode.equals("0")) {
						reportTalkResult(mErrorCode, 99);
						return;
					} else {
						mVideoPlayParameter  = new VideoPlayParameter()
											   .setToken(token)
											   .setDeviceID(deviceID)
											   .setEncryptKey(encryptKey)
											   .setPlatForm(dev.getPlatForm());
					}
					
					if (dev.isEasy4ipDevice()) {
						getEasy4ipP2PPlayAddress(token, deviceID, dev);
						long netsdk = getNetsdk(mVideoPlayParameter.getToken(),
											  mVideoPlayParameter.getDeviceID(),
											  0);
						if (getBreakPoint(sessionId)) {
							return;
						}
						// A netsdk value of 0 is treated as failure and reported as "-1".
						if (netsdk != 0) {
							TalkerParam talkParam = new TalkerParam(mVideoPlayParameter.getToken(),
									netsdk,
									deviceID,
									dev.getDevLoginName(),
									dev.getDevLoginPassword(),
									false,
									0,
									true);
							// Both branches use the same sample depth, pack type and encode type.
							talkParam.setSampleDepth(16);
							talkParam.setPackType(0);
							talkParam.setEncodeType(14);

							try {
								mAudioTalker.create(talkParam.toJsonString());
								mAudioTalker.setListener(new TalkerListener());

								// The three start steps each run even if an earlier one fails, and
								// each failure is reported separately. A listener can therefore
								// get up to three "-1"/99 results, plus one more if an exception
								// follows.
								if (mAudioTalker.startTalk() != 0) {
									reportTalkResult("-1", 99);
								}

								if (mAudioTalker.startSampleAudio() != 0) {
									reportTalkResult("-1", 99);
								}

								if (mAudioTalker.playSound() != 0) {
									reportTalkResult("-1", 99);
								}

							} catch (Exception e) {
								Logger.e(TAG, e.toString());
								reportTalkResult("-1", 99);
							}
						} else {
							reportTalkResult("-1", 99);
						}
						// In this branch the parameter is cleared right away. In the other it
						// stays set until play-ready, stopTalk or the next playTalk.
						mVideoPlayParameter = null;
					} else {
						// For example, an encrypted device gives "/talk/encrypt" and an
						// unencrypted one gives "/talk".
						String cgiPrefix = "/talk" + (dev.isEncrypt() ? "/encrypt" : "");   
						final String handle = getPlayAddress(cgiPrefix,  token, deviceID);
						
						if(getBreakPoint(sessionId)){
							return;
						}

						boolean encrypt = dev.isEncrypt();    
						if(handle != null){
							String key = "";
							// Key by platform: on 2, the secret computed from the lowercase MD5 of
							// encryptKey. On 3 or 4, that MD5 when the encrypt mode is 1, otherwise
							// deviceID. On any other platform the key stays "". If MD5 throws, the
							// key also stays "".
							if (dev.getPlatForm() == 2) {
								try {
									String tmpKey = MD5Utils.getMD5(encryptKey).toLowerCase(Locale.getDefault());
									Encrypter encrypter = new Encrypter();
									encrypter.initEncrypter(0);
									// outlen goes in as the buffer capacity of 1024 and is read
									// back as the count of bytes to keep. If it comes back as 32,
									// only the first 32 bytes form the key.
									byte[] out = new byte[1024];
									int[] outlen = new int[1];
									outlen[0] = out.length;
									boolean bRet = encrypter.computeSecretKey(tmpKey, out, outlen);
									// On failure the encrypter is released and the task returns
									// without calling onTalkResult.
									if (!bRet) {
										Logger.e("key", "computeSecretKey failed");
										encrypter.destroyEncrypter();
										return;
									}
									encrypter.destroyEncrypter();

									byte[] outend = new byte[outlen[0]];
									System.arraycopy(out, 0, outend, 0, outlen[0]);
									// The bytes are decoded with the platform default charset.
									key = new String(outend);
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								}
							} else if (dev.getPlatForm() == 3 || dev.getPlatForm() == 4) {
								if (dev.getEncryptMode() == 1) {
									try {
										key = MD5Utils.getMD5(encryptKey).toLowerCase(Locale.getDefault());
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									}
								} else {
									key = deviceID;
								}
							}

							// A null handle skips this and reports the current mErrorCode with
							// type 99.
							TalkerParam talkParam = new TalkerParam(mVideoPlayParameter.getToken(), 
									handle,
									deviceID,
									encrypt,
									key);
							talkParam.setSampleDepth(16);
							talkParam.setPackType(0);
							talkParam.setEncodeType(14);
							
							try {
								mAudioTalker.create(talkParam.toJsonString());
								mAudioTalker.setListener(new TalkerListener());
								
								if (mAudioTalker.startTalk() != 0) {
									reportTalkResult("-1", 99);
								}
								
								if (mAudioTalker.startSampleAudio() != 0) {
									reportTalkResult("-1", 99);
								}
								
								if (mAudioTalker.playSound() != 0) {
									reportTalkResult("-1", 99);
								}
								
							} catch (Exception e) {
								Logger.e(TAG, e.toString());
								reportTalkResult("-1", 99);
							}
						} else { 
							reportTalkResult(mErrorCode, 99);
						}
					}
				}
			}
		}, "Talk", 1, 0);		
	}

	/**
	 * Always returns 0. The request id and the TalkStart record are set up synchronously, and the
	 * real outcome arrives later through the listener.
	 */
	public int playTalkWithJsonString(final String jsonString) {
		parseRequestIdFromJsonString(jsonString);
		logHelperForTalkStart();

		Logger.d(TAG, "playTalkWithJsonString: " + jsonString);
		
		RunnableRest.addTask(new RunnableRest(){
			@Override
			public void run(long sessionId) {
				RestApiConfig config = LCOpenSDK_RestApiParameter.getConfig();
				// Takes the current REST configuration on every call, so configuration changes
				// apply to the next call.
				mBusiness.initRestApi(config);
				
				String response = mBusiness.prepare(jsonString);
				// Status strings in the response are forwarded before its code is checked, so they
				// reach the app even when the call fails.
				logHelperForP2POrMts(response);
				
				if (mAudioTalker != null) {
					mAudioTalker.stopTalk();
					mAudioTalker.destroy();
				}
				mAudioTalker = new AudioTalker();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// A response without "code", or one that is not JSON, throws here; the
					// exception is printed and nothing is reported.
					String errcodeString = jsonObject.getString("code");
					if (!errcodeString.equals("0")) {
						// The failure is reported with the response's own code and type.
						reportTalkResult(jsonObject.getString("code"), jsonObject.getInt("type"));
						return;
					}
					
					// Fixed audio settings are merged into the response object, and the whole
					// object becomes the create argument.
					jsonObject.put("sampleRate", 8000);
	                jsonObject.put("sampleDepth", 16);
	                jsonObject.put("encodeType", 14);
	                jsonObject.put("packType", 0);
	                jsonObject.put("streamSaveDirectory", LCOpenSDK_Utils.getStreamSaveDirectory());

                    mAudioTalker.create(jsonObject.toString());
                    mAudioTalker.setListener(new TalkerListener());

                    // A result is reported only when className is "DirectTalk". reportTalkResult
                    // calls the app listener directly, so this type 3 result produces no
                    // NetSDKFailed record.
                    if (mAudioTalker.startTalk() != 0) {
                    	if (TextUtils.equals(jsonObject.getString("className"), "DirectTalk")) {
                    		reportTalkResult("-1", 3);
						}
                    } else {
                    	if (TextUtils.equals(jsonObject.getString("className"), "DirectTalk")) {
                    		reportTalkResult("0", 3);
						}
                    }

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "Talk", 1, 0);
		
		return 0;
	}
 
	public void setListener(LCOpenSDK_TalkerListener listener) {
		// Passing null stops all callbacks; every forwarding path checks for null.
		mListener = listener;
	}

	/**
	 * Returns false when no talker exists; otherwise it returns the talker's own result.
	 */
	public boolean setSEnhanceMode(int mode) {
		boolean result = false;
		Logger.d(TAG, "setSEnhanceMode mode:" + mode);
		if (mAudioTalker != null) {
			result = mAudioTalker.setSEnhanceMode(mode);
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return result;
	}
 
	/**
	 * These calls are not queued, so they act at once on the current talker, which can differ from
	 * the one a pending task will create.
	 */
	public int startSampleAudio() {
		int ret = -1;
		Logger.d(TAG, "startSampleAudio...");
		if (mAudioTalker != null) {
			ret = mAudioTalker.startSampleAudio();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return ret;
	}

	/**
	 * Returns -1 when no talker exists.
	 */
	public int stopSampleAudio() {
		int ret = -1;
		Logger.d(TAG, "stopSampleAudio...");

		if (mAudioTalker != null) {
			ret = mAudioTalker.stopSampleAudio();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return ret;
	}

	/**
	 * Returns -1 when no talker exists.
	 */
	public int stopSound() {
		int ret = -1;
		Logger.d(TAG, "stopSound...");
		if (mAudioTalker != null) {
			ret = mAudioTalker.stopSound();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}

		return ret;
	}

	/**
	 * The stop record goes out immediately. The teardown runs on the queue, and once it sets the
	 * talker to null, the pass-through methods return their no-talker values.
	 */
	public void stopTalk() {
		logHelperForTalkStop();
		Logger.d(TAG, "stopTalk...");

		RunnableRest.addTask(new RunnableRest() {
			@Override
			public void run(long sessionId) {
				mVideoPlayParameter  = null;

				if (mAudioTalker != null) {	
					mAudioTalker.stopTalk();
					mAudioTalker.destroy();
					mAudioTalker = null;
				} else {
					Logger.e(TAG, "mAudioTalker is null");
				}

			}
		}, "Talk", 2, 0);
	}
}

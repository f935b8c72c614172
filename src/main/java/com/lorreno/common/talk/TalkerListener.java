/*
 * Callbacks a talker raises: connection events with error codes, the talk result, readiness, audio
 * format, received and recorded audio buffers whose valid length is nlen, and JSON log and
 * progress reports.
 */
package com.lorreno.common.talk;

// What an AudioTalker reports.
public interface TalkerListener {
	void onConnectInfoConfig(String token, int eventType, int errorCode, String description);
	void onTalkResult(String code, int type);
	void onTalkPlayReady();
	void onRealAudioInfo(int sampleRate, int channels);
	void onAudioReceive(byte[] data, int nlen, int sampleRate, int channels, int ntimestamp);
	void onAudioRecord(byte[] data, int nlen, int sampleRate, int channels, int ntimestamp);
	void onStreamLogInfo(String infoJson);
	void onProgressStatus(String infoJson);
}

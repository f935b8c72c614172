/*
 * Callback base class whose methods all do nothing, so an app overrides only the events it needs
 * and passes the instance to LCOpenSDK_Talk.setListener.
 */
package com.lorreno.opensdk;

public class LCOpenSDK_TalkerListener {
    public void onTalkResult(String result, int type){
        return;
    }

    public void onTalkPlayReady(){
        return;
    }

    public void onRealAudioInfo(int sampleRate, int channels) {
        return;
    }

    public void onAudioReceive(byte[] data, int nlen, int sampleRate, int channels, int ntimestamp) {
        return;
    }

    public void onAudioRecord(byte[] data, int nlen, int sampleRate, int channels, int ntimestamp) {
        return;
    }

	/*open sdk log info*/
	public void onProgressStatus(String infoJson) {
		return;
	}

	public void onStreamLogInfo(String infoJson) {
		return;
	}
}

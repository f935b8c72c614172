/*
 * Drives LCOpenSDK_Talk against the Cloud class, which registers devices and keeps each open talk
 * session per token and device, and checks what reaches a recording listener. A case registers
 * devices, starts a talker from talk, then calls outcome, which waits for the first result or
 * audio info and then drains the "Talk" queue so later events arrive too. The drain also lets a
 * test read Cloud.talk sessions and control results once the queued work has run.
 */
package com.lorreno.opensdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorreno.cloud.Cloud;
import com.lorreno.common.login.LoginManager;
import com.lorreno.opensdk.media.RunnableRest;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_TalkTest {
	/**
	 * What a successful playTalk setup reports, in order: readiness, the begin progress, then 8000
	 * Hz with 1 channel.
	 */
	static final List<String> TALKING = List.of("ready", "LCOpenSDKTalkBegin", "8000x1");

	// Records what reaches the listener (progress records by type); done opens at a result or audio info.
	static class Rec extends LCOpenSDK_TalkerListener {
		final List<String> ev = new CopyOnWriteArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);

		/**
		 * done has a count of 1, so only the first result or audio info opens it; later
		 * count-downs change nothing.
		 */
		@Override public void onTalkResult(String result, int type) { ev.add(result + "/" + type); done.countDown(); }
		@Override public void onTalkPlayReady() { ev.add("ready"); }
		@Override public void onRealAudioInfo(int rate, int channels) { ev.add(rate + "x" + channels); done.countDown(); }
		/**
		 * Split on quotes, {"k":"v",...} gives {, k, :, v, so index 3 is the first value.
		 */
		@Override public void onProgressStatus(String json) { ev.add(json.split("\"")[3]); }
	}

	LCOpenSDK_Talk talk;
	Rec rec;

	LCOpenSDK_Talk talk() {
		talk = new LCOpenSDK_Talk();
		talk.setListener(rec = new Rec());
		return talk;
	}

	// Waits for the first outcome, then for the rest of the work queued on "Talk".
	List<String> outcome() throws Exception {
		// The first outcome can come before later events, such as the "0/3" result after "8000x1",
		// so the drain waits for them before ev is read.
		assertTrue(rec.done.await(5, SECONDS));
		drain();
		return rec.ev;
	}

	// Returns once the tasks queued on "Talk" so far have run, with the thread that ran them.
	static Thread drain() throws Exception {
		Thread[] ran = new Thread[1];
		CountDownLatch l = new CountDownLatch(1);
		// Queued last on the single-thread queue, this runs after all earlier tasks; it also makes
		// them see a later session in getBreakPoint.
		RunnableRest.addTask(new RunnableRest() {
			@Override public void run(long sessionId) { ran[0] = Thread.currentThread(); l.countDown(); }
		}, "Talk", 2, 0);
		assertTrue(l.await(5, SECONDS));
		return ran[0];
	}

	// An online device, encrypted on platform 2 or in mode 1, login name = password = login.
	static void device(String token, String id, int platForm, boolean easy4ip, int mode, String login) {
		// Example: platform 3 with mode 1 is encrypted, platform 4 with mode 0 is not.
		Cloud.addDevice(token, id, platForm, easy4ip, platForm == 2 || mode == 1, mode, login, login, true);
	}

	@Test
	public void playTalkReachesDeviceElseReportsCode99() throws Exception {
		device("t1", "d1", 1, false, 0, "");
		talk().playTalk("t1", "d1");
		assertEquals(TALKING, outcome());
		assertEquals("", Cloud.talk("t1", "d1").getString("key")); // another platform: no key
		assertTrue(LoginManager.getInstance().getSessionInfo("t1").startsWith("1,0,,connected"));
		talk().playTalk("t1", "unknown");
		assertEquals(List.of("404/99"), outcome());
	}

	@Test
	public void easy4ipTalksWithNetsdkHandleElseReportsMinus1() throws Exception {
		device("t2", "e1", 1, true, 0, "admin");
		device("t2", "e2", 1, true, 0, "");
		talk().playTalk("t2", "e1");
		assertEquals(TALKING, outcome());
		assertEquals("admin", Cloud.talk("t2", "e1").getString("userName"));
		// e2 gets no netsdk handle, so setup reports -1 with type 99.
		talk().playTalk("t2", "e2");
		assertEquals(List.of("-1/99"), outcome());
	}

	@Test
	public void keyFollowsPlatformAndEncryptMode() throws Exception {
		// Platform 2, encrypted by platform, gets the SHA-256 hex of the MD5 hex; platform 3 in
		// mode 1 gets the MD5 hex itself.
		String md5 = hex("MD5", "secret");
		assertEquals(hex("SHA-256", md5), keyFor(2, 0));
		assertEquals(md5, keyFor(3, 1));
		assertEquals("k40", keyFor(4, 0)); // the device ID
	}

	String keyFor(int platForm, int mode) throws Exception {
		// A distinct device per case, e.g. keyFor(2, 0) uses "k20", so sessions do not collide.
		String id = "k" + platForm + mode;
		device("t3", id, platForm, false, mode, "");
		talk().playTalk("t3", id, "secret");
		assertEquals(TALKING, outcome());
		return Cloud.talk("t3", id).getString("key");
	}

	static String hex(String algorithm, String s) throws Exception {
		StringBuilder b = new StringBuilder();
		// %02x pads each byte to two digits and prints negative bytes unsigned (-1 as ff),
		// matching MD5Utils's 32-digit form for MD5.
		for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
		return b.toString();
	}

	@Test
	public void controlsWhileTalkingThenDefaultsAfterStop() throws Exception {
		device("t4", "c1", 1, false, 0, "");
		assertDefaults(talk());
		talk.playTalk("t4", "c1");
		outcome();
		String handle = Cloud.talk("t4", "c1").getString("handle");
		// Each start or stop gives 0 when it changes state and -1 when it is already in that
		// state.
		assertEquals(-1, talk.playSound()); // setup started sound and sampling
		assertEquals(0, talk.stopSound());
		assertEquals(-1, talk.stopSound());
		assertEquals(0, talk.playSound());
		assertEquals(0, talk.stopSampleAudio());
		assertEquals(0, talk.startSampleAudio());
		// Mode 2 is accepted and 7 rejected; the handle check passes only for this session's
		// handle.
		assertTrue(talk.setSEnhanceMode(2));
		assertFalse(talk.setSEnhanceMode(7));
		assertTrue(talk.isOptHandleOK(handle));
		assertFalse(talk.isOptHandleOK("other"));
		assertNotEquals(0, talk.getRecvAudioCallBack());
		talk.stopTalk();
		drain();
		assertNull(Cloud.talk("t4", "c1"));
		assertDefaults(talk);
	}

	static void assertDefaults(LCOpenSDK_Talk t) {
		assertEquals(List.of(-1, -1, -1, -1), List.of(t.playSound(), t.stopSound(), t.startSampleAudio(), t.stopSampleAudio()));
		assertFalse(t.setSEnhanceMode(0) || t.isOptHandleOK("any"));
		assertEquals(0, t.getRecvAudioCallBack());
	}

	// A task that throws ends the queue's thread, as an uncaught exception ends the app.
	@Test
	public void failedSetupWithoutListenerDoesNotThrow() throws Exception {
		// queue is the thread now running "Talk"; if a setup without a listener threw, the
		// executor would replace it and the final drain would return a new thread.
		Thread queue = drain();
		new LCOpenSDK_Talk().playTalk("t7", "unknown");
		queue.join(1000); // returns early only if the thread ends; a task queued now would cancel this one
		talk().setListener(null);
		talk.playTalkWithJsonString("{'className':'DirectTalk','DirectTalk':{'token':'t7','deviceId':'unknown'}}");
		assertSame(queue, drain());
	}

	@Test
	public void stopWhileSetupWaitsEndsQuietly() throws Exception {
		device("t5", "s1", 1, false, 0, "");
		// While Cloud.hold is closed the setup waits in its cloud call, so stopTalk lands
		// mid-setup.
		CountDownLatch hold = Cloud.hold = new CountDownLatch(1);
		talk().playTalk("t5", "s1");
		talk.stopTalk();
		Cloud.hold = null;
		hold.countDown();
		drain();
		assertEquals(List.of("LCOpenSDKTalkStop"), rec.ev);
		assertNull(Cloud.talk("t5", "s1"));
	}

	@Test
	public void playTalkWithJsonString() throws Exception {
		device("t6", "j1", 1, false, 0, "");
		String req = "{'className':'DirectTalk','DirectTalk':{'requestId':'r6','token':'t6','deviceId':'%s'}}";
		// The JSON request returns 0 at once and adds a start progress before, and a "0/3" result
		// after, the playTalk events.
		assertEquals(0, talk().playTalkWithJsonString(String.format(req, "j1")));
		assertEquals(List.of("LCOpenSDKTalkStart", "ready", "LCOpenSDKTalkBegin", "8000x1", "0/3"), outcome());
		assertTrue(LoginManager.getInstance().getSessionInfo("t6").startsWith("1,0,r6,"));
		talk().playTalkWithJsonString(String.format(req, "j1")); // the device already talks: 409 from the talker
		assertEquals(List.of("LCOpenSDKTalkStart", "409/3", "LCOpenSDKNetSDKFailed", "-1/3"), outcome());
		talk().playTalkWithJsonString(String.format(req, "unknown"));
		assertEquals(List.of("LCOpenSDKTalkStart", "404/99"), outcome());
	}
}

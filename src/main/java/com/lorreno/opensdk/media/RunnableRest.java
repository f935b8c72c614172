/*
 * Runs cloud work on named single-thread queues and lets a running task notice that newer work
 * reached its queue. addTask gives each task a number, records it as its queue's latest and hands
 * the task to that queue's executor; getBreakPoint compares a task's number with that record. The
 * look-ups all go through ask, which overwrites mErrorCode on the task, so read it right after the
 * call that set it.
 */
package com.lorreno.opensdk.media;

import com.lorreno.cloud.Cloud;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

// A task on a named queue: each queue runs its tasks one after another, off the caller's thread.
// The look-ups ask the cloud and leave its code in mErrorCode ("0" on success).
public abstract class RunnableRest {
	private static final Map<String, ExecutorService> sQueues = new HashMap<>();
	private static final Map<String, Long> sLast = new HashMap<>();
	/**
	 * One counter serves every queue, so numbers rise strictly yet skip on any one queue, e.g. 3
	 * and 5 on "Talk" when 4 went elsewhere.
	 */
	private static long sSessions;
	private String mQueue;
	protected String mErrorCode = "0";

	public abstract void run(long sessionId);

	// type and n are taken as the callers give them; they do not change the order.
	public static void addTask(RunnableRest task, String queueName, int type, int n) {
		synchronized (sQueues) {
			long id = ++sSessions;
			task.mQueue = queueName;
			sLast.put(queueName, id);
			// Executing inside the lock keeps each queue's run order equal to its number order;
			// daemon threads named after the queue never hold the JVM open.
			sQueues.computeIfAbsent(queueName, q -> Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, q);
				t.setDaemon(true);
				return t;
			})).execute(() -> task.run(id));
		}
	}

	// True once a later task has been queued on this session's queue.
	protected boolean getBreakPoint(long sessionId) {
		synchronized (sQueues) {
			return sLast.get(mQueue) > sessionId;
		}
	}

	private JSONObject ask(String what, String token, String deviceID, String cgiPrefix) {
		try {
			JSONObject a = new JSONObject(Cloud.ask(what, token, deviceID, cgiPrefix));
			mErrorCode = a.getString("code");
			return "0".equals(mErrorCode) ? a : null;
		} catch (Exception e) {
			mErrorCode = "-1";
			return null;
		}
	}

	protected Device getDeviceStatus(String token, String deviceID) {
		JSONObject a = ask("status", token, deviceID, null);
		return a == null ? null : new Device(a);
	}

	protected String getEasy4ipP2PPlayAddress(String token, String deviceID, Device dev) {
		JSONObject a = ask("p2p", token, deviceID, null);
		return a == null ? null : a.optString("address");
	}

	// 0 when the device gave no handle.
	protected long getNetsdk(String token, String deviceID, int mode) {
		JSONObject a = ask("netsdk", token, deviceID, null);
		// A failed ask also gives 0; mErrorCode tells the two cases apart.
		return a == null ? 0 : a.optLong("netsdk");
	}

	protected String getPlayAddress(String cgiPrefix, String token, String deviceID) {
		JSONObject a = ask("talk", token, deviceID, cgiPrefix);
		return a == null ? null : a.optString("handle", null);
	}
}

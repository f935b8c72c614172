// Stand-in for the cloud platform: the devices of each account token, and its JSON answers.
package com.lorreno.cloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Cloud {
	public static volatile CountDownLatch hold; // while set, answers wait for it (5 s at most)
	private static final Map<String, Map<String, JSONObject>> sAccounts = new ConcurrentHashMap<>();
	private static final Map<String, String> sHandles = new ConcurrentHashMap<>(); // -> "token/id"
	private static final Map<String, JSONObject> sTalks = new ConcurrentHashMap<>(); // "token/id" -> talker config

	// A device is kept as its device-status answer.
	public static void addDevice(String token, String id, int platForm, boolean easy4ip, boolean encrypt,
			int encryptMode, String userName, String password, boolean online) {
		sAccounts.computeIfAbsent(token, t -> new ConcurrentHashMap<>()).put(id, put(new JSONObject(),
				"code", "0", "deviceId", id, "platForm", platForm, "easy4ip", easy4ip, "encrypt", encrypt,
				"encryptMode", encryptMode, "userName", userName, "password", password, "online", online));
	}

	// what: "status", "p2p", "netsdk" (needs the device login, else 403) or "talk" (cgi null: by
	// the encryption). 401: unknown token, 404: unknown device, 503: offline.
	public static String ask(String what, String token, String id, String cgi) throws InterruptedException {
		CountDownLatch h = hold;
		if (h != null) h.await(5, TimeUnit.SECONDS);
		Map<String, JSONObject> acc = token == null ? null : sAccounts.get(token);
		JSONObject d = acc == null || id == null ? null : acc.get(id);
		String code = acc == null ? "401" : d == null ? "404" : d.optBoolean("online") ? "0" : "503";
		JSONObject a = put(new JSONObject(), "code", code);
		String dev = token + "/" + id;
		if (code.equals("0")) switch (what) {
		case "status":
			return d.toString();
		case "p2p":
			put(a, "address", "p2p://" + id);
			break;
		case "netsdk":
			boolean login = !d.optString("userName").isEmpty() && !d.optString("password").isEmpty();
			put(a, "code", login ? "0" : "403", "netsdk", login ? Long.valueOf(issue("", dev)) : null);
			break;
		default:
			put(a, "handle", issue((cgi != null ? cgi : d.optBoolean("encrypt") ? "/talk/encrypt" : "/talk")
					+ "/" + id + "#", dev));
		}
		return a.toString();
	}

	// BusinessManager.prepare: the request's parameters with a talk handle, else its code, type 99.
	public static String prepare(String json) {
		JSONObject a;
		try {
			JSONObject r = new JSONObject(json);
			String c = r.getString("className");
			JSONObject p = r.getJSONObject(c);
			a = new JSONObject(ask("talk", p.optString("token", null), p.optString("deviceId", null), null));
			if (a.getString("code").equals("0")) {
				return put(p, "code", "0", "handle", a.get("handle"), "className", c).toString();
			}
		} catch (Exception e) {
			a = put(new JSONObject(), "code", "-1");
		}
		return put(a, "type", 99).toString();
	}

	// A talker reaches a device by a handle issued here (else 404), one talk at a time (else 409).
	public static String connect(String handle, JSONObject config) {
		String dev = sHandles.get(handle);
		return dev == null ? "404" : sTalks.putIfAbsent(dev, config) == null ? "0" : "409";
	}

	public static void release(String handle, JSONObject config) {
		sTalks.remove(sHandles.get(handle), config);
	}

	// The config of the talker talking to the device, or null.
	public static JSONObject talk(String token, String id) {
		return sTalks.get(token + "/" + id);
	}

	private static synchronized String issue(String prefix, String dev) {
		String h = prefix + (sHandles.size() + 1);
		sHandles.put(h, dev);
		return h;
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}

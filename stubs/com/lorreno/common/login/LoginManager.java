// Stand-in for the SDK's login manager: keeps the session info it is told, by token.
package com.lorreno.common.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
	private static final LoginManager sInstance = new LoginManager();
	private final Map<String, String> mSessions = new ConcurrentHashMap<>();

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void setSessionInfo(int eventType, String token, int errorCode, String requestId, String description) {
		mSessions.put(token, eventType + "," + errorCode + "," + requestId + "," + description);
	}

	// "eventType,errorCode,requestId,description" last told for token.
	public String getSessionInfo(String token) {
		return mSessions.get(token);
	}
}

// Stand-in for the Facebook SDK's session (sign-in service, not reachable here): a session opens when the
// login is started and tells its state to the callback of the screen's UiLifecycleHelper.
package com.facebook;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static Session s_Active;
	SessionState m_State = SessionState.CREATED;
	StatusCallback m_Callback;

	public static Session getActiveSession() {
		return s_Active;
	}

	public boolean isOpened() {
		return m_State == SessionState.OPENED;
	}

	/** opens the active session, as the service does once the user has signed in */
	public static void openActiveSession() {
		// The SDK's version takes an activity and a callback and shows sign-in first; this one
		// opens at once.
		Session session = s_Active != null ? s_Active : new Session();
		s_Active = session;
		session.m_State = SessionState.OPENED;
		if (session.m_Callback != null) session.m_Callback.call(session, session.m_State, null);
	}
}

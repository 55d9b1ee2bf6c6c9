// Stand-in for the iFlytek speech SDK (a speech service that can't be had here): the signed-in
// user. There is no account service behind it: login only leaves the Unlogin state.
package com.iflytek.speech;

import android.content.Context;

public class SpeechUser {
	public enum Login_State {
		Unlogin, Logined
	}

	private static SpeechUser user;
	private Login_State loginState = Login_State.Unlogin;

	public static synchronized SpeechUser getUser() {
		if (user == null) {
			user = new SpeechUser();
		}
		return user;
	}

	/**
	 * Ignores the listener; the SDK's login calls its onEnd when done.
	 */
	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
		loginState = Login_State.Logined;
	}

	public Login_State getLoginState() {
		return loginState;
	}
}

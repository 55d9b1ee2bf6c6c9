// Stand-in for the iFlytek speech SDK (a speech service that can't be had here): the listener of
// uploads and logins.
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onEnd(SpeechError error);

	void onData(byte[] data);
}

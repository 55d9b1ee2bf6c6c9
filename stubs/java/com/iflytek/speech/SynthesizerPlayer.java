// Stand-in for the iFlytek speech synthesiser (a speech service that can't be had here): speaks
// nothing, but keeps every text it was asked to speak in spokenTexts.
package com.iflytek.speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SynthesizerPlayer {
	public static final List<String> spokenTexts = Collections.synchronizedList(new ArrayList<String>());

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String appid) {
		return new SynthesizerPlayer();
	}

	/**
	 * Empty, like the setters below; the SDK applies them to speech.
	 */
	public void setVoiceName(String voiceName) {
	}

	public void setVolume(int volume) {
	}

	public void setSpeed(int speed) {
	}

	public void setBackgroundSound(String backgroundSound) {
	}

	public void playText(String text, String params, SpeechListener listener) {
		spokenTexts.add(text);
	}
}

// Stand-in for the iFlytek speech SDK (a speech service that can't be had here): recording settings.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate16k
	}
}

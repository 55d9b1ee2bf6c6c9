// Stand-in for the iFlytek speech SDK (a speech service that can't be had here): an error report.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}

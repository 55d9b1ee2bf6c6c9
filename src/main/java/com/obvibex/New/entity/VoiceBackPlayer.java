/*
 * Wraps a SynthesizerPlayer from the speech SDK: the setters forward voice, volume, speed and
 * background sound to it, and each playVoice call speaks its text on a newly started thread.
 */
package com.obvibex.New.entity;

import android.content.Context;

import com.iflytek.speech.SynthesizerPlayer;

public class VoiceBackPlayer {
	private SynthesizerPlayer player;
	private String appid;
	private Context context;

	public VoiceBackPlayer(String appid,Context context) {
		this.appid = appid;
		this.context = context;
		player = SynthesizerPlayer.createSynthesizerPlayer(context, appid);
	}

	public void setVoiceName(String voiceName) {
		player.setVoiceName(voiceName);
	}

	public void setVolume(int volume) {
		player.setVolume(volume);
	}

	public void setVoiceSpeed(int voiceSpeed) {
		player.setSpeed(voiceSpeed);
	}

	public void setBackgroundSound(String backgroundSound) {
		player.setBackgroundSound(backgroundSound);
	}

	/**
	 * Replaces the player with one built for the new appid; settings applied to the old player are
	 * not reapplied to the new one.
	 */
	public void setAppid(String appid) {
		this.appid = appid;
		recreatePlayer();
	}

	/**
	 * The lock covers only starting the thread; playback itself runs outside it.
	 */
	public synchronized void playVoice(String msg) {
		new PlayVoiceThread(msg).start();
	}

	class PlayVoiceThread extends Thread{
		private String playMsg;
		public PlayVoiceThread(String msg){
			playMsg = msg;
		}
		@Override
		public void run() {
			player.playText(playMsg, null, null);
			super.run();
		}
	}
	private void recreatePlayer() {
		player = SynthesizerPlayer.createSynthesizerPlayer(context, appid);
	}

	/**
	 * Applies all four settings to the current player without recreating it.
	 */
	public void reInitPlayer(String music, int volume, int speed , String voiceRole) {
		player.setVoiceName(voiceRole);
		player.setVolume(volume);
		player.setBackgroundSound(music);
		player.setSpeed(speed);
	}
}

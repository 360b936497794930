package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the VoIP SDK's audio device, which this source does not hold: it only switches
 * the AudioManager between call mode and normal mode; it carries no audio.
 */
public class AudioController {
	private final AudioManager audioManager;

	public AudioController(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stop() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}

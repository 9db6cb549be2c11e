package com.zenrono.reader.sound;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Loads sound effects from the app's assets into a SoundPool on the music stream, which the
 * activity's volume keys then control.
 */
public class AndroidAudio {
	private final Activity activity;
	private final SoundPool soundPool;

	public AndroidAudio(Activity activity) {
		this.activity = activity;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * @param fileName path under assets, e.g. sounds/right_answer.mp3
	 */
	public Sound newSound(String fileName) {
		try {
			AssetFileDescriptor descriptor = activity.getAssets().openFd(fileName);
			int soundId = soundPool.load(descriptor, 1);
			descriptor.close();
			return new AndroidSound(soundPool, soundId);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}

	private static class AndroidSound implements Sound {
		private final SoundPool soundPool;
		private final int soundId;

		AndroidSound(SoundPool soundPool, int soundId) {
			this.soundPool = soundPool;
			this.soundId = soundId;
		}

		@Override
		public void play(float volume) {
			soundPool.play(soundId, volume, volume, 0, 0, 1);
		}
	}
}

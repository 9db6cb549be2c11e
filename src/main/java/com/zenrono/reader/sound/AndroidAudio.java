/*
 * Turns an asset path into something playable: newSound makes sure a cached copy of the asset
 * exists, passes that file's path to the one SoundPool shared by every sound of this object, and
 * wraps the id the pool returns in an AndroidSound that plays through the same pool.
 */
package com.zenrono.reader.sound;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads sound effects from the app's assets into a SoundPool on the music stream, which the
 * activity's volume keys then control. Each asset is copied once to the cache folder and loaded
 * from there.
 */
public class AndroidAudio {
	private final Activity activity;
	private final SoundPool soundPool;

	public AndroidAudio(Activity activity) {
		this.activity = activity;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// At most 20 sounds can play at the same time in this pool.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * @param fileName path under assets, e.g. sounds/right_answer.mp3
	 */
	public Sound newSound(String fileName) {
		File file = new File(activity.getCacheDir(), fileName);
		try {
			// A copy already in the cache is reused as it is, so a changed asset is picked up only
			// after the cache is cleared.
			if (!file.exists()) {
				// Asset paths may hold folders, such as sounds/, which must exist in the cache
				// before the file can be created.
				file.getParentFile().mkdirs();
				InputStream in = activity.getAssets().open(fileName);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) > 0;) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
		// SoundPool loads in the background, so a play called straight after this may stay silent
		// until loading has finished.
		return new AndroidSound(soundPool, soundPool.load(file.getPath(), 1));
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
			// Same volume on the left and right, priority 0, no loop, normal rate 1.
			soundPool.play(soundId, volume, volume, 0, 0, 1);
		}
	}
}

package com.zenrono.reader.sound;

/**
 * A short sound effect loaded once and played on demand.
 */
public interface Sound {
	/**
	 * @param volume from 0 (silent) to 1 (full)
	 */
	void play(float volume);
}

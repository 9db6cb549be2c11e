/*
 * Shared static slots, each null until a screen assigns it; playing one earlier throws a
 * NullPointerException.
 */
package com.zenrono.reader.sound;

/**
 * The quiz screens' sound effects. A screen fills them through AndroidAudio.newSound before the
 * first answer; later screens reuse whatever was loaded last.
 */
public class SoundAssets {
	public static Sound lessonComplete;
	public static Sound lessonFailed;
	public static Sound correctAnswer;
	public static Sound wrongAnswer;
}

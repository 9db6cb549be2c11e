/*
 * Maps a question's favourite flag to and from its stored integer code.
 */
package com.zenrono.flashlib.data;

/**
 * Question fav or not status
 *
 */
public enum QUES_FAV {
	FALSE(0),
	TRUE(1);
	
	private int code;
	private QUES_FAV(int c) {
		this.code = c;
	}

	public int getCode() {
		return code;
	}
	/**
	 * Unmatched codes, such as 2 or -1, fall back to FALSE.
	 */
	public static QUES_FAV getValue(int code) {
		for (QUES_FAV s2: QUES_FAV.values()) {
			if(s2.getCode() == code) {
				return s2;
			} 
		}
		return QUES_FAV.FALSE;
	}
}

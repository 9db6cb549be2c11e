/*
 * Adds the note fields to the base holder. The no-argument constructor fixes the type, so this
 * class can never build a note of another type.
 */
package com.zenrono.commonlibrary.jsonwrite;

/**
 * A note write object; its type is fixed to NOTES. A text note carries its text, an audio note
 * the path of its recording.
 */
public class NotesJSONWriteObject extends JSONWriteObject {
	private String audioFile;
	/**
	 * Kept as a string; nothing here ties its value to whether text or audioFile is set.
	 */
	private String noteType;
	private String text;
	private String title;

	public NotesJSONWriteObject() {
		super(OBJECT_TYPE.NOTES);
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

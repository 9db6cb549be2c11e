/*
 * A mutable holder whose type is fixed at construction and whose other fields are set one by one.
 * Subclasses pass their own type to the constructor.
 */
package com.zenrono.commonlibrary.jsonwrite;

/**
 * One user object (a highlight or a note) as it is written to the sync file: its place on the
 * page (origin x, y and size w, h), the 0-based page, its unique id and the server user id.
 */
public class JSONWriteObject {
	/**
	 * Final, so a write object never changes type after it is created.
	 */
	private final OBJECT_TYPE type;
	/**
	 * These floats stay 0 until set, as do page_id and globalUniqueId.
	 */
	private float x, y, w, h;
	private int page_id;
	/**
	 * A long, so ids beyond the int range fit.
	 */
	private long globalUniqueId;
	private String user_id;

	/**
	 * There is no null check here, so a null type is kept as given.
	 */
	public JSONWriteObject(OBJECT_TYPE type) {
		this.type = type;
	}

	public OBJECT_TYPE getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getW() {
		return w;
	}

	public void setW(float w) {
		this.w = w;
	}

	public float getH() {
		return h;
	}

	public void setH(float h) {
		this.h = h;
	}

	public int getPage_id() {
		return page_id;
	}

	public void setPage_id(int page_id) {
		this.page_id = page_id;
	}

	public long getGlobalUniqueId() {
		return globalUniqueId;
	}

	public void setGlobalUniqueId(long globalUniqueId) {
		this.globalUniqueId = globalUniqueId;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}

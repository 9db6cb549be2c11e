/*
 * Records each moveTo, lineTo and quadTo call as a float array before passing it on to Path, so a
 * stroke can go through Java serialization. readObject restores the recorded list and replays it
 * on a freshly constructed Path. reset clears the record together with the path, which keeps the
 * two in step. Only these three calls are recorded, so only they come back after reading.
 */
package com.brinolix.customs;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A pen stroke that can be stored: android.graphics.Path is not Serializable, so the drawing
 * calls are recorded and replayed when the path is read back (PenDAO keeps it as a serialized
 * string).
 */
public class CustomPath extends Path implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MOVE = 0;
	private static final int LINE = 1;
	private static final int QUAD = 2;

	/**
	 * Each entry is {type, x1, y1[, x2, y2]}.
	 */
	private ArrayList<float[]> actions = new ArrayList<float[]>();

	@Override
	public void moveTo(float x, float y) {
		// The type code is stored as a float in the same array and cast back to int on replay.
		actions.add(new float[] { MOVE, x, y });
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		actions.add(new float[] { LINE, x, y });
		super.lineTo(x, y);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		actions.add(new float[] { QUAD, x1, y1, x2, y2 });
		super.quadTo(x1, y1, x2, y2);
	}

	@Override
	public void reset() {
		actions.clear();
		super.reset();
	}

	/**
	 * Path is not Serializable, so its no-argument constructor runs on reading and the path starts
	 * empty. The replay calls super directly so that the restored list is not appended to a second
	 * time.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (float[] action : actions) {
			switch ((int) action[0]) {
			case MOVE:
				super.moveTo(action[1], action[2]);
				break;
			case LINE:
				super.lineTo(action[1], action[2]);
				break;
			case QUAD:
				super.quadTo(action[1], action[2], action[3], action[4]);
				break;
			}
		}
	}
}

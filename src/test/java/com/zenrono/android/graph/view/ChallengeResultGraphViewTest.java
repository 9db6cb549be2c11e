/*
 * Checks that ChallengeResultGraphView, after init, keeps for each of two lines the measured
 * length of that line's own path. The lengths are read from the view's private fields by
 * reflection and compared with a PathMeasure of the same LineTO path.
 */
package com.zenrono.android.graph.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PathMeasure;

import com.zenrono.android.starterkit.to.LineTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChallengeResultGraphViewTest {

	/**
	 * Builds a red line whose five answers are all right or all wrong, so the two lines in the
	 * test differ only in correctness.
	 */
	private static LineTO line(Application context, boolean correct) {
		LineTO lineTO = new LineTO(context);
		lineTO.setColor(Color.RED);
		lineTO.setIsCorrect(new boolean[] { correct, correct, correct, correct, correct });
		return lineTO;
	}

	/**
	 * Reads a private float field by name; getDeclaredField throws NoSuchFieldException if the
	 * field is renamed, which fails the test.
	 */
	private static float field(ChallengeResultGraphView view, String name) throws Exception {
		Field field = ChallengeResultGraphView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getFloat(view);
	}

	/** Each player's circle is revealed along the length of that player's own line. */
	@Test
	public void eachCircleIsMeasuredOnItsOwnLine() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		ArrayList<LineTO> lineList = new ArrayList<LineTO>();
		lineList.add(line(context, false));
		lineList.add(line(context, true));
		ChallengeResultGraphView view = new ChallengeResultGraphView(context, lineList, 1000);
		view.init(null);
		// The expected lengths are measured with forceClosed false on the paths as they stand
		// after init. Each must match its own circle field within 0.01, so swapping the two lines'
		// lengths fails.
		float flat = new PathMeasure(lineList.get(0).getLinePath(), false).getLength();
		float rising = new PathMeasure(lineList.get(1).getLinePath(), false).getLength();
		assertEquals(flat, field(view, "circlePath1MeasureLength"), 0.01f);
		assertEquals(rising, field(view, "circlePath2MeasureLength"), 0.01f);
	}
}

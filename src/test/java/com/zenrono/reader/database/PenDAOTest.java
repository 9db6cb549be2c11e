/*
 * Round-trips a pen stroke through PenDAO: a CustomPath is stored with its book id and page, read
 * back for that page, and its bounds compared with the original. The same book's other pages get
 * nothing back.
 */
package com.zenrono.reader.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.RectF;

import com.brinolix.customs.CustomPath;
import com.zenrono.commonlibrary.page.data.Pen;

@RunWith(RobolectricTestRunner.class)
public class PenDAOTest {

	@Test
	public void aPenStrokeIsStoredAsAStringAndReadBackAsThePath() {
		CustomPath path = new CustomPath();
		path.moveTo(10, 20);
		path.lineTo(110, 70);
		Pen pen = new Pen();
		pen.setBookId("b1");
		pen.setPageNo(3);
		pen.setPenPath(path);
		PenDAO dao = new PenDAO(RuntimeEnvironment.getApplication());
		dao.insert(pen);

		List<Pen> pens = dao.getAllPageBookPenPaths("b1", 3);
		assertEquals(1, pens.size());
		RectF bounds = new RectF();
		// With exact bounds, a line from (10,20) to (110,70) gives left 10, top 20, right 110 and
		// bottom 70.
		pens.get(0).getPenPath().computeBounds(bounds, true);
		assertEquals(new RectF(10, 20, 110, 70), bounds);
		assertEquals(0, dao.getAllPageBookPenPaths("b1", 4).size());
	}
}

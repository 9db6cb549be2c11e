/*
 * Checks OwnedBookDAO against a real SQLite database under Robolectric. One test writes a row
 * through one DAO, closes it and reads the row back through a second DAO, with the one-learn
 * database file present on disk. The other test shows that inserting the same book id twice keeps
 * a single row, holding the newer version.
 */
package com.zenrono.reader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.zenrono.commonlibrary.book.OwnedBook;

@RunWith(RobolectricTestRunner.class)
public class OwnedBookDAOTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every call uses the same book id and only the version differs, so two inserts target the
	 * same chapter.
	 */
	private static OwnedBook book(String version) {
		OwnedBook book = new OwnedBook();
		book.setBookId("42");
		book.setBookName("Algebra");
		book.setUri("/sdcard/Android/data/pkg/42");
		book.setVersion(version);
		return book;
	}

	@Test
	public void aDownloadedChapterIsStoredInTheOneLearnDatabaseAndReadBack() {
		OwnedBookDAO dao = new OwnedBookDAO(context);
		dao.open();
		// The insert returns a positive value for the new row.
		assertTrue(dao.insert(book("1.0")) > 0);
		dao.close();
		assertTrue(context.getDatabasePath("one-learn").exists());

		OwnedBookDAO reader = new OwnedBookDAO(context);
		reader.open();
		OwnedBook stored = reader.getOwnedBookByBookId("42");
		assertNotNull(stored.getId());
		assertEquals("Algebra", stored.getBookName());
		assertEquals("/sdcard/Android/data/pkg/42", stored.getUri());
		assertEquals("1.0", stored.getVersion());
		// An unknown book id gives null, not an empty book.
		assertNull(reader.getOwnedBookByBookId("43"));
	}

	@Test
	public void aNewVersionOfTheSameChapterReplacesItsRow() {
		OwnedBookDAO dao = new OwnedBookDAO(context);
		dao.open();
		dao.insert(book("1.0"));
		dao.insert(book("2.0"));
		assertEquals(1, dao.getOwnedBooks().size());
		assertEquals("2.0", dao.getOwnedBookByBookId("42").getVersion());
	}
}

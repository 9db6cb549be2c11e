package com.zenrono.flashlib.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

@RunWith(RobolectricTestRunner.class)
public class PersistFlashDataTaskTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Writes the flash JSON in the content encoding where a chapter load finds it, and imports it. */
	private List<Question> importCards(byte[] plain) throws Exception {
		assertFalse(persist("9001", plain).exists());
		QuestionManager questions = new QuestionManager(ctx);
		questions.openQuestionDB();
		List<Question> cards = questions.getQuestionsByProject(9001, 12);
		for (int i = 0; i < cards.size(); i++) {
			cards.set(i, questions.getQuestion(cards.get(i)));
		}
		return cards;
	}

	/** Runs the import of a chapter's flash JSON; returns the JSON file. */
	private File persist(String bookId, byte[] plain) throws Exception {
		File root = new File(ctx.getFilesDir(), "books/" + bookId);
		FileUtils.setRootPathOfChapter(ctx, bookId, root.getPath() + "_1.zip");
		File json = new File(root, "json/flash/json.txt");
		json.getParentFile().mkdirs();
		byte[] coded = plain.clone();
		for (int i = 0; i < coded.length; i++) {
			coded[i] ^= 0x40;
		}
		Files.write(json.toPath(), coded);
		StoreBook book = new StoreBook();
		book.setBookID(bookId);
		new PersistFlashDataTask(ctx, root.getPath(), bookId, false, false, book, null,
				LoginLibUtils.UserSelection.TEST, false, false);
		return json;
	}

	/**
	 * The sample chapter's cards land in the questions table; a re-import replaces the project's
	 * cards, and a character split across the decoder's 100-byte reads comes through whole.
	 */
	@Test
	public void importReplacesTheProjectsCardsAndDecodesEveryCharacter() throws Exception {
		List<Question> cards = importCards(Files.readAllBytes(new File("stubs/samplecourse/9001/json/flash/json.txt").toPath()));
		assertEquals(3, cards.size());
		assertEquals("Is 7 even or odd?", cards.get(0).getQuestionStory());
		assertEquals(0, cards.get(0).getIsQuestionSeen());

		String euros = new String(new char[40]).replace("\0", "\u20ac");
		cards = importCards(("[{\"projectId\":9001,\"data\":[{\"questionId\":\"17\",\"topicId\":\"12\",\"qTemplate\":\"1\","
				+ "\"aTemplate\":\"1\",\"question\":\"" + euros + "\",\"answer\":\"40 euro signs\"}]}]")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(1, cards.size());
		assertEquals(euros, cards.get(0).getQuestionStory());
		assertEquals("40 euro signs", cards.get(0).getAnswer());
	}

	/** A flash JSON that does not parse stays, and its folder is not marked as persisted. */
	@Test
	public void aFailedImportIsNotMarkedPersisted() throws Exception {
		assertTrue(persist("9002", "not json".getBytes(StandardCharsets.UTF_8)).exists());
		assertFalse(FlashLibUtils.getLastFlashZipFile(ctx, "9002"));
	}
}

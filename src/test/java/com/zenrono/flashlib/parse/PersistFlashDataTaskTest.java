package com.zenrono.flashlib.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

@RunWith(RobolectricTestRunner.class)
public class PersistFlashDataTaskTest {

	/** The sample chapter's cards, in the content encoding, land in the questions table; a re-import replaces them. */
	@Test
	public void importReplacesTheProjectsCards() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		byte[] plain = Files.readAllBytes(new File("stubs/samplecourse/9001/json/flash/json.txt").toPath());
		StoreBook book = new StoreBook();
		book.setBookID("9001");
		File root = new File(ctx.getFilesDir(), "books/9001");
		FileUtils.setRootPathOfChapter(ctx, "9001", root.getPath() + "_1.zip");
		for (int run = 0; run < 2; run++) {
			File json = new File(root, "json/flash/json.txt");
			json.getParentFile().mkdirs();
			byte[] coded = plain.clone();
			for (int i = 0; i < coded.length; i++) {
				coded[i] ^= 0x40;
			}
			Files.write(json.toPath(), coded);
			new PersistFlashDataTask(ctx, root.getPath(), "9001", false, false, book, null,
					LoginLibUtils.UserSelection.TEST, false, false);
			assertFalse(json.exists());
			QuestionManager questions = new QuestionManager(ctx);
			questions.openQuestionDB();
			assertEquals(3, questions.getQuestionsByProject(9001, 12).size());
			assertEquals("Is 7 even or odd?", questions.getQuestion(questions.getQuestionsByProject(9001, 12).get(0)).getQuestionStory());
			questions.closeQuestionDB();
		}
	}
}

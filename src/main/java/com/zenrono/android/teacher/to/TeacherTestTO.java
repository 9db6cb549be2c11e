/*
 * Serializable so one screen can pass it to another as an Intent extra, as
 * TeacherTestResultActivity reads it. Holds the test's counts and texts plus a TEST_STATUS that
 * starts as CREATED, and the enum maps the server's integer codes 0, 1 and 2 to states and back.
 */
package com.zenrono.android.teacher.to;

import java.io.Serializable;

/**
 * A test a teacher made for a group (teacher/getTestList): its questions, marks and chapters, and
 * whether it has been pushed to the students yet.
 */
public class TeacherTestTO implements Serializable {
	/**
	 * Codes must stay unique, because getValue returns the first constant whose code matches.
	 */
	public enum TEST_STATUS {
		CREATED(0), PUSHING(1), PUSHED(2);

		private int code;

		private TEST_STATUS(int code) {
			this.code = code;
		}

		/**
		 * Unknown codes map to CREATED, so such a test can still be pushed.
		 */
		public static TEST_STATUS getValue(int code) {
			// A linear scan over the three constants; for example, 2 gives PUSHED, while 5 matches
			// none and falls through to CREATED.
			for (TEST_STATUS status : TEST_STATUS.values()) {
				if (status.getCode() == code) return status;
			}
			return TEST_STATUS.CREATED;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Fixed so that an instance serialized earlier still reads back after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;
	private int testId;
	private int questionCount;
	private int totalMarks;
	private String testName;
	private String testDescription;
	private String chapters;
	/**
	 * Defaults to CREATED, so a test built without a status counts as not yet pushed.
	 */
	private TEST_STATUS status = TEST_STATUS.CREATED;

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public int getTotalMarks() {
		return totalMarks;
	}

	public void setTotalMarks(int totalMarks) {
		this.totalMarks = totalMarks;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestDescription() {
		return testDescription;
	}

	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}

	public String getChapters() {
		return chapters;
	}

	public void setChapters(String chapters) {
		this.chapters = chapters;
	}

	public TEST_STATUS getStatus() {
		return status;
	}

	public void setStatus(TEST_STATUS status) {
		this.status = status;
	}
}

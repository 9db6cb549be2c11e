/*
 * Mutable bean for one student's row: TeacherTestResultActivity shows rollNo, name, marks over
 * totalMarks, and uses color as the text colour. isAttempted alone decides whether marks appear,
 * so an unattempted student's marks are never displayed.
 */
package com.zenrono.android.teacher.to;

/**
 * One student's line in a teacher test's results (teacher/checkTestDetails).
 */
public class TestStudentTO {
	private int testId;
	private int userId;
	private int marks;
	private int totalMarks;
	/**
	 * A color string that the result list passes to Color.parseColor; a value that doesn't parse
	 * shows as dark gray.
	 */
	private String color;
	private String rollNo;
	private String name;
	private String profilePic;
	/**
	 * Reads false until set, so a row without this flag shows "Not attempted".
	 */
	private boolean attempted;

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getMarks() {
		return marks;
	}

	public void setMarks(int marks) {
		this.marks = marks;
	}

	public int getTotalMarks() {
		return totalMarks;
	}

	public void setTotalMarks(int totalMarks) {
		this.totalMarks = totalMarks;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getRollNo() {
		return rollNo;
	}

	public void setRollNo(String rollNo) {
		this.rollNo = rollNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public boolean isAttempted() {
		return attempted;
	}

	public void setAttempted(boolean attempted) {
		this.attempted = attempted;
	}
}

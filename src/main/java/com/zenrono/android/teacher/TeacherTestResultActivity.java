/*
 * Shows one teacher test's per-student results in a list. onCreate reads the TeacherTestTO extra
 * and calls loadStudents, which clears the shared studentList and hands it to
 * GetTestStudentListTask to fill. On success a StudentAdapter is built over that same list; on
 * failure a tap-to-retry view appears. The list object is final and reused across retries, so the
 * task and the adapter always work on the same instance.
 */
package com.zenrono.android.teacher;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.android.teacher.process.GetTestStudentListTask;
import com.zenrono.android.teacher.to.TeacherTestTO;
import com.zenrono.android.teacher.to.TestStudentTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

/**
 * A pushed teacher test's results: every student of the group with roll number, name and marks
 * out of the total, or "Not attempted", marked in the colour the server gives.
 */
public class TeacherTestResultActivity extends Activity {

	private TeacherTestTO teacherTestTO;
	private final ArrayList<TestStudentTO> studentList = new ArrayList<TestStudentTO>();
	private View loadingBar;
	private TextView emptyTxtView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_test_result_layout);
		// Requires a TeacherTestTO under "teacherTestTO"; the test name and the task's query both
		// come from it.
		teacherTestTO = (TeacherTestTO) getIntent().getExtras().getSerializable("teacherTestTO");
		((TextView) findViewById(R.id.testName)).setText(teacherTestTO.getTestName());
		loadingBar = findViewById(R.id.testDeatailLoadingBar);
		emptyTxtView = (TextView) findViewById(R.id.noStudentTxtView);
		// The empty view also serves as the retry control, matching the failure toast's "Tap to
		// retry".
		emptyTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStudents();
			}
		});
		loadStudents();
	}

	private void loadStudents() {
		loadingBar.setVisibility(View.VISIBLE);
		emptyTxtView.setVisibility(View.GONE);
		// Cleared before each run so a retry doesn't append to rows from an earlier attempt; the
		// task fills this same list.
		studentList.clear();
		GetTestStudentListTask task = new GetTestStudentListTask(this, studentList,
				new GetTestStudentListTask.GetTestStudentListTaskListener() {
					@Override
					public void onPostSuccess() {
						loadingBar.setVisibility(View.GONE);
						((ListView) findViewById(R.id.studentList)).setAdapter(new StudentAdapter());
					}

					@Override
					public void onPostFailed() {
						loadingBar.setVisibility(View.GONE);
						emptyTxtView.setVisibility(View.VISIBLE);
						LoginLibUtils.showToastInCenter(TeacherTestResultActivity.this, "Unable to get results. Tap to retry.");
					}
				}, teacherTestTO);
		// From API 11 plain execute runs tasks one at a time on a serial executor, so the thread
		// pool keeps this load from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Adapts studentList directly, so it shows whatever the task put there; it is only created
	 * after a successful load.
	 */
	private class StudentAdapter extends ArrayAdapter<TestStudentTO> {

		StudentAdapter() {
			super(TeacherTestResultActivity.this, R.layout.teacher_test_student_row, studentList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one and inflates only when none is
			// given.
			View row = convertView != null ? convertView
					: View.inflate(TeacherTestResultActivity.this, R.layout.teacher_test_student_row, null);
			TestStudentTO student = getItem(position);
			((TextView) row.findViewById(R.id.rollNoTxt)).setText(student.getRollNo());
			((TextView) row.findViewById(R.id.studentNameTxt)).setText(student.getName());
			TextView marksTxt = (TextView) row.findViewById(R.id.marksTxt);
			// For example, marks 7 and total 10 give "7/10"; an unattempted student shows the text
			// whatever marks holds.
			marksTxt.setText(student.isAttempted() ? student.getMarks() + "/" + student.getTotalMarks() : "Not attempted");
			// Color.parseColor throws on a malformed or unknown color string and on null, so any
			// such value falls back to dark gray instead of breaking the row.
			try {
				marksTxt.setTextColor(Color.parseColor(student.getColor()));
			} catch (RuntimeException e) {
				marksTxt.setTextColor(Color.DKGRAY);
			}
			return row;
		}
	}
}

/*
 * Shows a popup with one test's name, question count, total marks and its chapters as wrapping "#"
 * tags, plus one action button. The button follows the status on the shared TeacherTestTO. A
 * created test is pushed through PushTestTask, and its callbacks set the status to PUSHED or back
 * to CREATED and relabel the button. A pushed test dismisses the popup and opens
 * TeacherTestResultActivity. The static helpers keep a per-test pushed flag in private
 * SharedPreferences.
 */
package com.zenrono.android.teacher.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.something.R;
import com.zenrono.android.customview.CustomTextViewRobotoRegular;
import com.zenrono.android.teacher.TeacherTestResultActivity;
import com.zenrono.android.teacher.process.PushTestTask;
import com.zenrono.android.teacher.to.TeacherTestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

public class TeacherTestDetailPopup  extends  GeneralPopup{

    /**
     * Popup size passed to setPopupWidthAndHeight; the width also sets the tag-wrapping budget.
     */
    int popupWidth = 700;
    int popupHeight= 800;

    private TeacherTestTO teacherTestTO;
    /**
     * Pixel width tags may fill per row: popup width times scaleX, minus a sixteen_dp margin on
     * each side. For example, 700 * 1.0 - 2 * 32 = 636 if sixteen_dp resolves to 32px.
     */
    private int availableWidth;
    /**
     * Kept as a field so the push callbacks, which run later, can relabel this same button.
     */
    private TextView pushTestButton;

    public TeacherTestDetailPopup(Context activityContext, TeacherTestTO teacherTestTO){
        super(activityContext);
        this.teacherTestTO = teacherTestTO;
        availableWidth = (int) ((popupWidth * scaleX) - (2 * activityContext.getResources().getDimension(R.dimen.sixteen_dp)));
        setPopupWidthAndHeight(popupWidth, popupHeight);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @Override
    protected ViewGroup createView() {

        View view = View.inflate(context, com.zenrono.android.coursestore.R.layout.teacher_test_detail_layout, null);

        TextView testName = (TextView) view.findViewById(com.zenrono.android.coursestore.R.id.testName);
        testName.setText(teacherTestTO.getTestName());

        TextView testQuestionTxt = (TextView) view.findViewById(com.zenrono.android.coursestore.R.id.testQuestionCountTxt);
        TextView testMarksCountTxt = (TextView) view.findViewById(com.zenrono.android.coursestore.R.id.testMarksCountTxt);

        RelativeLayout layout = (RelativeLayout) view.findViewById(com.zenrono.android.coursestore.R.id.tagTxtLayout);


        // Each comma-separated chapter becomes a "#name" tag, so "Algebra,Geometry" gives two
        // tags. An empty string still yields one "#" tag, because split returns one empty element.
        String[] split = teacherTestTO.getChapters().split(",");
        int widthAvailableInCurrentRow = availableWidth;
        int cellWidth;
        // Id of the first tag in the current row; later tags in the row align their top to it.
        int rowStartId = 1;
        for(int i=0; i<split.length; ++i){
            CustomTextViewRobotoRegular textView = new
                    CustomTextViewRobotoRegular(context);
            textView.setText("#"+split[i]);
            // Ids start at 1, so tag i has id i+1 and the previous tag is always id i, which the
            // rules below refer to.
            textView.setId(i+1);
            textView.setPadding(10, 4, 10, 4);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            textView.setBackgroundResource(com.zenrono.android.coursestore.R.drawable.test_tag_background);
            textView.setLayoutParams(lp);

            if(i == 0){
                cellWidth = LoginLibUtils.measureCellWidth(context, textView);
                widthAvailableInCurrentRow = availableWidth - cellWidth;
                layout.addView(textView);
            }else{
                cellWidth = LoginLibUtils.measureCellWidth(context, textView);
                layout.addView(textView);

                // Wraps when the remaining width can't hold this tag plus its eight_dp gap. With
                // 636 available and a 16px gap, a 100px tag leaves 536. A 120px tag then fits and
                // leaves 400. A following 420px tag needs 436, so it starts a new row and leaves
                // 216.
                if(widthAvailableInCurrentRow < (cellWidth + (int) context.getResources().getDimension(R.dimen.eight_dp))){
                    //add new row
                    lp.addRule(RelativeLayout.BELOW, i);
                    rowStartId = i + 1;
                    widthAvailableInCurrentRow = availableWidth - cellWidth;
                    textView.setLayoutParams(lp);
                }else{
                    //add to this row
                    lp.leftMargin = (int) context.getResources().getDimension(R.dimen.eight_dp);
                    lp.addRule(RelativeLayout.RIGHT_OF, i);
                    // Aligning to the row's first tag keeps the whole row on one top line, since
                    // each tag is only placed right of its neighbour.
                    lp.addRule(RelativeLayout.ALIGN_TOP, rowStartId);
                    widthAvailableInCurrentRow = widthAvailableInCurrentRow - cellWidth - (int) context.getResources().getDimension(R.dimen.eight_dp);
                    textView.setLayoutParams(lp);

                }

            }


        }

        // Prefixing "" turns the ints into text; an int passed straight to setText would be read
        // as a string resource id.
        testQuestionTxt.setText("" + teacherTestTO.getQuestionCount());
        testMarksCountTxt.setText("" + teacherTestTO.getTotalMarks());

        setButtonView(view);

        return (ViewGroup) view;
    }

    /**
     * Reads the flag stored under "testPushed_" plus the test id; a test never recorded returns
     * false.
     */
    public static boolean getTestStatusPushed(Context context , int testId) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("testPushed", Context.MODE_PRIVATE);
        boolean pushed = prefs.getBoolean("testPushed_" + testId, false);
        return pushed;
    }

    /**
     * Stores true for the test id with a synchronous commit, so a following getTestStatusPushed
     * sees it.
     */
    public static void putTestStatusPushed(final Context context, boolean preference, int testId) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("testPushed", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("testPushed_"+testId, true);
        edit.commit();

    }

    private void setButtonView(View view) {
        pushTestButton = (TextView) view.findViewById(com.zenrono.android.coursestore.R.id.pushTestButton);


        if(teacherTestTO.getStatus() == TeacherTestTO.TEST_STATUS.CREATED) {
            pushTestButton.setText("Push Test");
        }else{
            pushTestButton.setText("Check Details");
        }

        pushTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(teacherTestTO.getStatus() == TeacherTestTO.TEST_STATUS.CREATED) {
                    // PushTestTask calls these from onPostExecute on the main thread, so the
                    // button can be relabelled directly.
                    PushTestTask.PushTestTaskListener pushTestTaskListener = new PushTestTask.PushTestTaskListener() {
                        @Override
                        public void onSuccess() {
                            putTestStatusPushed(context, true, teacherTestTO.getTestId());
                            teacherTestTO.setStatus(TeacherTestTO.TEST_STATUS.PUSHED);
                            pushTestButton.setText("Check Results");
                            LoginLibUtils.showToastInCenter(context, "Test Pushed.");
                        }

                        @Override
                        public void onFailure() {
                            teacherTestTO.setStatus(TeacherTestTO.TEST_STATUS.CREATED);
                            pushTestButton.setText("Push Test");
                            LoginLibUtils.showToastInCenter(context, "Some error occurred. Please try again.");
                        }
                    };
                    PushTestTask pushTestTask = new PushTestTask(context, teacherTestTO, pushTestTaskListener);
                    // The status becomes PUSHING before the task starts, so a second tap only
                    // shows the wait toast instead of pushing twice.
                    teacherTestTO.setStatus(TeacherTestTO.TEST_STATUS.PUSHING);
                    // From API 11 the task runs on the parallel thread pool, not queued behind
                    // other AsyncTasks.
                    if (Build.VERSION.SDK_INT >= 11) {
                        pushTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        pushTestTask.execute();
                    }
                    pushTestButton.setText("Pushing..");
                }else if(teacherTestTO.getStatus() == TeacherTestTO.TEST_STATUS.PUSHED){
                    dismiss();
                    startResultActivity(teacherTestTO);
                }else if(teacherTestTO.getStatus() == TeacherTestTO.TEST_STATUS.PUSHING){
                    LoginLibUtils.showToastInCenter(context, "Please wait. Test is being pushed.");
                }

            }
        });
    }


    private void startResultActivity(TeacherTestTO teacherTestTO){
        Intent intent = new Intent(context, TeacherTestResultActivity.class);
        intent.putExtra("teacherTestTO", teacherTestTO);
        context.startActivity(intent);
    }


}

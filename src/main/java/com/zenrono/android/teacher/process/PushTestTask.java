/*
 * Asks the server to push one test to the users of the current group, then reports success or
 * failure to a listener on the main thread.
 */
package com.zenrono.android.teacher.process;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.teacher.to.TeacherTestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushTestTask extends AsyncTask<Void, Integer, Void> {


    Context context;
    TeacherTestTO teacherTestTO;

    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private String response;
    private PushTestTaskListener pushTestTaskListener;
    public PushTestTask(Context context,TeacherTestTO teacherTestTO,  PushTestTaskListener listener){
        this.context = context;
        this.teacherTestTO = teacherTestTO;
        this.pushTestTaskListener = listener;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        String url = "https://teacher.example/teacherPush/teacher/pushTestToUsers";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("testId", "" + teacherTestTO.getTestId()));

        // The group id is sent under the name courseId.
        nameValuePairs.add(new BasicNameValuePair("courseId", "" + LoginLibUtils.getGroupId(context)));

        response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, -1, false, 5);


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Only a body equal to "1", ignoring case, counts as success; null or any other text, such
        // as "1 " with a trailing space, calls onFailure.
        if(response == null){
            pushTestTaskListener.onFailure();
        }else if(response.equalsIgnoreCase("1")){
            pushTestTaskListener.onSuccess();
        }else{
            pushTestTaskListener.onFailure();
        }
    }

    public interface PushTestTaskListener{
        void onSuccess();
        void onFailure();
    }
}

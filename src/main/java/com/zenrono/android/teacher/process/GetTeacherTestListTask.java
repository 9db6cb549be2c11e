/*
 * Fetches the tests for the current group on a background thread. It fills a caller-supplied list
 * with one TeacherTestTO per JSON array entry. The listener then learns on the main thread whether
 * any test arrived, which is the only signal of success.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeacherTestListTask extends AsyncTask<Void, Integer, Void> {
    Context context;
    /**
     * Owned by the caller and filled in place; pass it empty, since success is judged only by its
     * size.
     */
    private ArrayList<TeacherTestTO> testList;
    private GetTeacherListTaskCompletionListener listener;
    public GetTeacherTestListTask(Context context, ArrayList<TeacherTestTO> testList, GetTeacherListTaskCompletionListener listener){
        this.context = context;
        this.testList = testList;
        this.listener = listener;

    }

    @Override
    protected Void doInBackground(Void... voids) {

        String url = "https://teacher.example/teacherPush/teacher/getTestList";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The stored group id is the only request parameter.
        int groupId = LoginLibUtils.getGroupId(context);
        nameValuePairs.add(new BasicNameValuePair("groupId", "" + groupId));
        String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, -1, false, 5);

        parseResponse(response);
        return null;
    }


    private void parseResponse(String response){
        // no response: leave the list empty so onPostExecute reports failure
        if(response == null){
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject;

            for(int i =0; i< jsonArray.length(); ++i){
                jsonObject = jsonArray.getJSONObject(i);
                TeacherTestTO teacherTestTO = new TeacherTestTO();
                // Each entry is added before its fields are set, so keys missing from the JSON
                // keep the TO's defaults. A JSONException part-way keeps the entries parsed so
                // far, including the partly filled one, and skips the rest.
                testList.add(teacherTestTO);

                if(jsonObject.has("testId")){
                    teacherTestTO.setTestId(jsonObject.getInt("testId"));
                }
                if(jsonObject.has("testName")){
                    teacherTestTO.setTestName(jsonObject.getString("testName"));
                }
                if(jsonObject.has("testDescription")){
                    teacherTestTO.setTestDescription(jsonObject.getString("testDescription"));
                }
                if(jsonObject.has("questionCount")){
                    teacherTestTO.setQuestionCount(jsonObject.getInt("questionCount"));
                }
                if(jsonObject.has("totalMarks")){
                    teacherTestTO.setTotalMarks(jsonObject.getInt("totalMarks"));
                }
                if(jsonObject.has("chapters")){
                    teacherTestTO.setChapters(jsonObject.getString("chapters"));
                }
                if(jsonObject.has("testStatus")){
                    // The numeric status is mapped to the TEST_STATUS enum through getValue.
                    teacherTestTO.setStatus(TeacherTestTO.TEST_STATUS.getValue(jsonObject.getInt("testStatus")));
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // An empty array, a null response and a parse failure on the first entry all end in
        // onPostFailed.
        if(testList.size() > 0){
            listener.onPostSuccess();
        }else{
            listener.onPostFailed();
        }
    }

    public interface GetTeacherListTaskCompletionListener{
        void onPostSuccess();
        void onPostFailed();
    }
}

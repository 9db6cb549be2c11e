/*
 * Loads per-student results for one test on a background thread. Each entry of the JSON array
 * response becomes a TestStudentTO appended to a caller-supplied list. The TeacherTestTO's test id
 * selects the request and is copied into every student. The listener is told on the main thread
 * whether any student was parsed.
 */
package com.zenrono.android.teacher.process;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.teacher.to.TeacherTestTO;
import com.zenrono.android.teacher.to.TestStudentTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTestStudentListTask extends AsyncTask<Void, Integer, Void> {

    Context context;
    /**
     * Filled in place from the worker thread and read in onPostExecute; pass it empty, since a
     * non-empty list always reports success.
     */
    private ArrayList<TestStudentTO> studentList;
    private GetTestStudentListTaskListener listener;
    private TeacherTestTO teacherTestTO;

    public GetTestStudentListTask(Context context, ArrayList<TestStudentTO> studentList, GetTestStudentListTaskListener listener, TeacherTestTO teacherTestTO){
        this.context = context;
        this.studentList = studentList;
        this.listener = listener;
        this.teacherTestTO = teacherTestTO;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        String url = "https://teacher.example/teacherPush/teacher/checkTestDetails";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Only the test id is sent; the response is parsed on the same worker thread.
        nameValuePairs.add(new BasicNameValuePair("testId", "" + teacherTestTO.getTestId()));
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
            for(int i=0; i< jsonArray.length(); ++i){
                jsonObject = jsonArray.getJSONObject(i);
                TestStudentTO studentTO = new TestStudentTO();
                // The student is added before its fields are read, so a JSONException leaves it
                // partly filled in the list and skips every later entry.
                studentList.add(studentTO);
                // Set from the request rather than the JSON, so every student carries the id of
                // the queried test.
                studentTO.setTestId(teacherTestTO.getTestId());

                if(jsonObject.has("userId")){
                    int userId = jsonObject.getInt("userId");
                    studentTO.setUserId(userId);

                }
                if(jsonObject.has("marks")){
                    int marks = jsonObject.getInt("marks");
                    studentTO.setMarks(marks);
                }
                if(jsonObject.has("color")){
                    String color = jsonObject.getString("color");
                    studentTO.setColor(color);
                }
                if(jsonObject.has("rollNumber")){
                    String rollNumber= jsonObject.getString("rollNumber");
                    studentTO.setRollNo(rollNumber);
                }
                // Only the value 1 marks an attempt; 0 or any other number gives false, and a
                // missing key keeps the default.
                if(jsonObject.has("isAttempted")){
                    int isAttempted = jsonObject.getInt("isAttempted");
                    studentTO.setAttempted(isAttempted==1);
                }
                if(jsonObject.has("totalMarks")){
                    int totalMarks = jsonObject.getInt("totalMarks");
                    studentTO.setTotalMarks(totalMarks);
                }
                if(jsonObject.has("name")){
                    String name = jsonObject.getString("name");
                    studentTO.setName(name);
                }

                if(jsonObject.has("profilePic")){
                    String profilePic = jsonObject.getString("profilePic");
                    studentTO.setProfilePic((profilePic));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Success means at least one student was parsed; an empty array, a null response or an
        // early parse failure call onPostFailed.
        if(studentList.size() >0){
            listener.onPostSuccess();
        }else{
            listener.onPostFailed();
        }
    }

    public interface GetTestStudentListTaskListener{
        void onPostSuccess();
        void onPostFailed();
    }
}

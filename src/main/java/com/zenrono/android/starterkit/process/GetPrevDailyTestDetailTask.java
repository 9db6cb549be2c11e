/*
 * Loads the result of a previous daily test in the background and writes it into the caller's
 * TestTO. doInBackground posts the test id and the course id, taken from the stored group id.
 * parseResponse copies rank, totals, score, name and messages, stores some of them for today's
 * test, lets DailyTestParserUtil parse the same reply, then marks each question from the
 * per-question answers. onPostExecute reports success only when the TestTO ends up with at least
 * one question.
 */
package com.zenrono.android.starterkit.process;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.util.DailyTestParserUtil;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPrevDailyTestDetailTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private GetPrevDailyTestDetailTaskListener getPrevDailyTestListTaskListener;
	private TestTO testTO;

	public GetPrevDailyTestDetailTask(Context context, TestTO testTO,
			GetPrevDailyTestDetailTaskListener challenegeFriendTaskListener) {
		this.context = context;
		this.testTO = testTO;
		this.getPrevDailyTestListTaskListener = challenegeFriendTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url = "https://api.quizhost.example/mobile/testaday/getPreviousAttemptStatusOfTest";
		nameValuePairs.add(new BasicNameValuePair("testId", testTO.getTestId()));
		nameValuePairs.add(new BasicNameValuePair("courseId", "" + LoginLibUtils.getGroupId(context)));
		String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs,
				3000L, true, 5);
		parseResponse(response);
		return null;
	}

	private void parseResponse(String json) {
		try {
			// Any exception, including one from a null reply or from a bad number, lands in the
			// outer catch and stops parsing at that point, keeping what was already set.
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has("percentile")){
				JSONObject percentileObject = jsonObject.getJSONObject("percentile");
				if(percentileObject.has("rank")){
					testTO.setRank(percentileObject.getInt("rank"));
					// The rank is saved for today's test only when the stored test id matches this
					// one, ignoring case.
					String tempTestId = LoginLibUtils.getMessageForTodaysTest(context, "testId");
					if(tempTestId.equalsIgnoreCase(testTO.getTestId())){
						LoginLibUtils.putMessageForTodaysTest(context, "rank", ""+testTO.getRank());
					}
				}
				if(percentileObject.has("total")){
					// The total arrives as text and is parsed here; a value that is not a whole
					// number throws and skips every field after it.
					testTO.setTotalStudents(Integer.parseInt(percentileObject.getString("total")));
				}
			}

			if(jsonObject.has("userScore")){
				testTO.setUserScore(jsonObject.getString("userScore"));
			}
			
			if(jsonObject.has("testName")){
				testTO.setTestName(jsonObject.getString("testName"));
			}
			
			if(jsonObject.has("totalScore")){
				testTO.setTotalMarks(jsonObject.getString("totalScore"));
			}
			
			if(jsonObject.has("msg")){
				testTO.setMsg(jsonObject.getString("msg"));
				LoginLibUtils.putMessageForTodaysTest(context, "msg", testTO.getMsg());
			}
			if(jsonObject.has("nextDaySubject")){
				testTO.setNextDaySubject(jsonObject.getString("nextDaySubject"));
				LoginLibUtils.putMessageForTodaysTest(context, "nextDaySubject", testTO.getNextDaySubject());
			}
			// This runs before the answers loop, which reads testTO's question list by position.
			DailyTestParserUtil.parseTestJsonUtil(context, json, testTO);
			if(jsonObject.has("answers")){
				// The value is read as text and parsed again as an array, where entry i belongs to
				// question i.
				String userAnswersJson = jsonObject.getString("answers");
				JSONArray array = new JSONArray(userAnswersJson);
				for(int i=0;i<array.length();i++){
					TestQuestionTO questionTO;
					try{
						questionTO = (TestQuestionTO) testTO.getQuestionList().get(i);
					}catch(RuntimeException re){
						// When there are more answers than questions, get throws and the remaining
						// answers are ignored.
						break;
					}
					String string = array.getString(i);
					// The marker "###-1###" means unanswered for any question type; a plain "-1"
					// means unanswered only for types other than FILL.
					if(string.equalsIgnoreCase("###-1###")){
						((TestQuestionTO) testTO.getQuestionList().get(i)).setStatus(TestQuestionTO.QUESTION_STATUS.NA);
					}else{
						((TestQuestionTO) testTO.getQuestionList().get(i)).setStatus(TestQuestionTO.QUESTION_STATUS.ATT);
						if(questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL){
							questionTO.setUserAnswerForFill(string);
						}else{
							if (string.equalsIgnoreCase("-1")) {
								((TestQuestionTO) testTO.getQuestionList().get(i)).setStatus(TestQuestionTO.QUESTION_STATUS.NA);
							}else{
								questionTO.setUserAnswers(new ArrayList<String>());
								// For example "A,C" becomes the answers "0" and "2"; only the
								// first character of each part is used.
								String[] split = string.split(",");
								for(int j=0;j<split.length;j++){
									// Option letters A, B, ... become indexes 0, 1, ...
									int tempChar = split[j].charAt(0) - 'A';
									questionTO.getUserAnswers().add(""+tempChar);
								}
							}
						}
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Success depends only on the question list, whether it was filled by this parse or held
		// questions before the task ran.
		if (testTO.getQuestionList() == null || testTO.getQuestionList().size()<=0) {
			getPrevDailyTestListTaskListener.onFailed();
		} else {
			getPrevDailyTestListTaskListener.onSuccess(testTO);
		}
	}
	
	public interface GetPrevDailyTestDetailTaskListener {
		void onSuccess(TestTO testTO);
		void onFailed();
	}
}

/*
 * Converts one JSON object from the discussion service into an answer or question transfer object,
 * calling each setter only when its key is present, so absent keys keep the object's defaults.
 * Line breaks in the body text become <br/> tags, the caller's vote status maps to the
 * upVoted/downVoted pair, and a display author is picked from name, username or userId. On a
 * JSONException the answer parser logs and still returns its partly filled object, while the
 * question parser returns null.
 */
package com.zenrono.android.discuss.process;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParseUtil {
	/**
	 * The object created here is the one returned, even after a JSONException; keys read before
	 * the failing one stay set and later ones, including answeredBy, are skipped.
	 */
	public static DiscussAnswerTO parseSingleAnswerData(JSONObject jsonObj){
		DiscussAnswerTO discussAnswerTO = new DiscussAnswerTO();
		try {
		if(jsonObj.has("questionId")){
			discussAnswerTO.setQuestionId(jsonObj.getInt("questionId"));
		}
	if(jsonObj.has("answerText")){
		String htmlSpecail = jsonObj.getString("answerText");
		// replaceAll treats "\n" as a regex matching a newline, so "a\nb" becomes "a<br/>b" for
		// display as HTML.
		if(htmlSpecail != null && htmlSpecail.contains("\n")){
			htmlSpecail = htmlSpecail.replaceAll("\n", "<br/>");
		}
		discussAnswerTO.setAnswerTxt(htmlSpecail);
	}
	if(jsonObj.has("id")){
		discussAnswerTO.setAnswerId(jsonObj.getInt("id"));
	}
	if(jsonObj.has("upVotes")){
		discussAnswerTO.setUpVoteCount(jsonObj.getInt("upVotes"));
	}
	if(jsonObj.has("downVotes")){
		discussAnswerTO.setDownVoteCount(jsonObj.getInt("downVotes"));
	}
	if(jsonObj.has("userId")){
		discussAnswerTO.setUserId(jsonObj.getString("userId"));
	}
	if(jsonObj.has("answerCreationDate")){
		discussAnswerTO.setTime(jsonObj.getString("answerCreationDate"));
	}
	// Modified time is filled from the same answerCreationDate key as the time above.
	if(jsonObj.has("answerCreationDate")){
		discussAnswerTO.setModifiedtime(jsonObj.getString("answerCreationDate"));
	}
	
if(jsonObj.has("answerCreationDateShow")){
	discussAnswerTO.setAnswerCreationDateShow(jsonObj.getString("answerCreationDateShow"));
}
if(jsonObj.has("username")){
	discussAnswerTO.setUserName(jsonObj.getString("username"));
}
if(jsonObj.has("postedFrom")){
	discussAnswerTO.setPostedFrom(jsonObj.getString("postedFrom"));
}
	
	if(jsonObj.has("showTime")){
		discussAnswerTO.setShowTime(jsonObj.getString("showTime"));
	}
	if(jsonObj.has("name")){
		discussAnswerTO.setName(jsonObj.getString("name"));
	}
	if(jsonObj.has("profileImg")){
		discussAnswerTO.setProfileImg(jsonObj.getString("profileImg"));
	}
	if(jsonObj.has("userVoteStatus")){
		String voteStatus = jsonObj.getString("userVoteStatus");
		// Only "up" or "down" in any case change the flags; another value such as "none" leaves
		// both untouched.
		if(voteStatus.equalsIgnoreCase("up")){
			discussAnswerTO.setUpVoted(true);
			discussAnswerTO.setDownVoted(false);
		}else if(voteStatus.equalsIgnoreCase("down")){
			discussAnswerTO.setUpVoted(false);
			discussAnswerTO.setDownVoted(true);
		}
	}
		// Runs after every field is read so the name and username set above are visible. A name of
		// one or more characters wins; otherwise a username of at least five characters is cut to
		// five plus "...", so "abcdefgh" gives "abcde..."; a shorter one, such as "abc", falls to
		// "user" plus userId, which reads "usernull" when userId was absent.
		if(discussAnswerTO.getName()!=null && discussAnswerTO.getName().length() >= 1){
			discussAnswerTO.setAnsweredBy(discussAnswerTO.getName());
		}else if(discussAnswerTO.getUserName()!= null && discussAnswerTO.getUserName().length()>=5){
			discussAnswerTO.setAnsweredBy(discussAnswerTO.getUserName().substring(0, 5) +"...");
		}else{
			discussAnswerTO.setAnsweredBy("user" + discussAnswerTO.getUserId());
		}
	
	}catch(JSONException excpetion){
		LoginLibUtils.printException(excpetion);
	}
		
		return discussAnswerTO;
	}
	/**
	 * Reads the id from "quesId", not "questionId" as the answer parser does, and returns null
	 * instead of a partial object when a JSONException occurs.
	 */
	public static  DiscussQuestionTO parseSingleQuestionData(JSONObject jsonObj){
		DiscussQuestionTO discussQuestionTO = new DiscussQuestionTO();
	try{
		if(jsonObj.has("quesId")){
			discussQuestionTO.setQuestionId(jsonObj.getInt("quesId"));
		}
	if(jsonObj.has("questionText")){
		String htmlSpecail = jsonObj.getString("questionText");
		if(htmlSpecail != null && htmlSpecail.contains("\n")){
			htmlSpecail = htmlSpecail.replaceAll("\n", "<br/>");
		}
		discussQuestionTO.setQuestionTxt(htmlSpecail);
	}
	if(jsonObj.has("impAnswerText")){
	discussQuestionTO.setImpAnswerTxt(jsonObj.getString("impAnswerText"));
}
	if(jsonObj.has("groupId")){
	discussQuestionTO.setGroupId(jsonObj.getString("groupId"));
	}
		if(jsonObj.has("noOfAns")){
			discussQuestionTO.setAnswerCount(jsonObj.getInt("noOfAns"));
		}
		if(jsonObj.has("upVotes")){
			discussQuestionTO.setUpVoteCount(jsonObj.getInt("upVotes"));
		}
	if(jsonObj.has("downVotes")){
			discussQuestionTO.setDownVoteCount(jsonObj.getInt("downVotes"));
		}
	if(jsonObj.has("postedFrom")){
		discussQuestionTO.setPostedFrom(jsonObj.getString("postedFrom"));
	}
	if(jsonObj.has("followStatus")){
		String fs = jsonObj.getString("followStatus");
		// Every value other than "unfollow" in any case, including an empty string, marks the user
		// as following.
		if(fs.equalsIgnoreCase("unfollow")){
			discussQuestionTO.setUserFollowing(false);
		}else{
			discussQuestionTO.setUserFollowing(true);
		}
	}
	
	if(jsonObj.has("showTime")){
		discussQuestionTO.setShowTime(jsonObj.getString("showTime"));
	}
	if(jsonObj.has("userId")){
		discussQuestionTO.setUserId(jsonObj.getString("userId"));
	}
	if(jsonObj.has("questionCreationDate")){
		discussQuestionTO.setTime(jsonObj.getString("questionCreationDate"));
	}
	if(jsonObj.has("questionModifiedDate")){
		discussQuestionTO.setModifiedtime(jsonObj.getString("questionModifiedDate"));
	}
	if(jsonObj.has("questionCreationDateShow")){
		discussQuestionTO.setQuestionCreationDateShow(jsonObj.getString("questionCreationDateShow"));
	}
	if(jsonObj.has("questionModifiedDateShow")){
		discussQuestionTO.setQuestionModifiedDateShow(jsonObj.getString("questionModifiedDateShow"));
	}
	
	if(jsonObj.has("username")){
		discussQuestionTO.setUserName(jsonObj.getString("username"));
	}
	if(jsonObj.has("name")){
		discussQuestionTO.setName(jsonObj.getString("name"));
	}
	if(jsonObj.has("profileImg")){
		discussQuestionTO.setProfileImg(jsonObj.getString("profileImg"));
	}
	if(jsonObj.has("userVoteStatus")){
		String voteStatus = jsonObj.getString("userVoteStatus");
		if(voteStatus.equalsIgnoreCase("up")){
			discussQuestionTO.setUpVoted(true);
			discussQuestionTO.setDownVoted(false);
		}else if(voteStatus.equalsIgnoreCase("down")){
			discussQuestionTO.setUpVoted(false);
			discussQuestionTO.setDownVoted(true);
		}
	}
		// Same precedence as for answers, except a name equal to "Name" in any case is passed over
		// as though it were absent.
		if(discussQuestionTO.getName()!=null && discussQuestionTO.getName().length() >= 1 && !discussQuestionTO.getName().equalsIgnoreCase("Name")){
			discussQuestionTO.setAskedBy(discussQuestionTO.getName());
		}else if(discussQuestionTO.getUserName()!= null && discussQuestionTO.getUserName().length()>=5){
			discussQuestionTO.setAskedBy(discussQuestionTO.getUserName().substring(0, 5) + "...");
		}else{
			discussQuestionTO.setAskedBy("user" + discussQuestionTO.getUserId());
		}
	}catch(JSONException exception){
		LoginLibUtils.printException(exception);
		discussQuestionTO = null;
	}
		return discussQuestionTO;
		
	}
	
}

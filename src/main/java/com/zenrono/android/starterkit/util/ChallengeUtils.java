/*
 * Starts friend challenges for the logged-in user: it picks a contact by email, builds a
 * ChallengeTO from the contact and the login data, and runs ChallengeFriendTask in the background.
 * startActivity launches the contact picker, and the hosting activity must pass the result to
 * onActivityResult, which reads the chosen row and sends the challenge. challengeFriend does the
 * same for a Contact already in hand. On success both paths open ChallengeActivity with the
 * returned questions and broadcast FINISH_ACTIVITY with the challenge id; on failure they show a
 * centred toast. getCorrectTop and getCorrectLeft are separate helpers that locate a view relative
 * to its root.
 */
package com.zenrono.android.starterkit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;

import com.zenrono.android.starterkit.activity.ChallengeActivity;
import com.zenrono.android.starterkit.process.ChallengeFriendTask;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.points.Contact;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChallengeUtils {

	/**
	 * Request code that ties the picker launched by startActivity to the PICK_CONTACT case in
	 * onActivityResult.
	 */
	private static final int PICK_CONTACT = 1;

	/**
	 * Opens the system picker over email rows, so the returned URI names one email entry together
	 * with its contact's name and photo.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Email.CONTENT_URI);
		activity.startActivityForResult(intent, PICK_CONTACT);
	}

	/**
	 * -------------------------------------------------------------
	 * API METHODS --------------------------------------------------------
	 * -------------------------------------------------------------
	 * -------------------------------------------------------------
	 * -------------------------------------------------------------
	 */

	public static void challengeFriend(final Context context, Contact contact) {

		// The challenger fields come from the stored login data, and the group id is stored as
		// text. With a null contact the receiver fields stay unset.
		final ChallengeTO challengeTO = new ChallengeTO();
		challengeTO.setGroupId(LoginLibUtils.getGroupId(context) + "");
		challengeTO.setCurrentTester(0);
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		challengeTO.setChallengerId(userLoginData.getUserId());
		challengeTO.setChallengerName(userLoginData.getName());
		challengeTO.setChallengerProfilePic(userLoginData.getProfilePicPath());

		if (contact != null) {
			challengeTO.setReceiverProfileUri(contact.getProfilePicUri());
		}

		if (contact != null) {
			challengeTO.setReceiverName(contact.getName());
		}

		ChallengeFriendTask challengeFriendTask = new ChallengeFriendTask(
				challengeTO, context, contact,
				new ChallengeFriendTask.ChallenegeFriendTaskListener() {
					@Override
					public void onChallengeSuccess(
							ChallengeTO taskChallengeTO,
							List<ChallengeQuestionTO> questionList) {
						startChallegerStartKitActivity(context, challengeTO,
								questionList);
						// The broadcast carries the challenge id read from the same challengeTO
						// handed to the task. Integer.parseInt throws NumberFormatException unless
						// that id is a decimal integer string.
						Intent intent = new Intent("FINISH_ACTIVITY");
						intent.putExtra("challengeId",
								Integer.parseInt(challengeTO.getChallengeId()));
						context.sendBroadcast(intent);
					}

					@Override
					public void onChallengeFailed() {
						LoginLibUtils.showToastInCenter(context,
								"Unable to invite. Some error occurred.");
					}
				});

		// From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial
		// executor, so the thread pool is named here to let this task run alongside others.
		// executeOnExecutor does not exist on older versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			challengeFriendTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			challengeFriendTask.execute(new Void[0]);
		}

	}

	/**
	 * Only PICK_CONTACT results with RESULT_OK are handled; cancelled picks and other request
	 * codes do nothing. The context must be an Activity, because the query runs through
	 * managedQuery.
	 */
	public static void onActivityResult(int reqCode, int resultCode,
			Intent data, Context context) {

		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = ((Activity) context).managedQuery(contactData, null,
						null, null, null);
				// An empty cursor ends handling without starting anything.
				if (c.moveToFirst()) {
					String name = c.getString(c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// Any RuntimeException thrown while reading columns or building and launching
					// the task is caught below. In that case no challenge is sent and no toast
					// appears.
					try {
						String email = c.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						String photoUri = c.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
						for (int i = 0; i < c.getColumnCount(); i++) {
							String str = c.getString(i);
						}

						final Contact contact = new Contact();
						contact.setName(name);
						contact.setEmail(email);

						final ChallengeTO challengeTO = new ChallengeTO();
						// The receiver photo is set only when the email row has one.
						if (photoUri != null) {
							challengeTO.setReceiverProfileUri(photoUri);
						}
						challengeTO.setGroupId(LoginLibUtils.getGroupId(context) + "");
						challengeTO.setCurrentTester(0);
						UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
						challengeTO.setChallengerId(userLoginData.getUserId());
						challengeTO.setChallengerName(userLoginData
								.getName());
						challengeTO.setChallengerProfilePic(userLoginData
								.getProfilePicPath());
						challengeTO.setReceiverName(name);

						ChallengeFriendTask challengeFriendTask = new ChallengeFriendTask(
								challengeTO, context,contact,
								new ChallengeFriendTask.ChallenegeFriendTaskListener() {
									@Override
									public void onChallengeSuccess(
											ChallengeTO taskChallengeTO,
											List<ChallengeQuestionTO> questionList) {
										startChallegerStartKitActivity(context,
												challengeTO,
												questionList);
										Intent intent = new Intent(
												"FINISH_ACTIVITY");
										intent.putExtra("challengeId", Integer
												.parseInt(challengeTO
														.getChallengeId()));
										context.sendBroadcast(intent);
									}

									@Override
									public void onChallengeFailed() {
										LoginLibUtils.showToastInCenter(context,
												"Unable to invite. Some error occurred.");
									}
								});

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							challengeFriendTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						} else {
							challengeFriendTask.execute(new Void[0]);
						}

					} catch (RuntimeException e) {

					}
				}
			}
			break;
		}
	}

	/**
	 * Passes the challenge and its questions to ChallengeActivity as extras. The list is cast to
	 * ArrayList so it goes in as a Serializable extra, so questionList must be an ArrayList or
	 * null; any other list type throws ClassCastException.
	 */
	protected static void startChallegerStartKitActivity(Context context,
			ChallengeTO challengeTO, List<ChallengeQuestionTO> questionList) {

		Intent intent = new Intent(context, ChallengeActivity.class);
		intent.putExtra("challengeTO", challengeTO);
		intent.putExtra("questionList", (ArrayList) questionList);
		context.startActivity(intent);

	}
	
	/**
	 * Adds each ancestor's top offset until the parent is the root view, giving the view's top
	 * relative to the root. For example, a view at top 10 inside a parent at 40 that sits directly
	 * in the root returns 50. Each ancestor below the root must be a View for the cast to hold.
	 */
	public static int getCorrectTop(View myView){
		if(myView.getParent() == myView.getRootView()){
		    return myView.getTop();
		}else{
		    return myView.getTop() + getCorrectTop((View)myView.getParent());
		}
	}
	
	/**
	 * Uses the same upward walk as getCorrectTop but sums left offsets, giving the view's left
	 * edge relative to the root.
	 */
	public static int getCorrectLeft(View myView){
		if(myView.getParent() == myView.getRootView()){
		    return myView.getLeft();
		}else{
		    return myView.getLeft() + getCorrectLeft((View)myView.getParent());
		}
		
	}


}

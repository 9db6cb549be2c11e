/*
 * A challenge screen that runs the shared starter-kit quiz from the parent activity, without lives
 * or a result screen. onCreate calls setView, which reads a serialized ChallengeTO from the intent
 * extras and takes groupId from it. setView then builds the common view and fills in the
 * challenger's and receiver's names and pictures. The parent hooks are overridden so that wrong
 * answers cost nothing, checkForLivesLeft always reports false, and finishing the test only closes
 * this screen.
 */
package com.zenrono.android.starterkit.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

public class StarterKitChallengeActivity extends StarterKitParentActivity{

	private ImageView challengerImg;
	private ImageView receiverImg;
	
	private TextView challengerTxtView;
	private TextView receiverTxtView;
	
	/**
	 * Set once in setView; both layout methods read it, so they must run only after it is
	 * assigned.
	 */
	ChallengeTO challengeTO;
	
	/**
	 * Sets the challenge view and fills in challenger and receiver
	 */
	protected void setView() {
		
		setContentView(R.layout.starter_kit_challenge_view);
		
		// A missing extras bundle or a missing extra leaves nothing to call getGroupId on, and a
		// wrong type fails the cast; each of these throws a RuntimeException and lands in the
		// catch.
		try {			
			challengeTO = (ChallengeTO)getIntent().getExtras().getSerializable("challengeTO");
			groupId = challengeTO.getGroupId();
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
			//record not found
			finish();
			// Returning here skips setCommonView and the layout methods, which would otherwise
			// dereference a null or unset challengeTO.
			return;
		}
		
		super.setCommonView();
		
		//Set challenger layout
		setChallengerLayout();
		
		//Set receiver layout
		setReceiverLayout();
	}
	
	private void setChallengerLayout()
	{
		challengerImg = (ImageView) findViewById(R.id.challengerImg);
		
		challengerTxtView = (TextView)findViewById(R.id.challengerTxtView);
		challengerTxtView.setText(challengeTO.getChallengerName());
		
		// A picture is requested only for a non-empty string; otherwise the image view keeps its
		// layout default.
		if(challengeTO.getChallengerProfilePic() != null && challengeTO.getChallengerProfilePic().length() >0)
		{
			// The placeholder bitmap is handed to the loader as its error bitmap.
			Drawable dummyDrawable = getResources().getDrawable(R.drawable.dummy_profile_pic_1);
			Bitmap errorBitmap = ((BitmapDrawable) dummyDrawable).getBitmap();
			// A picture string containing the marker is loaded as it is, and any other string is
			// prefixed with the fixed base address; both requests ask for 150 by 150.
			if(challengeTO.getChallengerProfilePic().contains("facebook"))
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getChallengerProfilePic(), challengerImg,150,150,errorBitmap);
			else
				BitmapCacheManager.getInstance().loadBitmap("http://www.studyportal.example/" + challengeTO.getChallengerProfilePic(), challengerImg,150,150,errorBitmap);
			
		}
	}
	
	private void setReceiverLayout()
	{
		receiverImg = (ImageView) findViewById(R.id.receiverImg);
		receiverTxtView = (TextView)findViewById(R.id.receiverTxtView);
		receiverTxtView.setText(challengeTO.getReceiverName());
		
		// Unlike the challenger, the receiver falls back to a non-empty local URI shown directly;
		// if both strings are empty, the default image stays.
		if(challengeTO.getReceiverProfilePic() != null && challengeTO.getReceiverProfilePic().length() >0)
		{
			Drawable dummyDrawable = getResources().getDrawable(R.drawable.dummy_profile_pic_1);
			Bitmap errorBitmap = ((BitmapDrawable) dummyDrawable).getBitmap();
			if(challengeTO.getReceiverProfilePic().contains("facebook"))
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getReceiverProfilePic(), receiverImg,150,150,errorBitmap);
			else
				BitmapCacheManager.getInstance().loadBitmap("http://www.studyportal.example/" + challengeTO.getReceiverProfilePic(), receiverImg,150,150,errorBitmap);
			
		}
		else if(challengeTO.getReceiverProfileUri() != null && challengeTO.getReceiverProfileUri().length() > 0)
		{
			receiverImg.setImageURI(Uri.parse(challengeTO.getReceiverProfileUri()));
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// setView sets groupId from the challenge before loadStarterKit runs; without a challenge
		// the screen closes and loads nothing.
		setView();
		
		// When setView has called finish, this check keeps loadStarterKit from running without a
		// groupId.
		if (!isFinishing())
			loadStarterKit();
	}
	
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#finishTest()
	 */
	@Override
	protected void finishTest() {

		//finish current activity
		finish();
	}
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#userAnsweredIncorrect()
	 */
	@Override
	protected void userAnsweredIncorrect() {
		
		//Do nothing
	}
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#setProgressLayoutParams()
	 */
	@Override
	protected void setProgressLayoutParams() {
	}
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#checkForLivesLeft()
	 */
	@Override
	protected boolean checkForLivesLeft() {
		return false;
	}
}

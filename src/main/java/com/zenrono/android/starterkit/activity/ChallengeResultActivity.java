/*
 * Shows the outcome of a two-player quiz challenge. The challenge and its questions come from the
 * launching intent; when the intent has no challenge, a minimal one is rebuilt from a notification
 * JSON and the questions are downloaded. The screen builds a header, one status row per question
 * and a two-line correctness graph. Reveals are chained: avatars slide in, names fade in, then the
 * graph, action button and result sound appear, and the graph's own finish shows the win-count
 * panel. Meanwhile a fixed-rate timer posts this player's answers until the server accepts them,
 * then fetches head-to-head win counts until one reply arrives, then cancels itself. The flags
 * testSubmitted and scoreObtained steer that timer.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenrono.android.graph.view.ChallengeResultGraphView;
import com.zenrono.android.graph.view.ChallengeScrollView;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.task.GetChallengeResultQuestions;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.android.starterkit.to.ChallengeUserResponse;
import com.zenrono.android.starterkit.to.ChallengeUserResponses;
import com.zenrono.android.starterkit.to.LineTO;
import com.zenrono.android.starterkit.util.ChallengeUtils;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.points.Contact;
import com.zenrono.reader.sound.AndroidAudio;
import com.zenrono.reader.sound.SoundAssets;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class ChallengeResultActivity extends Activity{

	/**
	 * The challenge on display, taken from the intent extra or built by parsePushNotificationJson;
	 * every later step dereferences it.
	 */
	private ChallengeTO challengeTO;

	private ChallengeResultGraphView challengeResultGraphView;

	private TextView challengeAgainBtn;

	private View receiverName;

	private View challengerName;

	private ChallengeScrollView challengeResultScrollView;

	private View challengerImg;

	private View receiverImg;

	private View challengerImgLayout;

	private View receiverImgLayout;

	private View challengeResultGraphViewLayout;

	private View graphLayoutBottomBar;

	private View scorelineBottomBar;

	private View challengeResultWonCountView;

	private ViewGroup graphViewParent;

	private View bottomBarDummyGraph;

	private View vsTxt;

	private View theirTurnTxtView;

	private View challengeAgainBtnSubText;

	private View blackBottomBarDummyGraph;

	private TextView otherTxt;

	private UserLoginData userLoginData;

	private TextView youScoreTxt;

	private TextView otherScoreTxt;

	/**
	 * Head-to-head wins for the logged-in user, written by LocalGetWonDataToServer on its
	 * background thread; it stays 0 until a reply with a "mine" key parses.
	 */
	private int mineWonCount;

	private View tryViewLayout;

	/**
	 * Questions in display order: index i becomes status row i+1, graph point i and the start
	 * position handed to the solutions screen.
	 */
	private List<ChallengeQuestionTO> questionList;

	private View loadingQuestionProgressBar;
	
	/**
	 * Serialized answers of the logged-in player; only one of these two is set, chosen by the same
	 * user-id comparison that LocalUpdateDataToServer uses to pick its endpoint.
	 */
	String challengerJson;
	String receiverJson;

	/**
	 * Becomes true once a win-count request returns a non-empty body; together with testSubmitted
	 * it moves the submit timer to its cancel branch.
	 */
	boolean scoreObtained;

	private TextView questionStatusChallengerName;

	private TextView questionStatusReceiverName;

	private LinearLayout questionStatusLayout;

	/**
	 * Opponent's head-to-head wins, filled and shown the same way as mineWonCount from the "other"
	 * key.
	 */
	private int otherWonCount;
	
	/**
	 * Raw notification payload, read only when the serializable challenge extra is missing or
	 * unreadable.
	 */
	String pushNotificationJson;
	
	/**
	 * Callback for the question download: success stores the list and builds the whole result
	 * screen; failure shows the retry layout, whose tap listener reruns loadQuestions.
	 */
	GetChallengeResultQuestions.GetChallengeResultQuestionsListener challengeResultQuestionsListener = new GetChallengeResultQuestions.GetChallengeResultQuestionsListener() {
		
		@Override
		public void postSuccessful(List<ChallengeQuestionTO> questionList) {
			ChallengeResultActivity.this.questionList = questionList;
			onQuestionsDataAvailable();
		}
		
		@Override
		public void postFailed() {
			tryViewLayout.setVisibility(View.VISIBLE);
			LoginLibUtils.showToastInCenter(ChallengeResultActivity.this, "Some error occurred");
		}
	};

	/**
	 * Sound choice made in initializeViews: -1 plays nothing (challenge not completed), 1 plays
	 * the win sound (win or tie), 0 plays the loss sound.
	 */
	private int playWinSound = -1;
	
	/**
	 * Re-evaluates the floating bottom bars on every scroll change so they track whether the graph
	 * and win-count panel are on screen.
	 */
	private ChallengeScrollView.ChallengeScrollViewListener challengeScrollViewListener = new ChallengeScrollView.ChallengeScrollViewListener() {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			setBottomBarVisibility();
		}
	};
	
	/**
	 * Also means there is nothing left to post: when true, the timer skips submission and goes
	 * straight to the win-count request. It is set by a "1" reply from the server, by
	 * parsePushNotificationJson, and whenever questions have to be downloaded rather than passed
	 * in.
	 */
	private boolean testSubmitted = false;

	/**
	 * Drives the submit-then-fetch cycle; kept as a field so the timer task and onDestroy can
	 * cancel it.
	 */
	private Timer submitTimer;

	/**
	 * Questions present in the intent mean this player has just answered and the results still
	 * need posting. No questions means an existing result is being viewed: submission is marked
	 * done and the questions are fetched from the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_result_view);
		loadAudio();
		userLoginData = LoginTask.getBookStoreUserLoginData(this);
		loadingQuestionProgressBar = findViewById(R.id.loadingQuestionProgressBar);
		challengeResultScrollView = (ChallengeScrollView) findViewById(R.id.challengeResultScrollView);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		tryViewLayout.setVisibility(View.GONE);
		// A failed read or cast of the serializable extra falls back to the notification payload.
		try 
		{
			challengeTO = (ChallengeTO) getIntent().getExtras().getSerializable("challengeTO");
		} 
		catch (RuntimeException e) 
		{
			pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
			parsePushNotificationJson();
		}
		
		// A missing challenge extra takes the same notification fallback.
		if(challengeTO==null)
		{
			pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
			parsePushNotificationJson();
			
		}
		if(!challengeTO.isSubmitResult())
			testSubmitted = false;
		StarterKitUtils.setProgressAnimation(loadingQuestionProgressBar);
		
		try 
		{
			// Unchecked cast of the extra. If it throws, the method returns early, so on that path
			// the finish receiver is not registered and no page view is tracked.
			questionList = (List<ChallengeQuestionTO>) getIntent().getExtras().getSerializable("questionList");
		} 
		catch (RuntimeException e) 
		{
			LoginLibUtils.printException(e);
			testSubmitted = true;
			onQuestionsNotAvailable();
			return;
		}
		
		if(questionList!=null)
		{
			onQuestionsDataAvailable();
		}
		else
		{
			// With no list from the intent there are no answers of ours to post, so only win
			// counts will be requested once the download succeeds.
			testSubmitted = true;
			onQuestionsNotAvailable();
		}
		// Any later broadcast with action FINISH_ACTIVITY closes this screen.
		registerFinishActivityReceivers(this);
		LoginLibUtils.trackPageView(this, "Challenge Result");

	}

	/**
	 * Creates four sounds into the static SoundAssets slots, replacing earlier instances each time
	 * the screen is created; this screen plays only lessonComplete and lessonFailed.
	 */
	protected void loadAudio() {

		AndroidAudio androidAudio = new AndroidAudio(this);
		SoundAssets.lessonComplete = androidAudio.newSound("sounds/lesson_complete.mp3");
		SoundAssets.lessonFailed = androidAudio.newSound("sounds/lesson_failed.mp3");
		SoundAssets.correctAnswer = androidAudio.newSound("sounds/right_answer.mp3");
		SoundAssets.wrongAnswer = androidAudio.newSound("sounds/wrong_answer.mp3");
		
	}

	/**
	 * Builds a fresh ChallengeTO from the notification JSON, copying only the keys that are
	 * present. The receiver's fields arrive under "taker" keys, and scores arrive as strings
	 * converted with Integer.parseInt. The challenger's name and picture are not read here, so
	 * they keep whatever a new ChallengeTO holds.
	 */
	private void parsePushNotificationJson()
	{
		try {
			challengeTO = new ChallengeTO();
			
			JSONObject jsonObject = new JSONObject(pushNotificationJson);
			if(jsonObject.has("challengeId")) 
			{
				challengeTO.setChallengeId(jsonObject.getString("challengeId"));
			}
			
			// Marking submission done means a screen opened from a notification never posts
			// answers and only requests win counts.
			testSubmitted = true;
			if(jsonObject.has("challengerId")) 
			{
				challengeTO.setChallengerId(jsonObject.getString("challengerId"));
			}
			
			if(jsonObject.has("takerId")) 
			{
				challengeTO.setReceiverId(jsonObject.getString("takerId"));
			}
			
			if(jsonObject.has("challengerScore")) 
			{
				challengeTO.setChallengerScore(Integer.parseInt(jsonObject.getString("challengerScore")));
			}
			
			if(jsonObject.has("takerScore")) 
			{
				challengeTO.setReceiverScore(Integer.parseInt(jsonObject.getString("takerScore")));
			}
			
			if(jsonObject.has("takerName")) 
			{
				challengeTO.setReceiverName(jsonObject.getString("takerName"));
			}
			
			if(jsonObject.has("takerProfilePic")) 
			{
				challengeTO.setReceiverProfilePic((jsonObject.getString("takerProfilePic")));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Hides the result content, makes the retry layout rerun loadQuestions on tap, and starts the
	 * first attempt at once.
	 */
	private void onQuestionsNotAvailable() 
	{
		challengeResultScrollView.setVisibility(View.GONE);
		tryViewLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{ 
				loadQuestions();
			}
		});
		loadQuestions();
		
	}

	/**
	 * Offline, it shows the retry layout and hides the spinner. Online, it starts
	 * GetChallengeResultQuestions, whose result returns through challengeResultQuestionsListener.
	 * On API 11 and above the thread-pool executor lets the task run alongside other AsyncTasks
	 * instead of queuing on the default serial executor.
	 */
	private void loadQuestions() 
	{
		if(LoginLibUtils.isConnected(this))
		{
			tryViewLayout.setVisibility(View.GONE);
			loadingQuestionProgressBar.setVisibility(View.VISIBLE);
			GetChallengeResultQuestions challengeResultQuestions = new GetChallengeResultQuestions(challengeTO, this, challengeResultQuestionsListener);
			if(Build.VERSION.SDK_INT>=11)
				challengeResultQuestions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				challengeResultQuestions.execute();
		}
		else
		{
			tryViewLayout.setVisibility(View.VISIBLE);
			loadingQuestionProgressBar.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Views must be bound in initializeViews before the slide-in animation starts, because that
	 * animation and its listeners use the fields set there.
	 */
	private void onQuestionsDataAvailable() 
	{
		loadingQuestionProgressBar.setVisibility(View.GONE);
		challengeResultScrollView.setVisibility(View.VISIBLE);
		
		initializeViews();
		translateScoreViewToUserProgress();
		// java.util.Timer runs on its own thread, so the delayed bar check is posted back to the
		// UI thread; the 100 ms delay gives the first layout time to place the views.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() 
		{	
			@Override
			public void run() 
			{	
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						setBottomBarVisibility();
					}
				});
			}
		}, 100);
		
		// The answer JSON is built once, before the timer starts, so each submission attempt sends
		// the same string.
		if(userLoginData.getUserId().equalsIgnoreCase(challengeTO.getChallengerId()))
		{
			challengerJson = getJsonForChallenger();
		}
		else
		{
			receiverJson = getJsonForReceiver();
		}
		
		// Every 3 seconds: submit the result until accepted, then fetch the win counts, then stop.
		submitTimer = new Timer();
		// The first run is immediate, then one every 3000 ms. Example: tick 0 posts answers and
		// the reply "1" sets testSubmitted; the next tick requests win counts and a non-empty
		// reply sets scoreObtained; the tick after that cancels. Each tick starts a new task
		// without waiting for the previous one, so slow replies can overlap.
		submitTimer.scheduleAtFixedRate(new TimerTask() {
			
			@SuppressLint("NewApi")
			@Override
			public void run() 
			{	
				if(!testSubmitted)
				{
					LocalUpdateDataToServer updateTask = new LocalUpdateDataToServer(ChallengeResultActivity.this);
					if(Build.VERSION.SDK_INT>=11)
						updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						updateTask.execute();
					
				}
				else if(!scoreObtained)
				{
					LocalGetWonDataToServer wonCountTask = new LocalGetWonDataToServer(challengeTO);
					if(Build.VERSION.SDK_INT>=11)
						wonCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						wonCountTask.execute();
				}
				else
				{
					// Cancelling from inside the timer's own task stops all further runs.
					submitTimer.cancel();
				}
			}
			
		}, 0, 3000);
	}

	
	/**
	 * Maps each question to whether the challenger answered it correctly, drawn in white. Example:
	 * right, wrong, right gives {true, false, true}.
	 */
	private LineTO setChallengerLine()
	{
		LineTO lineTO = new LineTO(this);
		boolean isCorrect[] = new boolean[questionList.size()];
		for(int i=0;i<questionList.size();i++)
		{
			ChallengeQuestionTO questionTO = questionList.get(i);
			if(questionTO.isChallengerAnsweredCorrectly()){
				isCorrect[i] = true;
			}
			else{
				isCorrect[i] = false;
			}
		}
		lineTO.setIsCorrect(isCorrect);
		lineTO.setColor(Color.WHITE);
		return lineTO;
	}
	
	/**
	 * Same mapping for the receiver's answers, drawn in black; the graph receives this line
	 * second.
	 */
	private LineTO setReceiverLine()
	{
		LineTO lineTO = new LineTO(this);
		boolean isCorrect[] = new boolean[questionList.size()];
		for(int i=0;i<questionList.size();i++)
		{
			ChallengeQuestionTO questionTO = questionList.get(i);
			if(questionTO.isReceiverAnsweredCorrectly()){
				isCorrect[i] = true;
			}
			else{
				isCorrect[i] = false;
			}
		}
		lineTO.setColor(Color.BLACK);
		lineTO.setIsCorrect(isCorrect);
		return lineTO;
	}

	/**
	 * The win-count panel stays hidden until the graph reports through its listener that its
	 * animation has ended.
	 */
	private void setScoreLineView() 
	{	
		challengeResultWonCountView = findViewById(R.id.challengeResultWonCountView);
		challengeResultWonCountView.setVisibility(View.GONE);
	}
	
	/**
	 * Adds one tappable row per question with tick or cross images and the question number. It
	 * also stores running totals on each ChallengeQuestionTO at 10 points per correct answer.
	 * Example: challenger right, wrong, right gives totals 10, 10, 20. For the first row the
	 * previous totals come from a freshly constructed ChallengeQuestionTO.
	 */
	private void setQuestionStatusView() 
	{
		questionStatusChallengerName = (TextView) findViewById(R.id.questionStatusChallengerName);
		questionStatusReceiverName = (TextView) findViewById(R.id.questionStatusReceiverName);
		questionStatusChallengerName.setText(challengeTO.getChallengerName());
		questionStatusReceiverName.setText(challengeTO.getReceiverName());
		questionStatusLayout = (LinearLayout) findViewById(R.id.questionStatusLayout);
		
		if(questionList.size()>0)
		{
			ChallengeQuestionTO questionTO = questionList.get(0);
			questionTO.setChallengerScoreUptoQuestion(0);
			questionTO.setReceiverScoreUptoQuestion(0);
		}
		for(int i=0;i<questionList.size();i++)
		{
			ChallengeQuestionTO questionTO = questionList.get(i);
			ChallengeQuestionTO prevQuestionTO;
			if((i-1)>=0)
			{
				prevQuestionTO = questionList.get(i-1);
			}
			else
			{
				prevQuestionTO = new ChallengeQuestionTO();
			}
			View view = View.inflate(this,R.layout.challenge_graph_result_question_status_single_item,null);
			// Final copy of the loop index for the click listener; a tap opens the solutions
			// screen at that question with the full list and the challenge.
			final int tempI = i;
			view.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{	
					Intent intent = new Intent(ChallengeResultActivity.this,ChallengeSolutionsActivity.class);
					intent.putExtra("questionList", (ArrayList<ChallengeQuestionTO>)questionList);
					intent.putExtra("challengeTO", challengeTO);
					intent.putExtra("currentItem",tempI);
					startActivity(intent);
				}
			});
			ImageView isChallengerCorrectImageView = (ImageView) view.findViewById(R.id.isChallengerCorrectImageView);
			ImageView isReceiverCorrectImageView = (ImageView) view.findViewById(R.id.isReceiverCorrectImageView);
			TextView questionNumberTxtView = (TextView) view.findViewById(R.id.questionNumberTxtView);
			if(questionTO.isChallengerAnsweredCorrectly())
			{
				isChallengerCorrectImageView.setImageResource(R.drawable.challenge_result_correct_icon);
				questionTO.setChallengerScoreUptoQuestion(prevQuestionTO.getChallengerScoreUptoQuestion()+10);
			}
			else
			{
				isChallengerCorrectImageView.setImageResource(R.drawable.challenge_result_wrong_icon);
				questionTO.setChallengerScoreUptoQuestion(prevQuestionTO.getChallengerScoreUptoQuestion());
			}
			// Receiver results and totals are filled only when getCurrentTester() is 1; for any
			// other value the receiver's image is removed from the row and receiver totals stay
			// unset.
			if(challengeTO.getCurrentTester()==1)
			{
				if(questionTO.isReceiverAnsweredCorrectly())
				{
					isReceiverCorrectImageView.setImageResource(R.drawable.challenge_result_correct_icon);
					questionTO.setReceiverScoreUptoQuestion(prevQuestionTO.getReceiverScoreUptoQuestion()+10);
				}
				else
				{
					isReceiverCorrectImageView.setImageResource(R.drawable.challenge_result_wrong_icon);
					questionTO.setReceiverScoreUptoQuestion(prevQuestionTO.getReceiverScoreUptoQuestion());
				}
			}
			else
			{
				isReceiverCorrectImageView.setVisibility(View.GONE);
			}
			questionNumberTxtView.setText(""+(i+1));
			questionStatusLayout.addView(view);
		}
		TextView receiverNotAttemptedStatusTxtView = (TextView) findViewById(R.id.receiverNotAttemptedStatusTxtView);
		// Only a value of exactly 0 shows the "Not Attempted" label; any other value hides it.
		if(challengeTO.getCurrentTester()==0)
		{
			receiverNotAttemptedStatusTxtView.setText("Not Attempted");
		}
		else
		{
			receiverNotAttemptedStatusTxtView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Builds the graph from the challenger and receiver lines, sized to the screen width. The
	 * parent's height is set to width*0.6+45 px; for example, a 1080 px screen gives 648+45 = 693.
	 * The graph layout stays hidden until the name fade-in ends. The status rows are built last,
	 * through setQuestionStatusView.
	 */
	private void setGraphView() 
	{
		challengeResultGraphViewLayout = findViewById(R.id.challengeResultGraphViewLayout);
		graphViewParent = (ViewGroup) findViewById(R.id.graphViewParent);
		challengeResultGraphViewLayout.setVisibility(View.GONE);
		
		
		ArrayList<LineTO> lineList = new ArrayList<LineTO>();
		lineList.add(setChallengerLine());
		lineList.add(setReceiverLine());
		int width = getResources().getDisplayMetrics().widthPixels;
		challengeResultGraphView = new ChallengeResultGraphView(this, lineList, width);
		challengeResultGraphView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) graphViewParent.getLayoutParams();
		lp.height = (int) (width*0.6f)+45;
		graphViewParent.addView(challengeResultGraphView);
		setQuestionStatusView();
	}

	/**
	 * Sends a fixed share text through a chooser limited to one messaging app's package.
	 * getPackageInfo throws NameNotFoundException when that package is absent, which shows a toast
	 * instead.
	 */
	public void onClickWhatsApp() 
	{
		 PackageManager pm=getPackageManager();
	        try {
	 
	        	Intent waIntent = new Intent(Intent.ACTION_SEND);
	            waIntent.setType("text/plain");
	 
	            String text = "Hey buddy!! Accept my challenge in Java. Lets see who wins. Download app from http://quizsite.example/starterkit/kit/showAppDownloadPage";
	 
	            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
	            //Check if package exists or not. If not then code 
	            //in catch block will be called
	            waIntent.setPackage("com.whatsapp");
	 
	            waIntent.putExtra(Intent.EXTRA_TEXT, text);
	            startActivity(Intent.createChooser(waIntent, "Share with"));
	 
	        } 
	        catch (PackageManager.NameNotFoundException e) {
	            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
	            
	        }
	}
	
	/**
	 * Binds the header and button views, picks the opponent's name, chooses the button's action
	 * and sets the result caption, border colors and sound for completed challenges.
	 */
	private void initializeViews()
	{
		challengeResultScrollView.setClipChildren(false);
		challengeResultScrollView.setChallengeScrollViewListener(challengeScrollViewListener);
		graphLayoutBottomBar = findViewById(R.id.graphLayoutBottomBar);
		scorelineBottomBar = findViewById(R.id.scorelineBottomBar);
		bottomBarDummyGraph = findViewById(R.id.bottomBarDummyGraph);
		blackBottomBarDummyGraph = findViewById(R.id.blackBottomBarDummyGraph);
		bottomBarDummyGraph.setVisibility(View.INVISIBLE);
		blackBottomBarDummyGraph.setVisibility(View.INVISIBLE);
		youScoreTxt = (TextView) findViewById(R.id.youScoreTxt);
		otherScoreTxt = (TextView) findViewById(R.id.otherScoreTxt);
		otherTxt = (TextView) findViewById(R.id.otherTxt);
		// Ids compare ignoring case; any logged-in user who is not the challenger is treated as
		// the receiver.
		if(userLoginData.getUserId().equalsIgnoreCase(challengeTO.getChallengerId()))
		{
			otherTxt.setText(challengeTO.getReceiverName());
		}
		else
		{
			otherTxt.setText(challengeTO.getChallengerName());
		}
		challengerImg = findViewById(R.id.challengerImg);
		receiverImg = findViewById(R.id.receiverImg);
		challengerImgLayout = findViewById(R.id.challengerImgLayout);
		receiverImgLayout = findViewById(R.id.receiverImgLayout);		
		challengerImgLayout.bringToFront();
		receiverImgLayout.bringToFront();
		theirTurnTxtView = findViewById(R.id.theirTurnTxtView);
		challengeAgainBtn = (TextView) findViewById(R.id.challengeAgainBtn);
		// When getCurrentTester() is 0, the button becomes an invite if the receiver's flag is
		// false and the name isn't the placeholder "Player 2"; otherwise it starts a new
		// challenge. Any other value makes it a re-match against the opponent.
		if(challengeTO.getCurrentTester()==0)
		{
			if(!challengeTO.isReceiverOnGradeStack()&&!challengeTO.getReceiverName().equalsIgnoreCase("Player 2"))
			{
				challengeAgainBtnSubText = findViewById(R.id.challengeAgainBtnSubText);
				// 4 is View.INVISIBLE; the sub text is shown again when the name fade-in ends, and
				// it is bound only on this branch.
				challengeAgainBtnSubText.setVisibility(4);
				challengeAgainBtn.setText("Invite Friend via whatsapp");
				challengeAgainBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						onClickWhatsApp();
					}
				});

			}
			else
			{
				challengeAgainBtn.setText("New Challenge");
				challengeAgainBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						ChallengeUtils.startActivity(ChallengeResultActivity.this);
					}
				});
			}
		}
		else
		{
			challengeAgainBtn.setText("Re-match");
			challengeAgainBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Contact contact = new Contact();
					UserLoginData logindata = LoginTask.getBookStoreUserLoginData(ChallengeResultActivity.this);
					// The opponent is the challenger when the logged-in user is the receiver,
					// otherwise the receiver; the opponent's username goes into the contact's
					// email field.
					if(logindata.getUserId().equalsIgnoreCase(challengeTO.getReceiverId()))
					{
						contact.setEmail(challengeTO.getChallengerUserName());
						contact.setName(challengeTO.getChallengerName());
					}
					else
					{
						contact.setEmail(challengeTO.getReceiverUserName());
						contact.setName(challengeTO.getReceiverName());
					}
					ChallengeUtils.challengeFriend(ChallengeResultActivity.this, contact);
				}
			});
		}
		// Hidden until the name fade-in ends, whichever action the button was given.
		challengeAgainBtn.setVisibility(View.INVISIBLE);
		// Only completed challenges get a caption, colored borders and a sound. The higher scorer
		// gets the correct background. Example: challenger 30, receiver 20, logged-in user is the
		// challenger gives "YOU WON!" and playWinSound 1. A tie uses white borders and also plays
		// the win sound.
		if(challengeTO.getStatus()==ChallengeTO.ChallengeStatus.COMPLETED)
		{
			UserLoginData loginData = LoginTask.getBookStoreUserLoginData(ChallengeResultActivity.this);
			if(challengeTO.getChallengerScore()>challengeTO.getReceiverScore())
			{
				if(challengeTO.getChallengerId().equalsIgnoreCase(loginData.getUserId()))
				{
					((TextView)theirTurnTxtView).setText("YOU WON!");
					playWinSound = 1;
				}
				else
				{
					((TextView)theirTurnTxtView).setText("YOU LOSE!");
					playWinSound = 0;
				}
				challengerImgLayout.setBackgroundResource(R.drawable.challenge_question_correct_background);
				receiverImgLayout.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
			}
			else if(challengeTO.getChallengerScore()<challengeTO.getReceiverScore())
			{
				challengerImgLayout.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
				receiverImgLayout.setBackgroundResource(R.drawable.challenge_question_correct_background);
				if(challengeTO.getChallengerId().equalsIgnoreCase(loginData.getUserId()))
				{
					((TextView)theirTurnTxtView).setText("YOU LOSE!");
					playWinSound = 0;
				}
				else
				{
					((TextView)theirTurnTxtView).setText("YOU WON!");
					playWinSound = 1;
				}
			}
			else
			{
				challengerImgLayout.setBackgroundResource(R.drawable.white_circle_background);
				receiverImgLayout.setBackgroundResource(R.drawable.white_circle_background);
				((TextView)theirTurnTxtView).setText("TIED!");
				playWinSound = 1;
			}
		}
		else
		{
			challengerImgLayout.setBackgroundResource(R.drawable.white_circle_background);
			receiverImgLayout.setBackgroundResource(R.drawable.white_circle_background);
		}
		challengerName = findViewById(R.id.challengerName);
		vsTxt = findViewById(R.id.vsTxt);
		receiverName = findViewById(R.id.receiverName);
		// An avatar loads only when its path is non-null, non-empty and not the literal "null".
		// Paths containing the marker substring are used as full URLs, and the rest get the site
		// prefix. Images load at 150x150 with the placeholder bitmap as default. The receiver
		// falls back to a local URI when it has no path.
		Bitmap defaultBitmap = null;
		if(challengeTO.getChallengerProfilePic()!=null&&challengeTO.getChallengerProfilePic().length()>0&&
				!challengeTO.getChallengerProfilePic().equalsIgnoreCase("null"))
		{
			defaultBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.dummy_profile_pic_1)).getBitmap();
			if(challengeTO.getChallengerProfilePic().contains("facebook"))
			{
				BitmapCacheManager.getInstance().loadBitmap(
						challengeTO.getChallengerProfilePic(), (ImageView)challengerImg, 
						150, 150, defaultBitmap);
			}
			else
			{
				BitmapCacheManager.getInstance().loadBitmap(
						"http://www.quizsite.example/"+challengeTO.getChallengerProfilePic(), (ImageView)challengerImg, 
						150, 150, defaultBitmap);
			}
		}
		if(challengeTO.getReceiverProfilePic()!=null&&challengeTO.getReceiverProfilePic().length()>0&&
				!challengeTO.getReceiverProfilePic().equalsIgnoreCase("null"))
		{
			defaultBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.dummy_profile_pic_1)).getBitmap();
			if(challengeTO.getReceiverProfilePic().contains("facebook"))
			{
				BitmapCacheManager.getInstance().loadBitmap(
						challengeTO.getReceiverProfilePic(), (ImageView)receiverImg, 
						150, 150, defaultBitmap);
			}
			else
			{
				BitmapCacheManager.getInstance().loadBitmap(
						"http://www.quizsite.example/"+challengeTO.getReceiverProfilePic(), (ImageView)receiverImg, 
						150, 150, defaultBitmap);
			}
			
		}
		else if(challengeTO.getReceiverProfileUri()!=null&&challengeTO.getReceiverProfileUri().length()>0)
		{
			((ImageView)receiverImg).setImageURI(Uri.parse(challengeTO.getReceiverProfileUri()));
		}
		
		((TextView)receiverName).setText(challengeTO.getReceiverName());
		((TextView)challengerName).setText(challengeTO.getChallengerName());
		// Every header element starts invisible; the slide-in and fade-in listeners make them
		// visible again.
		challengerName.setVisibility(View.INVISIBLE);
		theirTurnTxtView.setVisibility(View.INVISIBLE);
		vsTxt.setVisibility(View.INVISIBLE);
		receiverName.setVisibility(View.INVISIBLE);
		challengerImgLayout.setVisibility(View.INVISIBLE);
		receiverImgLayout.setVisibility(View.INVISIBLE);
		
		
		// Must follow the bindings above, since the graph, the status rows and the later listeners
		// read these fields.
		setGraphView();
		setScoreLineView();
	}

	/**
	 * Fades the two names, the caption and "vs" from alpha 0 to 1 together over 300 ms, linearly.
	 * The views are set visible at the start, because alpha alone would not show views marked
	 * INVISIBLE. The end of the fade reveals the graph, the dummy bars and the button, plays the
	 * chosen sound, and hands the graph a listener whose end reveals the win-count panel.
	 */
	private void animateChallengerDetails() 
	{
		ObjectAnimator challengerNameAlpha = ObjectAnimator.ofFloat(challengerName,"alpha", 0f, 1f);
		ObjectAnimator theirTurnTxtViewAlpha = ObjectAnimator.ofFloat(theirTurnTxtView,"alpha", 0f, 1f);
		ObjectAnimator vsTxtAlpha = ObjectAnimator.ofFloat(vsTxt,"alpha", 0f, 1f);
		ObjectAnimator receiverNameAlpha = ObjectAnimator.ofFloat(receiverName,"alpha", 0f, 1f);
		AnimatorSet scaleDown = new AnimatorSet();
		challengerNameAlpha.setDuration(300);
		theirTurnTxtViewAlpha.setDuration(300);
		vsTxtAlpha.setDuration(300);
		receiverNameAlpha.setDuration(300);
		scaleDown.setDuration(300);
		scaleDown.play(theirTurnTxtViewAlpha).with(receiverNameAlpha).with(challengerNameAlpha).with(vsTxtAlpha);
		scaleDown.setInterpolator(new LinearInterpolator());
		scaleDown.addListener(new Animator.AnimatorListener() 
		{	
			@Override
			public void onAnimationStart(Animator arg0) 
			{
				challengerName.setVisibility(View.VISIBLE);
				theirTurnTxtView.setVisibility(View.VISIBLE);
				vsTxt.setVisibility(View.VISIBLE);
				receiverName.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) 
			{

			}

			@Override
			public void onAnimationEnd(Animator arg0) 
			{
				challengeResultGraphViewLayout.setVisibility(View.VISIBLE);
				bottomBarDummyGraph.setVisibility(View.VISIBLE);
				blackBottomBarDummyGraph.setVisibility(View.VISIBLE);
				challengeAgainBtn.setVisibility(View.VISIBLE);
				
				// Null unless the invite branch of initializeViews bound it.
				if(challengeAgainBtnSubText!=null)
					challengeAgainBtnSubText.setVisibility(View.VISIBLE);
				// -1 falls through both checks, so no sound plays for a challenge that is not
				// completed.
				if(playWinSound==1){
					SoundAssets.lessonComplete.play(1f);
				}
				else if (playWinSound == 0){
					SoundAssets.lessonFailed.play(1f);
				}
				
				ChallengeResultGraphView.ChallengeResultGraphListener graphListener = new ChallengeResultGraphView.ChallengeResultGraphListener()
				{
					@Override
					public void onAnimationEnd() 
					{
						challengeResultWonCountView.setVisibility(View.VISIBLE);
						setBottomBarVisibility();
					}
				};
				challengeResultGraphView.init(graphListener);
				setBottomBarVisibility();
							}

			@Override
			public void onAnimationCancel(Animator arg0) 
			{

			}
		});
		scaleDown.start();
	}
	
	/**
	 * Attaches the two XML slide animations to the avatar layouts and groups them in a set whose
	 * 800 ms duration is pushed down to both children.
	 */
	private void translateScoreViewToUserProgress()
	{
		Animation challengerAnimation = AnimationUtils.loadAnimation(this,R.anim.challenger_anim_result_screen);
		Animation receiverAnimation = AnimationUtils.loadAnimation(this,R.anim.receiver_anim_result_screen);
		AnimationSet rootSet = new AnimationSet(true);
		rootSet.addAnimation(challengerAnimation);
		rootSet.addAnimation(receiverAnimation);
		challengerImgLayout.setAnimation(challengerAnimation);
		receiverImgLayout.setAnimation(receiverAnimation);
		rootSet.setDuration(800);
		rootSet.start();
		// Only the challenger animation has a listener, and its end starts the name fade-in. That
		// makes the chain slide-in, then fade-in, then graph, then win-count panel.
		challengerAnimation.setAnimationListener(new Animation.AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) {
				challengerImgLayout.setVisibility(View.VISIBLE);
				receiverImgLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animateChallengerDetails();
				setBottomBarVisibility();
			}
		});
	}
	
	


	/**
	 * getLocalVisibleRect reports whether any part of the view is on screen. The graph bar shows
	 * only while the graph layout is off screen, and the score-line bar only while the win-count
	 * panel is off screen. When the panel is visible, both bars are hidden, overriding the first
	 * check.
	 */
	private void setBottomBarVisibility() 
	{
		Rect scrollBounds = new Rect();
		challengeResultScrollView.getHitRect(scrollBounds);
		if (challengeResultGraphViewLayout.getLocalVisibleRect(scrollBounds))
		{
			graphLayoutBottomBar.setVisibility(View.INVISIBLE);
			
		} 
		else 
		{
			graphLayoutBottomBar.setVisibility(View.VISIBLE);
		}
		if (challengeResultWonCountView.getLocalVisibleRect(scrollBounds))
		{
			graphLayoutBottomBar.setVisibility(View.INVISIBLE);
			scorelineBottomBar.setVisibility(View.INVISIBLE);
			
		} 
		else 
		{
			scorelineBottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Collects the challenger's answer for each question (correct flag, time taken, question id,
	 * option chosen) and serializes it with Gson. The console print appends "s" but the returned
	 * string is unchanged.
	 */
	private String getJsonForChallenger()
	{
		ChallengeUserResponses responses = new ChallengeUserResponses();
		responses.setChallengeId(challengeTO.getChallengeId());
		ArrayList<ChallengeUserResponse> allResponses = new ArrayList<ChallengeUserResponse>();
		responses.setUserResponses(allResponses);
		for(int i=0;i<questionList.size();i++)
		{
			ChallengeQuestionTO questionTO = questionList.get(i);
			ChallengeUserResponse userResponse = new ChallengeUserResponse();
			allResponses.add(userResponse);
			userResponse.setCorrect(questionList.get(i).isChallengerAnsweredCorrectly());
			userResponse.setTime(questionTO.getTimeTakenByChallenger());
			userResponse.setQuestionId(questionList.get(i).getQuestionId());
			userResponse.setOptionChecked(questionTO.getChallengerAnswer());
		}
		Gson gson = new Gson();
		String jsonString = gson.toJson(responses, ChallengeUserResponses.class);
		System.out.println(jsonString+"s");
		return jsonString;
		
	}
	
	/**
	 * Mirror of getJsonForChallenger using the receiver's answers, times and options.
	 */
	private String getJsonForReceiver()
	{
		ChallengeUserResponses responses = new ChallengeUserResponses();
		responses.setChallengeId(challengeTO.getChallengeId());
		ArrayList<ChallengeUserResponse> allResponses = new ArrayList<ChallengeUserResponse>();
		responses.setUserResponses(allResponses);
		for(int i=0;i<questionList.size();i++)
		{
			ChallengeQuestionTO questionTO = questionList.get(i);
			ChallengeUserResponse userResponse = new ChallengeUserResponse();
			allResponses.add(userResponse);
			userResponse.setCorrect(questionList.get(i).isReceiverAnsweredCorrectly());
			userResponse.setTime(questionTO.getTimeTakenByReceiver());
			userResponse.setQuestionId(questionList.get(i).getQuestionId());
			userResponse.setOptionChecked(questionTO.getReceiverAnswer());
		}
		Gson gson = new Gson();
		String jsonString = gson.toJson(responses, ChallengeUserResponses.class);
		System.out.println(jsonString+"s");
		return jsonString;
		
	}
	
	/**
	 * Hands every activity result to ChallengeUtils after the base implementation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		ChallengeUtils.onActivityResult(requestCode, resultCode, data, this);
	}
	
	/**
	 * Stops further submit or win-count ticks once the screen is destroyed; tasks already started
	 * still run to completion.
	 */
	@Override
	protected void onDestroy() 
	{
		if(submitTimer!=null)
			submitTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Requests the head-to-head win history against the opponent, keeping the challenge passed in
	 * at creation.
	 */
	private class LocalGetWonDataToServer extends AsyncTask<Void, Integer, Void> 
	{
		private String response;
		
		ChallengeTO challengeTO;

		public LocalGetWonDataToServer(ChallengeTO challengeTO) 
		{
			
			this.challengeTO = challengeTO;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// otherId is the opponent: the receiver when the logged-in user is the challenger,
			// otherwise the challenger.
			if(userLoginData.getUserId().equalsIgnoreCase(challengeTO.getChallengerId()))
				nameValuePairs.add(new BasicNameValuePair("otherId",
				challengeTO.getReceiverId()));
			else
				nameValuePairs.add(new BasicNameValuePair("otherId",
						challengeTO.getChallengerId()));
			String url = "http://backend.quizsite.example/starterkit/kit/getHistoryOfChallenges";
			// Blocking network call on the background thread; a null response counts as failure
			// and leaves scoreObtained false, so the next tick retries.
			response = new LoginLibUtils().getDataFromWeb(
					ChallengeResultActivity.this, url, nameValuePairs, 3000l, true, 5);
			parseResponse();
			return null;
		}

		/**
		 * Runs on the background thread and writes the activity's count fields. Missing keys keep
		 * the previous counts, and invalid JSON nulls the response so this attempt counts as
		 * failed.
		 */
		void parseResponse() 
		{
			try {
				if(response==null)
					return;
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("mine"))
					mineWonCount = jsonObject.getInt("mine");
				if(jsonObject.has("other"))
					otherWonCount = jsonObject.getInt("other");
			} catch (JSONException e) {
				response=null;
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Any non-empty body counts as obtained, even without the count keys. The labels are
			// rewritten on every attempt, so a failed attempt still shows the current values,
			// initially 0.
			if(response!=null&&response.length()>0)
			{
				scoreObtained = true;
			}
			youScoreTxt.setText(""+mineWonCount);
			otherScoreTxt.setText(""+otherWonCount);
			super.onPostExecute(result);
		}

	}

	/**
	 * Posts the logged-in player's serialized answers; success is recorded only through the
	 * testSubmitted field.
	 */
	private class LocalUpdateDataToServer extends AsyncTask<Void, Integer, Void> 
	{
		private String response;
		/**
		 * The activity that created the task; requestCallback casts it to Activity for JsonParser.
		 */
		private Context context;


		public LocalUpdateDataToServer(Context context) 
		{
			
			this.context=context;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			requestCallback();
			return null;
		}

		/**
		 * Returns false on a null or empty reply, on an authentication failure (which forces a
		 * logout), or on any exception; otherwise true. Only the reply "1" marks submission done,
		 * so any other reply leaves testSubmitted false and the next tick posts again.
		 * doInBackground ignores the return value.
		 */
		private boolean requestCallback() 
		{
			try 
			{
				// The role check matches the one in onQuestionsDataAvailable, so each endpoint is
				// sent the JSON string that was actually built for it.
				if(userLoginData.getUserId().equalsIgnoreCase(challengeTO.getChallengerId()))
				{
					String url = "http://backend.quizsite.example/starterkit/kit/submitChallengeOfChallenger";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("jsonData", challengerJson));
					response = new LoginLibUtils().getDataFromWeb(context,
							url, nameValuePairs, 3000l, true, 5);
				}
				else
				{
					String url = "http://backend.quizsite.example/starterkit/kit/submitChallengeFor2ndPlayer";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("jsonData", receiverJson));
					response = new LoginLibUtils().getDataFromWeb(context,
							url, nameValuePairs, 3000l, true, 5);
				}
			
				if (response == null) 
				{
					return false;
				} 
				else if (response.length() == 0)
				{
					return false;
				}
				else if (JsonParser.parseFailedUser(response, (Activity) context)) 
				{
					LoginLibUtils.forceLogout(context);
					return false;
				}
				else
				{
					if(response.equalsIgnoreCase("1"))
					{
						testSubmitted = true;
					}
				}
				return true;
			} 
			catch (Exception e) 
			{
				LoginLibUtils.printException(e);
				return false;
			}
		}

	}
	
	/**
	 * Registers a receiver on the given activity that finishes it when a FINISH_ACTIVITY broadcast
	 * arrives; a RuntimeException from finish is swallowed.
	 */
	public void registerFinishActivityReceivers(final Activity activity)
	{
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("FINISH_ACTIVITY");

		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					activity.finish();
				} catch (RuntimeException e) {
				}
			}
		};

		activity.registerReceiver(broadcastReceiver, intentFilter);
	}
}

/*
 * Drives a two-page ViewPager of today's test results: position 0 inflates the score card and
 * every other position inflates the rank card. Both pages are filled from the TestTO passed in.
 * Margins and text sizes are the base numbers multiplied by LoginLibConstants.scaleY and applied
 * as raw pixels. The rank, out-of and score TextViews are kept in fields so setRankValues can
 * update them later. These fields stay null until their page has been instantiated.
 */
package com.zenrono.android.starterkit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

@SuppressLint("NewApi")
public class DailyTestScorePagerAdapter extends PagerAdapter {

	
	Context context;
	
	TestTO testTO ;
	
	//Rank
	private TextView actualRankTxt ;
	private TextView outOfTxt ;
	
	//Score
	private TextView actualScoreTxt ;

	
	public DailyTestScorePagerAdapter(Context context , TestTO _testTO )
	{
		this.context = context;
		this.testTO  = _testTO ;
		
	}
	
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view ;
		
		if(position == 0)
		{
			view = getFirstView() ;
		}
		else
		{
			view = getSecondView() ;
		}
		
		// Add the view
		container.addView(view);

		return view;
	}
	

	
	/*******************************************
	 * Function to get Score View
	 * ****************************************/
	private View getFirstView()
	{
		View view = View.inflate(context, R.layout.daily_test_score_card, null);
		
		setScoreTxt(view) ;
		setYouGotTxt(view) ;
		setActualScoreTxt(view) ;
		
		return view;
	}
	
	
	
	private void setScoreTxt( View view)
	{
		TextView scoreTxt = (TextView) view.findViewById(R.id.scoreTxt);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scoreTxt.getLayoutParams();
		
		// LayoutParams are changed in place before the view is added, so the new margin takes
		// effect at its first layout; with scaleY 1.5 this is a 30 px margin and 150 px text.
		params.topMargin = (int)(20 * LoginLibConstants.scaleY) ;
		
		float todayResultsTxtViewSize = 100 *LoginLibConstants.scaleY;
		
		scoreTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , todayResultsTxtViewSize);
	}
	
	private void setRankTxt( View view)
	{
		TextView rankTxt = (TextView) view.findViewById(R.id.rankTxt);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankTxt.getLayoutParams();
		
		params.topMargin = (int)(2*LoginLibConstants.scaleY ) ;
		
		float todayResultsTxtViewSize = 100 *LoginLibConstants.scaleY;
		
		rankTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , todayResultsTxtViewSize);
	}
	
	
	private void setRankYouGotTxt( View view)
	{
		TextView youGotTxt = (TextView) view.findViewById(R.id.youGotTxt);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) youGotTxt.getLayoutParams();
		
		params.topMargin = (int)(15 *LoginLibConstants.scaleY) ;
		
		youGotTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)( 55 *LoginLibConstants.scaleY));
	}
	
	private void setYouGotTxt(View view)
	{
		TextView youGotTxt = (TextView) view.findViewById(R.id.youGotTxt);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) youGotTxt.getLayoutParams();
		
		params.topMargin = (int)(40 *LoginLibConstants.scaleY ) ;
		
		float todayResultsTxtViewSize = 55 * LoginLibConstants.scaleY;
		
		youGotTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , todayResultsTxtViewSize);
	}
	
	
	private void setActualRankTxt(View view)
	{
		actualRankTxt = (TextView) view.findViewById(R.id.actualRankTxt);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actualRankTxt.getLayoutParams();
		params.topMargin = (int)(5*LoginLibConstants.scaleY);
		
		// A rank of 0 leaves whatever text the layout defines in place of a number.
		if(testTO.getRank() !=0)
			actualRankTxt.setText(""+ testTO.getRank());
		
		float todayResultsTxtViewSize = 120 *LoginLibConstants.scaleY;
		
		actualRankTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , todayResultsTxtViewSize);
	}
	
	private void setActualScoreTxt(View view)
	{
		actualScoreTxt = (TextView) view.findViewById(R.id.actualScoreTxt);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actualScoreTxt.getLayoutParams();
		params.topMargin = (int)(2*LoginLibConstants.scaleY);
		int indexOf;
		
		String userScore = testTO.getUserScore();
		String totalScore = testTO.getTotalMarks();

		// Scores are cut at the first '.', with no rounding, so "7.50" and "10.0" show as "7/10";
		// a null value is concatenated as "null".
		if(userScore !=null && userScore.contains("."))

		{
			indexOf= userScore.indexOf(".");
			userScore = userScore.substring(0 , indexOf);
		}
		
		if(totalScore !=null && totalScore.contains("."))

		{
			indexOf= totalScore.indexOf(".");
			totalScore = totalScore.substring(0 , indexOf);
		}
		
		actualScoreTxt.setText(userScore +"/"+totalScore);
		
		//Save User scored marks for Today' test in shared preferences
		LoginLibUtils.putMessageForTodaysTest(context, "score", testTO.getUserScore());

		float todayResultsTxtViewSize = 120 *LoginLibConstants.scaleY;
		
		actualScoreTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , todayResultsTxtViewSize);

	}
	
	private void setOutOfTxt(View view)
	{
        outOfTxt = (TextView) view.findViewById(R.id.outOfTxt);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outOfTxt.getLayoutParams();
        params.topMargin = (int) (4 * LoginLibConstants.scaleY);
        
		float todayResultsTxtViewSize = 40 *LoginLibConstants.scaleY;
		
		outOfTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , todayResultsTxtViewSize);
		
        // The out-of line is made visible only for a non-zero student count; otherwise it keeps
        // the visibility it has in the layout.
        if(testTO.getTotalStudents() !=0 && outOfTxt !=null)
        {
        	outOfTxt.setVisibility(View.VISIBLE);
        	outOfTxt.setText("(Out of " +testTO.getTotalStudents()+" students)");
        }
	}
	
	/*******************************************
	 * Function to get Rank View
	 * ****************************************/
	private View getSecondView()
	{
		View view = View.inflate(context, R.layout.daily_test_rank_card, null);
		
		setRankYouGotTxt(view);
		setActualRankTxt(view);
		setRankTxt(view);
		setOutOfTxt(view);
		
        return view;
	}

	/**
	 * Pages are never removed from the container, so each page's view stays attached after it is
	 * destroyed.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj)
	{
	}
	


	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		  // instantiateItem returns the page view itself as its key, so identity comparison is
		  // enough.
		  return arg0 == arg1 ;
	}

	@Override
	public int getCount() {
			return 2;
	}

	/**
	 * Updates any result views that already exist; the rank text is replaced even when empty, the
	 * score only when userScore is non-empty, and totalUsers must be non-null.
	 */
	public void setRankValues(String rank, String totalUsers, String userScore, String totalScore) {
		
		if(actualRankTxt != null)
		{
			actualRankTxt.setText(rank);
		}
		
		if(userScore != null && userScore.length() > 0)
		{
			if(actualScoreTxt != null)
			{
				//To remove decimal points in userScore
				int indexOf;
				if(userScore !=null && userScore.contains("."))

				{
					indexOf= userScore.indexOf(".");
					userScore = userScore.substring(0 , indexOf);
				}
				
				if(totalScore !=null && totalScore.contains("."))

				{
					indexOf= totalScore.indexOf(".");
					totalScore = totalScore.substring(0 , indexOf);
				}
				
				actualScoreTxt.setText(userScore +"/"+totalScore);
			}
		}
		//"-" means no total user count is available
		if(!totalUsers.equalsIgnoreCase("-"))
		{
		
			if(outOfTxt != null)
			{
				outOfTxt.setText("(Out of " +totalUsers+" students)");
				outOfTxt.setVisibility(View.VISIBLE);
			}
		
		}
		else
		{
			if(outOfTxt != null)
			{
				outOfTxt.setVisibility(View.INVISIBLE);
			}
		}		
	}

	
}

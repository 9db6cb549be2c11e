/*
 * Builds and redraws one question page at a time inside a caller-supplied container: a WebView
 * shows the question text read from an HTML asset, and below it either one tappable row per option
 * or a single fill-in box. instantiateItem is the entry point: it replaces the previous page view,
 * clears the question's stored answers, and then picks the options layout or the fill-in layout by
 * question type. Touch and text listeners write the user's choices back into the shared
 * TestQuestionTO list. They also call back into the hosting DailyTestActivity, which the context
 * must be. Each option row's colour reflects its state: blue while pressed, red once chosen, white
 * otherwise.
 */
package com.zenrono.android.starterkit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrono.android.imageparser.URLImageParser;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.activity.DailyTestActivity;
import com.zenrono.android.starterkit.util.TestViewUtils;
import com.zenrono.android.starterkit.util.WebAppInterface;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DailyTestQuestionAdapter {
	
    /**
     * The scroll view and root view of the page shown now; both are replaced on every inflateView
     * call.
     */
    private ScrollView testMainScrollView ;
    private View view ;
    
	private WebView questionTxtWebViewFirst ; 
	
    /**
     * Colour resources looked up through the four index fields below, which name the palette slot
     * each helper uses.
     */
    int [] colors = {R.color.testBlue,R.color.testgray,R.color.testRed,R.color.testWhite} ;
    int blueIndex=0,grayIndex=1,redIndex=2,whiteIndex=3 ;
	
    private Context context ;
    private ArrayList<TestQuestionTO> questionList ;
    private ViewGroup container ;
    /**
     * When true, the question header gets a single space in place of the marks label (see
     * setQuestionTxtView).
     */
    private boolean equalMarks ;
    
	private WebAppInterface webAppInterface ;

	public DailyTestQuestionAdapter(Context context, 
			ArrayList<TestQuestionTO> test_Questions_To, boolean equalMarks,ViewGroup container)
	{
		this.context = context;
		
		this.questionList = test_Questions_To;
		
		this.container=container;
		
		this.equalMarks=equalMarks;
		webAppInterface = new WebAppInterface(context);
	}

	
	private void inflateView()
	{
		// Only one question page is kept in the container: the page shown before is detached
		// before the new one is inflated.
		if(view !=null)
		{
			this.container.removeView(view);
		}
		
		//Inflate the question layout file into a View
		view = View.inflate(context, R.layout.test_question_layout, null);
		
		//Find the ScrollView in question_layout
		testMainScrollView = (ScrollView) view.findViewById(R.id.testMainScrollView);
		
		testMainScrollView.setDrawingCacheEnabled(false);

		//Find the WebView from question_layout.xml
		questionTxtWebViewFirst = (WebView) view.findViewById(R.id.questionTxtWebView);
		/*
		 * To disable Long click for every web view in daily test activity
		 */
		questionTxtWebViewFirst.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		container.addView(view);
	}
	/**
	 * Must run before any option or fill-in listener fires, because it sets the view and WebView
	 * fields those paths use; position must be a valid index into questionList.
	 */
	public Object instantiateItem(final int position) {

		inflateView();
		

		// The layout is reused per question, so scrolling back to the top keeps a new question
		// from opening at the old scroll offset.
		testMainScrollView.scrollTo(0 , 0);
		
		
		//Set question txt for the position
		setQuestionTxtView(view , position) ;

			// Each time a question is shown, its status returns to NA and any earlier fill text,
			// chosen options and correctness flag are dropped, so every display starts unanswered.
			TestQuestionTO questionTO = questionList.get(position) ;
			questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.NA);
			questionTO.setUserAnswerForFill("") ;
			//******Clearing all earlier user choices******
			//clear userAnswers arrayList to clear all earlier user choices
			questionTO.setUserAnswers(new ArrayList<String>());
			
			questionTO.setHasUserAnsweredCorrectly(false);
				
		//Set TextView options for the position (ex: Options - A,B,C,D are displayed)
	    if(questionList.get(position).getType() == TestQuestionTO.QUESTION_TYPE.FILL)
	    {
	    	setFillInTheBlanks(view , position);
	    }
	    else
	    {
	    	// The fill layout is used only for FILL questions; every other type, including SCQ and
	    	// MCQ, gets one tappable row per option.
	    	setTextViewOptionsLayout(view, position, context, questionList.get(position));
	    }
		
		return view ;
	}
	
	/*
	 * Create Fill in the blanks view
	 */
	private void setFillInTheBlanks(View view, final int position)
	{
		ViewGroup optionsLayout = (ViewGroup) view.findViewById(R.id.optionsLayout);
		
		// Clears leftover rows so the single fill-in box is the only child of the options area.
		if(optionsLayout.getChildCount() > 0){
			optionsLayout.removeAllViews();
		}
		
		View optionViewLayout = View.inflate(context, R.layout.fill_in_view, null);
		
		EditText fillInEdt = (EditText) optionViewLayout.findViewById(R.id.fillInEdt);
		
		TestViewUtils.getFillInTheBlanksEditTextView(fillInEdt , context);

		TestQuestionTO questionTO = questionList.get(position);
		
		// Restores a previously typed answer only when it is non-empty; directly after
		// instantiateItem it is always "", so the box starts empty.
		if(questionTO.getUserAnswerForFill() != null && questionTO.getUserAnswerForFill().length() > 0)
		{
			fillInEdt.setText(questionTO.getUserAnswerForFill());	
		}
		
		fillInEdt.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
		
		fillInEdt.setOnKeyListener(new EditText.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Consumes the Enter key-down so the key does nothing in the box; other keys
		        // return false and are handled as usual.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		           
		            return true;
		        }
		        return false;
		    }
		});
						
		fillInEdt.addTextChangedListener(new TextWatcher() {
			 
		    public void afterTextChanged(Editable s) {
		    }
		 
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }
		 
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	
		    	TestQuestionTO questionTO = questionList.get(position) ;
		   
		    	// Typing the first character moves NA to ATT but leaves any other status as it is;
		    	// clearing the box sets NA again, whatever the earlier status was.
		    	if(s.length() > 0)
		    	{
		    		if(questionTO.getStatus() == TestQuestionTO.QUESTION_STATUS.NA)
		    			questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.ATT) ;  
		    	}
				else
				{
					questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.NA);
				}
				questionList.get(position).setUserAnswerForFill(s.toString()) ;
				
				/*
				 * CHeck if there are any attempted questions
				 * to display check result button
				 */
				DailyTestActivity activity=(DailyTestActivity) context;
				// The activity is told after every edit so it can recount attempted questions; the
				// cast needs the context to be a DailyTestActivity.
				activity.setCheckResultStatus();
		    }
		});
		
		fillInEdt.setFocusable(true);
		fillInEdt.setFocusableInTouchMode(true);
		
		optionsLayout.addView(optionViewLayout);
	}
	
	@SuppressLint("NewApi")
	public void setQuestionTxtView(View view,int index )
	{		
        // The question page is built from an asset template whose placeholders are filled in
        // below.
        String filePath = "test/question_item.html";
		String data = getWebData(filePath , context);
		
		try
		{
			// If the asset could not be read, getWebData returns null, this call throws
			// NullPointerException, the catch below logs it, and data stays null when it is
			// loaded.
			data = data.replace("###QUESTION_TEXT###", questionList.get(index).getQuestionTxt());
			
			/*
			 * Check question text contains background property
			 */
			if(data.contains("background:"))
			{
				// Every "background:" text is removed from the merged HTML, so inline background
				// declarations no longer parse as that property.
				data = data.replaceAll("background:","");
			}
			
			String marksTxt = " ";
			

			if(!equalMarks)
			{
			
				if(questionList.get(index).getType() == TestQuestionTO.QUESTION_TYPE.MCQ)
				{
					marksTxt = "[Mutliple Choice Correct, " ;
				}
				else
					marksTxt = "[";
				
				// Whole-number marks are printed without a fraction: for an MCQ with 4.0 positive
				// and 0.5 negative marks the label is "[Mutliple Choice Correct, 4 marks, -0.5]",
				// and for a non-MCQ with 2.5 and 0 it is "[2.5 marks]".
				if(((int)questionList.get(index).getPositiveMarks()) - questionList.get(index).getPositiveMarks() == 0)
				{
					marksTxt = marksTxt + (int)questionList.get(index).getPositiveMarks() +" marks" ;
				}
				else
				{
					marksTxt = marksTxt + questionList.get(index).getPositiveMarks() +" marks" ;
				}
				
				// The negative part is added only when negative marks are above zero.
				if(questionList.get(index).getNegativeMarks() > 0)
				{
					if(((int)questionList.get(index).getNegativeMarks())-questionList.get(index).getNegativeMarks() == 0 )
					{
						marksTxt = marksTxt + ", -" +(int)questionList.get(index).getNegativeMarks() ;
					}
					else
					{
						marksTxt = marksTxt + ", -" +questionList.get(index).getNegativeMarks() ;
					}
				}
				
				marksTxt = marksTxt + "]" ;	
				
			}
			
				data = data.replace("###MARKS_TEXT###", marksTxt);
			
			data = commonReplace(data);
		}
		
		catch(NullPointerException e)
		{
			LoginLibUtils.printException(e);
		}
		
		
		final String tempData = data ;

		//Load HTML question data to WebView
        questionTxtWebViewFirst.loadDataWithBaseURL("http://bar", tempData, "text/html", "utf-8", "");
	}

	
	
	public void setTextViewOptionsLayout(View view , int index , Context context , final TestQuestionTO questionTO)
	{
		// Rebuilds every option row from scratch, so it can be called again for the same view
		// without duplicating rows.
		ViewGroup optionsLayout = (ViewGroup) view.findViewById(R.id.optionsLayout);
		
		if(optionsLayout.getChildCount() > 0){
			optionsLayout.removeAllViews();
		}
		
		// These parallel arrays hold each row's body and letter view by option index, so a
		// single-choice tap can find and reset the row chosen before.
		final View [] optionWebViewLayoutArray = new View[questionTO.getOptions().size()];
		final View [] indexViewArray = new View[questionTO.getOptions().size()];
		
		for(int i=0;i<questionTO.getOptions().size();i++)
		{
			View optionViewLayout = View.inflate(context, R.layout.question_option_item_layout, null);
			
			//To set top line to first option
			if(i==0)
				optionViewLayout.findViewById(R.id.topLineWebView).setVisibility(View.VISIBLE);
			
			optionsLayout.addView(optionViewLayout);
			TextView optionWebView = (TextView) optionViewLayout.findViewById(R.id.optionWebView);
			View optionWebViewLayout = optionViewLayout.findViewById(R.id.optionWebViewLayout);
			
			TextView optionIndexView = (TextView) optionViewLayout.findViewById(R.id.optionIndexView);
			// Option letters come from the index: 0 becomes 'A' and 2 becomes 'C'.
			char temp = (char) (i + 65) ;
			optionIndexView.setText("" + temp);
			
			indexViewArray[i] = optionIndexView;
			optionWebViewLayoutArray[i] = optionWebViewLayout;
			
			
			String data =questionTO.getOptions().get(i);
			// The base-path token in the option HTML is swapped for the content host, then <p>
			// tags are stripped so the option renders as inline text in the TextView.
			data = optionReplace(data);

			/*
			 * Remove <p> </p> tags
			 */
			data =  data.replaceAll("<p[^>]*?>", ""); //start with <p tag
			data =  data.replaceAll("</p>", ""); //end with </p> tag

			// Images in the option HTML are loaded through URLImageParser, which draws into this
			// TextView.
			optionWebView.setText(Html.fromHtml(data, new URLImageParser(optionWebView, context, data), null));

			optionWebView.setGravity(Gravity.CENTER_VERTICAL);

			//To display user chosen option in proper color.
			if(questionTO.getUserAnswers().contains("" + i))  	
			{
				changeBackgroundColorToRed(optionWebViewLayout, optionIndexView);
			}

			setTextViewTouchListener(optionWebViewLayout , optionIndexView , index , i , questionTO ,optionWebViewLayoutArray , indexViewArray);
		}

	}
	
	 public InputStream imageFetch(String source) throws MalformedURLException, IOException
	    {
			URL url = new URL(source);
			return (InputStream) url.getContent();
	    }
	 
	 
	/*****************************************************************
	 *****************************************************************
	 * FUNCTIONS FOR CHANGING BACKGROUND COLORS OF THE OPTION VIEWS
	 *****************************************************************
	 *****************************************************************/
	
	
	private String optionReplace(String data) {
		// Uses replaceAll, so the token is read as a regular expression; this one contains no
		// special characters.
		String repBase = "REL_BASE" ;
		data = data.replaceAll(repBase , "http://content.example/");
		return data ;
	}
	
	private String commonReplace(String data)
	{
		return data ;
	}

	/**
	 * Pressed look: the body and letter cell turn blue and the letter text turns gray.
	 */
	private void changeBackgroundColorToBlue(View optionWebView,View optionIndexView)
	{
    	optionWebView.setBackgroundColor(context.getResources().getColor(colors[blueIndex]));
    	optionIndexView.setBackgroundColor(context.getResources().getColor(colors[blueIndex]));
    	((TextView)optionIndexView).setTextColor(context.getResources().getColor(colors[grayIndex]));
	}

    /**
     * Unchosen look: the body and letter cell are white and the letter text is gray.
     */
    private void changeBackgroundColorToWhite(View optionWebView,View optionIndexView)
    {
    	optionWebView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
    	optionIndexView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
    	((TextView)optionIndexView).setTextColor(context.getResources().getColor(colors[grayIndex]));
    }
    
    /**
     * Chosen look: the body stays white while the letter cell turns red with white text.
     */
    private void changeBackgroundColorToRed(View optionWebView,View optionIndexView)
    {
    	optionWebView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
    	optionIndexView.setBackgroundColor(context.getResources().getColor(colors[redIndex]));
    	((TextView)optionIndexView).setTextColor(context.getResources().getColor(colors[whiteIndex]));
    }

	public void setTextViewTouchListener(final View optionWebView,final View optionIndexView , final int index , final int optionIndex 
			, final TestQuestionTO questionTO , final View [] webViewArray , final View [] indexViewArray)
	{
		optionWebView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
			
	        	/*
	        	 * if EXAM_STATS=ATTEMPTED 
	        	 * return false;
	        	 * else 
	        	 * normal procedure
	        	 */
	        	
	        	if (questionTO.getStatus() == TestQuestionTO.QUESTION_STATUS.ATT)
	        	{
	        		//do nothing
	        		return false;
	        	}
	        	
	    	    // Shows the row as blue from the moment it is pressed; the activity is also asked
	    	    // to switch to its low-profile window.
	    	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	    	changeBackgroundColorToBlue(optionWebView,optionIndexView);
	    	    	DailyTestActivity activity = (DailyTestActivity) context ;
	    	    	activity.setupLowProfileWindow();
	    	    }
	    	    else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	    	  float y = event.getY();
	    	          int top = v.getTop();
	    	          int bottom = v.getBottom();
	    	          // A release counts as a selection only when the event's y lies strictly
	    	          // between the view's top and bottom; otherwise the row goes back to white.
	    	          if (y > top && y < bottom) {

	
	    				// For single-choice questions, the earlier answer at position 0 is parsed
	    				// back to an index, its row is turned white and it is removed before the
	    				// new choice is added.
	    				if(questionTO.getType() == TestQuestionTO.QUESTION_TYPE.SCQ)
			    		{
			    			if(questionTO.getUserAnswers().size() > 0)
			    			{
			    				String string = questionTO.getUserAnswers().get(0);
			    				changeBackgroundColorToWhite(webViewArray[Integer.parseInt(string)],indexViewArray[Integer.parseInt(string)]);
			    	        	questionTO.getUserAnswers().remove(0);
			    			}
			    		}
	    				
			        	// The choice is stored as the option's index string, the same form the
			        	// red-colouring check in setTextViewOptionsLayout reads.
			        	questionTO.getUserAnswers().add("" + optionIndex) ;
			   
			        	
						if(questionTO.getStatus() == TestQuestionTO.QUESTION_STATUS.NA)
			        		questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.ATT) ;
			        	
			        	changeBackgroundColorToRed(optionWebView,optionIndexView);
			        	
			        	//See correct answer of the question
			        	DailyTestActivity activity = (DailyTestActivity) context ;
			        	// Each completed selection asks the activity to show the correct answer at
			        	// once.
			        	activity.showCorrectAnswer();
			        	

	    	          }
	    	          else
	    	          {
	    	        	  changeBackgroundColorToWhite(optionWebView, optionIndexView) ;
	    	          }
	    	    }
	    	    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
	    	    	if(questionTO.getUserAnswers().contains("" + optionIndex))
			    	{
	    	    		changeBackgroundColorToRed(optionWebView,optionIndexView);
			    	}
			    	else
			    	{
			    		changeBackgroundColorToWhite(optionWebView,optionIndexView);
			    	}

	    	    }
	    	    // Returning true on ACTION_DOWN is what lets this listener receive the later
	    	    // ACTION_UP and ACTION_CANCEL events.
	    	    return true ;
	        }
	    });
	}
	

	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}
    
	/**
	 * Reads an asset as UTF-8 and points both the relative-content and the image base tokens at
	 * the same content host; any failure is logged and yields null rather than throwing.
	 */
	public static String getWebData(String fileName , Context context)
	{
		String data = null ;
		try
		{
			data = slurp(context.getAssets().open(fileName) , 256);
	        String repBase = "REL_BASE/" ;
	        String repwith = "http://content.example/" ;
	        data = data.replaceAll(repBase, repwith);
	        repBase = "IMG_BASE/" ;
	        data = data.replaceAll(repBase, repwith);
		}
		catch(Exception e)
		{
			LoginLibUtils.printException(e);
			data = null ;
		}
		return data ;
	}

    /**
     * Reads the stream in bufferSize-character chunks until read returns -1, then closes the
     * reader in finally. A read error is only printed, so the text read up to that point is
     * returned, and an empty stream gives "".
     */
    public static String slurp(final InputStream is, final int bufferSize)
    {
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        try 
        {
	        final Reader in = new InputStreamReader(is, "UTF-8");
	        try 
	        {
	            for (;;) 
	            {
	                int rsz = in.read(buffer, 0, buffer.length);
	                if (rsz < 0)
	                    break;
	                out.append(buffer, 0, rsz);
	            }
	        }
	        finally 
	        {
	            in.close();
	        }
        } 
        catch (UnsupportedEncodingException ex)
        { 
            ex.printStackTrace();
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
        }
        return out.toString();
    }
}

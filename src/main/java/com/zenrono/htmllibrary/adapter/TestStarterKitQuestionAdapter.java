/*
 * Builds one test-question page at a time inside the container passed in. Each instantiateItem
 * call inflates a fresh layout and fills an asset HTML template with the question text and marks.
 * That HTML is loaded into a JavaScript-enabled WebView, and below it goes either a single fill-in
 * EditText or a lettered list of tappable options. The TestQuestionTO objects in questionList are
 * shared state: edits and taps write answers and NA/ATT status straight into them. After each
 * change the code asks the hosting TestStarterKitActivity to refresh its result-check status, so
 * the context passed in must be that activity. The static getWebData and slurp read the template
 * asset as UTF-8 text.
 */
package com.zenrono.htmllibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrono.htmllibrary.R;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.htmllibrary.TestStarterKitParentActivity;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_STATUS;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_TYPE;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.htmllibrary.util.WebAppInterface;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class TestStarterKitQuestionAdapter  {
	


	private View view;
	private String bookId;
	private ScrollView testMainScrollView;
	private WebView questionTxtWebView;
	private ArrayList<TestQuestionTO> questionList;
	private boolean equalMarks;
	private TestStarterKitParentActivity context;
	ViewGroup container;
	/**
	 * Holds colour resource ids rather than colours; the change* methods resolve them each time
	 * through context.getResources() using the four index fields below.
	 */
	int[] colors={R.color.testBlue,R.color.testgray,R.color.testRed,R.color.testWhite};
	int blueIndex=0;
	int grayIndex=1;
	int redIndex=2;
	int whiteIndex=3;
	private WebAppInterface webAppInterface;
	

	public TestStarterKitQuestionAdapter(TestStarterKitParentActivity context, 
			ArrayList<TestQuestionTO> questionList, String bookId, 
			boolean equalMarks,ViewGroup container) {
		this.context = context;
		this.questionList = questionList;
		this.bookId = bookId;
		this.equalMarks = equalMarks;
		this.container=container;
		webAppInterface = new WebAppInterface(context);
		// Inflating here means container already holds a page before the first instantiateItem
		// call, which inflates again and replaces it.
		inflateView();
	}
	private void inflateView(){
		// Removing the previous page first keeps only one inflated page in container; every call
		// also replaces view and all the cached child references.
		if (view != null) {
			container.removeView(view);
		}
		view = View.inflate(context, R.layout.test_question_layout, null);
		testMainScrollView = (ScrollView) view.findViewById(R.id.testMainScrollView);
		testMainScrollView.setDrawingCacheEnabled(false);
		
		questionTxtWebView = (WebView)view.findViewById(R.id.questionTxtWebView);	
		questionTxtWebView.getSettings().setJavaScriptEnabled(true);
			
		// Page scripts reach webAppInterface under the name "Android"; the same instance is
		// attached again on every inflation.
		questionTxtWebView.addJavascriptInterface(webAppInterface, "Android");
		if(Build.VERSION.SDK_INT > 11 ){
			questionTxtWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// Returning true consumes long presses, so the WebView's own long-press handling, such as
		// text selection, never starts.
		questionTxtWebView.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
		});	
		
		container.addView(view);
		
	}
		

	/**
	 * Position must index questionList; the returned view is the one just inflated, already
	 * attached to container.
	 */
	public Object instantiateItem(final int position) {	
		inflateView();
		testMainScrollView.scrollTo(0, 0);
		 // Hiding and blanking the WebView before the new load keeps the previous question's HTML
		 // from showing; it is made visible again once setQuestionTxtView has queued the new
		 // content.
		 questionTxtWebView.setVisibility(View.GONE);
		 questionTxtWebView.loadDataWithBaseURL("http://bar", "",
				  "text/html", "utf-8", "");
		 questionTxtWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		 setQuestionTxtView(view, position,questionTxtWebView);
		 questionTxtWebView.setVisibility(View.VISIBLE);
		 // Only FILL questions get an edit box; every other type goes through the option list.
		 if(questionList.get(position).getType() ==  QUESTION_TYPE.FILL) {
			 setFillInTheBlanks(view, position);
		 } else {
			 setTextViewOptionsLayout(view, position,context, questionList.get(position));
		 
		 }
		return view;
	}
	
	/**
	 * Clears optionsLayout and adds one fill_in_view row, pre-filled with the stored answer only
	 * when it is non-empty.
	 */
	private void setFillInTheBlanks(View view,final int position) {
		 final ViewGroup optionsLayout = (ViewGroup) view.findViewById(R.id.optionsLayout);
		
			if(optionsLayout.getChildCount() > 0) {
			    optionsLayout.removeAllViews();		    
			    }
		
		View optionViewLayout = View.inflate(context,
			    R.layout.fill_in_view, null);
			EditText fillInEdt = (EditText) optionViewLayout.findViewById(R.id.fillInEdt);
			TestViewUtils.getFillInTheBlanksEditTextView(fillInEdt, context);
		
			TestQuestionTO questionTO = questionList.get(position);
			if(questionTO.getUserAnswerForFill() != null && questionTO.getUserAnswerForFill().length() > 0) {
				fillInEdt.setText(questionTO.getUserAnswerForFill());
			}	
		
			fillInEdt.setImeActionLabel("Done",KeyEvent.KEYCODE_ENTER);
			// Consumes ENTER key-down so it does not insert a newline or move focus; every other
			// key passes through.
			fillInEdt.setOnKeyListener(new View.OnKeyListener() {
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // If the event is a key-down event on the "enter" button
			            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
			            (keyCode == KeyEvent.KEYCODE_ENTER)) {
			        return true;
			        }
			    return false;
			     }
		});
			fillInEdt.addTextChangedListener(new TextWatcher() {
			    
		      @Override
		   	public void onTextChanged(CharSequence s, int start, int before, int count) {
		      	TestQuestionTO questionTO = questionList.get(position);
				if(s.length() > 0) {
					
					if(questionTO.getStatus() == QUESTION_STATUS.NA) {
						questionTO.setStatus(QUESTION_STATUS.ATT);
					}
				} else {
					questionTO.setStatus(QUESTION_STATUS.NA);
				}
				questionList.get(position).setUserAnswerForFill(s.toString());
		      
		        TestStarterKitActivity activity = (TestStarterKitActivity) context;
		 		activity.setCheckResultStatus();  
		   	}
		   	
		   	@Override
		   	public void beforeTextChanged(CharSequence s, int start, int count,
		   			int after) {
		   		
		   	}
			
		   	@Override
		   	public void afterTextChanged(Editable s) {
		   		
		   	}
		});
                         fillInEdt.setFocusable(true);
			 fillInEdt.setFocusableInTouchMode(true);
		     optionsLayout.addView(optionViewLayout);
	}
	
	@SuppressLint("NewApi")
	public void setQuestionTxtView(View view, int i,WebView questionTxtWebView) {
	      
	   String filePath = "test/question_item.html";
	  
	   String data = getWebData(filePath,context);
	   try {
	          
	        data = data.replace("###QUESTION_TEXT###", questionList.get(i).getQuestionTxt());
		
		// The contains check only skips the regex pass when the token is absent; every occurrence
		// is removed, leaving the value after it in place.
		if (data.contains("background:")) {
				data = data.replaceAll("background:", "");
			}
			  String marksTxt = " ";
		
			  
		   // With equal marks, marksTxt stays a single space, so the marks placeholder renders
		   // blank.
		   if(!equalMarks) {
				   if(questionList.get(i).getType() ==  QUESTION_TYPE.MCQ) {
						   marksTxt = "[Mutliple Choice Correct, ";
				    } else {
					   marksTxt = "[";
				    }
         
           // Whole-number test: for 4.0, (int)4.0 - 4.0 is 0, giving "4 marks"; for 2.5, 2 - 2.5
           // is not 0, giving "2.5 marks". An MCQ worth 4.0 with 1.0 negative becomes "[Mutliple
           // Choice Correct, 4 marks, -1]".
           if ((int) questionList.get(i).getPositiveMarks() - questionList.get(i).getPositiveMarks() == 0) {
      		marksTxt = marksTxt + (int) questionList.get(i).getPositiveMarks() + " marks";
      	} else {
      		marksTxt = marksTxt + questionList.get(i).getPositiveMarks() + " marks";
      	}
         // The negative part is appended only when above zero, so 0 negative marks leaves e.g. "[4
         // marks]".
         if (questionList.get(i).getNegativeMarks() > 0) {
        	if ((int) questionList.get(i).getNegativeMarks() - questionList.get(i).getNegativeMarks() == 0) {
        		marksTxt = marksTxt + ", -" + (int) questionList.get(i).getNegativeMarks();
        	} else {
        		marksTxt = marksTxt + ", -" + questionList.get(i).getNegativeMarks();
        	}
        }
       marksTxt = marksTxt + "]";
      }
       
       data = data.replace("###MARKS_TEXT###", marksTxt);
       data = commonReplace(data);
	}catch (NullPointerException e) {
            LoginLibUtils.printException(e);
            
        }
	final String temp = data;

		 questionTxtWebView.loadDataWithBaseURL("http://bar", temp,
		  "text/html", "utf-8", "");
		
}
	    /**
	     * Rebuilds optionsLayout with one row per option, labelled A, B, C and so on, rendering
	     * each option's HTML through Html.fromHtml with images loaded from file paths. Options
	     * already in the user's answers start red. Every row's layout and label is collected into
	     * the two arrays so a touch on one row can reset another row for single-choice questions.
	     */
	    public void setTextViewOptionsLayout(View view, int position, Context context,
			TestQuestionTO questionTO) {
		 ViewGroup optionsLayout = (ViewGroup)view.findViewById(R.id.optionsLayout);
		 
		if(optionsLayout.getChildCount() > 0) {
		    optionsLayout.removeAllViews();		    
		    }
		
		View[] optionWebViewLayoutArray = new View[questionTO.getOptions().size()];
		View[]indexViewArray = new View[questionTO.getOptions().size()];
		for (int i = 0; i < questionTO.getOptions().size(); i++) {
			View optionViewLayout = View.inflate(context, R.layout.question_option_item_layout, null);
			if(i == 0) {
				// Only the first row shows its topLineWebView.
				optionViewLayout.findViewById(R.id.topLineWebView).setVisibility(View.VISIBLE);
			}
			optionsLayout.addView(optionViewLayout);
			final TextView optionWebView = (TextView) optionViewLayout.findViewById(R.id.optionWebView);
			final View optionWebViewLayout = optionViewLayout.findViewById(R.id.optionWebViewLayout);
			TextView optionIndexView = (TextView) optionViewLayout.findViewById(R.id.optionIndexView);
			
			// Adds i to the code of 'A': 0 gives 'A' and 1 gives 'B'.
			char temp = (char) (i + 65);
			optionIndexView.setText("" + temp);
			indexViewArray[i] = optionIndexView;
			optionWebViewLayoutArray[i] = optionWebViewLayout;
			String data = questionTO.getOptions().get(i);
			
			data = optionReplace(data);
			// Paragraph tags are stripped so Html.fromHtml does not add paragraph breaks around
			// the option text.
			data = data.replaceAll("<p[^>]*?>", "").replaceAll("</p>","");
			optionWebView.setText(Html.fromHtml(data, new Html.ImageGetter() {

		        @Override
		        public Drawable getDrawable(String source) {

		        Drawable bmp = null;
		        String path = source;
			        	        
		            // After optionReplace, image sources are plain filesystem paths, which is what
		            // createFromPath opens; a null result is returned unchanged with no bounds
		            // set.
		            bmp = Drawable.createFromPath(path);
		            if(bmp==null) {
		            	
		            }else {
		            	DisplayMetrics dm = context.getResources().getDisplayMetrics();
		            	// The scale is (densityDpi/160) squared: at 320 dpi it is 2 × 2 = 4, so a
		            	// 50-pixel-wide image is drawn 200 pixels wide.
		            	float xdpi = dm.densityDpi/160F * (dm.densityDpi/160F); 
		            	
		            	bmp.setBounds(0,0, (int)(bmp.getIntrinsicWidth()*xdpi), (int)(bmp.getIntrinsicHeight()*xdpi));
		            	 optionWebView.setGravity(Gravity.CENTER_VERTICAL);
		            }
		        return bmp;
		        }
		    }, null));
			  optionWebView.setGravity(Gravity.CENTER_VERTICAL);
			
			// userAnswers stores option indices as strings ("0", "1", …), which is why lookups use
			// "" + i.
			if (questionTO.getUserAnswers().contains("" + i)) {
				changeBackgroundColorToRed(optionWebViewLayout, optionIndexView);
			} 
				//Setting on touch listener to each options 
				setTextViewTouchListener(optionWebViewLayout, optionIndexView, 
					position, i, questionTO,optionWebViewLayoutArray,indexViewArray);
		 }
		}
	      //replacing REL_BASE in option text with the chapter path.
	    
	    private String optionReplace(String data) {
		String downloadedFilePath = null;
		downloadedFilePath = FileUtils.getRootPathOfChapter(context, bookId);
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
			
		
		final String path = downloadedFilePath;
		data = data.replaceAll("REL_BASE", path);
		return data;
		
		}
	    
	  //replacing static keywards like REL_BASE with respected string.
	    private String commonReplace(String data) {
		
		String downloadedFilePath = null;
		downloadedFilePath = FileUtils.getRootPathOfChapter(context, bookId);
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
			
	        final String path = "file://"+downloadedFilePath;
		data = data.replaceAll("REL_BASE", path);
		return data;
		
		}
	    //Change the background color of options to Blue  
		private void changeBackgroundColorToBlue(View optionWebViewLayout, View optionIndexView) {
		// Blue marks a pressed row. White means unselected. Red means selected: the row stays
		// white and the index label turns red with white text.
		optionWebViewLayout.setBackgroundColor(context.getResources().getColor(colors[blueIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(colors[blueIndex]));
		((TextView) optionIndexView).setTextColor(context.getResources().getColor(colors[grayIndex]));
		}
		//Change the background color of options to white  
		private void changeBackgroundColorToWhite(View optionWebViewLayout, View optionIndexView) {
		optionWebViewLayout.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
		((TextView) optionIndexView).setTextColor(context.getResources().getColor(colors[grayIndex]));
		}
		//Change the background color of options to Red  
		private void changeBackgroundColorToRed(View optionWebViewLayout,
			View optionIndexView) {
	   	optionWebViewLayout.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(colors[redIndex]));
		((TextView) optionIndexView).setTextColor(context.getResources().getColor(colors[whiteIndex]));
		     }
	
		//this will handle onTouch event on options
		public void setTextViewTouchListener(final View optionWebView,
			final View optionIndexView, final int position,
			final int optionIndex, final TestQuestionTO questionTO, final View[] webViewArray ,final View[] indexViewArray ) {
		// Returns true for every event so the row receives the whole gesture; once
		// context.correctAnswerShown is set, touches change nothing.
		optionWebView.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {		
			if (!context.correctAnswerShown) {
				// DOWN paints blue as press feedback, UP toggles the selection, and CANCEL
				// restores whichever colour the stored selection implies.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					changeBackgroundColorToBlue(optionWebView, optionIndexView);
					TestStarterKitActivity activity = (TestStarterKitActivity) context;
					 activity.setupLowProfileWindow();
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Tapping a selected option deselects it; removing the last answer resets the
					// status to NA.
					if (questionTO.getUserAnswers().contains("" + optionIndex)) {
						questionTO.getUserAnswers().remove("" + optionIndex);
						changeBackgroundColorToWhite(optionWebView, optionIndexView);
						if(questionTO.getUserAnswers().size() ==0) {
							questionTO.setStatus(QUESTION_STATUS.NA);
						}
					} else {							
						// For SCQ a new pick first clears the previous one: with "2" stored,
						// tapping option 0 whitens row 2, removes "2", then adds "0". Other types
						// simply accumulate choices.
						if (questionTO.getType() == QUESTION_TYPE.SCQ) {
							if(questionTO.getUserAnswers().size() > 0) {
								String string = questionTO.getUserAnswers().get(0);
								changeBackgroundColorToWhite(webViewArray[Integer.parseInt(string)], 
										indexViewArray[Integer.parseInt(string)]);
								questionTO.getUserAnswers().remove(0);
							}
						}
						questionTO.getUserAnswers().add("" + optionIndex);
						changeBackgroundColorToRed(optionWebView, optionIndexView);
						// Status moves only from NA to ATT; any other status is kept.
						if(questionTO.getStatus() == QUESTION_STATUS.NA){
							questionTO.setStatus(QUESTION_STATUS.ATT);
						}
																		
					}
					
					TestStarterKitActivity activity = (TestStarterKitActivity) context;
			 		activity.setCheckResultStatus();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (questionTO.getUserAnswers().contains("" + optionIndex)) {
						changeBackgroundColorToRed(optionWebView, optionIndexView);
					} else {
						changeBackgroundColorToWhite(optionWebView, optionIndexView);
					}
				}
			}
			return true;
		}
		});
	   }
	    
        /**
         * Removes the page view returned by instantiateItem from the given container.
         */
        public void destroyItem(ViewGroup container, int position, Object obj) {
        	container.removeView((View)obj);
        	
        }
       
        /**
         * Returns null when the asset cannot be opened, after logging the exception. IMG_BASE/ is
         * rewritten to the android_asset URL prefix so template images resolve from the app's
         * assets.
         */
        public static String getWebData(String fileName, Context context) 
	  	   {
	  		    String data = null; 
	  		    try {
	  		         data = slurp(context.getAssets().open(fileName),256);
	  		         data = data.replaceAll("IMG_BASE/", "file:///android_asset/");
	  		    } catch (Exception e) {
	  		         LoginLibUtils.printException(e);
	  		    }
	  		    return data;
	  		}
	  	    
	  	    /**
	  	     * Reads the stream as UTF-8 in bufferSize chunks until read returns -1, always closing
	  	     * the reader; on an I/O error it returns whatever was read before the failure.
	  	     */
	  	    public static String slurp(final InputStream is, final int bufferSize) {
	  		    final char[] buffer = new char[bufferSize];
	  		    final StringBuilder out = new StringBuilder();
	  		    try {
	  		        final Reader in = new InputStreamReader(is, "UTF-8");
	  		        try {
	  		            for (;;) {
	  		                int rsz = in.read(buffer, 0, buffer.length);
	  		                if (rsz < 0)
	  		                    break;
	  		                out.append(buffer, 0, rsz);
	  		            }
	  		        }
	  		        finally {
	  		            in.close();
	  		        }
	  		    } catch (UnsupportedEncodingException ex) {
	  		        ex.printStackTrace();
	  		    } catch (IOException ex) {
	  		        ex.printStackTrace();
	  		    }
	  		    return out.toString();
	  	  } 

        
   


	
}

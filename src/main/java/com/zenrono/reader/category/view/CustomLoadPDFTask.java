/*
 * Extends the chapter loading task with a cancellable "Loading Chapter..." dialog and, once
 * loading ends, routes the user to the right screen. onPreExecute shows the dialog. onPostExecute
 * dismisses it and, based on the task mode and the action type of the first lesson, starts one of:
 * the flash card screens, a test screen through startTest, the intent prepared by the parent task,
 * or the parent's prompt when several files were chosen. Extras such as pageNumber, hasTest and
 * the push notification index are added to that intent before it starts.
 */
package com.zenrono.reader.category.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.customs.LoadPDFTask;

import java.io.File;
import java.util.List;

public class CustomLoadPDFTask extends LoadPDFTask
{
	private CommonHandler commonHandler;
	/**
	 * Guards onPreExecute so that a second call while the task runs does not open another dialog;
	 * onPostExecute resets it.
	 */
	private boolean isRunning;
	private boolean pushNotification;
	private int pushNotificationIndex;
	private boolean loadFromStart;
	
	
	public CustomLoadPDFTask(StoreBook storeBook, List<StoreBook> zipViewFiles,Context context,boolean flag,CommonHandler commonHandler, boolean loadFromStart,LoginLibUtils.UserSelection userSelection,boolean pushNotification,int pushNotificationIndex, boolean trialRunning)
	{
		 // The trailing flags passed to the parent task are fixed here; only the book, files,
		 // context, selection and trial flag come from the caller.
		 super(storeBook,zipViewFiles,context,userSelection,false,trialRunning,true,false); 
		 this.commonHandler=commonHandler;
		 this.pushNotification = pushNotification;
		 this.pushNotificationIndex = pushNotificationIndex;
		 this.loadFromStart = loadFromStart;
	 }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!isRunning){
			isRunning=true;
			try{
			mProgressDialog = ProgressDialog.show(context,null,"Loading Chapter...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	        {
				public void onCancel(DialogInterface dialog)
	            {
	            	try{
	            	// Cancelling the dialog interrupts the task, and any runtime error from cancel
	            	// is swallowed so the dismissal still completes.
	            	cancel(true);
	            	}catch(RuntimeException e)
	            	{
	            		
	            	}
	            }
	        });
			}catch (RuntimeException e)
			{
				LoginLibUtils.printException(e);
			}
		}
	}
	 private void startFlashCard(StoreBook storeBook)
	 {
		 intent=null;
		 QuestionManager questionManager=new QuestionManager(context); 
		 questionManager.openQuestionDB();
		 // getProjectID must hold a decimal integer, or parseInt throws NumberFormatException
		 // before any activity starts.
		 int progress = questionManager.getSeenQuestionsCountByProject(Integer.parseInt(storeBook.getProjectID()),0);
		 questionManager.closeQuestionDB();
		 Intent flashintent=new Intent(context,FlipCardActivity.class);
		 // A project with any seen question, for example a count of 3, opens the results screen; a
		 // count of 0 starts the cards from scratch.
		 if(progress > 0)
		 {
			 flashintent=new Intent(context,ResultActivity.class);
		 }
		 flashintent.putExtra("try","all");
		 flashintent.putExtra("projectId",Integer.parseInt(storeBook.getProjectID()));
		 flashintent.putExtra("name",storeBook.getName());
		 flashintent.putExtra("selection",selection.getCode());
		 ((Activity) context).startActivity(flashintent);
	 }

	@Override
	protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null)
			{
				// Routing happens only while the dialog is still showing, so a task whose dialog
				// was already dismissed or never shown launches nothing.
				if (mProgressDialog.isShowing())
				{
					try{
					mProgressDialog.dismiss();
					}catch (RuntimeException e)
					{
						LoginLibUtils.printException(e);
					}
					isRunning=false;
					if (isFLash && !mutlipleFlag)
					{
						startFlashCard(storeBook);
					}
					else if(intent!=null)
					{
						intent.putExtra("commonHandler",commonHandler);
						if (loadFromStart)
						{
							intent.putExtra("pageNumber", 0);
						}
						
						// A chapter without lessons cannot be opened. The user is told to
						// re-download, and the method returns before cancel(true) runs.
						if( bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() < 1)
						{
							Toast.makeText(context, "Unable to open chapter? Please long press on chapter to re-download.", Toast.LENGTH_SHORT).show();
							return;
						}
						if(pushNotification)
						{
							intent.putExtra("pushNotification", pushNotification);
							if(selection != LoginLibUtils.UserSelection.TEST )
							{
								// hasTest carries storeBook.isTest only when the book shows flash
								// cards or a test; otherwise, and always in TEST mode, it is
								// false.
								boolean hasFlashCard =false;
								if (storeBook.isShow() || storeBook.isShowTest())
								{
									hasFlashCard = true;
								}
								
								if(hasFlashCard)
									intent.putExtra("hasTest", storeBook.isTest());
								else
									intent.putExtra("hasTest", false);
								
								
							}
							else
								intent.putExtra("hasTest", false);
							
							intent.putExtra("pushNotificationIndex", pushNotificationIndex);
							// The first lesson decides the target: OPEN_TEST, or OPEN_NONE in TEST
							// mode, goes to startTest, and anything else starts the prepared
							// intent.
							if(((GSLesson) bookContent.getLessonList().get(0)).getActionType()== StoreBook.OpenAction.OPEN_TEST){
			       				startTest();
			       			}
							else if( ((GSLesson) bookContent.getLessonList().get(0)).getActionType()== StoreBook.OpenAction.OPEN_NONE && selection == LoginLibUtils.UserSelection.TEST)
			       			{
			       				startTest();
			       			}
							else
							{
							
							context.startActivity(intent);
							}
							
						}
						else if (!mutlipleFlag)
						{
							if(selection != LoginLibUtils.UserSelection.TEST )
							{
								boolean hasFlashCard = false;
								if ( storeBook.isShow() || storeBook.isShowTest())
								{
									hasFlashCard = true;
								}
								if(hasFlashCard)
									intent.putExtra("hasTest", storeBook.isTest());
								else
									intent.putExtra("hasTest", false);
							}
							else
								intent.putExtra("hasTest", false);
							
							
							// Same routing as the push path, except OPEN_HTML is checked first, so
							// HTML lessons always start the prepared intent.
							if(((GSLesson) bookContent.getLessonList().get(0)).getActionType()== StoreBook.OpenAction.OPEN_HTML)
			       			{
			       				context.startActivity(intent);
			       			}	
			       			else if(((GSLesson) bookContent.getLessonList().get(0)).getActionType()== StoreBook.OpenAction.OPEN_TEST){
			       				startTest();
			       			}
							else if( ((GSLesson) bookContent.getLessonList().get(0)).getActionType()== StoreBook.OpenAction.OPEN_NONE && selection == LoginLibUtils.UserSelection.TEST)
			       			{
			       				startTest();
			       			}
							else
							{
							
							context.startActivity(intent);
							}
						}
						else
						{
							// When several files were chosen, the parent's prompt is shown instead
							// of starting any screen.
							showPrompt();
						}
						
					}
					cancel(true);
				}
			
			}
			isRunning=false;
	}
	private void startTest() {
		if(bookContent != null )
		{
			TestScoreTO scoreObj= new TestScoreTO();
			scoreObj.setBookId(storeBook.getBookID());
			scoreObj.setTopicId("0");
			
			double score=LoginLibUtils.getLastTestScore(context, scoreObj).getUserScore();
			intent.putExtra("userId", storeBook.getUserID());
			intent.putExtra("projectId",storeBook.getProjectID());
			// A first lesson with read status 1, or any stored score above -10000, sends the user
			// to the result screen; otherwise the instructions screen opens first.
			if( ((GSLesson) bookContent.getLessonList().get(0)).getReadStatus()==1 || score >-10000)
			{
				intent.setClass(context, TestResultActivity.class);
					context.startActivity(intent);
			}
			else
			{
				intent.setClass(context, TestInstructionActivity.class);
					context.startActivity(intent);
			}
		}
	}
	
	void DeleteRecursive(File fileOrDirectory) {
	    // Children are removed before their directory because File.delete only removes empty
	    // directories.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}

}

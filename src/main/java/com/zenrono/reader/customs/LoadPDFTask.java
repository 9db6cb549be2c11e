/*
 * Background task that unpacks a downloaded book archive, starts a separate PersistFlashDataTask,
 * and builds the Intent that opens the book in either HTMLBookActivity or FlipCardActivity. The
 * choice depends on the user's selection (test, study or revise) and on the book's configured
 * action for that selection. onPreExecute publishes the book list, and doInBackground extracts the
 * zip, derives the PDF path, and fills the shared intent and bookContent fields. When the chosen
 * mode has more than one lesson, doInBackground returns early with the intent already prepared,
 * and showPrompt later builds its dialog from those same fields.
 */
package com.zenrono.reader.customs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.login.ThreadPerTaskExecutor;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.manager.OwnedBookManager;
import com.zenrono.reader.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoadPDFTask extends AsyncTask<Void, Integer, Void>
{
	/**
	 * Set true by containsMultiple once the content for the current selection has more than one
	 * lesson.
	 */
	protected boolean		mutlipleFlag	= false;
	/**
	 * Set only in the branch where inMainThread is false, and only when the book's action for the
	 * current selection is OPEN_FLASH_CARD; it picks FlipCardActivity over HTMLBookActivity.
	 */
	protected boolean		isFLash			= false;

	protected StoreBook		storeBook;

	protected LoginLibUtils.UserSelection	selection;
	protected Context										context;
	/**
	 * Assigned only when a non-null list is passed in; the constructor casts the List to
	 * ArrayList, so any other List implementation throws ClassCastException.
	 */
	protected ArrayList<StoreBook> storeBooks;
	protected String appSdCardPath;
	/**
	 * Archive file name minus ".zip", handed to PersistFlashDataTask as the unzipped directory
	 * name.
	 */
	protected String unzippedDirectoryName;
	protected boolean inMainThread;
	protected ProgressDialog mProgressDialog;
	/**
	 * Created in doInBackground and read by showPrompt; it stays null when the SD card is not
	 * mounted or when the work fails before an Intent is created.
	 */
	protected Intent intent;
	private boolean isSDCardMounted;
	/**
	 * Lesson content for the current selection, shared by containsMultiple, the HTML branch of
	 * doInBackground and showPrompt.
	 */
	protected GSBookContent bookContent;
	private boolean downloadAll;
	private boolean showDownloadCompletePrompt;
	protected OwnedBookManager bookManager;
    /**
     * Only stores the arguments and creates an OwnedBookManager; no disk or database work happens
     * until the task runs.
     */
    public LoadPDFTask(StoreBook storeBook, List<StoreBook> storeBooks, Context context,
            LoginLibUtils.UserSelection selection, boolean inMainThread, boolean downloadAll,boolean parseFlash,boolean showDownloadCompletePrompt)
	{
		this.storeBook = storeBook;
		this.context = context;
		this.inMainThread = inMainThread;
		this.selection = selection;
		this.downloadAll = downloadAll;
		this.showDownloadCompletePrompt = showDownloadCompletePrompt;
		if (storeBooks != null) {
			this.storeBooks = (ArrayList<StoreBook>) storeBooks;
		}
		this.bookManager = new OwnedBookManager();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		bookManager.openOwnedBookDB();
		bookManager.closeOwnedBookDB();
		if (storeBooks != null) {
			// Publishes the list through the static CommonUtils.storeBookList; a null list leaves
			// whatever was stored there before.
			CommonUtils.storeBookList=storeBooks;
		}			
	}
	
	/**
	 * Parses the lesson content for the selection, and falls back to parseNormalBookContent when
	 * the first parse gives null, no lessons or a JSONException. With more than one lesson it sets
	 * mutlipleFlag, fills this.intent (which the caller must create first) with a view action on
	 * pdfName plus the content and book extras, and returns the lesson count. Otherwise it returns
	 * 1 and leaves the intent alone. For example, three lessons return 3 and a single lesson
	 * returns 1.
	 */
	private int containsMultiple(String pdfName) throws IOException, JSONException{
		int length = 1;
		try {
		this.bookContent = Utils.parseBookContent(context, storeBook,selection);
		if(bookContent == null || bookContent.getLessonList() ==null || 
				bookContent.getLessonList().size() == 0 ){
			bookContent=null;
			bookContent = Utils.parseNormalBookContent(context, storeBook,this.selection);
		}
	} catch (JSONException e) {
		bookContent = null;
		bookContent = Utils.parseNormalBookContent(context, storeBook,this.selection);
	}
		
		if (bookContent.getLessonList().size()>1) {
			mutlipleFlag=true;
			this.intent.putExtra("bookContent", bookContent);				
			this.intent.setAction(Intent.ACTION_VIEW);
			this.intent.setData(Uri.parse(pdfName));
			this.intent.putExtra("current_open_book_book_id", storeBook.getBookID());
			this.intent.putExtra("selection", this.selection.getCode());
			this.intent.putExtra("canPublish", storeBook.getCanPublish());
			this.intent.putExtra("storeBook", storeBook);
			length = bookContent.getLessonList().size();
		}
		return length;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		// Without storage, the task only dismisses the dialog and shows a toast on the UI thread,
		// then returns null with no intent built; the cast requires context to be an Activity.
		isSDCardMounted = CommonUtils.isSDCardMounted();
		if (!isSDCardMounted)
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mProgressDialog.dismiss();
					Toast.makeText(LoadPDFTask.this.context, "SD card not mounted", Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
		{
			String path = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
			File decryptedFile = new File(path);
			// For example, an archive named "book_3.zip" gives "book_3".
			unzippedDirectoryName = decryptedFile.getName().replace(".zip", "");
			try
			{
				String inputFile = decryptedFile.getPath();
				// The extraction flag is raised around extract and lowered again afterwards,
				// including when the file is missing and FileNotFoundException is caught.
				ZipExtracter.setZipExtractionStatusForFile(context, inputFile, true);
				try
				{
					if (decryptedFile.exists())
					{						
						String downloadedPath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());  
						// Cuts the path at the first occurrence of the book ID so the archive is
						// extracted into the folder above it; for example, "/x/books/42_1.zip"
						// with ID 42 becomes "/x/books/".
						if(downloadedPath.contains(storeBook.getBookID())){
							int index = downloadedPath.indexOf(storeBook.getBookID());
							downloadedPath = downloadedPath.substring(0, index);
						}
						if (ZipExtracter.extract(new FileInputStream(decryptedFile), downloadedPath, inputFile,
								context))
						{
							// The archive is deleted only when extract reports success, so a
							// failed extraction leaves it on disk.
							decryptedFile.delete();
						}

					}
				}
				catch (FileNotFoundException e)
				{
					LoginLibUtils.printException(e);
				}
				ZipExtracter.setZipExtractionStatusForFile(context, inputFile, false);
				// Remove .zip from the path
				String pdfName = decryptedFile.getPath().replaceAll(".zip", "");
				// Then drops the "_"+version suffix and appends "/pdf/" and the project PDF name;
				// for example, "/x/books/42_1.zip" with version 1 and "a.pdf" becomes
				// "/x/books/42/pdf/a.pdf".
				pdfName = pdfName.replaceAll("_"+storeBook.getVersion(), "");
				pdfName = pdfName + "/pdf/" + storeBook.getProjectPDF();

				// Both branches start PersistFlashDataTask. Only the other branch wraps it in the
				// extraction flag and decides whether the selection opens as flash cards. Because
				// persistFLashDataTask only launches the task, that flag is cleared right after
				// launch, not when persistence finishes.
				if (inMainThread)
				{
					persistFLashDataTask(false, "", unzippedDirectoryName, context, true, storeBook, storeBooks,
							selection, downloadAll);
				}
				else
				{
					ZipExtracter.setZipExtractionStatusForFile(context, inputFile, true);
					persistFLashDataTask(false, "", unzippedDirectoryName, context, true, storeBook, storeBooks,
							selection, downloadAll);
					ZipExtracter.setZipExtractionStatusForFile(context, inputFile, false);

					if (selection == LoginLibUtils.UserSelection.TEST)
					{
						if (storeBook.getTestAction() == StoreBook.OpenAction.OPEN_FLASH_CARD)
						{
							isFLash = true;
						}
					}
					else if (selection == LoginLibUtils.UserSelection.STUDY)
					{
						if (storeBook.getStudyAction() == StoreBook.OpenAction.OPEN_FLASH_CARD)
						{
							isFLash = true;
						}
					} 
					else if (selection == LoginLibUtils.UserSelection.REVISE)
					{
						if (storeBook.getReviseAction() == StoreBook.OpenAction.OPEN_FLASH_CARD)
						{
							isFLash = true;
						}
					}
				}				
				
					// When the book is marked as holding several items for the chosen mode,
					// containsMultiple runs first. With more than one lesson the task returns here
					// with the intent filled and skips the branches below. With one lesson it
					// falls through, and the HTML branch reuses the bookContent already parsed.
					if (storeBook.isContainMultipleTest() && selection == LoginLibUtils.UserSelection.TEST){		
						this.intent  = new Intent(context, HTMLBookActivity.class);
						int length = containsMultiple(pdfName);
						if(length > 1)
						return null;
					}
					else if (storeBook.isContainMultipleStudy() && selection == LoginLibUtils.UserSelection.STUDY){						
						this.intent  = new Intent(context, HTMLBookActivity.class);
						int length = containsMultiple(pdfName);
						if(length > 1)
						return null;					
					}
					else if (storeBook.isContainMultipleRevise() && selection == LoginLibUtils.UserSelection.REVISE){						
						this.intent  = new Intent(context, HTMLBookActivity.class);
						int length = containsMultiple(pdfName);
						if(length > 1)
						return null;					
					}
				
				// The flip-card intent gets no extras here; only bookContent is re-parsed for the
				// selection.
				if (isFLash)
				{
					this.intent = new Intent(context, FlipCardActivity.class);
					bookContent = Utils.parseBookContent(context, storeBook,selection);					
				}
				else
				{
					this.intent = new Intent(context, HTMLBookActivity.class);					
					try
					{
						// Parses only if no usable content is left from containsMultiple, then
						// switches to the normal parser when the result has no lessons.
						if(bookContent == null || bookContent.getLessonList() ==null)
						bookContent = Utils.parseBookContent(context, storeBook, selection);
						if(bookContent == null || bookContent.getLessonList() ==null || bookContent.getLessonList().size() == 0 ){
							bookContent=null;
							bookContent = Utils.parseNormalBookContent(context, storeBook,this.selection);
						}
						intent.putExtra("bookContent", bookContent);
					}
					catch (IOException e)
					{
						LoginLibUtils.printException(e);
					}
					catch (JSONException e)
					{
						LoginLibUtils.printException(e);
						// On a JSON error the normal parser is tried unless content with a lesson
						// list already exists.
						if(bookContent == null || bookContent.getLessonList() ==null)
						bookContent = Utils.parseNormalBookContent(context, storeBook,this.selection);
						intent.putExtra("bookContent", bookContent);
					}
					// These extras are set even after an IOException, so the intent can carry the
					// book and selection without bookContent.
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("current_open_book_book_id", storeBook.getBookID());
					intent.putExtra("selection", this.selection.getCode());
					intent.putExtra("canPublish", storeBook.getCanPublish());
					intent.putExtra("storeBook", storeBook);
				}
			}
			catch (Exception e)
			{
				// Any other failure is only logged, and the task still returns null, possibly with
				// a partly built intent.
				LoginLibUtils.printException(e);
			}
		}
		return null;
	}	
	
	/**
	 * Shows a MulitpleTestViewDialog built from the content, books and intent that doInBackground
	 * prepared, so it reads correct values only after the task has run.
	 */
	public void showPrompt()
	{
		MulitpleTestViewDialog dialog = new MulitpleTestViewDialog(context, bookContent, storeBooks, storeBook, selection,intent);
		dialog.show();
	}

	/**
	 * Starts PersistFlashDataTask without waiting for it. On API 11 and above it runs on a new
	 * ThreadPerTaskExecutor instead of the default serial AsyncTask executor; older versions use
	 * plain execute(). Both calls in this class pass false for restartApp and "" for
	 * appSdCardPath.
	 */
	private void persistFLashDataTask(boolean restartApp, String appSdCardPath, String unzipedDirectoryName, Context context, boolean showPrompt,StoreBook storeBook, ArrayList<StoreBook> storeBooks, LoginLibUtils.UserSelection selection,boolean downloadAll)
	{
		if (Build.VERSION.SDK_INT >= 11)
		{
			new PersistFlashDataTask(context, appSdCardPath, unzipedDirectoryName, restartApp, showPrompt,storeBook,storeBooks,selection,downloadAll,showDownloadCompletePrompt).executeOnExecutor(new ThreadPerTaskExecutor(), new Void[] {});
		}
		else
		{
			new PersistFlashDataTask(context, appSdCardPath, unzipedDirectoryName, restartApp, showPrompt,storeBook,storeBooks,selection, downloadAll,showDownloadCompletePrompt).execute();
		}
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}
}

/*
 * Activity that DownloadCompleteReceiver starts when the app is in the foreground. It reads the
 * book name, book, book list and selection code from the extras. It hosts an empty full-screen
 * layout and shows a DownloadPopup. Choosing yes finds the book's index in the list and passes it
 * to BookRenderingActivity.loadBook. The static downloadActivityFlag, together with
 * CommonUtils.applicationRunningFlag, tells the receiver whether this screen is showing; both are
 * set on resume and cleared on pause.
 */
package com.zenrono.reader.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.popup.DownloadPopup;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;

import java.util.ArrayList;

public class DownloadCompleteActivity extends Activity
{
	private Context context;
	/**
	 * Read by DownloadCompleteReceiver. While true, further download broadcasts are ignored.
	 */
	public static boolean downloadActivityFlag = false;
	private StoreBook storeBook;
	private String bookName;
	ArrayList<StoreBook> storeBooks;
	private LoginLibUtils.UserSelection selection;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		bookName = intent.getExtras().getString("bookName");
		storeBook = intent.getExtras().getParcelable("storeBook");
		storeBooks = intent.getExtras().getParcelableArrayList("storeBookList");
		// The int code is the same one the receiver compares against UserSelection codes, mapped
		// back to the enum here.
		int code = intent.getExtras().getInt("selection");
		selection = LoginLibUtils.UserSelection.getValue(code);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(mainLayoutParams);
		// An empty layout gives the popup a window to attach to.
		setContentView(relativeLayout);
		showDownloadPrompt();
	}

	private void showDownloadPrompt()
	{
		DownloadCompletePrompt downloadCompletePrompt = new DownloadCompletePrompt(
				context, bookName);
		downloadCompletePrompt.show();
	}

	/**
	 * Linear scan that returns the first index whose book id matches case-insensitively, or -1. It
	 * needs storeBooks and the book id to be non-null.
	 */
	private int searchStoreBooks(StoreBook storeBook){
		for(int i=0;i<storeBooks.size();i++){
			if(storeBook.getBookID().equalsIgnoreCase(storeBooks.get(i).getBookID())){
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The activity ends as soon as it leaves the foreground. Clearing both flags sends later
		// broadcasts to the notification path.
		finish();
		CommonUtils.applicationRunningFlag = false;
		downloadActivityFlag = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		downloadActivityFlag = true;
	}

	private class DownloadCompletePrompt extends DownloadPopup
	{

		public DownloadCompletePrompt(Context context, String bookName)
		{
			super(context, bookName);
		}

		@Override
		public void onYesClicked()
		{
			BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(
					context);

			int position = searchStoreBooks(storeBook);
			// If the book is not in the list, yes does nothing.
			if (position >= 0)
			{
				bookRenderingActivity.loadBook(storeBooks,position, context, true, false,
						selection,false,0);
			}
		}

		@Override
		public void onNoClicked()
		{
		}

	}
}

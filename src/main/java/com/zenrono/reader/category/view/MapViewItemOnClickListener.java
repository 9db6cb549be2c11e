/*
 * Handles taps and long presses on chapter items in a book list and decides, per item, whether to
 * open it, prompt, show payment or start a download. A chapter first passes an unlock check (the
 * whole book or the flag for the chosen study mode), then a download-status check and a
 * newer-version check. Downloads run in CustomDownloaderTask. In download-all mode its success
 * callback calls onItemClick for the next position, so the list is walked one item at a time.
 * Subclasses supply the four UI hooks. The shared ownedBooks list is reordered after each
 * successful download.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.customs.BookDownloaderTask;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;
import com.zenrono.reader.utils.RequestMailerFromServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for list listeners; a subclass implements the four abstract UI hooks, which the click logic
 * and the download tasks call back into.
 */
@SuppressLint("NewApi")
public abstract class MapViewItemOnClickListener {

	/**
	 * List given to the constructor; after a successful download the book is moved to its end, and
	 * a null list is simply skipped.
	 */
	ArrayList<StoreBook> ownedBooks;

	public abstract void updateLoadingStartUI(int position, ArrayList<StoreBook> listOfBooks);

	/**
	 * Called from every CustomDownloaderTask constructor, so it fires when a task is created,
	 * before the task checks the SD card or downloads anything.
	 */
	public abstract void updateDownloadStartUI(int position, ArrayList<StoreBook> listOfBooks);

	/**
	 * Called only in download-all mode, after a chapter's first-version download finishes, just
	 * before the walk moves to the next position.
	 */
	public abstract void updateDownloadCompleteUI(int position, ArrayList<StoreBook> listOfBooks);

	/**
	 * Called with false only when the book costs points and the user's earned points are strictly
	 * greater than that cost.
	 */
	public abstract void setDownloadTxtVisibilty(boolean visible, int position);

	public MapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
		this.ownedBooks = ownedBooks;
	}

	/**
	 * showPrompt decides whether dialogs appear; downloadAll makes the call skip opening the
	 * chapter and continue with position + 1. A download-all walk ends when the last index is
	 * reached, when the network is missing, or when a download is already running.
	 */
	public void onItemClick(Context context, int position, boolean showPrompt, ArrayList<StoreBook> storeBooks,
			boolean isRunning, UserSelection selection, boolean pushNotification, int pushNotificationTopicIndex,
			boolean downloadAll) {

		final Context activity = context;
		StoreBook storeBook = storeBooks.get(position);

		// The whole-book flag wins; otherwise the flag for the chosen mode is used, and any other
		// selection leaves the chapter locked.
		boolean chapterShown = false;
		if (!storeBook.isShow()) {
			if (selection == UserSelection.STUDY) {
				chapterShown = storeBook.isShowStudy();
			} else if (selection == UserSelection.REVISE) {
				chapterShown = storeBook.isShowRevise();
			} else if (selection == UserSelection.TEST) {
				chapterShown = storeBook.isShowTest();
			}
		} else
			chapterShown = true;

		// A locked chapter reaches showgsDownloadPrompt with chapterShown false, which shows the
		// payment dialog instead of downloading.
		if (!chapterShown) {
			showgsDownloadPrompt(storeBooks, position, "Book Not Downloaded", showPrompt, context, isRunning,
					selection, downloadAll, chapterShown);
		} else {

			DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(storeBooks.get(position), context,
					selection);
			// Not downloaded and online starts a download through showgsDownloadPrompt. Offline
			// shows the error prompt only when showPrompt is set, and nothing moves a download-all
			// walk forward from here.
			if (status == DOWNLOAD_STATUS.NOT_DOWNLOADED) {
				if (LoginLibUtils.isConnected(context)) {
					showgsDownloadPrompt(storeBooks, position, "Chapter Not Downloaded", showPrompt, context, isRunning,
							selection, downloadAll, chapterShown);
				} else {
					if (showPrompt) {
						showErrorPrompt(activity);
					}
				}
			} else if (status == DOWNLOAD_STATUS.RUNNING) {
				Toast.makeText(context, "Please wait, the chapter is being downloaded.", Toast.LENGTH_SHORT).show();
			} else {
				// Only reached when the chapter is present and not downloading. If a newer version
				// exists but the device is offline, control falls through and the current copy is
				// used.
				DOWNLOAD_STATUS newVersionStatus = DownloadUtils.checkNewVersionNeedToBeDownloaded(storeBooks
						.get(position), context, selection);
				if (newVersionStatus == DOWNLOAD_STATUS.NOT_DOWNLOADED) {
					if (LoginLibUtils.isConnected(context)) {
						showDownloadUpdatePrompt(position, storeBooks.get(position),
								"New version of the chapter is available", showPrompt, storeBooks, context, isRunning,
								selection);
						return;
					}
				} else if (newVersionStatus == DOWNLOAD_STATUS.RUNNING) {
					// A running update ends the call with no further step, so in download-all mode
					// the walk stops here without a toast.
					if (!downloadAll)
						Toast.makeText(context, "Please wait, the chapter is being downloaded.", Toast.LENGTH_SHORT)
								.show();
					return;
				}

				updateLoadingStartUI(position, storeBooks);
				if (!downloadAll) {
					StoreBook book = storeBooks.get(position);
					// Example: a 50-point book and a user with 60 points hides the download text;
					// a user with exactly 50 points keeps it. A cost of 0 skips the points lookup.
					int bookPoints = book.getPoints();
					if (bookPoints > 0) {
						int userPoints = LoginLibUtils.getEarnedPoints(context);
						if (userPoints > bookPoints) {
							setDownloadTxtVisibilty(false, position);
						}
					}
					BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(context);
					bookRenderingActivity.loadBook(storeBooks, position, context, isRunning, false, selection,
							pushNotification, pushNotificationTopicIndex);
				} else {
					// Recursion here only covers consecutive chapters that are already up to date.
					// A chapter that needs a download continues the walk from the task's
					// completion instead.
					if (position + 1 < storeBooks.size())
						onItemClick(context, position + 1, showPrompt, storeBooks, isRunning, selection, false, 0,
								downloadAll);
				}
			}
		}
	}

	/**
	 * Offers a re-download whatever the current download status is, except while one is running.
	 * It always uses prompts and isRunning true, and it shows the error prompt whenever the device
	 * is offline.
	 */
	public void onLongClick(final int position, String title, final ArrayList<StoreBook> storeBooks,
			final Context context, final UserSelection selection, String message) {
		StoreBook storeBook = storeBooks.get(position);

		boolean chapterShown = false;
		if (!storeBook.isShow()) {
			if (selection == UserSelection.STUDY) {
				chapterShown = storeBook.isShowStudy();
			} else if (selection == UserSelection.REVISE) {
				chapterShown = storeBook.isShowRevise();
			} else if (selection == UserSelection.TEST) {
				chapterShown = storeBook.isShowTest();
			}
		} else
			chapterShown = true;

		if (!chapterShown) {
			showgsDownloadPrompt(storeBooks, position, "Book Not Downloaded", true, context, true, selection, false,
					chapterShown);
		} else {
			DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(storeBooks.get(position), context,
					selection);
			if (status != DOWNLOAD_STATUS.RUNNING) {
				if (LoginLibUtils.isConnected(context)) {
					showReDownloadPrompt(position, title, storeBooks, context, selection, message, chapterShown);
				} else {
					showErrorPrompt(context);
				}
			} else if (status == DOWNLOAD_STATUS.RUNNING) {
				Toast.makeText(context, "Please wait, the book is being downloaded.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The Yes button starts a single download with showPrompt false, downloadAll false and
	 * newVersion false. chapterShown is passed through, and a false value would start nothing.
	 */
	private void showReDownloadPrompt(int position, String title, ArrayList<StoreBook> storeBooks, Context context,
			UserSelection selection, String messgae, boolean chapterShown) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(messgae);

		// Setting Negative "NO" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Setting Positive "Yes" Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onPromptYesClicked(storeBooks, position, "", false, context, true, selection, false, chapterShown);
			}
		});
		// show
		alertDialog.show();

	}

	/**
	 * Shown for assessment projects. Its single Yes button asks the server to mail the test
	 * details for the user's group id, and it dismisses the dialog on both the online and offline
	 * paths.
	 */
	private void showAlertDialogForAvailableOnWeb(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle("Available on Web!");

		// Setting Dialog Message
		alertDialog.setMessage("Sorry this test is available on web only. Get test details on your email-id?");

		// Setting Positive "Yes" Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (LoginLibUtils.isConnected(context)) {
					/**
					 * Sending request to webserver for sending mail
					 */
					RequestMailerFromServer fromServer = new RequestMailerFromServer(LoginLibUtils.getGroupId(context)
							+ "", context);
					// From HONEYCOMB on, AsyncTask defaults to a serial executor, so the thread
					// pool is chosen explicitly to let this request run alongside downloads.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						fromServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						fromServer.execute();
					// The toast is shown right after the request starts, without waiting for the
					// server's answer.
					UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);
					String text = "Mail sent to " + loginData.getUserName() + " email-id.";
					Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				dialog.dismiss();
			}
		});
		// show
		alertDialog.show();
	}

	/**
	 * Shows no confirmation of its own and ignores title. A locked chapter opens the payment
	 * dialog for the user's group id. An unlocked chapter opens the web-only dialog for assessment
	 * projects, or else starts the download at once if storage is present.
	 */
	private void showgsDownloadPrompt(final ArrayList<StoreBook> storeBooks, final int position, String title,
			boolean showPrompt, final Context context, final boolean isRunning, final UserSelection selection,
			final boolean downloadAll, final boolean chapterShown) {

		if (chapterShown) {
			if (storeBooks.get(position).isProjectAssessmentProject()) {
				showAlertDialogForAvailableOnWeb(context);
			} else {
				if (LoginLibUtils.isSDPresent(context)) {
					onPromptYesClicked(storeBooks, position, "", showPrompt, context, isRunning, selection,
							downloadAll,chapterShown);
				} else
					LoginLibUtils.showToastInCenter(context, "SD Card not mounted.");
			}	
		} else {
			String groupId = LoginLibUtils.getGroupId(context) + "";
			PaymentDialog paymentDialog = new PaymentDialog(context, groupId);
			paymentDialog.show();
		}
	}

	/**
	 * The positive button opens the system wireless settings, using the given context to start the
	 * activity.
	 */
	private void showErrorPrompt(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle("Book not downloaded!");

		// Setting Dialog Message
		alertDialog.setMessage("Please connect network to download book. ");

		// Setting Cancel "Cancel" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Setting Positive "Go to Settings" Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go to Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Starts a task only when chapterAvailable is true. The task never marks a new version and
	 * receives no owned-books list.
	 */
	private void onPromptYesClicked(final ArrayList<StoreBook> storeBooks, final int position, String title,
			boolean showPrompt, final Context context, final boolean isRunning, final UserSelection selection,
			boolean downloadAll,boolean chapterAvailable) {
		if(chapterAvailable){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new CustomDownloaderTask(context, storeBooks.get(position), position, false, showPrompt, storeBooks,
						isRunning, null, selection, downloadAll).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new CustomDownloaderTask(context, storeBooks.get(position), position, false, showPrompt, storeBooks,
						isRunning, null, selection, downloadAll).execute();
		}
	}

	/**
	 * With showPrompt, No opens the existing copy without push-notification data, and Yes
	 * downloads the update with newVersion true. Without showPrompt the download starts silently
	 * with newVersion false, so the new-version toast is not shown.
	 */
	private void showDownloadUpdatePrompt(final int position, final StoreBook storeBook, String title,
			final boolean showPrompt, final ArrayList<StoreBook> storeBooks, Context context, boolean isRunning,
			final UserSelection selection) {
		if (showPrompt) {
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			// Setting Dialog Title
			alertDialog.setTitle(title);

			// Setting Dialog Message
			alertDialog.setMessage("Do you want to download the chapter?");
			// Final copy so the anonymous button listeners can capture the context.
			final Context activity = context;
			// Setting Negative "NO" Button
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				@SuppressLint({ "InlinedApi", "NewApi" })
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(activity);
					bookRenderingActivity.loadBook(storeBooks, position, activity, isRunning, false, selection, false,
							0);
				}
			});

			// Setting Positive "Yes" Button
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				@SuppressLint({ "InlinedApi", "NewApi" })
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startDownloaderTask(activity, storeBooks, position, true, showPrompt, isRunning, selection);

				}
			});
			// show
			alertDialog.show();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new CustomDownloaderTask(context, storeBooks.get(position), position, false, showPrompt, storeBooks,
						isRunning, null, selection, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new CustomDownloaderTask(context, storeBooks.get(position), position, false, showPrompt, storeBooks,
						isRunning, null, selection, false).execute();
		}
	}

	/**
	 * Public entry for a single download; downloadAll is always false here, so completion never
	 * walks on to the next item.
	 */
	@SuppressLint("NewApi")
	public void startDownloaderTask(Context context, ArrayList<StoreBook> storeBooks, int position, boolean newVersion,
			boolean showPrompt, boolean isRunning, UserSelection selection) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new CustomDownloaderTask(context, storeBooks.get(position), position, newVersion, showPrompt, storeBooks,
					isRunning, null, selection, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new CustomDownloaderTask(context, storeBooks.get(position), position, newVersion, showPrompt, storeBooks,
					isRunning, null, selection, false).execute();
	}

	/**
	 * Download task that adds an SD-card check before the inherited download, and a retry and
	 * completion handling afterwards; context, storeBook, newVersion and downloadAll come from
	 * BookDownloaderTask.
	 */
	private class CustomDownloaderTask extends BookDownloaderTask {

		private int position;
		private boolean showPrompt;
		private ArrayList<StoreBook> storeBooks;
		boolean isRunning;
		private UserSelection selection;
		private boolean isSDCardMounted;
		/**
		 * Set only on the one retry task created in postLocalSuccessDownload, which limits the
		 * retry to one attempt.
		 */
		private boolean isRetry;

		/**
		 * The ownedBooks parameter is never stored, and every caller passes null. Later code reads
		 * the outer class's field instead.
		 */
		public CustomDownloaderTask(Context context, StoreBook storeBook, int position, boolean newVersion,
				boolean showPrompt, final ArrayList<StoreBook> storeBooks, boolean isRunning,
				List<StoreBook> ownedBooks, UserSelection selection, boolean downloadAll) {
			super(context, storeBook, newVersion, selection, downloadAll);
			this.selection = selection;
			this.position = position;
			this.showPrompt = showPrompt;
			this.storeBooks = storeBooks;
			this.isRunning = isRunning;
			this.downloadStoreBooks = storeBooks;
			updateDownloadStartUI(position, storeBooks);

			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Project_ID", storeBook.getProjectID());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so the toast is posted through runOnUiThread;
			// this cast requires that the context be an Activity.
			isSDCardMounted = CommonUtils.isSDCardMounted();
			
			if (!isSDCardMounted) {
				Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "SD card not mounted", Toast.LENGTH_SHORT).show();
					}
				});
				// Returning without calling super skips the download, but the start UI hook has
				// already fired in the constructor.
				return null;
			}

			return super.doInBackground(params);

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			// Does not call the superclass version; it only clears the cancel flag for the next
			// use.
			isDownloadCancelled = false;
		}

		@Override
		public void postLocalFailedDownload() {
		}

		@SuppressLint({ "NewApi", "InlinedApi" })
		@Override
		public void postLocalSuccessDownload() {

			String tempPath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());

			// Success can still leave no chapter folder; a fresh task is then started once for the
			// same book with the same flags, and a retry that again leaves no folder stops there.
			if (!new File(tempPath).exists()) {
				if (isRetry)
					return;
				CustomDownloaderTask retryTask = new CustomDownloaderTask(context, storeBook, position, false,
						showPrompt, storeBooks, isRunning, null, selection, downloadAll);
				retryTask.isRetry = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					retryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					retryTask.execute();
			} else {
				// Removing and then adding moves the book to the end, so a book that matches by
				// equals appears in the list only once.
				if (ownedBooks != null) {
					ownedBooks.remove(storeBook);
					ownedBooks.add(storeBook);
				}
				showDownloadComplete();
			}
		}

		@Override
		public void removeBookFromUtilSharedPref() {
			// Drops this book's entry from the shared progress-bar map, keyed by book ID.
			CommonUtils.getShelfProgressBarHashMap().remove(storeBook.getBookID());
		}

		@SuppressLint("NewApi")
		private void showDownloadComplete() {
			// A new-version download only shows a toast and never continues a download-all walk.
			if (newVersion) {
				Toast.makeText(context, "New version is downloaded of book : " + storeBook.getName(), Toast.LENGTH_SHORT)
						.show();
			} else {
				Log.i("not null", "mdas");
				if (downloadAll) {
					updateDownloadCompleteUI(position, storeBooks);
					// Continues the walk with the next position, push flags cleared; at the last
					// index the walk ends.
					if (position + 1 < storeBooks.size())
						onItemClick(context, position + 1, showPrompt, storeBooks, isRunning, selection, false, 0,
								downloadAll);
				}

			}
		}
	}

	/**
	 * Yes creates an AutoUpdateTask purely for its constructor's side effect, and the object is
	 * not kept.
	 */
	public void showDownloadAllPrompt(String title, final Context context, final ArrayList<StoreBook> storeBooks,
			final boolean showPrompt, final boolean isRunning) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage("Do you want to download all chapters of the book?");

		// Setting Negative "NO" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Setting Positive "Yes" Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new AutoUpdateTask(storeBooks, context, showPrompt, isRunning);
			}
		});
		// show
		alertDialog.show();
	}

	/**
	 * Not an AsyncTask: all its work happens in the constructor, on the caller's thread. The
	 * selection is fixed to STUDY.
	 */
	public class AutoUpdateTask {
		private UserSelection selection = UserSelection.STUDY;

		public AutoUpdateTask(final ArrayList<StoreBook> storeBooks, final Context context, final boolean showPrompt,
				boolean isRunning) {
			int position = 0;
			if (LoginLibUtils.isConnected(context)) {
				// Starts a download-all walk at position 0, which proceeds item by item through
				// onItemClick and the completion of each download.
				onItemClick(context, position, showPrompt, storeBooks, isRunning, selection, false, 0, true);
			} else {
				// The offline prompt is posted through runOnUiThread, so the context has to be an
				// Activity.
				final Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showErrorPrompt(context);
					}
				});
			}
		}
	}
}

/*
 * Connects the reader's page and book events to this app's activities and database managers, and
 * runs the note and dictionary dialogs. Book loads run as background tasks. Reaching either end of
 * a book moves to the next or previous downloaded book in the course list. Notes, highlights,
 * bookmarks, pen paths, lesson progress, topics and owned-book rows are read and written through
 * manager classes, each opened before use. The note dialog shares the open note, its id and its
 * audio path through fields used by the click handler, the dialog builder and saveOpenNote, which
 * runs when the dialog is dismissed. syncData turns highlights and notes into JSON objects, writes
 * them on a background task, then broadcasts a close and restarts the splash activity.
 */
package com.zenrono.reader.pdfhandler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.something.R;
import com.zenrono.commonlibrary.activity.CommonLayoutActivity;
import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.category.view.HelpView;
import com.zenrono.commonlibrary.jsonwrite.HighlightJSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.JSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.NotesJSONWriteObject;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants.Type;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.page.data.Word;
import com.zenrono.commonlibrary.page.data.WordMeaning;
import com.zenrono.commonlibrary.page.data.WordMeaningResult;
import com.zenrono.commonlibrary.utils.CommonContextualActionUtil;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.gs.view.NuggetDialog;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.view.CustomLoadPDFTask;
import com.zenrono.reader.customs.LoadPDFTask;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.gs.manager.GSTopicManager;
import com.zenrono.reader.manager.BookManager;
import com.zenrono.reader.manager.BookmarkManager;
import com.zenrono.reader.manager.HighlightManager;
import com.zenrono.reader.manager.JsonPageDataManager;
import com.zenrono.reader.manager.NoteManager;
import com.zenrono.reader.manager.PenManager;
import com.zenrono.reader.manager.WordManager;
import com.zenrono.reader.manager.WordMeaningManager;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.reader.pdf.LocalWebPageLoadActivity;
import com.zenrono.reader.pdf.ReaderSplashActivity;
import com.zenrono.reader.pdf.VideoActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;
import com.zenrono.reader.utils.JSONWriterUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because the class is Serializable, every context, view, media and manager field is transient.
 * Only the counter, the open note id, the record path, the recording time and the two scales are
 * serialized.
 */
@SuppressLint("DefaultLocale")
public class BookRenderingActivity implements CommonHandler, Serializable, OnClickListener {

	private static final long serialVersionUID = -8094220486571155375L;
	/**
	 * These are the two note-type values: saveOpenNote writes one of them, and createNoteDialog
	 * checks for RECORD_NOTE to decide whether the dialog opens on the recorder.
	 */
	public static final String RECORD_NOTE = "audio";
	public static final String WRITE_NOTE = "text";
	/**
	 * While this is above zero, onLastPage and onFirstPage return at once without moving to
	 * another book.
	 */
	private int count = 0;
	transient Context context;
	/**
	 * A value of -1 means the open note has no database row. saveOpenNote then inserts it instead
	 * of updating it, and the delete confirmation skips the database.
	 */
	private int currentOpenNoteID = -1;

	/**
	 * This is the note shown in the note dialog. Deleting or saving sets it back to null, and
	 * saveOpenNote then stores nothing.
	 */
	private transient Note currentOpenNote = null;

	/***** UI lements ******/
	private transient Dialog popUpDialog;
	private transient EditText noteDialogNoteEditText;
	private transient ImageView noteDialogTextButton, noteDialogMicButton,noteDialogDeleteButton;
	private transient Button noteDialogRecordButton, noteDialogStopButton,noteDialogPlayButton, noteDialogPauseButton;
	private transient RelativeLayout micRelativeLayout;
	private transient TextView noteDialogMicStatus;
	private transient View noteDialogCloseButton;

	/***** Recording and Player od Audio Notes ******/
	private transient MediaRecorder mRecorder;
	private transient MediaPlayer mPlayer;
	/**
	 * Holds the audio file of the open note. Starting a recording sets it to a timestamped .3gp
	 * path, and opening a note sets it to the stored audio path. Playback and saveOpenNote both
	 * read it from here.
	 */
	private String mRecordFileName;
	/**
	 * The clock value in milliseconds at which the last recording started; it also becomes that
	 * recording's file name.
	 */
	private long recordingTime;

	
	/**** DB Managers ******/
	private transient HighlightManager highlightManager;
	/**
	 * onClick, noteClicked and initiateNoteMaking each replace this with a newly opened manager,
	 * so the dialog always writes through an open database.
	 */
	private transient NoteManager noteManager;

	/***** Scaling Logic ******/
	private float scaleX, scaleY;

	/**
	 * Scales screen positions by the ratio of real pixels to 800 by 1280; a 1080 by 1920 screen
	 * gives scaleX 1.35 and scaleY 1.5.
	 */
	public BookRenderingActivity(Context context) {
		initializeInteractiveObjectActivties();
		scaleX = context.getResources().getDisplayMetrics().widthPixels
				/ 800.0F;
		scaleY = context.getResources().getDisplayMetrics().heightPixels
				/ 1280.0F;
		// Builds the hidden .audio folder under the app's external data directory and creates it
		// if needed, so later recordings have a folder to write into.
		mRecordFileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ context.getPackageName() + "/.audio";
		File audioPathFile=new File(mRecordFileName);
		if(!audioPathFile.exists()){
			audioPathFile.mkdirs();
		}
		// Cleared after creating the folder, so playback and saveOpenNote see no recording until
		// one is made or an audio note is opened.
		mRecordFileName=null;// Wont initiate it as there will be no audio setup initially
	}

	/**
	 * Points the shared interactive-object constants at this app's image, video, web page, gallery
	 * and local web activities, and sets the login library's previous activity to the map category
	 * screen. setPreviousActivity makes the same assignments so callers can apply them again.
	 */
	void initializeInteractiveObjectActivties() {
		InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = ImageActivity.class;
		InteractiveObjectConstants.VIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.ADDLINK_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.YVIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = ImageGalleryActivity.class;
		InteractiveObjectConstants.HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = LocalWebPageLoadActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY = MapCategoryActivity.class;
	}

	@Override
	public void setPreviousActivity() {
		InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = ImageActivity.class;
		InteractiveObjectConstants.VIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.ADDLINK_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.YVIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = ImageGalleryActivity.class;
		InteractiveObjectConstants.HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = LocalWebPageLoadActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY = MapCategoryActivity.class;
	}

	/**
	 * Starts a CustomLoadPDFTask for the book at position, passing the whole list along. On API 11
	 * and above the task runs on the shared thread pool executor; otherwise it runs through plain
	 * execute(). An out-of-range position throws from books.get.
	 */
	@SuppressLint("NewApi")
	public void loadBook(List<StoreBook> books, int position, Context context,
			boolean playSound, boolean onLOad,
			UserSelection currentUserSelection, boolean fromNotification,
			int topicIndex) {
		LoadPDFTask task = new CustomLoadPDFTask(books.get(position), books,
				context, playSound, this, onLOad,
				currentUserSelection, fromNotification, topicIndex, false);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Finds the current book by a case-insensitive id match and looks at the book after it. If
	 * that book is purchased but not yet shown, it is only marked shown and nothing loads.
	 * Otherwise it loads only when its download status is SUCCESSFUL, without sound and at topic
	 * 0; RUNNING shows a wait toast. For example, with books A, B, C and mBookId "b", book C at
	 * index 2 is checked. An id not in the list does nothing.
	 */
	@Override
	public void onLastPage(List<StoreBook> lstBooks, String mBookId,
			View nxtBtn, Context context, UserSelection currentUserSelection) {
		if (count > 0) {
			return;
		}

		for (int i = 0; i < lstBooks.size(); i++) {
			StoreBook book = lstBooks.get(i);
			String bookId = book.getBookID();
			if (bookId.equalsIgnoreCase(mBookId)) {
				if (i + 1 < lstBooks.size()) {
					if (LoginLibUtils.getProductPurchasedInfo(context,
							lstBooks.get(i + 1).getProductId())
							&& !lstBooks.get(i + 1).isShow()) {
						lstBooks.get(i + 1).setShow(true);
					} else {
						DOWNLOAD_STATUS downloadingStatus = DownloadUtils
								.checkIfBookNeedToBeDownloaded(
										lstBooks.get(i + 1), context,
										currentUserSelection);
						if (downloadingStatus == DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL) {
							loadBook(lstBooks, i + 1, context, false, true,
									currentUserSelection, false, 0);
						} else if (downloadingStatus == DownloadUtils.DOWNLOAD_STATUS.RUNNING) {
							Toast.makeText(context,
									"Please wait, the book is being downloaded.",
									Toast.LENGTH_SHORT).show();
						} else {
							/** Do nothing **/
						}
					}
				} else {
					Toast.makeText(context, "This is the last book of the course.",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * This HelpView overload has an empty body, so reaching the last page in that view triggers
	 * nothing.
	 */
	@Override
	public void onLastPage(List<StoreBook> lstBooks, String mBookId,
			HelpView helpView, Context context) {
		
	}

	/**
	 * Mirrors onLastPage for the book before the current one, without the purchase check. With the
	 * current book at index 0, i - 1 is -1, so only the first-book toast is shown.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onFirstPage(List<StoreBook> lstBooks, String mBookId,
			View prevBtn, Context context, UserSelection currentUserSelection) {
		if (count > 0) {
			return;
		}
		for (int i = 0; i < lstBooks.size(); i++) {
			StoreBook book = lstBooks.get(i);
			String bookId = book.getBookID();
			if (bookId.equalsIgnoreCase(mBookId)) {
				if (i - 1 >= 0) {
					DOWNLOAD_STATUS downloadingStatus = DownloadUtils
							.checkIfBookNeedToBeDownloaded(lstBooks.get(i - 1),
									context, currentUserSelection);
					if (downloadingStatus == DOWNLOAD_STATUS.SUCCESSFUL) {
						loadBook(lstBooks, i - 1, context, false, true,
								currentUserSelection, false, 0);
					} else if (downloadingStatus == DOWNLOAD_STATUS.RUNNING) {
						Toast.makeText(context,
								"Please wait, the book is being downloaded.",
								Toast.LENGTH_SHORT).show();
					} else {
						/** Do nothing **/
					}
				} else {
					Toast.makeText(context, "This is the first book of the course.",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	@Override
	public void onFirstPage(List<StoreBook> lstBooks, String mBookId,
			HelpView helpView, Context context) {
		
	}

	/**
	 * Each manager is created once and then reused, but its database is opened on every call.
	 * updateFlag runs for the book before its highlights and notes are read.
	 */
	@Override
	public void syncData(String currentOpenBookId, String bookId, Context context) {
		if (highlightManager == null) {
			highlightManager = new HighlightManager();
		}
		highlightManager.openHighlightDB();

		if (noteManager == null) {
			noteManager = new NoteManager();
		}
		noteManager.openNoteDB();

		highlightManager.updateFlag(currentOpenBookId);
		noteManager.updateFlag(currentOpenBookId);

		// Highlights are stored as begin and end corners and written as origin plus size. Begin
		// (10,20) and end (110,50) give x 10, y 20, w 100, h 30. Page numbers become zero-based,
		// so page 1 is written as page_id 0.
		List<Highlight> highlighList = highlightManager
				.getAllBookHighlights(currentOpenBookId);
		List<JSONWriteObject> jsonWritelist = new ArrayList<JSONWriteObject>();

		// The user's server id from the login data is stamped on every highlight and note object.
		LoginTo userDetails = LoginLibUtils.getUserData(context);
		for (Highlight highlight : highlighList) {
			HighlightJSONWriteObject obj = new HighlightJSONWriteObject();
			obj.setX(highlight.getBeginX());
			obj.setY(highlight.getBeginY());
			obj.setH(highlight.getEndY() - highlight.getBeginY());
			obj.setW(highlight.getEndX() - highlight.getBeginX());
			obj.setPage_id(highlight.getPageNumber() - 1);
			obj.setGlobalUniqueId(highlight.getGlobalUniqueId());
			obj.setUser_id(userDetails.getServerUserId());
			// Only the three known draw colours get a name; any other colour code is written as an
			// empty string.
			Integer color = highlight.getColor();
			String hColor = "";
			if (color.intValue() == CommonUtils.DRAW_COLOR.BLUE.getColorCode())
				hColor = "blue";
			if (color.intValue() == CommonUtils.DRAW_COLOR.GREEN.getColorCode())
				hColor = "greeen";
			if (color.intValue() == CommonUtils.DRAW_COLOR.PURPLE
					.getColorCode())
				hColor = "purple";
			obj.setColor(hColor);
			jsonWritelist.add(obj);
		}
		// Every note is written as a text note with an empty audio file, an empty title and zero
		// width and height, at its stored x and y.
		List<Note> notesList = noteManager.getAllBookNotes(currentOpenBookId);
		for (Note note : notesList) {
			NotesJSONWriteObject obj = new NotesJSONWriteObject();
			obj.setAudioFile("");
			obj.setGlobalUniqueId(note.getGlobalUniqueId());
			obj.setNoteType("text");
			obj.setPage_id(note.getNotePageNumber() - 1);
			if (obj.getNoteType() != null) {
				obj.setText(note.getNoteStory());
			} else {
				obj.setText(note.getNoteAudio());
			}
			obj.setTitle("");
			obj.setUser_id(userDetails.getServerUserId());
			obj.setW(0f);
			obj.setH(0f);
			obj.setX(note.getNoteXCoordinate());
			obj.setY(note.getNoteYCoordinate());
			jsonWritelist.add(obj);
		}
		
		// The JSON is written to json3.txt in the app's external data folder. When the task
		// finishes it broadcasts FLASH_APP_CLOSE_ALL and starts the splash screen.
		String jsonFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ context.getPackageName()
				+ "/json3.txt";
		new JSONWriteTask(jsonFile, jsonWritelist, currentOpenBookId, bookId,
				context).execute();
	}

	
	/**
	 * The shared CommonLayoutActivity context is kept in the field, while the dialog itself is
	 * built on the context passed in.
	 */
	@Override
	public void initiateNoteMaking(Note newNote, Context context) {
		noteManager = new NoteManager();
		noteManager.openNoteDB();
		this.context = CommonLayoutActivity.commonContext;
		createNoteDialog(newNote, context);
	}

	/*************************AV Recording handling part***************************/
	
	/** Start playing method **/
	private void onPlay(boolean start) {
		if (start) {
			noteDialogMicStatus.setVisibility(View.VISIBLE);
				noteDialogMicStatus.setText("Playing...");
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	/** Start Playing the Recording **/
	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mRecordFileName);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					noteDialogPauseButton.setVisibility(View.GONE);
					noteDialogPlayButton.setVisibility(View.VISIBLE);
					noteDialogMicStatus
							.setText("Click to play...");
				}
			});
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		}
	}

	/** Stop the playback **/
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Start an instance of recording process **/
	private void startRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mRecordFileName);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
	}
	
	/** Start and Stop Recording **/
	private void onRecord(boolean start) {
		if (start) {
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Recording...");
			startRecording();
		} else {
			stopRecording();
		}
	}
	
	/** Stop the recording process **/
	private void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				LoginLibUtils.printException(e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	
	/*************************Event Handling part***************************/
	@Override
	public void onClick(View v) {
		// Each click opens a new note manager and then picks its branch by comparing the clicked
		// view with the dialog's fields. All eight dialog views share this listener.
		noteManager = new NoteManager();
		noteManager.openNoteDB();
		Context context = CommonLayoutActivity.commonContext;
		if (v.equals(noteDialogPlayButton)) {
			CommonUtils.trackEvent(context, "UserObjects", "Note", "Playing", 1L);
			noteDialogPlayButton.setVisibility(View.GONE);
			noteDialogPauseButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Playing...");
			onPlay(true);
		} else if (v.equals(noteDialogPauseButton)) {
			noteDialogPauseButton.setVisibility(View.GONE);
			noteDialogPlayButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to play...");
			onPlay(false);
		} else if (v.equals(noteDialogRecordButton)) {
			CommonUtils.trackEvent(context, "UserObjects", "Note", "Recording", 1L);
			// The new file goes under the .audio folder and is named after the start time. A
			// recordingTime of 12345 gives .../.audio/12345.3gp. The open note gets this path
			// right away, but saveOpenNote keeps it only if the file exists.
			mRecordFileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ context.getPackageName()
					+ "/.audio";
			recordingTime = System.currentTimeMillis();
			mRecordFileName = mRecordFileName + "/"
					+ recordingTime + ".3gp";
			if (currentOpenNote != null) {
				currentOpenNote.setNoteAudio(mRecordFileName);
			}
			noteDialogRecordButton.setVisibility(View.GONE);
			noteDialogStopButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Recording...");
			onRecord(true);
		} else if (v.equals(noteDialogStopButton)) {
			noteDialogStopButton.setVisibility(View.GONE);
			noteDialogPlayButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to play...");
			onRecord(false);
		} else if (v.equals(noteDialogTextButton)) {
			CommonUtils.trackEvent(context, "UserObjects", "Note", "Text-Button-Clicked", 1L);
			// Switching to text shows the keyboard and hides the mic panel. It also stops any
			// recording and playback, so leaving the audio view never leaves the recorder or
			// player running.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(noteDialogNoteEditText, 5);
			noteDialogTextButton.setVisibility(View.GONE);
			noteDialogMicButton.setVisibility(View.VISIBLE);
			micRelativeLayout.setVisibility(View.GONE);
			noteDialogNoteEditText.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.GONE);
			onRecord(false);
			onPlay(false);
		} else if (v.equals(noteDialogMicButton)) {
			CommonUtils.trackEvent(context, "UserObjects", "Note", "Audio-Button-Clicked", 1L);
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(noteDialogNoteEditText.getWindowToken(),
					0);
			noteDialogTextButton.setVisibility(View.VISIBLE);
			noteDialogMicButton.setVisibility(View.GONE);
			micRelativeLayout.setVisibility(View.VISIBLE);
			noteDialogNoteEditText.setVisibility(View.GONE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to record...");
			// If the open note already has a .3gp recording, playback is pointed at it and the
			// play button replaces the record button.
			if (currentOpenNote != null
					&& currentOpenNote.getNoteAudio() != null
					&& currentOpenNote.getNoteAudio().contains(".3gp")) {
				mRecordFileName = currentOpenNote.getNoteAudio();
				noteDialogRecordButton.setVisibility(View.GONE);
				noteDialogPlayButton.setVisibility(View.VISIBLE);
				noteDialogMicStatus.setVisibility(View.VISIBLE);
				noteDialogMicStatus.setText("Click to play...");
			}
		} else if (v.equals(noteDialogCloseButton)) {
			// Dialog.cancel ends in a dismiss, so the dismiss listener's saveOpenNote stores the
			// note on close.
			CommonContextualActionUtil
					.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
			onPlay(false);
			popUpDialog.cancel();
		} else if (v.equals(noteDialogDeleteButton)) {
			CommonUtils.trackEvent(context, "UserObjects", "Note", "Deleted", 1L);
			final AlertDialog dialog = new AlertDialog.Builder(
					CommonLayoutActivity.commonContext).create();
			dialog.setTitle("Study Reader");
			dialog.setMessage("Are you sure want to delete the note?");
			dialog.setIcon(R.drawable.ic_cancel);
			// When the note has a row, its audio file and its row are removed. The open-note
			// fields are then cleared before the dialog is dismissed, so saveOpenNote finds no
			// note and stores nothing. A new note without a row is discarded the same way.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"Delete",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dia, int arg1) {
							if (currentOpenNoteID != -1) {
								Note note = noteManager
										.getNoteById(currentOpenNoteID);
								if (note.getNoteAudio() != null
										&& note.getNoteAudio()
												.contains(".3gp")) {
									File audioFile = new File(
											note.getNoteAudio());
									if (audioFile.exists()) {
										audioFile.delete();
									}
								}
								onPlay(false);
								noteManager.delete(currentOpenNoteID);
							}
							currentOpenNoteID = -1;
							currentOpenNote = null;
							mRecordFileName = null;
							dialog.cancel();
							CommonContextualActionUtil
									.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
							onPlay(false);
							((CommonLayoutActivity)CommonLayoutActivity.commonContext).refreshPageView();
							popUpDialog.dismiss();
						}
					});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dia, int arg1) {
							dialog.cancel();
						}
					});
			dialog.show();
		}
	}

	private void createNoteDialog(Note newNote, final Context context) {
		// A note other than the opened one is new: it gets its row when the dialog closes.
		if (newNote != currentOpenNote) {
			currentOpenNote = newNote;
			currentOpenNoteID = -1;
		}
		// A new dialog and new view references are built on every open, replacing the previous
		// ones. This is why onClick compares against the fields instead of fixed ids.
		popUpDialog = new Dialog(context);
		popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popUpDialog.setContentView(R.layout.note_dialog_layout);
		noteDialogNoteEditText = (EditText) popUpDialog.findViewById(R.id.noteEditText);
		noteDialogTextButton = (ImageView) popUpDialog.findViewById(R.id.noteTextBtn);
		noteDialogMicButton = (ImageView) popUpDialog.findViewById(R.id.noteMicBtn);
		noteDialogDeleteButton = (ImageView) popUpDialog.findViewById(R.id.noteDeleteBtn);
		noteDialogRecordButton = (Button) popUpDialog.findViewById(R.id.noteRecordBtn);
		noteDialogStopButton = (Button) popUpDialog.findViewById(R.id.noteStopBtn);
		noteDialogPlayButton = (Button) popUpDialog.findViewById(R.id.notePlayBtn);
		noteDialogPauseButton = (Button) popUpDialog.findViewById(R.id.notePauseBtn);
		micRelativeLayout = (RelativeLayout) popUpDialog.findViewById(R.id.noteMicLayout);
		noteDialogMicStatus = (TextView) popUpDialog.findViewById(R.id.noteMicStatusTxt);
		noteDialogCloseButton = popUpDialog.findViewById(R.id.noteCloseBtn);
		View[] buttons = { noteDialogTextButton, noteDialogMicButton, noteDialogDeleteButton, noteDialogRecordButton,
				noteDialogStopButton, noteDialogPlayButton, noteDialogPauseButton, noteDialogCloseButton };
		for (View button : buttons) {
			button.setOnClickListener(this);
		}
		// Existing text goes into the editor first. For an audio note, the simulated mic click
		// that follows then hides the editor and shows the mic panel instead.
		if (newNote.getNoteStory() != null) {
			noteDialogNoteEditText.setText(newNote.getNoteStory());
		}
		// An audio note opens on its recording, a text note on its text.
		if (RECORD_NOTE.equals(newNote.getNoteType())) {
			onClick(noteDialogMicButton);
		}
		// Saving is tied to dismissal, so any path that dismisses the dialog runs saveOpenNote.
		popUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				saveOpenNote();
			}
		});
		popUpDialog.show();
	}

	/**
	 * Stores the note of the closing dialog: its text, or its recording when it has no text. A new
	 * note with neither, or a note just deleted (none open any more), stores nothing.
	 */
	private void saveOpenNote() {
		// Recording is stopped first, so the file is finished before the existence check below.
		onRecord(false);
		onPlay(false);
		if (currentOpenNote == null) {
			return;
		}
		String text = noteDialogNoteEditText.getText().toString().trim();
		// An audio path counts only when its file exists; a recording that failed to start leaves
		// none, and audio becomes null.
		String audio = mRecordFileName != null && new File(mRecordFileName).exists() ? mRecordFileName : null;
		// A note that already has a row is always written, even if it is now empty. A new note is
		// inserted only if it has text or audio.
		if (currentOpenNoteID != -1 || text.length() > 0 || audio != null) {
			currentOpenNote.setNoteStory(text);
			currentOpenNote.setNoteAudio(audio);
			// The type is audio only when there is no text and there is a recording. A note with
			// both text and audio is stored as a text note.
			currentOpenNote.setNoteType(text.length() == 0 && audio != null ? RECORD_NOTE : WRITE_NOTE);
			if (currentOpenNoteID == -1) {
				noteManager.insert(currentOpenNote);
			} else {
				noteManager.updateNote(currentOpenNote);
			}
			CommonLayoutActivity activity = (CommonLayoutActivity) CommonLayoutActivity.commonContext;
			activity.noteCreated(currentOpenNote);
			activity.refreshPageView();
		}
		// Clearing these means the next dialog starts with no open note and no audio path.
		currentOpenNote = null;
		currentOpenNoteID = -1;
		mRecordFileName = null;
	}
	/*************************Other Events and Utilities***************************/

	@Override
	public void initiateHighlight() {
		
	}

	/**** Open Dictionary Asset db and display the meaning in PopUp dialog *****/
	@Override
	public void initiateDefine(String selectedString, final View view,
			final MotionEvent event, Context context) {
		String underlinedWord = selectedString;
		boolean isPresent = false;
		WordManager mWordManager = new WordManager();
		mWordManager.openWordDB();

		WordMeaningManager mWordMeaningManager = new WordMeaningManager();
		mWordMeaningManager.openWordMeaningDB();

		// The results of these open calls decide whether the dictionary is available. If either is
		// false, a toast is shown and the dialog opens with no result.
		if (!mWordManager.openWordDB() || !mWordMeaningManager.openWordMeaningDB()) {
			isPresent = false;
		} else {
			isPresent = true;
		}

		WordMeaningResult result = null;
		if (!isPresent) {
			Toast.makeText(context, "Dictionary database not found",
					Toast.LENGTH_SHORT).show();
			createDefineDialog(null, underlinedWord, context, null);
		} else {
			if (underlinedWord != null) {
				underlinedWord = underlinedWord.toLowerCase();
			}
			// One trailing punctuation mark is removed, so "cats," becomes "cats".
			if (underlinedWord.endsWith(".") || underlinedWord.endsWith(",")
					|| underlinedWord.endsWith(":")
					|| underlinedWord.endsWith(";")
					|| underlinedWord.endsWith("?")) {
				underlinedWord = underlinedWord.substring(0,
						underlinedWord.length() - 1);
			}
			List<Word> synonymsList = mWordManager
					.getSynonymsByWord(underlinedWord);
			// Fallback stemming runs only on a miss. First it drops a final "s"; if that also
			// misses and the word now ends in "e", it drops that too. For example, "goes" becomes
			// "goe" and then "go".
			if (synonymsList.isEmpty() && underlinedWord.endsWith("s")) {
				underlinedWord = underlinedWord.substring(0,
						underlinedWord.length() - 1);
				synonymsList = mWordManager.getSynonymsByWord(underlinedWord);
				if (synonymsList.isEmpty() && underlinedWord.endsWith("e")) {
					underlinedWord = underlinedWord.substring(0,
							underlinedWord.length() - 1);
					synonymsList = mWordManager
							.getSynonymsByWord(underlinedWord);
				}
			}
			// The meaning comes from the synset id of the first match; all matches are then listed
			// as synonyms.
			if (synonymsList != null && !synonymsList.isEmpty()) {
				WordMeaning wordMeaning = mWordMeaningManager
						.getWordMeaningById(synonymsList.get(0)
								.getSynsetId());
				result = getWordMeaningResultFromWordMeaning(wordMeaning,
						synonymsList);
			}
			createDefineDialog(result, underlinedWord, context,  synonymsList);
		}

		// Both databases are closed after the dialog is shown, on both the found and not-found
		// paths.
		mWordManager.closeWordDB();
		mWordMeaningManager.closeWordMeaningDB();
	}

	/**
	 * Splits the meaning text at semicolons. The first piece becomes the prime meaning and the
	 * other pieces form the list stored on the result. For example, "a pet; a dog" gives the prime
	 * meaning "a pet" and the list [" a dog"].
	 */
	private WordMeaningResult getWordMeaningResultFromWordMeaning(
			WordMeaning wordMeaning,
			List<Word> synonymsList) {
		WordMeaningResult result;
		String[] examplesArray = wordMeaning
				.getWordMeaningText().split(";");
		if (examplesArray != null && examplesArray.length > 0) {
			result = new WordMeaningResult();
			result.setPrimeMeaning(examplesArray[0]);
			List<String> tempStringList = new ArrayList<String>();
			for (int i = 1; i <= (examplesArray.length - 1); i++) {
				tempStringList.add(examplesArray[i]);
			}
			result.setExampleStrings(tempStringList);
			result.setSynonyms(tempStringList);
		} else {
			result = null;
		}
		return result;
	}

	private void createDefineDialog(WordMeaningResult result,
			final String word,
			final Context context,
			List<Word> synonymsList) {
		String resultString = "";
		// The dialog title is the word with its first letter in capitals, so "cat" becomes "Cat".
		final String tempWord = word.substring(0, 1).toUpperCase() + word.substring(1);
		int i = 0;
		// Synonyms are joined with ", ", and the text after the last comma is cut off. Words cat
		// and feline give "<b>Synonyms : </b>cat, feline" followed by a break.
		if (synonymsList != null && synonymsList.size() > 0) {
			resultString = "<b>Synonyms : </b>";
			for (Word wrd : synonymsList) {
				resultString = resultString + wrd.getWord() + ", ";
			}
			if (resultString.contains(",")) {
				int index = resultString.lastIndexOf(",");
				resultString = resultString.substring(0, index);
			}
			resultString = resultString + "<br/>";
		}
		if (result != null && result.getPrimeMeaning() != null) {
			resultString = resultString + "<b>Meaning : </b>" + result.getPrimeMeaning() + "<br/>";
		}
		if (result != null && result.getSynonyms() != null && result.getSynonyms().size() > 0) {
			// Quotes and backslashes are removed from each entry, and each entry is lettered from
			// 'a' by adding i to 97. The first entry gets "a)", the second "b)".
			for (String synonyms : result.getSynonyms()) {
				if (synonyms.contains("\"")) {
					synonyms = synonyms.replaceAll("\"", "");
				}
				while (synonyms.contains("\\")) {
					synonyms = synonyms.replace("\\", "");
				}
				resultString = resultString + (char) (i + 97) + ")"
						+ synonyms + "<br/>";
				i++;
			}
		} else if (resultString.length() == 0) {
			// With no synonyms, meaning or example strings, the text says nothing was found.
			resultString = "No results found.";
		}
		// The text is wrapped in a paragraph set in Verdana, the form NuggetDialog is given here.
		resultString = "<p style=\"font-family: verdana\">" + resultString
				+ "</p>";
		NuggetDialog dialog = new NuggetDialog(context, tempWord,
				resultString, true, false);
		dialog.show();
		// The dialog's yes button is relabelled and rewired to open a web search for the
		// capitalised word.
		dialog.getYesButton().setText("Search Web");
		dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchWeb(context, tempWord);
			}
		});
	}

	/**
	 * Opens the in-app web page activity on a Google search URL for the word, passed in the "link"
	 * extra.
	 */
	private void searchWeb(Context context, String word) {
		Intent intent = new Intent(context, WebPageLoadActivity.class);
		intent.putExtra("link",
				"https://www.google.com/search?q=" + word);
		context.startActivity(intent);
	}

	@SuppressLint("DefaultLocale")
	private void loadDefineOverlay(List<Word> synonymsList, String clickedWord,
			View view,
			boolean isPresent,
			WordMeaningResult result,
			MotionEvent event,
			final Context context) {
	}

	/** Shows the popup at the touch position, or vertically centred when there is no touch event **/
	public void show(View view, MotionEvent event, PopupWindow loadOverlay,
			int x) {
		// With no touch event, the popup is placed at half the scaled 1280 height minus half of x.
		// For example, scaleY 1.5 and x 400 give 960 - 200 = 760. The left edge is always 50 *
		// scaleX.
		int y;
		if (event == null) {
			y = (int) ((1280.0F * scaleY / 2.0F) - x / 2.0F);
			loadOverlay.showAtLocation(view, Gravity.NO_GRAVITY,
					(int) (50 * scaleX), y);
		} else {
			// The popup goes 250 * scaleY above the touch unless that would be under 10 pixels.
			// With scaleY 1.5, a touch at 800 gives 425, while a touch at 300 keeps y at 300.
			if (event.getY() - (250 * scaleY) >= 10) {
				y = (int) (event.getY() - (250 * scaleY));
			} else {
				y = (int) event.getY();
			}
			loadOverlay.showAtLocation(view, Gravity.NO_GRAVITY,
					(int) (50 * scaleX), y);
		}
	}

	/*************************Setting up the loading of associated info with PAGes***************************/
	@Override
	public Map<Type, List<InteractiveObject>> loadBookInteractiveObjects(
			JsonPageData jsonPageData) {
		// The map gets one entry for every Type value, each holding whatever the manager returns
		// for that type.
		Type[] typeArr = InteractiveObjectConstants.Type.values();
		Map<Type,List<InteractiveObject>> map=new HashMap<Type,List<InteractiveObject>>();
		JsonPageDataManager manager= new JsonPageDataManager(jsonPageData);
		for (Type type : typeArr) {
			List<InteractiveObject> object = manager.getInteractiveObjects(type);
			map.put(type, object);
		}
		return map;
	}
	
	@Override
	public List<Note> getAllPageBookNotes(String currentOpenBookId,
			int currentPageNumber) {
		// Each page query opens its own local manager, runs the query, closes the manager and
		// returns the manager's list. The empty list created first is replaced by that result.
		List<Note> notesList = new ArrayList<Note>();
		NoteManager notesManager = new NoteManager();
		notesManager.openNoteDB();
		notesList = notesManager.getAllPageBookNotes(currentOpenBookId,
				currentPageNumber);
		notesManager.closeNoteDB();
		return notesList;
	}

	@Override
	public List<Note> getAllPageBookNotes(String currentOpenBookId,
			int currentPageNumber, int topicId) {
		List<Note> notesList = new ArrayList<Note>();
		NoteManager notesManager = new NoteManager();
		notesManager.openNoteDB();
		notesList = notesManager.getAllPageBookNotes(currentOpenBookId,
				currentPageNumber, topicId);
		notesManager.closeNoteDB();
		return notesList;
	}

	@Override
	public List<Note> getNoteByXPath(String currentOpenBookId,
			int currentPageNumber, int topicId, String xPath) {
		List<Note> notesList = new ArrayList<Note>();
		NoteManager notesManager = new NoteManager();
		notesManager.openNoteDB();
		notesList = notesManager.getNoteByXpath(currentOpenBookId,
				currentPageNumber, topicId, xPath);
		notesManager.closeNoteDB();
		return notesList;
	}
	@Override
	public void noteClicked(int noteId, Context context) {
		CommonUtils.trackEvent(context, "UserObjects", "Note", "Open", 1L);
		// Setting the id first means saveOpenNote updates this row instead of inserting a new one.
		currentOpenNoteID = noteId;
		currentOpenNote = new Note();
		noteManager = new NoteManager();
		noteManager.openNoteDB();
		// The loaded note is passed to createNoteDialog as currentOpenNote itself, so the identity
		// check there keeps this id. A non-empty stored audio path becomes the playback file.
		currentOpenNote = noteManager.getNoteById(noteId);
		if (currentOpenNote.getNoteAudio() != null
				&& currentOpenNote.getNoteAudio().length() > 0) {
			mRecordFileName = currentOpenNote.getNoteAudio();
		} else {
			mRecordFileName = null;
		}
		createNoteDialog(currentOpenNote, context);
	}

	@Override
	public void highlightTrashClicked(int highlightId, Context context) {
		// Deletes the highlight row by id, closes the database, then redraws the page so the
		// highlight disappears.
		CommonUtils.trackEvent(context, "UserObjects", "Highlight", "Delete", 1L);
		highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightManager.delete(highlightId);
		highlightManager.closeHighlightDB();
		((CommonLayoutActivity)CommonLayoutActivity.commonContext).refreshPageView();
	}
	
	
	@Override
	public List<Highlight> getAllPageBookHighlights(String currentOpenBookId,
			int currentPageNumber, int topicId) {
		List<Highlight> highlightList = new ArrayList<Highlight>();
		HighlightManager highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightList = highlightManager.getAllPageBookHighlights(
				currentOpenBookId, currentPageNumber, topicId);
		highlightManager.closeHighlightDB();
		return highlightList;
	}

	/*************************Setting up the loading of associated info with PAGES***************************/
	@Override
	public List<Highlight> getAllPageBookHighlights(String currentOpenBookId,
			int currentPageNumber) {
		List<Highlight> highlightList = new ArrayList<Highlight>();
		HighlightManager highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightList = highlightManager.getAllPageBookHighlights(
				currentOpenBookId, currentPageNumber);
		highlightManager.closeHighlightDB();
		return highlightList;
	}
	
	@Override
	public Bookmark getPageBookBookmark(String currentOpenBookId,
			int currentPageNumber) {
		Bookmark bookmark = new Bookmark();
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.openBookmarkDB();
		bookmark = bookmarkManager.getPageBookBookmark(currentOpenBookId,
				currentPageNumber);
		bookmarkManager.closeBookmarkDB();
		return bookmark;
	}
	
	@Override
	public List<Pen> getAllPageBookPenPaths(String currentOpenBookId,
			int currentPageNumber) {
		PenManager penManager=new PenManager();
		penManager.openPenDB();
		List<Pen> penPathList=new ArrayList<Pen>();
		penPathList=penManager.getAllPageBookPenPaths(currentOpenBookId, currentPageNumber);
		penManager.closePenDB();
		return penPathList;
	}

	@Override
	public void saveHighlight(Highlight highlight) {
		// This replaces the shared highlightManager field; syncData later reuses that manager and
		// opens its database again.
		highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightManager.insert(highlight);
		highlightManager.closeHighlightDB();
		((CommonLayoutActivity)CommonLayoutActivity.commonContext).refreshPageView();
	}

	@Override
	public void deleteHighlight(Highlight highlight) {
		highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightManager.delete(highlight);
		highlightManager.closeHighlightDB();
		((CommonLayoutActivity)CommonLayoutActivity.commonContext).refreshPageView();
	}

	@Override
	public void savePenPath(String currentOpenBookId, List<Pen> penPathList,
			int currentpageNumber) {
		// Each pen path is stamped with the book and page before it is inserted, so the caller's
		// Pen objects are changed in place.
		PenManager penManager=new PenManager();
		penManager.openPenDB();
		for(Pen mPen : penPathList){
			mPen.setBookId(currentOpenBookId);
			mPen.setPageNo(currentpageNumber);
			penManager.insert(mPen);
		}
		penManager.closePenDB();
	}

	@Override
	public void deletePenPath(int penPathId) {
		PenManager penManager=new PenManager();
		penManager.openPenDB();
		Pen mPen=new Pen();
		mPen.setPageNo(penPathId+1);
		penManager.delete(mPen);
		penManager.closePenDB();	
		((CommonLayoutActivity)CommonLayoutActivity.commonContext).refreshPageView();
	}

	@Override
	public OwnedBook getOwnedBook(String currentOpenBookId) {
		OwnedBook book= new OwnedBook();
		BookManager manager= new BookManager();
		manager.openOwnedBookDB();
		// On any exception the database is opened again and the lookup is tried once more. An
		// exception from that retry is not caught here.
		try {	
			book=manager.getOwnedBookByBookId(currentOpenBookId);
		} catch (Exception e) {
			e.printStackTrace();
			manager.openOwnedBookDB();
			book=manager.getOwnedBookByBookId(currentOpenBookId);
		}
		manager.closeOwnedBookDB();
		return book;
	}
	
	@Override
	public void saveBookmark(Bookmark bookmark) {
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.openBookmarkDB();
		bookmarkManager.insert(bookmark);
		bookmarkManager.closeBookmarkDB();
	}

	@Override
	public void deleteBookmark(String currentOpenBookId, int currentPageNumber) {
		BookmarkManager manager = new BookmarkManager();
		manager.openBookmarkDB();
		manager.deleteBookmarkOnBookPage(currentOpenBookId, currentPageNumber);
		manager.closeBookmarkDB();
	}

	@Override
	public void updateLessonProgress(GSLessonProgress lessonProgress,
			int scorePoints) {
		GSLessonProgressManager lessonProgressManager = new GSLessonProgressManager();
		lessonProgressManager.openGSLessonProgressDB();
		lessonProgressManager.updateLessonProgress(lessonProgress, scorePoints);
		lessonProgressManager.closeGSLessonProgressDB();
		
	}
	@Override
	public void getTopicFromDatabase(GSTopic topic) {
		GSTopicManager gsTopicDAO=new GSTopicManager();
		gsTopicDAO.opengsTopicDAO();
		gsTopicDAO.getgsTopic(topic);
		gsTopicDAO.closeMeritnatonTopicDAO();
	}

	@Override
	public void loadTestsForStoreBook(StoreBook book,Context context) {
		// Wraps the single book in a one-item list and loads index 0 with sound on, as a TEST
		// selection, at topic 0.
		List<StoreBook>books= new ArrayList<StoreBook>();
		books.add(book);
		loadBook(books, 0, context, true, true, UserSelection.TEST, false, 0);
	}
	
	/*************************  Inner Class **********************************/
	private class JSONWriteTask extends AsyncTask<Void, Integer, Void> {

		List<JSONWriteObject> jsonWriteObjects;
		private String jsonFile;
		String currentOpenBookId;
		private String mBookId;
		private Context context;

		public JSONWriteTask(String jsonFile,
				List<JSONWriteObject> jsonWriteObjecets,
				String currentOpenBookId,
				String bookId,
				Context context) {
			this.jsonFile = jsonFile;
			this.jsonWriteObjects = jsonWriteObjecets;
			this.currentOpenBookId = currentOpenBookId;
			this.mBookId = bookId;
			this.context = context;

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes the collected highlight and note objects for the book on the background
			// thread.
			JSONWriterUtil.writeBookJson(jsonFile, jsonWriteObjects,
					currentOpenBookId, context, mBookId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread once the write is done. It broadcasts
			// FLASH_APP_CLOSE_ALL, then starts the splash screen with CLEAR_TOP and NEW_TASK.
			// NEW_TASK is needed when the context passed in is not an activity.
			Intent intent = new Intent(
					"FLASH_APP_CLOSE_ALL");
			context.sendBroadcast(intent);
			Intent loginLibSplashIntent;
			loginLibSplashIntent = new Intent(context,
					ReaderSplashActivity.class);
			loginLibSplashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginLibSplashIntent);

		}

	}

	@Override
	public void loadAppLink(String json,Context context) {
		try {
			// Puts the raw json string into the data object's link and runs the task the same way
			// loadBook does. Any exception while building or starting the task is only printed.
			AppLinkData data = new AppLinkData();
			data.setLink(json);
			LocalAppLinkDataTask task = new LocalAppLinkDataTask(context, data);
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * This subclass adds no work in postSuccess or postFailed, so this class does nothing further
	 * with the load's outcome.
	 */
	private class LocalAppLinkDataTask extends LoadAppLinkDataTask {
		public LocalAppLinkDataTask(Context context, AppLinkData data) {
			super(context, data);
		}

		@Override
		public void postSuccess() {
		}

		@Override
		public void postFailed() {
		}
	}
}

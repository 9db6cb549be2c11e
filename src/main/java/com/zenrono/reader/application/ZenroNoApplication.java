/*
 * Runs once per process start as the app's Application: it stores itself in a static field, builds
 * one instance of each data-access object from the application context, runs the startup calls of
 * several helper classes, and configures the shared image loader. Other code reaches the DAOs
 * through getInstance() followed by a getter, so getInstance() returns null until onCreate has
 * run. Setters allow any DAO to be replaced after startup; getters always return the current
 * field.
 */
package com.zenrono.reader.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zenrono.android.dailygk.database.NewsDAO;
import com.zenrono.android.pushnotification.db.PushNotificationDAO;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.reader.database.BookmarkDAO;
import com.zenrono.reader.database.HighlightDAO;
import com.zenrono.reader.database.NoteDAO;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.database.PenDAO;
import com.zenrono.reader.database.WordDAO;
import com.zenrono.reader.database.WordMeaningDAO;
import com.zenrono.reader.gs.database.GSChapterProgressDAO;
import com.zenrono.reader.gs.database.GSLessonProgressDAO;
import com.zenrono.reader.gs.database.GSTopicDAO;
import com.zenrono.reader.gs.database.LinkActionDAO;
import com.zenrono.reader.utils.Utils;

public class ZenroNoApplication extends Application {
	private BookmarkDAO bookmarkDAO;
	private OwnedBookDAO ownedBookDAO;
	private HighlightDAO highlightDAO;
	private OwnedBookMetaDAO ownedBookMetaDAO;
	private NoteDAO noteDAO;
	private PenDAO penDAO;
	private WordDAO wordDAO;
	private WordMeaningDAO wordMeaningDAO;
	private GSLessonProgressDAO gsLessonProgressDAO;
	private GSChapterProgressDAO gsChapterProgressDAO;
	private GSTopicDAO gsTopicDAO;
	private LinkActionDAO linkActionDAO;
	private NewsDAO newsDAO;
	private PushNotificationDAO pushNotificationDAO;
	/**
	 * Assigned in onCreate before initializeInstance runs, so code called during DAO construction
	 * can already reach getInstance().
	 */
	private static ZenroNoApplication sInstance;
	/**
	 * Returns null if called before the framework has run onCreate.
	 */
	public static ZenroNoApplication getInstance() {
		return sInstance;
	}
	public OwnedBookMetaDAO getOwnedBookMetaDAO() {
		return ownedBookMetaDAO;
	}
	public PenDAO getPenDAO() {
		return penDAO;
	}
	public NoteDAO getNoteDAO() {
		return noteDAO;
	}
	public HighlightDAO getHighlightDAO() {
		return highlightDAO;
	}
	public OwnedBookDAO getOwnedBookDAO() {
		return ownedBookDAO;
	}
	public BookmarkDAO getBookmarkDAO() {
		return bookmarkDAO;
	}
	@Override
	public void onCreate() {
		// The framework's own setup must finish before the application context is used below.
		super.onCreate();
		sInstance = this;
		// Must follow the assignment above; the DAOs and helpers are built here, before the
		// login-library and image-loader setup.
		sInstance.initializeInstance();
		LoginLibUtils loginLibUtils = new LoginLibUtils();
		// Uses a fresh LoginLibUtils that is not kept; only the effect of setAppStore on the given
		// context matters.
		loginLibUtils.setAppStore(getApplicationContext());
		initImageLoader(getApplicationContext());
	}

	/**
	 * Every DAO gets the application context rather than an activity context, so they can live as
	 * long as the process. Each field is set exactly once here; fields without a setter cannot be
	 * replaced later.
	 */
	protected void initializeInstance() {
		noteDAO = new NoteDAO(getApplicationContext());
		newsDAO = new NewsDAO(getApplicationContext());
		highlightDAO = new HighlightDAO(getApplicationContext());
		ownedBookDAO = new OwnedBookDAO(getApplicationContext());
		penDAO = new PenDAO(getApplicationContext());
		bookmarkDAO = new BookmarkDAO(getApplicationContext());
		ownedBookMetaDAO = new OwnedBookMetaDAO(getApplicationContext());
		wordDAO = new WordDAO(getApplicationContext());
		wordMeaningDAO = new WordMeaningDAO(getApplicationContext());
		linkActionDAO=new LinkActionDAO(getApplicationContext());
		// The setters have the same effect as the direct assignments above.
		setPushNotificationDAO(new PushNotificationDAO(getApplicationContext()));
		setgsLessonProgressDAO(new GSLessonProgressDAO(getApplicationContext()));
		setgsChapterProgressDAO(new GSChapterProgressDAO(getApplicationContext()));
		setgsTopicDAO(new GSTopicDAO(getApplicationContext()));
		// These three objects are not stored; they are constructed only for whatever setup their
		// constructors perform with the context.
		new CommonUtils(getApplicationContext());
		new Utils(getApplicationContext());
		new LoginLibUtils(getApplicationContext());
		// Runs at every process start, after the DAOs and helpers exist.
		ZipExtracter.clearZipExtractionStatusForFile(this);
	}
	public WordDAO getWordDAO() {
		return wordDAO;
	}
	public WordMeaningDAO getWordMeaningDAO() {
		return wordMeaningDAO;
	}
	public GSLessonProgressDAO getgsLessonProgressDAO() {
		return gsLessonProgressDAO;
	}
	public void setgsLessonProgressDAO(GSLessonProgressDAO gsLessonProgressDAO) {
		this.gsLessonProgressDAO = gsLessonProgressDAO;
	}
	public GSChapterProgressDAO getgsChapterProgressDAO() {
		return gsChapterProgressDAO;
	}
	public void setgsChapterProgressDAO(GSChapterProgressDAO gsChapterProgressDAO) {
		this.gsChapterProgressDAO = gsChapterProgressDAO;
	}
	public GSTopicDAO getgsTopicDAO() {
		return gsTopicDAO;
	}
	public void setgsTopicDAO(GSTopicDAO gsTopicDAO) {
		this.gsTopicDAO = gsTopicDAO;
	}
	/**
	 * Static, so it can be called with any context; onCreate passes the application context.
	 */
	public static void initImageLoader(Context context) {
		// Tasks run at thread priority -1; only one size of each image is kept in the memory
		// cache; disc cache file names are MD5 hashes of image URIs; the newest queued request
		// loads first (LIFO); debug logs are written.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(-1)
		        .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
		        .writeDebugLogs()
		        .build();
		// The shared ImageLoader singleton must be initialized before any image is displayed
		// through it.
		ImageLoader.getInstance().init(config);
	}
	public LinkActionDAO getLinkActionDAO() {
		return linkActionDAO;
	}
	public void setLinkActionDAO(LinkActionDAO linkActionDAO) {
		this.linkActionDAO = linkActionDAO;
	}
	public NewsDAO getNewsDAO() {
		return newsDAO;
	}
	public void setNewsDAO(NewsDAO newsDAO) {
		this.newsDAO = newsDAO;
	}
	public PushNotificationDAO getPushNotificationDAO() {
		return pushNotificationDAO;
	}
	public void setPushNotificationDAO(PushNotificationDAO pushNotificationDAO) {
		this.pushNotificationDAO = pushNotificationDAO;
	}
}

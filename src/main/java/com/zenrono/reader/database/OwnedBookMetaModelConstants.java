/*
 * Names the owned book meta table and its columns, and builds from them both the create statement
 * and the column list that OwnedBookMetaDAO queries. The create statement uses if not exists, so
 * running it on a database that already has the table leaves that table and its columns as they
 * are. Prices, rating and dates are text, while media and flash card counts are integers.
 */
package com.zenrono.reader.database;

/**
 * The Class OwnedBookMetaModelConstants contains the constants related to
 * creating the owned book meta table in database.
 */
public class OwnedBookMetaModelConstants {

	/**
	 * Table name used both in the create statement and in every OwnedBookMetaDAO query, insert,
	 * update and delete.
	 */
	public static final String TABLE_OWNED_BOOK_META = "ownedbookmeta";

	/**
	 * Autoincrement primary key; OwnedBookMetaDAO keys all its work on the book id instead.
	 */
	public static final String OWNED_BOOK_META_ID = "_id";

	public static final String OWNED_BOOK_META_TIMESTAMP = "timestamp";

	/**
	 * Price is stored as text, with its currency in a separate column.
	 */
	public static final String OWNED_BOOK_META_PRICE = "price";

	public static final String OWNED_BOOK_META_DOWNLOAD_LINK = "download_link";

	/**
	 * Book id is plain text with no unique or not null constraint, so the table itself does not
	 * stop two rows for one book. The DAO matches on this column for reads, updates and deletes.
	 */
	public static final String OWNED_BOOK_META_BOOK_ID = "book_id";

	public static final String OWNED_BOOK_META_RATING = "rating";

	public static final String OWNED_BOOK_META_PROJECT_PDF = "project_pdf";

	public static final String OWNED_BOOK_META_COVER_IMAGE_FILE_NAME = "cover_image_filename";

	public static final String OWNED_BOOK_META_COVER_IMAGE = "cover_image";

	public static final String OWNED_BOOK_META_PRICE_CURRENCY = "price_currency";

	public static final String OWNED_BOOK_META_PROJECT_DESC = "project_desc";

	public static final String OWNED_BOOK_META_PUBLISHED_ON = "published_on";

	public static final String OWNED_BOOK_META_PUBLISHER = "publisher";

	public static final String OWNED_BOOK_META_NO_OF_VIDEOS = "no_of_videos";

	/**
	 * The three counts are integer columns; the DAO reads them with getString and parses them back
	 * into int.
	 */
	public static final String OWNED_BOOK_META_NO_OF_IMAGES = "no_of_images";

	public static final String OWNED_BOOK_META_NO_OF_INTERACTIVE_OBJS = "no_of_interactive_objs";

	public static final String OWNED_BOOK_META_IS_FLASH_CARD_NODE = "is_flash_card_node";

	public static final String OWNED_BOOK_META_NO_OF_FLASH_CARDS = "no_of_flash_cards";

	/**
	 * The Constant DATABASE_CREATE_OWNED_BOOK_META_TABLE, creates table to
	 * store owned book meta details.
	 */
	public static final String DATABASE_CREATE_OWNED_BOOK_META_TABLE = "create table "
			+ " if not exists "
			+ TABLE_OWNED_BOOK_META
			+ "("
			+ OWNED_BOOK_META_ID
			+ " integer primary key autoincrement, "
			+ OWNED_BOOK_META_PROJECT_PDF
			+ " text, "
			+ OWNED_BOOK_META_BOOK_ID
			+ " text, "
			+ OWNED_BOOK_META_COVER_IMAGE
			+ " text, "
			+ OWNED_BOOK_META_COVER_IMAGE_FILE_NAME
			+ " text, "
			+ OWNED_BOOK_META_DOWNLOAD_LINK
			+ " text, "
			+ OWNED_BOOK_META_PRICE
			+ " text, "
			+ OWNED_BOOK_META_PRICE_CURRENCY
			+ " text, "
			+ OWNED_BOOK_META_PROJECT_DESC
			+ " text, "
			+ OWNED_BOOK_META_PUBLISHED_ON
			+ " text, "
			+ OWNED_BOOK_META_PUBLISHER
			+ " text, "
			+ OWNED_BOOK_META_RATING
			+ " text, "
			+ OWNED_BOOK_META_NO_OF_VIDEOS
			+ " integer, "
			+ OWNED_BOOK_META_NO_OF_IMAGES
			+ " integer, "
			+ OWNED_BOOK_META_NO_OF_INTERACTIVE_OBJS
			+ " integer, "
			+ OWNED_BOOK_META_IS_FLASH_CARD_NODE
			+ " integer, "
			+ OWNED_BOOK_META_NO_OF_FLASH_CARDS + " integer );";

	/**
	 * Selection list for every query on this table. It must name each column cursorToOwnedBook
	 * looks up, since getColumnIndex returns -1 for a column the cursor lacks.
	 */
	public static String[] ALL_COLUMNS = {
		OwnedBookMetaModelConstants.OWNED_BOOK_META_ID,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_PDF,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_BOOK_ID,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE_FILE_NAME,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_DOWNLOAD_LINK,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE_CURRENCY,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_DESC,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHED_ON,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHER,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_RATING,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_VIDEOS,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_IMAGES,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_INTERACTIVE_OBJS,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_IS_FLASH_CARD_NODE,
		OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_FLASH_CARDS	};

}

/*
 * Holds shared settings and JSON key names for the flash-card library: a feed address, package
 * name and cache file name, path fields left non-final so other code can set them at run time, and
 * fixed keys for reading question objects.
 */
package com.zenrono.flashlib.common;

public class FlashLibConstants {
	public static String FLASH_CARD_JSON_API = "http://author.content-host.example/project/project/getObjectDataForGroupIdAndType/flash/flash123/-1/FlashCard/1";
	public static String FLASH_CARD_PACKAGE_NAME = "com.zenrono.flashpp.java";
	public static String FLASH_CARD_JSON_FILE_NAME = "flash_json_file";
	public static String SD_CARD = "";
	public static String UNZIPPED_DIR = "";
	public static String WEB_IMAGE_PATH = "";
	
	public static final String JSON_QUESTION = "question";
	public static final String JSON_REVIEW = "review";
	public static final String JSON_COMPANY = "company";
	public static final String JSON_ANSWER = "answer";
	public static final String JSON_QUESTION_ID = "questionId";
	public static final String JSON_QUESTION_TEMPLATE = "qTemplate";
	public static final String JSON_ANSWER_TEMPLATE = "aTemplate";
}

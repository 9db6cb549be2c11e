/*
 * Serializable data holder for one push notification: text, image, target class, ids and an
 * optional list of PushNotificationAction buttons. The NOTIFICATION_TYPE enum maps integer codes
 * to named types. Getters and setters do no checking or copying, so callers share the actions list
 * they pass in or receive.
 */
package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;
import java.util.ArrayList;

public class PushNotificationInfo implements Serializable {

	/**
	 * A fixed UID keeps Java serialization of instances working as long as the fields stay
	 * compatible. Changing it makes previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = -303000393006513174L;
	private String actionType;
	private String url;
	private String actionClass;// to launch a new page when action is selected(buy, quickTest, review questions)
	private String message;
	private String title;
	private String imagePath;
	private String groupId;
	private String json;
	private String firstLetter;// to use as image
	private String longMessage;// to use in case of longer messages
	private String secondaryAction; // incase of multiple actions on large view
	private String forUser;
	private String expiry;
	private String date;
	private NOTIFICATION_TYPE notificationType;
	/**
	 * Starts as an empty list, so getActions is non-null unless setActions is given null.
	 */
	private ArrayList<PushNotificationAction> actions = new ArrayList<PushNotificationAction>();
	//if multiple questions notifications are bundled together, then this tells the currently selected action(question)
	private int selectedAction;
	private int dbId;
	private int notificationId;
	

	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getActionClass() {
		return actionClass;
	}
	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	/**
	 * Returns the live list, so adding to it changes this object directly.
	 */
	public ArrayList<PushNotificationAction> getActions() {
		return actions;
	}
	public void setActions(ArrayList<PushNotificationAction> actions) {
		this.actions = actions;
	}
	public int getSelectedAction() {
		return selectedAction;
	}
	public void setSelectedAction(int selectedAction) {
		this.selectedAction = selectedAction;
	}
	public String getLongMessage() {
		return longMessage;
	}
	public void setLongMessage(String longMessage) {
		this.longMessage = longMessage;
	}
	public String getSecondaryAction() {
		return secondaryAction;
	}
	public void setSecondaryAction(String secondaryAction) {
		this.secondaryAction = secondaryAction;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public String getForUser() {
		return forUser;
	}
	public void setForUser(String forUser) {
		this.forUser = forUser;
	}
	public String getExpiry() {
		return expiry;
	}
	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getDbId() {
		return dbId;
	}
	public void setDbId(int dbId) {
		this.dbId = dbId;
	}
	public NOTIFICATION_TYPE getNotificationType() {
		return notificationType;
	}
	public void setNotificationType(NOTIFICATION_TYPE notificationType) {
		this.notificationType = notificationType;
	}
	
	/**
	 * Each constant carries an integer code used for lookup. NOT_SET (0) is also the fallback for
	 * unknown codes, and NONE uses 1000, apart from the other codes 1 to 10.
	 */
	public enum NOTIFICATION_TYPE {
		ADD_PHOTO(1),
		ANS_QUESTION(2),
		NEW_ANS(3),
		QUICK_TEST(4),
		SOMEONE_ANS(5),
		STUDY_TOPIC(6),
		TEST_TOPIC(7),
		REVISE_TOPIC(8),
		QUESTION_UPVOTED(9),
		ANSWER_UPVOTED(10),
		NOT_SET(0),
		NONE(1000);
		
		private int code;
		
		/**
		 * This constructor leaves code at its default of 0, the same value as NOT_SET. Every
		 * constant here is declared with an explicit code.
		 */
		private NOTIFICATION_TYPE(){
			
		}
		
		private NOTIFICATION_TYPE(int code){
			this.code = code;
		}
		
		/**
		 * Scans in declaration order and returns the first constant whose code matches; since the
		 * codes are distinct, at most one matches. For example, getValue(4) returns QUICK_TEST and
		 * getValue(0) returns NOT_SET by match, while getValue(42) also falls through to NOT_SET.
		 * A NOT_SET result therefore doesn't tell the caller whether the code was 0 or unknown.
		 */
		public static NOTIFICATION_TYPE getValue(int code){
			for(NOTIFICATION_TYPE type : NOTIFICATION_TYPE.values()){
				if(type.getCode() == code){
					return type;
				}
			}
			return NOTIFICATION_TYPE.NOT_SET;
		}
		public int getCode() {
			return code;
		}
	}
	
}

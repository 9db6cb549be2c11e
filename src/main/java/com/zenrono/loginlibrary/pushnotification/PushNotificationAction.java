package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;

/**
 * One selectable action of a notification. It is Serializable with a fixed serialVersionUID, so
 * field changes affect instances serialized earlier.
 */
public class PushNotificationAction implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imagePath;
	private String actionClass;// to launch a new page when action is selected(buy, quickTest, review questions)
	private String actionText;// text to be displayed on the action(buy, quickTest, review questions)
	private int imageResId;// if 0 then use imagepath otherwise imageResId
	private boolean isDismissAction;// when action is clicked the notification is dismissed
	
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getImageResId() {
		return imageResId;
	}
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
	public String getActionClass() {
		return actionClass;
	}
	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}
	public String getActionText() {
		return actionText;
	}
	public void setActionText(String actionText) {
		this.actionText = actionText;
	}
	public boolean isDismissAction() {
		return isDismissAction;
	}
	public void setDismissAction(boolean isDismissAction) {
		this.isDismissAction = isDismissAction;
	}

}

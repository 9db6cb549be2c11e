/*
 * One mutable record serves both roles, with isReferrer telling which one, and isUpdatedOnServer
 * records whether the details were reported. Unlike the discuss items, it is not Serializable, so
 * it cannot go into an intent extra as is.
 */
package com.zenrono.android.referrer;

/**
 * The referral details kept for the referrer (the user who shared the link) or the referee (the
 * user who installed through it), and whether they were reported to the server.
 */
public class ReferrerTO {

	private String userName;
	private String userId;
	private String deviceId;
	private String referrerId;
	/**
	 * Both flags default to false, so a new record reads as a referee that has not been reported.
	 */
	private boolean isUpdatedOnServer;
	private boolean isReferrer;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getReferrerId() {
		return referrerId;
	}

	public void setReferrerId(String referrerId) {
		this.referrerId = referrerId;
	}

	public boolean isUpdatedOnServer() {
		return isUpdatedOnServer;
	}

	public void setUpdatedOnServer(boolean isUpdatedOnServer) {
		this.isUpdatedOnServer = isUpdatedOnServer;
	}

	public boolean isReferrer() {
		return isReferrer;
	}

	public void setReferrer(boolean isReferrer) {
		this.isReferrer = isReferrer;
	}
}

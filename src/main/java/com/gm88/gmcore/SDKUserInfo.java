/*
 * Holds the signed-in user's fields, with a setter for each field and getters for only some.
 * account and userName have no getter, so they can be set but not read back through this class.
 */
package com.gm88.gmcore;

/**
 * The signed-in user: the channel's account (biliUid, accessToken) and the game server's (uid, session, token).
 */
public class SDKUserInfo {
	private String account;
	private String userName;
	private String uid;
	private String seesionId;
	private String biliUid;
	private String accessToken;
	private String token;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * SDKCentral.getUserId returns this value, but only while the user is signed in and this
	 * object is present.
	 */
	public String getUid() {
		return uid;
	}

	public void setSeesionId(String seesionId) {
		this.seesionId = seesionId;
	}

	public String getSeesionId() {
		return seesionId;
	}

	public void setBiliUid(String biliUid) {
		this.biliUid = biliUid;
	}

	public String getBiliUid() {
		return biliUid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}

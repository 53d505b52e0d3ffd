package com.bravinix.app.data;

import org.jivesoftware.smack.Roster;

/**
 * Process-wide session state: whether a user is logged in, the session id sent as the "sid"
 * cookie, the IM id and the names of the current user.
 * <p>
 * The IM id is kept twice on purpose: the instance getter for most callers and the static field
 * {@link #imId} that the IM database classes read directly. {@link #setImId(long)} sets both.
 */
public class Service {

	private static Service instance;

	/** IM id of the logged-in user, equal to {@link #getImId()}; 0 while nobody is logged in. */
	public static long imId = 0;

	/** 真实姓名 */
	public String trueName;
	/** 昵称 */
	public String currentUserNickname;
	/** 学号对应的用户pid */
	public String currentUserPID;
	/** Roster of the XMPP connection once logged in there. */
	public Roster currentRoster;

	private boolean landing = false;
	private String sid;
	private String currentLoginUserId;
	private String userName;
	private String currentLoginUserNameString;
	private boolean xmppLogin = false;

	private Service() {
	}

	public static synchronized Service getInstance() {
		if (instance == null) {
			instance = new Service();
		}
		return instance;
	}

	/** 是否已登录 */
	public boolean isLanding() {
		return landing;
	}

	public void setLanding(boolean landing) {
		this.landing = landing;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getImId() {
		return imId;
	}

	public void setImId(long id) {
		imId = id;
	}

	public String getCurrentLoginUserId() {
		return currentLoginUserId;
	}

	public void setCurrentLoginUserId(String currentLoginUserId) {
		this.currentLoginUserId = currentLoginUserId;
	}

	/** 登录名 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** Name of the user on the XMPP server. */
	public String getCurrentLoginUserNameString() {
		return currentLoginUserNameString;
	}

	public void setCurrentLoginUserNameString(String name) {
		this.currentLoginUserNameString = name;
	}

	/** Whether the XMPP connection is logged in. */
	public boolean XmppLoginStatus() {
		return xmppLogin;
	}

	public void setXmppLogin(boolean xmppLogin) {
		this.xmppLogin = xmppLogin;
	}
}

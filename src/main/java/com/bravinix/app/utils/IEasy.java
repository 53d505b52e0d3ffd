/*
 * Wraps calls on an IEasyHttpApiV1 for scores, courses, profile reads and edits, labels, column
 * content, statistics and feedback, each sent to a fixed endpoint. Each call returns the server's
 * raw reply as a String. Every call stores its reply in lastResponse, which isWrong checks, so
 * isWrong describes only the most recent call on this instance. The score and course methods make
 * their own timestamp and signature with getScoreSign. The profile and feedback methods take sign
 * and timestamp from the caller and forward them unchanged.
 */
package com.bravinix.app.utils;

import com.bravinix.app.error.IEasyException;

import java.io.IOException;

public class IEasy {
	/**
	 * "noEffect" is both the starting value and the failure marker, so isWrong is true before any
	 * call has been made.
	 */
	private String lastResponse = "noEffect";
	private IEasyHttpApiV1 mIEasyV1;

	public IEasy(IEasyHttpApiV1 i) {
		mIEasyV1 = i;
	}

	public boolean isWrong() {
		// A null reply also counts as a failure.
		return lastResponse == null || lastResponse.equals("noEffect");
	}

	/**
	 * 
	 * @Description: 成绩列表
	 * @param u
	 *            学号
	 */
	public String userScoreList(String u) {
		// One clock reading feeds both the signature and the request, so the two always carry the
		// same timestamp.
		Long timestemp = System.currentTimeMillis();
		String sign = getScoreSign(timestemp);
		try {
			lastResponse = mIEasyV1.userScoreList(
					"http://app.campus.example:80/ncApp/UserXNsbypid_1_03.html",
					timestemp, sign, "1", "1", u);
		} catch (IOException e) {
			// Resetting to the marker here makes isWrong report this failed call rather than an
			// earlier success.
			lastResponse = "noEffect";
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 成绩详情
	 * @param userId
	 *            学号
	 * @param schoolYear
	 *            学年
	 * @param semester
	 *            学期
	 * @param courseId
	 *            课程Id
	 * @return String
	 */
	public String userScoreDetail(String userId, String schoolYear,
			String semester, String courseId) {
		Long timestemp = System.currentTimeMillis();
		String sign = getScoreSign(timestemp);
		try {
			lastResponse = mIEasyV1.userScoreDetail(
					"http://app.campus.example:80/ncApp/UserCJ_1_02.html",
					timestemp, sign, "1", "1", userId, schoolYear, semester,
					courseId);
		} catch (IOException e) {
			// Here and in every later method, a caught exception leaves lastResponse unchanged, so
			// the method returns whatever the previous call on this instance left and isWrong
			// judges that value.
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * 
	 * @Description: 获取成绩签名操作
	 * @param timestamp
	 * @return String
	 */
	public static String getScoreSign(Long timestamp) {
		// The hashed text is a fixed prefix, the timestamp in decimal and a fixed suffix; for a
		// timestamp of 1000 the middle part is "1000". getBytes() with no charset uses the
		// platform default encoding.
		String pidAndTypeAndUserId = "scnu" + timestamp + "1SECRET1";
		return MD5.getMD5(pidAndTypeAndUserId.getBytes());
	}

	/**
	 * 
	 * @Description: 成绩总览
	 * @param userId
	 *            学号
	 * @param year
	 *            学年
	 * @param term
	 *            学期
	 * @return String
	 */
	public String userScoreOverview(String userId, String year, String term) {
		Long timestemp = System.currentTimeMillis();
		// Signed the same way as the other score calls, with year and term forwarded as given.
		String sign = getScoreSign(timestemp);
		try {
			lastResponse = mIEasyV1
					.userScoreOverView(
							"http://app.campus.example:80/ncApp/Theoverview_1_03.html",
							timestemp, sign, "1", "1", userId, year, term);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 课程详细信息
	 * @param userId
	 *            学号
	 * @param courseId
	 *            课程Id
	 * @return String
	 */
	public String courseDetail(String userId, String courseId) {
		Long timestemp = System.currentTimeMillis();
		// Uses the same self-made signature as the score calls, adding only the user and course
		// ids.
		String sign = getScoreSign(timestemp);
		try {
			lastResponse = mIEasyV1
					.courseDetail(
							"http://app.campus.example:80/ncApp/Courseinfo_1_03.html",
							timestemp, sign, "1", "1", userId, courseId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * Sends no signature or timestamp. IEasyException is caught as well as IOException, and either
	 * one leaves lastResponse as it was.
	 */
	public String AppStatistics(String userId, int type, String modelName,
			String imei, int version) {

		try {
			lastResponse = mIEasyV1
					.AppStatistics(
							"http://stats.vendor.example:80/imu-server/AppStatistics.html",
							userId, type, modelName, imei, version);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 用户头像
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String UserAvatar(String sign, String timestamp, String pid) {
		// Sign and timestamp arrive already built by the caller; this class adds nothing to them
		// and does not check them.
		try {
			lastResponse = mIEasyV1.UserAvatar(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/UserAvatar.html",
					sign, timestamp, pid);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 用户基本资料
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String UserMessage(String sign, String timestamp, String pid) {
		try {
			lastResponse = mIEasyV1.UserMessage(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/UserMessage.html",
					sign, timestamp, pid);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 用户详细资料（家乡、班级、学院、年级、标签、类型、QQ）
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String UserXx(String sign, String timestamp, String pid) {
		try {
			lastResponse = mIEasyV1.UserXx(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/UserXx.html",
					sign, timestamp, pid);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 兴趣标签列表
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String GetLabel(String sign, String timestamp, String pageNo, String pageSize) {
		// Paging values are forwarded as strings, with no range check here.
		try {
			lastResponse = mIEasyV1.GetLabel(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/GetLabel.html",
					sign, timestamp, pageNo, pageSize);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 栏目内容（致谢：zhixie，关于本应用：guanyubenyingyong）
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String Thank(String sign, String timestamp, String columnCode) {
		// columnCode is forwarded unchanged; the reply is whatever the server returns for that
		// code.
		try {
			lastResponse = mIEasyV1.Thank(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/Thank.html",
					sign, timestamp, columnCode);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改性别
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUser_Sex(String sign, String timestamp, String pid, String sex) {
		// The profile edits from here share one shape: sign, timestamp, pid, then the single new
		// value, all forwarded as given.
		try {
			lastResponse = mIEasyV1.ModifyUser_Sex(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUser_Sex.html",
					sign, timestamp, pid, sex);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改邮箱
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUser_Email(String sign, String timestamp, String pid, String email) {
		try {
			lastResponse = mIEasyV1.ModifyUser_Email(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUser_Email.html",
					sign, timestamp, pid, email);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改手机号码
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUser_Phone(String sign, String timestamp, String pid, String phone) {
		try {
			lastResponse = mIEasyV1.ModifyUser_Phone(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUser_Phone.html",
					sign, timestamp, pid, phone);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改个性签名
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUser_Selfhood(String sign, String timestamp, String pid, String selfhood) {
		try {
			lastResponse = mIEasyV1.ModifyUser_Selfhood(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUser_Selfhood.html",
					sign, timestamp, pid, selfhood);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改地址（省-市-县区）
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUser_Address(String sign, String timestamp, String pid, String address) {
		try {
			lastResponse = mIEasyV1.ModifyUser_Address(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUser_Address.html",
					sign, timestamp, pid, address);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改QQ
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUserXx_Qq(String sign, String timestamp, String pid, String qq) {
		// The QQ, hometown and label edits call the ModifyUserXx_ methods on the API object rather
		// than the ModifyUser_ ones.
		try {
			lastResponse = mIEasyV1.ModifyUserXx_Qq(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUserXx_Qq.html",
					sign, timestamp, pid, qq);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改家乡
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUserXx_HomeTown(String sign, String timestamp, String pid, String hometown) {
		try {
			lastResponse = mIEasyV1.ModifyUserXx_HomeTown(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUserXx_HomeTown.html",
					sign, timestamp, pid, hometown);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改兴趣标签（以逗号分隔的标签id）
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String ModifyUserXx_Label(String sign, String timestamp, String pid, String label) {
		// The label string is forwarded as one value; this class does not split or check it.
		try {
			lastResponse = mIEasyV1.ModifyUserXx_Label(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/ModifyUserXx_Label.html",
					sign, timestamp, pid, label);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 修改登录密码（新旧密码均为DES加密后的字符串）
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String Modify(String sign, String timestamp, String userName, String token, String oldPassword, String newPassword) {
		// Identifies the user by userName and token instead of pid. Both password strings are
		// forwarded unchanged, so any encryption must happen before this call.
		try {
			lastResponse = mIEasyV1.Modify(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/Modify.html",
					sign, timestamp, userName, token, oldPassword, newPassword);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * @Description: 意见反馈
	 * @return 服务器返回的原始数据，失败时为"noEffect"
	 */
	public String Propose(String sign, String timestamp, String imei, String message, String columnCode) {
		// Unlike the other caller-signed calls, it identifies the device by imei rather than a
		// user, and it reuses the columnCode parameter also seen in Thank.
		try {
			lastResponse = mIEasyV1.Propose(
					"http://api.campusapp.example:80/imu-server/webapp/legacy/Propose.html",
					sign, timestamp, imei, message, columnCode);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastResponse;
	}
}

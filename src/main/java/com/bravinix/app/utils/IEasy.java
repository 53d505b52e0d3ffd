package com.bravinix.app.utils;

import com.bravinix.app.error.IEasyException;

import java.io.IOException;

public class IEasy {
	private String flag = "noEffect";
	private IEasyHttpApiV1 mIEasyV1;

	public IEasy(IEasyHttpApiV1 i) {
		mIEasyV1 = i;
	}

	public boolean isWrong() {
		return (flag == null || flag.equals("noEffect")) ? true : false;
	}

	/**
	 * 
	 * @Description: 成绩列表
	 * @param u
	 *            学号
	 */
	public String userScoreList(String u) {
		Long timestemp = System.currentTimeMillis();
		String sign = getScoreSign(timestemp);
		try {
			flag = mIEasyV1.userScoreList(
					"http://app.campus.example:80/ncApp/UserXNsbypid_1_03.html",
					timestemp, sign, "1", "1", u);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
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
			flag = mIEasyV1.userScoreDetail(
					"http://app.campus.example:80/ncApp/UserCJ_1_02.html",
					timestemp, sign, "1", "1", userId, schoolYear, semester,
					courseId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 
	 * @Description: 获取成绩签名操作
	 * @param timestamp
	 * @return String
	 */
	public static String getScoreSign(Long timestamp) {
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
		String sign = getScoreSign(timestemp);
		try {
			flag = mIEasyV1
					.userScoreOverView(
							"http://app.campus.example:80/ncApp/Theoverview_1_03.html",
							timestemp, sign, "1", "1", userId, year, term);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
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
		String sign = getScoreSign(timestemp);
		try {
			flag = mIEasyV1
					.courseDetail(
							"http://app.campus.example:80/ncApp/Courseinfo_1_03.html",
							timestemp, sign, "1", "1", userId, courseId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public String AppStatistics(String userId, int type, String modelName,
			String imei, int version) {

		try {
			flag = mIEasyV1
					.AppStatistics(
							"http://stats.vendor.example:80/imu-server/AppStatistics.html",
							userId, type, modelName, imei, version);
		} catch (IEasyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
}

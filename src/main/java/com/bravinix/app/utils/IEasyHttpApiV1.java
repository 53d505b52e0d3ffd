package com.bravinix.app.utils;

import com.lidroid.xutils.util.LogUtils;
import com.bravinix.app.error.IEasyException;
import com.bravinix.app.http.AbstractHttpApi;
import com.bravinix.app.http.HttpApi;
import com.bravinix.app.http.HttpApiWithBasicAuth;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class IEasyHttpApiV1 {
	
	private final static String TAG = IEasyHttpApiV1.class.getName();

	private final DefaultHttpClient mHttpClient;    
	
    private HttpApi mHttpApi;      

	public IEasyHttpApiV1(String domain) {
		mHttpClient = AbstractHttpApi.createHttpClient();
	     final AuthScope authScope = new AuthScope(domain, 80);
	     mHttpApi = new HttpApiWithBasicAuth(mHttpClient, null);
	}
	 
	public static String getPrintUrl(String serverUrl,NameValuePair[] bvs){
		StringBuilder sb = new StringBuilder(serverUrl);
		sb.append("?");
		for(NameValuePair nvp  :  bvs){
			sb.append(nvp.getName()+"="+nvp.getValue()+"&");
		}
		sb.delete(sb.length()-1, sb.length());
		return sb.toString();
	}
	
	/**
	 * 获取用户的成绩列表
	 * @param serverUrl
	 * @param timestamp
	 * @param sign
	 * @param ver
	 * @param uid
	 * @param pid
	 * @return
	 * @throws IOException 
	 */
	public String userScoreList(String serverUrl, long timestamp, String sign,
			String ver, String uid, String pid) throws IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("appkey", "scnu") ,
				new BasicNameValuePair("timestamp", timestamp + ""),
				new BasicNameValuePair("sign", sign), 
				new BasicNameValuePair("ver", ver) ,
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", pid)};
		LogUtils.i(getPrintUrl(serverUrl,bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}
	
	/**
	 * 获取用户课程成绩明细
	 * @param serverUrl
	 * @param timestamp
	 * @param sign
	 * @param ver
	 * @param uid
	 * @param pid
	 * @param xn  (学年，如2011-2012)
	 * @param xq  （学期 ，1或2）
	 * @param xkkh (选课课号)
	 * @return
	 * @throws IOException 
	 */
	public String userScoreDetail(String serverUrl, long timestamp,
			String sign, String ver, String uid, String pid, String xn,
			String xq, String xkkh) throws IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("appkey", "scnu") ,
				new BasicNameValuePair("timestamp", timestamp + ""),
				new BasicNameValuePair("sign", sign), 
				new BasicNameValuePair("ver", ver) ,
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("xn", xn),
				new BasicNameValuePair("xkkh", xkkh),
				new BasicNameValuePair("xq", xq),};
		LogUtils.i(getPrintUrl(serverUrl,bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}
	
	/**
	 * 获取概览成绩
	 * @param serverUrl
	 * @param timestamp
	 * @param sign
	 * @param ver
	 * @param uid
	 * @param pid
	 * @param xn （学年，如2011-2012)
	 * @param xq (学期 ，1或2)
	 * @return
	 * @throws IOException 
	 */
	public String userScoreOverView(String serverUrl, long timestamp,
			String sign, String ver, String uid, String pid, String xn,
			String xq) throws IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("appkey", "scnu") ,
				new BasicNameValuePair("timestamp", timestamp + ""),
				new BasicNameValuePair("sign", sign), 
				new BasicNameValuePair("ver", ver) ,
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("xn", xn),
				new BasicNameValuePair("xq", xq),};
		LogUtils.i(getPrintUrl(serverUrl,bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}
	
	/**
	 * 根据xkkh来获取课程的老师，平时成绩，总评成绩等
	 * @param serverUrl
	 * @param timestamp
	 * @param sign
	 * @param ver
	 * @param uid
	 * @param pid
	 * @param xkkh
	 * @return
	 * @throws IOException 
	 */
	public String courseDetail(String serverUrl, long timestamp, String sign,
			String ver, String uid, String pid, String xkkh) throws IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("appkey", "scnu") ,
				new BasicNameValuePair("timestamp", timestamp + ""),
				new BasicNameValuePair("sign", sign), 
				new BasicNameValuePair("ver", ver) ,
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("xkkh", xkkh),};
		LogUtils.i(getPrintUrl(serverUrl,bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
		
	}
	
	/**
	 * 向服务器提交相关的统计数据
	 * @param serverUrl  服务器地址
	 * @param userId  用户Id
	 * @param  type  数据类型
	 * @param modelName  机型
	 * @param imei  设备IMEI
	 * @param count  日志文件个数
	 * @return  服务器返回是否成功的数据
	 * @throws IOException 
	 * @throws IEasyException 
	 */
	public String AppStatistics(String serverUrl, String userId, int type, String modelName,String imei,int count) throws IEasyException, IOException {
		 Long timestamp = System.currentTimeMillis();
		 String secretKey ="YOUR_APP_KEY";
		 String text ="YOUR_APP_SECRET";
		 String appKey = "YOUR_APP_KEY";
		 StringBuilder sb = new StringBuilder();
		 sb.append(secretKey).append(timestamp).append(text);
		 String raw = sb.toString();
		 String sign = MD5.getMD5(raw.getBytes());
		 
		NameValuePair[] namevalues  = new NameValuePair[]{
			new BasicNameValuePair("appkey", appKey),
			new BasicNameValuePair("timestamp", timestamp + ""),
			new BasicNameValuePair("userId", userId + ""),
			new BasicNameValuePair("sign", sign), 
			new BasicNameValuePair("type", type+""), 
			new BasicNameValuePair("ver", "1"), 
			new BasicNameValuePair("uid", "1"),
			new BasicNameValuePair("modelName", modelName), 
			new BasicNameValuePair("imei", imei+""),
			new BasicNameValuePair("count",count+""),
		};
       return mHttpApi.doHttpPost(serverUrl, namevalues);
	}

	/**
	 * 用户头像
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String UserAvatar(String serverUrl, String sign, String timestamp, String pid) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}

	/**
	 * 用户基本资料
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String UserMessage(String serverUrl, String sign, String timestamp, String pid) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}

	/**
	 * 用户详细资料（家乡、班级、学院、年级、标签、类型、QQ）
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String UserXx(String serverUrl, String sign, String timestamp, String pid) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}

	/**
	 * 兴趣标签列表
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String GetLabel(String serverUrl, String sign, String timestamp, String pageNo, String pageSize) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pageNo", pageNo),
				new BasicNameValuePair("pageSize", pageSize) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}

	/**
	 * 栏目内容（致谢：zhixie，关于本应用：guanyubenyingyong）
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param columnCode
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String Thank(String serverUrl, String sign, String timestamp, String columnCode) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("columnCode", columnCode) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpGet(serverUrl, bvs);
	}

	/**
	 * 修改性别
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param sex
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUser_Sex(String serverUrl, String sign, String timestamp, String pid, String sex) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("sex", sex) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改邮箱
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param email
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUser_Email(String serverUrl, String sign, String timestamp, String pid, String email) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("email", email) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改手机号码
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param phone
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUser_Phone(String serverUrl, String sign, String timestamp, String pid, String phone) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("phone", phone) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改个性签名
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param selfhood
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUser_Selfhood(String serverUrl, String sign, String timestamp, String pid, String selfhood) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("selfhood", selfhood) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改地址（省-市-县区）
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param address
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUser_Address(String serverUrl, String sign, String timestamp, String pid, String address) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("address", address) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改QQ
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param qq
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUserXx_Qq(String serverUrl, String sign, String timestamp, String pid, String qq) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("qq", qq) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改家乡
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param hometown
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUserXx_HomeTown(String serverUrl, String sign, String timestamp, String pid, String hometown) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("hometown", hometown) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改兴趣标签（以逗号分隔的标签id）
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param pid
	 * @param label
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String ModifyUserXx_Label(String serverUrl, String sign, String timestamp, String pid, String label) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("pid", pid),
				new BasicNameValuePair("label", label) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 修改登录密码（新旧密码均为DES加密后的字符串）
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param userName
	 * @param token
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String Modify(String serverUrl, String sign, String timestamp, String userName, String token, String oldPassword, String newPassword) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("userName", userName),
				new BasicNameValuePair("token", token),
				new BasicNameValuePair("oldPassword", oldPassword),
				new BasicNameValuePair("newPassword", newPassword) };
		LogUtils.i(serverUrl);
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}

	/**
	 * 意见反馈
	 * @param serverUrl
	 * @param sign
	 * @param timestamp
	 * @param imei
	 * @param message
	 * @param columnCode
	 * @return
	 * @throws IEasyException
	 * @throws IOException
	 */
	public String Propose(String serverUrl, String sign, String timestamp, String imei, String message, String columnCode) throws IEasyException, IOException {
		NameValuePair[] bvs = new NameValuePair[] {
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("imei", imei),
				new BasicNameValuePair("message", message),
				new BasicNameValuePair("columnCode", columnCode) };
		LogUtils.i(getPrintUrl(serverUrl, bvs));
		return mHttpApi.doHttpPost(serverUrl, bvs);
	}
}

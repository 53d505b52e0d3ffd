/*
 * Fetches the article list or one article's detail as a raw JSON string by a blocking form POST on
 * the calling thread. Each request is signed with the lower-case MD5 of the app key, the
 * timestamp, a fixed string and the request parameters. The signature is sent together with the
 * app key, timestamp, version and uid. Any exception is printed and swallowed, and a missing
 * result comes back as an empty string.
 */
package com.bravinix.app.net;

import com.bravinix.app.http.AbstractHttpApi;
import com.bravinix.app.http.HttpApiWithBasicAuth;
import com.bravinix.app.utils.ImuLog;
import com.bravinix.app.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 花城资讯的 网络请求类
 * 
 */
public class ArticleNetRequest extends NetRequest {

	// 花城资讯获取
	public static final String Article = "http://news.campusapp.example:80/ncApp/Article_1_03.html";
	// 花城资讯详细获取
	public static final String ArticleDetail = "http://news.campusapp.example:80/ncApp/ArticleDetail_1_03.html";

	/**
	 * 获取花城资讯列表
	 * 
	 * @param typeId
	 *            类别
	 * @param pageNo
	 *            页码
	 * @param pagesize
	 *            每页条数
	 */
	public static String getArticle(String typeId, String pageNo,
			String pagesize) {
		// The same millisecond timestamp goes into both the signature and the "timestamp" field.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String appkey = "YOUR_APP_KEY";
		String vstr = "1";
		String spId = "1";

		// Concatenated without separators in this order, e.g. typeId "5", pageNo "1", pagesize
		// "20" end the string with "5120"; changing the order or any value changes the sign.
		String md5str = appkey + timestamp + "1SECRET1" + typeId
				+ pageNo + pagesize;
		try {
			// Encodes as UTF-8; the catch only exists for the checked exception and falls back to
			// the platform charset.
			byte[] btInput = md5str.getBytes("utf-8");
			md5str = MD5.getMD5(btInput).toLowerCase();
		} catch (UnsupportedEncodingException e1) {
			md5str = MD5.getMD5(md5str.getBytes()).toLowerCase();
		}
		// The typeId argument is sent under the key "subject".
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", appkey),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("sign", md5str),
				new BasicNameValuePair("ver", vstr),
				new BasicNameValuePair("uid", spId),
				new BasicNameValuePair("subject", typeId),
				new BasicNameValuePair("pageNo", pageNo),
				new BasicNameValuePair("pageSize", pagesize) };
		ImuLog.d("URL",
				ArticleNetRequest.Article + " >>> "
						+ Arrays.toString(namevalues));
		String result = null;
		try {
			HttpApiWithBasicAuth http = new HttpApiWithBasicAuth(
					AbstractHttpApi.createHttpClient(), null);
			result = http.doHttpPost(ArticleNetRequest.Article, namevalues);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null from a thrown exception or from doHttpPost becomes "", so callers must treat an
		// empty string as failure.
		if (result != null) {
			ImuLog.d("返回的JSON", result);
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * 获取花城资讯详细
	 * 
	 * @param typeId
	 *            文章Id
	 */
	public static String getArticleDetail(String typeId) {
		String timestamp = String.valueOf(System.currentTimeMillis());

		String appkey = "YOUR_APP_KEY";
		String vstr = "1";
		String spId = "1";

		// The detail signature covers only the article id after the fixed string.
		String md5str = appkey + timestamp + "1SECRET1" + typeId;
		try {
			byte[] btInput = md5str.getBytes("utf-8");
			md5str = MD5.getMD5(btInput).toLowerCase();
		} catch (UnsupportedEncodingException e1) {
			md5str = MD5.getMD5(md5str.getBytes()).toLowerCase();
		}
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", appkey),
				new BasicNameValuePair("timestamp", timestamp),
				new BasicNameValuePair("sign", md5str),
				new BasicNameValuePair("ver", vstr),
				new BasicNameValuePair("uid", spId),
				new BasicNameValuePair("articleId", typeId) };
		ImuLog.d("URL",
				ArticleNetRequest.Article + " >>> "
						+ Arrays.toString(namevalues));
		String result = null;
		try {
			HttpApiWithBasicAuth http = new HttpApiWithBasicAuth(
					AbstractHttpApi.createHttpClient(), null);
			result = http.doHttpPost(ArticleNetRequest.ArticleDetail,
					namevalues);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null) {
			ImuLog.d("返回的JSON", result);
		} else {
			result = "";
		}
		return result;
	}

}

/*
 * Gives the HttpApi subclasses one way to build and run Apache HttpClient requests.
 * createHttpClient makes a client with fixed timeouts, which a caller passes to the constructor
 * along with a version string. createHttpGet and createHttpPost turn name/value pairs into a query
 * string or a UTF-8 form body and tag the request with that string as User-Agent.
 * executeHttpRequest then sends the request through the shared mHttpClient and hands back the body
 * text, or throws.
 */
package com.bravinix.app.http;

import com.bravinix.app.utils.ImuLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Apache HttpClient calls shared by the HttpApi implementations: a client with timeouts, request
 * building and reading the reply as text.
 */
public abstract class AbstractHttpApi implements HttpApi {

	protected static final String TAG = AbstractHttpApi.class.getSimpleName();

	/** Connect and read timeout, milliseconds. */
	private static final int TIMEOUT = 60 * 1000;
	private static final String CHARSET = "UTF-8";

	protected final DefaultHttpClient mHttpClient;
	private final String mClientVersion;

	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
		mHttpClient = httpClient;
		mClientVersion = clientVersion;
	}

	/**
	 * @return a client with 60 s connect and read timeouts and UTF-8 content
	 */
	public static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// With stale checking off, a pooled connection is not probed before it is reused, so a
		// dead one surfaces as an IOException from execute.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		return new DefaultHttpClient(params);
	}

	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		String query = URLEncodedUtils.format(Arrays.asList(nameValuePairs), CHARSET);
		String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		ImuLog.d(TAG, "GET " + full);
		HttpGet httpGet = new HttpGet(full);
		addUserAgent(httpGet);
		return httpGet;
	}

	public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
		ImuLog.d(TAG, "POST " + url);
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(nameValuePairs), CHARSET));
		} catch (UnsupportedEncodingException e) {
			// Surfaces as an unchecked exception, so callers declare only IOException.
			throw new IllegalArgumentException("Unable to encode http parameters.", e);
		}
		addUserAgent(httpPost);
		return httpPost;
	}

	/**
	 * Runs the request and returns the reply body.
	 *
	 * @throws IOException on a network failure or a status other than 200
	 */
	public String executeHttpRequest(HttpRequestBase request) throws IOException {
		HttpResponse response;
		try {
			response = mHttpClient.execute(request);
		} catch (IOException e) {
			// Aborting frees the connection before the caller sees the failure.
			request.abort();
			throw e;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		// The body is read before the status check, so the entity is consumed on error replies
		// too; on an error that text is dropped.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), CHARSET);
		if (statusCode != HttpStatus.SC_OK) {
			// Only 200 passes: a 404 throws "HTTP 404 Not Found", and 201 or 204 throw as well.
			throw new IOException("HTTP " + statusCode + " " + response.getStatusLine().getReasonPhrase());
		}
		return body;
	}

	private void addUserAgent(HttpRequestBase request) {
		// A null version sends no User-Agent of our own, leaving the client's default.
		if (mClientVersion != null) {
			request.setHeader("User-Agent", mClientVersion);
		}
	}
}

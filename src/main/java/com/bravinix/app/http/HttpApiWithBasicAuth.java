package com.bravinix.app.http;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpApi over an Apache client; credentials, if any, are the ones set on that client.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

	public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
		super(httpClient, clientVersion);
	}

	@Override
	public String doHttpGet(String url, NameValuePair... nameValuePairs) throws IOException {
		return executeHttpRequest(createHttpGet(url, nameValuePairs));
	}

	@Override
	public String doHttpPost(String url, NameValuePair... nameValuePairs) throws IOException {
		return executeHttpRequest(createHttpPost(url, nameValuePairs));
	}
}

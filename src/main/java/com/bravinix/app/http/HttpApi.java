package com.bravinix.app.http;

import java.io.IOException;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP calls that return the reply body as text.
 */
public interface HttpApi {

	/**
	 * GETs url with the pairs as query parameters.
	 */
	String doHttpGet(String url, NameValuePair... nameValuePairs) throws IOException;

	/**
	 * POSTs the pairs to url as a UTF-8 form.
	 */
	String doHttpPost(String url, NameValuePair... nameValuePairs) throws IOException;
}

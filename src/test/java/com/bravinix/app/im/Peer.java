/*
 * Logs a test user in over HTTP, keeps his session id and sends form posts as him, parsing each
 * JSON answer. APP serves login and friend calls, PUSH serves messages and groups. chat and
 * groupChat wrap the text as a JSON content string and differ only in the target field and
 * messageType.
 */
package com.bravinix.app.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The other user of a test, acting through the replacement servers with his own session, as his client would.
 */
public class Peer {
	/**
	 * APP is the base for login and friend endpoints, PUSH for messages and groups.
	 */
	static final String APP = "http://app.example/server/webapp/", PUSH = "http://msg.example:8080/push/webapp/";
	public final long id;
	/**
	 * Session id from the login answer, sent as a sid cookie with every call.
	 */
	final String sid;

	private Peer(long id, String sid) {
		this.id = id;
		this.sid = sid;
	}

	/** Logs in as loginName (password 123456, sent as lower-case MD5 like the app). */
	public static Peer login(String loginName) throws Exception {
		JsonObject r = post(null, APP + "Login.html", "loginName", loginName, "password", "e14fcd72fc01736928c70c08a0328de5");
		// The user id comes from the nested user object, the session from sid at the top level of
		// the answer.
		return new Peer(r.getAsJsonObject("user").get("id").getAsLong(), r.get("sid").getAsString());
	}

	/** A text message to user toId. */
	public JsonObject chat(long toId, String text) throws Exception {
		// messageType 1 with contentType 1 is a direct text message.
		return call(PUSH + "msg/Chat.html", "toId", "" + toId, "messageType", "1", "contentType", "1", "content", text(text));
	}

	/** A text message to group groupId. */
	public JsonObject groupChat(long groupId, String text) throws Exception {
		return call(PUSH + "msg/Chat.html", "groupId", "" + groupId, "messageType", "7", "contentType", "1", "content",
				text(text));
	}

	/** The messages waiting for him (msg/List.html). */
	public JsonObject inbox() throws Exception {
		// Asks for the first page of at most 50 messages.
		return call(PUSH + "msg/List.html", "pageNo", "1", "pageSize", "50");
	}

	public JsonObject call(String url, String... params) throws Exception {
		return post(sid, url, params);
	}

	/**
	 * Gson escapes the text, so quotes or emoji stay valid JSON.
	 */
	static String text(String text) {
		JsonObject c = new JsonObject();
		c.addProperty("text", text);
		return c.toString();
	}

	static JsonObject post(String sid, String url, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Params alternate name and value, and only values are URL-encoded; for example, ("a", "x
		// y", "b", "1") gives a=x+y&b=1, and a trailing name with no value is dropped because the
		// loop needs i + 1.
		for (int i = 0; i + 1 < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Login passes null, so it is sent without a cookie.
		if (sid != null)
			c.setRequestProperty("Cookie", "sid=" + sid);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws on an error status here, so a failing call raises an exception
		// rather than returning JSON.
		try (InputStream in = c.getInputStream()) {
			// The answer must be a JSON object, or getAsJsonObject throws.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}

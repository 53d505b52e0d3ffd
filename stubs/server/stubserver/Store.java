/*
 * The replacement servers' state: users and their sessions, and each area's own state (kept by its Api class). All of it
 * is seeded from the JSON files in stubs/server/seed/ (or the folder the system property stubserver.seed names; their
 * top-level keys are merged) and seeded again by POST /__reset, so that tests start from the same state.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
	private static final Store INSTANCE = new Store();

	public static Store get() {
		return INSTANCE;
	}

	/** A user as the app server keeps it; field names are the seed file's keys. */
	public static class User {
		public long id;
		public String loginName, password, truename, nickName, pid, usernumber, avatar, sex = "1", label, phone,
				school, college, klass, selfhood, grade, email, qq, hometown, address, midSchool;
		public double latitude, longitude;
		public String sid;
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final List<Runnable> resetHooks = new ArrayList<Runnable>();
	private JsonObject seed = new JsonObject();

	/** Runs hook now and each time the state is seeded again. */
	public void onReset(Runnable hook) {
		resetHooks.add(hook);
		hook.run();
	}

	public synchronized void load() {
		try {
			java.io.File dir = new java.io.File(System.getProperty("stubserver.seed", "stubs/server/seed"));
			seed = new JsonObject();
			java.io.File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
			java.util.Arrays.sort(files);
			for (java.io.File f : files)
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Server.read(f.getPath())).getAsJsonObject()
						.entrySet())
					seed.add(e.getKey(), e.getValue());
		} catch (Exception e) {
			throw new RuntimeException("can't read the seed file", e);
		}
		users.clear();
		List<User> list = seed("users", new TypeToken<List<User>>() {
		}.getType());
		if (list != null)
			for (User u : list)
				users.put(u.id, u);
		for (Runnable r : resetHooks)
			r.run();
	}

	/** The seed file's value under key, as type t (null if absent). */
	public <T> T seed(String key, Type t) {
		JsonElement e = seed.get(key);
		return e == null ? null : Server.GSON.<T> fromJson(e, t);
	}

	public User userBySid(String sid) {
		if (sid == null)
			return null;
		for (User u : users.values())
			if (sid.equals(u.sid))
				return u;
		return null;
	}

	public User userByLogin(String loginName) {
		for (User u : users.values())
			if (loginName != null && (loginName.equals(u.loginName) || loginName.equals(u.usernumber)))
				return u;
		return null;
	}

	public User user(long id) {
		return users.get(id);
	}

	/** Starts a new session for u and returns its sid. */
	public String newSession(User u) {
		u.sid = UUID.randomUUID().toString().replace("-", "");
		return u.sid;
	}
}

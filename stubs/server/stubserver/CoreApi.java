package stubserver;

import static stubserver.Server.ok;
import static stubserver.Server.result;

import stubserver.Server.Reply;
import stubserver.Store.User;

import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The app server's core: log in, the campus and discover pages, the version check.
 */
public class CoreApi {
	/** Run after each successful login (the XMPP account follows the session, for example). */
	public static final List<Consumer<User>> loginHooks = new ArrayList<Consumer<User>>();

	/** The links each page carries: page name -> text -> action URL. Areas add theirs with link(). */
	private static final Map<String, Map<String, String>> links = new LinkedHashMap<String, Map<String, String>>();

	/** Adds a link to a page ("index", the campus page, or "find", the discover page). */
	public static void link(String page, String text, String href) {
		links.computeIfAbsent(page, k -> new LinkedHashMap<String, String>()).put(text, href);
	}

	static void register() {
		// the campus page: one link for each top-level screen that nothing else in the app opens
		link("index", "校园新闻", "imu://1001/2001/news");
		link("index", "成绩查询", "imu://1001/2001/score");
		link("index", "课程表", "imu://1001/2001/com.bravinix.app.timeTable.SlidingActivity");
		link("index", "我的动态", "imu://1001/2001/mymsgs");
		link("index", "草稿箱", "imu://1001/2001/drafts");
		link("index", "创建圈子", "imu://1001/2001/creategroup");
		link("index", "学校主页", "http://news.campusapp.example/index.html");
		// the discover page
		link("find", "附近校友", "imu://1001/2001/nearby");
		link("find", "老乡", "imu://1001/2001/townman");
		link("find", "中学校友", "imu://1001/2001/midschool");
		Server.route(null, "/webapp/Login.html", CoreApi::login);
		Store.get().onReset(() -> releases = Store.get().seed("releases", new TypeToken<List<Release>>() {
		}.getType()));
		Server.route(null, "/webapp/app_version_check.html", CoreApi::versionCheck);
		Server.route(null, "/webapp/index.html", req -> page(req, "index", "校园"));
		Server.route(null, "/webapp/find.html", req -> page(req, "find", "发现"));
	}

	/** A published release of an app (seed "releases"); banned: versions that must update. */
	static class Release {
		String appName, versionName, introduce, downloadUrl;
		int version, must;
		boolean banned;
	}

	static List<Release> releases;

	/** The newest release of the app asked for, with the versions that may no longer be used. */
	static Reply versionCheck(Server.Req req) {
		Release newest = null;
		List<Integer> banList = new ArrayList<Integer>();
		for (Release r : releases)
			if (r.appName.equals(req.p("appName"))) {
				if (newest == null || r.version > newest.version)
					newest = r;
				if (r.banned)
					banList.add(r.version);
			}
		if (newest == null)
			return Reply.json(result(-4, "没有这个应用"));
		return Reply.json(ok("version", newest.version, "versionName", newest.versionName, "banList", banList,
				"downloadUrl", newest.downloadUrl, "introduce", newest.introduce, "must", newest.must));
	}

	static Reply login(Server.Req req) {
		String name = req.p("loginName", ""), pass = req.p("password", "");
		if (name.isEmpty() || pass.isEmpty())
			return Reply.json(result(-4, "请输入用户名和密码"));
		User u = Store.get().userByLogin(name);
		if (u == null)
			return Reply.json(result(-4, "用户不存在"));
		if (!pass.equals(u.password) && !pass.equalsIgnoreCase(md5(u.password)))
			return Reply.json(result(0, "密码错误"));
		String sid = Store.get().newSession(u);
		for (Consumer<User> h : loginHooks)
			h.accept(u);
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", u.id);
		user.put("truename", u.truename);
		user.put("username", u.loginName);
		user.put("nickName", u.nickName);
		user.put("pid", u.pid);
		user.put("usernumber", u.usernumber);
		user.put("avatar", u.avatar);
		user.put("sex", u.sex);
		user.put("label", u.label);
		user.put("phone", u.phone);
		user.put("school", u.school);
		user.put("college", u.college);
		user.put("klass", u.klass);
		user.put("selfhood", u.selfhood);
		user.put("grade", u.grade);
		Reply r = Reply.json(ok("sid", sid, "user", user));
		r.headers.put("Set-Cookie", "sid=" + sid + "; Path=/");
		return r;
	}

	/** The page with its links; a logged-in visitor (cookie sid) is greeted by name. */
	static Reply page(Server.Req req, String page, String title) {
		User u = req.user();
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>")
				.append(title).append("</title></head><body><h3>").append(title).append("</h3>");
		sb.append("<p>").append(u == null ? "欢迎，游客" : "欢迎，" + u.truename).append("</p><ul>");
		for (Map.Entry<String, String> l : links.getOrDefault(page, new LinkedHashMap<String, String>()).entrySet())
			sb.append("<li><a href=\"").append(l.getValue()).append("\">").append(l.getKey()).append("</a></li>");
		sb.append("</ul></body></html>");
		return Reply.text(200, "text/html;charset=utf-8", sb.toString());
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Wires the settings endpoints into Server's suffix routes and hooks reset into Store, so each
 * reset rebuilds the static pay accounts, orders, interest labels, per-user interests and columns
 * from the "settings" seed (an empty Seed when there is none), clears feedback and restarts
 * orderSeq at the seeded order count. The handlers read the caller through the sid cookie (or, on
 * the legacy endpoints, through pid or login name and token), check the sent fields and then
 * change the shared User objects or the static state in place. Server.serve runs every handler
 * while holding the Store lock, so this state is only touched by one request at a time.
 */
package stubserver;

import static stubserver.Server.ok;
import static stubserver.Server.result;

import com.google.gson.reflect.TypeToken;

import stubserver.Server.Reply;
import stubserver.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The "me" area of the app server: user details and their changes (the Volley endpoints under /imu-server/user/ and the
 * older form endpoints under /imu-server/webapp/legacy/, which name the user by pid), the password, feedback, the
 * thanks and about columns, the pay account, orders, and the discover lists (nearby people, hometown fellows,
 * middle-school mates) computed from the users kept. State is seeded from seed/settings.json.
 */
public class SettingsApi {
	static final String U = "/imu-server";
	static final String LEGACY = U + "/webapp/legacy/";

	/** A pay account: password (lower-case MD5) and balance in U. */
	static class PayAccount {
		String password;
		long coin;
	}

	/** An order, with the fields the app's order parser reads. */
	static class Order {
		String id, destId, userId, orderTitle, orderNote, isDeleted = "0", gmtCreated, gmtModified, price, itemCount,
				orderStatus, attributes;
		long money;
		int moneyType = 1;
	}

	static final Map<Long, PayAccount> accounts = new HashMap<Long, PayAccount>();
	static final List<Order> orders = new ArrayList<Order>();
	static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** Interest labels: id -> name, and each user's chosen ids. */
	static final Map<String, String> interests = new LinkedHashMap<String, String>();
	static final Map<Long, List<String>> userInterests = new HashMap<Long, List<String>>();
	/** Column contents (zhixie: thanks, guanyubenyingyong: about): code -> [{title, content, picUrl}]. */
	static Map<String, List<Map<String, String>>> columns = new HashMap<String, List<Map<String, String>>>();
	static long orderSeq;

	static void register() {
		Store.get().onReset(SettingsApi::reset);
		// user details (Volley)
		Server.route(null, U + "/user/User_detail.html", SettingsApi::userDetail);
		Server.route(null, U + "/user/User_detail_modify.html", SettingsApi::userDetailModify);
		Server.route(null, U + "/user/User_password_modify.html", SettingsApi::passwordModify);
		Server.route(null, U + "/feedback/Feedback_add.html", req -> {
			if (req.p("content", "").trim().isEmpty())
				return Reply.json(result(0, "反馈内容不能为空"));
			storeFeedback(req.user() == null ? "" : String.valueOf(req.user().id), req.p("title", ""),
					req.p("content"), req.p("contact", ""));
			return Reply.json(ok());
		});
		// the legacy form endpoints
		for (String name : new String[] { "UserAvatar", "UserMessage", "UserXx", "ModifyUser_Sex", "ModifyUser_Email",
				"ModifyUser_Phone", "ModifyUser_Selfhood", "ModifyUser_Address", "ModifyUserXx_Qq",
				"ModifyUserXx_HomeTown", "ModifyUserXx_Label" })
			Server.route(null, LEGACY + name + ".html", req -> legacyUser(name, req));
		Server.route(null, LEGACY + "GetLabel.html", req -> {
			int no = Math.max(1, req.i("pageNo", 1)), size = Math.max(1, req.i("pageSize", 20));
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			int i = 0;
			for (Map.Entry<String, String> e : interests.entrySet())
				if (i++ >= (no - 1) * size && data.size() < size)
					data.add(pair("interestid", e.getKey(), "interestName", e.getValue()));
			return Reply.json(ok("data", data));
		});
		Server.route(null, LEGACY + "Thank.html", req -> {
			List<Map<String, String>> col = columns.get(req.p("columnCode", ""));
			return Reply.json(col == null ? result(0, "栏目不存在") : ok("data", col));
		});
		Server.route(null, LEGACY + "Modify.html", SettingsApi::legacyPasswordModify);
		Server.route(null, LEGACY + "Propose.html", req -> {
			if (req.p("message", "").trim().isEmpty())
				return Reply.json(result(0, "反馈内容不能为空"));
			storeFeedback(req.p("imei", ""), req.p("columnCode", ""), req.p("message"), "");
			return Reply.json(ok("info", "success"));
		});
		// the stored feedback, for a look from outside the app (GET)
		Server.route(null, "/__settings/feedback", req -> Reply.json(ok("feedback", feedback)));
		// pay account and orders
		Server.route(null, U + "/webapp/trade/Account.html", SettingsApi::account);
		Server.route(null, U + "/webapp/trade/Setpw.html", SettingsApi::setPayPassword);
		Server.route(null, U + "/webapp/trade/User_order_list.html", SettingsApi::orderList);
		Server.route(null, U + "/webapp/trade/Order_add.html", SettingsApi::orderAdd);
		// discover
		Server.route(null, "/app-server/discover/Nearby_person.html", SettingsApi::nearby);
		Server.route(null, "/app-server/discover/Fellow_townsman.html", SettingsApi::townsman);
	}

	static class Seed {
		List<Map<String, Object>> payAccounts = new ArrayList<Map<String, Object>>();
		List<Order> orders = new ArrayList<Order>();
		Map<String, String> interests = new LinkedHashMap<String, String>();
		Map<String, List<String>> userInterests = new HashMap<String, List<String>>();
		Map<String, List<Map<String, String>>> columns = new HashMap<String, List<Map<String, String>>>();
	}

	static void reset() {
		Seed s = Store.get().seed("settings", new TypeToken<Seed>() {
		}.getType());
		if (s == null)
			s = new Seed();
		accounts.clear();
		for (Map<String, Object> a : s.payAccounts) {
			PayAccount p = new PayAccount();
			p.password = CoreApi.md5(String.valueOf(a.get("password")));
			p.coin = ((Number) a.get("coin")).longValue();
			accounts.put(((Number) a.get("userId")).longValue(), p);
		}
		orders.clear();
		orders.addAll(s.orders);
		orderSeq = orders.size();
		feedback.clear();
		interests.clear();
		interests.putAll(s.interests);
		userInterests.clear();
		for (Map.Entry<String, List<String>> e : s.userInterests.entrySet())
			userInterests.put(Long.parseLong(e.getKey()), new ArrayList<String>(e.getValue()));
		columns = s.columns;
	}

	static Map<String, String> pair(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Reply notLogin() {
		return Reply.json(result(-1, "未登录"));
	}

	static void storeFeedback(String from, String title, String content, String contact) {
		Map<String, String> f = pair("from", from, "title", title, "content", content, "contact", contact, "time", now());
		feedback.add(f);
	}

	/** A password as sent (plain, or its MD5) matches the user's (kept plain, or as an MD5 after a change). */
	static boolean passwordMatches(User u, String sent, boolean sentIsMd5) {
		String md5 = sentIsMd5 ? sent : CoreApi.md5(sent);
		return (!sentIsMd5 && sent.equals(u.password)) || md5.equalsIgnoreCase(u.password)
				|| md5.equalsIgnoreCase(CoreApi.md5(u.password));
	}

	// ---------------------------------------------------------------- user details

	static Reply userDetail(Server.Req req) {
		if (req.user() == null)
			return notLogin();
		User u = Store.get().user(req.l("userId", -1));
		if (u == null)
			return Reply.json(result(-4, "用户不存在"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("truename", u.truename);
		m.put("nickname", u.nickName);
		m.put("sex", u.sex);
		m.put("usernumber", u.usernumber);
		m.put("label", u.label);
		m.put("phone", u.phone);
		m.put("school", u.school);
		m.put("college", u.college);
		m.put("klass", u.klass);
		m.put("avatar", u.avatar);
		m.put("selfhood", u.selfhood);
		return Reply.json(ok("user", m));
	}

	static Reply userDetailModify(Server.Req req) {
		User u = req.user();
		if (u == null)
			return notLogin();
		String nick = req.p("nickName", "").trim(), label = req.p("label", ""), self = req.p("selfhood", "");
		String avatar = req.p("avatar", "");
		if (nick.isEmpty())
			return Reply.json(result(0, "昵称不能为空"));
		if (nick.length() > 8)
			return Reply.json(result(0, "昵称字数不能超过8个"));
		if (label.length() > 20)
			return Reply.json(result(0, "标签字数不能超过20个"));
		if (self.length() > 30)
			return Reply.json(result(0, "个性签名字数不能超过30个"));
		if (!avatar.isEmpty() && !avatar.equals(u.avatar)
				&& !FilesApi.files.containsKey(avatar.contains("!") ? avatar.substring(0, avatar.indexOf('!')) : avatar))
			return Reply.json(result(0, "头像未上传"));
		u.nickName = nick;
		u.label = label;
		u.selfhood = self;
		if (!avatar.isEmpty())
			u.avatar = avatar;
		return Reply.json(ok());
	}

	static Reply passwordModify(Server.Req req) {
		User u = req.user();
		if (u == null)
			return notLogin();
		String oldPw = req.p("oldPassword", ""), newPw = req.p("newPassword", "");
		if (!passwordMatches(u, oldPw, true))
			return Reply.json(result(-2, "旧密码错误"));
		if (newPw.isEmpty())
			return Reply.json(result(0, "新密码不能为空"));
		u.password = newPw.toLowerCase(); // kept as the MD5 the app sends at login
		return Reply.json(ok());
	}

	static String des(String data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("KEY_HERE".getBytes("UTF-8"))));
			return new String(c.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Modify: the user by login name and session (token = sid); passwords DES-encrypted. -2 = wrong old password. */
	static Reply legacyPasswordModify(Server.Req req) {
		User u = Store.get().userByLogin(req.p("userName"));
		if (u == null || u.sid == null || !u.sid.equals(req.p("token")))
			return Reply.json(result(-1, "用户未登录"));
		String oldPw = des(req.p("oldPassword", "")), newPw = des(req.p("newPassword", ""));
		if (oldPw == null || !passwordMatches(u, oldPw, false))
			return Reply.json(result(-2, "旧密码错误"));
		if (newPw == null || newPw.length() < 6)
			return Reply.json(result(-1, "新密码格式错误"));
		u.password = newPw;
		return Reply.json(ok());
	}

	static User byPid(String pid) {
		for (User u : Store.get().users.values())
			if (pid != null && pid.equals(u.pid))
				return u;
		return null;
	}

	static String interestNames(User u) {
		StringBuilder sb = new StringBuilder();
		for (String id : userInterests.getOrDefault(u.id, new ArrayList<String>()))
			if (interests.containsKey(id))
				sb.append(sb.length() == 0 ? "" : ",").append(interests.get(id));
		return sb.toString();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	/** The legacy per-user endpoints: read (UserAvatar, UserMessage, UserXx) or change one field of the pid's user. */
	static Reply legacyUser(String name, Server.Req req) {
		User u = byPid(req.p("pid"));
		if (u == null)
			return Reply.json(result(-1, "用户不存在"));
		switch (name) {
		case "UserAvatar":
			return Reply.json(ok("avatar", nz(u.avatar)));
		case "UserMessage": {
			Map<String, String> m = pair("truename", u.truename, "nickName", u.nickName, "sex", u.sex, "usernumber",
					u.usernumber, "label", u.label, "phone", u.phone, "school", u.school, "college", u.college, "klass",
					u.klass, "selfhood", u.selfhood, "avatar", u.avatar, "email", u.email, "address", u.address);
			return Reply.json(ok("data", java.util.Collections.singletonList(m)));
		}
		case "UserXx": {
			Map<String, String> m = pair("hometown", nz(u.hometown), "klass", nz(u.klass), "college", nz(u.college),
					"grade", nz(u.grade), "label", interestNames(u), "type", "本科生", "qq", nz(u.qq));
			return Reply.json(ok("data", java.util.Collections.singletonList(m)));
		}
		}
		String field = name.substring(name.indexOf('_') + 1).toLowerCase();
		String v = req.p(field, "").trim();
		switch (field) {
		case "sex":
			if (!v.equals("1") && !v.equals("2"))
				return Reply.json(result(0, "性别错误"));
			u.sex = v;
			break;
		case "email":
			if (!v.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
				return Reply.json(result(0, "邮箱格式不正确"));
			u.email = v;
			break;
		case "phone":
			if (!v.matches("1\\d{10}"))
				return Reply.json(result(0, "手机号码格式不正确"));
			u.phone = v;
			break;
		case "selfhood":
			if (v.length() > 30)
				return Reply.json(result(0, "个性签名字数不能超过30个"));
			u.selfhood = v;
			break;
		case "address":
		case "hometown":
			if (v.isEmpty() || v.contains("null"))
				return Reply.json(result(0, "请选择地区"));
			if (field.equals("address"))
				u.address = v;
			else
				u.hometown = v;
			break;
		case "qq":
			if (!v.matches("[1-9]\\d{4,10}"))
				return Reply.json(result(0, "QQ号码格式不正确"));
			u.qq = v;
			break;
		case "label": {
			List<String> ids = new ArrayList<String>();
			for (String id : v.split(","))
				if (!id.trim().isEmpty()) {
					if (!interests.containsKey(id.trim()))
						return Reply.json(result(0, "标签不存在"));
					ids.add(id.trim());
				}
			userInterests.put(u.id, ids);
			break;
		}
		}
		return Reply.json(ok("info", "success"));
	}

	// ---------------------------------------------------------------- pay account and orders

	static Reply account(Server.Req req) {
		User u = req.user();
		if (u == null)
			return notLogin();
		PayAccount a = accounts.get(u.id);
		if (a == null)
			return Reply.json(result(3, "还未开通支付账户", "initCoin", pair("desc", "开通支付账户")));
		Map<String, Object> coin = new HashMap<String, Object>();
		coin.put("coin", a.coin);
		return Reply.json(ok("coin", coin));
	}

	/** Setpw: newPw opens the account; with oldPw it changes an open account's password. */
	static Reply setPayPassword(Server.Req req) {
		User u = req.user();
		if (u == null)
			return notLogin();
		String newPw = req.p("newPw", ""), oldPw = req.p("oldPw");
		if (newPw.isEmpty())
			return Reply.json(result(0, "请输入支付密码"));
		PayAccount a = accounts.get(u.id);
		if (a == null) {
			if (oldPw != null)
				return Reply.json(result(3, "还未开通支付账户"));
			a = new PayAccount();
			accounts.put(u.id, a);
		} else if (oldPw == null)
			return Reply.json(result(0, "支付账户已开通"));
		else if (!oldPw.equalsIgnoreCase(a.password))
			return Reply.json(result(0, "原支付密码错误"));
		a.password = newPw.toLowerCase();
		return Reply.json(ok());
	}

	static Reply orderList(Server.Req req) {
		User u = req.user();
		if (u == null)
			return notLogin();
		int no = Math.max(1, req.i("pageNo", 1)), size = Math.max(1, req.i("pageSize", 8));
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders)
			if (o.userId.equals(String.valueOf(u.id)) && !"1".equals(o.isDeleted))
				mine.add(o);
		mine.sort(Comparator.comparing((Order o) -> o.gmtCreated).thenComparing(o -> o.id).reversed());
		List<Order> page = mine.subList(Math.min(mine.size(), (no - 1) * size), Math.min(mine.size(), no * size));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("totalCount", String.valueOf(mine.size()));
		data.put("pageSize", String.valueOf(size));
		data.put("pageNo", String.valueOf(no));
		data.put("list", new ArrayList<Order>(page));
		return Reply.json(ok("orders", data));
	}

	static Reply orderAdd(Server.Req req) {
		User u = req.user();
		if (u == null)
			return notLogin();
		String title = req.p("title", "").trim(), spId = req.p("spId", "");
		int count = req.i("count", 0);
		long price = req.l("price", Long.MIN_VALUE);
		if (spId.isEmpty() || title.isEmpty())
			return Reply.json(result(0, "商品信息不完整"));
		if (count < 1)
			return Reply.json(result(0, "数量错误"));
		if (price == Long.MIN_VALUE)
			return Reply.json(result(0, "价格错误"));
		Order o = new Order();
		o.id = String.format("%d%06d", 2014, ++orderSeq);
		o.destId = spId;
		o.userId = String.valueOf(u.id);
		o.orderTitle = title;
		o.orderNote = req.p("note", "");
		o.gmtCreated = o.gmtModified = now();
		o.price = String.valueOf(price);
		o.itemCount = String.valueOf(count);
		o.orderStatus = "2"; // unpaid until the billing service says otherwise
		o.attributes = req.p("attr", "");
		o.money = price * count;
		orders.add(o);
		com.google.gson.JsonObject r = Server.GSON.toJsonTree(o).getAsJsonObject();
		r.addProperty("code", 1);
		r.addProperty("info", "");
		return Reply.json(r);
	}

	// ---------------------------------------------------------------- discover

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** Users within 50 km of the sent position, nearest first; the sender's position is kept. */
	static Reply nearby(Server.Req req) {
		User me = req.user();
		if (me == null)
			return notLogin();
		double lat, lon;
		try {
			lat = Double.parseDouble(req.p("latitude"));
			lon = Double.parseDouble(req.p("longitude"));
		} catch (Exception e) {
			return Reply.json(result(0, "位置错误"));
		}
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
			return Reply.json(result(0, "位置错误"));
		me.latitude = lat;
		me.longitude = lon;
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (User u : Store.get().users.values()) {
			if (u.id == me.id || (u.latitude == 0 && u.longitude == 0))
				continue;
			double d = distance(lat, lon, u.latitude, u.longitude);
			if (d > 50000)
				continue;
			Map<String, Object> m = person(u);
			m.put("userSelfhood", u.selfhood);
			m.put("distance", Math.round(d));
			users.add(m);
		}
		users.sort(Comparator.comparing(m -> (Long) m.get("distance")));
		return Reply.json(ok("users", users));
	}

	static Map<String, Object> person(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", u.id);
		m.put("userAvatar", u.avatar);
		m.put("userNickname", u.nickName);
		m.put("userSex", "2".equals(u.sex) ? 2 : "1".equals(u.sex) ? 1 : null);
		return m;
	}

	/** The city part of a hometown ("广东 广州 天河区", "广东-广州市" or "广州市" -> "广州"). */
	static String city(String hometown) {
		if (hometown == null || hometown.trim().isEmpty())
			return "";
		String[] parts = hometown.trim().split("[\\s\\-]+");
		String c = parts.length >= 2 ? parts[1] : parts[0];
		return c.endsWith("市") && c.length() > 1 ? c.substring(0, c.length() - 1) : c;
	}

	/** type 1: users from the same city; type 2: users from the same middle school. */
	static Reply townsman(Server.Req req) {
		User me = req.user();
		if (me == null)
			return notLogin();
		int type = req.i("type", 0);
		if (type != 1 && type != 2)
			return Reply.json(result(0, "类型错误"));
		String mine = type == 1 ? city(me.hometown) : nz(me.midSchool).trim();
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (User u : Store.get().users.values()) {
			String theirs = type == 1 ? city(u.hometown) : nz(u.midSchool).trim();
			if (u.id == me.id || mine.isEmpty() || !mine.equals(theirs))
				continue;
			Map<String, Object> m = person(u);
			m.put("userTheSame", type == 1 ? "家乡：" + u.hometown : "中学：" + u.midSchool);
			users.add(m);
		}
		return Reply.json(ok("users", users));
	}
}

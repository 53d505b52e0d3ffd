package stubserver;

import static stubserver.Server.ok;
import static stubserver.Server.result;

import com.google.gson.reflect.TypeToken;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

import stubserver.Server.Reply;
import stubserver.Server.Req;
import stubserver.Store.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Im area's endpoints: the push server (msg.example:8080/push/webapp: msg/*, user/Online, group/*) and the app
 * server's friend, user search, classmate, service-account endpoints (app.example/server/...).
 * <p>
 * Every message is stored for its recipient and delivered through the XMPP server (prosody, stubs/xmpp) as a chat
 * message from the account "push" to "imId@xmpp.host.example/Smack" whose body is the Msg JSON; the app marks what it
 * got (msg/Mark.html), and msg/List.html gives each user the messages not yet marked. Each login makes or updates the
 * user's XMPP account (password = the session's sid) with prosodyctl.
 */
public class ImApi {
	static final String XMPP_DOMAIN = "xmpp.host.example", XMPP_RESOURCE = "Smack";
	static final String PUSH_USER = "push", PUSH_PASSWORD = "push-2014";
	static final String PROSODY_CONFIG = "stubs/xmpp/prosody.cfg.lua";

	/** A message as the app reads it (field names are its JSON keys). */
	public static class Msg {
		String id;
		int messageType;
		String fromName = "";
		long fromId, toId, groupId;
		String title = "";
		int contentType;
		String content = "";
		Date gmtCreated;
	}

	/** A message kept for its recipient; status 1 new, 2 received, 3 read. */
	static class Stored {
		Msg msg;
		int status = 1;
	}

	/** A friendship as one side sees it: status 1 friends, 2 I asked, 3 asked of me; type 1 student, 3 service. */
	public static class Friendship {
		long id, userId, friendId;
		String friendName, nickName, avatar;
		int friendStatus, friendType = 1;
		Date gmtCreated;
	}

	public static class Group {
		long id;
		String groupName = "", groupDesc = "", groupPic = "";
		int groupAmount = 100, freeJoin = 1, isVoice = 1, isDeleted;
		Date gmtCreated, gmtModified;
	}

	public static class GroupMember {
		long id, userId, groupId;
		String groupNick, avatar;
		int groupRole, isDeleted;
		transient int isVoice = 1;
	}

	/** A service account and the articles it has published (seed: imServiceAccounts). */
	public static class Sp {
		long spId;
		String spName, spShortName, spLogo = "", phone, spAddress, email, spUrl, spDesc;
		int messageType = 3;
		List<Article> articles = new ArrayList<Article>();
	}

	public static class Article {
		String title, text, mediaUrl, url;
		int contentType = 1;
	}

	static class Seed {
		List<long[]> friends = new ArrayList<long[]>();
		List<SeedGroup> groups = new ArrayList<SeedGroup>();
		List<Sp> serviceAccounts = new ArrayList<Sp>();
		Msg welcome;
		List<Unit> classUnits = new ArrayList<Unit>();
	}

	static class SeedGroup extends Group {
		List<long[]> members = new ArrayList<long[]>();
	}

	static class Unit {
		String unitName;
		List<Long> userIds = new ArrayList<Long>();
	}

	static final List<Stored> messages = new ArrayList<Stored>();
	static final List<Friendship> friendships = new ArrayList<Friendship>();
	static final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	static final List<GroupMember> members = new ArrayList<GroupMember>();
	static final Map<Long, Sp> sps = new LinkedHashMap<Long, Sp>();
	static Seed seed;
	static long nextId, nextGroupId;

	static void register() {
		Store.get().onReset(ImApi::reset);
		CoreApi.loginHooks.add(u -> xmppAccount(String.valueOf(u.id), u.sid));
		CoreApi.link("find", "考研交流群", "imu://1001/2001/groupchat/join?friendId=502");
		String m = "/push/webapp/";
		push(m + "msg/Chat.html", ImApi::chat);
		push(m + "msg/List.html", ImApi::list);
		push(m + "msg/Mark.html", ImApi::mark);
		push(m + "msg/WelcomeMsg.html", ImApi::welcome);
		push(m + "user/Online.html", ImApi::online);
		push(m + "group/List.html", ImApi::groupList);
		push(m + "group/Query.html", ImApi::groupQuery);
		push(m + "group/AddGroup.html", ImApi::addGroup);
		push(m + "group/EditGroup.html", ImApi::editGroup);
		push(m + "group/Join.html", ImApi::join);
		push(m + "group/AddMem.html", ImApi::addMembers);
		push(m + "group/SetAdmin.html", ImApi::setAdmin);
		push(m + "group/Kickoff.html", ImApi::kick);
		push(m + "group/Tui.html", ImApi::quit);
		push(m + "group/Dismiss.html", ImApi::dismiss);
		push(m + "group/SetVoice.html", ImApi::setVoice);
		// friend/List.html is also asked for under app-server.example (groups' AddMembers)
		Server.route(null, "/webapp/friend/List.html", ImApi::friendList);
		app("/webapp/friend/Add.html", ImApi::addFriend);
		app("/webapp/friend/Confirm.html", ImApi::confirm);
		app("/webapp/friend/Del.html", ImApi::delFriend);
		app("/user/User_search.html", ImApi::search);
		app("/user/User_classmate.html", ImApi::classmates);
		app("/user/User_detail.html", ImApi::spDetail);
		app("/sp/Sp_list.html", ImApi::spList);
	}

	interface UserHandler {
		Reply handle(Req req, User me) throws Exception;
	}

	/** A push-server route (msg.example); the caller must be logged in. */
	static void push(String path, UserHandler h) {
		Server.route("msg.example", path, req -> {
			User me = req.user();
			return me == null ? Reply.json(result(-1, "请先登录")) : h.handle(req, me);
		});
	}

	/** An app-server route (app.example); the caller must be logged in. */
	static void app(String path, UserHandler h) {
		Server.route("app.example", path, req -> {
			User me = req.user();
			return me == null ? Reply.json(result(-1, "请先登录")) : h.handle(req, me);
		});
	}

	static void reset() {
		messages.clear();
		friendships.clear();
		groups.clear();
		members.clear();
		sps.clear();
		nextId = 1;
		nextGroupId = 601;
		seed = Store.get().seed("im", Seed.class);
		if (seed == null)
			seed = new Seed();
		for (Sp sp : seed.serviceAccounts)
			sps.put(sp.spId, sp);
		for (long[] pair : seed.friends) {
			befriend(pair[0], pair[1], 1, 1);
			befriend(pair[1], pair[0], 1, 1);
		}
		for (SeedGroup g : seed.groups) {
			Group group = Server.GSON.fromJson(Server.GSON.toJson(g), Group.class);
			group.gmtCreated = group.gmtModified = new Date();
			groups.put(group.id, group);
			for (long[] m : g.members)
				addMember(group, m[0], (int) m[1]);
		}
	}

	// ---------------------------------------------------------------- messages

	/** Stores m for its recipient (toId) with a new id, and pushes it if he is connected. */
	static Msg deliver(Msg m) {
		Msg copy = Server.GSON.fromJson(Server.GSON.toJson(m), Msg.class);
		copy.id = "m" + (nextId++);
		if (copy.gmtCreated == null)
			copy.gmtCreated = now();
		Stored s = new Stored();
		s.msg = copy;
		messages.add(s);
		Xmpp.send(copy.toId, Server.GSON.toJson(copy));
		return copy;
	}

	static Msg msg(int messageType, long fromId, String fromName, long toId, int contentType, String content) {
		Msg m = new Msg();
		m.messageType = messageType;
		m.fromId = fromId;
		m.fromName = fromName == null ? "" : fromName;
		m.toId = toId;
		m.contentType = contentType;
		m.content = content;
		m.gmtCreated = now();
		return m;
	}

	/** {"text":..,"mediaUrl":..,"url":..}, the content of a message. */
	static String content(String text, String mediaUrl, String url) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("text", text);
		c.put("mediaUrl", mediaUrl);
		c.put("url", url);
		return Server.GSON.toJson(c);
	}

	static Reply chat(Req req, User me) {
		int type = req.i("messageType", 1);
		long toId = req.l("toId", 0), groupId = req.l("groupId", 0);
		Msg m = msg(type, me.id, req.p("fromName", me.nickName), toId, req.i("contentType", 1), req.p("content", ""));
		m.title = req.p("title", "");
		if (type == 7) {
			Group g = groups.get(groupId);
			if (g == null || member(groupId, me.id) == null)
				return Reply.json(result(0, "你不在这个群里"));
			m.groupId = groupId;
			Msg sent = null;
			for (GroupMember gm : groupMembers(groupId))
				if (gm.userId != me.id) {
					m.toId = gm.userId;
					sent = deliver(m);
				}
			return Reply.json(ok("id", sent == null ? "m" + (nextId++) : sent.id, "gmtCreated", fmt(m.gmtCreated)));
		}
		if (sps.containsKey(toId)) {
			// a reply to a service account is kept for it; the account has no client here
			Msg sent = deliver(m);
			return Reply.json(ok("id", sent.id, "gmtCreated", fmt(sent.gmtCreated)));
		}
		Friendship f = friendship(me.id, toId);
		if (f == null || f.friendStatus != 1)
			return Reply.json(result(0, "对方还不是你的好友"));
		Msg sent = deliver(m);
		return Reply.json(ok("id", sent.id, "gmtCreated", fmt(sent.gmtCreated)));
	}

	static Reply list(Req req, User me) {
		int pageNo = Math.max(1, req.i("pageNo", 1)), pageSize = Math.max(1, req.i("pageSize", 50));
		List<Msg> mine = new ArrayList<Msg>();
		for (Stored s : messages)
			if (s.msg.toId == me.id && s.status == 1)
				mine.add(s.msg);
		int from = Math.min(mine.size(), (pageNo - 1) * pageSize);
		return Reply.json(ok("msg", mine.subList(from, Math.min(mine.size(), from + pageSize))));
	}

	static Reply mark(Req req, User me) {
		int status = req.i("msgStatus", 2);
		for (String id : req.p("ids", "").split(","))
			for (Stored s : messages)
				if (s.msg.toId == me.id && s.msg.id.equals(id.trim()) && s.status < status)
					s.status = status;
		return Reply.json(ok());
	}

	static Reply welcome(Req req, User me) {
		if (seed.welcome == null)
			return Reply.json(result(0, "没有欢迎消息"));
		Msg w = Server.GSON.fromJson(Server.GSON.toJson(seed.welcome), Msg.class);
		w.id = req.p("msgId", w.id);
		w.toId = me.id;
		w.gmtCreated = now();
		return Reply.json(ok("msg", w));
	}

	static Reply online(Req req, User me) {
		return Reply.json(ok("conn", Xmpp.online(me.id) ? 1 : 2));
	}

	// ---------------------------------------------------------------- friends

	static Friendship friendship(long userId, long friendId) {
		for (Friendship f : friendships)
			if (f.userId == userId && f.friendId == friendId)
				return f;
		return null;
	}

	/** Makes or updates userId's record of friendId. */
	static Friendship befriend(long userId, long friendId, int status, int type) {
		Friendship f = friendship(userId, friendId);
		if (f == null) {
			f = new Friendship();
			f.id = nextId++;
			f.userId = userId;
			f.friendId = friendId;
			f.gmtCreated = now();
			friendships.add(f);
		}
		f.friendStatus = status;
		f.friendType = type;
		User u = Store.get().user(friendId);
		Sp sp = sps.get(friendId);
		f.friendName = u != null ? u.truename : sp != null ? sp.spName : String.valueOf(friendId);
		f.nickName = u != null ? u.nickName : sp != null ? sp.spShortName : "";
		f.avatar = u != null ? u.avatar : sp != null ? sp.spLogo : "";
		return f;
	}

	/** Tells userId's app what became of his record f (a message of type 5). */
	static void tellFriendship(Friendship f) {
		User from = Store.get().user(f.friendId);
		deliver(msg(5, f.friendId, from == null ? "" : from.truename, f.userId, 1,
				content(Server.GSON.toJson(f), null, null)));
	}

	static Reply friendList(Req req) {
		User me = req.user();
		if (me == null)
			return Reply.json(result(-1, "请先登录"));
		int pageNo = Math.max(1, req.i("pageNo", 1)), pageSize = Math.max(1, req.i("pageSize", 50));
		List<Friendship> mine = new ArrayList<Friendship>();
		for (Friendship f : friendships)
			if (f.userId == me.id)
				mine.add(f);
		int from = Math.min(mine.size(), (pageNo - 1) * pageSize);
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("totalCount", mine.size());
		page.put("pageSize", pageSize);
		page.put("pageNo", pageNo);
		page.put("list", mine.subList(from, Math.min(mine.size(), from + pageSize)));
		return Reply.json(ok("friendList", page));
	}

	static Reply addFriend(Req req, User me) {
		long friendId = req.l("friendId", 0);
		if (req.i("friendType", 1) == 3) {
			Sp sp = sps.get(friendId);
			if (sp == null)
				return Reply.json(result(0, "没有这个服务号"));
			Friendship f = friendship(me.id, friendId);
			if (f == null || f.friendStatus != 1) {
				befriend(me.id, friendId, 1, 3);
				// a new follower gets what the account has published
				for (Article a : sp.articles) {
					Msg m = msg(sp.messageType, sp.spId, sp.spName, me.id, a.contentType, content(a.text, a.mediaUrl, a.url));
					m.title = a.title;
					deliver(m);
				}
			}
			return Reply.json(ok());
		}
		User other = Store.get().user(friendId);
		if (other == null)
			return Reply.json(result(0, "用户不存在"));
		if (other.id == me.id)
			return Reply.json(result(0, "不能添加自己"));
		Friendship mine = friendship(me.id, friendId);
		if (mine != null && mine.friendStatus == 1)
			return Reply.json(result(0, "你们已经是好友了"));
		befriend(me.id, friendId, 2, 1);
		tellFriendship(befriend(friendId, me.id, 3, 1));
		return Reply.json(ok());
	}

	static Reply confirm(Req req, User me) {
		long id = req.l("id", 0);
		for (Friendship f : friendships)
			if (f.id == id && f.userId == me.id && f.friendStatus == 3) {
				befriend(me.id, f.friendId, 1, 1);
				tellFriendship(befriend(f.friendId, me.id, 1, 1));
				return Reply.json(ok());
			}
		return Reply.json(result(0, "没有这个好友请求"));
	}

	static Reply delFriend(Req req, User me) {
		long id = req.l("id", 0);
		for (Friendship f : new ArrayList<Friendship>(friendships))
			if (f.id == id && f.userId == me.id) {
				friendships.remove(f);
				Friendship other = friendship(f.friendId, me.id);
				if (other != null) {
					friendships.remove(other);
					other.friendStatus = 4;
					if (Store.get().user(other.userId) != null)
						tellFriendship(other);
				}
				return Reply.json(ok());
			}
		return Reply.json(result(0, "没有这个好友"));
	}

	static Reply search(Req req, User me) {
		String q = req.p("search", "").trim();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (!q.isEmpty())
			for (User u : Store.get().users.values())
				if ((u.usernumber != null && u.usernumber.contains(q)) || q.equals(u.loginName) || String.valueOf(u.id).equals(q)
						|| (u.truename != null && u.truename.contains(q)) || (u.nickName != null && u.nickName.contains(q)))
					found.add(userItem(u));
		int pageNo = Math.max(1, req.i("pageNo", 1)), pageSize = Math.max(1, req.i("pageSize", 20));
		int from = Math.min(found.size(), (pageNo - 1) * pageSize);
		return Reply.json(ok("users", found.subList(from, Math.min(found.size(), from + pageSize))));
	}

	static Map<String, Object> userItem(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", u.id);
		m.put("userNickname", u.truename);
		m.put("userAvatar", u.avatar);
		m.put("userNumber", u.usernumber);
		return m;
	}

	/** The user's class, then the other units he is in (seed: imClassUnits); units with nobody else are left out. */
	static Reply classmates(Req req, User me) {
		List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
		List<Unit> all = new ArrayList<Unit>();
		if (me.klass != null && !me.klass.isEmpty()) {
			Unit klass = new Unit();
			klass.unitName = me.klass;
			for (User u : Store.get().users.values())
				if (me.klass.equals(u.klass) && me.school != null && me.school.equals(u.school))
					klass.userIds.add(u.id);
			all.add(klass);
		}
		all.addAll(seed.classUnits);
		for (Unit unit : all) {
			if (!unit.userIds.contains(me.id))
				continue;
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (long id : unit.userIds)
				if (id != me.id && Store.get().user(id) != null)
					users.add(userItem(Store.get().user(id)));
			if (users.isEmpty())
				continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("unitName", unit.unitName);
			m.put("users", users);
			units.add(m);
		}
		return Reply.json(ok("classmate", units));
	}

	static Reply spList(Req req, User me) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Sp sp : sps.values()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("spId", sp.spId);
			m.put("spName", sp.spName);
			m.put("spShortName", sp.spShortName);
			m.put("spLogo", sp.spLogo);
			list.add(m);
		}
		return Reply.json(ok("sp", list));
	}

	static Reply spDetail(Req req, User me) {
		Sp sp = sps.get(req.l("userId", 0));
		if (sp == null)
			return Reply.json(result(0, "没有这个服务号"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("nickName", sp.spShortName);
		d.put("truename", sp.spName);
		d.put("phone", sp.phone);
		d.put("spAddress", sp.spAddress);
		d.put("email", sp.email);
		d.put("spUrl", sp.spUrl);
		d.put("spDesc", sp.spDesc);
		d.put("avatar", sp.spLogo);
		return Reply.json(ok("userDetail", d));
	}

	// ---------------------------------------------------------------- groups

	static GroupMember member(long groupId, long userId) {
		for (GroupMember m : members)
			if (m.groupId == groupId && m.userId == userId)
				return m;
		return null;
	}

	static List<GroupMember> groupMembers(long groupId) {
		List<GroupMember> list = new ArrayList<GroupMember>();
		for (GroupMember m : members)
			if (m.groupId == groupId)
				list.add(m);
		return list;
	}

	static GroupMember addMember(Group g, long userId, int role) {
		GroupMember m = member(g.id, userId);
		if (m == null) {
			User u = Store.get().user(userId);
			m = new GroupMember();
			m.id = nextId++;
			m.groupId = g.id;
			m.userId = userId;
			m.groupNick = u == null ? String.valueOf(userId) : u.truename;
			m.avatar = u == null ? "" : u.avatar;
			members.add(m);
		}
		m.groupRole = role;
		return m;
	}

	/** The group as userId sees it (isVoice is his own setting). */
	static Group groupFor(Group g, long userId) {
		Group copy = Server.GSON.fromJson(Server.GSON.toJson(g), Group.class);
		GroupMember m = member(g.id, userId);
		copy.isVoice = m == null ? 1 : m.isVoice;
		return copy;
	}

	/** Group change notices (type 8): the group itself (content type 7) or members (content type 8). */
	static void tellGroup(long toId, Group g) {
		Msg m = msg(8, 0, "", toId, 7, Server.GSON.toJson(groupFor(g, toId)));
		m.groupId = g.id;
		deliver(m);
	}

	static void tellMembers(long toId, long groupId, List<GroupMember> changed) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("groupRelations", changed);
		Msg m = msg(8, 0, "", toId, 8, Server.GSON.toJson(c));
		m.groupId = groupId;
		deliver(m);
	}

	/** Tells every member but the one who acted about the changed members. */
	static void tellAll(Group g, List<GroupMember> changed, long except) {
		for (GroupMember m : groupMembers(g.id))
			if (m.userId != except)
				tellMembers(m.userId, g.id, changed);
	}

	static Group ownGroup(Req req, User me, int... roles) {
		Group g = groups.get(req.l("groupId", req.l("id", 0)));
		GroupMember m = g == null ? null : member(g.id, me.id);
		if (m == null)
			return null;
		for (int r : roles)
			if (m.groupRole == r)
				return g;
		return null;
	}

	static List<Long> ids(String s) {
		List<Long> ids = new ArrayList<Long>();
		for (String p : (s == null ? "" : s).split(","))
			if (!p.trim().isEmpty())
				ids.add(Long.parseLong(p.trim()));
		return ids;
	}

	static Reply groupList(Req req, User me) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values())
			if (member(g.id, me.id) != null)
				list.add(groupFor(g, me.id));
		return Reply.json(ok("group", list));
	}

	static Reply groupQuery(Req req, User me) {
		Group g = groups.get(req.l("id", 0));
		if (g == null)
			return Reply.json(result(0, "群不存在"));
		return Reply.json(ok("group", groupFor(g, me.id), "relations", groupMembers(g.id)));
	}

	static Reply addGroup(Req req, User me) {
		String name = req.p("groupName", "").trim();
		if (name.isEmpty())
			return Reply.json(result(0, "群名不能为空"));
		Group g = new Group();
		g.id = nextGroupId++;
		g.groupName = name;
		g.groupDesc = req.p("groupDesc", "");
		g.groupPic = req.p("groupPic", "");
		g.groupAmount = req.i("groupAmount", 100);
		g.freeJoin = req.i("freeJoin", 1);
		g.gmtCreated = g.gmtModified = now();
		groups.put(g.id, g);
		addMember(g, me.id, 1);
		for (long id : ids(req.p("userIds")))
			if (id != me.id && Store.get().user(id) != null)
				addMember(g, id, 3);
		for (GroupMember m : groupMembers(g.id))
			if (m.userId != me.id) {
				tellGroup(m.userId, g);
				tellMembers(m.userId, g.id, groupMembers(g.id));
			}
		return Reply.json(ok("groupId", g.id));
	}

	static Reply editGroup(Req req, User me) {
		Group g = ownGroup(req, me, 1);
		if (g == null)
			return Reply.json(result(0, "只有群主可以修改群资料"));
		g.groupName = req.p("groupName", g.groupName);
		g.groupDesc = req.p("groupDesc", g.groupDesc);
		g.groupPic = req.p("groupPic", g.groupPic);
		g.groupAmount = req.i("groupAmount", g.groupAmount);
		g.freeJoin = req.i("freeJoin", g.freeJoin);
		g.gmtModified = now();
		for (GroupMember m : groupMembers(g.id))
			if (m.userId != me.id)
				tellGroup(m.userId, g);
		return Reply.json(ok());
	}

	static Reply join(Req req, User me) {
		Group g = groups.get(req.l("groupId", 0));
		if (g == null)
			return Reply.json(result(0, "群不存在"));
		if (member(g.id, me.id) != null)
			return Reply.json(result(0, "你已经在群里了"));
		if (g.freeJoin != 1)
			return Reply.json(result(0, "这个群需要群主邀请才能加入"));
		if (groupMembers(g.id).size() >= g.groupAmount)
			return Reply.json(result(0, "群已满"));
		List<GroupMember> changed = new ArrayList<GroupMember>();
		changed.add(addMember(g, me.id, 3));
		tellAll(g, changed, me.id);
		return Reply.json(ok());
	}

	static Reply addMembers(Req req, User me) {
		Group g = groups.get(req.l("groupId", 0));
		GroupMember mine = g == null ? null : member(g.id, me.id);
		if (mine == null || (g.freeJoin != 1 && mine.groupRole == 3))
			return Reply.json(result(0, "你不能邀请成员"));
		List<GroupMember> changed = new ArrayList<GroupMember>();
		for (long id : ids(req.p("userIds")))
			if (member(g.id, id) == null && Store.get().user(id) != null) {
				changed.add(addMember(g, id, 3));
				tellGroup(id, g);
			}
		tellAll(g, changed, me.id);
		return Reply.json(ok());
	}

	static Reply setAdmin(Req req, User me) {
		Group g = ownGroup(req, me, 1);
		if (g == null)
			return Reply.json(result(0, "只有群主可以设置管理员"));
		List<Long> admins = ids(req.p("userIds"));
		List<GroupMember> changed = new ArrayList<GroupMember>();
		for (GroupMember m : groupMembers(g.id))
			if (m.groupRole != 1 && (m.groupRole == 2) != admins.contains(m.userId)) {
				m.groupRole = admins.contains(m.userId) ? 2 : 3;
				changed.add(m);
			}
		tellAll(g, changed, me.id);
		return Reply.json(ok());
	}

	static Reply kick(Req req, User me) {
		Group g = ownGroup(req, me, 1, 2);
		if (g == null)
			return Reply.json(result(0, "只有群主和管理员可以移出成员"));
		int myRole = member(g.id, me.id).groupRole;
		List<GroupMember> changed = new ArrayList<GroupMember>();
		for (long id : ids(req.p("userIds"))) {
			GroupMember m = member(g.id, id);
			if (m != null && m.groupRole > myRole)
				changed.add(leave(g, m));
		}
		tellAll(g, changed, me.id);
		return Reply.json(ok());
	}

	static Reply quit(Req req, User me) {
		Group g = ownGroup(req, me, 2, 3);
		if (g == null)
			return Reply.json(result(0, "群主不能退群，可以解散群"));
		List<GroupMember> changed = new ArrayList<GroupMember>();
		changed.add(leave(g, member(g.id, me.id)));
		tellAll(g, changed, me.id);
		return Reply.json(ok());
	}

	/** Takes m out of g and tells him the group is gone for him. */
	static GroupMember leave(Group g, GroupMember m) {
		members.remove(m);
		m.isDeleted = 1;
		Group gone = groupFor(g, m.userId);
		gone.isDeleted = 1;
		Msg notice = msg(8, 0, "", m.userId, 7, Server.GSON.toJson(gone));
		notice.groupId = g.id;
		deliver(notice);
		return m;
	}

	static Reply dismiss(Req req, User me) {
		Group g = ownGroup(req, me, 1);
		if (g == null)
			return Reply.json(result(0, "只有群主可以解散群"));
		g.isDeleted = 1;
		for (GroupMember m : groupMembers(g.id)) {
			members.remove(m);
			if (m.userId != me.id)
				tellGroup(m.userId, g);
		}
		groups.remove(g.id);
		return Reply.json(ok());
	}

	static Reply setVoice(Req req, User me) {
		GroupMember m = member(req.l("groupId", 0), me.id);
		if (m == null)
			return Reply.json(result(0, "你不在这个群里"));
		m.isVoice = req.i("voice", 1) == 1 ? 1 : 2;
		return Reply.json(ok());
	}

	// ---------------------------------------------------------------- XMPP

	/** Makes or updates an XMPP account with prosodyctl (run from the project folder, as the build starts prosody). */
	static void xmppAccount(String name, String password) {
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", PROSODY_CONFIG, "register", name, XMPP_DOMAIN,
					password).redirectErrorStream(true).start();
			StringBuilder out = new StringBuilder();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;)
					out.append(l).append('\n');
			}
			if (p.waitFor() != 0)
				System.out.println("[stubserver] prosodyctl register " + name + " failed: " + out);
		} catch (Exception e) {
			System.out.println("[stubserver] prosodyctl register " + name + " failed: " + e);
		}
	}

	/** The push server's own XMPP connection (account "push"), opened when first needed. */
	static class Xmpp {
		static XMPPConnection conn;

		static synchronized XMPPConnection connection() {
			if (conn != null && conn.isAuthenticated())
				return conn;
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
			conn = null;
			try {
				xmppAccount(PUSH_USER, PUSH_PASSWORD);
				ConnectionConfiguration conf = new ConnectionConfiguration("127.0.0.1", 5222, XMPP_DOMAIN);
				conf.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				conf.setReconnectionAllowed(false);
				conf.setSendPresence(false);
				XMPPTCPConnection c = new XMPPTCPConnection(conf);
				c.connect();
				c.login(PUSH_USER, PUSH_PASSWORD, "server");
				conn = c;
			} catch (Exception e) {
				System.out.println("[stubserver] can't reach the XMPP server: " + e);
			}
			return conn;
		}

		/** Sends body to userId's app; a message to someone not connected is dropped (he gets it from msg/List). */
		static void send(long userId, String body) {
			XMPPConnection c = connection();
			if (c == null)
				return;
			Message m = new Message(userId + "@" + XMPP_DOMAIN + "/" + XMPP_RESOURCE, Message.Type.chat);
			m.setBody(body);
			try {
				c.sendPacket(m);
			} catch (Exception e) {
				System.out.println("[stubserver] push to " + userId + " failed: " + e);
			}
		}

		/** Whether userId's app answers a ping over XMPP. */
		static boolean online(long userId) {
			XMPPConnection c = connection();
			try {
				return c != null && PingManager.getInstanceFor(c).ping(userId + "@" + XMPP_DOMAIN + "/" + XMPP_RESOURCE, 3000);
			} catch (Exception e) {
				return false;
			}
		}
	}

	static Date now() {
		return new Date();
	}

	static String fmt(Date d) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}

package stubserver;

import static stubserver.Server.ok;
import static stubserver.Server.result;

import com.google.gson.reflect.TypeToken;

import stubserver.Server.Reply;
import stubserver.Server.Req;
import stubserver.Store.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class-mate groups server (api.example/app-server/xueyouquan/): groups and their members, the posts of each
 * group with their likes and comments. Every call needs a session (cookie sid); the caller is the user it belongs to.
 * Picture paths are kept as the app sends them (paths on the file store) and are answered as addresses on the static
 * host, where FilesApi serves them.
 */
public class GroupsApi {
	static final String G = "/app-server/xueyouquan/";
	static final String STATIC = "http://static.example";

	static class Group {
		long id, creator;
		String name, img = "", desc = "", tags = "", hide = "0";
		boolean official;
		/** The text of this group's link on the campus page, if it has one. */
		String campusLink;
		List<Long> members = new ArrayList<Long>();
	}

	static class Post {
		long id, quanId, userId;
		String content = "", imgs = "", fromType = "1", fromName = "", fromId = "", actionName = "", extra = "";
		Date time;
		List<Long> praise = new ArrayList<Long>();
	}

	static class Comment {
		long id, msgId, userId;
		Long replyTo;
		String content;
		Date time;
	}

	static List<Group> groups;
	static List<Post> posts;
	static List<Comment> comments;
	static long nextId;

	interface Call {
		Object handle(Req req, User me) throws Exception;
	}

	static void register() {
		Store.get().onReset(GroupsApi::load);
		for (Group g : groups)
			if (g.campusLink != null)
				CoreApi.link("index", g.campusLink, "imu://1001/2001/com.bravinix.imu.mategroup.enter?groupId=" + g.id
						+ "&title=" + URLEncoder.encode(g.name, StandardCharsets.UTF_8));
		api("Xueyouquan_dynamic.html", GroupsApi::dynamic);
		api("Xueyouquan_msg_detail.html", GroupsApi::detail);
		api("Xueyouquan_msg_add.html", GroupsApi::addPost);
		api("Xueyouquan_msg_comment_add.html", GroupsApi::addComment);
		api("Xueyouquan_msg_edit.html", GroupsApi::editComment);
		api("Xueyouquan_msg_delete.html", GroupsApi::delete);
		api("User_praise_add.html", (req, me) -> praise(req, me, true));
		api("User_praise_delete.html", (req, me) -> praise(req, me, false));
		api("Quan_msg_list.html", GroupsApi::myPosts);
		api("User_quans.html", (req, me) -> {
			List<Object> list = new ArrayList<Object>();
			for (Group g : groups)
				if (g.members.contains(me.id))
					list.add(map("quanId", g.id, "quanName", g.name, "quanImg", abs(g.img)));
			return ok("quans", list);
		});
		api("Xueyouquan_detail.html", GroupsApi::groupDetail);
		api("Xueyouquan_add.html", GroupsApi::addGroup);
		api("Xueyouquan_edit.html", GroupsApi::editGroup);
		api("Xueyouquan_delete.html", (req, me) -> {
			Group g = group(req);
			if (g == null)
				return result(0, "圈子不存在");
			if (g.creator != me.id)
				return result(0, "只有创建者可以解散圈子");
			groups.remove(g);
			posts.removeIf(p -> p.quanId == g.id);
			return ok("info", "圈子已解散");
		});
		api("User_join_quan.html", (req, me) -> {
			Group g = group(req);
			if (g == null)
				return result(0, "圈子不存在");
			if (g.members.contains(me.id))
				return result(0, "你已经是该圈子成员");
			g.members.add(me.id);
			return ok("info", "加入成功");
		});
		api("User_quit_quan.html", (req, me) -> {
			Group g = group(req);
			if (g == null || !g.members.contains(me.id))
				return result(0, "你不是该圈子成员");
			if (g.creator == me.id)
				return result(0, "创建者不能退出圈子");
			g.members.remove(me.id);
			return ok("info", "已退出圈子");
		});
		api("Users_join_quan.html", GroupsApi::addMembers);
		api("Users_quit_quan.html", GroupsApi::removeMembers);
	}

	static void load() {
		groups = Store.get().seed("groups", new TypeToken<List<Group>>() {
		}.getType());
		posts = Store.get().seed("groupPosts", new TypeToken<List<Post>>() {
		}.getType());
		comments = Store.get().seed("groupComments", new TypeToken<List<Comment>>() {
		}.getType());
		nextId = 1000;
	}

	/** Routes a call of the groups server; the caller must be logged in. */
	static void api(String name, Call call) {
		Server.route(null, G + name, req -> {
			User me = req.user();
			if (me == null)
				return Reply.json(result(-1, "未登录"));
			return Reply.json(call.handle(req, me));
		});
	}

	// ---- posts

	static Object dynamic(Req req, User me) {
		Group g = group(req);
		if (g == null)
			return result(0, "圈子不存在");
		if ("1".equals(g.hide) && !g.members.contains(me.id))
			return result(0, "该圈子仅成员可见");
		List<Post> list = new ArrayList<Post>();
		for (Post p : newestFirst())
			if (p.quanId == g.id)
				list.add(p);
		int size = Math.max(1, req.i("pageSize", 20)), page = Math.max(1, req.i("pageNo", 1));
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			Post p = list.get(i);
			User u = Store.get().user(p.userId);
			out.add(map("msgId", p.id, "userId", p.userId, "userAvatar", u.avatar, "userNickname", u.nickName,
					"msgContent", p.content, "msgImgList", abs(p.imgs), "msgTime", p.time, "msgCommentCount",
					commentsOf(p.id).size(), "praiseUsers", praiseUsers(p), "msgFromType", p.fromType, "msgFromName",
					p.fromName, "msgFromId", p.fromId, "msgActionName", p.actionName, "msgExtra", p.extra));
		}
		return ok("pageCount", (list.size() + size - 1) / size, "quanMsgs", out);
	}

	static Object detail(Req req, User me) {
		Post p = post(req.l("msgId", -1));
		if (p == null)
			return result(0, "该话题已被删除");
		User u = Store.get().user(p.userId);
		List<Object> list = new ArrayList<Object>();
		for (Comment c : commentsOf(p.id)) {
			User cu = Store.get().user(c.userId), to = c.replyTo == null ? null : Store.get().user(c.replyTo);
			list.add(map("commentId", c.id, "commentUserId", c.userId, "commentUserNickname", cu.nickName,
					"commentUserAvatar", cu.avatar, "commentContent", c.content, "commentTime", c.time,
					"commentedUserId", to == null ? null : to.id, "commentedUserNickname", to == null ? null : to.nickName));
		}
		return ok("msgUserId", p.userId, "msgUserNickname", u.nickName, "msgUserAvatar", u.avatar, "msgContent",
				p.content, "msgImgList", abs(p.imgs), "msgTime", p.time, "msgFromType", p.fromType, "msgFromName",
				p.fromName, "msgFromId", p.fromId, "msgActionName", p.actionName, "msgExtra", p.extra, "praiseUsers",
				praiseUsers(p), "userComments", list);
	}

	static Object addPost(Req req, User me) {
		Group g = group(req);
		if (g == null)
			return result(0, "圈子不存在");
		if (!g.members.contains(me.id))
			return result(0, "你不是该圈子成员");
		if (req.p("content", "").trim().isEmpty())
			return result(0, "话题内容不能为空");
		Post p = new Post();
		p.id = ++nextId;
		p.quanId = g.id;
		p.userId = me.id;
		p.content = req.p("content").trim();
		p.imgs = req.p("imgList", "");
		p.fromType = req.p("fromType", "1");
		p.fromName = req.p("fromName", "");
		p.fromId = req.p("fromId", "");
		p.actionName = req.p("actionName", "");
		p.extra = req.p("extra", "");
		p.time = new Date();
		posts.add(p);
		return ok("info", "发表成功", "msgId", p.id);
	}

	static Object addComment(Req req, User me) {
		Post p = post(req.l("msgId", -1));
		if (p == null)
			return result(0, "该话题已被删除");
		if (req.p("content", "").trim().isEmpty())
			return result(0, "评论内容不能为空");
		Comment c = new Comment();
		if (req.p("commentId") != null) {
			Comment to = comment(req.l("commentId", -1));
			if (to == null || to.msgId != p.id)
				return result(0, "该评论已被删除");
			c.replyTo = to.userId;
		}
		c.id = ++nextId;
		c.msgId = p.id;
		c.userId = me.id;
		c.content = req.p("content");
		c.time = new Date();
		comments.add(c);
		return ok("info", c.replyTo == null ? "评论成功" : "回复成功");
	}

	static Object editComment(Req req, User me) {
		Comment c = comment(req.l("commentId", -1));
		if (c == null)
			return result(0, "该评论已被删除");
		if (c.userId != me.id)
			return result(0, "只能编辑自己的评论");
		if (req.p("content", "").trim().isEmpty())
			return result(0, "评论内容不能为空");
		c.content = req.p("content");
		return ok("info", "修改成功");
	}

	/** One path deletes both: a comment when commentId is sent, else the post msgId names. */
	static Object delete(Req req, User me) {
		if (req.p("commentId") != null) {
			Comment c = comment(req.l("commentId", -1));
			if (c == null)
				return result(0, "该评论已被删除");
			Post p = post(c.msgId);
			if (c.userId != me.id && (p == null || p.userId != me.id))
				return result(0, "只能删除自己的评论");
			comments.remove(c);
			return ok("info", "删除成功");
		}
		Post p = post(req.l("msgId", -1));
		if (p == null)
			return result(0, "该话题已被删除");
		if (p.userId != me.id)
			return result(0, "只能删除自己的话题");
		posts.remove(p);
		comments.removeIf(c -> c.msgId == p.id);
		return ok("info", "删除成功");
	}

	static Object praise(Req req, User me, boolean add) {
		Post p = post(req.l("msgId", -1));
		if (p == null)
			return result(0, "该话题已被删除");
		if (add == p.praise.contains(me.id))
			return result(0, add ? "你已经赞过了" : "你还没有赞过");
		if (add)
			p.praise.add(me.id);
		else
			p.praise.remove(me.id);
		return ok("info", add ? "点赞成功" : "已取消赞");
	}

	static Object myPosts(Req req, User me) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : newestFirst())
			if (p.userId == me.id)
				list.add(p);
		int size = Math.max(1, req.i("pageSize", 20)), page = Math.max(1, req.i("pageNo", 1));
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			Post p = list.get(i);
			Group g = groupById(p.quanId);
			out.add(map("msgId", p.id, "quanId", p.quanId, "quanName", g == null ? "" : g.name, "msgContent",
					p.content, "msgImgList", abs(p.imgs), "msgTime", p.time));
		}
		return ok("pageCount", (list.size() + size - 1) / size, "quanMsgs", out);
	}

	// ---- groups and members

	static Object groupDetail(Req req, User me) {
		Group g = group(req);
		if (g == null)
			return result(0, "圈子不存在");
		List<Object> users = new ArrayList<Object>();
		for (long id : g.members) {
			User u = Store.get().user(id);
			users.add(map("userId", u.id, "userNickname", u.nickName, "userAvatar", u.avatar));
		}
		int relation = g.creator == me.id ? 1 : g.members.contains(me.id) ? 2 : 0;
		return ok("xuanyouquanDetail", map("quanId", g.id, "quanName", g.name, "quanImg", abs(g.img), "quanDesc", g.desc,
				"categoryType", g.tags, "hide", g.hide, "official", g.official), "userRelationshiop", relation,
				"quanUsers", users);
	}

	static Object addGroup(Req req, User me) {
		if (req.p("name", "").trim().isEmpty())
			return result(0, "圈名不能为空");
		Group g = new Group();
		g.id = ++nextId;
		g.creator = me.id;
		g.members.add(me.id);
		fill(g, req);
		groups.add(g);
		return ok("info", "创建成功", "quanId", g.id);
	}

	static Object editGroup(Req req, User me) {
		Group g = group(req);
		if (g == null)
			return result(0, "圈子不存在");
		if (g.creator != me.id)
			return result(0, "只有创建者可以修改圈子资料");
		if (req.p("name", "").trim().isEmpty())
			return result(0, "圈名不能为空");
		fill(g, req);
		return ok("info", "修改成功");
	}

	static void fill(Group g, Req req) {
		g.name = req.p("name").trim();
		g.desc = req.p("desc", "");
		g.img = req.p("imgPath", "");
		g.tags = req.p("categoryType", "");
		g.hide = req.p("hide", "0");
	}

	static Object addMembers(Req req, User me) {
		Group g = group(req);
		if (g == null)
			return result(0, "圈子不存在");
		if (!g.members.contains(me.id))
			return result(0, "你不是该圈子成员");
		if (g.official)
			return result(0, "官方圈子不能添加成员");
		List<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), avatars = new ArrayList<String>();
		for (String s : req.p("uids", "").split(",")) {
			User u = s.trim().matches("\\d+") ? Store.get().user(Long.parseLong(s.trim())) : null;
			if (u == null || g.members.contains(u.id))
				continue;
			g.members.add(u.id);
			ids.add(String.valueOf(u.id));
			names.add(u.nickName);
			avatars.add(u.avatar);
		}
		if (ids.isEmpty())
			return result(0, "没有可添加的成员");
		return ok("info", "已添加" + ids.size() + "位成员", "id", ids, "name", names, "avatar", avatars);
	}

	static Object removeMembers(Req req, User me) {
		Group g = group(req);
		if (g == null)
			return result(0, "圈子不存在");
		if (g.creator != me.id)
			return result(0, "只有创建者可以移除成员");
		int n = 0;
		for (String s : req.p("uids", "").split(",")) {
			if (s.trim().matches("\\d+") && Long.parseLong(s.trim()) != g.creator
					&& g.members.remove(Long.valueOf(s.trim())))
				n++;
		}
		return n == 0 ? result(0, "没有可移除的成员") : ok("info", "已移除" + n + "位成员");
	}

	// ---- helpers

	static Group group(Req req) {
		return groupById(req.l("quanId", -1));
	}

	static Group groupById(long id) {
		for (Group g : groups)
			if (g.id == id)
				return g;
		return null;
	}

	static Post post(long id) {
		for (Post p : posts)
			if (p.id == id)
				return p;
		return null;
	}

	static Comment comment(long id) {
		for (Comment c : comments)
			if (c.id == id)
				return c;
		return null;
	}

	static List<Comment> commentsOf(long msgId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments)
			if (c.msgId == msgId)
				list.add(c);
		return list;
	}

	static List<Post> newestFirst() {
		List<Post> list = new ArrayList<Post>(posts);
		list.sort((a, b) -> b.time.compareTo(a.time) != 0 ? b.time.compareTo(a.time) : Long.compare(b.id, a.id));
		return list;
	}

	static List<Object> praiseUsers(Post p) {
		List<Object> list = new ArrayList<Object>();
		for (long id : p.praise)
			list.add(map("userId", id, "userNickname", Store.get().user(id).nickName));
		return list;
	}

	/** Paths on the file store ("a;b") as addresses on the static host. */
	static String abs(String paths) {
		if (paths == null || paths.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (String s : paths.split(";")) {
			if (s.trim().isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(';');
			sb.append(s.startsWith("/") ? STATIC + s : s);
		}
		return sb.toString();
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}
}

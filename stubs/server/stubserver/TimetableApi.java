package stubserver;

import static stubserver.Server.ok;
import static stubserver.Server.result;

import com.google.gson.reflect.TypeToken;

import stubserver.Server.Reply;
import stubserver.Server.Req;
import stubserver.Store.User;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The timetable server (timetable.example/app-timetable/) and the current week (config.example:8080 Sp_config): the
 * course catalogue of every term, each user's courses (a copy of the catalogue entry, which the user may edit), the
 * comments on each course (by kid), and the classmates of a course (the users whose timetable holds its kcbid).
 */
public class TimetableApi {
	/** A course as the app's Classmetadataparser reads it, plus its term (xn, xq). */
	static class Course implements Cloneable {
		int kid;
		String kcbid, kcmc;
		int xqj, djj, skcd, qsz, jsz;
		String dsz = "";
		int kclx;
		String zs = "", jsmc, ks, color = "";
		String xn, xq;

		Course copy() {
			try {
				return (Course) clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}

		int end() {
			return djj + skcd - 1;
		}
	}

	static class Term {
		String start, xn, xq;
		int weeks = 22;
	}

	static class Review {
		int kid;
		long userId;
		String content;
		Date date;
	}

	static Term term;
	static List<Course> catalogue;
	/** usernumber -> the user's courses (all terms). */
	static Map<String, List<Course>> timetables;
	static List<Review> reviews;

	static final String T = "/app-timetable/timetable/";

	static void register() {
		Store.get().onReset(TimetableApi::load);
		Server.route("config.example", "/app-server/sp/Sp_config.html", req -> Reply.json(ok("week", currentWeek())));
		Server.route(null, T + "User_kebiao.html", req -> {
			List<Course> mine = courses(req.p("usernumber"));
			if (mine == null)
				return Reply.json(result(0, "用户不存在"));
			return Reply.json(ok("kebiao", ofTerm(mine, term.xn, term.xq)));
		});
		Server.route(null, T + "User_xq_kebiao.html", req -> {
			List<Course> mine = courses(req.p("usernumber"));
			if (mine == null)
				return Reply.json(result(0, "用户不存在"));
			return Reply.json(ok("kebiao", ofTerm(mine, req.p("xn", ""), req.p("xq", ""))));
		});
		Server.route(null, T + "Kebiao_search.html", TimetableApi::search);
		Server.route(null, T + "User_kebiao_add.html", TimetableApi::add);
		Server.route(null, T + "User_kebiao_modify.html", TimetableApi::modify);
		Server.route(null, T + "User_kebiao_delete.html", req -> {
			List<Course> mine = courses(req.p("usernumber"));
			Course c = mine == null ? null : find(mine, req.p("kcbid"));
			if (c == null)
				return Reply.json(result(0, "课表中没有这门课"));
			mine.remove(c);
			return Reply.json(ok());
		});
		Server.route(null, T + "User_kebiao_detail.html", req -> {
			// only kcbid is sent: the user is the session's
			User u = req.user();
			List<Course> mine = u == null ? null : timetables.get(u.usernumber);
			Course c = mine == null ? null : find(mine, req.p("kcbid"));
			return c == null ? Reply.json(result(0, "课程不存在")) : detail(c);
		});
		Server.route(null, T + "Kebiao_detail.html", req -> {
			Course c = find(catalogue, req.p("kcbid"));
			return c == null ? Reply.json(result(0, "课程不存在")) : detail(c);
		});
		Server.route(null, T + "Kebiao_review_list.html", req -> {
			int kid = req.i("kid", -1), pageNo = Math.max(1, req.i("pageNo", 1)), size = Math.max(1, req.i("pageSize", 10));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			List<Review> ofCourse = new ArrayList<Review>();
			for (Review r : reviews)
				if (r.kid == kid)
					ofCourse.add(0, r); // newest first
			for (int i = (pageNo - 1) * size; i < ofCourse.size() && i < pageNo * size; i++) {
				Review r = ofCourse.get(i);
				User u = Store.get().user(r.userId);
				Map<String, Object> m = person(u);
				m.put("userSex", Integer.parseInt(u.sex));
				m.put("userId", u.id);
				m.put("content", r.content);
				m.put("date", r.date);
				list.add(m);
			}
			return Reply.json(ok("reviews", list));
		});
		Server.route(null, T + "Kebiao_review_add.html", req -> {
			User u = byNumber(req.p("usernumber"));
			String content = req.p("content", "").trim();
			int kid = req.i("kid", -1);
			if (u == null)
				return Reply.json(result(0, "用户不存在"));
			boolean known = false;
			for (Course c : catalogue)
				known |= c.kid == kid;
			if (!known)
				return Reply.json(result(0, "课程不存在"));
			if (content.isEmpty())
				return Reply.json(result(0, "评论内容不能为空"));
			Review r = new Review();
			r.kid = kid;
			r.userId = u.id;
			r.content = content;
			r.date = new Date();
			reviews.add(r);
			return Reply.json(ok());
		});
	}

	static void load() {
		term = Store.get().seed("timetableTerm", Term.class);
		catalogue = Store.get().seed("timetableCatalogue", new TypeToken<List<Course>>() {
		}.getType());
		reviews = Store.get().seed("timetableReviews", new TypeToken<List<Review>>() {
		}.getType());
		Map<String, List<Map<String, String>>> users = Store.get().seed("timetableUsers",
				new TypeToken<Map<String, List<Map<String, String>>>>() {
				}.getType());
		timetables = new LinkedHashMap<String, List<Course>>();
		for (User u : Store.get().users.values())
			timetables.put(u.usernumber, new ArrayList<Course>());
		for (Map.Entry<String, List<Map<String, String>>> e : users.entrySet())
			for (Map<String, String> entry : e.getValue()) {
				Course c = find(catalogue, entry.get("kcbid")).copy();
				if (entry.containsKey("color"))
					c.color = entry.get("color");
				timetables.get(e.getKey()).add(c);
			}
	}

	/** The week of the term today: week 1 is the one holding the term's start date; kept within 1..weeks. */
	static int currentWeek() {
		LocalDate monday = LocalDate.parse(term.start).with(DayOfWeek.MONDAY);
		long week = ChronoUnit.DAYS.between(monday, LocalDate.now()) / 7 + 1;
		return (int) Math.max(1, Math.min(term.weeks, week));
	}

	static User byNumber(String usernumber) {
		for (User u : Store.get().users.values())
			if (usernumber != null && usernumber.equals(u.usernumber))
				return u;
		return null;
	}

	static List<Course> courses(String usernumber) {
		return usernumber == null ? null : timetables.get(usernumber);
	}

	static Course find(List<Course> list, String kcbid) {
		for (Course c : list)
			if (c.kcbid.equals(kcbid))
				return c;
		return null;
	}

	static List<Course> ofTerm(List<Course> list, String xn, String xq) {
		List<Course> out = new ArrayList<Course>();
		for (Course c : list)
			if (c.xn.equals(xn) && c.xq.equals(xq))
				out.add(c);
		return out;
	}

	/** Whether a meets in some week that b meets in, on the same day, in an overlapping period (the app's rule). */
	static boolean clash(Course a, Course b) {
		boolean weeks = a.qsz <= b.jsz && b.qsz <= a.jsz
				&& (a.dsz.equals(b.dsz) || a.dsz.isEmpty() || b.dsz.isEmpty());
		return weeks && a.xqj == b.xqj && a.djj <= b.end() && b.djj <= a.end();
	}

	static Course clashWith(List<Course> mine, Course c) {
		for (Course o : ofTerm(mine, c.xn, c.xq))
			if (o != c && !o.kcbid.equals(c.kcbid) && clash(o, c))
				return o;
		return null;
	}

	static boolean meetsInWeek(Course c, int week) {
		return c.qsz <= week && week <= c.jsz
				&& (c.dsz.isEmpty() || c.dsz.equals(week % 2 == 1 ? "单" : "双"));
	}

	/** The current term's catalogue, by text (name, teacher or room) or by week, day and periods; 10 a page. */
	static Reply search(Req req) {
		String content = req.p("content", "").trim();
		int week = req.i("weekId", 0), xqj = req.i("xqj", 0), djj = req.i("djj", 0), skcd = req.i("skcd", 1);
		int pageNo = Math.max(1, req.i("pageNo", 1)), size = Math.max(1, req.i("pageSize", 10));
		List<Course> found = new ArrayList<Course>();
		for (Course c : ofTerm(catalogue, term.xn, term.xq)) {
			if (!content.isEmpty() && !(c.kcmc.contains(content) || c.jsmc.contains(content) || c.ks.contains(content)))
				continue;
			if (week > 0 && !meetsInWeek(c, week))
				continue;
			if (xqj > 0 && c.xqj != xqj)
				continue;
			if (djj > 0 && !(c.djj <= djj + skcd - 1 && djj <= c.end()))
				continue;
			found.add(c);
		}
		List<Course> page = new ArrayList<Course>();
		for (int i = (pageNo - 1) * size; i < found.size() && i < pageNo * size; i++)
			page.add(found.get(i));
		return Reply.json(ok("kebiao", page));
	}

	static Reply add(Req req) {
		List<Course> mine = courses(req.p("usernumber"));
		Course c = find(ofTerm(catalogue, term.xn, term.xq), req.p("kcbid"));
		if (mine == null)
			return Reply.json(result(0, "用户不存在"));
		if (c == null)
			return Reply.json(result(0, "课程不存在"));
		if (find(mine, c.kcbid) != null)
			return Reply.json(result(0, "课表中已有这门课"));
		Course other = clashWith(mine, c);
		if (other != null)
			return Reply.json(result(0, "与当前课表时间有冲突: " + other.kcmc));
		mine.add(c.copy());
		return Reply.json(ok());
	}

	/** Changes the user's copy of a course (name, teacher, room, time, weeks, colour); refuses what can't be drawn. */
	static Reply modify(Req req) {
		List<Course> mine = courses(req.p("usernumber"));
		Course c = mine == null ? null : find(mine, req.p("kcbid"));
		if (c == null)
			return Reply.json(result(0, "课表中没有这门课"));
		Course n = c.copy();
		n.kcmc = req.p("kcmc", c.kcmc);
		n.jsmc = req.p("jsmc", c.jsmc);
		n.ks = req.p("ks", c.ks);
		n.xqj = req.i("xqj", c.xqj);
		n.djj = req.i("djj", c.djj);
		n.skcd = req.i("skcd", c.skcd);
		n.qsz = req.i("qsz", c.qsz);
		n.jsz = req.i("jsz", c.jsz);
		n.dsz = req.p("dsz") == null ? c.dsz : req.p("dsz");
		n.color = req.p("color") == null ? c.color : req.p("color");
		if (n.xqj < 1 || n.xqj > 7 || n.djj < 1 || n.skcd < 1 || n.end() > 12 || n.qsz < 1 || n.qsz > n.jsz
				|| n.jsz > term.weeks || !(n.dsz.isEmpty() || n.dsz.equals("单") || n.dsz.equals("双")))
			return Reply.json(result(0, "上课时间不正确"));
		Course other = clashWith(mine, n);
		if (other != null)
			return Reply.json(result(0, "与当前课表时间有冲突: " + other.kcmc));
		mine.set(mine.indexOf(c), n);
		return Reply.json(ok("kebiao", ofTerm(mine, n.xn, n.xq)));
	}

	/** A course and the users who have it in their timetable. */
	static Reply detail(Course c) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Course>> e : timetables.entrySet())
			if (find(e.getValue(), c.kcbid) != null) {
				User u = byNumber(e.getKey());
				Map<String, Object> m = person(u);
				m.put("userSex", u.sex);
				m.put("userId", String.valueOf(u.id));
				m.put("userClass", u.klass);
				m.put("userCollege", u.college);
				users.add(m);
			}
		return Reply.json(ok("kcDetail", c, "users", users));
	}

	static Map<String, Object> person(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userNickname", u.nickName);
		m.put("userNumber", u.usernumber);
		m.put("userAvatar", u.avatar);
		m.put("userTruename", u.truename);
		return m;
	}
}

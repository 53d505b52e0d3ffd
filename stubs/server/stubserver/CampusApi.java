package stubserver;

import static stubserver.Server.ok;
import static stubserver.Server.result;

import com.google.gson.reflect.TypeToken;

import stubserver.Server.Reply;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The campus news server (news.campusapp.example/ncApp: article lists per subject, paged, and one article; the school
 * home page) and the score server (app.campus.example/ncApp: a student's school years, score overview, a term's scores
 * and a course's detail, by student number "pid"). Every ncApp call is signed: news with md5(appkey + timestamp +
 * "1SECRET1" + the call's own values), scores with md5(appkey + timestamp + "1SECRET1"); the appkeys are the seed's
 * "campusAppKeys". A wrong appkey or sign is refused with code -2.
 */
public class CampusApi {
	private static final String NEWS = "news.campusapp.example", SCORES = "app.campus.example";
	private static final String SECRET = "1SECRET1";

	/** An article; the news server's JSON keys. */
	static class Article {
		String articleId, title, wtime, content, titleImage = "", indeximage = "";
	}

	/** A student's course and score; "xkkh" is the course's id (CourseType.course_id in the app). */
	static class Course {
		String xkkh, course_name, teacher_name, xn, kcxz, pscj, qmcj, bkcj, grade, xf;
		int xq;
	}

	static Map<String, String> appKeys;
	/** Articles per subject, newest first. */
	static final Map<String, List<Article>> articles = new LinkedHashMap<String, List<Article>>();
	/** Courses per student number (pid). */
	static final Map<String, List<Course>> scores = new LinkedHashMap<String, List<Course>>();

	static void register() {
		Store.get().onReset(CampusApi::reset);
		Server.route(NEWS, "/ncApp/Article_1_03.html", CampusApi::articleList);
		Server.route(NEWS, "/ncApp/ArticleDetail_1_03.html", CampusApi::articleDetail);
		Server.route(NEWS, "/index.html", CampusApi::homePage);
		Server.route(SCORES, "/ncApp/UserXNsbypid_1_03.html", CampusApi::schoolYears);
		Server.route(SCORES, "/ncApp/Theoverview_1_03.html", CampusApi::overview);
		Server.route(SCORES, "/ncApp/UserCJ_1_02.html", CampusApi::termScores);
		Server.route(SCORES, "/ncApp/Courseinfo_1_03.html", CampusApi::courseInfo);
	}

	static void reset() {
		appKeys = Store.get().seed("campusAppKeys", new TypeToken<Map<String, String>>() {
		}.getType());
		articles.clear();
		Map<String, List<Article>> news = Store.get().seed("campusNews", new TypeToken<LinkedHashMap<String, List<Article>>>() {
		}.getType());
		if (news != null)
			for (Map.Entry<String, List<Article>> e : news.entrySet()) {
				List<Article> list = new ArrayList<Article>(e.getValue());
				list.sort(Comparator.comparing((Article a) -> a.wtime).reversed());
				articles.put(e.getKey(), list);
			}
		scores.clear();
		Map<String, List<Course>> s = Store.get().seed("campusScores", new TypeToken<LinkedHashMap<String, List<Course>>>() {
		}.getType());
		if (s != null)
			scores.putAll(s);
	}

	/** Whether the request carries the app's key and sign = md5(appkey + timestamp + "1SECRET1" + signed). */
	static boolean signed(Server.Req req, String keyName, String signed) {
		String appkey = req.p("appkey", ""), timestamp = req.p("timestamp", "");
		return appKeys != null && appkey.equals(appKeys.get(keyName)) && !timestamp.isEmpty()
				&& req.p("sign", "").equalsIgnoreCase(CoreApi.md5(appkey + timestamp + SECRET + signed));
	}

	static Reply badSign() {
		return Reply.json(result(-2, "签名错误"));
	}

	// ---- news ----

	/** One page of a subject's articles: list rows (the "more" subject's rows carry their text). */
	static Reply articleList(Server.Req req) {
		String subject = req.p("subject", ""), pageNo = req.p("pageNo", ""), pageSize = req.p("pageSize", "");
		if (!signed(req, "news", subject + pageNo + pageSize))
			return badSign();
		List<Article> all = articles.get(subject);
		if (all == null)
			return Reply.json(result(0, "没有该栏目"));
		int no = req.i("pageNo", 1), size = req.i("pageSize", 10);
		if (no < 1 || size < 1)
			return Reply.json(result(0, "页码错误"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++)
			list.add(row(all.get(i), subject.equals("more")));
		return Reply.json(ok("list", list));
	}

	/** One article with its text, as the only entry of "list". */
	static Reply articleDetail(Server.Req req) {
		String id = req.p("articleId", "");
		if (!signed(req, "news", id))
			return badSign();
		Article a = article(id);
		if (a == null)
			return Reply.json(result(0, "文章不存在"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(row(a, true));
		return Reply.json(ok("list", list));
	}

	/** The school's home page (a plain web page): the latest articles of every subject. */
	static Reply homePage(Server.Req req) {
		List<Article> all = new ArrayList<Article>();
		for (List<Article> l : articles.values())
			all.addAll(l);
		all.sort(Comparator.comparing((Article a) -> a.wtime).reversed());
		StringBuilder sb = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; "
				+ "charset=utf-8\"><title>学校主页</title></head><body><h3>学校主页</h3><ul>");
		for (Article a : all.subList(0, Math.min(5, all.size())))
			sb.append("<li>").append(a.title).append(" <small>").append(a.wtime, 0, 10).append("</small></li>");
		sb.append("</ul></body></html>");
		return Reply.text(200, "text/html;charset=utf-8", sb.toString());
	}

	static Article article(String id) {
		for (List<Article> l : articles.values())
			for (Article a : l)
				if (a.articleId.equals(id))
					return a;
		return null;
	}

	static Map<String, Object> row(Article a, boolean withContent) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("articleId", a.articleId);
		m.put("title", a.title);
		m.put("wtime", a.wtime);
		if (withContent)
			m.put("content", a.content);
		m.put("titleImage", a.titleImage);
		m.put("indeximage", a.indeximage);
		return m;
	}

	// ---- scores ----

	/** The school years in which the student has scores: {"list":["2012-2013",...]}. */
	static Reply schoolYears(Server.Req req) {
		if (!signed(req, "score", ""))
			return badSign();
		TreeSet<String> years = new TreeSet<String>();
		for (Course c : courses(req))
			years.add(c.xn);
		return Reply.json(ok("list", new ArrayList<String>(years)));
	}

	/**
	 * The overview: the student's name, number and avatar, the credit-weighted GPA of all courses and of the term
	 * xn/xq, and "division", the courses not passed (a passed make-up exam counts as passed).
	 */
	static Reply overview(Server.Req req) {
		if (!signed(req, "score", ""))
			return badSign();
		String pid = req.p("pid", "");
		User u = null;
		for (User x : Store.get().users.values())
			if (pid.equals(x.pid))
				u = x;
		if (u == null)
			return Reply.json(result(-4, "学号不存在"));
		String xn = req.p("xn", ""), xq = req.p("xq", "");
		List<Course> all = courses(req), term = new ArrayList<Course>();
		List<Map<String, Object>> division = new ArrayList<Map<String, Object>>();
		for (Course c : all) {
			if (c.xn.equals(xn) && String.valueOf(c.xq).equals(xq))
				term.add(c);
			if (effectiveScore(c) < 60)
				division.add(courseRow(c));
		}
		return Reply.json(ok("avatar", u.avatar, "number", u.usernumber, "name", u.truename, "gpa_all", gpa(all),
				"gpa_this_semester", gpa(term), "division", division));
	}

	/** A term's courses: {"list":[{course_id, course_name, teacher_name, grade}]}. */
	static Reply termScores(Server.Req req) {
		if (!signed(req, "score", ""))
			return badSign();
		String xn = req.p("xn", ""), xq = req.p("xq", "");
		if (xn.isEmpty() || xq.isEmpty())
			return Reply.json(result(0, "请指定学年和学期"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Course c : courses(req))
			if (c.xn.equals(xn) && String.valueOf(c.xq).equals(xq))
				list.add(courseRow(c));
		return Reply.json(ok("list", list));
	}

	/** A course's detail: xkkh, kcxz, pscj, qmcj, bkcj, xf and jd (its grade point). */
	static Reply courseInfo(Server.Req req) {
		if (!signed(req, "score", ""))
			return badSign();
		String xkkh = req.p("xkkh", "");
		for (Course c : courses(req))
			if (c.xkkh.equals(xkkh))
				return Reply.json(ok("xkkh", c.xkkh, "kcxz", c.kcxz, "pscj", c.pscj, "qmcj", c.qmcj, "bkcj", c.bkcj,
						"xf", c.xf, "jd", gradePoint(c)));
		return Reply.json(result(0, "没有该课程的成绩"));
	}

	static List<Course> courses(Server.Req req) {
		List<Course> l = scores.get(req.p("pid", ""));
		return l == null ? new ArrayList<Course>() : l;
	}

	static Map<String, Object> courseRow(Course c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("course_id", c.xkkh);
		m.put("course_name", c.course_name);
		m.put("teacher_name", c.teacher_name);
		m.put("grade", c.grade);
		return m;
	}

	/** A grade as a score: a number, or a grade word (优秀 95, 良好 85, 中等 75, 及格 65, 不及格 0); none is -1. */
	static double score(String grade) {
		if (grade == null || grade.trim().isEmpty())
			return -1;
		String g = grade.trim();
		try {
			return Double.parseDouble(g);
		} catch (NumberFormatException e) {
			return g.contains("不及格") ? 0 : g.contains("优") ? 95 : g.contains("良") ? 85 : g.contains("中") ? 75
					: g.contains("及格") ? 65 : -1;
		}
	}

	/** The course's score; a failed course whose make-up exam was passed counts as 60. */
	static double effectiveScore(Course c) {
		double s = score(c.grade);
		return s < 60 && score(c.bkcj) >= 60 ? 60 : s;
	}

	/** Grade point: (score - 50) / 10 from 60 up, else 0. */
	static double gradePoint(Course c) {
		double s = effectiveScore(c);
		return s >= 60 ? Math.round((s - 50)) / 10.0 : 0;
	}

	/** Credit-weighted grade point average (0 without credits). */
	static double gpa(List<Course> courses) {
		double points = 0, credits = 0;
		for (Course c : courses) {
			double xf = score(c.xf);
			if (xf > 0 && score(c.grade) >= 0) {
				points += gradePoint(c) * xf;
				credits += xf;
			}
		}
		return credits == 0 ? 0 : points / credits;
	}
}

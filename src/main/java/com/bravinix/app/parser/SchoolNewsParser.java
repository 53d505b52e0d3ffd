/*
 * Parses portal article replies with Gson into a separate instance, then copies its code, info and
 * non-null articles into this one. A blank or malformed text still yields an object, with code 0
 * and an empty list.
 */
package com.bravinix.app.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bravinix.app.types.ArticleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园门户接口（文章列表、文章详情）的返回：{"code":1,"info":"","list":[{articleId,title,wtime,content,
 * titleImage,indeximage}]}。无法解析的文本（如网络失败时的 ""）当作失败，code 为 0、列表为空。
 */
public class SchoolNewsParser extends SuperParser {

	public List<ArticleType> list = new ArrayList<ArticleType>();

	public SchoolNewsParser() {
	}

	public SchoolNewsParser(String json) {
		SchoolNewsParser parsed = parse(json);
		if (parsed != null) {
			code = parsed.code;
			info = parsed.info;
			// Null entries in the reply's list are dropped, so callers can read the articles
			// without null checks.
			if (parsed.list != null) {
				for (ArticleType a : parsed.list) {
					if (a != null)
						list.add(a);
				}
			}
		} else {
			code = 0;
			info = "数据格式错误";
		}
	}

	private static SchoolNewsParser parse(String json) {
		if (json == null || json.trim().equals("")) {
			return null;
		}
		try {
			return new Gson().fromJson(json, SchoolNewsParser.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * 文章列表；失败时为空列表（不为 null）。
	 */
	public List<ArticleType> praserList() {
		return list;
	}

	/**
	 * “更多”栏目：条目直接带正文（详情页不再请求），没有正文的条目不放进列表。
	 *
	 * @return 返回的状态码（1 为成功）
	 */
	public static int praserMoreList(String json, List<ArticleType> out) {
		SchoolNewsParser parser = new SchoolNewsParser(json);
		if (parser.getCode() == 1) {
			for (ArticleType a : parser.list) {
				// Articles with blank content are skipped. A null articleId is replaced with ""
				// before the article is added.
				if (a.content != null && !a.content.trim().equals("")) {
					if (a.articleId == null)
						a.articleId = "";
					out.add(a);
				}
			}
		}
		return parser.getCode();
	}
}

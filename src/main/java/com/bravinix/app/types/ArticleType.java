/*
 * Plain holder for one campus article; public fields are filled directly and read back through
 * matching getters, and Serializable lets it be written with Java serialization.
 */
package com.bravinix.app.types;

import java.io.Serializable;

/**
 * 校园门户中的一篇文章（列表行或详情）。字段名与接口返回的 JSON 键相同。
 */
public class ArticleType implements Serializable {

	public String articleId;
	public String title;
	public String wtime;
	public String content;
	public String titleImage;
	public String indeximage;

	public ArticleType() {
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getWtime() {
		return wtime;
	}

	public String getContent() {
		return content;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public String getIndeximage() {
		return indeximage;
	}
}

/*
 * Shows one campus-portal article. The title from the extras appears at once, and the body comes
 * either straight from the "content" extra or from a DetailLoader that fetches it by "articleId"
 * in the background. The body view's tag is also a failure flag: DetailLoader sets it when loading
 * fails, showContent clears it, and the click listener retries only while it is set.
 */
package com.bravinix.app.activity.campus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.net.ArticleNetRequest;
import com.bravinix.app.parser.SchoolNewsParser;
import com.bravinix.app.types.ArticleType;

/**
 * 校园门户的文章正文。extras：title，以及 content（正文已随列表给出，如 “更多” 栏目）或 articleId
 * （正文需向服务器请求）。
 */
public class ArticleDetails extends ReturnActivity {

	private TextView titleTV, timeTV, contentTV;
	private ProgressBar loading;
	private String articleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_details);
		setTitle("校园门户");

		titleTV = (TextView) findViewById(R.id.article_title);
		timeTV = (TextView) findViewById(R.id.article_time);
		contentTV = (TextView) findViewById(R.id.article_content);
		loading = (ProgressBar) findViewById(R.id.article_loading);
		// LinkMovementMethod lets links inside the HTML body be tapped.
		contentTV.setMovementMethod(LinkMovementMethod.getInstance());
		contentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载失败后轻触正文重试
				if (articleId != null && loading.getVisibility() != View.VISIBLE && v.getTag() != null)
					new DetailLoader().execute();
			}
		});

		String title = getIntent().getStringExtra("title");
		titleTV.setText(title == null ? "" : title);
		// The time line stays hidden until a fetched article supplies a non-empty time.
		timeTV.setVisibility(View.GONE);

		String content = getIntent().getStringExtra("content");
		articleId = getIntent().getStringExtra("articleId");
		// A body passed in the extras wins over articleId, so no request is made in that case.
		if (content != null) {
			showContent(content);
		} else if (articleId != null) {
			new DetailLoader().execute();
		} else {
			contentTV.setText("没有文章内容");
		}
	}

	private void showContent(String content) {
		loading.setVisibility(View.GONE);
		contentTV.setTag(null);
		contentTV.setText(Html.fromHtml(content));
	}

	/**
	 * Fetches the article off the main thread and fills the title, time and body on return. The
	 * spinner shown in onPreExecute also blocks the retry tap while a load is running.
	 */
	private class DetailLoader extends AsyncTask<Void, Void, ArticleType> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			contentTV.setText("");
		}

		@Override
		protected ArticleType doInBackground(Void... params) {
			SchoolNewsParser parser = new SchoolNewsParser(ArticleNetRequest.getArticleDetail(articleId));
			// Any code other than 1, or an empty list, counts as failure and yields null.
			if (parser.getCode() != 1 || parser.praserList().isEmpty())
				return null;
			return parser.praserList().get(0);
		}

		@Override
		protected void onPostExecute(ArticleType article) {
			// An activity that is finishing gets no view updates.
			if (isFinishing())
				return;
			if (article == null || article.getContent() == null) {
				loading.setVisibility(View.GONE);
				contentTV.setTag(Boolean.TRUE);
				contentTV.setText("加载失败，轻触重试");
				return;
			}
			// The fetched title replaces the one from the extras only when it is non-empty.
			if (article.getTitle() != null && !article.getTitle().equals(""))
				titleTV.setText(article.getTitle());
			if (article.getWtime() != null && !article.getWtime().equals("")) {
				timeTV.setText(article.getWtime());
				timeTV.setVisibility(View.VISIBLE);
			}
			showContent(article.getContent());
		}
	}
}

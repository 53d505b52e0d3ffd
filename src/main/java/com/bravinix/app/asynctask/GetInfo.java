/*
 * Background task that fetches one page of articles for a subject and hands the parsed list, a
 * result code and the raw response to a PortalPageFragment. doInBackground requests the page
 * through ArticleNetRequest, then parses it one of two ways depending on the subject.
 * onPostExecute passes the fields filled in the background to fragment.setData. equals compares
 * only subjects, so tasks for different pages of the same subject count as equal.
 */
package com.bravinix.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.bravinix.app.activity.campus.PortalPageFragment;
import com.bravinix.app.net.ArticleNetRequest;
import com.bravinix.app.parser.SchoolNewsParser;
import com.bravinix.app.types.ArticleType;

import java.util.ArrayList;
import java.util.List;

public class GetInfo extends AsyncTask<Void, Void, Integer> {
    String info = "";
    List<ArticleType> list;
    private String subject;
    private int pageNo;
    private int pageNoSize;
    private PortalPageFragment fragment;
    private Handler handler;

    public GetInfo(int pageNo, int pageNoSize, String subject,
                   PortalPageFragment fragment, Handler handler) {
        super();
        this.subject = subject;
        this.pageNo = pageNo;
        this.pageNoSize = pageNoSize;
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int result1 = 0;
        // Page number and page size are sent as strings.
        info = ArticleNetRequest.getArticle(subject, String.valueOf(pageNo),
                String.valueOf(pageNoSize));
        // The "more" subject is parsed by a static method that fills a fresh list and returns the
        // code. Every other subject goes through a SchoolNewsParser instance that exposes the code
        // and the list separately.
        if (subject.equals("more")) {
            list = new ArrayList<ArticleType>();
            result1 = SchoolNewsParser.praserMoreList(info, list);
        } else {
            SchoolNewsParser parser = new SchoolNewsParser(info);
            result1 = parser.getCode();
            list = parser.praserList();
        }
        return result1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // list and info are fields written in doInBackground and read here after it has finished.
        fragment.setData(list, result, info);
    }

    @Override
    public boolean equals(Object o) {
        GetInfo o2;
        if (o instanceof GetInfo) {
            o2 = (GetInfo) o;
            return o2.getSubject().equals(this.subject);
        }
        return false;
    }

    public String getSubject() {
        return this.subject;
    }
}

/*
 * Task whose background step does nothing, so its work is all in onPostExecute. There it ends a
 * pull-to-refresh if one is in progress and shows the tag as a long toast.
 */
package com.bravinix.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RefreshComplete extends AsyncTask<Void, Void, Void> {

    public PullToRefreshListView listView;

    public String tag;

    public Context context;

    public RefreshComplete(Context context, String tag,
                           PullToRefreshListView listView) {
        super();
        this.listView = listView;
        this.tag = tag;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The isRefreshing check keeps onRefreshComplete from being called when no refresh is
        // running.
        if (listView.isRefreshing())
            listView.onRefreshComplete();
        // Call onRefreshComplete when the list has been refreshed.
        Toast.makeText(context, tag, Toast.LENGTH_LONG).show();
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

}

/*
 * Shows one web page inside a fragment of the main screen and caches its HTML per URL in the
 * "web_cache" preferences. The fragment sets up its WebView the first time the fragment becomes
 * visible, or on a login status change if login is not required, and then starts a WebTask. The
 * task first shows the cached HTML at once (or loads the URL live if nothing is cached), then
 * downloads a fresh copy in the background. It swaps the page in and rewrites the cache when the
 * copy differs or a refresh was asked for. Links are handed to ActionManager, and page scripts can
 * call back into the pager of ImuMainActivity through the "Android" object.
 */
package com.bravinix.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bravinix.app.activity.other.ImuFragment;
import com.bravinix.app.data.Service;
import com.bravinix.app.types.Action;
import com.bravinix.app.types.ActionManager;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.view.RefreshableView;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebFragment extends ImuFragment
{
    public static final String TAG = WebFragment.class.getName();

    ActionManager manager;

    /**
     * Cache lifetime in days; needRefresh compares it, times 24, with the age of the cached page
     * in whole hours.
     */
    public final int VALID_DAYS = 3;

    private View rootView;
    private WebView webView;
    private RefreshableView refreshableView;

    private String urlString;
    private PreferencesHelper cacheHelper;
    /**
     * Suffixes appended to the URL, so each URL owns three entries in the cache: its HTML, the
     * login state it was fetched under, and the fetch time in milliseconds.
     */
    private final String KEY_HTML = "_html";
    private final String KEY_LANDING = "_landing";
    private final String KEY_TIME = "_time";

    private boolean needLogin = true;
    /**
     * Guards init so the views, manager and cache helper are set up only once, however often the
     * status changes.
     */
    private boolean initFlag = false;

    public WebFragment()
    {
        super();
    }

    /**
     * The URL set here is lost if the system recreates the fragment through the no-argument
     * constructor, which is why it is also saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    public WebFragment(String url)
    {
        super();
        urlString = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        // Restores the values written by onSaveInstanceState under the same keys.
        if(savedInstanceState != null && savedInstanceState.containsKey("url"))
        {
            urlString = savedInstanceState.getString("url", "");
            needLogin = savedInstanceState.getBoolean("needLogin", needLogin);
        }
        return rootView;
    }

    @Override
    protected void onStatusChange(Status fromStatus, Status toStatus)
    {
        // With login required, the page loads only when the fragment turns VISIBLE; otherwise it
        // also reloads on any move into or out of NO_LOGIN, so content that depends on the login
        // state is fetched again.
        if(needLogin == true)
        {
            if(toStatus == Status.VISIBLE)
            {
                init();
                loadUrl();
            }
        }
        else
        {
            if(toStatus == Status.VISIBLE || fromStatus == Status.NO_LOGIN || toStatus == Status.NO_LOGIN)
            {
                init();
                loadUrl();
            }
        }
    }

    /**
     * Must run before loadUrl, because loadUrl and needRefresh use webView and cacheHelper, which
     * stay null until this has run.
     */
    private void init()
    {
        if(initFlag == false)
        {
            manager = new ActionManager(getActivity());
            cacheHelper = new PreferencesHelper(getActivity(), "web_cache");
            initView(rootView);
            initFlag = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(outState == null)
        {
            outState = new Bundle();
        }
        outState.putString("url", urlString);
        outState.putBoolean("needLogin", needLogin);
    }

    private void initView(View rootView)
    {
        refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
        webView = (WebView) rootView.findViewById(R.id.webview);
        // Pull-to-refresh always passes isRefresh true, so the fetched page is shown and cached
        // even when it equals the cached copy.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                (new WebTask(webView, urlString, true)).executeOnExecutor(
                        Executors.newCachedThreadPool());
            }
        });
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            // A script alert becomes a short Toast instead of a dialog, and confirming the result
            // lets the script continue; empty messages are dropped silently.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                if(!message.equals("")) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation the page starts is turned into an Action for ActionManager;
                // returning true stops the WebView from loading the URL itself.
                Action action = new Action(url);
                manager.start(action);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Network images are blocked during setup and unblocked once a page finishes, so
                // the text is drawn without waiting for images.
                WebFragment.this.webView.getSettings().setBlockNetworkImage(false);
                loadFinish();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WebFragment.this.webView.stopLoading();
                WebFragment.this.webView.goBack();
                // Replaces the failed page with a bundled error page from the app's assets.
                WebFragment.this.webView.loadUrl("file:///android_asset/network_error.html");
            }

        });
        // Starts zoomed out to 25 percent; with wide viewport and overview mode the page is fitted
        // to the screen width.
        webView.setInitialScale(25);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(true);

        // Exposes WebAppInterface to page scripts under the global name "Android".
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
    }

    private void loadUrl()
    {
        (new WebTask(webView, urlString, needRefresh())).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Returns false, meaning the fetched page is shown only if it changed, when the cache is no
     * older than VALID_DAYS and was stored under the same login state. For example, a page cached
     * 80 hours ago gives 80 > 72 and returns true.
     */
    private boolean needRefresh()
    {
        boolean result = true;
        long timeNow = (new Date()).getTime();
        // A URL never cached reads 0, so its age in hours is huge and a refresh is always chosen.
        long timeBefore = cacheHelper.getLong(urlString + KEY_TIME, 0);
        long timeInterval = (timeNow - timeBefore) / 3600 / 1000;
        if(timeInterval <= VALID_DAYS * 24)
        {
            boolean isLandingNow = Service.getInstance().isLanding();
            // The default is the opposite of the current state, so a missing entry never counts as
            // a match.
            boolean isLandingBefore = cacheHelper.getBoolean(urlString + KEY_LANDING, !isLandingNow);
            if(isLandingNow == isLandingBefore)
            {
                result = false;
            }
        }
        return  result;
    }

    // Reads mime type and charset from a meta content attribute; null if none is found
    private String[] analyzeHtmlContent(String htmlString)
    {
        String[] result = null;
        // The greedy pattern splits once at the last content=" on the first matching line, keeping
        // the rest of the document in the second part. For example, content="text/html;
        // charset=utf-8" yields splitPart2[0] "text/html; charset=utf-8", which splits into
        // {"text/html", "utf-8"}.
        String[] splitPart1 = htmlString.split("<meta.*content=\"", 2);
        if(splitPart1.length != 1)
        {
            String[] splitPart2 = splitPart1[1].split("\"", 2);
            // If no closing quote follows, or the attribute value is not of the form type/subtype;
            // charset=..., the search recurses on the remaining text for the next meta tag.
            if(splitPart2.length == 1)
            {
                result = analyzeHtmlContent(splitPart2[0]);
            }
            else if(!splitPart2[0].equals("") && splitPart2[0].matches("^.+/.+;.*charset=.+$"))
            {
                result = splitPart2[0].split(";.*charset=");
            }
            else
            {
                result = analyzeHtmlContent(splitPart2[1]);
            }
        }
        return result;
    }

    @Override
    public void setNeedLogin(boolean needLogin)
    {
        super.setNeedLogin(needLogin);
        this.needLogin = needLogin;
    }

    /**
     * Returns -1 on a failed download, 0 if the download equals the cached HTML and 1 if it
     * differs; onPostExecute acts on that code.
     */
    private class WebTask extends AsyncTask<String, Void, Integer>
    {
        private boolean isRefresh;
        private String newHtml, oldHtml, targetUrl;
        private WebView webView;

        public WebTask(WebView webView, String targetUrl, boolean isRefresh)
        {
            this.webView = webView;
            this.targetUrl = targetUrl;
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute()
        {
            // The cached copy is read on the UI thread before the download starts, so
            // doInBackground can compare against it.
            oldHtml = cacheHelper.getString(targetUrl + KEY_HTML, "");
            newHtml = "";
            if(!oldHtml.equals(""))
            {
                // Cache-only mode lets the cached HTML pull its sub-resources from the WebView
                // cache without touching the network.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                String[] analyzeResult = analyzeHtmlContent(oldHtml);
                if(analyzeResult != null && analyzeResult.length == 2)
                    webView.loadDataWithBaseURL(targetUrl, oldHtml, analyzeResult[0], analyzeResult[1], null);
                else
                    webView.loadDataWithBaseURL(targetUrl, oldHtml, "text/html", "utf-8", null);
            }
            else
            {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.loadUrl(targetUrl);
            }
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            HttpGet get = new HttpGet(targetUrl);
            String sid = Service.getInstance().getSid();
            // The session cookie is sent only while logged in with a non-empty sid, so the cached
            // page matches the login state recorded under KEY_LANDING.
            if(Service.getInstance().isLanding() && sid != null && !sid.isEmpty())
            {
                get.addHeader("Cookie", "sid=" + sid);
            }
            DefaultHttpClient client = new DefaultHttpClient();
            try
            {
                HttpResponse response = client.execute(get);
                // Any status other than 200 counts as failure, like an IOException, and the cached
                // page stays on screen.
                if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                {
                    return -1;
                }
                newHtml = EntityUtils.toString(response.getEntity());
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return -1;
            }
            finally
            {
                client.getConnectionManager().shutdown();
            }

            // Comparison is plain string equality, so any byte change in the page, such as a
            // timestamp, counts as new content.
            return oldHtml.equals(newHtml) ? 0 : 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // The cases fall through on purpose: case 0 with isRefresh true continues into case 1,
            // and case 1 continues into default, so every path ends the refresh spinner and
            // unblocks images.
            switch(result)
            {
                case 0:
                {
                    // An unchanged page on a normal load is left as shown from the cache, and
                    // nothing is rewritten.
                    if (!isRefresh)
                    {
                        refreshableView.finishRefreshing();
                        webView.getSettings().setBlockNetworkImage(false);
                        break;
                    }
                }
                // Loads the fetched HTML without cache, then stores the HTML, the current login
                // state and the time, so needRefresh measures the cache's age from this point.
                case 1:
                {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    String[] analyzeResult = analyzeHtmlContent(newHtml);
                    if(analyzeResult != null && analyzeResult.length == 2)
                        webView.loadDataWithBaseURL(targetUrl, newHtml, analyzeResult[0], analyzeResult[1], null);
                    else
                        webView.loadDataWithBaseURL(targetUrl, newHtml, "text/html", "utf-8", null);
                    cacheHelper.setString(targetUrl + KEY_HTML, newHtml);
                    cacheHelper.setBoolean(targetUrl + KEY_LANDING, Service.getInstance().isLanding());
                    cacheHelper.setLong(targetUrl + KEY_TIME, (new Date()).getTime());
                }
                default:
                {
                    // The failure toast appears only for a pull-to-refresh; a failed background
                    // load on becoming visible stays silent.
                    if (result == -1 && isRefresh)
                    {
                        Toast.makeText(getActivity(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                    }
                    refreshableView.finishRefreshing();
                    webView.getSettings().setBlockNetworkImage(false);
                }
            }
        }
    }

    /**
     * Methods called from page scripts as Android.setDivHeight and Android.setTouchArea; they
     * forward the values to the pager of ImuMainActivity and do nothing when the fragment is
     * hosted by another activity.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void setDivHeight(int divHeight) {
            if (getActivity() instanceof ImuMainActivity) {
                ImuMainActivity activity = (ImuMainActivity) getActivity();
                activity.pager.setDivHeight(divHeight);
            }
        }

        @JavascriptInterface
        public void setTouchArea(int left ,int top,int right,int bottom){
            if (getActivity() instanceof ImuMainActivity) {
                ImuMainActivity activity = (ImuMainActivity) getActivity();
                activity.pager.setTouchArea(left, top, right, bottom);
             }
        }
    }
}

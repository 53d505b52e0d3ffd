/*
 * Shows one subject's article list inside the ArticlePage host, with pull-down refresh and pull-up
 * paging. On first attach it fills the list from the JSON stored under "homeJson" plus the
 * subject. It asks for page 1 through the host's run stack when nothing is stored or on the first
 * visit, and getMore queues later pages the same way. Replies come back through setData, which
 * rebuilds or extends mData via initsData, stores page 1's JSON, updates the last refresh label
 * and notifies the adapter. pageNo is shared state: refresh resets it, getMore raises it, and
 * setData rolls it back when a later page fails.
 */
package com.bravinix.app.activity.campus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravinix.app.activity.R;
import com.bravinix.app.adapter.ArticleAdapter;
import com.bravinix.app.parser.SchoolNewsParser;
import com.bravinix.app.types.ArticleType;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 主页中的每个页（按类型，如通知）
 */
public class PortalPageFragment extends Fragment {
    public static final String TAG = PortalPageFragment.class.getName();

    /**
     * Saved and restored with the instance state; while true, a list shown from stored JSON still
     * triggers a page-1 request in onActivityCreated.
     */
    private boolean isFirstComing = true;
    /**
     * Set by refresh and cleared by setData, and saved across recreation, so a header spinner
     * still waiting for a reply is shown again in onActivityCreated.
     */
    private boolean isShowRefreshView = false;
    public static final int PAGE_SIZE = 10;// 每一页的条数
    private int pageNo = 1; // 开始页面为第一页
    /**
     * Page size sent by getMore; refresh sends PAGE_SIZE directly, and both start at 10.
     */
    private int pageNoSize = PAGE_SIZE; // 每一页的条数
    private ListView mListView;
    private String subject;
    /**
     * Static, so every instance shares one helper on the "user_history" prefs file, built from the
     * activity of the first fragment that reaches onCreate.
     */
    private static PreferencesHelper preferencesHelper;
    private PullToRefreshView refreshView;
    private static DisplayImageOptions options;
    /**
     * Articles read from stored JSON by initViewsWithJson, held here until onActivityCreated
     * passes them to initsData.
     */
    List<ArticleType> list;

    /**
     * Header view handed to the adapter; initsData hides it when no row with a title image is put
     * at the top.
     */
    private View viewGallery;
    boolean GalleryExistenceJudge = true;
    private ArticleAdapter mAdapter;
    private String lastUpdated;

    /**
     * Each row maps "articleId", "title", "wtime", "content" and "titleImage", plus "indexImage"
     * on the promoted top row; the item click reads rows by the same keys.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); // 消息内容的集合
    private int index; // 当前

    public PortalPageFragment() {
        super();
    }

    public PortalPageFragment(int index) {
        super();
        this.index = index;
    }

    /**
     * 通知文章类型
     *
     * @return
     */
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 获取列表视图
     *
     * @return
     */
    public ListView getMListView() {
        return mListView;
    }

    /**
     * 如果网页轮询头标签不存在，则隐藏
     *
     * @param bln 表示是否显示轮询头标签
     */
    public void setHeadViewVisiable(boolean bln) {
        // viewGallery is only inflated in onCreateView, so a call made before that changes
        // nothing.
        if (viewGallery != null) {
            if (bln) {
                viewGallery.setVisibility(View.VISIBLE);
            } else {
                viewGallery.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three values are saved; mData and pageNo are not, so a recreated fragment
        // starts empty and reloads in onActivityCreated.
        outState.putBoolean("isShowRefreshView", isShowRefreshView);
        outState.putString("subject", subject);
        outState.putBoolean("isFirstComing", isFirstComing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container,
                false);

        mListView = (ListView) view.findViewById(R.id.news_list);
        refreshView = (PullToRefreshView) view
                .findViewById(R.id.pull_refresh_view);

        // Inflated without a parent because the adapter, not this layout, places it in the list.
        viewGallery = inflater.inflate(R.layout.home_head, null);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 由于listview包含 header，footer,此时的postion是所有的position
                int in = position - mListView.getFooterViewsCount()
                        - mListView.getHeaderViewsCount();
                // Header taps give a negative index and are ignored; with one header and no
                // footer, position 3 maps to mData row 2.
                if (in < 0) {
                    return;
                }

                Intent intent = new Intent(getActivity(), ArticleDetails.class);
                intent.putExtra("title", (String) mData.get(in).get("title"));
                // For the "more" subject the row's content goes to the details screen itself;
                // every other subject passes the articleId instead.
                if (subject.equals("more")) {
                    intent.putExtra("content", (String) mData.get(in).get("content"));
                } else {
                    intent.putExtra("articleId", (String) mData.get(in).get("articleId"));
                }

                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            isShowRefreshView = savedInstanceState.getBoolean("isShowRefreshView");
            subject = savedInstanceState.getString("subject");
            isFirstComing = savedInstanceState.getBoolean("isFirstComing");
        }

        // Created once for the whole class, so later fragments reuse the first one's helper.
        if (preferencesHelper == null)
            preferencesHelper = new PreferencesHelper(getActivity(), "user_history");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_empty)
                    .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                    .cacheInMemory().cacheOnDisc().build();
        }
        // The adapter survives view recreation and is reattached to the newly inflated ListView
        // below.
        if (mAdapter == null) {
            mAdapter = new ArticleAdapter(getActivity(), mData, viewGallery,
                    null);

        }
        mListView.setAdapter(mAdapter);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                refresh(false);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getMore();
            }
        });
        // 一进来就执行onCreateView(),onResume()等
        if (mData.size() == 0) {
            // Runs only while mData is empty. Stored JSON is shown at once; on a first visit a
            // page-1 request also goes out. With nothing stored, a visible refresh starts instead.
            if (initViewsWithJson()) {
                //如果解析到有缓存则再次请求网络更新数据
                if (isFirstComing) {
                    refresh(true);
                }
                initsData(list);
            } else {
                refresh(true);
            }
        }
        // Re-shows the spinner for a request that was pending before recreation.
        if (isShowRefreshView) {
            refreshView.headerRefreshing();
        }

        GalleryExistenceJudge = true;
        // 进来更新上次的刷新时间
        refreshView.setLastUpdated(getLastRefreshTime());
    }

    /**
     * 此页数据库是否为空
     *
     * @return
     */
    public boolean isFirstLoad() {
        return mData.size() == 0;

    }


    /**
     * 更新列表中的更多
     */
    public void getMore() {
        // Raised before the request is queued; if the reply fails, setData lowers it again so the
        // next pull asks for the same page, e.g. 2 goes to 3 and back to 2.
        pageNo += 1;
        /** 开始执行下一页的数据查询 */
        getHomePageActivity().addToRunStack(
                new ArticlePage.UpdateInfo(pageNo, pageNoSize, subject, PortalPageFragment.this));
        getHomePageActivity().handler.sendEmptyMessage(32);
    }

    /**
     * Reply callback for a queued request. Status 1 means a reply arrived: a null list means it
     * could not be read, and an empty list means no new rows. Any other status shows a toast, ends
     * both refresh bars and rolls pageNo back when above 1. A detached fragment only clears the
     * spinner flag.
     */
    public void setData(List<ArticleType> list, Integer status, String Json) {
        if (getActivity() == null) {
            this.isShowRefreshView = false;
            return;
        }
        if (status == 1) {
            getHomePageActivity().handler.sendEmptyMessage(33);

            if (list != null) {
                if (list.size() > 0) {
                    // Page 1 replaces the shown rows; later pages are appended.
                    if (pageNo == 1 && list.size() != 0) {
                        mData.clear();
                    }
                    initsData(list);
                    // A non-empty page 1 is this subject's saved copy; later pages are not
                    // stored. initViewsWithJson splits the stored text on "@#@#@".
                    if (pageNo == 1) {
                        preferencesHelper.setString("homeJson" + getSubject(), Json);
                    }
                } else {
                    // An empty page ends the matching bar and tells the user there is nothing new
                    // (page 1) or nothing more (later pages).
                    int stringID;
                    if (pageNo == 1) {
                        refreshView.onHeaderRefreshComplete("");
                        stringID = R.string.no_update;
                    } else {
                        refreshView.onFooterRefreshComplete();
                        stringID = R.string.no_more;

                    }
                    Toast.makeText(getActivity(),
                            getResources().getString(stringID),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.update_faild),
                        2000).show();
                if (pageNo == 1) {
                    // 头部刷新则需要更新时间
                    refreshView.onHeaderRefreshComplete(getLastRefreshTime());
                } else {
                    refreshView.onFooterRefreshComplete();

                }
            }
            // Runs on every status-1 reply, including empty and null lists. The header gets the
            // previously stored time, and the new time is saved afterwards unless the list is null.
            if (pageNo == 1) {
                // 头部刷新则需要更新时间
                refreshView.onHeaderRefreshComplete(getLastRefreshTime());
                if (list != null) {
                    setLastRefreshTime();
                }
            } else {
                // Re-selects the current position so appending a page does not move the list.
                mListView.setSelection(mListView.getSelectedItemPosition());
                refreshView.onFooterRefreshComplete();
                if (list == null) {
                    pageNo -= 1;
                }
            }
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.update_faild), Toast.LENGTH_SHORT).show();
            refreshView.onHeaderRefreshComplete(getLastRefreshTime());
            getHomePageActivity().handler.sendEmptyMessage(34);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
            if (pageNo > 1) {
                pageNo -= 1;
            }
        }
        isShowRefreshView = false;
        // 进行改变数据
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the stored text on "@#@#@", parses each piece and stops once at least PAGE_SIZE
     * articles are gathered, so pieces of 8 and 6 give 14. Returns true whenever stored text
     * exists, even if no article parses.
     */
    private boolean initViewsWithJson() {
        List<ArticleType> blessingList = new ArrayList<ArticleType>();
        String json = preferencesHelper.getString(
                "homeJson" + getSubject(),
                null);
        if (json != null) {
            // 有数据进来则先显示问题数据；
            String[] jsonAry = json.split("@#@#@");
            for (String temp : jsonAry) {
                SchoolNewsParser parser = new SchoolNewsParser(temp);
                List<ArticleType> tempList = parser.praserList();
                blessingList.addAll(tempList);
                if (blessingList.size() >= PAGE_SIZE)
                    break;
            }
            setArticleTypeData(blessingList);
            return true;
        }
        return false;
    }

    public void setArticleTypeData(List<ArticleType> list) {
        this.list = list;
    }

    /**
     * Turns each article into a map row. On page 1 the first article with a non-empty title image
     * goes to index 0 with the list's first indexImage; others append. A page [A no image, B
     * image, C image] into empty mData gives B, A, C. On later pages nothing is promoted, so the
     * header is hidden after each appended page.
     */
    public void initsData(List<ArticleType> list) {
        boolean isGetHeaderImage = false;
        for (int i = 0; i < list.size(); i++) {

            Map<String, Object> map;
            map = new HashMap<String, Object>();
            map.put("articleId", list.get(i).getArticleId());
            map.put("title", list.get(i).getTitle());
            map.put("wtime", list.get(i).getWtime());
            map.put("content", list.get(i).getContent());

            String titleImage = list.get(i).getTitleImage();
            if (titleImage != null && !titleImage.equals("")) {
                map.put("titleImage", titleImage);
                if (pageNo == 1 && !isGetHeaderImage) {
                    // 最新数据的第一条数据中如果存在首页图片，则用首页图片替代
                    String indexImage = list.get(0).getIndeximage();
                    map.put("indexImage", indexImage);

                    // 当前页为第一页以及gallery图片没取过
                    mData.add(0, map);
                    isGetHeaderImage = true;
                } else {
                    mData.add(map);
                }
            } else {
                map.put("titleImage", "");
                mData.add(map);
            }
        }

        if (!isGetHeaderImage) {
            // 隐藏当前页的图片
            this.setHeadViewVisiable(false);
            GalleryExistenceJudge = false;
        }
    }

    /**
     * Assumes the host is ArticlePage; the cast fails under any other activity.
     */
    public ArticlePage getHomePageActivity() {
        return (ArticlePage) getActivity();
    }

    /**
     * 重新从第一页请求数据
     *
     * @param isNeedToShowRefreshBar 是否显示头部刷新视图
     */
    public void refresh(boolean isNeedToShowRefreshBar) {
        // Reset before queuing so setData treats the reply as a replacement of page 1.
        pageNo = 1;

        /** 开始执行下个页面的数据查询 */
        getHomePageActivity().addToRunStack(
                new ArticlePage.UpdateInfo(pageNo, PAGE_SIZE, subject, PortalPageFragment.this));
        getHomePageActivity().handler.sendEmptyMessage(32);

		/* 处理进入后的界面状态 */
        // 滑到界面的最上面界面
        mListView.scrollTo(0, 0);
        isShowRefreshView = isNeedToShowRefreshBar;
        /* 主动刷新情况下，才显示头部刷新视图 */
        if (isNeedToShowRefreshBar) {
            refreshView.headerRefreshing();
        }
    }

    /**
     * 获取最近的上次刷新
     *
     * @return
     */
    public String getLastRefreshTime() {
        // Returns lastUpdated only when it is non-null and empty; otherwise reads the stored
        // "lastUpdatedTime" label, defaulting to empty.
        if (lastUpdated != null && lastUpdated.equals("")) {
            return lastUpdated;
        } else {
            return preferencesHelper.getString(
                    "lastUpdatedTime", "");
        }
    }

    /**
     * 设置重新刷新的时间
     */
    public void setLastRefreshTime() {
        // The label uses year, month, day, hours and minutes. It is stored under one key shared by
        // every subject's page, so any page's refresh updates the time shown on all of them.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");

        String date = sdf.format(new Date());

        lastUpdated = "上次刷新 ：" + date;
        preferencesHelper.setString("lastUpdatedTime",
                lastUpdated);
    }
}

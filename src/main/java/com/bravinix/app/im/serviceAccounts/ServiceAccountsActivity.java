package com.bravinix.app.im.serviceAccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.im.news.NewData;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号集合activity
 *
 */
public class ServiceAccountsActivity extends ReturnFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * 服务号类型
     */
    int type;
    /**
     * 列表
     */
    ListView accountsListView;
    /**
     * 适配器
     */
    ServiceAccountsAdapter accountsAdapter;
    /**
     * 信息列表
     */
    List<NewData> spList;

    /**
     * 标题：服务号名字
     */
    String title;

    int startColunm = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_service_accounts);
        if (getIntent() != null) {
            type = getIntent().getIntExtra("Type", -1);
            title = getIntent().getStringExtra("friendName");
            if (type == -1) return;
            if(title == null || title.equals("")){
                title="服务号";
            }
        }
        initViews();
        accountsAdapter = new ServiceAccountsAdapter(ServiceAccountsActivity.this, spList);
        accountsListView.setAdapter(accountsAdapter);
    }

    private void initViews() {
        this.setTitle(title);
        accountsListView = (ListView) findViewById(R.id.im_service_accounts_lv);
        accountsListView.setOnItemClickListener(this);
        spList = new ArrayList<NewData>();
        spList.addAll(NewsDB.getInstance(this).getNotificationByType(type, startColunm));
        if (spList.size() == 0) {
            inPage(2, getResources().getString(R.string.not_notification_info));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accountsAdapter != null)
            accountsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        NewData news = spList.get(position);
        Intent intent = new Intent(this, ServiceContentsActivity.class);
        intent.putExtra("friendId", news.getFromId() == Service.getInstance().getImId() ? news.getToId() : news.getFromId());
        intent.putExtra("chatType", type);
        intent.putExtra("friendName", spList.get(position).getFromName());
        startActivity(intent);
    }


    /**
     * 集合适配器
     */
    private class ServiceAccountsAdapter extends BaseAdapter {
        Context mContext;
        List<NewData> spList;
        private FriendsHelp friendsHelp;

        private ServiceAccountsAdapter(Context mContext, List<NewData> spList) {
            this.mContext = mContext;
            this.spList = spList;
            this.friendsHelp = FriendsHelp.getInstance(mContext);
        }

        @Override
        public int getCount() {
            return spList.size();
        }

        @Override
        public Object getItem(int position) {
            return spList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NewData news = spList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
                viewHolder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
                viewHolder.title = (TextView) convertView.findViewById(R.id.im_common_title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.im_common_content);
                viewHolder.noReadedCount = (TextView) convertView.findViewById(R.id.im_common_count);
                viewHolder.time = (TextView) convertView.findViewById(R.id.im_common_time);
                viewHolder.dot = (FrameLayout) convertView.findViewById(R.id.im_common_dot);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            Friendship f;
            if (news.getFromId() == Service.getInstance().getImId()) {
                f = friendsHelp.getFriendship(news.getToId());
            } else f = friendsHelp.getFriendship(news.getFromId());
            if (f != null) {
                viewHolder.head.setShape(2);
                viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
                viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
                viewHolder.head.setImageUrl(NetImg.addDomain(f.getAvatar()));
                int noReadedCount = MessagesDB.getInstanceChat(mContext, "" + Service.getInstance().getImId()).getCountNoReadedByID(f.getFriendId());
                if (noReadedCount == 0) {
                    viewHolder.dot.setVisibility(View.GONE);
                } else {
                    viewHolder.dot.setVisibility(View.VISIBLE);
                    if (noReadedCount < 100) {
                        viewHolder.noReadedCount.setText("" + noReadedCount);
                    } else {
                        viewHolder.noReadedCount.setText("99+");
                    }
                }
                String str;
                if (f.getFriendName() != null && !f.getFriendName().equals("")) {
                    str = f.getFriendName();
                } else str = "" + f.getFriendId();
                viewHolder.title.setText(str);
                spList.get(position).setFromName(str);
            } else {
                viewHolder.head.setImageResource(R.drawable.im_avatar_default);
                viewHolder.title.setText("服务号");
            }

            if (news.getGmtCreated() != null) {
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(TimeUtil.getDescriptionTime(news.getGmtCreated()));
            }
            viewHolder.content.setVisibility(TextView.VISIBLE);
            viewHolder.content.setText(news.getTitle());
            return convertView;
        }

        final class ViewHolder {
            MyNetworkImageView head;
            TextView content;
            TextView title;
            TextView noReadedCount;
            TextView time;
            FrameLayout dot;
        }
    }
}

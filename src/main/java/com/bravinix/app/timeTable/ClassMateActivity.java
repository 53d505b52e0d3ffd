/*
 * Lists the classmates of one class, fetched once and shown five at a time. onCreate reads the
 * class id and the public flag from the intent, starts the request in getData, and then builds the
 * list in initView. The response listener fills allClassMatesDatas and copies the first page into
 * showClassMatesDatas, which is the list the adapter reads. Each pull-up in onLoadMore appends the
 * next page from the list already fetched, and tapping a row opens that user's profile.
 */
package com.bravinix.app.timeTable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.ClassDetailParser;
import com.bravinix.app.timeTable.parser.ClassmateDetailParser;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ClassMateActivity extends Activity{

    private ImageView backBtn;
    private WipeUpOrDownToRefreshListView listView;
    private ClassMatesListAdapter classMatesListAdapter;
    private List<ClassmateDetailParser> allClassMatesDatas;
    private List<ClassmateDetailParser> showClassMatesDatas;
    /**
     * Taken from the "userClassId" extra and sent to one of two requests, chosen by publicClass.
     */
    private String userClassId;

    /**
     * Counts the pages already shown; it starts at 1 because the response listener shows the first
     * page.
     */
    private int pageNo = 1;
    private int pageSize = 5;

    private XiaomuBusyDialog busyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_table_show_classmates);
        userClassId = getIntent().getStringExtra("userClassId");
        // The "public" extra defaults to false, which selects getUserClassDetail.
        publicClass = getIntent().getBooleanExtra("public",false);
        busyDialog = new XiaomuBusyDialog(this);
        initVar();
        // getData runs before initView, but the response listener uses classMatesListAdapter, so
        // it depends on the response arriving after initView has run.
        getData();
        initView();
        setListener();
    }

    private void initVar(){
        allClassMatesDatas = new ArrayList<>();
        showClassMatesDatas = new ArrayList<>();
    }

    private void initView(){
        backBtn = (ImageView) findViewById(R.id.time_table_show_classmates_back_btn);
        listView = (WipeUpOrDownToRefreshListView) findViewById(R.id.time_table_show_classmates_list);
        // Only pull-up loading is used; onLoadNew does nothing.
        listView.setRefreshMode(WipeUpOrDownToRefreshListView.Mode.Up_Only);
        classMatesListAdapter = new ClassMatesListAdapter();
        listView.setAdapter(classMatesListAdapter);
        listView.setOnLoadingListener(new WipeUpOrDownToRefreshListView.OnLoadingListener() {
            @Override
            public void onLoadNew() {

            }

            @Override
            public void onLoadMore() {
                // This branch runs while more than a full page remains. With 17 users, 5 shown and
                // pageNo 1, it adds indices 5 to 9; on the next pull, with 10 shown and 10 < 12,
                // it adds 10 to 14.
                if (showClassMatesDatas.size() < allClassMatesDatas.size() - pageSize){
                    for (int i = pageNo * pageSize ; i < (pageNo + 1) * pageSize; i++){
                        showClassMatesDatas.add(allClassMatesDatas.get(i));
                    }
                    classMatesListAdapter.notifyDataSetChanged();
                    pageNo ++;
                    listView.loadCompleted();
                }else if(showClassMatesDatas.size() == allClassMatesDatas.size()){
                    // Once everything is shown, a pull only shows the end-of-list toast and
                    // changes nothing.
                    Toast.makeText(getApplicationContext(),"到底了!",Toast.LENGTH_SHORT).show();
                    listView.loadCompleted();
                }else {
                    // Adds the remainder; continuing the example, 15 shown is not below 12, so
                    // indices 15 and 16 are added and 17 are shown.
                    for (int i = pageNo * pageSize ; i < allClassMatesDatas.size(); i++){
                        showClassMatesDatas.add(allClassMatesDatas.get(i));
                    }
                    classMatesListAdapter.notifyDataSetChanged();
                    pageNo ++;
                    listView.loadCompleted();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row with id -1 is ignored. For any other row, l is the adapter position,
                // because getItemId returns the index, and it selects the user in
                // showClassMatesDatas.
                if (l != -1){
                    int position = (int)l;
                    Intent otherShow = new Intent();
                    otherShow.setClass(getApplicationContext(),OtherPersonalData_OthersShow.class);
                    otherShow.putExtra("userId",showClassMatesDatas.get(position).userId);
                    startActivity(otherShow);
                }
            }
        });
    }

    /**
     * When true, getData calls getClassDetail instead of getUserClassDetail.
     */
    private boolean publicClass = false;

    private void getData(){
        busyDialog.show();
        if (!publicClass){
            TimeTableNetRequest.getUserClassDetail(userClassId, new UserClassDetailListener(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Both error handlers dismiss the dialog, show the toast and finish, so a
                    // failed load closes the screen.
                    busyDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"十分抱歉，当前网络状况不稳定，获取数据失败.",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }else {
            TimeTableNetRequest.getClassDetail(userClassId, new UserClassDetailListener(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    busyDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"十分抱歉，当前网络状况不稳定，获取数据失败.",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    private void setListener(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the busy dialog from staying up after the activity is destroyed.
        busyDialog.dismiss();
        super.onDestroy();
    }

    private class ClassMatesListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Counts only the revealed page items, not every fetched classmate.
            return showClassMatesDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return showClassMatesDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and caches the row's child views only when no recycled row is supplied;
            // recycled rows reuse the cached holder.
            if (convertView == null){
                convertView = View.inflate(getApplication(), R.layout.time_table_class_mate_meta_data,null);
                viewHolder = new ViewHolder();
                viewHolder.head = (MyNetworkImageView) convertView.findViewById(R.id.time_table_class_mate_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.time_table_class_mate_name);
                viewHolder.academy = (TextView) convertView.findViewById(R.id.time_table_class_mate_academy);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(showClassMatesDatas.get(position).userNickname);
            // If the college is null, the class alone is shown, and this also happens when both
            // are null. If only the class is null, the college is shown; otherwise the text is
            // "college class" with a space between.
            if (showClassMatesDatas.get(position).userCollege == null){
                viewHolder.academy.setText(showClassMatesDatas.get(position).userClass);
            }else if (showClassMatesDatas.get(position).userClass == null){
                viewHolder.academy.setText(showClassMatesDatas.get(position).userCollege);
            }else {
                viewHolder.academy.setText(showClassMatesDatas.get(position).userCollege + " " + showClassMatesDatas.get(position).userClass);
            }
            viewHolder.head.setDefaultImageResId(R.drawable.xiaomu);
            viewHolder.head.setErrorImageResId(R.drawable.xiaomu);
            // The avatar value goes through NetImg.addDomain before loading, and the same drawable
            // serves as both default and error image.
            viewHolder.head.setImageUrl(NetImg.addDomain(showClassMatesDatas.get(position).userAvatar));
            return convertView;
        }
    }

    private class ViewHolder{
        public MyNetworkImageView head;
        public TextView name;
        public TextView academy;
    }

    private class UserClassDetailListener implements Response.Listener<ClassDetailParser>{
        @Override
        public void onResponse(ClassDetailParser classDetailParser) {
            // The dialog is dismissed on any response. On a failed result nothing else happens and
            // the list stays empty.
            ClassMateActivity.this.busyDialog.dismiss();
            if (classDetailParser.isSucceed()){
                // Replaces the list reference with the parser's users rather than copying them.
                allClassMatesDatas = classDetailParser.users;
                // Copies the first min(pageSize, size) users, e.g. 3 users gives all 3 and 17
                // gives the first 5.
                if (allClassMatesDatas.size() >= pageSize){
                    for (int i=0;i < pageSize;i++){
                        showClassMatesDatas.add(allClassMatesDatas.get(i));
                    }
                }else {
                    for (int i=0;i < allClassMatesDatas.size();i++){
                        showClassMatesDatas.add(allClassMatesDatas.get(i));
                    }
                }
                classMatesListAdapter.notifyDataSetChanged();
            }
        }
    }
}

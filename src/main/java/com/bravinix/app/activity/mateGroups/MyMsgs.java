/*
 * Shows the user's own group messages as a paged list that can be pulled down to reload from page
 * 1 or pulled up to append the next page. getData fetches one page through MateGroupRequest and
 * merges the result into the single MyMsgsParser that the adapter was built around, so the list
 * redraws through notifyDataSetChanged. A failed load leaves a tap-to-retry view that repeats the
 * same request. Long-pressing a row offers copy to the clipboard or, after a confirmation dialog,
 * deletion on the server followed by local removal through removeMsg.
 */
package com.bravinix.app.activity.mateGroups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.adapter.MyMsgsAdapter;
import com.bravinix.app.asynctask.RefreshComplete;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.MyMsgsParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.EmptyViewUtil;

import java.util.Iterator;

public class MyMsgs extends ReturnActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private MyMsgsAdapter adapter;
	/**
	 * The adapter was given this very object in initVar, so responses are copied into it rather
	 * than replacing the field, which would leave the adapter showing the old object.
	 */
	private MyMsgsParser data;
	/**
	 * This is the 1-based number of the last page loaded. initVar sets it to 1 before the first
	 * getData.
	 */
	private int currentPage;
	private final static int PAGE_SIZE = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_msg);
		setTitle("我的主题");
		initVar();
		// initVar must come first because getData uses listView, data and adapter.
		getData(true, currentPage, PAGE_SIZE);
		setListener();
	}

	private void setListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1, and getData clears the old rows for it.
				currentPage = 1;
				getData(true, currentPage, PAGE_SIZE);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: with currentPage 2 and pageCount 3, page 3 is requested. Once it
				// succeeds currentPage becomes 3, so the next pull-up shows the "no more content"
				// notice instead.
				if (currentPage < data.pageCount) {
					getData(false, currentPage + 1, PAGE_SIZE);
				} else {
					new RefreshComplete(MyMsgs.this, "没有更多可显示内容", listView)
							.execute();
				}
			}

		});

		listView.setOnItemClickListener(this);
		registerForContextMenu(listView.getRefreshableView());
	}

	private void getData(final boolean pull_down, final int page,
			final int size) {
		// A loading view is shown before every request. The branches below replace or remove it.
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading, "正在加载中...",
				null);
		MateGroupRequest.getMyMsgsList(page, size,
				new Response.Listener<MyMsgsParser>() {

					@Override
					public void onResponse(MyMsgsParser response) {
						if (response.isSucceed()) {
							if (response.quanMsgs.isEmpty()) {
								EmptyViewUtil.changeEmptyView(listView,
										R.id.empty_data, "暂时没有圈子消息!", null);
							} else {
								EmptyViewUtil.removeEmptyView(listView);
							}
							// currentPage only moves on success, so a failed pull-up asks for the
							// same page again next time.
							currentPage = page;
							data.pageCount = response.pageCount;
							data.code = response.code;
							data.info = response.info;
							// Pull-down replaces the rows, while pull-up appends them to the rows
							// already loaded.
							if (pull_down) {
								data.quanMsgs.clear();
							}
							data.quanMsgs.addAll(response.quanMsgs);
							adapter.notifyDataSetChanged();
						} else {
							EmptyViewUtil.changeEmptyView(listView,
									R.id.load_retry, "轻触屏幕重新加载",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The retry repeats the exact request, with the same
											// direction, page and size.
											getData(pull_down, page, size);
										}
									});
						}
						// Ends the pull animation on success and on server failure alike.
						listView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						Toast.makeText(MyMsgs.this, R.string.refresh_fail,
								Toast.LENGTH_LONG).show();
						EmptyViewUtil.changeEmptyView(listView, R.id.load_retry,
								"轻触屏幕重新加载", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getData(pull_down, page, size);
									}
								});
					}
				});
	}

	private void initVar() {
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		// BOTH enables the pull-down and pull-up callbacks set in setListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		data = new MyMsgsParser();
		adapter = new MyMsgsAdapter(data, this);
		listView.setAdapter(adapter);
		currentPage = 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// 列表带下拉头，位置需减一
		intent.putExtra("msgId", data.quanMsgs.get(position - 1).msgId);
		intent.putExtra("noticeId", "");
		intent.putExtra("review", false);
		intent.putExtra("avatar", "");
		intent.putExtra("title", "我的主题");
		intent.setClass(this, MessageDetail.class);
		this.startActivity(intent);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row's adapter id is used as the index into quanMsgs.
			copy(data.quanMsgs.get((int) info.id).msgContent);
			break;
		case 2:
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final Long msgId = data.quanMsgs.get((int) info.id).msgId;
			delete(msgId);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is offered only for rows whose adapter id is not -1.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).id != -1) {
			menu.add(0, 1, 0, "复制");
			menu.add(0, 2, 0, "删除");
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	/**
	 * 将文本复制到粘贴板
	 * 
	 * @param content
	 */
	private void copy(String content) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText(content);
		Toast.makeText(this, "内容已经复制到剪贴板", Toast.LENGTH_LONG).show();
	}

	/**
	 * 删除此条消息
	 * 
	 * @param msgId
	 */
	private void delete(final Long msgId) {
		// Nothing is sent to the server unless the user confirms the dialog.
		new AlertDialog.Builder(this).setTitle("是否删除此话题？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MateGroupRequest.deleteMsg(msgId,
								new Response.Listener<SuperParser>() {
									@Override
									public void onResponse(
											SuperParser superParser) {
										Toast.makeText(MyMsgs.this,
												superParser.getInfo(),
												Toast.LENGTH_LONG).show();
										// The row is removed locally only after the server reports
										// success.
										if (superParser.isSucceed())
											removeMsg(msgId);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										Toast.makeText(MyMsgs.this,
												R.string.refresh_fail,
												Toast.LENGTH_LONG).show();
										volleyError.printStackTrace();
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 移除数组中消息
	 * 
	 * @param msgId
	 */
	public void removeMsg(long msgId) {
		// Scans for the first message with this id and removes only that one.
		Iterator<MyMsgsParser.Info> i = data.quanMsgs.iterator();
		MyMsgsParser.Info temp = null;
		while (i.hasNext()) {
			MyMsgsParser.Info m = i.next();
			if (m.msgId == msgId) {
				temp = m;
				break;
			}
		}
		if (temp != null) {
			data.quanMsgs.remove(temp);
		}
		// The adapter is notified even when no message matched.
		adapter.notifyDataSetChanged();
	}
}

/*
 * Shows the locally saved drafts as a list and lets the user publish, delete or clear them. Each
 * resume reloads the shared `data` list from DraftsUtils, and the adapter renders that same list
 * instance. A tap or long press opens a context menu with publish, delete and clear-all. A row's
 * send icon publishes directly. Publishing first removes the draft from both the list and the
 * store. A theme draft is then handed to MsgAddActivity. A review is sent over the network, and on
 * any failure it is written back under its original key.
 */
package com.bravinix.app.activity.mateGroups.drafts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.multiplePics.MsgAddActivity;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.EmptyViewUtil;
import com.bravinix.app.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class Drafts extends ReturnActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	/**
	 * Same list instance the adapter holds, so changes here appear once notifyDataSetChanged is
	 * called.
	 */
	private List<DraftsInfo> data;
	private MyDraftsAdapter adapter;
	private DraftsUtils draftsUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_msg);
		setTitle("草稿箱");
		initVar();
		setListener();
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		// The menu is registered on the inner ListView that PullToRefreshListView wraps, because
		// that view produces the AdapterContextMenuInfo read in onContextItemSelected.
		registerForContextMenu(listView.getRefreshableView());
	}

	/**
	 * Runs synchronously on the UI thread. Clearing before addAll keeps repeated resumes from
	 * duplicating rows. The loading empty view is swapped for the empty-data message only after
	 * the store has been read.
	 */
	private void getData() {
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading,
				"正在加载中...", null);
		data.clear();
		data.addAll(draftsUtils.getUnpublishMsg());
		EmptyViewUtil.changeEmptyView(listView, R.id.empty_data, "草稿箱为空!",
				null);
		adapter.notifyDataSetChanged();
	}

	private void initVar() {
		data = new ArrayList<>();
		draftsUtils = new DraftsUtils(this);
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading,
				"正在加载中...", null);
		// Pulling to refresh is turned off; reloading happens in onResume instead.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new MyDraftsAdapter(data, this);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id comes from the adapter's getItemId, which returns the row position, so it
		// indexes `data` directly.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final DraftsInfo di = data.get((int) info.id);
		switch (item.getItemId()) {
			case 1:// 发送
				// The draft is removed from the list and the store before sending, so it does not
				// show while in flight. It keeps its key so that writeToDrafts(di) can restore the
				// same entry.
				data.remove(di);
				draftsUtils.removeDraft(di.key);
				adapter.notifyDataSetChanged();
				if (di.isTheme()) {
					// The draft travels as a Serializable extra. It is already deleted here, so
					// the editor screen is responsible for it from now on.
					Intent i = new Intent(this, MsgAddActivity.class);
					i.putExtra("draft", di);
					startActivity(i);
				} else if (di.isReview()) {
					draftsUtils.sendReview(di, new Response.Listener<SuperParser>() {
						@Override
						public void onResponse(SuperParser response) {
							Toast.makeText(Drafts.this, response.getInfo(), Toast.LENGTH_LONG).show();
							// On a server-side failure the message is still toasted, and the draft
							// is appended to the end of the list and rewritten under its key.
							if (!response.isSucceed()) {
								data.add(di);
								draftsUtils.writeToDrafts(di);
								adapter.notifyDataSetChanged();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error restores the draft the same way as a failed
							// response.
							Toast.makeText(Drafts.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
							data.add(di);
							draftsUtils.writeToDrafts(di);
							adapter.notifyDataSetChanged();
						}
					});
				}
				break;
			case 2:// 删除
				draftsUtils.removeDraft(di.key);
				data.remove(di);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Wipes every entry in the drafts preference file, then empties the list to match.
				draftsUtils.cleanupDrafts();
				data.clear();
				adapter.notifyDataSetChanged();
			default:
				return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1, 2 and 3 are the cases switched on in onContextItemSelected; changing one
		// means changing the other.
		menu.add(0, 1, 0, "发表");
		menu.add(0, 2, 0, "删除草稿");
		menu.add(0, 3, 0, "清空草稿箱");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A plain tap shows the same menu as a long press.
		openContextMenu(view);
	}

	/**
	 * View lookups for a row, stored as the row's tag so a recycled view skips findViewById.
	 */
	static class Holder {
		public TextView type;
		public EmojiconTextView cnt;
		public TextView gname;
		public ImageView send;
	}

	private class MyDraftsAdapter extends ImageLoaderAdapter {
		private List<DraftsInfo> drafts;
		private Context context;

		public MyDraftsAdapter(List<DraftsInfo> data, Context context) {
			drafts = data;
			this.context = context;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, and onContextItemSelected relies on that.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.drafts_item, null);
				holder = new Holder();
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.cnt = (EmojiconTextView) convertView.findViewById(R.id.cnt);
				holder.gname = (TextView) convertView.findViewById(R.id.gname);
				// Needed so the ClickableSpan in the group line reacts to taps.
				holder.gname.setMovementMethod(LinkMovementMethod.getInstance());
				holder.send = (ImageView) convertView.findViewById(R.id.send);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final DraftsInfo info = drafts.get(position);
			holder.type.setText(info.getType());
			holder.type.setBackgroundColor(info.getColor());
			holder.cnt.setText(info.getText(Drafts.this));
			holder.gname.setText(info.getGroup(Drafts.this));
			// Stays null for types other than review or theme, which also clears any listener left
			// on a recycled row.
			View.OnClickListener listener = null;
			if (info.msg.type == DraftsUtils.REVIEW) {
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same order as the menu's publish: the row is dropped and the stored
						// entry deleted before the request. A progress notification carrying msgId
						// is then posted.
						drafts.remove(info);
						draftsUtils.removeDraft(info.key);
						notifyDataSetChanged();
						final Intent intent = new Intent("com.bravinix.imu.mategroup.message");
						intent.putExtra("msgId", info.msg.msgId);
						intent.putExtra("noticeId", "");
						intent.putExtra("review", false);
						intent.putExtra("avatar", "");
						intent.putExtra("title", "华师小木");
						NotificationUtil.sendNotification(Drafts.this,
								"发表评论", "正在发表评论",
								-1,
								intent, false, false);
						draftsUtils.sendReview(info, new Response.Listener<SuperParser>() {
							@Override
							public void onResponse(SuperParser response) {
								// The notification is replaced with the server's message, and its
								// last flag is true only when sending failed.
								NotificationUtil.sendNotification(Drafts.this,
										"发表评论", response.getInfo(),
										-1,
										intent, false, !response.isSucceed());
								if (!response.isSucceed()) {
									draftsUtils.writeToDrafts(info);
									// Appends to `data`, which is the same list as `drafts`, so
									// the restored draft shows at the end.
									data.add(info);
									notifyDataSetChanged();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(Drafts.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
								draftsUtils.writeToDrafts(info);
								data.add(info);
								notifyDataSetChanged();
								NotificationUtil.sendNotification(Drafts.this,
										"发表评论", "无法获取信息，请检查网络设置",
										-1, intent, false, true);
							}
						});
					}
				};
			} else if (info.msg.type == DraftsUtils.THEME) {
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does the same thing as the menu's publish for a theme draft.
						drafts.remove(info);
						draftsUtils.removeDraft(info.key);
						notifyDataSetChanged();
						Intent i = new Intent(Drafts.this, MsgAddActivity.class);
						i.putExtra("draft", info);
						startActivity(i);
					}
				};
			}
			holder.send.setOnClickListener(listener);
			return convertView;
		}
	}
}

/*
 * Composes a group post of text, emoji and up to nine pictures, then publishes it in the
 * background. Init reads the launching intent (a system share, a saved draft or SHARE_ACTION) and
 * fills the static Bimp.drr path list, the text and the target group. The group is checked through
 * getInfo, or picked from a spinner that getGroupList fills. GridAdapter shows Bimp.drr plus an
 * add tile that opens PicDialog, and camera results return through onActivityResult. Send checks
 * membership, returns a preview message as the activity result, finishes and hands the paths to
 * MyTask. MyTask compresses, uploads and posts them, reporting progress as notifications and
 * saving a draft on failure.
 */
package com.bravinix.app.activity.mateGroups.multiplePics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.gallery.AlbumPageActivity;
import com.bravinix.app.activity.gallery.AlbumSetActivity;
import com.bravinix.app.activity.gallery.LocalRequest;
import com.bravinix.app.activity.gallery.Request;
import com.bravinix.app.activity.mateGroups.drafts.DraftsInfo;
import com.bravinix.app.activity.mateGroups.drafts.DraftsUtils;
import com.bravinix.app.activity.mateGroups.drafts.Msg;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.activity.other.ViewPhotosDialog;
import com.bravinix.app.adapter.SpinnerGroupListAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.data.Constants;
import com.bravinix.app.data.Service;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.GroupsInfoParser;
import com.bravinix.app.parser.MateGroupDynamicParser;
import com.bravinix.app.parser.MateGroupParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.NotificationUtil;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.imuuploadimage.UploadFile;
import com.bravinix.app.utils.imuuploadimage.UploadListener;
import com.bravinix.app.utils.setting.DefaultBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class MsgAddActivity extends ReturnFragmentActivity implements EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		EmojiconGridFragment.OnEmojiconClickedListener {
	/**
	 * Intent action that makes Init read the from, id, fromType, content, actionName, extra,
	 * subject and quanId extras and the IMG_LIST paths, and hide the group spinner.
	 */
	public static final String SHARE_ACTION = "com.bravinix.imu.mategroup.publish";
	public static final String IMG_LIST = "imgList";
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private TextView tv1, activity_selectimg_send;
	private ImageButton ib;
	private ScrollView sv;
	private EmojiconEditText contentET;
	private RelativeLayout rl1;
	/**
	 * Static, so its value is shared by every instance of this class. MyTask copies it in its
	 * constructor, so the request it sends uses the group chosen when the task was built.
	 */
	private static String groupId;
	/**
	 * The forwarding fields are passed to MateGroupRequest.addMessage by MyTask, which replaces
	 * each null with a default ("1" for fromType, "" for the others).
	 */
	private String from, id, fromType, content, pks, extra, title,groupName;
	private Spinner s1;
	private SpinnerGroupListAdapter groupListAdapter;
	private MateGroupParser groupList;
	private LinearLayout emojiLl;
	private DraftsInfo info;
	/**
	 * When true, leaving through the title bar saves under the draft's existing key. That replaces
	 * the old draft rather than adding a new one.
	 */
	private boolean isFromDrafts;
	private ArrayList<String> imgList;
	private LocalRequest localRequest;
	private MediaCacheUtil.Cache cache;

	/**
	 * Stays null until getInfo gets a successful response. The send button treats null as "not yet
	 * verified" and starts getInfo again instead of posting.
	 */
	private GroupsInfoParser infoParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mategroups_selectimg);

		Init();
		setTitle("发表话题");
	}

	/**
	 * Disables send and shows a status label while the group info loads. On success it stores the
	 * parser and group name and re-enables send. An unsuccessful response or a network error calls
	 * getInfo again at once, so requests repeat for as long as they fail.
	 */
	public void getInfo() {
		activity_selectimg_send.setText("正在验证身份");
		activity_selectimg_send.setEnabled(false);
		MateGroupRequest.getGroupInfo(groupId, new Response.Listener<GroupsInfoParser>() {

			@Override
			public void onResponse(GroupsInfoParser response) {
				if (response.isSucceed()) {
					infoParser = response;
					groupName = infoParser.xuanyouquanDetail.quanName;
					activity_selectimg_send.setText("发表");
					activity_selectimg_send.setEnabled(true);
				} else
					getInfo();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				getInfo();
			}
		});
	}

	/**
	 * Reads the static Bimp.drr list directly rather than holding its own copy, so any change to
	 * that list appears after notifyDataSetChanged. The final cell is always the add tile.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		private LocalRequest localRequest;
		private MediaCacheUtil.Cache cache;

		public GridAdapter(Context context, LocalRequest localRequest, MediaCacheUtil.Cache cache) {
			inflater = LayoutInflater.from(context);
			this.localRequest = localRequest;
			this.cache = cache;
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			handler.sendEmptyMessage(1);
		}

		/**
		 * One extra cell for the add tile. With three paths there are four cells: positions 0 to 2
		 * are photos and position 3 is the add tile.
		 */
		public int getCount() {
			return (Bimp.drr.size() + 1);
		}

		public Object getItem(int arg0) {

			return Bimp.drr.get(arg0);
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mategroups_item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is reset first because a recycled view may be the add tile that was
			// hidden at the nine-picture limit.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				// With nine paths the add tile sits at position 9 and is hidden, so the grid
				// offers no way to add a tenth picture.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// A cached bitmap is shown at once. Otherwise a placeholder is shown and an async
				// load is queued, and its callbacks post message 1 to redraw, so getView runs
				// again and now finds the cache entry.
				boolean hasBitmap = cache.hasBitmap(Bimp.drr.get(position));

				if (hasBitmap) {
					holder.image.setImageBitmap(cache.getLocalBitmap(Bimp.drr.get(position)));
				} else {
					holder.image.setImageBitmap(DefaultBitmap.getBitmap(12));

					localRequest.addRequest(new Request(cache, Bimp.drr.get(position), new Request.Response() {

						@Override
						public void success() {
						}

						@Override
						public void fail() {
						}

						@Override
						public void success(Bitmap response) {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void fail(Bitmap response) {
							// The bitmap handed to fail is cached under the path. The next redraw
							// then shows it instead of queuing another request.
							cache.putMediaCache(Bimp.drr.get(position), response, false);
							handler.sendEmptyMessage(1);
						}
					}));
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created without a looper, so it binds to the thread that builds the adapter, which is
		 * the UI thread in Init. That lets background callbacks change views: 1 refreshes the
		 * grid, 2 enables send and 3 disables it.
		 */
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case 2:
					activity_selectimg_send.setEnabled(true);
					break;
				case 3:
					activity_selectimg_send.setEnabled(false);
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Disables send, then a background thread raises Bimp.max by one per pass until it equals
		 * Bimp.drr.size(), posting a refresh each step. It re-enables send when they match.
		 */
		public void loading() {
			handler.sendEmptyMessage(3);
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							handler.sendEmptyMessage(2);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Order matters: each intent source adds to Bimp.drr and sets groupId before the adapter is
	 * built further down, so the first layout already shows those paths.
	 */
	public void Init() {
		localRequest = LocalRequest.getInstance();
		cache = MediaCacheUtil.Cache.getInstance();
		infoParser = null;
		isFromDrafts = false;
		activity_selectimg_send = (TextView) findViewById(R.id.mategroups_selectimg_send);
		groupId = getIntent().getExtras().containsKey("groupId") ? getIntent().getExtras().getString("groupId") : null;
		emojiLl = (LinearLayout) findViewById(R.id.emoji);
		ib = (ImageButton) findViewById(R.id.add_emoji);
		sv = (ScrollView) findViewById(R.id.sv);
		contentET = (EmojiconEditText) findViewById(R.id.mategroups_selectimg_edit);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		tv1 = (TextView) findViewById(R.id.tag);
		s1 = (Spinner) findViewById(R.id.spinner1);
		noScrollgridview = (GridView) findViewById(R.id.mategroups_noScrollgridview);
		// Lets a long press on a grid cell open the remove menu built in onCreateContextMenu.
		registerForContextMenu(noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// System share entry. A list stream extra is tried first, then a single stream, then clip
		// data, and only the first nine images are taken. Plain text fills the editor instead. The
		// group spinner is set up here because a shared item carries no group.
		if (getIntent().getAction() != null
				&& (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(
						Intent.ACTION_SEND_MULTIPLE))) {
			String type = getIntent().getType();
			if (type.startsWith("image/")) {
				ArrayList<Uri> list = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (list != null && list.size() > 0) {
					int size = list.size();
					if (size > 9)
						size = 9;
					for (int i = 0; i < size; i++) {
						Bimp.drr.add(FileUtils.getPathFromUrl(this, list.get(i)));
					}
				} else if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
					Bimp.drr.add(FileUtils.getPathFromUrl(this, (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM)));
				} else if (getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0) {
					int size = getIntent().getClipData().getItemCount();
					if (size > 9)
						size = 9;
					for (int i = 0; i < size; i++) {
						Bimp.drr.add(FileUtils.getPathFromUrl(this, getIntent().getClipData().getItemAt(i).getUri()));
					}
				}
			} else if (type.equals("text/plain")) {
				contentET.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
			}
			groupList = new MateGroupParser();
			groupListAdapter = new SpinnerGroupListAdapter(this, groupList);
			s1.setAdapter(groupListAdapter);
			getGroupList();
		}
		// A draft stores its images as one ";"-joined string, so "a.jpg;b.jpg" adds two paths. The
		// draft's group replaces any group taken from the intent.
		if (getIntent().hasExtra("draft")) {

			isFromDrafts = true;
			info = (DraftsInfo) getIntent().getSerializableExtra("draft");
			if (info.msg.imgList != null && !info.msg.imgList.equals("")) {
				String[] imgarr = info.msg.imgList.split(";");
				for (String str : imgarr)
					Bimp.drr.add(str);
			}
			contentET.setText(info.msg.content);
			groupId = info.msg.quanId;
			groupName = info.msg.quanName;
		}
		// Verification starts here only when the group is already known. A group picked from the
		// spinner is verified in its selection listener.
		if (groupId != null)
			getInfo();
		// This block runs after the draft block, so the "quanId" extra here overrides any earlier
		// group. It calls getInfo without first checking groupId.
		if (getIntent().getAction() != null && getIntent().getAction().equals(SHARE_ACTION)) {
			groupList = new MateGroupParser();
			groupListAdapter = new SpinnerGroupListAdapter(this, groupList);
			s1.setAdapter(groupListAdapter);
			s1.setVisibility(View.GONE);
			from = getIntent().getStringExtra("from");
			id = getIntent().getStringExtra("id");
			fromType = getIntent().getStringExtra("fromType");
			imgList = getIntent().getStringArrayListExtra(IMG_LIST);
			content = getIntent().getStringExtra("content");
			pks = getIntent().getStringExtra("actionName");
			extra = getIntent().getStringExtra("extra");
			title = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
			setTitle(title);
			contentET.setText(content);
			groupId = getIntent().getStringExtra("quanId");
			// Same nine-path cap as the system share path. The paths are appended to whatever
			// Bimp.drr already holds.
			int size = imgList == null ? 0 : imgList.size();
			if (size > 0) {
				if (size > 9)
					size = 9;
				for (int i = 0; i < size; i++) {
					Bimp.drr.add(imgList.get(i));
				}
			}
			getInfo();
		}
		adapter = new GridAdapter(this, localRequest, cache);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A tap on the add tile (position equal to the list size) opens the picture source
			// dialog. A tap on a photo opens a viewer over the live Bimp.drr list at that
			// position.
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				if (position == Bimp.drr.size()) {
					new PicDialog(MsgAddActivity.this).show();
				} else {
					ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog(MsgAddActivity.this, Bimp.drr,
							position, LocalRequest.getInstance(),
							MediaCacheUtil.Cache.getInstance(), true);
					viewPhotosDialog.show();
				}
			}
		});

		activity_selectimg_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Send has three states: not yet verified (retry getInfo), not a member (offer to
				// join), or verified (validate and publish).
				if (infoParser == null) {
					getInfo();
				} else if (infoParser.isUnJoined()) {
					new AlertDialog.Builder(MsgAddActivity.this).setMessage("你不是该圈子成员，是否立即加入？")
							.setPositiveButton("立即加入", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									MateGroupRequest.joinGroup(groupId, new Response.Listener<SuperParser>() {

										@Override
										public void onResponse(SuperParser response) {
											Toast.makeText(MsgAddActivity.this, response.getInfo(),
													Toast.LENGTH_LONG).show();
											if (response.isSucceed()) {
												// After a successful join the local relationship is
												// set to 2 and the click is replayed. The send flow
												// then runs again on the updated parser without
												// refetching it.
												infoParser.userRelationshiop = (short) 2;
												activity_selectimg_send.performClick();
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											error.printStackTrace();
											Toast.makeText(MsgAddActivity.this, R.string.refresh_fail,
													Toast.LENGTH_SHORT).show();

										}
									});

								}
							}).setNegativeButton("取消", null).show();

				} else {
					// If no group is fixed yet, the spinner's selected quanId is used, or null
					// when the list is empty. check() then rejects a null group.
					groupId = (groupId == null) ? (groupList.quans.isEmpty() ? null : String
							.valueOf(((MateGroupParser.Info) s1.getSelectedItem()).quanId)) : groupId;
					if (check()) {
						// The Msg and the copied path list are built before Bimp.clear() because
						// both read the shared static state that clear resets.
						Msg msg = new Msg(groupId, Bimp.getImgList(), contentET.getText().toString(), groupName);
						AlbumPageActivity.clearBitmap();
						List<String> list = new ArrayList<String>();
						list.addAll(Bimp.drr);
						Bimp.clear();
						MateGroupDynamicParser.Info info = new MateGroupDynamicParser.Info();
						// The joined string starts and ends with ";" and both ends are trimmed.
						// For example [a, b] gives ";a;b;" and then "a;b", while an empty list
						// gives ";" and then "".
						StringBuilder sb = new StringBuilder(";");
						for (String str : list)
							sb.append(str).append(";");
						info.msgImgList = sb.toString().replaceFirst(";$", "").replaceFirst("^;", "");
						info.setImgList();
						info.msgContent = contentET.getText().toString();
						info.userAvatar = new PreferencesHelper(getApplicationContext(), "login_info").getString("avatar", "");
						info.userId = Long.parseLong(Service.getInstance().getCurrentLoginUserId());
						info.userNickname = Service.getInstance().currentUserNickname;
						info.msgCommentCount = 0;
						info.msgTime = new Date();
						// The preview returned to the caller uses id -1 and the local time,
						// because the upload only starts after finish().
						info.msgId = -1L;
						Intent intent = new Intent();
						intent.putExtra("msg", info);
						setResult(RESULT_OK, intent);
						finish();
						// The task gets the application context and its own copied list, so it
						// keeps working after this activity is finished. localRequest.stop() then
						// halts thumbnail loading.
						new MyTask(msg, getApplicationContext()).executeOnExecutor(Executors.newCachedThreadPool(), list);
						localRequest.stop();
					}
				}

			}
		});
		// Touching the scroll area hides the keyboard and the emoji panel. Returning false lets
		// the touch still scroll.
		sv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInputFromWindow();
				emojiLl.setVisibility(View.GONE);
				emojiLl.invalidate();
				return false;
			}
		});
		// Same dismissal for the grid. Returning false keeps item clicks and long presses working.
		noScrollgridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInputFromWindow();
				emojiLl.setVisibility(View.GONE);
				emojiLl.invalidate();
				return false;
			}
		});
		contentET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentET.requestFocus();
				emojiLl.setVisibility(View.GONE);
				emojiLl.invalidate();
			}
		});
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the panel is shown, so the two are never on screen
				// together.
				if (emojiLl.getVisibility() == View.GONE) {
					hideSoftInputFromWindow();
					emojiLl.setVisibility(View.VISIBLE);
					emojiLl.invalidate();
				} else {
					emojiLl.setVisibility(View.GONE);
					emojiLl.invalidate();
				}
			}
		});
		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Also fires for the spinner's first automatic selection, so a group picked this
				// way is always verified through getInfo.
				groupId = String.valueOf(((MateGroupParser.Info) s1.getSelectedItem()).quanId);
				getInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		titleLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty text with no pictures saves nothing. Either way, the shared list and
				// counter are reset, temporary files are deleted and loading stops before the
				// screen closes.
				if (contentET.getText().toString().equals("") && Bimp.drr.isEmpty()) {
				} else {
					Msg msg = new Msg(groupId, Bimp.getImgList(), contentET.getText().toString(), groupName);
					if (isFromDrafts)
						new DraftsUtils(MsgAddActivity.this).writeToDrafts(new DraftsInfo(info.key, msg));
					else
						new DraftsUtils(MsgAddActivity.this).writeToDrafts(msg);
					Toast.makeText(MsgAddActivity.this, "内容已存到草稿箱", Toast.LENGTH_LONG).show();
				}
				Bimp.drr.clear();
				Bimp.max = 0;
				finish();
				System.gc();
				FileUtils.deleteDir();
				LocalRequest.getInstance().stop();
			}
		});
	}

	/**
	 * Shows a loading label and hides the spinner until the list arrives. A failed or unsuccessful
	 * response turns the label into a retry button that calls this method again.
	 */
	private void getGroupList() {
		rl1.setVisibility(View.VISIBLE);
		tv1.setVisibility(View.VISIBLE);
		tv1.setText("正在获取圈子列表");
		s1.setVisibility(View.GONE);
		tv1.setOnClickListener(null);
		MateGroupRequest.getGroupList(new Response.Listener<MateGroupParser>() {

			@Override
			public void onResponse(MateGroupParser response) {
				if (response.isSucceed()) {
					s1.setVisibility(View.VISIBLE);
					tv1.setText("分享至：");
					// Items are copied into the existing groupList because the spinner adapter
					// holds that same object.
					groupList.quans.clear();
					for (MateGroupParser.Info info : response.quans)
						groupList.quans.add(info);
					groupListAdapter.notifyDataSetChanged();
					if (groupId != null) {
						// The index comes from the response, whose order matches the list just
						// copied. A known group is selected and the spinner locked so it can't
						// change.
						int index = response.indexOf(Long.parseLong(groupId));
						if (index != -1) {
							s1.setSelection(index);
							s1.setEnabled(false);
						}
					}
				} else {
					tv1.setText("重新获取圈子列表");
					tv1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getGroupList();
						}
					});
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				tv1.setText("重新获取圈子列表");
				tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getGroupList();
					}
				});
			}
		});
	}

	public void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 1 is the remove entry. getItemId returns the position, so info.id is the index of
		// the path to drop.
		switch (item.getItemId()) {
		case 1:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = (int) info.id;
			Bimp.drr.remove((int) index);
			adapter.notifyDataSetChanged();
			break;
		}
		return super.onContextItemSelected(item);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// No menu for the add tile, whose id equals Bimp.drr.size().
		if (info.id != Bimp.drr.size()) {
			menu.add(0, 1, Menu.NONE, "移除");
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Output file path set by photo() and read back in onActivityResult.
	 */
	private String path = "";

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(contentET);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(contentET, emojicon);
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Redraws the grid to pick up paths added while the screen was covered, such as a camera
	 * result appended in onActivityResult.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adapter.update();
	}


	/**
	 * Names the camera output after the current millisecond time and creates its folder first. The
	 * path is kept so the result handler can add it.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Constants.AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		File fileParent = file.getParentFile();

		if (!fileParent.exists()) {
			fileParent.mkdirs();
		}

		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The photo is added only if the camera reported success and fewer than nine paths are
			// held.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	/**
	 * Three-button picture source sheet: the first button takes a photo, the second opens the
	 * album screen and the third just closes.
	 */
	public class PicDialog extends Dialog {
		Context context;

		public PicDialog(Context context) {
			super(context, R.style.MyDialogWithAnim);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_photo);
			Window window = PicDialog.this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 1f; // 透明度
			lp.dimAmount = 0.5f; // 黑暗度
			

			Button bt1 = (Button) findViewById(R.id.btn1);
			Button bt2 = (Button) findViewById(R.id.btn2);
			Button bt3 = (Button) findViewById(R.id.btn3);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MsgAddActivity.this, AlbumSetActivity.class);
					MsgAddActivity.this.startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared list and counter and stops loading without saving a draft.
		// Returning true consumes every key, not only back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			Bimp.drr.clear();
			Bimp.max = 0;
			LocalRequest.getInstance().stop();
			finish();
		}
		return true;
	}

	/**
	 * Text is checked before the group, so only the first problem is shown as a toast.
	 */
	private boolean check() {
		boolean flag = false;
		if (contentET.getText().toString().trim().equals(""))
			Toast.makeText(this, "说点什么吧", Toast.LENGTH_LONG).show();
		else if (groupId == null)
			Toast.makeText(this, "请选择要分享的圈子", Toast.LENGTH_LONG).show();
		else
			flag = true;
		return flag;
	}

	/**
	 * Takes the text after the last "/" up to the last ".", or to the end when no dot follows the
	 * slash. For example, "/a.b/c" gives "c" because the dot comes before the name.
	 */
	private static String cacheName(String path) {
		int start = path.lastIndexOf("/") + 1;
		int end = path.lastIndexOf(".");
		return path.substring(start, end < start ? path.length() : end);
	}

	/**
	 * params[0] is the list of local image paths. Progress values are string arrays: title, text,
	 * progress value, sound flag and vibrate flag.
	 */
	private class MyTask extends AsyncTask<List<String>, String, Void> {
		NotificationManager manager;
		Intent intent;
		ArrayList<String> resultUrl = new ArrayList<String>();
		Context context;
		Msg msg;
		String groupId;

		public MyTask(Msg msg, Context context) {
			this.groupId = MsgAddActivity.groupId;
			this.msg = msg;
			this.context = context;
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Notification tap intent, carrying the snapshotted group id.
			intent = new Intent("com.bravinix.imu.mategroup.enter");
			intent.putExtra("groupId", groupId);
			intent.putExtra("title", "华师小木");
		}

		@Override
		protected void onPreExecute() {
		}

		@SafeVarargs
		@Override
		protected final Void doInBackground(List<String>... params) {
			try {
				publishProgress(new String[] { "发表主题:" + (title == null ? "" : title), "正在发表...", "-1", "false", "false" });
				// 判断是否有图片需要发送
				if (!(params[0] == null || params[0].isEmpty())) {
					// First pass: each image is compressed into a cache file and its size read via
					// available(). The sizes let the upload pass report progress weighted by
					// bytes.
					long finalTotalSize = 0;
					float[] fileSizes = new float[params[0].size()];
					for (int i = 0; i < params[0].size(); ++i) {
						String path = params[0].get(i);
						Bitmap bm = null;
						try {
							bm = BitmapUtils.compressBitmap(path, null, -1f);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The cache name is the source file name after the last "/", up to its last
						// "." if it has one. For example, "/x/IMG_1.jpg" becomes "IMG_1.JPEG.cache".
						String newStr = cacheName(path);
						FileUtils.saveBitmap(bm, new File(Constants.COMMIT_CACHE_PATH_IN_SDCARD, newStr
								+ ".JPEG.cache"));
						if (!bm.isRecycled()) // 判断图片是否回收 true 已回收 false
												// 未回收
							bm.recycle();
						FileInputStream fis = new FileInputStream(Constants.COMMIT_CACHE_PATH_IN_SDCARD
								+ File.separator + newStr + ".JPEG.cache");
						finalTotalSize += fis.available();
						fileSizes[i] = fis.available();
						fis.close();
					}

					long currentTotalSize = 0;
					for (int i = 0; i < params[0].size(); ++i) {
						// prePercent is the share already uploaded. For sizes 300 and 100 (total
						// 400), the second file starts at 75, and 50 bytes into it reports 75 +
						// 12.5, truncated to 87.
						float f = 100f * currentTotalSize / finalTotalSize;
						currentTotalSize += fileSizes[i];
						final long ff = finalTotalSize;
						final float prePercent = f;

						String newStr = cacheName(params[0].get(i));
						String path = new UploadFile(Constants.COMMIT_CACHE_PATH_IN_SDCARD + File.separator + newStr
								+ ".JPEG.cache", "/webapp/images/xueyouquan/", "imuimage",
								new UploadListener() {

									@Override
									public void updateProgress(long current) {
										int first = (int) (prePercent + 100f * current / ff);
										publishProgress(new String[] { "发表主题:"
												+ (title == null ? "" : title), "正在发表...",
												String.valueOf(first), "false", "false" });

									}
								}).run();

						// A failed upload throws, so the catch below saves the whole post as a
						// draft instead of posting it without that image.
						if (path == null)
							throw new Exception(Constants.COMMIT_CACHE_PATH_IN_SDCARD + File.separator
									+ newStr + ".JPEG.cache 上传失败");
						resultUrl.add(path);
					}
				}
				// URLs are joined with ";" and the trailing separator removed. No images gives an
				// empty string.
				StringBuilder sb = new StringBuilder("");
				if (!resultUrl.isEmpty()) {
					for (String url : resultUrl) {
						sb.append(url);
						sb.append(";");
					}
				}

				if (sb.length() != 0)
					sb.deleteCharAt(sb.length() - 1);

				// The post text is read from the editor at this point and trimmed.
				MateGroupRequest.addMessage(groupId, contentET.getText().toString().trim(), sb.toString(), id == null ? ""
						: id, fromType == null ? "1" : fromType, pks == null ? "" : pks, extra == null ? "" : extra,
						from == null ? "" : from, new Listener(getApplicationContext()), new Response.ErrorListener() {

							// A network error notifies with vibrate, saves the message as a draft
							// and removes the cache files.
							@Override
							public void onErrorResponse(VolleyError error) {
								publishProgress(new String[] { "发表主题:" + (title == null ? "" : title),
										"无法获取信息，请检查网络设置", "-1", "false", "true" });
								new DraftsUtils(context).writeToDrafts(msg);
								FileUtils.deleteDir();
							}
						});
			} catch (Exception e) {
				publishProgress(new String[] { "发表主题" + (title == null ? "" : title), "发表失败", "-1", "false", "true" });
				new DraftsUtils(context).writeToDrafts(msg);
				FileUtils.deleteDir();
				e.printStackTrace();
				LocalRequest.getInstance().stop();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			boolean withSound = Boolean.parseBoolean(progress[3]);
			boolean withVibrate = Boolean.parseBoolean(progress[4]);
			NotificationUtil.sendNotification(context, progress[0], progress[1], Integer.parseInt(progress[2]),
					intent, withSound, withVibrate);
		}

		/**
		 * Server callbacks for the post: success notifies and deletes the cache files. A failure
		 * shows the server's message and saves a draft. Either way, onResponseFinally stops the
		 * shared local loader.
		 */
		private class Listener extends ImuResponse<SuperParser> {
			public Listener(Context context) {
				super(context);
			}

			@Override
			public void onImuResponseSuccess(SuperParser response) {
				publishProgress(new String[] { "发表主题:" + (title == null ? "" : title), "发表成功", "-1", "false",
						"false" });
				FileUtils.deleteDir();
			}

			@Override
			public void onImuResponseFail(SuperParser response) {
				publishProgress(new String[] { "发表主题:" + (title == null ? "" : title), response.getInfo(), "-1",
						"false", "true" });
				new DraftsUtils(MyTask.this.context).writeToDrafts(MyTask.this.msg);
				FileUtils.deleteDir();
			}

			@Override
			public void onResponseFinally() {
				LocalRequest.getInstance().stop();
			}
		}
	}

}

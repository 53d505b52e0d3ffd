/*
 * A chat input bar fragment: it reads the conversation's ids from the host activity's Intent, then
 * lets the user type text, toggle an emoji panel, pick a picture or hold a button to record voice.
 * Every outgoing message is built by getMsg. Text goes through sendMsg, which saves it to
 * MessagesDB and NewsDB before queuing a SendMsgTask on TaskManager's chat queue. Pictures and
 * voice are wrapped in UploadImageTask or UploadVoiceTask and queued as resource tasks. Each of
 * those saves the message, uploads the local file and then queues a SendMsgTask with the returned
 * URL, or records the message as failed. The host activity must implement ChatControlerCallBack,
 * because onAttach casts it and recording progress is reported through it.
 */
package com.bravinix.app.im.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.backGroundService.androidpn.client.TaskManager;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.backGroundService.androidpn.task.SendMsgTask;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.VoiceChatUtil;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.data.Constants;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.ImuUploadFile;
import com.bravinix.app.utils.imuuploadimage.ImuUploadImage;

import java.io.File;
import java.net.URI;
import java.util.Date;

/**
 * Clicks on the mode-switch, picture, emoji and send buttons come to this class's onClick. The
 * voice button gets a touch listener instead.
 */
public class ChatControler extends Fragment implements View.OnClickListener {

	private EditText inputMessage;//内容编辑框
	
	private ImageButton addPictureButton;//添加图片按钮
	private ImageButton selectMojiconsButton;//选择表情按钮
	private ImageButton inputStateChangeButton;//改变输入方式按钮

	private Button sendMessageButton;//发送消息按钮
	private Button recordVoiceButton;//录制语音按钮
	
	
	LinearLayout inputBackground;
	private Fragment emojicons;
	/**
	 * Taken from the Intent extra chatType, default 1. Value 7 is handled as a group chat, where
	 * friendId holds a group id.
	 */
	private int chatType;
	
	/**
	 * Set in onAttach. It is called from the recording worker thread as well as from the UI
	 * thread.
	 */
	private ChatControlerCallBack callBack;

	private static ChatControler chatControler;
	/**
	 * Creates the instance on the first call, keeps it in a static field and returns that same
	 * object on later calls.
	 */
	public static ChatControler getInstance(){
		if (chatControler == null) {
			chatControler = new ChatControler();
		}
		return chatControler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement ChatControlerCallBack.
		callBack = (ChatControlerCallBack) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_chat_controler, null);
		// Gives -1 when the extra is missing.
		friendId = getActivity().getIntent().getLongExtra("friendId", -1);
		
		// For chatType 7 the type is copied, so getMsg later takes its group branch and sets
		// groupId. Otherwise FriendsHelp looks the type up by friendId.
		chatType = getActivity().getIntent().getIntExtra("chatType", 1);
		// 群聊时好友类型即为群聊类型
		if (chatType == 7) {
			friendType = chatType;
		} else {
			friendType = FriendsHelp.getInstance(getActivity()).getFriendType(
					friendId);
		}

		friendName = getActivity().getIntent().getStringExtra("friendName");

		myID = getActivity().getIntent().getLongExtra("MY_ID", -1);
		myName = getActivity().getIntent().getStringExtra("MY_NAME");
		// Must run after friendId, chatType and friendType are set, because the listeners wired
		// here read them.
		initView(view);

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		
		
		
		inputStateChangeButton = (ImageButton) view.findViewById(R.id.input_state_change_btn);
		
		addPictureButton = (ImageButton) view.findViewById(R.id.im_chat_more_btn);
		sendMessageButton = (Button) view.findViewById(R.id.im_chat_send_bt);
		recordVoiceButton = (Button) view.findViewById(R.id.im_record_voice_bt);
		
		inputBackground = (LinearLayout) view.findViewById(R.id.im_chat_input_ll);
		
		selectMojiconsButton = (ImageButton) view.findViewById(R.id.im_chat_select_mojicons_bt);
		inputMessage = (EditText) view.findViewById(R.id.im_chat_input_et);
		// The emoji panel is a separate fragment found through the fragment manager. Its view is
		// hidden just below, so it must already be in the layout.
		emojicons = (Fragment) getFragmentManager().findFragmentById(R.id.im_chat_emojicons);

		inputStateChangeButton.setOnClickListener(this);
		addPictureButton.setOnClickListener(this);
		sendMessageButton.setOnClickListener(this);
		selectMojiconsButton.setOnClickListener(this);

		sendMessageButton.setEnabled(true);

		emojicons.getView().setVisibility(View.GONE);

		// Tapping the text box hides the emoji panel, so the panel and the keyboard do not show at
		// the same time.
		inputMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emojicons.getView().setVisibility(View.GONE);
			}
		});

		voiceChatUtil = VoiceChatUtil.getInstance(getActivity());

		// Press and hold to record. ACTION_DOWN starts a worker thread that records. ACTION_UP
		// queues the upload of the file. ACTION_CANCEL only clears the flag, so nothing is sent.
		// Returning false leaves the event to the button's own handling.
		recordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下:
					Toast.makeText(getActivity(),"录音开始...",Toast.LENGTH_SHORT).show();
					recordVoiceButton.setText(getActivity().getResources().getString(R.string.voice_recording));
					isRecording = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The save path comes from chatType and friendId as a string, so each
							// conversation gets its own recording location.
							voiceChatUtil.record(VoiceChatUtil.getSavePath(getActivity(), chatType, friendId+""));
							long starttime = System.currentTimeMillis();
							// 录音期间定时回调音量，超时或松开时结束
							while((voiceChatUtil.mediaRecorder != null)){
								try {
									callBack.onPressedVoiceButton(voiceChatUtil.mediaRecorder.getMaxAmplitude());
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(System.currentTimeMillis() - starttime > 18000 || !isRecording ){
									break;
								}
							}
							// The release callback and stopRecord run on this worker thread after
							// the loop ends. They are not on the UI thread.
							callBack.onReleasedVoiceButton();
							voiceChatUtil.stopRecord();
						}
					}).start();
					break;
				case MotionEvent.ACTION_UP:// 抬起:获取路径 语音长度
					if(isRecording){
						callBack.onReleasedVoiceButton();
						recordVoiceButton.setText(getActivity().getResources().getString(R.string.voice_start));
						
						if(voiceChatUtil.getRecordFilePath()!= null){
							// Content type 5 with empty text and the recorded file path as the
							// media URL. The task is only queued here and runs later.
							SendVoice(getActivity(),new UploadVoiceTask(getActivity(), getMsg(friendId,friendType,5,"",voiceChatUtil.getRecordFilePath())));
							inputMessage.setText("");
							// Disabled for 1000 ms, so an immediate second press cannot start
							// another send.
							recordVoiceButton.setEnabled(false);
							chatHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									recordVoiceButton.setEnabled(true);
								}
							}, 1000);
						}else{
							Toast.makeText(getActivity(), "录音失败，请重试！", Toast.LENGTH_LONG).show();
						}
						// Cleared only after the send is queued. The worker loop sees the change
						// on its next 200 ms check and then stops the recorder.
						isRecording=false;
					}
					break;
				// Resets only the flag and the label. The worker thread still calls stopRecord,
				// but nothing is queued.
				case MotionEvent.ACTION_CANCEL:// 取消:结束录音，不发送
					if(isRecording){
						isRecording=false;
						recordVoiceButton.setText(getActivity().getResources().getString(R.string.voice_start));
					}
					break;
				}
				return false;
			}
		});
	}
	
	private long friendId;
	private String friendName;

	private String myName;
	private Long myID;

	private VoiceChatUtil voiceChatUtil;
	private int friendType;
	private String localVoicePath;
	/**
	 * Written by the touch handler on the UI thread and read by the recording thread's loop.
	 */
	private boolean isRecording;
	/**
	 * Static Handler used here only to post the delayed button re-enables.
	 */
	static Handler chatHandler = new Handler();
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Switches between voice mode and text mode. Voice mode shows the record button, hides the
		// text row and any open emoji panel, and dismisses the keyboard. Text mode restores the
		// text row.
		case  R.id.input_state_change_btn://切换输入方式
			if(recordVoiceButton.getVisibility() == View.GONE){
				recordVoiceButton.setVisibility(View.VISIBLE);
				
				inputBackground.setVisibility(View.GONE);
				if(emojicons.isVisible()){
					emojicons.getView().setVisibility(View.GONE);
				}
				hideSoftInputFromWindow();
			}else{
				recordVoiceButton.setVisibility(View.GONE);
				inputBackground.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.im_chat_more_btn:// 添加图片
			Intent intent = new Intent(getActivity(), GetPhotoActivity.class);
			intent.putExtra("cropFlag", false);
			intent.putExtra("photoPath", Constants.IM_EXACTLY_SAVE_PHOTO_IN_SDCARD);
			// Request code 0. The chosen image comes back in onActivityResult.
			startActivityForResult(intent, 0);
			break;

		case R.id.im_chat_select_mojicons_bt:// 表情
			// Closing the panel switches the window to resize mode and opens the keyboard. Opening
			// it hides the keyboard and switches to pan mode.
			if (emojicons.isVisible()) {
				emojicons.getView().setVisibility(View.GONE);
				
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				showSoftInputFromWindow();
			} else {
				
				showSoftInputFromWindow();
				hideSoftInputFromWindow();
				
				emojicons.getView().setVisibility(View.VISIBLE);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			break;

		case R.id.im_chat_send_bt:// 发送文字
			// Empty text only shows a toast. Non-empty text is sent only when Service holds an IM
			// id other than -1; otherwise nothing happens.
			if (inputMessage.getText() == null
					|| inputMessage.getText().toString().equals("")) {
				Toast toast = Toast.makeText(getActivity()
						.getApplicationContext(), "发送内容不能为空！", Toast.LENGTH_SHORT);
				toast.show();
			} else if(Service.getInstance().getImId() != -1L){
				// Disabled for 1500 ms after each send.
				sendMessageButton.setEnabled(false);
				chatHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessageButton.setEnabled(true);
					}
				}, 1500);
				// Content type 1 with the typed text and no media path.
				Msg msg = getMsg(friendId,friendType,1,inputMessage.getText().toString(),null);
				sendMsg(getActivity(),msg);
				inputMessage.setText("");
				// The data-change broadcast is skipped when FriendsHelp reports friend type 3 for
				// friendId.
				if(FriendsHelp.getInstance(getActivity()).getFriendType(friendId) != 3){
					MsgManager.getInstance().sendDateChangeBroadcast(getActivity(), msg);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects an absolute file URI string in the extra uri. URI.create throws on null, and new
		// File(URI) throws if the URI is not an absolute file URI.
		if(resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String url = bundle.getString("uri");// 通过图片的Uri定义File类
				URI uri = URI.create(url);
				img = new File(uri);
				if (img != null) {
					// Content type 2, with the image file's path stored as the media URL and read
					// back by the upload task.
					sendPicture(getActivity(), new UploadImageTask(getActivity(), getMsg(friendId,friendType,2,null,img.getPath())));
					inputMessage.setText("");
				}
			}
		}
		
	}
	
	/**
	 * Writes a copy resized by resizeImage2 with 500 and 500 into the photo directory as small-
	 * plus the original name, so a.jpg becomes small-a.jpg. It returns that path. It returns an
	 * empty string for null or empty input, or when resizing or saving throws.
	 */
	public String scaleImage(String localPath) {
		String returnPath = "";
		if (localPath == null || localPath.equals("")) {
			return returnPath;
		}

		File resizedFile = new File(Constants.IM_EXACTLY_SAVE_PHOTO_IN_SDCARD
				+ "/small-"
				+ localPath.substring(localPath.lastIndexOf("/") + 1));
		try {
			BitmapUtils.saveBitmap2file(BitmapUtils.resizeImage2(localPath,
					500,
					500), resizedFile);
			returnPath = resizedFile.getPath();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnPath;
	}

	public static void sendMsg(Context mContext, Msg msg) {
		long _id = 0;
		// The row id from saveMsg is set on msg before NewsDB and the queued SendMsgTask receive
		// it. The message is also marked read as the sender's own.
		_id = MessagesDB.getInstance(mContext, msg).saveMsg(msg);
		msg.set_id(_id);
		msg.setReaded(true);
		NewsDB.getInstance(mContext).insertOrReplace(msg);
		// 将消息丢到自定义线程池
		TaskManager
				.getInstance(mContext)
				.addChatTask(
						new SendMsgTask(mContext,
								TaskManager.getInstance(mContext), msg));
	}
	
	/**
	 * This and sendPicture only queue the given task on TaskManager's resource queue, which is
	 * separate from the chat queue SendMsgTask uses.
	 */
	public static void SendVoice(Context mContext,Runnable uploadVoiceTask){
		TaskManager.getInstance(mContext).addResourceTask(uploadVoiceTask);
	}
	
	public static void sendPicture(Context mContext, Runnable uploadImageTask) {
		TaskManager.getInstance(mContext).addResourceTask(uploadImageTask);
	}
	
	private File img;
	private File voice;
	private boolean isPlaying = false;
	
	/**
	 * Waits 250 ms, then saves and broadcasts the message so it shows locally before the upload.
	 * It uploads the image path stored in the message JSON, then queues a SendMsgTask with the
	 * returned URL. A null or empty URL, or any exception, records the message as failed instead.
	 */
	public class UploadImageTask implements Runnable {
		Context mContext;
		Msg msg;
		private String netImageUrl;

		public UploadImageTask(Context mContext, Msg msg) {
			this.mContext = mContext;
			this.msg = msg;
		}

		@Override
		public void run() {

			try {
				Thread.sleep(250);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			if (msg != null) {
				try {
					long _id = 0;
					_id = MessagesDB.getInstance(mContext, msg).saveMsg(msg);
					msg.set_id(_id);
					NewsDB.getInstance(mContext).insertOrReplace(msg);
					MsgManager.getInstance().sendDateChangeBroadcast(mContext, msg);
					
					MsgJson msgJson = (MsgJson) ImuJson.fromJson(msg.getContent(), MsgJson.class);
					// This is the local file path that getMsg stored as mediaUrl, not a network
					// address.
					String localImgPath = msgJson.getMediaUrl();

					if (localImgPath != null && !localImgPath.equals("")) {
						netImageUrl = ImuUploadImage.uploadFile(localImgPath,
								"/webapp/images/apn/",
								"imuimage");
					}

					if (netImageUrl != null && !netImageUrl.equals("")) {
						TaskManager.getInstance(mContext).addChatTask(
								new SendMsgTask(mContext, TaskManager
										.getInstance(mContext), msg,
										netImageUrl));

					} else {
						MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
				}
			}
		}
	}
	
	/**
	 * Same flow as UploadImageTask, with a 1200 ms wait and the file uploader. The message is
	 * marked listened before it is saved.
	 */
	public class UploadVoiceTask implements Runnable {
		Context mContext;
		Msg msg;
		private String netVoiceUrl;

		public UploadVoiceTask(Context mContext, Msg msg) {
			this.mContext = mContext;
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				// The wait is longer than the recording loop's 200 ms step. That loop ends only
				// after isRecording clears, and then calls stopRecord.
				Thread.sleep(1200);
				msg.setListened(true);
				long _id = 0;
				_id = MessagesDB.getInstance(mContext, msg).saveMsg(msg);
				msg.set_id(_id);
				NewsDB.getInstance(mContext).insertOrReplace(msg);
				MsgManager.getInstance().sendDateChangeBroadcast(mContext, msg);

				MsgJson msgJson = (MsgJson) ImuJson.fromJson(msg.getContent(), MsgJson.class);
				String localVoicePath = msgJson.getMediaUrl();

				if (localVoicePath != null && !localVoicePath.equals("")) {
					netVoiceUrl = ImuUploadFile.uploadFile(localVoicePath, "/webapp/file/apn/");
				}

				if (netVoiceUrl != null && !netVoiceUrl.equals("")) {
					TaskManager.getInstance(mContext).addChatTask(new SendMsgTask(mContext, TaskManager.getInstance(mContext), msg, netVoiceUrl));
				} else {
					MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
			}
		}
	}
	
	/**
	 * Does nothing when no view has focus or the input method is not active.
	 */
	public void hideSoftInputFromWindow(){
	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	  if(getActivity().getCurrentFocus() != null && imm.isActive())
	  imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Forces the keyboard open for the text box, but only when some view has focus and the input
	 * method is active.
	 */
	public void showSoftInputFromWindow(){
	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	  if(getActivity().getCurrentFocus() != null && imm.isActive())
	  imm.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
	}
	
	 /** 构建一个具体属性的消息 */
    public static Msg getMsg(long friendId,int chatType,int msgType,String mediaText,String mediaUrl){
    	// Passes an empty urlText to the six-argument form.
    	return getMsg(friendId, chatType,msgType,"",mediaText, mediaUrl);
    }
    
    /** 构建一个具体属性的消息 */
	public static Msg getMsg(long friendId,int chatType,int msgType,String urlText,String mediaText,String mediaUrl) {
		// mediaToText turns msgType and mediaText into the stored text. That text and the media
		// path go into a MsgJson, and its Gson output becomes the message content.
		String content = MsgManager.getInstance().mediaToText(msgType, mediaText);
		MsgJson msgJson = new MsgJson();
		msgJson.setMediaUrl(mediaUrl);
		msgJson.setText(content);
		msgJson.setUrl(null);
		Gson gson = XmppTool.getGson();
		Msg msg = new Msg();
		msg.setMessageType(chatType);
		msg.setFromId(Service.getInstance().getImId());
		// The sender name falls back from a non-empty nickname, to a non-null true name, to the
		// user name.
		if (Service.getInstance().currentUserNickname != null && !Service.getInstance().currentUserNickname.equals("")) {
			msg.setFromName(Service.getInstance().currentUserNickname);
		} else if (Service.getInstance().trueName != null) {
			msg.setFromName(Service.getInstance().trueName);
		} else {
			msg.setFromName(Service.getInstance().getUserName());
		}
		// Type 7 addresses the group by groupId. Every other type addresses friendId through toId.
		if (chatType == 7) {
			msg.setGroupId(friendId);
		} else {
			msg.setToId(friendId);
		}
		msg.setTitle("");
		msg.setContentType(msgType);
		msg.setContent(gson.toJson(msgJson));
		msg.setGmtCreated(new Date());
		msg.setStatus(true);
		return msg;
	}

}

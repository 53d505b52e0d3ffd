/*
 * Turns numbered message codes into changes on the chat screen: adding text, image and voice rows,
 * driving the file progress bar, and offering incoming files. All the state it touches lives in
 * the chat activity and is reached through that class's static getters. The file-transfer
 * runnables, timer task and dialog listeners only post codes here. Sent image and voice rows are
 * also saved to the room's history and announced by a broadcast.
 */
package com.bravinix.app.schoolmate;

import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getAdapter;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getDao;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getFileTransfer;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getHeaderCount;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getHeaderView;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getListView;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getMsgList;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getMyName;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getOtherName;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getProgressBar;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getRecorder;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getRoomId;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getUserName;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getVisibleLastIndex;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.setFileTransfer;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.setReceiveFile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bravinix.app.backGroundService.MessageBackGroundListenService;
import com.bravinix.app.data.MessageContent;
import com.bravinix.app.schoolmate.SchoolMateMessage_Chat.Msg;
import com.bravinix.app.utils.TimeRender;

import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/** 聊天消息处理类 */
class ChatHandler extends Handler {
	/**
	 * Activity whose lists, views and transfer state each case reads and changes.
	 */
	final SchoolMateMessage_Chat  chat;

	ChatHandler(SchoolMateMessage_Chat chat) {
		this.chat = chat;
	}

	public void handleMessage(Message msg) {
		String[] pair;
		AlertDialog.Builder dia;
		switch (msg.what) {
		case 1:
			// Code 1 expects obj to be a String array of at least four items: text at 1, time at 2
			// and direction at 3; item 0 is not read here.
			pair = (String[]) msg.obj;
			String[] finalPair = pair;
			// "IN", in any letter case, is tagged with getMyName; any other direction is tagged
			// with getOtherName.
			if (pair[3].equalsIgnoreCase("IN")) {
				getMsgList(chat).add(new Msg(chat,
						getMyName(chat), finalPair[1],
						finalPair[2], finalPair[3]));
				System.out.println("listMsg.size() - visibleLastIndex="
						+ (getMsgList(chat).size() - getVisibleLastIndex(chat)));
				// A toast shows only when auto-scroll is off and the list extends past the last
				// visible row. For example, 12 messages with last visible index 10 gives 2 > 0.
				if (getListView(chat).getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED
						&& getMsgList(chat).size() - getVisibleLastIndex(chat) > 0)
					Toast.makeText(chat, getMyName(chat) + "对你说:" + finalPair[1],
							Toast.LENGTH_SHORT).show();
			} else {
				getMsgList(chat).add(new Msg(chat,
						getOtherName(chat), finalPair[1],
						finalPair[2], finalPair[3]));
			}
			// Without this the list view keeps drawing the old rows.
			getAdapter(chat).notifyDataSetChanged();
			break;
		case 2:
			// Code 2 arrives on every sending poll, so the bar is reset to 0 of 100 only while
			// hidden; later code 2s leave a running bar alone.
			if (getProgressBar(chat).getVisibility() == View.GONE) {
				getProgressBar(chat).setMax(100);
				getProgressBar(chat).setProgress(0);
				getProgressBar(chat).setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			// arg1 holds the percent computed by the pollers.
			getProgressBar(chat).setProgress(msg.arg1);
			break;
		case 4:
			getProgressBar(chat).setVisibility(View.GONE);
			Toast.makeText(chat, "文件发送出错,请重试.", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			getProgressBar(chat).setVisibility(View.GONE);
			Toast.makeText(chat, "文件接收已完成,文件存储于储存卡根目录处", Toast.LENGTH_SHORT)
					.show();
			break;
		case 6:
			// Takes the pending request and target file from the background service's static
			// fields, so both must be set before code 6 is posted. accept() is called before the
			// user answers.
			setFileTransfer(chat, MessageBackGroundListenService.request);
			setReceiveFile(chat, MessageBackGroundListenService.file);
			IncomingFileTransfer infiletransfer = getFileTransfer(chat).accept();
			dia = new AlertDialog.Builder(chat);
			// Not cancelable, so the back key does not close it; only one of the two buttons does.
			dia.setTitle("收到对方传来的一个文件:是否接收?").setCancelable(false)
					.setPositiveButton("好", new AcceptListener(this, infiletransfer))
					.setNegativeButton("不,谢谢.",  new RefuseListener(this)).show();
			break;
		case 7:
			getProgressBar(chat).setVisibility(View.GONE);
			Toast.makeText(chat, "文件接收出错,请重试.", Toast.LENGTH_SHORT).show();
			break;
		case 8:
			getProgressBar(chat).setVisibility(View.GONE);
			Toast.makeText(chat, "文件接收过程被对方取消,请重试.", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			getProgressBar(chat).setVisibility(View.GONE);
			Toast.makeText(chat, "文件发送已完成.", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			getProgressBar(chat).setVisibility(View.GONE);
			Toast.makeText(chat, "文件发送被对方拒绝或取消，请重试.", Toast.LENGTH_SHORT).show();
			break;
		case 11:// 图片发送完成后的消息
			// obj is the image path; for example, "a.jpg" becomes "image:a.jpg".
			String picUrl = "image:" + (String) msg.obj;
			// Saves to the room's history first, then adds the same text to the visible list with
			// direction "OUT" and sender getOtherName.
			getDao(chat).saveMsg(getRoomId(chat),
					new MessageContent(getUserName(chat), picUrl,
							TimeRender.getDate(), "OUT"));
			getMsgList(chat).add(new Msg(chat,
					getOtherName(chat), picUrl, TimeRender.getDate(), "OUT"));
			// Always-scroll makes the list move to the newly added last row.
			getListView(chat).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			getAdapter(chat).notifyDataSetChanged();

			// Notifies any receiver registered for this action that a message was added.
			Intent ReFreshRecentChatBroadcat = new Intent();
			ReFreshRecentChatBroadcat
					.setAction("com.bravinix.intent.action.refreshingrecentchat");
			chat
					.sendBroadcast(ReFreshRecentChatBroadcat);
			break;
		case 12:
			// arg1 carries the current amplitude, passed on to the recorder object.
			getRecorder(chat).setMaxAmplitude((int) msg.arg1);
			break;
		case 13:
			// obj is the uploaded voice name, appended after a fixed prefix with "voice:" in
			// front; the same text is saved and shown.
			String voiceUrl = "voice:http://app.school.example+"
					+ (String) msg.obj;
			getDao(chat).saveMsg(getRoomId(chat),
					new MessageContent(getUserName(chat),
							voiceUrl, TimeRender.getDate(), "OUT"));
			getMsgList(chat).add(new Msg(chat,
					getOtherName(chat), voiceUrl, TimeRender.getDate(),
					"OUT"));
			getListView(chat).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			getAdapter(chat).notifyDataSetChanged();

			Intent ReFreshRecentChatBroadcat1 = new Intent();
			ReFreshRecentChatBroadcat1
					.setAction("com.bravinix.intent.action.refreshingrecentchat");
			chat
					.sendBroadcast(ReFreshRecentChatBroadcat1);
			break;
		case 14:// 下拉刷新
			// Code 15 inserts older rows at the top without notifying the adapter; this refresh
			// shows them before the header is hidden.
			getAdapter(chat).notifyDataSetChanged();
			// A negative top padding equal to the header height moves the header above the list;
			// for example, a 60 px header gets padding -60.
			getHeaderView(chat).setPadding(0,
					getHeaderView(chat).getHeight() * -1, 0, 0);
			getHeaderView(chat).setVisibility(View.GONE);

			// Auto-scroll is turned off so the selection below is not replaced by a scroll to the
			// bottom.
			getListView(chat).setTranscriptMode(
					ListView.TRANSCRIPT_MODE_DISABLED);
			// Selects size minus header count; for example, 30 rows with a header count of 10
			// selects row 20.
			getListView(chat).setSelection(
					getMsgList(chat).size()
							- getHeaderCount(chat));
			break;
		case 15:
			// Same array layout as code 1, but the row is inserted at index 0, so older history
			// lands above the rows already shown.
			pair = (String[]) msg.obj;
			final String[] finalPair7 = pair;
			if (pair[3].equalsIgnoreCase("IN")) {
				getMsgList(chat).add(
						0,
						new Msg(chat,
								getMyName(chat), finalPair7[1], finalPair7[2],
								finalPair7[3]));
			} else {
				getMsgList(chat).add(
						0,
						new Msg(chat,
								getOtherName(chat), finalPair7[1],
								finalPair7[2], finalPair7[3]));
			}
			break;
		case 16:// 发送语音期间发生中断
			// For an interrupted voice send, the row is still saved, shown and broadcast as in
			// code 13, with a toast first.
			Toast.makeText(chat, "网络意外中断,恢复后将自动发送", Toast.LENGTH_SHORT).show();
			String preSendVoiceUrl = "voice:http://app.school.example+"
					+ (String) msg.obj;
			getDao(chat).saveMsg(getRoomId(chat),
					new MessageContent(getUserName(chat),
							preSendVoiceUrl, TimeRender.getDate(), "OUT"));
			getMsgList(chat).add(new Msg(chat,
					getOtherName(chat), preSendVoiceUrl, TimeRender
							.getDate(), "OUT"));
			getListView(chat).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			getAdapter(chat).notifyDataSetChanged();

			Intent ReFreshRecentChatBroadcat2 = new Intent();
			ReFreshRecentChatBroadcat2
					.setAction("com.bravinix.intent.action.refreshingrecentchat");
			chat
					.sendBroadcast(ReFreshRecentChatBroadcat2);
			break;
		case 17:// 发送图片期间发生中断
			// For an interrupted image send, the same steps as code 11 run after a toast.
			Toast.makeText(chat, "网络意外中断,恢复后将自动发送", Toast.LENGTH_SHORT).show();
			String preSendPicUrl = "image:" + (String) msg.obj;
			getDao(chat).saveMsg(getRoomId(chat),
					new MessageContent(getUserName(chat), preSendPicUrl,
							TimeRender.getDate(), "OUT"));
			getMsgList(chat).add(new Msg(chat,
					getOtherName(chat), preSendPicUrl, TimeRender.getDate(),
					"OUT"));
			getListView(chat).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			getAdapter(chat).notifyDataSetChanged();

			Intent ReFreshRecentChatBroadcat3 = new Intent();
			ReFreshRecentChatBroadcat3
					.setAction("com.bravinix.intent.action.refreshingrecentchat");
			chat
					.sendBroadcast(ReFreshRecentChatBroadcat3);
			break;

		// Unknown codes are ignored.
		default:
			break;
		}
	}
}

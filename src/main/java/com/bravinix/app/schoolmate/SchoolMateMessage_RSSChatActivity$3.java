/*
 * Keeps the chat activity's message list in step with the codes posted to this handler, working
 * directly on fields of the owning activity. Code 1 appends one message and refreshes the list.
 * Code 15 puts a message at the front without refreshing. Code 14 refreshes, collapses the header
 * and moves the list position. Each payload is a String array where index 3 gives the direction
 * and indexes 1 and 2 are passed on to the message object.
 */
package com.bravinix.app.schoolmate;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class SchoolMateMessage_RSSChatActivity$3 extends Handler
{
  final SchoolMateMessage_RSSChatActivity activity;

  SchoolMateMessage_RSSChatActivity$3(SchoolMateMessage_RSSChatActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      String[] content = (String[])msg.obj;
      // "IN" (ignoring case) marks an incoming message, credited to titleName; any other value is
      // credited to myName.
      if (content[3].equalsIgnoreCase("IN"))
      {
        this.activity.listMsg.add(new SchoolMateMessage_RSSChatActivity.Msg(this.activity, this.activity.titleName, content[1], content[2], content[3]));
        System.out.println("listMsg.size() - visibleLastIndex=" + (this.activity.listMsg.size() - this.activity.visibleLastIndex));
        // The toast only appears when transcript mode is 0 (the list is not auto-scrolling) and
        // the list holds more items than visibleLastIndex, e.g. size 12 with visibleLastIndex 10
        // gives 2.
        if ((this.activity.rsschatlist_history.getTranscriptMode() == 0) && (this.activity.listMsg.size() - this.activity.visibleLastIndex > 0))
        {
          Toast.makeText(this.activity, "" + this.activity.titleName + "对你说:" + content[1], Toast.LENGTH_SHORT).show();
        }
      }
      else
      {
        this.activity.listMsg.add(new SchoolMateMessage_RSSChatActivity.Msg(this.activity, this.activity.myName, content[1], content[2], content[3]));
      }
      this.activity.rssChat_msg_itemsAdapter_history.notifyDataSetChanged();
      break;
    case 14:
      this.activity.rssChat_msg_itemsAdapter_history.notifyDataSetChanged();
      this.activity.header.setPadding(0, this.activity.header.getHeight() * -1, 0, 0);
      this.activity.header.setVisibility(View.GONE);
      this.activity.rsschatlist_history.setTranscriptMode(0);
      // Lines the selection up so the last visibleItemCount items are shown, e.g. 30 messages with
      // 10 visible selects index 20.
      this.activity.rsschatlist_history.setSelection(this.activity.listMsg.size() - this.activity.visibleItemCount);
      break;
    case 15:
      String[] content2 = (String[])msg.obj;
      // Inserts at index 0 so older messages go above the current ones; the adapter is not
      // notified here, only in cases 1 and 14.
      if (content2[3].equalsIgnoreCase("IN"))
        this.activity.listMsg.add(0, new SchoolMateMessage_RSSChatActivity.Msg(this.activity, this.activity.titleName, content2[1], content2[2], content2[3]));
      else
        this.activity.listMsg.add(0, new SchoolMateMessage_RSSChatActivity.Msg(this.activity, this.activity.myName, content2[1], content2[2], content2[3]));
      break;
    default:
      break;
    }
  }
}

/*
 * Shows one service account's profile, looked up by the id passed in the "userId" intent extra,
 * and lets the user open its message list or follow it. onCreate binds the views and then calls
 * getData, which requests the details through ImNet. ServiceDetailListener copies the returned
 * fields into the text views and loads the avatar. A network error closes the screen. onClick
 * handles the message and follow buttons, and each request is wrapped in inBusy/outBusy.
 */
package com.bravinix.app.im.serviceAccounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.model.ServiceDetail;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

// 服务号页面
public class ServiceDetailActivity extends ReturnActivity implements
		View.OnClickListener {

	/**
	 * Account id from the intent; onClick parses it with Long.parseLong, so it must be a numeric
	 * string by the time the message button is pressed.
	 */
	String id;
	MyNetworkImageView avatar;
	TextView name, longName, phone, address, mail, web, content;
	Button msg,add,cancle;
	Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_service_detail);
		// A null id here makes getData finish the activity without sending any request.
		id = getIntent().getStringExtra("userId");
		// Views are bound before the request starts so the response callbacks find every field
		// already set.
		initView();
		getData();
	}

	void initView() {
		this.setTitle("服务号信息");
		avatar = (MyNetworkImageView) findViewById(R.id.im_service_detail_avatar);
		name = (TextView) findViewById(R.id.im_service_detail_name);
		longName = (TextView) findViewById(R.id.im_service_detail_long_name);
		phone = (TextView) findViewById(R.id.im_service_detail_phone);
		address = (TextView) findViewById(R.id.im_service_detail_address);
		mail = (TextView) findViewById(R.id.im_service_detail_mail);
		web = (TextView) findViewById(R.id.im_service_detail_web);
		content = (TextView) findViewById(R.id.im_service_detail_content);
		msg = (Button) findViewById(R.id.im_service_detail_msg);				
		msg.setOnClickListener(this);
		add = (Button) findViewById(R.id.im_service_detail_add);
		// No listener is attached here; this button is only made visible by AddFriendListener
		// after a successful follow.
		cancle = (Button) findViewById(R.id.im_service_detail_cancle);
		add.setOnClickListener(this);

	}

	/**
	 * With an id, sets the busy state and asks ImNet for the service details. A network error
	 * shows a toast, clears the busy state and closes the screen, while a reply goes to
	 * ServiceDetailListener. Without an id the screen closes at once.
	 */
	private void getData() {
		if (id != null) {
			this.inBusy();
			ImNet.getServiceInformation(id, new ServiceDetailListener(
					this.getApplicationContext()), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					Toast.makeText(getApplication(), R.string.refresh_fail,
							Toast.LENGTH_SHORT).show();

					outBusy();
					ServiceDetailActivity.this.finish();
				}
			});
		} else {
			this.finish();
		}
	}

	/**
	 * Maps the nested user detail of a ServiceDetail reply onto the text views; outBusy in
	 * onResponseFinally pairs with the inBusy in getData on the reply path.
	 */
	class ServiceDetailListener extends ImuResponse<ServiceDetail> {

		public ServiceDetailListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(ServiceDetail response) {
			name.setText(response.getUserDetail().getNickName());
			longName.setText(response.getUserDetail().getTruename());
			phone.setText(response.getUserDetail().getPhone());
			address.setText(response.getUserDetail().getSpAddress());
			mail.setText(response.getUserDetail().getEmail());
			web.setText(response.getUserDetail().getSpUrl());
			content.setText(response.getUserDetail().getSpDesc());
			// A null avatar skips getUserHeadPic entirely, so the view keeps whatever the layout
			// gives it; otherwise the path is prefixed by NetImg.addDomain before loading.
			if (response.getUserDetail().getAvatar()!=null)
			getUserHeadPic(NetImg.addDomain(response.getUserDetail()
					.getAvatar()));
		}

		@Override
		public void onImuResponseFail(ServiceDetail response) {
			Toast.makeText(ServiceDetailActivity.this.getApplicationContext(),
					response.info, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
			ServiceDetailActivity.this.outBusy();
		}

	}

	/**
	 * A non-empty URL is loaded through a Volley ImageLoader built on the shared request queue,
	 * with MediaCacheUtil as its image cache, after shape 2 is applied to the view. A null or
	 * empty URL shows the default avatar drawable instead.
	 */
	private void getUserHeadPic(String headurl) {

		if (headurl != null && !headurl.equals("")) {

			System.out.println(headurl);
			Log.e("com.bravinix.headurl", headurl);

			RequestQueue mQueue = RequestManager.getRequestQueue();
			avatar.setShape(2);
			avatar.setImageUrl(headurl, new ImageLoader(mQueue,
					MediaCacheUtil.getInstance(getApplicationContext())));

		} else {
			avatar.setImageResource(R.drawable.im_avatar_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_service_detail_msg:
			Intent intent = new Intent(ServiceDetailActivity.this,
					ServiceContentsActivity.class);
			// Throws NumberFormatException if the id is not a valid long.
			intent.putExtra("friendId", Long.parseLong(id));
			// The shown nickname is preferred as friendName and the long name is the fallback;
			// when neither check passes, the extra is not added.
			if (this.name.getText() != null && !this.name.getText().equals("")) {
				intent.putExtra("friendName", this.name.getText());
			} else if (this.longName.getText() != null
					&& !this.longName.getText().equals("")) {
				intent.putExtra("friendName", this.longName.getText());
			}
			startActivity(intent);
			break;
		case R.id.im_service_detail_add:
			inBusy();
			// The follow request passes the id and the fixed arguments shown. On error only the
			// busy state is cleared and a toast shown, so the add button stays visible.
			ImNet.requestAddService(id, 3, "", "", new AddFriendListener(), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					outBusy();
					Toast.makeText(getApplication(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
/**
 * Handles a delivered follow reply; the response string is not read, any delivery shows the
 * success toast.
 */
private class AddFriendListener implements Response.Listener<String>{
		

		@Override
		public void onResponse(String response) {
			Toast.makeText(ServiceDetailActivity.this, "成功关注", Toast.LENGTH_SHORT)
			.show();
			// Swaps the follow button for the cancel button so the screen shows the followed
			// state, then clears the busy state set in onClick.
			add.setVisibility(View.GONE);
			cancle.setVisibility(View.VISIBLE);
			outBusy();
		}
		
	}

}

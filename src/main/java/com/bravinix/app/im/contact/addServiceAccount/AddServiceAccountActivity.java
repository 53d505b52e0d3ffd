/*
 * Shows service accounts in a grid and opens a service's detail screen when one is tapped.
 * onCreate sets up the grid, sends the service-list request and shows the busy state. The listener
 * stores the returned list in sps and binds it through AddServiceAccountAdapter; the success and
 * error paths both clear the busy state. The click handler indexes sps by grid position, and this
 * lines up because the adapter is built on that same list.
 */
package com.bravinix.app.im.contact.addServiceAccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.model.ServiceList;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.serviceAccounts.ServiceDetailActivity;
import com.bravinix.app.net.ImuResponse;

import java.util.List;

/**
 * 添加服务号
 */
public class AddServiceAccountActivity extends ReturnActivity {
	private GridView gridView;

	private List<ServiceList.Sp> sps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bravinix.app.activity.R.layout.im_gridlayout);
		setTitle("服务号");

		initView();

		ImNet.requestServiceList(new RequestServiceListListener(this), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				outBusy();
			}
		});
		// Busy is shown after the request is queued. A failed request only clears it, which leaves
		// the grid empty.
		inBusy();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.im_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(AddServiceAccountActivity.this,ServiceDetailActivity.class);
				// The detail screen takes the id as a string under the key userId, so the id is
				// turned into a string by concatenating it onto "".
				i.putExtra("userId", "" + sps.get(position).getSpId());
				startActivity(i);
			}
		});
	}

	private class RequestServiceListListener extends ImuResponse<ServiceList> {
		Context context;

		private RequestServiceListListener(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void onImuResponseSuccess(ServiceList result) {
		}

		@Override
		public void onImuResponseFail(ServiceList result) {
		}

		@Override
		public void onResponse(ServiceList result) {
			System.out.println("onResponse:" + result);
			if (result != null) {
				sps = result.getSp();
				// A null list leaves the grid without an adapter, so nothing shows.
				if (sps != null) gridView.setAdapter(new AddServiceAccountAdapter(AddServiceAccountActivity.this, sps));
			}
			outBusy();
		}
		
		@Override
		public void onResponseFinally(){
		}
	}
}

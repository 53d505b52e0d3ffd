/*
 * Shows the goods passed in the extras with a unit price and a total. On submit it creates the
 * order on the server and then opens the payment dialog. A successful creation stores the order id
 * and relabels the button 去支付, so later clicks only reopen the payment dialog. A failed or errored
 * creation leaves orderId null, so the next click creates the order again.
 */
package com.bravinix.app.activity.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.dialog.PayDialog;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.TradeNetRequest;
import com.bravinix.app.parser.UserOrderParser;
import com.bravinix.app.utils.trade.PayFactory;

/**
 * 确认订单页面：显示商品信息，提交后在服务器创建订单，再弹出支付对话框。
 * 需要的extras：spId(String)、title、note、count(int)、price(long，单位：分)、attr。
 */
public class OrderActivity extends ReturnActivity implements View.OnClickListener {

	private String spId, title, note, attr;
	private int count;
	private long price;

	// 已创建的订单号；创建之后再点提交只重新支付，不重复下单
	private String orderId;

	private TextView submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_order);
		setTitle("确认订单");

		spId = getIntent().getStringExtra("spId");
		title = getIntent().getStringExtra("title");
		note = getIntent().getStringExtra("note");
		// Missing extras fall back to one item and a price of zero, and missing string extras are
		// null.
		count = getIntent().getIntExtra("count", 1);
		price = getIntent().getLongExtra("price", 0);
		attr = getIntent().getStringExtra("attr");

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.trade_order_title)).setText(title);
		((TextView) findViewById(R.id.trade_order_note)).setText(note);
		((TextView) findViewById(R.id.trade_order_attr)).setText(attr);
		((TextView) findViewById(R.id.trade_order_count)).setText("数量：" + count);
		((TextView) findViewById(R.id.trade_order_price)).setText("单价：￥" + PayFactory.cashLong2String(price));
		((TextView) findViewById(R.id.trade_order_total)).setText("合计：￥" + PayFactory.cashLong2String(price * count));
		submit = (TextView) findViewById(R.id.trade_order_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.trade_order_submit) {
			// orderId is set only by a successful creation, so this branch stops a second order
			// being made from the same page.
			if (orderId != null) {
				pay();
			} else {
				createOrder();
			}
		}
	}

	/**
	 * 在服务器创建订单
	 */
	private void createOrder() {
		inBusy();
		TradeNetRequest.addOrder(spId, title, note, count, price, attr,
				new OrderAddListener(getApplicationContext()),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error ends the busy state here and keeps orderId null, so
						// pressing submit again retries the creation.
						error.printStackTrace();
						outBusy();
						Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 支付已创建的订单
	 */
	private void pay() {
		new PayDialog(this, orderId, new PayDialog.ResultAction() {
			@Override
			public void success() {
				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void fail(int failCode, String failInfo) {
				// Codes -2 (order id error) and -3 (network error) get fixed messages, and any
				// other code shows the text the dialog passed in.
				switch (failCode) {
				case -2:
					Toast.makeText(getApplicationContext(), "订单Id错误", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), failInfo, Toast.LENGTH_SHORT).show();
					break;
				}
			}

			@Override
			public void cancel() {
				// Cancelling keeps the page open with orderId still set, so submit reopens the
				// dialog for the same order.
				Toast.makeText(getApplicationContext(), "订单未支付，可在“订单”中继续支付", Toast.LENGTH_SHORT).show();
			}
		}).show();
	}

	class OrderAddListener extends ImuResponse<UserOrderParser> {

		public OrderAddListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(UserOrderParser order) {
			// The id is stored before pay() so that later clicks on submit skip creation.
			orderId = order.id;
			submit.setText("去支付");
			pay();
		}

		@Override
		public void onImuResponseFail(UserOrderParser order) {
			// A rejected creation shows the server's info and leaves orderId unset.
			Toast.makeText(getApplicationContext(), order.info, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
			// Ends the busy state begun in createOrder.
			outBusy();
		}
	}
}

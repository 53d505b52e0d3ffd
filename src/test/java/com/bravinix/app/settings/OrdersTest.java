/*
 * Exercises the order list: the first page, a pull-down refresh, loading the last page, and paying
 * through PayDialog. The result of PayDialog can be forced with setResultForTest. Adapter counts
 * include two extra rows, the pull-down header at position 0 and the load-more footer at the end.
 * So eight orders read as 10 and ten orders as 12.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherOrder;
import com.bravinix.app.dialog.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the orders, page by page; paying an unpaid one through the billing stand-in leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/**
	 * Setting null, null clears the result forced in
	 * aPaymentTheBillingServiceAcceptsMarksTheOrderPaid, so it does not carry into the next test.
	 */
	@After
	public void billing() {
		PayDialog.setResultForTest(null, null);
	}

	/** The row view at list position p (row 0 is the pull-down header). */
	static View row(ListView lv, int p) {
		// Builds the row from the adapter without a recycled view. It therefore reflects the
		// adapter's data even for rows that are not on screen.
		return lv.getAdapter().getView(p, null, lv);
	}

	static String rowText(ListView lv, int p, int id) {
		return ((TextView) row(lv, p).findViewById(id)).getText().toString();
	}

	@Test
	public void ordersPageByPageAndAnUnpaidOrderStaysUnpaid() {
		AppHost host = Me.login("zhangsan");
		Activity orders = Me.tap(host, R.id.rel_order, OtherOrder.class);
		ListView lv = orders.findViewById(R.id.other_order_listview);
		ListAdapter a = lv.getAdapter();
		// Orders come newest first: position 1 holds 2014000010, and after the last page position
		// 10 holds 2014000001.
		host.settleUntil(5000, () -> a.getCount() == 8 + 2);
		assertEquals("2014000010", rowText(lv, 1, R.id.other_order_detail_list_meta_id));
		assertEquals("2014000009", rowText(lv, 2, R.id.other_order_detail_list_meta_id));
		assertEquals("未支付", rowText(lv, 2, R.id.other_order_detail_list_meta_status));
		// Amounts appear either in yuan with a ￥ prefix or with a U suffix, depending on the
		// order.
		assertEquals("1800U", rowText(lv, 2, R.id.other_order_detail_list_meta_money));
		assertEquals("￥19", rowText(lv, 1, R.id.other_order_detail_list_meta_money));
		assertEquals("已取消", rowText(lv, 3, R.id.other_order_detail_list_meta_status));
		assertEquals("交易成功", rowText(lv, 1, R.id.other_order_detail_list_meta_status));
		host.screenshot("settings-orders");
		// a quick pull-down loads page 1 again
		host.drag(lv, 0, 300);
		host.settleUntil(5000, () -> a.getCount() == 8 + 2
				&& AppHost.views(row(lv, 0), TextView.class).stream().noneMatch(t -> "正在刷新...".contentEquals(t.getText())));
		assertEquals("2014000010", rowText(lv, 1, R.id.other_order_detail_list_meta_id));

		// 上拉加载更多: the last page holds the two oldest orders
		((ViewGroup) row(lv, a.getCount() - 1)).getChildAt(0).performClick();
		host.settleUntil(5000, () -> a.getCount() == 10 + 2);
		assertEquals("2014000001", rowText(lv, 10, R.id.other_order_detail_list_meta_id));

		// pay order 2014000009: the billing stand-in answers unpaid
		lv.performItemClick(row(lv, 2), 2, a.getItemId(2));
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("订单号：2014000009", ((TextView) pay.findViewById(R.id.pay_dialog_order_id)).getText().toString());
		assertEquals("暂不支持在线支付，订单未支付", Me.toastAfter(host, pay.findViewById(R.id.pay_dialog_confirm)));
		// The status is still 未支付 in this list and again after the screen is reopened, so the
		// failed payment was not stored as paid.
		assertEquals("未支付", rowText(lv, 2, R.id.other_order_detail_list_meta_status));
		host.back();
		Activity again = Me.tap(host, R.id.rel_order, OtherOrder.class);
		ListView lv2 = again.findViewById(R.id.other_order_listview);
		host.settleUntil(5000, () -> lv2.getAdapter().getCount() == 8 + 2);
		assertEquals("未支付", rowText(lv2, 2, R.id.other_order_detail_list_meta_status));
	}

	@Test
	public void noOrdersShowsTheEmptyPage() {
		// lisi has no orders, so the empty-page text in page_tv1 is shown instead of rows.
		AppHost host = Me.login("lisi");
		Activity orders = Me.tap(host, R.id.rel_order, OtherOrder.class);
		host.settleUntil(5000, () -> "你暂时没有订单".equals(Me.text(orders, R.id.page_tv1)));
		assertEquals("你暂时没有订单", Me.text(orders, R.id.page_tv1));
	}

	@Test
	public void aPaymentTheBillingServiceAcceptsMarksTheOrderPaid() {
		// Forces result 1 before login. Confirming then turns row 2 into 交易成功, which is checked
		// right after the click without waiting.
		PayDialog.setResultForTest(1, null);
		AppHost host = Me.login("zhangsan");
		Activity orders = Me.tap(host, R.id.rel_order, OtherOrder.class);
		ListView lv = orders.findViewById(R.id.other_order_listview);
		host.settleUntil(5000, () -> lv.getAdapter().getCount() == 8 + 2);
		lv.performItemClick(row(lv, 2), 2, lv.getAdapter().getItemId(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_confirm).performClick();
		assertEquals("交易成功", rowText(lv, 2, R.id.other_order_detail_list_meta_status));
	}
}

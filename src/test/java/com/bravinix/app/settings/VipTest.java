/*
 * Buys a VIP package and follows it into the order list. Position 3 of the package list opens the
 * detail of 校园一送一套餐3. Its buy button opens OrderActivity, and submitting shows PayDialog, whose
 * confirm reports the payment as unsupported. The order list then shows the new order first, with
 * the same id and title, status 未支付, and the detail's price.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherOrder;
import com.bravinix.app.activity.setting.OtherVIP;
import com.bravinix.app.activity.setting.OtherVIPDetail;
import com.bravinix.app.activity.trade.OrderActivity;
import com.bravinix.app.dialog.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the VIP packages (the VIP icon of the profile), a package's detail, buying it makes an unpaid order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void buyingAPackageMakesAnUnpaidOrder() {
		AppHost host = Me.login("zhangsan");
		Activity vip = Me.tap(host, R.id.other_img_vip, OtherVIP.class);
		ListView lv = vip.findViewById(R.id.other_order_listview);
		// Twelve packages remain after subtracting header views. Adapter position 3 is the package
		// titled 校园一送一套餐3.
		assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		host.screenshot("settings-vip");
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, lv.getAdapter().getItemId(3));
		Activity detail = host.settleUntil(3000, () -> host.top() instanceof OtherVIPDetail);
		assertEquals("校园一送一套餐3", Me.text(detail, R.id.other_vip_detail_title));
		String price = Me.text(detail, R.id.other_vip_detail_price);

		Activity order = Me.tap(host, R.id.other_vip_detail_buy, OrderActivity.class);
		assertEquals("校园一送一套餐3", Me.text(order, R.id.trade_order_title));
		order.findViewById(R.id.trade_order_submit).performClick();
		host.settleUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		Dialog pay = ShadowDialog.getLatestDialog();
		// substring(4) drops the four-character prefix 订单号：, leaving the bare order id that is
		// later compared with the list.
		String id = ((TextView) pay.findViewById(R.id.pay_dialog_order_id)).getText().toString().substring(4);
		assertEquals("暂不支持在线支付，订单未支付", Me.toastAfter(host, pay.findViewById(R.id.pay_dialog_confirm)));
		// After the unsupported-payment toast, the order screen is still on top, so the failed
		// payment does not close it.
		assertSame(order, host.top());
		host.back(); // the detail closed itself: back to the packages, then to the profile
		host.back();

		Activity orders = Me.tap(host, R.id.rel_order, OtherOrder.class);
		ListView ol = orders.findViewById(R.id.other_order_listview);
		host.settleUntil(5000, () -> ol.getAdapter().getCount() > 2);
		assertEquals(id, OrdersTest.rowText(ol, 1, R.id.other_order_detail_list_meta_id));
		assertEquals("校园一送一套餐3", OrdersTest.rowText(ol, 1, R.id.other_order_detail_list_meta_ordertitle));
		assertEquals("未支付", OrdersTest.rowText(ol, 1, R.id.other_order_detail_list_meta_status));
		// The detail price may carry a plus sign. With it removed and ￥ in front, it must match
		// the order's money cell.
		assertEquals("￥" + price.replace("+", ""), OrdersTest.rowText(ol, 1, R.id.other_order_detail_list_meta_money));
	}
}

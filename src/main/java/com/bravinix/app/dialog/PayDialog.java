/*
 * Plain stand-in for the payment (billing) service. No payment channel is connected, so paying an
 * order always leaves it unpaid: "确认支付" answers fail(-1, ...) (fail(-2, ...) for an empty order
 * id) and "取消" or the back key answers cancel().
 * Only a test may make it answer otherwise, through the static setter setResultForTest(...); the
 * app itself never calls that setter.
 */
package com.bravinix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bravinix.app.activity.R;

/**
 * 订单支付对话框：显示订单号，确认后向支付服务请求支付，并把结果回调给ResultAction。
 */
public class PayDialog extends Dialog {

	/**
	 * 支付结果回调
	 */
	public interface ResultAction {
		void success();

		/**
		 * @param code -1 支付失败（info为原因），-2 订单Id错误，-3 网络异常
		 */
		void fail(int code, String info);

		void cancel();
	}

	/** Test-only answer: 1 success, 0 cancel, a negative value fail(code, info); null = stand-in answer. */
	private static Integer testCode;
	private static String testInfo;

	/**
	 * For tests only: makes every PayDialog answer "确认支付" with the given result
	 * (1 success, 0 cancel, negative fail(code, info)); null restores the unpaid answer.
	 */
	public static void setResultForTest(Integer code, String info) {
		testCode = code;
		testInfo = info;
	}

	private final String orderId;
	private final ResultAction action;
	private boolean answered = false;

	public PayDialog(Context context, String orderId, ResultAction action) {
		super(context, R.style.MyDialog);
		this.orderId = orderId;
		this.action = action;
		setContentView(R.layout.dialog_pay);
		getWindow().getAttributes().dimAmount = 0.3f;

		((TextView) findViewById(R.id.pay_dialog_order_id)).setText("订单号：" + (orderId == null ? "" : orderId));
		findViewById(R.id.pay_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		findViewById(R.id.pay_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerCancel();
				dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answerCancel();
			}
		});
	}

	private void pay() {
		dismiss();
		if (answered) {
			return;
		}
		answered = true;
		if (orderId == null || orderId.trim().length() == 0) {
			action.fail(-2, "订单Id错误");
			return;
		}
		if (testCode == null) {
			action.fail(-1, "暂不支持在线支付，订单未支付");
		} else if (testCode == 1) {
			action.success();
		} else if (testCode == 0) {
			action.cancel();
		} else {
			action.fail(testCode, testInfo);
		}
	}

	private void answerCancel() {
		if (!answered) {
			answered = true;
			action.cancel();
		}
	}
}

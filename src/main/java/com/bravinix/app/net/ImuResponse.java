/*
 * Routes each parsed Volley response by its code field: a null response is logged and goes only to
 * onResponseFinally, code 1 goes to onImuResponseSuccess, and any other code goes to
 * onImuResponseFail. Each non-null case then calls onResponseFinally. Subclasses supply all three
 * callbacks.
 */
package com.bravinix.app.net;

import android.content.Context;

import com.android.volley.Response;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.ImuLog;

public abstract class ImuResponse<T extends SuperParser> implements
		Response.Listener<T> {
	private Context context;

	static final int NOT_LOGIN = -1;
	static final String NOT_LOGIN_INFO = "未登录";
	static final int SIGN_ERROR = -2;
	static final String SIGN_ERROR_INFO = "签名错误";
	static final int SP_ERROR = -3;
	static final String SP_ERROR_INFO = "SP错误";

	static final int USER_NOT_EXITS = -4;
	static  String USER_NOT_EXITS_INFO = "用户不存在";

	static final int SYSTEM_ERROR = -5;
	static  String SYSTEM_ERROR_INFO = "网络繁忙";

	public ImuResponse(Context context) {
		this.context = context;
	}

	@Override
	public void onResponse(T t) {
		try {
		if(t==null){
			//null当代错误算
			ImuLog.e("ImuResponse: ", "数据格式错误");
			onResponseFinally();
			return;
		}
		if (t.code== 1) {
			onImuResponseSuccess(t);
		} else {
			onImuResponseFail(t);
		}
			onResponseFinally();
		} catch (ClassCastException e) {
			ImuLog.e("ImuResponseClassCastException: ", e.toString());
		}
	}

	public abstract void onImuResponseFail(T t);

	public abstract void onImuResponseSuccess(T t);

	public abstract void onResponseFinally();

}

/*
 * Shows the signed-in user's profile (name, account number, avatar, coin balance) and sends taps
 * on its rows to other screens. The host drives it through onStatusChange: on becoming VISIBLE,
 * init binds views and listeners, then refreshUI reads cached values from the "user_info"
 * preferences and starts the avatar and balance loads. onResume also calls refreshUI, which does
 * nothing until init has run and Service reports a login. The balance listener sets
 * payAccountStatus and payAccountTips, and the settings screen receives both. Logging out resets
 * this screen, refreshes the main activity, then wipes caches and stored login data on a
 * background thread.
 */
package com.bravinix.app.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.multiplePics.MsgAddActivity;
import com.bravinix.app.activity.other.ImuFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImCache;
import com.bravinix.app.net.Cookies;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.TradeNetRequest;
import com.bravinix.app.parser.AccountParser;
import com.bravinix.app.parser.OtherPersonalData_UserHeadParser;
import com.bravinix.app.types.Action;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ImuLog;
import com.bravinix.app.utils.ParamsManager;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.imuuploadimage.MyHead;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人中心的Fragment
 */
public class ProfileFragment extends ImuFragment implements
		View.OnClickListener {

	/* 顶层View */
	private View rootView;

	/**
	 * Taken in onCreateView and used later to inflate the dialog layouts for the enlarged avatar
	 * and the pay-account prompt.
	 */
	private LayoutInflater layoutInflater;

	/* RelativeLayout
	 * 二维码、
	 * 订单、
	 * 个人资料、
	 * 设置
     */
	private RelativeLayout mrel_MyQR, mrel_order,
			mrel_personal_data, mrel_settings;
    /**
     * Coin row; tapping it only shows a toast.
     */
    private LinearLayout mrel_U;

	/* 图像、昵称、学号 */
	private MyNetworkImageView mimg_head;
    private TextView mtxt_name, mtxt_accountNum;
	/**
	 * Avatar path as stored in preferences; NetImg.addDomain is applied before every load.
	 * GetUserAvatar can also overwrite it from its background thread.
	 */
	private String headurl;

	/* 初始化标志 */
	private boolean initFlag = false;

	private ImageView vipImg;
	private Button btn_login_off;
	public static final String Title = "我的";
	public static final String TAG = ProfileFragment.class.getName();
	/**
	 * Static, so it is shared by every instance; while true, getUserHeadPic skips the network
	 * load. logout sets it back to false.
	 */
	public static boolean isHeadImgGotten = false;

	private Intent MessageBackGroundListenIntent;
	/**
	 * Kept as fields so the anonymous click listeners can dismiss the dialog they belong to.
	 */
	private Dialog imgDialog;
	private Dialog payAccountRegisterDialog;

    // 用户信息持久化助手
	private PreferencesHelper userPreferencesHelper;
    /* 用户名、账号 */
	private String accountName, accountId;

	/* 获取头像接口的签名参数 */
	private String timestamp, sign, appId, userId, version, appSecret;

	/**
	 * Hidden once the balance request succeeds or fails with code 3; it stays visible on any other
	 * outcome.
	 */
	private ProgressBar progressBar;
	private TextView uTotal;

	/**
	 * -1 until a balance response arrives, 1 after success, 0 after a code 3 failure or a logout;
	 * forwarded to the settings screen.
	 */
	private int payAccountStatus = -1;      // 支付账号状态
	private String payAccountTips = "" ;   // 支付账号提示语句
	/**
	 * Cleared on every switch to VISIBLE, so the pay-account dialog appears at most once per visit
	 * unless a caller passes type 1.
	 */
	private boolean showedPayAccountRegisterDialog = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.other_serve_n,
				container, false);
		layoutInflater = getLayoutInflater(savedInstanceState);
		return rootView;
	}

	@Override
	protected void onStatusChange(Status fromStatus, Status toStatus) {

		// Views are bound here rather than in onCreateView, so init runs again (rebinding views
		// and listeners) each time the fragment becomes visible.
		if (toStatus == Status.VISIBLE) {
			init();

			showedPayAccountRegisterDialog = false;

			refreshUI();
			// loadFinish is also called from the balance callbacks, so it can run more than once
			// per visit.
			loadFinish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes after returning from another screen; before the first VISIBLE the initFlag
		// check makes this a no-op.
		refreshUI();
	}

	private void init() {
		initFlag = true;
		initView(rootView);
	}

	/**
	 * 初始化View
	 *
	 * @param rootView
	 */
	private void initView(View rootView) {

		userPreferencesHelper = new PreferencesHelper(getActivity(), "user_info");

		mrel_settings = (RelativeLayout) rootView.findViewById(R.id.rel_settings);
		mrel_MyQR = (RelativeLayout) rootView.findViewById(R.id.rel_MyQR);
		mrel_personal_data = (RelativeLayout) rootView.findViewById(R.id.rel_personal_data);
		mrel_order = (RelativeLayout) rootView.findViewById(R.id.rel_order);
		mrel_U = (LinearLayout) rootView.findViewById(R.id.rel_U);

		mimg_head = (MyNetworkImageView) rootView.findViewById(R.id.img_head);
		vipImg = (ImageView)rootView.findViewById(R.id.other_img_vip);
		mtxt_name = (TextView) rootView.findViewById(R.id.other_txt_name);
		mtxt_accountNum = (TextView) rootView.findViewById(R.id.other_txt_accountNum);
		uTotal = (TextView) rootView.findViewById(R.id.U_total);
		btn_login_off = (Button) rootView.findViewById(R.id.img_login_off);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb);

		mrel_personal_data.setOnClickListener(this);
		mrel_order.setOnClickListener(this);
		mrel_U.setOnClickListener(this);
		mrel_MyQR.setOnClickListener(this);
		vipImg.setOnClickListener(this);
		mrel_settings.setOnClickListener(this);
		mimg_head.setOnClickListener(this);
		btn_login_off.setOnClickListener(this);

	}

	/**
	 * 刷新界面，不包括加载新消息后刷新消息角标
	 */
	private void refreshUI() {
		// Without both checks the fields could be unbound or hold data of a signed-out user; the
		// name and number keep their old text in that case.
		if (initFlag && Service.getInstance().isLanding()) {     // now activity is login
			// Missing preference keys yield an empty string, so the labels show blank rather than
			// null.
			accountName = userPreferencesHelper.getString("truename", "");
			accountId = userPreferencesHelper.getString("usernumber", "");
			headurl = userPreferencesHelper.getString("avatar", "");

			mtxt_name.setText(accountName);
			mtxt_accountNum.setText(accountId);

			// 刷新头像
			getUserHeadPic();
			// 刷新金额
			getUcoinAndCash();
		}
	}

	/**
	 * 处理按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		ImuLog.e("Profile", v.getId()+" : 2131165855");
		switch (v.getId()) {
			// 个人资料
			case R.id.rel_personal_data: {
				Intent opdn = new Intent(getActivity(), OtherPersonalData.class);
				startActivity(opdn);
				break;
			}
			// 用户头像
			case R.id.img_head: {
				imgDialog = new Dialog(getActivity(), R.style.MyDialog);
				View layout = layoutInflater.inflate(R.layout.activity_setting_magnify_headimg, null);
				MyNetworkImageView img = (MyNetworkImageView) layout.findViewById(R.id.activity_setting_magnify_headimg);
				img.setShape(0);
				img.setQuality(Integer.MAX_VALUE);
				img.setDefaultImageResId(R.drawable.im_avatar_default);
				img.setErrorImageResId(R.drawable.im_avatar_default);
				// Falls back to the headurl field when the "avatar" preference is absent.
				img.setImageUrl(NetImg.addDomain(userPreferencesHelper.getString("avatar", headurl)));
				imgDialog.setContentView(layout);
				Window window = imgDialog.getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.dimAmount = 0.5f; // 0.0f完全不暗，1f全暗
				// Tapping the enlarged image closes the dialog; no other close control is set up
				// here.
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgDialog.dismiss();
					}
				});
				imgDialog.show();
				break;
			}
			// vip
			case R.id.other_img_vip: {
				Intent rel_vip = new Intent(getActivity(), OtherVIP.class);
				startActivity(rel_vip);
				break;
			}
			// U币
			case R.id.rel_U: {
				Toast.makeText(getActivity(), R.string.undo, Toast.LENGTH_SHORT).show();
				break;
			}
			case R.id.rel_order: {
				Intent rel_order = new Intent(getActivity(), OtherOrder.class);
				startActivity(rel_order);
				break;
			}
			// 二维码
			case R.id.rel_MyQR: {

				Intent othermyqrcode = new Intent(getActivity(), OtherMyQRCode.class);
				// Every extra is read fresh from preferences rather than from the fields, so the
				// QR screen sees the latest stored values.
				othermyqrcode.putExtra("headurl", NetImg.addDomain(userPreferencesHelper.getString("avatar", "")));
				othermyqrcode.putExtra("name", userPreferencesHelper.getString("truename", ""));
				othermyqrcode.putExtra("line1String", "学号: " + userPreferencesHelper.getString("usernumber", ""));
				othermyqrcode.putExtra("line2String", "小木帐号: " + userPreferencesHelper.getString("id", ""));

				// The Action's fullString, with the user's id added as a parameter, is what the QR
				// screen receives as the content to encode.
				Action action = new Action(1002, 2004, "search");
				action.addParam("userId", userPreferencesHelper.getString("id", ""));

				othermyqrcode.putExtra("generateQRCodeUrl", action.fullString);
				othermyqrcode.putExtra("tips", "扫一扫上面的二维码，加我为好友！");

				// Stored sex "1" maps to male and "2" to female; any other value adds no gender
				// extra.
				if (userPreferencesHelper.getString("sex", "").equals("1")) {
					othermyqrcode.putExtra("genderString", "male");
				} else if (userPreferencesHelper.getString("sex", "").equals("2")) {
					othermyqrcode.putExtra("genderString", "female");
				}

				othermyqrcode.putExtra("headCommand", "circle");//圆形
				startActivity(othermyqrcode);

				break;
			}

			// 设置
			case R.id.rel_settings: {
				Intent settings = new Intent(getActivity(), OtherSetting.class);
				// Still -1 here if the balance response has not arrived yet.
				settings.putExtra("payAccountStatus", payAccountStatus);
				settings.putExtra("payAccountTips", payAccountTips);
				startActivity(settings);
				break;
			}

			case R.id.img_login_off: {

				cancellationDialog();
				break;
			}

			default:
				break;

		}
	}

	/**
	 * Collects paths of files ending in Extension under Path, descending into subdirectories only
	 * when IsIterative is true. A missing directory, or a path that is not a directory, makes
	 * listFiles return null, and the result is then an empty list.
	 */
	public ArrayList<String> getFiles(String Path, String Extension,
			boolean IsIterative) {
		ArrayList<String> result = new ArrayList<String>();

		File[] files = new File(Path).listFiles();
		if (files == null) {
			return result;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				// Suffix test: with Extension ".jpg" and path "/a/b.jpg", the last 4 characters
				// ".jpg" match, so the path is added.
				if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension)) {
					result.add(f.getPath());
				}

			} else if (IsIterative && f.isDirectory() && f.getPath().indexOf("/.") == -1) {
				result.addAll(getFiles(f.getPath(), Extension, IsIterative));
			}
		}
		return result;
	}

	private void cancellationDialog() {
		// Only the positive button logs out; the negative button's empty handler leaves the dialog
		// to its default dismissal.
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("你确定要注销吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}).create();
		dialog.show();
	}

	/*************************************************
	 * 获取用户头像
	 ************************************************/
	public void getUserHeadPic() {

		// A locally stored head image takes priority over the remote URL.
		if(MyHead.getInstance(getActivity().getApplicationContext()).hasHead()){
			mimg_head.setShape(2);
			mimg_head.setImageBitmap(MyHead.getInstance(getActivity().getApplicationContext()).load());
		} else {
			// A null or empty URL falls back to the default avatar drawable.
			if(headurl != null && !headurl.equals("")){
				if(!isHeadImgGotten){
					mimg_head.setDefaultImageResId(R.drawable.im_avatar_default);
					mimg_head.setShape(2);
					mimg_head.setQuality(Integer.MAX_VALUE);
					mimg_head.setImageUrl(NetImg.addDomain(headurl));
				}
			} else {
				mimg_head.setImageDrawable(getResources().getDrawable(R.drawable.im_avatar_default));
			}
		}
	}

	/***********************************
	 * 获取用户的金额
	 **********************************/
	private void getUcoinAndCash()
	{
		// On a network error the stack trace is printed and loading ends, leaving the previous
		// balance text and a visible progress bar.
		TradeNetRequest.getAccount(
				new accountListener(getActivity()),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						loadFinish();
					}
				});
	}

	private void showPayAccountRegisterDialog(String txt, int type) {

		// Shown once per visit; type 1 forces it again, creating a new dialog each time.
		if (!showedPayAccountRegisterDialog || type == 1) {
            showedPayAccountRegisterDialog = true;
            payAccountRegisterDialog = new Dialog(getActivity(), R.style.MyDialog);
            View layout = layoutInflater.inflate(R.layout.other_setting_pay_account_register_dialog, null);

            TextView registerTxt = (TextView) layout.findViewById(R.id.other_setting_pay_account_register_dialog_txt);
            TextView registerCancel = (TextView) layout.findViewById(R.id.other_setting_pay_account_register_dialog_cancel);
            TextView registerConfirm = (TextView) layout.findViewById(R.id.other_setting_pay_account_register_dialog_confirm);

            registerTxt.setText(txt);
            registerCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payAccountRegisterDialog.dismiss();
                }
            });

			// 支付账号注册
            registerConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PayAccountRegister.class);
                    startActivity(intent);
                    payAccountRegisterDialog.dismiss();
                }
            });

            payAccountRegisterDialog.setContentView(layout);
            Window window = payAccountRegisterDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.dimAmount = 0.3f; // 0.0f完全不暗，1f全暗
            payAccountRegisterDialog.show();
        }
    }

	/**
	 * Order matters: the login flag and on-screen balance are reset and the main activity redrawn
	 * before the static Logout wipes stored data.
	 */
	private void logout(){

		Service.getInstance().setLanding(false);

		isHeadImgGotten = false;
		uTotal.setText("0");
		payAccountStatus = 0;
		Toast.makeText(getActivity(), "注销成功！", Toast.LENGTH_SHORT).show();

		// 更新主界面
		((ImuMainActivity) getActivity()).showMsg(0);
		((ImuMainActivity) getActivity()).initView();
		((ImuMainActivity) getActivity()).notifyFragment();

		Logout(getActivity());
	}

	/*************************************************
	 * 退出登录
	 ************************************************/
	public static void Logout(final Context context) {

		// Cleared here too so callers that have no fragment can log out through this static method
		// alone.
		Service.getInstance().setLanding(false);
		// Clearing caches, cookies and preferences involves storage work, so it runs off the main
		// thread; the method returns before that work finishes.
		new Thread() {            // 开启子线程，清除缓存
			@Override
			public void run() {
				ImCache.release(context);
				Cookies.removeAll(); //移除持久保存的cookie

				// 清除持久化信息
				PreferencesHelper loginInfoHelper = new PreferencesHelper(context, "user_info");
				// user_info is emptied completely, while login_info loses only the three keys
				// below and keeps any other saved login entries.
				loginInfoHelper.clear();

				loginInfoHelper = new PreferencesHelper(context, "login_info");
				loginInfoHelper.remove("isSave");
				loginInfoHelper.remove("sid");
				loginInfoHelper.remove("userPassWord");
			}
		}.start();

	}

	/*************************************************
	 * 调用户信息接口获取用户头像的url地址
	 ************************************************/
	class GetUserAvatar extends AsyncTask<Integer, ProgressBar, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			timestamp =  ParamsManager.getTimestamp();
			sign = ParamsManager.getMd5sign(appId + timestamp + userId + version + appSecret);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.university.example"));
			// Asks for the avatar of the user identified by Service's currentUserPID.
			String re = iEasy.UserAvatar(sign, timestamp, Service.getInstance().currentUserPID);
			System.out.println("UserAvatar:" + re);
			OtherPersonalData_UserHeadParser avatarParser = new OtherPersonalData_UserHeadParser(re);
			int code = avatarParser.getCode();

			headurl = avatarParser.getAvatar();

			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Only code 1 triggers a redraw; even then a locally stored head image still wins over
			// the new URL.
			if (result == 1) {

				getUserHeadPic();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}


	/*************************************************
	 *初始化用户的金额
	 ************************************************/
	class accountListener extends ImuResponse<AccountParser>
	{
		public accountListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(AccountParser parser) {

			long coin = parser.coin.coin;
			// Caps the display: a coin count of 100001 shows "100000+", while exactly 100000 shows
			// "100000".
			if(coin > 100000) {
				uTotal.setText("100000+");
			}
			else{
				uTotal.setText(String.valueOf(coin));
			}
			progressBar.setVisibility(View.GONE);
			payAccountStatus = 1;
		}
		@Override
		public void onImuResponseFail(AccountParser accountParser) {
			// Only code 3 (treated as no pay account yet) is handled; any other failure leaves the
			// status, text and progress bar unchanged.
			if( accountParser.code == 3){
				payAccountStatus = 0;
				uTotal.setText("0");
				payAccountTips = accountParser.initCoin.desc;
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onResponseFinally() {
			// Runs after both success and failure, so the loading state always ends once a
			// response is handled.
			loadFinish();
		}

	}

}

/*
 * Collects a new payment password twice and registers a payment account with it. Spaces are
 * stripped from both fields while typing. Each field's hint is cleared on focus and restored when
 * focus leaves an empty field. The icon and the label both toggle plain-text display of both
 * fields through the shared showPassword flag. Confirm checks that the trimmed values match and
 * that both are at least six characters, then posts the password. PayAccountRegisterListener
 * toasts the outcome and finishes on success.
 */
package com.bravinix.app.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.net.ActivitySettingNetRequest;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.SuperParser;

public class PayAccountRegister extends ReturnActivity {

	// 组件
	private EditText newPw;
	private EditText repeatPw;
	private TextView confirm;
	private ImageView showPw;
	private TextView showPwTxt;
	// other
	private boolean showPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.other_setting_pay_account_register);
		setTitle("开通支付账户");
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		newPw = (EditText) findViewById(R.id.other_setting_pay_account_register_newpw);
		repeatPw = (EditText) findViewById(R.id.other_setting_pay_account_register_repeatpw);
		showPw = (ImageView) findViewById(R.id.other_setting_pay_account_register_showpw_iv);
		confirm = (TextView) findViewById(R.id.other_setting_pay_account_register_confirm);
		showPwTxt = (TextView) findViewById(R.id.other_setting_pay_account_register_showpw_txt);

	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		newPw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// 去掉输入中的空格
				if (s.toString().contains(" ")) {
					newPw.setText(s.toString().replaceAll(" ", ""));
				}
				// setText puts the cursor at the start. This runs on every change and moves the
				// cursor to the end, even after an edit in the middle.
				newPw.setSelection(newPw.getText().length()); // 重新设置光标  
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		newPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText temp = (EditText) v;

				// The hint is removed while focused and restored only if the field is left empty.
				if (hasFocus) {
					temp.setHint("");
				} else {
					if (temp.getText().length() == 0) {
						temp.setHint("请设置支付密码");
					}
				}
			}
		});

		repeatPw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 去掉输入中的空格
				if (s.toString().contains(" ")) {
					repeatPw.setText(s.toString().replaceAll(" ", ""));
				}
				repeatPw.setSelection(repeatPw.getText().length()); // 重新设置光标  

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		repeatPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText temp = (EditText) v;
				if (hasFocus) {
					temp.setHint("");
				} else {// 失去焦点
					if (temp.getText().length() == 0) {
						temp.setHint("请再次填写支付密码");
					}
				}
			}
		});

		//添加显示密码OnClick事件
		showPw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both fields switch together between visible and hidden password input, and the
				// icon background follows. The flip expression is a plain negation.
				if (!showPassword) {
					showPw.setBackgroundResource(R.drawable.showpwtrue);
					// The visible variation is set with TYPE_CLASS_TEXT, as the hide branch
					// restores class plus password.
					newPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					repeatPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPassword = showPassword ? false : true;
				} else {
					showPw.setBackgroundResource(R.drawable.showpwfalse);
					newPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					repeatPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					showPassword = showPassword ? false : true;
				}
			}
		});
		
		//添加显示密码OnClick事件
		showPwTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (!showPassword) {
					showPw.setBackgroundResource(R.drawable.showpwtrue);
					newPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					repeatPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPassword = showPassword ? false : true;
				} else {
					showPw.setBackgroundResource(R.drawable.showpwfalse);
					newPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					repeatPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					showPassword = showPassword ? false : true;
				}
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A mismatch returns before the length check, so unequal entries of any length get
				// the mismatch toast.
				if (!newPw.getText().toString().trim().equals(repeatPw.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Lengths are taken from the raw text. Once the trimmed values match, both fields
				// normally have the same length, so "12345" in both gives the length toast.
				if (newPw.getText().length() >= 6 && repeatPw.getText().length() >= 6) {
					// Only the trimmed first field is sent. Server replies go to
					// PayAccountRegisterListener, and network failures go to the ErrorListener
					// below.
					ActivitySettingNetRequest.postOtherPersonalRegisterPayAccount(
							String.valueOf(newPw.getText()).trim(),
							new PayAccountRegisterListener(getApplicationContext()),
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									Toast.makeText(getApplication(), "密码更改失败,请检查网络设置",
											Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					Toast.makeText(getApplicationContext(), "密码长度最少为6位!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * ImuResponse handler for the register request, which calls the success or failure callback.
	 * Failure shows the server's info text in a long toast.
	 */
	class PayAccountRegisterListener extends ImuResponse<SuperParser> {

		public PayAccountRegisterListener(Context mContext) {
			super(mContext);
		}

		@Override
		public void onImuResponseSuccess(SuperParser response) {
			Toast.makeText(getApplication(), "成功开通支付账户", Toast.LENGTH_SHORT).show();
			// Closes the form once the account has been opened.
			finish();
		}

		@Override
		public void onImuResponseFail(SuperParser response) {
			Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {

		}

	}
}

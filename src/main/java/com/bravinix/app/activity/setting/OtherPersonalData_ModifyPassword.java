/*
 * Lets the signed-in user change their password. init reads the stored username and session id and
 * wires three controls; a tap on save re-reads the three edit boxes, and senseNull checks them and
 * shows a toast for the first rule broken. Only when senseNull returns true does a ChangePassword
 * task run. The task shows the progress bar, encrypts both passwords with DESEncrypt under
 * PASSWORD_CRYPT_KEY, signs the request with a fresh timestamp and an MD5 sign, sends it through
 * IEasy.Modify and parses the reply into a result code, which onPostExecute turns into a toast
 * after hiding the progress bar.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.dao.PreferencesHelper;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.OtherPersonalData_ModifyUserDataParser;
import com.bravinix.app.utils.DESEncrypt;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;

public class OtherPersonalData_ModifyPassword extends Activity implements  View.OnClickListener{
	/**
	 * Trimmed edit-box text, overwritten from the boxes on every save tap before senseNull reads
	 * it.
	 */
	private String old_password,new_password,enter_new_password;
    private PreferencesHelper preferencesHelper;
    private String token,userName;
	/**
	 * 编辑框，用于用户输入旧密码，新密码，再次输入新密码
	 */
	private EditText medt_old_password,medt_new_password,medt_enter_new_password;
	/**
	 * 文本，用于显示“密码修改”的标题
	 */
	private TextView mtxt_title;
	/**
	 * 返回键和保存键，返回键点击后结束当前界面，返回上一层界面
	 */
	private ImageView mimg_back,mimg_save;
	/**
	 * 进度条，网络请求进行时显示
	 */
	private ProgressBar pro_personal_Data_change;
    //----------用于接口请求的变量-------------------------
    private String appKey="APP_KEY";
    /**
     * appKey, timestamp, ver, SECRET and uid are joined in that order and hashed into sign;
     * timestamp and sign are rewritten by each request.
     */
    private String ver="1";
    private String SECRET="SECRET";
    private String uid="1";
    private String timestamp="";
    private String sign="";

	/**
	 * OtherPersonalData modiffy页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_personal_data_modify_password);
		init();

	}

	/**
	 * 初始化，获得修改密码页面上面各个控件
	 */
	private void init() {
	    //---------初始化页面---------
	    preferencesHelper = new PreferencesHelper(getApplicationContext(), "user_info");
	    // Null when the "user_info" preferences hold no username; it is passed to Modify
	    // unchanged.
	    userName= preferencesHelper.getString("username", null);
	    token=Service.getInstance().getSid();

		pro_personal_Data_change=(ProgressBar)findViewById(R.id.add_emoji);
		pro_personal_Data_change.setVisibility(View.GONE);

		mimg_back=(ImageView)findViewById(R.id.item_grida_image);
		mimg_save=(ImageView)findViewById(R.id.photo_relativeLayout);
		mtxt_title=(TextView)findViewById(R.id.viewpager);
		
		medt_old_password=(EditText)findViewById(R.id.photo_bt_del);
		medt_new_password=(EditText)findViewById(R.id.sv);
		medt_enter_new_password=(EditText)findViewById(R.id.mategroups_selectimg_edit_lin);
	    
		// onClick reads the boxes again before any check, so these first values never reach
		// validation or the request.
		old_password=medt_old_password.getText().toString().trim();
		new_password=medt_new_password.getText().toString().trim();
		enter_new_password=medt_enter_new_password.getText().toString().trim();
		
		mimg_back.setOnClickListener(this);
		mimg_save.setOnClickListener(this);
		// A tap on the title also finishes the screen, the same as the back image.
		mtxt_title.setOnClickListener(this);
		
	}
	
	/**
	 * 点击事件：返回键和标题退入上一层界面，保存键提交密码修改
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击“返回”键，结束当前界面，退入上一层界面
		case R.id.item_grida_image:
			finish();
			break;
		//点击“密码修改”中间标题，结束当前界面，退入上一层界面
		case R.id.viewpager:
			finish();
			break;
		//点击“☑”键，将新旧密码传给网络请求，修改用户密码
		case R.id.photo_relativeLayout:
			// Re-read here because the user types after init has run.
			old_password=medt_old_password.getText().toString().trim();
			new_password=medt_new_password.getText().toString().trim();
			enter_new_password=medt_enter_new_password.getText().toString().trim();
			// Each tap that passes validation starts a new task; a failed check starts none.
			if (senseNull())
			new ChangePassword().execute();
			break;
		default:
			break;
		}	
	}
	/**
	 * 判断是否向网络请求数据
	 * @return:是否能向网络请求数据，true表示能，false表示否
	 */
	public boolean senseNull(){
		boolean senseNull=false;
		// Checks run in order: any empty box, then a new password under six characters, then a new
		// password that differs from the confirmation. For example, "abc12" is five characters
		// long, so it stops at the second check.
		if(0==old_password.length()||0==new_password.length()||0==enter_new_password.length()){
			Toast.makeText(this, "不能有一个或一个以上的编辑框为空！" , Toast.LENGTH_SHORT).show();
	        return senseNull;			  
		}
		else if(new_password.length()<6){
			  Toast.makeText(this, "格式错误!密码长度不能少于六位数！" , Toast.LENGTH_SHORT).show();
	          return senseNull;
		}
		else if(!new_password.equals(enter_new_password)){
	          Toast.makeText(this, "新旧密码不相同！请核对后重试！" , Toast.LENGTH_SHORT).show();
	          return senseNull;
		}
		else
			return true;
	}
	/**
	 * The Integer parameters are unused; the Integer result is the code parsed from the server
	 * reply.
	 */
	class ChangePassword extends AsyncTask<Integer, ProgressBar, Integer>{
		/**
		 * Copied when the task is built on the UI thread, so later edits to the activity fields do
		 * not change what this task sends.
		 */
		private final String oldPwd = old_password, newPwd = new_password;
		@Override
		protected void onPreExecute() {
			pro_personal_Data_change.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
	        
      	        String encOld= DESEncrypt.encrypt(oldPwd,PASSWORD_CRYPT_KEY);
      	        String encNew= DESEncrypt.encrypt(newPwd,PASSWORD_CRYPT_KEY);
		        // Timestamp and sign are made on the background thread just before the call and
		        // stored in the activity fields.
		        timestamp=ParamsManager.getTimestamp();
		        sign=ParamsManager.getMd5sign(appKey+timestamp+ver+SECRET+uid);
		        IEasy iEasy=new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
		        String re=iEasy.Modify(sign, timestamp,userName, token,encOld, encNew);
		        OtherPersonalData_ModifyUserDataParser modifyParser=new OtherPersonalData_ModifyUserDataParser(re);
				Integer count=modifyParser.getCode();
		        return count;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Code 1 means success, -2 means a wrong old password, and -1 or any other code means
			// failure; each branch hides the progress bar first.
			if(result==1){
				pro_personal_Data_change.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_ModifyPassword.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
			}
			else if(result==-1){
				pro_personal_Data_change.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_ModifyPassword.this, "修改密码失败！", Toast.LENGTH_SHORT).show();
			}
			else if(result==-2){
				pro_personal_Data_change.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_ModifyPassword.this, "旧密码错误！", Toast.LENGTH_SHORT).show();
			}
			else{
				pro_personal_Data_change.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_ModifyPassword.this, "修改密码失败！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	public static final String PASSWORD_CRYPT_KEY = "KEY_HERE";
}

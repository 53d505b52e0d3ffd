/*
 * Activity screen that collects a group name, a description, a tag list, an image and a hide
 * switch, then creates the group on the server. Tags are added and removed through one shared
 * dialog. They are kept in two parallel lists, and each tag view's view tag holds its position.
 * Tapping submit runs check(). MyTask then uploads the picked image off the main thread and, once
 * it has a URL, sends the create request with the tags joined by the divider. The submit button
 * stays disabled while this runs and is re-enabled on each failure path.
 */
package com.bravinix.app.activity.mateGroups;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.activity.other.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.CreateGroupsParser;
import com.bravinix.app.utils.imuuploadimage.ImuUploadImage;
import com.bravinix.app.view.SwitchView;
import com.bravinix.app.view.TagViewGroup;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CreateGroups extends ReturnActivity{
	/**
	 * Appended after every tag when joining, so tags "a" and "b" become "a/;b/;", trailing divider
	 * included.
	 */
	private String TAG_DIVISION="/;";
	 EditText nameET,describeET;
	 RelativeLayout tagRL,describeRL;
	 ImageView imgIV;
	 
	 Button okBtn;
	 TagViewGroup tagVG;
	 SwitchView hideBtn;
	 /**
	  * Parallel to tagTVList: index i in both lists is the same tag, and addTag and delTag change
	  * both together.
	  */
	 List<String> tagList;
	 List<TextView> tagTVList;
	 /**
	  * A single Dialog is reused for both the add and delete prompts; each prompt replaces its
	  * content view before showing it.
	  */
	 Dialog myDialog;
	 
	 /**
	  * Set only in onActivityResult when an image is returned; check() refuses to submit while it
	  * is null.
	  */
	 File img;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_groups);
		setTitle("创建圈子");
		
		// initVar must run first because initView and setListener use the views it looks up.
		initVar();
		getData();
		initView();
		setListener();
	}
	 
	 private void initVar(){
		 nameET=(EditText)findViewById(R.id.et1);
		 tagRL=(RelativeLayout)findViewById(R.id.rl2);
		 imgIV=(ImageView)findViewById(R.id.iv1);
		 describeRL=(RelativeLayout)findViewById(R.id.rl4);
		 describeET=(EditText)findViewById(R.id.et2);
		 okBtn=(Button)findViewById(R.id.btn1);
		 tagVG=(TagViewGroup)findViewById(R.id.tag);
		 hideBtn=(SwitchView) findViewById(R.id.create_group_hide_button);
		 
		 tagList=new ArrayList<String>();
		 tagTVList=new ArrayList<TextView>();
	 }
	 
	 private void getData(){
		 
	 }
	 
	 private void initView(){
		 tagVG.setLayout(2);
		 
		 myDialog=new Dialog(this, R.style.MyDialog);
		 Window dialogWindow = myDialog.getWindow();
		 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		 lp.dimAmount=0.3f;
		 
		 //设置输入框不获得焦点
		 okBtn.setFocusable(true);  
		 okBtn.setFocusableInTouchMode(true);  
		 okBtn.requestFocus();  
	 }
	 
	 private void setListener(){
		 tagRL.setOnClickListener(
				 new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showAddTagDialog();
					}
				});
		 imgIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(CreateGroups.this,GetPhotoActivity.class);
				// Request code 0 is not checked on return; onActivityResult only tests the result
				// code.
				startActivityForResult(intent, 0);
			}
		});
		 okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(check()){
					Toast.makeText(CreateGroups.this, "正在创建...", Toast.LENGTH_LONG).show();
					// The button is disabled right after the task starts so repeated taps cannot
					// start a second upload; every failure path below turns it back on.
					new MyTask().executeOnExecutor(Executors.newCachedThreadPool());
					okBtn.setEnabled(false);
				}
			}
		});
	 }
	 
	 private void showAddTagDialog() {
	    	LayoutInflater inflater=(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View layout=inflater.inflate(R.layout.activity_add_groups_dialog,null);
	    	// Inflating fresh content each time means the listeners below are bound to this
	    	// dialog's own views.
	    	myDialog.setContentView(layout);
	    	
	    	final EditText contextET=(EditText)layout.findViewById(R.id.et1);
	    	TextView contextTV=(TextView)layout.findViewById(R.id.tv1);
	    	Button okBtn=(Button)layout.findViewById(R.id.btn2);
	    	Button cancelBtn=(Button)layout.findViewById(R.id.btn1);
	    	
	    	contextET.setVisibility(View.VISIBLE);
	    	contextTV.setText("添加标签：");
	    	  	
	    	okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					addTag(contextET.getText().toString());
					myDialog.dismiss();
				}
			});
	    	cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					myDialog.dismiss();
				}
			});
	    	
	    	myDialog.show();
	    }
	 
	private void showDelTagDialog(final int index) {
	    	LayoutInflater inflater=(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View layout=inflater.inflate(R.layout.activity_add_groups_dialog,null);
	    	myDialog.setContentView(layout);
	    	
	    	
	    	TextView contextTV=(TextView)layout.findViewById(R.id.tv1);
	    	final EditText contextET=(EditText)layout.findViewById(R.id.et1);
	    	Button okBtn=(Button)layout.findViewById(R.id.btn2);
	    	Button cancelBtn=(Button)layout.findViewById(R.id.btn1);
	    	
	    	contextET.setVisibility(View.GONE);
	    	// The index is fixed when the prompt is built, and confirming deletes that same
	    	// position.
	    	contextTV.setText("删除标签\""+tagList.get(index)+"\"？");
	  	
	    	okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					delTag(index);
					myDialog.dismiss();
				}
			});
	    	cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					myDialog.dismiss(); 	        	
				}
			});
	    	
	    	myDialog.show();
	    }
	 
	 private void addTag(String tag){
		 TextView tv=(TextView)LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_groups_tag, null);
		  
		 tv.setText(tag);
		 //点击事件
		 tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showAddTagDialog();
				}
			});
		//长按事件
		 tv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The position is read from the view tag at press time, so it reflects any
				// renumbering that delTag has done since.
				showDelTagDialog((Integer)v.getTag());
				return true;
			}
		});
		 
		tagList.add(tag); 
 		tagTVList.add(tv);
 		// Stores the index just appended; for example, the third tag added gets 2.
 		tv.setTag(tagList.size()-1);
 		tagVG.addTag(tv);
	 }
	 
	 private void delTag(int index){
		 // The view is fetched from tagTVList before the list removals below, which would shift
		 // it.
		 tagVG.removeTag(tagTVList.get(index));
		 tagList.remove(index);
		 tagTVList.remove(index);
		 // Removal shifts later entries down by one, so every view tag is rewritten to match its
		 // new index; deleting index 1 of three turns the old index 2 into 1.
		 for (int i = 0; i < tagTVList.size(); i++) tagTVList.get(i).setTag(i);
	 }
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
			if(extras != null){
				// Expects a "uri" string extra; File(URI) throws IllegalArgumentException unless
				// it is an absolute file: URI.
				URI uri=URI.create(extras.getString("uri"));
				img=new File(uri);
		        Bitmap bmp=BitmapFactory.decodeFile(uri.getPath());
				imgIV.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * Returns true only if the trimmed name is non-empty, at least one tag exists and an image was
	 * picked; the first failing check shows its toast and stops.
	 */
	public boolean check(){
		 boolean b=false;
	      //检查圈名
	      if(nameET.getText().toString().trim().equals("")){
	          Toast.makeText(this, "圈名不能为空", Toast.LENGTH_SHORT).show();
	      }
	      
	      //检查标签
	      else if(tagList.size()==0){
	          Toast.makeText(this, "标签不能为空", Toast.LENGTH_SHORT).show();
	      }
	      
	      //检查图片
	      else if(img==null){
	          Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
	      }
	      else{
	    	  b=true;
	      }
		return b;   
	 }
	 
	 /**
	  * Uploads the chosen image in the background, then sends the create request from the main
	  * thread. If the upload throws, the exception is printed, resultUrl stays null and no request is sent.
	  */
	 private class MyTask extends AsyncTask<Void, Void, Void>{

		 /**
		  * Written on the background thread and read in onPostExecute on the main thread.
		  */
		 String resultUrl;
		 
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Uploads the picked file to the given remote folder; the returned string
					// becomes the group's image URL.
					resultUrl = ImuUploadImage.uploadFile(img.getPath(),"/webapp/images/xueyouquan/",
							"imuimage"
							);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				inBusy();
			}

			@Override
			protected void onPostExecute(Void result) {
				// Null here covers both an upload that threw and one that returned null; busy
				// state and the button are restored and no request is sent.
				if(resultUrl==null){
					Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
					outBusy();
					okBtn.setEnabled(true);
					return;
				}
				try{
					StringBuffer sb=new StringBuffer();
					for(String temp: tagList){
						sb.append(temp);
						sb.append(TAG_DIVISION);
					}	
					// A checked hide switch is sent as "1" and an unchecked one as "0"; the tags
					// go as the joined string built above.
					MateGroupRequest.createGroup(hideBtn.getChecked()?"1":"0", nameET.getText().toString(), describeET.getText().toString(), resultUrl, sb.toString(), new listener(getApplicationContext()), new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError arg0) {
							arg0.printStackTrace();
							Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
							outBusy();
							okBtn.setEnabled(true);				
						}
					});
									
				}catch(Exception e){
					// Any exception while building or sending the request restores the busy state
					// and the button, just as a network error does.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
					outBusy();
					okBtn.setEnabled(true);			
				}
				
			}	
	    }
	    
		
		private class listener extends ImuResponse<CreateGroupsParser>{

			public listener(final Context context) {
				super(context);
			}


			@Override
			public void onImuResponseSuccess(CreateGroupsParser ps) {
				Toast.makeText(getApplicationContext(),"创建成功！",Toast.LENGTH_SHORT).show();
				
				Intent intent1=new Intent(CreateGroups.this, GroupsMessage.class);

				// The new group's id comes from the parsed response and is passed as "groupId" to
				// the message screen.
				intent1.putExtra("groupId", ps.quanId);
				intent1.putExtra("title", nameET.getText().toString());
				
				startActivity(intent1);
				// Finishing removes the create screen, so going back from the new group does not
				// return to this form.
				finish();
			}


			@Override
			public void onImuResponseFail(CreateGroupsParser ps) {
		    	// Shows the server's info text; restoring the button is left to onResponseFinally.
		    	Toast.makeText(getApplicationContext(), ps.info, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponseFinally() {
				// The success and fail callbacks leave the busy state and the button alone, so
				// they are restored here.
				outBusy();
				okBtn.setEnabled(true);
			}

		}
}

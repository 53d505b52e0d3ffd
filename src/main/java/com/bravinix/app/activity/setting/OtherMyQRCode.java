/*
 * Shows a user's or group's QR code card, built from Intent extras. onCreate reads the extras
 * first, then fills the views from them, then encodes generateQRCodeUrl into a bitmap, and last
 * loads the avatar. That order matters because initView and the later steps read the strings that
 * getExtraStrings sets. headCommand chooses the avatar shape and placeholder image.
 */
package com.bravinix.app.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.com.zxing.encoding.EncodingHandler;
import com.bravinix.app.view.MyNetworkImageView;

/**
 * 
 * @ClassName:OtherMyQRCode
 * @Description: 用户的二维码Activity
 */
@SuppressWarnings("all")
public class OtherMyQRCode extends ReturnActivity{

    private String headurl;		//头像Url
    private String nameString;		//姓名String
    private String line1String;		//学校名String
    /**
     * Defaults to "" so that initView hides the class line when the extra is absent.
     */
    private String line2String = "";		//班级名String
    /**
     * Defaults to "" so that initView hides the gender icon when the extra is absent.
     */
    private String genderString = "";	//性别String
    private String generateQRCodeUrl;
    private String bottomLingString;	//底部小字String
    
    private ImageView QRCodeView;	//二维码图片视图View
    MyNetworkImageView headImg;		//用户头像ImageView
    private ImageView gender;		//性别ImageView
    private TextView name;			//姓名TextView
    private TextView line1;			//学校TextView		
    private TextView line2;			//班级TextView
    private TextView bottomLine;	//底部小字TextView
    
    /**
     * HEAD_NORMAL is the literal text "null", not a null reference, so the equals calls on
     * headCommand work.
     */
    private String headCommand = HEAD_NORMAL;//设置默认的头像
	public final static String HEAD_ROUND = "round";//群圆角正方形
	public final static String HEAD_CIRCLE = "circle";//用户圆形
	public final static String HEAD_NORMAL = "null";//默认值
	
	private String id;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.other_myqr);
		
		//获取传递的相关数据
		getExtraStrings();
		//初始化组件
		initView();
		//设置二维码
		setQRCodeImage();
		//获取用户头像
		getUserHeadPic();
	}
	
	//获取传递的相关数据
	private void getExtraStrings(){
        headurl = getIntent().getStringExtra("headurl");
        nameString = getIntent().getStringExtra("name");
        line1String = getIntent().getStringExtra("line1String");
        generateQRCodeUrl = getIntent().getStringExtra("generateQRCodeUrl");
        bottomLingString = getIntent().getStringExtra("tips");
        // This replaces the HEAD_NORMAL default with the extra's value. getUserHeadPic calls
        // equals on it whenever headurl is set, so HEAD_NORMAL is kept when the
        // "headCommand" extra is absent.
        headCommand = getIntent().getExtras().getString("headCommand", HEAD_NORMAL);
        // The containsKey checks keep the "" defaults when an extra is missing, because
        // getStringExtra returns null for a missing key and initView calls equals on these
        // strings.
        if(getIntent().getExtras().containsKey("line2String"))
        	line2String = getIntent().getStringExtra("line2String");
        if(getIntent().getExtras().containsKey("genderString"))
        	genderString = getIntent().getStringExtra("genderString");

	}
	
	//初始化组件
	private void initView(){
		setTitle("我的二维码");//设置标题
		
		QRCodeView = (ImageView)findViewById(R.id.other_myqr_qrview);
		headImg = (MyNetworkImageView)findViewById(R.id.other_myqrcode_headimg);//用户头像
		gender = (ImageView)findViewById(R.id.other_myqrcode_gender);
		name = (TextView)findViewById(R.id.other_myqrcode_name);
		line1 = (TextView)findViewById(R.id.other_myqrcode_line1);
		line2 = (TextView)findViewById(R.id.other_myqrcode_line2);
		bottomLine = (TextView)findViewById(R.id.other_myqrcode_bottom_tips);
		name.setText(nameString);
		// equals is called on line1String, so callers must supply the "line1String" extra; an
		// empty value leaves the layout's own text in place.
		if(!line1String.equals(""))
			line1.setText(line1String);
		if(!line2String.equals("")){
			line2.setText(line2String);
			line2.setVisibility(View.VISIBLE);
		}else
			line2.setVisibility(View.GONE);
		bottomLine.setText(bottomLingString);
		if(!genderString.equals("")){
			// A non-empty value other than "male" or "female" keeps the icon visible with whatever
			// image the layout sets.
			if(genderString.equals("male"))
				gender.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
			else if(genderString.equals("female"))
				gender.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
		}else
			gender.setVisibility(View.GONE);
	}
	
	//设置二维码
	private void setQRCodeImage(){
		try {
			Log.e("com.bravinix.othermyqrcode", generateQRCodeUrl);
			//对Url进行编码
			Bitmap QRCodeBitmap = null;
			//设置大小
			QRCodeBitmap = EncodingHandler.createQRCode(generateQRCodeUrl, 350);
			//显示二维码
			QRCodeView.setImageBitmap(QRCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} 
	}
	
	//获取用户头像
	public void getUserHeadPic() {
		// With no "headurl" extra, no avatar is requested and the view keeps its layout image.
		if(headurl!=null){
			if(headCommand.equals(HEAD_CIRCLE)){//圆形
				// Shape codes: 2 for the circle (user), 1 for the rounded square (group), 0 for
				// the plain default. Only the first two set a placeholder image before loading.
				headImg.setShape(2);
				headImg.setDefaultImageResId(R.drawable.im_avatar_default);
				headImg.setImageUrl(headurl);
			}else if(headCommand.equals(HEAD_ROUND)){//圆角正方形
				headImg.setShape(1);
				headImg.setDefaultImageResId(R.drawable.group_avatar_default);
				headImg.setImageUrl(headurl);
			}else{//默认直角
				headImg.setShape(0);
				headImg.setImageUrl(headurl);
			}
		}
	}
}

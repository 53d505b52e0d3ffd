/*
 * Shows one VIP package whose title, time, price and detail come from intent extras, with a fixed
 * image. Tapping the buy button starts OrderActivity with those values as order extras and closes
 * this screen. onCreate reads the extras before initView so the text fields have values to show.
 */
package com.bravinix.app.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.trade.OrderActivity;
import com.bravinix.app.utils.trade.PayFactory;

public class OtherVIPDetail extends ReturnActivity implements View.OnClickListener{

	//获取值
	private String title;
	private String time;
	private String detail;
	private String sum;

	//组件
	private ImageView detailImage;
	private TextView detailTitle;
	private TextView detailSum;
	private TextView detailTime;
	private TextView detailDetail;
	private ImageView pay;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	
		setContentView(R.layout.other_vip_detail);	
		// Requires an intent that carries extras, because getExtras returns null otherwise and the
		// first get call would throw.
		getIntentdate();	
		initView();
	}
	

	private void initView(){
		setTitle("校园VIP套餐详情");
		detailImage=(ImageView)findViewById(R.id.other_vip_detail_img);	
		detailTitle=(TextView)findViewById(R.id.other_vip_detail_title);	
		detailSum=(TextView)findViewById(R.id.other_vip_detail_price);	
		detailTime=(TextView)findViewById(R.id.other_vip_detail_time);	
		detailDetail=(TextView)findViewById(R.id.other_vip_detail);	
		pay=(ImageView)findViewById(R.id.other_vip_detail_buy);
		
		// The image is a fixed drawable and is not passed in from the list.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wei_zhan);
		detailImage.setImageBitmap(bm);
		detailTime.setText(time);
		detailTitle.setText(title);
		detailSum.setText(sum);
		detailDetail.setText(detail);
		pay.setOnClickListener(this);
	}
	
	/**
	 * 获得前一个activity传来的值
	 */
	private void getIntentdate(){

		title = (String)this.getIntent().getExtras().get("title");
		sum =(String)getIntent().getExtras().get("sum");
		time =(String)getIntent().getExtras().get("time");
		detail=(String)getIntent().getExtras().get("detail");

	}

	 
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.other_vip_detail_buy:
			Intent pay =new Intent();
			pay.setClass(OtherVIPDetail.this, OrderActivity.class);
			// spId is the string "1" and count is the int 1. The title, detail and time are
			// forwarded as note and attr.
			pay.putExtra("spId",1+"");//VIP套餐的标识符
			pay.putExtra("title", title);//VVIP套餐的标题
			pay.putExtra("note", detail);//VVIP套餐的详细情况
			pay.putExtra("count", 1);//VVIP套餐的数量
			// sum is the price string as shown, which may start with "+".
			// PayFactory.cashString2Long turns it into the long price extra.
			pay.putExtra("price",PayFactory.cashString2Long(sum));//VVIP套餐的价钱
			pay.putExtra("attr", time);//VVIP套餐的有效期
			startActivity(pay);
			// Finishing here means going back from OrderActivity does not return to this screen.
			OtherVIPDetail.this.finish();
			break;
		default:
			break;
		}
		
	}
}

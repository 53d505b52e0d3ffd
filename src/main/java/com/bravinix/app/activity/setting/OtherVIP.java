/*
 * Shows twelve locally generated VIP package rows in a pull-to-refresh list, and opens
 * OtherVIPDetail for a tapped row. onCreate runs initVar, which creates vipDetail and finds the
 * list view, then getData to fill vipDetail, then initView to bind an adapter reading vipDetail.
 * Tapping a row passes that row's string fields to the detail screen as intent extras.
 * Pull-to-refresh only ends the refresh state; the data is never regenerated.
 */
package com.bravinix.app.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OtherVIP extends ReturnActivity{
	
	//数据源
	private List<HashMap<String,Object>> vipDetail;
	//组件
	private BaseAdapter listviewAdapter;
	private PullToRefreshListView pulltorefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_vip);
		
		initVar();
		getData();
		initView();
		setListener();

	}
	
	/**
	 * 初始化变量
	 */
	private void initVar() {
		vipDetail = new ArrayList<HashMap<String,Object>>();
		
		pulltorefreshListView = (PullToRefreshListView) findViewById(R.id.other_order_listview);
	}
	
	/**
	 * 生成示例套餐数据
	 */
	private void getData() {
		
		vipDetail.clear();
		// US symbols keep '.' as the decimal separator on any device locale. "#.##" gives at most
		// two decimals and drops trailing zeros: 123.4567 becomes "123.46" and 5.0 becomes "5".
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)); 
		// i runs from 1 to 12, giving twelve rows. The day in the time string is i+1.
		for(int i =1; i<13; i++){
			HashMap<String, Object> temp = new HashMap<String, Object>();
			// Each row decodes the same drawable into its own Bitmap.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.vip_combo);
			temp.put("image", bm);
			temp.put("title", "校园一送一套餐"+i);
			temp.put("time", "2014/7/"+(i+1));
			temp.put("detail","校园一送一套餐详情"+i);
			// d is uniform in [-500, 500). Non-negative values get an explicit "+", while
			// negatives already carry "-" from the format. For example, 37.219 gives "+37.22" and
			// -12.5 gives "-12.5".
			double   d = (double)((Math.random()*1000)-500);
			String sum="";
			if(d>=0){
				sum="+";
			}
			sum=sum+df.format(d);
			temp.put("sum", sum);
			vipDetail.add(temp);
		}
	}
	


	/**
	 * 初始化图形界面
	 */
	private void initView() {

		setTitle("VIP套餐");
		pulltorefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refreshing only ends the refresh state; vipDetail is not reloaded.
				pulltorefreshListView.onRefreshComplete();
			}
		});
		listviewAdapter = new BaseAdapter(){

			@Override
			public int getCount() {
				return vipDetail.size();
			}

			@Override
			public Object getItem(int position) {
				return vipDetail.get(position);
			}


			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new holder is created on every call but is replaced by the cached tag when a
				// recycled row is reused.
				OrderViewHolder vh = new OrderViewHolder();
				if (convertView == null) {
					convertView = LayoutInflater.from(OtherVIP.this).inflate(R.layout.other_vip_detail_list, null); 
					vh.titleTV = (TextView) convertView.findViewById(R.id.other_vip_combo_title);
					vh.timeTV = (TextView) convertView.findViewById(R.id.other_vip_combo_time);
					vh.sumTV = (TextView) convertView.findViewById(R.id.other_vip_combo_price);
					vh.vipIV = (ImageView) convertView.findViewById(R.id.other_vip_combo_img);
					convertView.setTag(vh);
				} else {
					vh = (OrderViewHolder) convertView.getTag();
				}
				vh.vipIV.setImageBitmap((Bitmap) vipDetail.get(position).get("image"));
				vh.titleTV.setText(vipDetail.get(position).get("title").toString());
				vh.timeTV.setText(vipDetail.get(position).get("time").toString());
				vh.sumTV.setText(vipDetail.get(position).get("sum").toString());
				return convertView;
			}
			
		};
		
		pulltorefreshListView.setAdapter(listviewAdapter);
			pulltorefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				// id comes from getItemId, which returns the adapter position, so it is used as
				// the list index instead of index. A negative id is skipped.
				if(id>=0){
					int position=(int)id;
					vipDetail.get(position);
					Intent othervipdetail = new Intent(OtherVIP.this, OtherVIPDetail.class);
					// All four values are passed as strings, and OtherVIPDetail reads them back
					// through getExtras.
					othervipdetail.putExtra("title", vipDetail.get(position).get("title").toString());
					othervipdetail.putExtra("time", vipDetail.get(position).get("time").toString());
					othervipdetail.putExtra("sum", vipDetail.get(position).get("sum").toString());
					othervipdetail.putExtra("detail", vipDetail.get(position).get("detail").toString());
					startActivity(othervipdetail);
					
				}
			}
		});
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {

	}


	/**
	 * Caches one row's child views in the row's tag, so that findViewById runs only when a row is
	 * first inflated.
	 */
	private class OrderViewHolder {
		public TextView titleTV;
		public TextView timeTV;
		public TextView sumTV;
		public ImageView vipIV;
	}
	

		
	}

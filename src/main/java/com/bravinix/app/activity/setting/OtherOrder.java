/*
 * Lists the user's orders page by page in a list that refreshes on pull-down and loads more on
 * pull-up, and lets an unpaid order be paid from a dialog. getData sends a paged request;
 * otherOrderListener then merges the reply into listdata and sets pageNo. A request for page 1
 * replaces the rows, and any later page is appended. pageNo, listdata and userOrderListParser are
 * changed only by a successful response. The inline adapter maps each order's status code to a
 * label and style, and the item click opens PayDialog only for unpaid orders. A successful payment
 * marks that order as paid locally.
 */
package com.bravinix.app.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.PayDialog;
import com.bravinix.app.net.ActivitySettingNetRequest;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.UserOrderListParser;
import com.bravinix.app.parser.UserOrderParser;
import com.bravinix.app.utils.trade.PayFactory;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息页面
 * 
 */

public class OtherOrder extends ReturnActivity {

	/**
	 * Replaced by each successful response.
	 */
	private UserOrderListParser userOrderListParser;//订单List解析器
	/**
	 * Backing list for the adapter: page 1 replaces its contents, later pages are appended.
	 */
	private List<UserOrderParser> listdata;//订单信息list
	private WipeUpOrDownToRefreshListView pulltorefreshListView;//上拉下拉listview
	private BaseAdapter listviewAdapter;//ListView的adpater		
	/**
	 * Overwritten on every getView call, so it only holds the holder of the row being bound.
	 */
	private OrderViewHolder vh;//viewHolder
	
	/**
	 * Sent as the page size on every request.
	 */
	private int pageSize = 8;//显示页面数据量
	/**
	 * Last page loaded successfully; only the success listener changes it.
	 */
	private int pageNo = 1;//页码数
	/**
	 * Set on item click and read later by the pay dialog's success callback.
	 */
	private int position;//用于记录当前操作条目的位置
	
	//订单状态对应的颜色和文字
	private static String colorNotPaid = "#adadad";
	private static String colorCancel = "#e26e6e";
	private static String colorSuccess = "#25a9fe";
	private static String stringNotPaid = "未支付";
	private static String stringCancel = "已取消";
	private static String stringSuccess = "交易成功";
	
	//订单属性：
	//1为交易成功;2为未支付;3为已取消
	private static String statusSuccess = "1";
	private static String statusNotPaid = "2";
	private static String statusCancel = "3";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_order);
		
		// 设置布局内容
		inPage(1, "正在获取数据");
		initVar();//初始化相关变量
		// getData is called before initView, but the success listener uses listviewAdapter, which
		// initView creates. This relies on the response arriving after initView has run.
		getData(pageNo);//获取订单信息
		initView();//初始化界面组件
	}
	
	//初始化相关变量
	private void initVar(){
		userOrderListParser = new UserOrderListParser();
		listdata = new ArrayList<UserOrderParser>();
		pulltorefreshListView = (WipeUpOrDownToRefreshListView) findViewById(R.id.other_order_listview);
		pulltorefreshListView.setRefreshMode(WipeUpOrDownToRefreshListView.Mode.Both);//ListView上拉下拉都行
		pulltorefreshListView.setDividerHeight(0);
	}
	
	//获取的订单信息
	private void getData(final int pageNo) {
		// The listener gets the requested page so it knows, on success, whether to clear the list
		// and which value to store in pageNo.
		ActivitySettingNetRequest.getOtherOrder(pageNo, pageSize,new otherOrderListener(getApplicationContext(), pageNo),	
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						//获取订单列表失败
						inPage(2, "获取数据失败，点击重试", new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Retry requests the page that failed and leaves the pageNo field and
								// listdata unchanged.
								getData(pageNo);
							}	
						});
					}
				});
	}
	
	//订单ListView的初始化
	private void initView() {
		setTitle("订单");
		
		pulltorefreshListView.setOnLoadingListener(new WipeUpOrDownToRefreshListView.OnLoadingListener() {
			@Override//加载最新
			public void onLoadNew() {
				// The success listener clears the list when page 1 arrives and sets pageNo, so
				// rows are not duplicated and stay shown if the fetch fails.
				getData(1);
			}
			// With pages 1 and 2 loaded (pageNo 2), a pull-up asks for page 3. If that fails,
			// pageNo stays 2 and the next pull asks for page 3 again.
			@Override//加载更多
			public void onLoadMore() {
				// pageNo advances only when the requested page has loaded.
				getData(pageNo + 1);	
			}
		});
		
		listviewAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return listdata.size();
			}
			@Override
			public Object getItem(int position) {
				return listdata.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				// The id equals the index into listdata, which lets the click handler use it
				// directly even though the header shifts click positions.
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new holder is built on every call, but for a recycled row it is replaced by
				// the one stored in the tag.
				vh = new OrderViewHolder();
				if(convertView == null){
					convertView = LayoutInflater.from(OtherOrder.this).inflate(R.layout.other_order_detail_list_meta, null);
					
					vh.vhId = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_id);
					vh.vhOrdertitle = (TextView)convertView.findViewById(R.id.other_order_detail_list_meta_ordertitle);
					vh.vhOrdernote = (TextView)convertView.findViewById(R.id.other_order_detail_list_meta_ordernote);
					vh.vhMoney = (TextView)convertView.findViewById(R.id.other_order_detail_list_meta_money);
					vh.vhGmtcreated = (TextView)convertView.findViewById(R.id.other_order_detail_list_meta_gmtcreated);
					vh.vhStatus = (TextView)convertView.findViewById(R.id.other_order_detail_list_meta_status);
					vh.vhPayBtn = (TextView)convertView.findViewById(R.id.other_order_detail_list_meta_pay_btn);
					
					vh.vhStatusRel = (RelativeLayout)convertView.findViewById(R.id.other_order_detail_list_meta_status_rel);
					vh.vhListRel = (RelativeLayout)convertView.findViewById(R.id.other_order_detail_list_meta_rel);
					
					
					// Storing the holder in the tag lets recycled rows skip the findViewById
					// calls.
					convertView.setTag(vh);
				}else{
					vh = (OrderViewHolder) convertView.getTag();
				}
				
				vh.vhId.setText(listdata.get(position).id);
				vh.vhOrdertitle.setText(listdata.get(position).orderTitle);
				
				//orderNote是备注信息，有为空的时候，根据不同情况设置可视不可视
				if (!(listdata.get(position).orderNote==null) && !(listdata.get(position).orderNote.equals(""))){
					vh.vhOrdernote.setVisibility(View.VISIBLE);
					vh.vhOrdernote.setText(listdata.get(position).orderNote);
				}else{
					vh.vhOrdernote.setVisibility(View.GONE);
				}
				
				//moneyType：1代表人民币，其他以U计
				if(listdata.get(position).moneyType == 1){
					vh.vhMoney.setText("￥" + PayFactory.cashLong2String(listdata.get(position).money));
				}else{
					vh.vhMoney.setText(listdata.get(position).money + "U");
				}
				vh.vhGmtcreated.setText(listdata.get(position).gmtCreated);
				
				//根据orderStatus的不同，设置不同的字符串→已支付、未支付、已取消
				if (listdata.get(position).orderStatus.equals(statusSuccess)){
					vh.vhStatus.setText(stringSuccess);
					vh.vhStatus.setTextAppearance(getApplicationContext(), R.style.text_size2_blue);
					vh.vhStatusRel.setVisibility(View.GONE);
				}else if(listdata.get(position).orderStatus.equals(statusNotPaid)){
					vh.vhStatus.setText(stringNotPaid);
					vh.vhStatus.setTextAppearance(getApplicationContext(), R.style.text_size2_gray1);
					vh.vhStatusRel.setVisibility(View.VISIBLE);
				}else if(listdata.get(position).orderStatus.equals(statusCancel)){
					vh.vhStatus.setText(stringCancel);
					vh.vhStatus.setTextAppearance(getApplicationContext(), R.style.text_size2_red);
					vh.vhStatusRel.setVisibility(View.GONE);
				}
				return convertView;
			}
		};
		pulltorefreshListView.setAdapter(listviewAdapter);//ListView设置适配器
		
		pulltorefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent, View view, int postion, long id) {
					// id是item的id，且在屏幕中第一个为0。但是这个item做了个表头占了一个位置，因此id=-1的时候是点击的表头，单独处理
					if(id!=-1){
						position = (int) id;
						final UserOrderParser parser = listdata.get(position);
						
						//只有在未支付的情况下才可继续支付
						if (parser.orderStatus.equals(statusNotPaid)){
							PayDialog payDialog = null;
							
							payDialog = new PayDialog(OtherOrder.this, parser.id, new PayDialog.ResultAction() {
								
								@Override
								public void success() {
									//修改订单状态，刷新UI
									listdata.get(position).orderStatus = statusSuccess;
									listviewAdapter.notifyDataSetChanged();
								}
								
								@Override
								public void fail(int failCode, String failInfo) {
									
									// -1 shows the failInfo text from the payment; -2 and -3 show
									// fixed messages; any other code shows nothing.
									switch(failCode){
									case -2:
										Toast.makeText(getApplication(), "订单Id错误", Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(getApplication(), failInfo, Toast.LENGTH_SHORT).show();
										break;
									case -3:
										Toast.makeText(getApplication(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
										break;
									}
								}
								
								@Override
								public void cancel() {
								}
							});
							payDialog.show();
					}
				}
			}
		});
	}

	//订单信息的ViewHolder
	private class OrderViewHolder{
		//id：订单号
		//orderTitle：课程名
		//orderNote：备注信息
		//money：费用
		//gmtCreated：创建时间
		//status：订单未支付、订单已取消、交易成功
		public TextView vhId;
		public TextView vhOrdertitle;
		public TextView vhOrdernote;
		public TextView vhMoney;
		public TextView vhGmtcreated;
		public TextView vhStatus;
		public TextView vhPayBtn;
		public RelativeLayout vhStatusRel;
		public RelativeLayout vhListRel;
		
		public RelativeLayout getVhStatusRel() {
			return vhStatusRel;
		}

		public RelativeLayout getVhListRel() {
			return vhListRel;
		}
	}
	
	
	class otherOrderListener extends ImuResponse<UserOrderListParser> {
		
		/**
		 * Stays 1 with the one-argument constructor, so such a listener replaces the list.
		 */
		private int requestPage = 1;
		
		public otherOrderListener(Context context) {
			super(context);
		}
		
		public otherOrderListener(Context context, int requestPage) {
			super(context);
			this.requestPage = requestPage;
		}
		@Override
		public void onImuResponseSuccess(UserOrderListParser response) {
			userOrderListParser = response;
			// Example: a reply to getData(1) clears the rows, then pageNo becomes 1 and up to
			// pageSize orders are added. A reply to page 3 keeps the existing rows and sets pageNo
			// to 3.
			if (requestPage == 1) {
				listdata.clear();
			}
			pageNo = requestPage;
			
			listdata.addAll(userOrderListParser.getUserOrderList());//加载数据
			
			// Checks the merged list, so the "no orders" message only appears when nothing at all
			// is loaded.
			if(listdata.size() == 0){ //订单数量为零
				inPage(2, "你暂时没有订单");
				
			}else{
				outPage(); //订单数量不为零
			}
			listviewAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onImuResponseFail(UserOrderListParser response) {
			// Shows the server's info text and leaves listdata and pageNo unchanged.
			Toast.makeText(getApplicationContext(),response.info, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onResponseFinally() {
			// Ends the list's pull-down or pull-up loading state.
			pulltorefreshListView.loadCompleted();//上拉下拉完成
		}
	}

	
}

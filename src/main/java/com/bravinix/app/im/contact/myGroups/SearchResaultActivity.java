package com.bravinix.app.im.contact.myGroups;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;

/**
 * Search screen that reads its query from the SEARCH_CONTENT extra.
 */
public class SearchResaultActivity extends ReturnActivity {
	public static String SEARCH_CONTENT = "searchContent" ;
	
	private ListView listView ;
	
	private String  searchContent ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result) ;
		
		
		// This is null when the extra is absent.
		searchContent = getIntent().getStringExtra(SEARCH_CONTENT) ;
		
		setTitle("搜索列表");
		
		// filter runs before initView, so the ListView is not yet looked up at that point.
		filter() ;
		
		initView() ;
	}
	

	private void initView(){
		listView = (ListView) findViewById(R.id.im_search_result_lv) ;
		
		
		
	}
	
	private void filter(){
		
		
		
	}
	
	
	private SearchResaultAdater adater ; 
	
	/**
	 * Reports zero rows, so any list bound to it stays empty.
	 */
	class  SearchResaultAdater extends BaseAdapter{
		
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
		
	}
	
	
}

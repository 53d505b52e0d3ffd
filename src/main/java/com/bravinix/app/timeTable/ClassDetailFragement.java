/*
 * Shows one class's details as cards and lets the user add the class to their own timetable or
 * share it. onCreateView wires the views and calls getClassDetail, which fetches and parses the
 * class on a worker thread and then posts message 1. The handler reacts to message 1 on the UI
 * thread by building the detail and comment cards. The add and share actions run on their own
 * threads and report back through the same handler with messages 2 to 5. The public fields kid and
 * editID must be set before the view is created, because onCreateView and the later callbacks read
 * them.
 */
package com.bravinix.app.timeTable;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordavo.cardsui.objects.Card;
import com.nordavo.cardsui.objects.CardStack;
import com.nordavo.cardsui.views.CardUI;
import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.dao.PreferencesHelper;
import com.bravinix.app.data.Service;
import com.bravinix.app.types.ClassFurtherDetailType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailFragement extends Fragment {
	CardStack stackClass = new CardStack();
	/**
	 * Written on the worker thread in getClassDetail and holds the raw reply before Gson parses
	 * it.
	 */
	String resultRawData = null;
	CommentCard commentCard;
	/**
	 * Class id used for the fetch, the comment card, the send-comment intent and the share
	 * request; it must be set before onCreateView runs.
	 */
	public String kid;
	ProgressBar progressBar;
	RelativeLayout funcitonArea;
	/**
	 * Stays null until the fetch finishes; it is written on the worker thread and read when
	 * message 1 is handled.
	 */
	ClassFurtherDetailType singleClassObject;
	Button toSendCommentButton;
	Button addOrShareButton;
	/**
	 * Passed to the edit card and sent by addToPersonalTimeTable in place of kid.
	 */
	public String editID;
	PreferencesHelper myPreferencesHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_item_button, null);
		mCardView = (CardUI) view
				.findViewById(R.id.other_personal_data_img_head_content_img);
		progressBar = (ProgressBar) view
				.findViewById(R.id.group_reviews_usrs);
		funcitonArea = (RelativeLayout) view
				.findViewById(R.id.other_personal_data_mytag_content_text);	

		
		toSendCommentButton = (Button) view
				.findViewById(R.id.iv4);	
		addOrShareButton = (Button) view
				.findViewById(R.id.other_personal_data_signature_content);
   
	
		
		// The stack is registered with an empty title before any cards exist.
		stackClass.setTitle("");
		mCardView.setSwipeable(false);
		mCardView.addStack(stackClass);
		mCardView.refresh();
	
		// getClassDetail touches progressBar and mCardView, so it must run after the findViewById
		// calls above.
		getClassDetail(kid);			
		commentCard = new CommentCard("#33B6EA",
				"#33B6EA",this.kid,getActivity());	
		
		SlidingActivity.isChildFragmentShowing = true;		
	      toSendCommentButton
			.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent typeDetail = new Intent();
					typeDetail.setClass(
							getActivity(),
							SendNewClassComment.class);
					// Hands the class id to SendNewClassComment under the extra name "kid".
					typeDetail.putExtra("kid", kid);
					getActivity().startActivity(typeDetail);

				}

			});
		
	
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}


	private CardUI mCardView;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so
	 * worker-thread messages are handled there. Messages that arrive after the fragment has
	 * detached are dropped by the getActivity check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			
			switch (msg.what) {
			case 1:			 
		
				mCardView.addStack(stackClass);
			
			
				// If parsing gave no object, only the progress bar is hidden, and the card view
				// stays GONE as getClassDetail left it.
				if (singleClassObject == null) {
					progressBar.setVisibility(View.GONE);
					break;
				}
				String timeDetailToShown = new String();
				// Joins the time entries with newlines and no trailing one, e.g. ["Mon 1-2", "Wed
				// 3-4"] gives "Mon 1-2\nWed 3-4"; an empty list gives "".
				for (int i=0; i < singleClassObject.getTime().size();i++){
					String singleClassDetail = 	singleClassObject.getTime().get(i);
					if ( i != singleClassObject.getTime().size()-1){
						timeDetailToShown = timeDetailToShown+singleClassDetail+"\n";
					}
					else {
						timeDetailToShown = timeDetailToShown+singleClassDetail;
					}

				}
				
			
				 // Built ahead of time and shown only when the card icon is clicked in edit mode.
				 final Card editCard = new EditCard("修改资料", "请输入新的数据,不修改的项请留空.", "#33B6EA","#33B6EA",editID, false,false);


	
				OnClickListener  cardIconOnClickListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// editModeEnable is read at click time, whereas the bottom button's role
						// below is fixed when the data loads.
						if (SlidingActivity.editModeEnable == true){
							progressBar.setVisibility(View.VISIBLE);
							mCardView.setVisibility(View.GONE);
							mCardView.clearCards();
							mCardView.addCard(editCard);		 
				
							mCardView.refresh();
							mCardView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							mCardView.setVisibility(View.VISIBLE);
						}		
				
						else {
							addToPersonalTimeTable();
						}
					
						
						
					}
				};
				DetailCard classDetailCard;
				
				// The two DetailCard calls differ only in the last flag. Edit mode also turns the
				// bottom button into a share of kid, while the other mode makes it add the class
				// through editID.
				if (SlidingActivity.editModeEnable == true){
						classDetailCard= new DetailCard("课程详情", "名称：" + 
						         singleClassObject.getKcName(),
						         "任课老师：" + singleClassObject.getTeacherName(),
						         timeDetailToShown, "",
						         "同学：("+singleClassObject.getUsers().size()+")", 
						         singleClassObject.getUsers(), 
						         getActivity(), cardIconOnClickListener,
						         "#33B6EA", "#33B6EA", true, false,true,true);
						addOrShareButton.setText(R.string.multiple_message);
						addOrShareButton.setOnClickListener(new ShareOnclicklistener(kid));

				
			
				}
				else { classDetailCard= new DetailCard("课程详情", "名称：" + 
				         singleClassObject.getKcName(),
				         "任课老师：" + singleClassObject.getTeacherName(),
				         timeDetailToShown, "",
				         "同学：("+singleClassObject.getUsers().size()+")", 
				         singleClassObject.getUsers(), 
				         getActivity(), cardIconOnClickListener,
				         "#33B6EA", "#33B6EA", true, false,true,false);
					addOrShareButton.setText(R.string.schoolmate_plaza);
					addOrShareButton.setOnClickListener(new OnClickListener(){
						
				
						@Override
						public void onClick(View v){
							addToPersonalTimeTable();
							
						}				
					
					});

				}
				
			
				
				

				// The detail card goes above the comment card.
				mCardView.addCard(classDetailCard);

				
				mCardView.addCard(commentCard);

				mCardView.refresh();
				progressBar.setVisibility(View.GONE);
				mCardView.setVisibility(View.VISIBLE);
				funcitonArea.setVisibility(View.VISIBLE);
				
	
				break;
			case 2:
				Toast.makeText(getActivity(), "恭喜你,操作成功", Toast.LENGTH_SHORT).show();
				 // The flag tells the timetable to reload before the content switches to index 0.
				 SlidingActivity.timeTableNeedToRefresh = true;
				 SlidingActivity.fragmentMap.get("contentFragment").switchContent(0, null, null);

				break;
			case 3:
				 Toast.makeText(getActivity(), "oops,添加失败,请重试.", Toast.LENGTH_SHORT).show();
				 // Restores the views that were hidden while the request ran.
				 progressBar.setVisibility(View.GONE);
				 mCardView.setVisibility(View.VISIBLE);
				 funcitonArea.setVisibility(View.VISIBLE);
				 break;
			case 4:
				 Toast.makeText(getActivity(),  "分享成功.", Toast.LENGTH_SHORT).show();
				 break;
			case 5:
				 Toast.makeText(getActivity(),  "分享失败,请重试.", Toast.LENGTH_SHORT).show();
				 break;
			}
		}
	};


	  public void getClassDetail(final String kid){
		  // Hides and clears the card view first, so a repeated call starts from an empty view.
		  progressBar.setVisibility(View.VISIBLE);
		  mCardView.setVisibility(View.GONE);
		  System.out.println("kidinside="+kid);
		  mCardView.clearCards();

			new Thread(new Runnable() {
				public void run() {
			
					IEasy ieasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));

				// Runs on the worker thread; message 1 is sent whatever the reply, and message 1
				// copes with a null parse result.
				resultRawData = ieasy.getClassDetail(kid);
				System.out.println(resultRawData);
				Gson gson = new Gson();
				singleClassObject = gson.fromJson(resultRawData, ClassFurtherDetailType.class);		

					
				handler.sendEmptyMessage(1);
				}
			}).start();

	  }
	  /**
	   * Keeps the kid it was built with, so the share uses the id current when the data loaded.
	   */
	  class ShareOnclicklistener implements OnClickListener{
			String uploadkid;
		public ShareOnclicklistener(String inComingKid){
			uploadkid=inComingKid;
		}
			@Override
			public void onClick(View v) {
		
				new Thread(new Runnable() {
					public void run() {
						int result = 0;
				
						IEasy ieasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
						String flag = ieasy.ShareToWeiZhan(uploadkid, Service.getInstance().currentUserPID,"35");
						try {
								// A ret of -1 sends message 5 and a ret of 1 sends message 4. A
								// reply that fails to parse leaves result at 0, which, like any
								// other value, sends nothing and shows no toast.
								result = (new JSONObject(flag).optInt("ret"));
							} catch (JSONException e) {
						
								e.printStackTrace();
							}
						System.out.println(result);
						switch (result) {
						case -1:
							handler.sendEmptyMessage(5);
							break;
						case 1:
							handler.sendEmptyMessage(4);
							break;

						}
					}
					 
				}).start();

	}
	  }
	  
	  /**
	   * Sends editID, not kid. Results map to message 2 on 1 and message 3 on -1. An unparseable
	   * reply counts as -1. Any other value sends nothing.
	   */
	  private void addToPersonalTimeTable() {
				new Thread(new Runnable() {
					public void run() {
						int result = 0;
				
						IEasy ieasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
						String flag = ieasy.AddOptionalClass(editID,Service.getInstance().currentUserPID);
						try {
								result = (new JSONObject(flag).optInt("ret"));
							} catch (JSONException e) {
								// Mapping to -1 lets message 3 bring back the views and show the
								// failure toast.
								result = -1;
								e.printStackTrace();
							}
						System.out.println(result);
						switch (result) {
						case -1:
							handler.sendEmptyMessage(3);
							break;
						case 1:
							handler.sendEmptyMessage(2);
							break;
						}
					}
					 
				}).start();
	    

	  }

}

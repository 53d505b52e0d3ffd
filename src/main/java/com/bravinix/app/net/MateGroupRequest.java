/*
 * Builds the POST calls for the study circle (学友圈) features. Most static methods fill a string map
 * with their form fields and pass it to a new NetRequest through finishRequsetServerTime or
 * finishRequsetLocalTime. Inside the RequestListener callback they call NetUtil.doPostRequest with
 * an endpoint constant, the caller's two listeners and the parser class the reply is parsed into.
 * No state is kept between calls. Methods declared to return Request return null, so results reach
 * callers only through the listeners.
 */
package com.bravinix.app.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravinix.app.parser.CreateGroupsParser;
import com.bravinix.app.parser.GroupsInfoParser;
import com.bravinix.app.parser.MateGroupDynamicParser;
import com.bravinix.app.parser.MateGroupMsgDetailParser;
import com.bravinix.app.parser.MateGroupParser;
import com.bravinix.app.parser.MyMsgsParser;
import com.bravinix.app.parser.MyReviewsParser;
import com.bravinix.app.parser.RecommendedGroupsParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.parser.UnreadMessageParser;

import java.util.HashMap;

/**
 * 学友圈请求类
 * 
 */
public class MateGroupRequest extends NetRequest {
	// 创建学友圈api
	public final static String CREATE_GROUP = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_add.html";
	// 加入学友圈api
	public final static String JOIN_GROUP = "http://api.example:80/app-server/"
			+ "xueyouquan/User_join_quan.html";
	// 退出学友圈api
	public final static String QUIT_GROUP = "http://api.example:80/app-server/"
			+ "xueyouquan/User_quit_quan.html";
	// 增加学友圈成员api
	public final static String ADD_MEMBERS = "http://api.example:80/app-server/"
			+ "xueyouquan/Users_join_quan.html";
	// 删除学友圈成员api
	public final static String DELETE_MEMBERS = "http://api.example:80/app-server/"
			+ "xueyouquan/Users_quit_quan.html";
	// 删除学友圈api
	public final static String DELETE_GROUP = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_delete.html";
	// 搜索学友圈api
	public final static String SEARCH_GROUP = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_search.html";
	// 编辑学友圈信息api
	public final static String Q_INFO_EDIT = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_edit.html";
	// 发布学友圈主题api
	public final static String REPORT_NEW_THEME = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_add.html";
	// 编辑学友圈主题api
	public final static String THEME_EDIT = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_edit.html";
	// 学友圈评论api
	public final static String THEME_COMMENTS = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_comment_add.html";
	// 编辑学友圈评论api
	public final static String COMMENTS_EDIT = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_edit.html";
	// 删除学友圈评论api
	public final static String COMMENTS_DELETE = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_delete.html";
	// 学友圈主题转发api
	public final static String REPOST = "http://api.example:80/app-server/"
			+ "xueyouquan/Comment_correlation.html";
	// 删除学友圈主题api
	public final static String THEME_DELETE = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_delete.html";
	// 点赞api
	public final static String ADD_PRAISE = "http://api.example:80/app-server/"
			+ "xueyouquan/User_praise_add.html";
	// 取消赞api
	public final static String DELETE_PRAISE = "http://api.example:80/app-server/"
			+ "xueyouquan/User_praise_delete.html";
	// 上传图片
	public final static String UPLOAD_IMAGES = "http://api.example:80/app-server/"
			+ "xueyouquan/Images_upload.html";
	// 获取用户所在学友圈列表
	public final static String MATE_GROUP_LIST = "http://api.example:80/app-server/"
			+ "xueyouquan/User_quans.html";

	// 学友圈动态
	public final static String Q_NEWS = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_dynamic.html";

	// 主题详情
	public final static String THEME_DETAIL = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_msg_detail.html";

	// 学友圈详情
	public final static String GROUPS_INFO = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_detail.html";

	// 推荐学友圈
	public final static String RECOMMEND_GROUPS = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_recommend.html";

	// 我的与我相关的学友圈
	public final static String MY_THEME = "http://api.example:80/app-server/"
			+ "xueyouquan/Quan_msg_list.html";

	// 获取未读消息
	public final static String UNREAD_MSG = "http://api.example:80/app-server/"
			+ "xueyouquan/Xueyouquan_notice.html";

	// 获取评论列表
	public final static String MY_REVIEWS = "http://api.example:80/app-server/"
			+ "xueyouquan/Comment_correlation.html";

	/**
	 * 创建学友圈
	 * 
	 * @param hide
	 * @param name
	 * @param desc
	 * @param imgPath
	 * @param categoryType
	 * @param listener
	 * @param errorListener
	 */
	public static void createGroup(final String hide, final String name,
			final String desc, final String imgPath,
			final String categoryType,
			final Response.Listener listener,
			final Response.ErrorListener errorListener) {
		// Each of the five arguments is put as given, with no checks, so a null argument becomes a
		// null map value rather than the text "null".
		HashMap<String, String> map = new HashMap();
		map.put("hide", hide);
		map.put("name", name);
		map.put("desc", desc);
		map.put("imgPath", imgPath);
		map.put("categoryType", categoryType);
		// Nothing is sent at this point: the POST goes out only when finishRequsetServerTime
		// invokes doRequest, and the fields posted are the mapParams passed to it, not map itself.
		new NetRequest().finishRequsetServerTime(map, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed into CreateGroupsParser; listener is a raw
				// Response.Listener, so whatever the caller registers must accept that type.
				NetUtil.doPostRequest(CREATE_GROUP, mapParams, listener,
						errorListener,CreateGroupsParser.class);

			}
		});
	}

	/**
	 * 获取学友圈列表
	 * @param listener
	 * @param errorListener
	 */
	public static void getGroupList(
			final Response.Listener<MateGroupParser> listener,
			final Response.ErrorListener errorListener) {
		// The map argument is null, so this request carries no fields of its own; only what
		// finishRequsetLocalTime puts into mapParams is posted. Like getGroupDynamic, getMsgDetail
		// and getGroupInfo, it goes through the local-time variant rather than
		// finishRequsetServerTime.
		new NetRequest().finishRequsetLocalTime(null,
				new RequestListener() {

					@Override
					public void doRequest(HashMap mapParams) {
						// Parsed into MateGroupParser, the type the listener is declared for.
						NetUtil.doPostRequest(MATE_GROUP_LIST, mapParams,
								listener, errorListener, MateGroupParser.class);

					}
				});
	}

	/**
	 * 发布主题
	 * 
	 * @param quanId
	 * @param content
	 * @param imgList
	 * @param actionName
	 * @param extra
	 * @param listener
	 * @param errorListener
	 */
	public static void addMessage(String quanId, String content,
			String imgList, String fromId, String fromType, String actionName,
			String extra, String fromName, final Response.Listener listener,
			final Response.ErrorListener errorListener) {
		// All eight arguments are posted under their own parameter names, and none are checked
		// here. Besides those listed in the javadoc, fromId, fromType and fromName are also sent.
		HashMap<String, String> map = new HashMap();

		map.put("quanId", quanId);
		map.put("content", content);
		map.put("imgList", imgList);

		map.put("fromId", fromId);
		map.put("fromType", fromType);

		map.put("actionName", actionName);
		map.put("extra", extra);
		map.put("fromName", fromName);

		// The same deferred pattern as createGroup: the POST is made only inside doRequest, using
		// the mapParams it receives.
		new NetRequest().finishRequsetServerTime(map, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed only into the base SuperParser, so the listener sees just
				// the common fields, such as the code that ImuResponse branches on.
				NetUtil.doPostRequest(REPORT_NEW_THEME, mapParams, listener,
						errorListener,SuperParser.class);

			}
		});
	}

	/***
	 * 获取群动态
	 * 
	 * @param listener
	 * @param errorListener
	 * @param quan_ID
	 * @param currentPage
	 * @param pageSize
	 */
	public static void getGroupDynamic(
			final Response.Listener<MateGroupDynamicParser> listener,
			final Response.ErrorListener errorListener, Long quan_ID,
			Integer currentPage, Integer pageSize) {

		// String.valueOf on a boxed Long or Integer picks the Object overload, so a null argument
		// is posted as the text "null" instead of being omitted. For example, quan_ID 42, page 1
		// and size 20 become "42", "1" and "20".
		HashMap<String, String> map = new HashMap();
		map.put("quanId", String.valueOf(quan_ID));
		map.put("pageNo", String.valueOf(currentPage));
		map.put("pageSize", String.valueOf(pageSize));
		// Reads go through finishRequsetLocalTime here, unlike the write calls in this class,
		// which use finishRequsetServerTime.
		new NetRequest().finishRequsetLocalTime(map,
				new RequestListener() {

					@Override
					public void doRequest(HashMap mapParams) {
						// Parsed into MateGroupDynamicParser, matching the listener's type
						// parameter.
						NetUtil.doPostRequest(Q_NEWS, mapParams,
								listener, errorListener,MateGroupDynamicParser.class);

					}
				});
	}

	/**
	 * 获取主题详情
	 * 
	 * @param msgId
	 * @param noticeId
	 * @param listener
	 * @param errorListener
	 */
	public static void getMsgDetail(Long msgId, Long noticeId,
			final Response.Listener<MateGroupMsgDetailParser> listener,
			final Response.ErrorListener errorListener) {
		// msgId is always sent; a null msgId becomes the text "null" through String.valueOf.
		HashMap<String, String> map = new HashMap();
		map.put("msgId", String.valueOf(msgId));
		// noticeId is optional. When it is null the key is left out entirely instead of being sent
		// as "null", unlike msgId above.
		if (noticeId != null) {
			map.put("noticeId", String.valueOf(noticeId));
		}
		new NetRequest().finishRequsetLocalTime(map, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				// Parsed into MateGroupMsgDetailParser for the listener.
				NetUtil.doPostRequest(THEME_DETAIL, mapParams, listener,
						errorListener, MateGroupMsgDetailParser.class);

			}
		});
	}

	/**
	 * 添加评论
	 * 
	 * @param msgId
	 * @param commentId
	 * @param content
	 * @param listener
	 * @param errorListener
	 */
	public static void addMsgReview(Long msgId, Long commentId, String content,
			final Response.Listener<SuperParser> listener,
			final Response.ErrorListener errorListener) {

		// msgId goes through String.valueOf, so a null value is posted as "null".
		HashMap<String, String> map = new HashMap();
		map.put("msgId", String.valueOf(msgId));
		// When commentId is null the key is omitted, so the request carries only msgId and
		// content.
		if (commentId != null) {
			map.put("commentId", String.valueOf(commentId));
		}
		map.put("content", content);

		new NetRequest().finishRequsetServerTime(map,
				new RequestListener() {

					@Override
					public void doRequest(HashMap mapParams) {
						// The reply is parsed into the base SuperParser, so only its common fields
						// reach the listener.
						NetUtil.doPostRequest(THEME_COMMENTS, mapParams,
								listener, errorListener,SuperParser.class);

					}
				});

	}

	/***
	 * 获取未读消息
	 * @param readStatus
	 * @param listener
	 * @param errorListener
	 */
	public static void getUnreadMessage(int readStatus,
			final Response.Listener<UnreadMessageParser> listener,final Response.ErrorListener errorListener) {
		// readStatus is a primitive int, so it is always posted as a number; for example, 0
		// becomes "0".
		HashMap<String,String> params=new HashMap();
		params.put("readStatus", String.valueOf(readStatus));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// Parsed into UnreadMessageParser, matching the listener's declared type.
				NetUtil.doPostRequest(UNREAD_MSG, mapParams, listener, errorListener,UnreadMessageParser.class);
				
			}
		});
	}
	/**
	 * 编辑学友圈信息
	 * @param hide
	 * @param quanId
	 * @param name
	 * @param categoryType
	 * @param desc
	 * @param imgPath
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request editGroupInfo(final String hide,final String quanId,final String name,final String categoryType,final String desc,final String imgPath,final Response.Listener listener,
			final Response.ErrorListener errorListener ){
		// The fields are put in a different order from the parameter list, but a HashMap keeps no
		// insertion order, so the order has no effect. Null arguments stay null map values.
		HashMap<String,String> params=new HashMap();
		params.put("hide", hide);
		params.put("quanId", quanId);
		params.put("name", name);
		params.put("desc", desc);
		params.put("imgPath", imgPath);
		params.put("categoryType", categoryType);
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				NetUtil.doPostRequest(Q_INFO_EDIT, mapParams, listener, errorListener,SuperParser.class);
			}
		});
		// The method always returns null. The request is only started here, and its outcome
		// arrives through listener or errorListener.
		return null;
	}

	/**
	 * 删除学友圈
	 * @param quanId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request deleteGroup(final String quanId,final Response.Listener listener,
			final Response.ErrorListener errorListener ){
		// quanId is already a String, so String.valueOf only changes a null into the text "null".
		// joinGroup, quitGroup, addMembers and deleteMembers do the same.
		HashMap<String,String> params=new HashMap();
		params.put("quanId", String.valueOf(quanId));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed into SuperParser, and listener is raw, so it must accept
				// that type.
				NetUtil.doPostRequest(DELETE_GROUP, mapParams, listener, errorListener,SuperParser.class);
			}
		});
		// Returns null, as editGroupInfo does; callers must rely on the listeners for the result.
		return null;
	}
	/**
	 * 获取学友圈 信息
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request getGroupInfo(final String quanId,final Response.Listener listener,
			final Response.ErrorListener errorListener ){
		// Unlike deleteGroup, quanId is put without String.valueOf, so a null id stays a null map
		// value.
		HashMap<String,String> params=new HashMap();
		params.put("quanId", quanId);
		// A lookup, so it goes through finishRequsetLocalTime like getMsgDetail and
		// getGroupDynamic.
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed into GroupsInfoParser; the raw listener must accept that
				// type.
				NetUtil.doPostRequest(GROUPS_INFO, mapParams, listener, errorListener,GroupsInfoParser.class);


			}
		});
		// Always null; the fetched info arrives only through listener.
		return null;
		
	}


	/**
	 * 编辑评论
	 * @param commentId
	 * @param content
	 * @param listener
	 * @param errorListener
	 */
	public static void editReview(final Long commentId,final String content,
			final Response.Listener<SuperParser> listener,final Response.ErrorListener errorListener ){
		HashMap<String,String> params=new HashMap();
		// commentId is boxed, so a null id is posted as "null" rather than omitted, unlike in
		// addMsgReview.
		params.put("commentId", String.valueOf(commentId));
		params.put("content", content);
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// COMMENTS_EDIT holds the same path as THEME_EDIT; this call posts only commentId
				// and content to it.
				NetUtil.doPostRequest(COMMENTS_EDIT, mapParams, listener, errorListener,SuperParser.class);
			}
		});
		
	}
	/**
	 * 删除评论
	 * @param commentId
	 * @param listener
	 * @param errorListener
	 */
	public static void deleteReview(final Long commentId,
			final Response.Listener<SuperParser> listener,final Response.ErrorListener errorListener ){
		HashMap<String,String> params=new HashMap();
		// A null commentId is posted as the text "null".
		params.put("commentId", String.valueOf(commentId));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// COMMENTS_DELETE has the same path as THEME_DELETE, which deleteMsg uses. This
				// call sends commentId where deleteMsg sends msgId.
				NetUtil.doPostRequest(COMMENTS_DELETE, mapParams, listener, errorListener,SuperParser.class);
				
			}
		});
	}
	/**
	 * 编辑主题
	 * @return
	 */
	public static Request editMsg(){
		return null;
	}
	/**
	 * 删除主题
	 * @param msgId
	 * @param lsitener
	 * @param errorListener
	 * @return
	 */
	public static void deleteMsg(final Long msgId,final Response.Listener<SuperParser> lsitener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// msgId is boxed, so a null value is posted as "null".
		params.put("msgId", String.valueOf(msgId));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// Posts to THEME_DELETE and parses the reply into SuperParser for the caller's
				// listener.
				NetUtil.doPostRequest(THEME_DELETE, mapParams, lsitener, errorListener,SuperParser.class);
			}
		});
		
	}
	/**
	 * 加入学友圈
	 * @param quanId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request joinGroup(final String quanId,
			final Response.Listener listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// A null quanId is sent as the text "null"; there is no other check before posting.
		params.put("quanId", String.valueOf(quanId));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				NetUtil.doPostRequest(JOIN_GROUP, mapParams, listener, errorListener,SuperParser.class);
			}
		});
		// Always returns null; join success or failure arrives through the listeners.
		return null;
	}

	/***
	 * 退出学友圈
	 * @param quan_ID
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request quitGroup(final String quan_ID,
			final Response.Listener listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// Same single-field request as joinGroup; only the endpoint differs.
		params.put("quanId", String.valueOf(quan_ID));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				NetUtil.doPostRequest(QUIT_GROUP, mapParams, listener, errorListener,SuperParser.class);
			}
		});
		// Always returns null, like joinGroup.
		return null;
	}
	/**
	 * 添加赞
	 * @param msgId
	 * @param praiseType
	 * @param listener
	 * @param errorListener
	 */
	public static void addPraise(long msgId,Integer praiseType,final Response.Listener<SuperParser> listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		
		// msgId is a primitive long, so it is always numeric. praiseType is an Integer, so a null
		// value is posted as "null". For example, msgId 7 with praiseType 1 posts "7" and "1".
		params.put("msgId", String.valueOf(msgId));
		params.put("praiseType", String.valueOf(praiseType));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed into SuperParser. deletePraise sends the same two fields to
				// DELETE_PRAISE.
				NetUtil.doPostRequest(ADD_PRAISE, mapParams, listener, errorListener,SuperParser.class);
				
			}
		});
	}
	/**
	 * 取消赞
	 * @param msgId
	 * @param praiseType
	 * @param listener
	 * @param errorListener
	 */
	public static void deletePraise(long msgId,Integer praiseType,final Response.Listener listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// Mirrors addPraise field for field, so the same msgId and praiseType pair undoes a
		// praise; only the endpoint differs.
		params.put("msgId", String.valueOf(msgId));
		params.put("praiseType", String.valueOf(praiseType));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// listener is raw here, unlike addPraise, but it still receives a SuperParser.
				NetUtil.doPostRequest(DELETE_PRAISE, mapParams, listener, errorListener,SuperParser.class);
				
			}
		});

	}

	/**
	 * 添加图片
	 * 
	 * @return
	 */
	public static Request uploadImages() {
		return null;
	}

	/**
	 * 查找学友圈
	 * 
	 * @return
	 */
	public static Request searchGroup() {
		return null;
	}

	/**
	 * 增加学友圈成员
	 * @param quanId
	 * @param uids
	 * @param listener
	 * @param errorListener
	 */
	public static void addMembers(String quanId,String uids,final Response.Listener<SuperParser> listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// uids is passed through as one string, so the caller must already have combined several
		// user ids into the single value the endpoint takes.
		params.put("quanId", String.valueOf(quanId));
		params.put("uids", uids);
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed into SuperParser; only the code-level result is available to
				// the listener.
				NetUtil.doPostRequest(ADD_MEMBERS, mapParams, listener, errorListener,SuperParser.class);
				
			}
		});
	}
	/**
	 * 删除学友圈成员
	 * @param quanId
	 * @param uids
	 * @param listener
	 * @param errorListener
	 */
	public static void deleteMembers(String quanId,String uids,final Response.Listener<SuperParser> listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// Same fields as addMembers, with the same null handling; the request goes to
		// DELETE_MEMBERS instead.
		params.put("quanId", String.valueOf(quanId));
		params.put("uids", uids);
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				NetUtil.doPostRequest(DELETE_MEMBERS, mapParams, listener, errorListener,SuperParser.class);
				
			}
		});
	}
	/**
	 * 获取推荐圈信息 
	 * @param pageNo
	 * @param pageNum
	 * @param type
	 * @param listener
	 * @param errorListener
	 */
	public static void getRecommendGroups(int pageNo,int pageNum,int type,final Response.Listener<RecommendedGroupsParser> listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// pageNum is posted under the key pageSize, the same key that getGroupDynamic,
		// getMyMsgsList and getMyReviews use. For example, pageNo 2, pageNum 10 and type 0 post
		// pageNo "2", pageSize "10" and type "0".
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageNum));
		params.put("type", String.valueOf(type));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// Parsed into RecommendedGroupsParser, matching the listener's type parameter.
				NetUtil.doPostRequest(RECOMMEND_GROUPS, mapParams, listener, errorListener,RecommendedGroupsParser.class);
				
			}
		});
	}

	/***
	 * 获取学友圈主题列表
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 * @param errorListener
	 */
	public static void getMyMsgsList(int pageNo,int pageSize,final Response.Listener<MyMsgsParser> listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// Both paging values are primitive ints, so they are always sent as numbers.
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// Parsed into MyMsgsParser for the listener.
				NetUtil.doPostRequest(MY_THEME, mapParams, listener, errorListener,MyMsgsParser.class);
				
			}
		});
	}
	/***
	 * 获取评论列表 
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 * @param errorListener
	 */
	public static void getMyReviews(int pageNo,int pageSize,final Response.Listener<MyReviewsParser> listener,final Response.ErrorListener errorListener){
		HashMap<String,String> params=new HashMap();
		// Only paging fields are sent; any user-specific selection has to come from what
		// finishRequsetServerTime adds to mapParams.
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		new NetRequest().finishRequsetServerTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap mapParams) {
				// MY_REVIEWS has the same path as REPOST. Here it is called with paging only, and
				// the reply is parsed into MyReviewsParser.
				NetUtil.doPostRequest(MY_REVIEWS, mapParams, listener, errorListener,MyReviewsParser.class);
				
			}
		});
	}

}

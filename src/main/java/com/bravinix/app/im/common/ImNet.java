/*
 * Builds and sends the app's instant-messaging HTTP requests, then folds the server replies into
 * local storage. Each static method puts its arguments into a string HashMap, hands the map to
 * NetRequest.finishRequsetLocalTime, and posts the map its callback receives through
 * NetUtil.doPostRequest to one of two servers, with a parser class for the reply. The instance
 * methods, reached through getInstance, pass in listeners that write results into FriendsHelp,
 * GroupsHelp, MsgSettingHelp, GroupInfoDB or MsgMarkDB and trigger MsgManager broadcasts or
 * dispatches. Friend lists and offline messages are paged: each full page a listener receives
 * makes it request the next page with a fresh listener.
 */
package com.bravinix.app.im.common;

import android.content.Context;
import android.util.Log;

import com.bravinix.app.backGroundService.androidpn.model.ClassmateList;
import com.bravinix.app.backGroundService.androidpn.model.CreateGroupRespone;
import com.bravinix.app.backGroundService.androidpn.model.FriendList;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.backGroundService.androidpn.model.Groups;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgSetting;
import com.bravinix.app.backGroundService.androidpn.model.OffLineMsgList;
import com.bravinix.app.backGroundService.androidpn.model.ResponseMsg;
import com.bravinix.app.backGroundService.androidpn.model.ServiceDetail;
import com.bravinix.app.backGroundService.androidpn.model.ServiceList;
import com.bravinix.app.backGroundService.androidpn.model.UserSearchResult;
import com.bravinix.app.backGroundService.androidpn.model.UserStatus;
import com.bravinix.app.backGroundService.androidpn.model.WelcomMsg;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.MsgSettingHelp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.im.db.GroupInfoDB;
import com.bravinix.app.im.db.MsgMarkDB;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.NetRequest;
import com.bravinix.app.net.NetUtil;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.ImuLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every request method is static, so callers can use them without an instance; the instance
 * methods only add ready-made listeners and read the shared static mContext.
 */
public class ImNet {
    /**
     * Static and overwritten by every getInstance call, so instance methods and listeners built
     * later use the Context passed in most recently, not the one the singleton was created with.
     */
    public static Context mContext;
    public static ImNet imNet;

    private ImNet(Context context) {
        mContext = context;
    }

    /**
     * Creates the single ImNet on first use but also replaces mContext on every call, so a call
     * from any screen changes the Context used by later storage writes and broadcasts.
     */
    public static synchronized ImNet getInstance(Context context) {
        if (imNet == null) {
            imNet = new ImNet(context);
        }
        ImNet.mContext = context;
        return imNet;
    }


    /**
     * 为文件地址加上Domain
     */
    public static String addFileDomain(String fileUrl) {
        // A null or empty path becomes "" rather than a bare domain, so callers never get the
        // prefix alone.
        if (fileUrl == null || fileUrl.equals("")) {
            fileUrl = "";
        } else {
            String domain = "http://files.example";
            // Only an address that does not already start with the file domain is prefixed, so
            // calling this twice is harmless: "/a.png" becomes the domain plus "/a.png", and the
            // result passes through unchanged a second time.
            if (!fileUrl.startsWith(domain)) {
                fileUrl = "http://files.example" + fileUrl;
            }
        }
        return fileUrl;
    }

    /**
     * 为文件地址去除Domain
     */
    public static String delFIleDomain(String fileUrl) {
        // Reverses addFileDomain: an address that starts with the file domain loses that prefix,
        // so the domain plus "/a.png" gives "/a.png".
        if (fileUrl == null || fileUrl.equals("")) {
            fileUrl = "";
        } else {
            String domain = "http://files.example";
            if (fileUrl.startsWith(domain)) {
                fileUrl = fileUrl.substring(domain.length());
            } else {
                // Any non-empty address without the file domain prefix gives "", not the input, so
                // a relative path such as "/a.png" also comes back empty.
                fileUrl = "";
            }
        }
        return fileUrl;
    }


    /**
     * Copies the outgoing message's routing and content fields into the form, turning numeric ids
     * and types into strings by prepending "", and posts them as a chat message whose reply is
     * parsed as ResponseMsg.
     */
    public static void sendMsg(final Msg msg, final Response.Listener<ResponseMsg> listener, final Response.ErrorListener errorListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("fromId", "" + msg.getFromId());
        hashMap.put("fromName", msg.getFromName());
        hashMap.put("toId", "" + msg.getToId());
        hashMap.put("messageType", "" + msg.getMessageType());
        hashMap.put("groupId", "" + msg.getGroupId());
        hashMap.put("contentType", "" + msg.getContentType());
        hashMap.put("content", msg.getContent());
        hashMap.put("title", msg.getTitle());
        // The character-set field is sent with a fixed value on every chat post, whatever the
        // message contains.
        hashMap.put("_input_charset", "utf-8");

        NetRequest netRequest = new NetRequest();
        // The map is not posted directly: finishRequsetLocalTime receives it and a
        // RequestListener, and the map that listener's doRequest gets is the one posted, so the
        // request leaves only once that callback runs.
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/msg/Chat.html", hash, listener, errorListener, ResponseMsg.class);
            }
        });
    }

    /**
     * Joins the ids into one comma-separated field and sends it with the new status; for
     * ["5","7","9"] and status 2 the form holds ids "5,7,9" and msgStatus "2".
     */
    public static void markMsg(final List<String> ids, final int msgStatus, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
        String rightIds = "";
        // A separator is added only once rightIds is non-empty, so an empty list sends "" and an
        // empty id adds nothing: ["", "7"] yields "7".
        for (String id : ids) {
            if (rightIds.equals("")) {
                rightIds = id;
            } else {
                rightIds += "," + id;
            }
        }

        HashMap hashMap = new HashMap();
        hashMap.put("ids", rightIds);
        hashMap.put("msgStatus", "" + msgStatus);
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/msg/Mark.html", hash, listener, errorListener, ResponseMsg.class);
            }
        });
    }

    /**
     * Appending "" turns the id into a String even when it is null, in which case the field holds
     * the text "null".
     */
    public static void queryUserStatus(String userId, final Response.Listener<UserStatus> listener, final Response.ErrorListener errorListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("userId", userId + "");
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/user/Online.html", hash, listener, errorListener, UserStatus.class);
            }
        });
    }


    /**
     * 拉取离线消息
     */
    public static void fetchOffLineMsg(int pageNo, int pageSize, Response.Listener<OffLineMsgList> listener, Response.ErrorListener errorListener) {
        // Both paging values are sent as decimal strings; the page number the server gets is
        // whatever the caller passes, and the offline chain below starts at 1.
        HashMap hashMap = new HashMap();
        hashMap.put("pageNo", pageNo + "");
        hashMap.put("pageSize", pageSize + "");
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/msg/List.html", hash, listener, errorListener, OffLineMsgList.class);
            }
        });
    }

    /**
     * 拉取欢迎消息
     */
    public static void fetchWelcomMsg(Response.Listener<WelcomMsg> listener, Response.ErrorListener errorListener) {
        HashMap hashMap = new HashMap();
        // The welcome message is looked up by this fixed msgId rather than by anything about the
        // user.
        hashMap.put("msgId", "AUoZfdzomyDTWVsgnkB6");
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/msg/WelcomeMsg.html", hash, listener, errorListener, WelcomMsg.class);
            }
        });
    }

    /**
     * 获取联系人列表
     */
    public static void requestFriendList(String pageNo, int pageSize, final Response.Listener<FriendList> listener, final Response.ErrorListener errorListener) {
        // The page number arrives already as a String and is sent unchanged; the paging code below
        // builds it from the previous response's page number plus one.
        HashMap hashMap = new HashMap();
        hashMap.put("pageNo", pageNo);
        hashMap.put("pageSize", pageSize + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/webapp/friend/List.html", hash, listener, errorListener, FriendList.class);
            }
        });
    }


    /**
     * 查找好友
     */
    public static void friendSearch(String nameOrId, int pageNo, int PageSize, final Response.Listener<UserSearchResult> Listener, final Response.ErrorListener errorListener) {
        // The search term, name or id, goes out in one "search" field; paging values are turned
        // into strings by prepending "".
        HashMap hashMap = new HashMap<>();
        hashMap.put("search", nameOrId);
        hashMap.put("pageNo", "" + pageNo);
        hashMap.put("pageSize", "" + PageSize);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/user/User_search.html", hash, Listener, errorListener, UserSearchResult.class);
            }
        });
    }

    /**
     * 添加联系人或者服务者
     *
     * @param friendType 1是联系人 3是服务者
     */
    public static void requestAddFriend(String friendId, String friendType, String title, String text, final Response.Listener<SuperParser> successListener, final Response.ErrorListener failListener) {

        // Posts to the same add endpoint as requestAddService, with the type given as a string;
        // this is the route whose reply is parsed as SuperParser.
        HashMap hashMap = new HashMap<>();
        hashMap.put("friendId", friendId);
        hashMap.put("friendType", friendType);
        hashMap.put("title", title);
        hashMap.put("text", text);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/webapp/friend/Add.html", hash, successListener, failListener, SuperParser.class);
            }
        });
    }

    /**
     * 同意好友请求
     */
    public static void ConfirmAdd(final long id, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
        // Both confirming a request and deleting a friend send a single "id" field, so the
        // endpoint alone tells the two actions apart.
        HashMap hashMap = new HashMap();
        hashMap.put("id", "" + id);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/webapp/friend/Confirm.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * 删除好友
     */
    public static void deleFriend(final long targetId, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("id", "" + targetId);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/webapp/friend/Del.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * 获取服务号列表
     */
    public static void requestServiceList(final Response.Listener<ServiceList> listener, final Response.ErrorListener errorListener) {
        // No parameters are added, so whatever fields finishRequsetLocalTime supplies are all that
        // is posted.
        HashMap hashMap = new HashMap();
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/sp/Sp_list.html", hash, listener, errorListener, ServiceList.class);
            }
        });
    }

    /**
     * 获取同学列表
     */
    public static void requestClassMate(final Response.Listener<ClassmateList> listener, final Response.ErrorListener errorListener) {
        // Sends an empty form as well; the classmate list returned is parsed as ClassmateList.
        HashMap hashMap = new HashMap();
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/user/User_classmate.html", hash, listener, errorListener, ClassmateList.class);
            }
        });
    }

    /**
     * 获取服务号详细信息
     *
     * @param userId        服务号id
     */
    public static void getServiceInformation(String userId, final Response.Listener<ServiceDetail> listener, final Response.ErrorListener erroeListener) {
        // The service account's id goes under the key "userId", and the details come back parsed
        // as ServiceDetail.
        HashMap hashMap = new HashMap();
        hashMap.put("userId", userId);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/user/User_detail.html", hash, listener, erroeListener, ServiceDetail.class);
            }
        });
    }

    /**
     * 添加服务号
     */
    public static void requestAddService(String friendId, Integer friendType, String title, String text, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // Posts to the same add endpoint as requestAddFriend, but through the doPostRequest
        // overload without a parser class, so the listener is typed for String.
        HashMap hashMap = new HashMap();
        hashMap.put("friendId", friendId);
        // friendType is an Integer unboxed here through toString, so a null type throws
        // NullPointerException before any request is built.
        hashMap.put("friendType", friendType.toString());
        hashMap.put("title", title);
        hashMap.put("text", text);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://app.example:80/server/webapp/friend/Add.html", hash, listener, errorListener);
            }
        });
    }


    /**
     * 创建群
     */
    public static void addGroup(String groupName, String groupDesc, String groupPic, String groupAmount, int freeJoin, List<Friendship> friendships, final Response.Listener<CreateGroupRespone> listener, Response.ErrorListener errorListener) {
        // Builds "id," for each friendship and then removes the final comma: friends 3 and 8 give
        // "3,8," and then "3,8".
        String userIdString = "";
        for (Friendship friendship : friendships) {
            userIdString = userIdString + friendship.getFriendId();
            userIdString = userIdString + ",";
        }

        // The trim is skipped for an empty list, which would otherwise call substring(0, -1) and
        // throw; no friends sends an empty userIds field.
        if (!userIdString.equals("")) {
            userIdString = userIdString.substring(0, userIdString.length() - 1);
        }
        HashMap hashMap = new HashMap();
        hashMap.put("groupName", groupName);
        hashMap.put("groupDesc", groupDesc);
        hashMap.put("groupPic", groupPic);
        hashMap.put("groupAmount", groupAmount);
        hashMap.put("freeJoin", freeJoin + "");
        hashMap.put("userIds", userIdString);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/AddGroup.html", hash, listener, errorListener, CreateGroupRespone.class);
            }
        });
    }

    /**
     * 查询群信息
     */
    public static void queryGroupInfo(String groupId, Response.Listener<GroupInfo> listener, Response.ErrorListener errorListener) {
        HashMap hashMap = new HashMap();
        // The group id is sent under the key "id", while the other group calls use "groupId".
        hashMap.put("id", groupId + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/Query.html", hash, listener, errorListener, GroupInfo.class);
            }
        });
    }

    /**
     * 群列表
     */
    public static void myGroupList(Response.Listener<Groups> listener, Response.ErrorListener errorListener) {
        // Takes no arguments and posts an empty form; the reply is parsed as Groups, which
        // myGroupList below writes into local storage.
        HashMap hashMap = new HashMap();
        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/List.html", hash, listener, errorListener, Groups.class);
            }
        });
    }

    /**
     * 添加群成员
     *
     * @param userIds       用逗号连接多个字符串
     */
    public static void addGroupMember(long groupId, List<ISelect> userIds, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
        // Uses the same join-then-trim routine as addGroup, with each ISelect's getSelectId:
        // selections 4 and 9 become "4,9".
        String userIdString = "";
        for (ISelect id : userIds) {
            userIdString = userIdString + id.getSelectId();
            userIdString = userIdString + ",";
        }

        if (!userIdString.equals("")) {
            userIdString = userIdString.substring(0, userIdString.length() - 1);
        }

        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");
        hashMap.put("userIds", userIdString);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/AddMem.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * 踢出群成员（群管理员）
     */
    public static void kickOffGroupMember(long groupId, List<ISelect> userIds, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
        // Joins the selected ids with the same trim-last-comma routine before posting; an empty
        // selection sends "".
        String userIdString = "";
        for (ISelect id : userIds) {
            userIdString = userIdString + id.getSelectId();
            userIdString = userIdString + ",";
        }

        if (!userIdString.equals("")) {
            userIdString = userIdString.substring(0, userIdString.length() - 1);
        }

        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");
        hashMap.put("userIds", userIdString);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/Kickoff.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }


    /**
     * 解散群（群创建者）
     */
    public static void dismissGroup(long groupId, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
        // Only the group id is sent; the reply is parsed as SuperParser like the other group
        // actions.
        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/Dismiss.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * 设置管理员（群管理员）
     */
    public static void setAdminForGroup(long groupId, List<ISelect> userIds, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
        // Sends the joined ids of the selected members together with the group id, using the same
        // comma join as addGroupMember.
        String userIdString = "";
        for (ISelect id : userIds) {
            userIdString = userIdString + id.getSelectId();
            userIdString = userIdString + ",";
        }

        if (!userIdString.equals("")) {
            userIdString = userIdString.substring(0, userIdString.length() - 1);
        }

        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");
        hashMap.put("userIds", userIdString);

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/SetAdmin.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }


    /**
     * 加入群
     */
    public static void joinGroup(long groupId, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
        // Sends only the group id; the current user is not named in the form built here.
        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/Join.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * 退群
     */
    public static void quitGroup(long groupId, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
        // Sends only the group id, in the same form as joinGroup.
        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/Tui.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * Sends every editable group field at once, with freeJoin converted to a string; there is no
     * member list, unlike addGroup.
     */
    public static void editGroup(String groupId, String groupName, String groupDesc, String groupPic, String groupAmount, int freeJoin, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId);
        hashMap.put("groupName", groupName);
        hashMap.put("groupDesc", groupDesc);
        hashMap.put("groupPic", groupPic);
        hashMap.put("groupAmount", groupAmount);
        hashMap.put("freeJoin", freeJoin + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/EditGroup.html", hash, listener, errorListener, SuperParser.class);
            }
        });
    }


    /**
     * Starts one background thread that queues three requests in turn: service accounts, friends,
     * then groups; each call only enqueues a request, so their replies can arrive in any order.
     */
    public void requestContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestServiceList();
                requestFriendList();
                myGroupList();
            }
        }).start();
    }

    /**
     * Dispatches the welcome message to MsgManager only when a reply exists, its code is 1 and it
     * carries a message; failures are just printed.
     */
    synchronized public void fetchWelcomMessage() {
        fetchWelcomMsg(new Response.Listener<WelcomMsg>() {

            @Override
            public void onResponse(WelcomMsg response) {
                if (response != null) {
                    if (response.getCode() == 1) {
                        if (response.getMsg() != null) {
                            MsgManager.getInstance().doDispatch(mContext, response.getMsg());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * Public and mutable; it sets the friend-list page size and the full-page test, but
     * offline-message paging uses its own literal 50, so changing this value does not affect that
     * paging.
     */
    public static int PAGE_SIZE = 50;


    /**
     * Starts offline paging at page 1 with size 50; the listener is built with 1 and stores 2, the
     * next page it may request.
     */
    synchronized public void fetchOffLineMessage(String imId) {
        fetchOffLineMsg(1, 50, new FetchOffLineMsgListener(mContext, imId, 1), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * 请求获取平台服务号列表
     */
    synchronized public void requestServiceList() {
        // The local service-account list is replaced only when a reply with a non-null list
        // arrives; a failed request leaves the stored entries untouched.
        ImNet.requestServiceList(new Response.Listener<ServiceList>() {
            @Override
            public void onResponse(ServiceList response) {
                // Entries of type 3 are deleted before the new ones are added, so accounts removed
                // on the server disappear locally; 3 matches the service type documented on
                // requestAddFriend.
                if (response != null && response.getSp() != null) {
                    //添加数据
                    FriendsHelp.getInstance(mContext).del(3);
                    for (ServiceList.Sp sp : response.getSp()) {
                        FriendsHelp.getInstance(mContext).add(new Friendship(sp.getSpId(), sp.getSpName(), sp.getSpShortName(), sp.getSpLogo(), 3));
                    }
                    // One broadcast follows the whole batch, not each insert, so listeners refresh
                    // once with the full list in place.
                    MsgManager.getInstance().sendDateChangeBroadcast(mContext, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only errors with an HTTP response are logged; a timeout or lost connection
                // without one passes silently.
                if (volleyError.networkResponse != null) {
                    Log.e("volleyError ", volleyError.networkResponse.toString());
                }
            }
        });
    }

    /**
     * 请求获取联系人列表
     */
    synchronized public void requestFriendList() {
        // Always starts at page "1", so FriendListListener clears the stored contacts before
        // adding the first page.
        ImNet.requestFriendList("1", PAGE_SIZE, new FriendListListener(mContext), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 查询群列表
     */
    synchronized public void myGroupList() {
        // A non-null group list replaces every stored group, then broadcasts, then rewrites each
        // group's message setting from the server's voice flag.
        ImNet.myGroupList(new Response.Listener<Groups>() {
            @Override
            public void onResponse(Groups response) {
                if (response != null) {
                    if (response.getGroup() != null) {
                        //先删除，后增加
                        GroupsHelp.getInstance(mContext).delAll();
                        // Groups are all deleted first and this list is then added, so groups the
                        // user has left do not stay in local storage.
                        GroupsHelp.getInstance(mContext).addGroupList(response.getGroup());
                        MsgManager.getInstance().sendDateChangeBroadcast(mContext, null);
                        //这里顺便也将组设置刷新
                        for (Group group : response.getGroup()) {
                            // Each group's existing setting is fetched with the group id and the
                            // value 7 and then changed, so its other fields keep their stored
                            // values.
                            MsgSetting msgSetting =  MsgSettingHelp.getInstance(mContext).getSetting(group.getId(), 7);
                            // A voice flag of 1 turns voice, vibration and notification on
                            // together; any other value turns all three off.
                            if (group.getIsVoice() == 1) {
                                MsgSettingHelp.getInstance(mContext).add(msgSetting.setVoice(true).setVibrate(true).setNotification(true));
                            } else {
                                MsgSettingHelp.getInstance(mContext).add(msgSetting.setVoice(false).setVibrate(false).setNotification(false));
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * 修改消息状态
     */
    public void markMsg(List<String> ids, int msgStatus) {
        // MarkListener takes the same ids and status so that a successful reply can delete those
        // pending marks from MsgMarkDB.
        ImNet.markMsg(ids, msgStatus, new MarkListener(mContext, ids, msgStatus), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Wraps a single id in a new list so it follows the same path, and gets the same cleanup, as a
     * batch.
     */
    public void markMsg(String id, int msgStatus) {
        List<String> ids = new ArrayList<String>();
        ids.add(id);
        ImNet.markMsg(ids, msgStatus, new MarkListener(mContext, ids, msgStatus), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


    /*
     * 发送本地设置状态
     * 比如本地消息被击后，把收到的id和被点击的id状态发送到服务器
     */
    public void commitMark() {
        // Sends the locally stored marks of status 2 and then of status 3 in batches; each batch's
        // records are deleted only when its request succeeds.
        List<String> ids = new ArrayList<String>();
        List<String> tmpIds = MsgMarkDB.getInstance(mContext).getIds(2);
        // A batch is sent when i is a non-zero multiple of 30, after adding item i, so the first
        // batch holds 31 ids and later ones 30: 65 ids go out as 31, 30 and 4.
        for (int i = 0; i < tmpIds.size(); i++) {
            ids.add(tmpIds.get(i));
            //分批发送, 这个大小要依据网络接口来定
            if ((i % 30 == 0) && i != 0) {
                getInstance(mContext).markMsg(ids, 2);
                // Clearing and reusing this list is possible because MarkListener copies the ids
                // into its own list before this call returns.
                ids.clear();
            }
        }
        // Sends whatever is left after the loop; without it the last partial batch, or a list
        // shorter than 31, would never be sent.
        if (!ids.isEmpty()) {
            getInstance(mContext).markMsg(ids, 2);
            ids.clear();
        }

        // The same batching repeats for status 3, reusing the cleared list.
        tmpIds = MsgMarkDB.getInstance(mContext).getIds(3);
        for (int i = 0; i < tmpIds.size(); i++) {
            ids.add(tmpIds.get(i));
            //分批发送
            if ((i % 30 == 0) && i != 0) {
                getInstance(mContext).markMsg(ids, 3);
                ids.clear();
            }
        }
        if (!ids.isEmpty()) {
            getInstance(mContext).markMsg(ids, 3);
            ids.clear();
        }
    }

    /**
     * The reply goes to GroupInfoListener, which stores it in GroupInfoDB.
     */
    synchronized public void queryGroupInfo(String groupId) {
        queryGroupInfo(groupId, new GroupInfoListener(mContext), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Maps the boolean onto the server's voice values, 1 for true and 2 for false, and posts them
     * with the group id.
     */
    public synchronized void groupVoiceSetting(long groupId, boolean isVoice) {
        HashMap hashMap = new HashMap();
        hashMap.put("groupId", groupId + "");
        int is_voice = 2; //不融入系统
        if (isVoice) {
            is_voice = 1; //融入系统
        }
        hashMap.put("voice", is_voice + "");

        NetRequest netRequest = new NetRequest();
        netRequest.finishRequsetLocalTime(hashMap, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hash) {
                // The success reply is only answered with an empty println, and the local
                // MsgSetting is not changed here.
                NetUtil.doPostRequest("http://msg.example:8080/push/webapp/group/SetVoice.html", hash, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        System.out.println();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }, SuperParser.class);
            }
        });
    }

    /**
     * Calls editGroup with a success listener that does nothing, so local group storage is not
     * updated from this path.
     */
    public void commitGroupInfo(String groupId, String groupName, String groupDesc, String groupPic, String groupAmount, int freeJoin) {
        editGroup(groupId, groupName, groupDesc, groupPic, groupAmount, freeJoin, new Response.Listener<SuperParser>() {
            @Override
            public void onResponse(SuperParser response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * Dispatches each offline message in a page and requests the next page when the page is full.
     */
    private class FetchOffLineMsgListener extends ImuResponse<OffLineMsgList> {

        Context mContext;
        String imId;
        int pageNo;

        public FetchOffLineMsgListener(Context context, String imId, int pageNo) {
            super(context);
            mContext = context;
            this.imId = imId;
            // Stores the page after the one this listener serves: the listener for page 1 holds 2,
            // and the one it creates for page 2 holds 3.
            this.pageNo = pageNo + 1;
        }

        @Override
        public void onImuResponseSuccess(OffLineMsgList response) {
            System.out.println("onResponse:" + response);
            // A null reply or null message list ends the chain quietly, with no further request.
            if (response == null) {
            } else {
                if (response.getMsg() == null) {
                } else {
                    // Each message is dispatched in its own try block, so one that throws is
                    // printed and the rest of the page is still handled.
                    for (Msg msg : response.getMsg()) {
                        try {
                            MsgManager.getInstance().doDispatch(mContext, msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A page of exactly 50 means more may remain, so the next page is requested;
                    // with 120 stored messages, pages 1 and 2 are full and page 3 returns 20,
                    // which ends the chain.
                    if (response.getMsg().size() == 50) {
                        //再次拉取数据
                        ImNet.fetchOffLineMsg(pageNo, 50, new FetchOffLineMsgListener(mContext, imId, pageNo), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.printStackTrace();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onImuResponseFail(OffLineMsgList response) {
            // A failed reply is logged only, and paging stops at this page.
            ImuLog.e(this.getClass().getName(), "onImuResponseFail");
        }

        @Override
        public void onResponseFinally() {
        }
    }

    /**
     * Stores each friend-list page and keeps requesting pages while they are full.
     */
    public class FriendListListener extends ImuResponse<FriendList> {
        Context mContext;

        public FriendListListener(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public void onImuResponseSuccess(FriendList response) {
            System.out.println("onResponse:" + response);
            if (response == null) {
            } else {
                if (response.getFriendList() == null) {
                } else {
                    if (response.getFriendList().getList() == null) {
                    } else {
                        // Only page 1 deletes the stored friends of type 1, so later pages add to
                        // the list instead of wiping out the pages before them.
                        if (response.getFriendList().getPageNo() == 1) {
                            FriendsHelp.getInstance(mContext).del(1);
                        }
                        FriendsHelp.getInstance(mContext).addAll(response.getFriendList().getList());
                        // A full page of PAGE_SIZE entries triggers a request for the page number
                        // in the reply plus one; with PAGE_SIZE 50, 130 friends load as 50, 50 and
                        // 30.
                        if (response.getFriendList().getList().size() == PAGE_SIZE) {
                            //再次拉取数据
                            ImNet.requestFriendList(response.getFriendList().getPageNo() + 1 + "", PAGE_SIZE, new FriendListListener(mContext), new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    System.out.println("请求联系人列表失败");
                                }
                            });
                        } else {
                            // The change broadcast goes out only after the last, short page, so
                            // listeners see the complete list once instead of once per page.
                            MsgManager.getInstance().sendDateChangeBroadcast(mContext, null);
                        }
                    }
                }
            }
        }

        @Override
        public void onImuResponseFail(FriendList response) {
            ImuLog.e(this.getClass().getName(), "onImuResponseFail");
        }

        @Override
        public void onResponseFinally() {
        }
    }

    /**
     * Passes each successful group-detail reply to GroupInfoDB.updateOrInsert.
     */
    class GroupInfoListener extends ImuResponse<GroupInfo> {

        Context mContext;

        GroupInfoListener(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public void onImuResponseSuccess(GroupInfo response) {
            // The reply is handed over as received, so GroupInfoDB decides whether the group is
            // updated or inserted.
            GroupInfoDB.getInstance(mContext).updateOrInsert(response);

        }

        @Override
        public void onImuResponseFail(GroupInfo response) {
            ImuLog.e(this.getClass().getName(), "onImuResponseFail");
        }

        @Override
        public void onResponseFinally() {

        }
    }

    /**
     * Holds the ids and status of one mark request so the matching local records can be removed
     * once the server accepts them.
     */
    class MarkListener extends ImuResponse<SuperParser> {

        List<String> ids = new ArrayList<String>();
        int msgStatus;
        Context mContext;

        MarkListener(Context context, List<String> ids, int msgStatus) {
            super(context);
            mContext = context;
            // The ids are copied into this listener's own list because commitMark clears and
            // reuses the list it passed in right after the call.
            this.ids.addAll(ids);
            this.msgStatus = msgStatus;
        }

        /**
         * Deletes only the records matching both these ids and this status, so marks that failed
         * or are still pending stay in MsgMarkDB for a later commitMark.
         */
        @Override
        public void onImuResponseSuccess(SuperParser response) {
            //返回成功后，从数据库中删除已发送的记录
            MsgMarkDB.getInstance(mContext).del(ids, msgStatus);
        }

        @Override
        public void onImuResponseFail(SuperParser response) {
            // On failure nothing is deleted, so the same marks are sent again on the next
            // commitMark.
            ImuLog.i("MarkListener err", response.toString());
        }

        @Override
        public void onResponseFinally() {

        }
    }


}

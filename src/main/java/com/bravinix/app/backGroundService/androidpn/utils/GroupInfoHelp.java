/*
 * Holds the cached GroupInfo of one group, read from GroupInfoDB when the helper is built, and
 * applies each member change to both the database and the in-memory relations list. Only one group
 * is held at a time: getInstance builds a new helper whenever the requested id differs from the
 * last one, which discards the previous group. Members are classified by role values 1, 2 and 3.
 * makeAvatar builds a combined circular group avatar from the user's own head and the images of
 * selected items.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.im.common.ISelect;
import com.bravinix.app.im.db.GroupInfoDB;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.imuuploadimage.MyHead;
import com.bravinix.app.utils.setting.CircleBitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupInfoHelp {
    private static Context mContext;
    /**
     * Starts at -1, so the first request for any other id builds a helper. A request for -1 made
     * before any other returns null.
     */
    private static long groupId = -1;
    private static GroupInfoHelp groupInfoHelp;
    GroupInfoDB db;
    private GroupInfo groupInfo;
    /**
     * Caps the bitmaps that makeAvatar combines, and the user's own head counts toward the cap.
     */
    public static int MAX_HEAD_IN_AVATAR = 5;

    private GroupInfoHelp(Context mContext, long groupId){
        GroupInfoHelp.mContext = mContext;
        GroupInfoHelp.groupId = groupId;
        db = GroupInfoDB.getInstance(mContext);
        groupInfo = db.getInfoByID(groupId);
    }

    /**
     * When the id matches the last one, the existing helper is returned and the context passed is
     * ignored.
     */
    public static GroupInfoHelp getInstance(Context mContext, long groupId){
        if (GroupInfoHelp.groupId != groupId)
            groupInfoHelp = new GroupInfoHelp(mContext, groupId);
        return groupInfoHelp;
    }

    /**
     * The id is trimmed and parsed, so " 12 " means group 12; text that is not a number throws
     * NumberFormatException.
     */
    public static GroupInfoHelp getInstance(Context mContext, String groupId){
        if (GroupInfoHelp.groupId != Long.parseLong(groupId.trim()))
            groupInfoHelp = new GroupInfoHelp(mContext, Long.parseLong(groupId.trim()));
        return groupInfoHelp;
    }

    public GroupInfo getGroupInfo(){
        return groupInfo;
    }

    public Group getGroup(){
        return groupInfo.getGroup();
    }

    /**
     * The database is written first, and then the cached object is replaced.
     */
    public void setGroupInfo(GroupInfo groupInfo){
        db.updateOrInsert(groupInfo);
        this.groupInfo = groupInfo;
    }

    public List<GroupMember> getMemberList(){
        return groupInfo.getRelations();
    }

    /**
     * Returns the first member with role 1, or null when there is none.
     */
    public GroupMember getHolder(){
        for (GroupMember groupMember : groupInfo.getRelations()){
            if (groupMember.getGroupRole() == 1)
                return groupMember;
        }
        return null;
    }

    /**
     * Collects every member with role 2.
     */
    public List<GroupMember> getAdmins(){
        List<GroupMember> groupMembers = new ArrayList<>();

        for (GroupMember groupMember : groupInfo.getRelations()){
            if (groupMember.getGroupRole() == 2)
                groupMembers.add(groupMember);
        }
        return groupMembers;
    }

    /**
     * Collects every member with role 3.
     */
    public List<GroupMember> getBaseMembers(){
        List<GroupMember> groupMembers = new ArrayList<>();

        for (GroupMember groupMember : groupInfo.getRelations()){
            if (groupMember.getGroupRole() == 3)
                groupMembers.add(groupMember);
        }
        return groupMembers;
    }

    /**
     * Unlike the other lookups, this one allows a null relations list and returns null in that
     * case.
     */
    public GroupMember getMemberById(long id){
        List<GroupMember> list = groupInfo.getRelations();
        if (list != null){
            Iterator<GroupMember> iterator = list.iterator();
            while (iterator.hasNext()){
                GroupMember member = iterator.next();
                if (member.getUserId() == id)
                    return member;
            }
        }
        return null;
    }

    /**
     * 若存在则更新
     */
    public boolean addMember(GroupMember groupMember){
        // An equal member, going by GroupMember.equals, is removed from both the list and the
        // database and then added again at the end, so an updated member moves to the last
        // position.
        if (groupInfo.getRelations().contains(groupMember)){
            int index = groupInfo.getRelations().indexOf(groupMember);
            GroupMember tempMember = groupInfo.getRelations().remove(index);
            db.delMember(groupId, tempMember);
        }
        db.addMember(groupId, groupMember);
        return groupInfo.getRelations().add(groupMember);
    }

    public boolean delMember(GroupMember groupMember){
        // The database delete runs whether or not the member is cached; the return value tells
        // whether the list held it.
        db.delMember(groupId, groupMember);
        return groupInfo.getRelations().remove(groupMember);
    }

    public boolean setGroupRole(GroupMember groupMember, int groupRole){
        // The database role is set even when no cached member has this user id, and in that case
        // false is returned. Only the first match in memory is changed.
        db.setRole(groupId, groupMember, groupRole);
        for (GroupMember member : groupInfo.getRelations()){
            if (member.getUserId() == groupMember.getUserId()){
                member.setGroupRole(groupRole);
                return true;
            }
        }
        return false;
    }

    public boolean containMember(long userId){
        for (GroupMember member : groupInfo.getRelations()){
            if (member.getUserId() == userId)
                return true;
        }
        return false;
    }

    public boolean delThiz(){
        // GroupsHelp.del removes the group's rows, information, notices and chat history; this
        // helper stays cached under the same id, and true is always returned.
        GroupsHelp.getInstance(mContext).del(groupId);
        return true;
    }

    /**
     * The user's own head comes first when there is one, then the cached images of selected items
     * until MAX_HEAD_IN_AVATAR is reached. Items whose image lookup returns null are skipped and
     * not counted, so an own head plus 6 available images gives 5 bitmaps. When nothing is
     * collected, the default group drawable is returned as a circle.
     */
    public static Bitmap makeAvatar(Context mContext, List<ISelect> selectedList){
        List<Bitmap> avatars = new ArrayList<Bitmap>();
        int avatarCount = 0;
        if (MyHead.getInstance(mContext.getApplicationContext()).hasHead()){
            avatars.add(MyHead.getInstance(mContext.getApplicationContext()).load());
            avatarCount++;
        }
        for (ISelect select : selectedList){
            if (avatarCount < MAX_HEAD_IN_AVATAR){
                if (select.getImage() != null){
                    ImuBitmap imuBitmap = MediaCacheUtil.getInstance(mContext.getApplicationContext()).getNetBitmap(select.getImage(), true, 58);
                    if (imuBitmap != null) {
                        avatars.add(imuBitmap.bitmap);
                        avatarCount++;
                    }
                }
            }
        }
        if (avatars.isEmpty()) {
            return CircleBitmap.getcircleBitmap(BitmapUtils.drawable2Bitmap(mContext.getResources().getDrawable(R.drawable.group_avatar_default)));
        }
        {
            return CircleBitmap.getMultiCircleBitmap(avatars, 58, mContext.getResources().getColor(R.color.background), 1);
        }
    }
}

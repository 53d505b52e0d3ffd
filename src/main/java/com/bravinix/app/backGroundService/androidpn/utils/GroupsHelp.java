/*
 * Keeps an in-memory list of groups, read from GroupsDB when the singleton is first created, and
 * writes each add and delete to the database as well. Each added group also triggers an ImNet
 * query for that group's information. Deleting a group also removes its stored information, its
 * notices and its group chat history. recycle drops the singleton and the list, so the next
 * getInstance call reads them from the database again.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;

import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.db.GroupInfoDB;
import com.bravinix.app.im.db.GroupsDB;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupsHelp {
    private static Context mContext;
    private static GroupsHelp groupsHelp;
    private static List<Group> groupList;

    private GroupsHelp(){
    }

    /**
     * The context is replaced on every call; the list is read only when the instance is first
     * created.
     */
    public static GroupsHelp getInstance(Context context){
        mContext = context;
        if (groupsHelp == null){
            groupsHelp = new GroupsHelp();
            groupList = new ArrayList<Group>();
            groupList = GroupsDB.getInstance(mContext).getAll();
        }
        return groupsHelp;
    }

    public static void recycle(){
        groupsHelp = null;
        groupList = null;
    }

    public List<Group> getGroupList(){
        return groupList;
    }

    public Group getGroup(long id){
        for (Group group : groupList){
            if (group.getId() == id)
                return group;
        }
        return null;
    }

    /**
     * The parameter hides the cached groupList field, so this loop walks the argument and updates
     * the cache through addGroup. addGroup writes and queries each group again after the batch
     * write.
     */
    public void addGroupList(List<Group> groupList){
        GroupsDB.getInstance(mContext).updateOrInsert(groupList);
        for (Group group : groupList){
            //缓存群成员
            ImNet.getInstance(mContext).queryGroupInfo(group.getId() + "");
            addGroup(group);
        }
    }
    public void addGroup(Group group){
        GroupsDB.getInstance(mContext).updateOrInsert(group);
        //缓存群成员
        ImNet.getInstance(mContext).queryGroupInfo(group.getId() + "");
        // Relies on Group.equals: a matching group is replaced at the same index, and a new one is
        // appended.
        if (groupList.contains(group)){
            int i = groupList.indexOf(group);
            groupList.remove(i);
            groupList.add(i, group);
        } else {
            groupList.add(group);
        }
    }

    public boolean contain(long id){
        for (Group group : groupList){
            if (group.getId() == id){
                return true;
            }
        }
        return false;
    }

    /**
     * The database records go first, with the same kind value 7 passed to both NewsDB and
     * MessagesDB. After that, every cached group with this id is removed through the iterator.
     */
    public void del(long groupId){
        //删除群信息
        GroupsDB.getInstance(mContext).delGroup(groupId);
        GroupInfoDB.getInstance(mContext).delInfoByID(groupId);
        //删除通知
        NewsDB.getInstance(mContext).deleteTargetMsg(7, groupId);
        //删除聊天信息
        MessagesDB.getInstanceGroupChat(mContext, Service.imId).deleMsgHistory(7, groupId);

        Iterator<Group> iterator = groupList.iterator();
        synchronized (groupList){
            while (iterator.hasNext()){
                Group group = iterator.next();
                if (group.getId() == groupId)
                    iterator.remove();
            }
        }
    }

    /**
     * Clears only the groups table and the cached list; group information, notices and messages
     * are left as they are.
     */
    public void delAll(){
        GroupsDB.getInstance(mContext).delAll();
        groupList.clear();
    }
}

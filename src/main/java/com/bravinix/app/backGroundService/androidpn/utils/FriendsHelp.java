/*
 * Keeps an in-memory list of Friendship records and writes each change both to ContactsDB and to
 * that list. The list is read from the database only when the first getInstance call creates the
 * singleton. Lookups scan the list in order and compare friend ids; the filters select entries by
 * status value 1 and by type values 1 and 3. Before a friendship is stored, the add paths fill in
 * a sort letter taken from the pinyin of its friend name. recycle drops both the singleton and the
 * list, so the next getInstance call reads them from the database again.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;

import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.im.contact.CharacterParser;
import com.bravinix.app.im.db.ContactsDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendsHelp {

    private static FriendsHelp friendsHelp;
    private static Context mContext;
    private static List<Friendship> friendList;

    private CharacterParser characterParser;

    private FriendsHelp(){
        characterParser = CharacterParser.getInstance();
    }

    /**
     * The context is replaced on every call, even when the instance already exists, so later
     * database calls use the context passed most recently.
     */
    public static synchronized FriendsHelp getInstance(Context context){
        mContext = context;
        if (friendsHelp == null){
            friendsHelp = new FriendsHelp();
            friendList = new ArrayList<Friendship>();
            friendList = ContactsDB.getInstance(mContext).getAll();
        }
        return friendsHelp;
    }

    /**
     * After this, an instance still held by a caller has a null list, so call getInstance again
     * before using any list method.
     */
    public static void recycle(){
        friendsHelp = null;
        friendList = null;
    }


    public List<Friendship> getFriendList() {
        return friendList;
    }

    /**
     * Replaces only the singleton; friendList is left as it is.
     */
    public static void setFriendsHelp(FriendsHelp friendsHelp) {
        FriendsHelp.friendsHelp = friendsHelp;
    }

    /**
     * Requires both status 1 and type 1.
     */
    public List<Friendship> getConfirmedFriends(){
        List<Friendship> confirmedList = new ArrayList<Friendship>();
        for (Friendship friendship : friendList){
            if (friendship.getFriendStatus() == 1 && friendship.getFriendType() == 1){
                confirmedList.add(friendship);
            }
        }
        return confirmedList;
    }

    /**
     * Requires status 1 and type 3.
     */
    public List<Friendship> getSps(){
        List<Friendship> sps = new ArrayList<Friendship>();
        for (Friendship friendship : friendList){
            if (friendship.getFriendStatus() == 1 && friendship.getFriendType() == 3){
                sps.add(friendship);
            }
        }
        return sps;
    }

    /**
     * Keeps entries of every type except 3, whatever their status.
     */
    public List<Friendship> getFriendsIgnoreSp(){
        List<Friendship> notSps = new ArrayList<Friendship>();
        for (Friendship friendship : friendList){
            if (friendship.getFriendType() != 3){
                notSps.add(friendship);
            }
        }
        return notSps;
    }

    public List<Friendship> getFriendsByType(int type){
        List<Friendship> list = new ArrayList<Friendship>();
        for (Friendship friendship : friendList){
            if (friendship.getFriendType() == type){
                list.add(friendship);
            }
        }
        return list;
    }

    /**
     * Returns the first entry with this friend id, or null when there is none.
     */
    public Friendship getFriendship(long friendId){
        for (int i = 0; i<friendList.size(); i++){
            if (friendList.get(i).getFriendId() == friendId){
                return friendList.get(i);
            }
        }
        return null;
    }

    /**
     * True only when an entry with this id also has status 1; an entry that exists with another
     * status gives false.
     */
    public boolean isFriend(long friendId){
        for (Friendship friendship : friendList){
            if (friendship.getFriendId() == friendId && friendship.getFriendStatus() == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * 由朋友的id得到朋友关系的id
     */
    public Long getFriendshipId(long friendId){

        // Returns a boxed Long so that a missing friend can be reported as null, and unboxing that
        // null into a long throws.
        for (Friendship friendship : friendList){
            if (friendship.getFriendId() == friendId){
                return friendship.getId();
            }
        }
        return null;
    }

    /**
     * 添加前先调用filledData()填充拼音首字母
     */
    public synchronized void add(Friendship friendship){

        // filledData changes the passed object and returns it. contains and indexOf rely on
        // Friendship.equals: a matching entry is replaced at the same index, which keeps the list
        // order, and a new one is appended.
        Friendship filledFriendship = filledData(friendship);
        //更新到db
        ContactsDB.getInstance(mContext).insertFriend(filledFriendship);
        //更新到内存中
        if (friendList.contains(filledFriendship)){
            int i = friendList.indexOf(filledFriendship);
            friendList.remove(i);
            friendList.add(i, filledFriendship);
        }else {
            friendList.add(filledFriendship);
        }
    }
    /**
     * The whole list is read back from the database after the insert, so the field points to a new
     * list and lists returned earlier by getFriendList no longer change.
     */
    public synchronized void addAll(List<Friendship> friendships){
        filledData(friendships);
        ContactsDB.getInstance(mContext).insertFriendList(friendships);
        friendList = ContactsDB.getInstance(mContext).getAll();

    }

    /**
     * Returns -1 when the friend id is not in the list.
     */
    public int getFriendStatus(long friendId){
        for (Friendship friendship : friendList){
            if (friendship.getFriendId() == friendId){
                return friendship.getFriendStatus();
            }
        }
        return -1;
    }


    public int getFriendType(long friendId){
        for (Friendship friendship : friendList){
            if (friendship.getFriendId() == friendId){
                return friendship.getFriendType();
            }
        }
        return -1;
    }


    /**
     * 改变好友关系状态
     * @param status 改变后的状态
     */
    public void changeStatus(long friendId, int status){

        // Every entry with this id is changed, and the database update runs once for each of them.
        // When no entry matches, the database is not updated either.
        for (Friendship friendship : friendList){
            if (friendship.getFriendId() == friendId){
                friendship.setFriendStatus(status);

                ContactsDB.getInstance(mContext).updateFriendshipStatus(friendId, status);
            }
        }
    }


    /**
     * Matches on the friend's id; containFriendshipId below matches on the relation's own id
     * instead.
     */
    public boolean containFriend(long friendId){
        for (Friendship friendship : friendList){
            if (friendship.getFriendId() == friendId){
                return true;
            }
        }
        return false;
    }
    public boolean containFriendshipId(long friendshipId){
        for (Friendship friendship : friendList){
            if (friendship.getId() == friendshipId){
                return true;
            }
        }
        return false;
    }
    /**
     * 删除所有好友信息
     */
    public synchronized void del(){
        ContactsDB.getInstance(mContext).deleteAll();
        // Clears the existing list in place, so references returned by getFriendList become empty
        // too.
        friendList.clear();
    }


    /**
     * 删除某种类型的好友关系
     */
    public synchronized void del(int friendType){
        // The list is read again from the database instead of being filtered in memory.
        ContactsDB.getInstance(mContext).deleteTargetType(friendType);
        friendList = ContactsDB.getInstance(mContext).getAll();
    }

    /**
     * 删除某个人的好友记录
     */
    public synchronized void del(long friendId){
        // iterator.remove is used because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException. Every entry with this friend id is removed.
        ContactsDB.getInstance(mContext).deleteTargetFriend(friendId);
        Iterator<Friendship> iterator = friendList.iterator();
        synchronized (friendList){
            while (iterator.hasNext()){
                Friendship friendship = iterator.next();
                if (friendship.getFriendId() == friendId)
                    iterator.remove();
            }
        }
    }

    /**
     * 删除某个人的好友记录
     */
    public synchronized void del(Friendship friendship){
        // Same as del(long) and keyed on this friendship's friend id, so other entries that share
        // that id are removed as well.
        ContactsDB.getInstance(mContext).deleteTargetFriend(friendship.getFriendId());
        Iterator<Friendship> iterator = friendList.iterator();
        synchronized (friendList){
            while (iterator.hasNext()){
                Friendship temp = iterator.next();
                if (temp.getFriendId() == friendship.getFriendId())
                    iterator.remove();
            }
        }
    }
    /**
     * 根据 id 得到朋友的名字或昵称
     */
    public String getNameById(long id) {
        // Falls back from nickname to friend name to the numeric friend id; for example, an empty
        // nickname, a null name and id 42 give "42". The result is the empty string only when no
        // friendship is found.
        Friendship friendship = getFriendship(id);
        String name = "";
        if (friendship != null){
            name = friendship.getNickName();
            if (name == null || name.equals("")){
                name = friendship.getFriendName();
                if (name == null || name.equals("")){
                    name = friendship.getFriendId() + "";
                    if (name != null && !name.equals("")){

                    }
                }
            }
        }
        return name;
    }

    /**
     * Clears the selection flag on every cached friendship.
     */
    public void initSelected(){
        for (Friendship friendship : friendList){
            friendship.setSelected(false);
        }

    }

    /**
     * Fills each element in place and returns the same list object.
     */
    public List<Friendship> filledData(List<Friendship> friendList){
        for (int i=0; i<friendList.size(); i++){
            filledData(friendList.get(i));
        }
        return friendList;
    }

    /**
     * 填充 sortLetter 的工具方法
     */
    public Friendship filledData(Friendship friendship){
        // 汉字转换成拼音
        if (friendship.getSortLetters() == null || friendship.getSortLetters().equals("")){
            // Runs only when the sort letter is null or empty, and needs getSelling to return at
            // least one character. For example, pinyin "zhang" gives "Z", and pinyin that starts
            // with a digit gives "#".
            String pinyin = characterParser.getSelling(friendship.getFriendName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                friendship.setSortLetters(sortString.toUpperCase());
            } else {
                friendship.setSortLetters("#");
            }
        }
        return friendship;
    }
}

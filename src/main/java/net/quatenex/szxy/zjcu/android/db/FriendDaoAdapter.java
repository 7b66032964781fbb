package net.quatenex.szxy.zjcu.android.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;

/**
 * 好友表friend的dao
 * 
 */
public class FriendDaoAdapter extends BasicDao2 {

}

/*
 * Handles an incoming friend request. It acknowledges the sender first, makes sure the sender
 * exists among the local users, then stores the request for the logged-in account. The
 * acknowledgement comes before the local work, so it is sent even if a later step throws.
 */
package net.quatenex.szxy.zjcu.android.socket.msgdeal;

import net.quatenex.szxy.zjcu.android.db.FriendRequestDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.FriendRequest;
import net.quatenex.szxy.zjcu.android.model.user.UserModel;
import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

public class ToRequestFriendMessageDeal extends BasicAction {
    
    @Override
    protected void doDealMessage(AbstractMessage message) {
        ToRequestFriendMessage requestFriendMessage = (ToRequestFriendMessage) message;
        String fromAccountId = requestFriendMessage.getFromAccountId();
        
        // 马上响应
        responseMessage(new ToRequestFriendRespMessage(fromAccountId));
        // 判断该用户信息本地有否，无则插入记录
        UserModel userModel = new UserModel(context);
        // Runs before the request row is written, so the sender's user record is handled first.
        userModel.addNotExistUserByAccountIds(loginedUser, requestFriendMessage.getFromAccountId());
        
        // 保存验证消息至数据库
        FriendRequest friendRequest = new FriendRequest();
        friendRequest.setId(requestFriendMessage.getId());
        friendRequest.setAccountId(loginedUser.getAccountId());
        friendRequest.setFromAccountId(fromAccountId);
        friendRequest.setState(FriendRequestStateType.WAIT4HANDLE.getValue());
        friendRequest.setVerifyMessage(requestFriendMessage.getVerifyMessage());
        friendRequest.setCreationTime(requestFriendMessage.getCreationTime());
        // Every incoming request is stored with state WAIT4HANDLE and isRead 0, whatever the
        // message contains.
        friendRequest.setIsRead(0);
        new FriendRequestDaoAdapter().addOrModifyFriendRequset(friendRequest);
    }

}

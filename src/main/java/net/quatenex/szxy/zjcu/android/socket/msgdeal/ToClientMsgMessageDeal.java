/*
 * Handles a chat message pushed by the server. It acknowledges the message at once and turns the
 * payload into stored content by message type. When the local group is missing or its member hash
 * differs, it refreshes the group and its members from the server. It then creates or touches the
 * conversation row, saves the message, fetches unknown users over HTTP and finally broadcasts
 * "action.new.weixin.message". The group request blocks this thread until a reply arrives.
 */
package net.quatenex.szxy.zjcu.android.socket.msgdeal;

import android.content.Intent;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgGroup;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.socket.MsgSendUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.StringUtil;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

public class ToClientMsgMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage message) {
        // The cast assumes only ToClientMsgMessage is routed here. The reply goes out before any
        // saving, so it is sent even if a later step throws.
        ToClientMsgMessage clientMsgMessage = (ToClientMsgMessage) message;
        // 响应消息
        responseMessage(new ToClientMsgRespMessage(clientMsgMessage.getToType(), clientMsgMessage.getMsgId()));
        // 消息类型，根据类型处理成相关的文件内容啥
        String content = null;
        // TEXT and FILE store the payload decoded as UTF-8. IMAGE and VOICE write the bytes to a
        // file named by the message id and store that id. VIDEO writes the bytes through
        // saveDrawable and stores the file format. Any other type leaves content null.
        if (clientMsgMessage.getMsgType() == MsgType.TEXT.getValue()) {
            content = StringUtil.newString(clientMsgMessage.getContent(), "UTF-8");
        } else if (clientMsgMessage.getMsgType() == MsgType.IMAGE.getValue()) {
            FileUtils.saveDrawableSmall(clientMsgMessage.getMsgId(), clientMsgMessage.getContent());
            content = clientMsgMessage.getMsgId();
        } else if (clientMsgMessage.getMsgType() == MsgType.VOICE.getValue()) {
            FileUtils.saveVoice(clientMsgMessage.getMsgId(), clientMsgMessage.getContent());
            content = clientMsgMessage.getMsgId();
        } else if (clientMsgMessage.getMsgType() == MsgType.VIDEO.getValue()) {
            FileUtils.saveDrawable(clientMsgMessage.getMsgId(), clientMsgMessage.getContent());
            content = clientMsgMessage.getFileFormat();
        } else if (clientMsgMessage.getMsgType() == MsgType.FILE.getValue()) {
            content = StringUtil.newString(clientMsgMessage.getContent(), "UTF-8");
        }
        
        // Conversation key: the group id for group messages, otherwise the sender's account id;
        // for example, a private message from account A is filed under A.
        String toId = clientMsgMessage.getToType() == ToType.GROUP.getValue() ? clientMsgMessage.getGroupId() : clientMsgMessage.getFromAccountId();
        
        // 群组消息，可能需要先保存群组信息
        Set<String> allGroupMemberAccountIds = new HashSet<String>();
        if (clientMsgMessage.getToType() == ToType.GROUP.getValue()) {
            MsgGroupDaoAdapter groupDaoAdapter = new MsgGroupDaoAdapter();
            MsgGroupMemberDaoAdapter groupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
            MsgGroup msgGroup = groupDaoAdapter.getGroup(clientMsgMessage.getGroupId());
            // StringUtils.equals is null-safe, so a stored group whose hash and the incoming hash
            // are both null counts as current and is not refreshed.
            if (msgGroup == null || !StringUtils.equals(msgGroup.getMemberHash(), clientMsgMessage.getGroupMemberHash())) {
                // 交由socket处理，这边通知socket获取群信息
                String uuid = UUIDUtils.createId();
                
                // 发送消息到服务器去获取群组信息
                AbstractMessage response = null;
                // Each round waits up to 5000 ms under the same uuid. A TimeoutException is
                // swallowed and the request is sent again, so the loop ends only with a non-null
                // reply or another exception.
                while (response == null) {
                    try {
                        response = MsgSendUtils.sendMessage2WaitResponse(uuid, new GroupDetailMessage(clientMsgMessage.getGroupId()), 5000);
                    } catch (TimeoutException e) {}
                }
                // The cast assumes the reply to a GroupDetailMessage is a GroupDetailRespMessage.
                // Member ids are kept so their user records can be checked below; when the group
                // was already current, the set stays empty.
                GroupDetailRespMessage groupDetailRespMessage = (GroupDetailRespMessage) response;
                allGroupMemberAccountIds.addAll(groupDetailRespMessage.getMemberAccountIds());
                
                // 保存群组
                groupDaoAdapter.addOrModifyGroup(new MsgGroup(groupDetailRespMessage.getGroupId(), groupDetailRespMessage.getGroupName(),
                        groupDetailRespMessage.getGroupMemberHash()));
                // 保存群组成员
                groupMemberDaoAdapter.removeAndAddGroupMembers(groupDetailRespMessage.getGroupId(), new HashSet<String>(groupDetailRespMessage.getMemberAccountIds()));
            }
        }
        
        // 保存聊天列表信息
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        MsgList msgList = new MsgList(toId, clientMsgMessage.getToType(), loginedUser.getAccountId());
        msgList.setModifyTime(clientMsgMessage.getSendTime());
        // True means a new conversation row was inserted; an existing row only has its modify time
        // moved to this send time.
        boolean isAdd = msgListDaoAdapter.addMsgListIfNotExists(msgList);
        if (!isAdd) {
            msgListDaoAdapter.modifyModifyTime(toId, clientMsgMessage.getToType(), loginedUser.getAccountId(), clientMsgMessage.getSendTime());
        }
        
        // 保存聊天消息
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        // Saved under the server's message id for the logged-in account, with the content chosen
        // above.
        MsgDetail msgDetail = new MsgDetail(clientMsgMessage.getMsgId(), loginedUser.getAccountId(), clientMsgMessage.getFromAccountId(),
                clientMsgMessage.getToType(), toId, false, clientMsgMessage.getMsgType(), content, clientMsgMessage.getSendTime(), false, true, "");
        msgDetailDaoAdapter.addDetails(msgDetail);
        
        
        // 保存联系人信息如果不存在，只有群消息，或者新用户才需要保存用户信息
        if (isAdd || clientMsgMessage.getToType() != ToType.USER.getValue()) {
            // Runs for a newly created conversation or any non-USER message. The sender is added
            // to the group member ids, ids already stored locally are dropped, and only the rest
            // are queried. For example, members {A,B}, sender C and A stored locally means B and C
            // are fetched.
            EtohUserDaoAdapter userDaoAdapter = new EtohUserDaoAdapter();
            allGroupMemberAccountIds.add(clientMsgMessage.getFromAccountId());
            List<String> allAccountIds = new ArrayList<String>(allGroupMemberAccountIds);
            allAccountIds.removeAll(userDaoAdapter.getExistAccountIds(allAccountIds.toArray(new String[allAccountIds.size()])));
            // Skips the HTTP query when every id is already known locally.
            if (!allAccountIds.isEmpty()) {
                List<EtohUser> etohUsers = SzxyHttpUtils.queryAccounts(loginedUser, allAccountIds.toArray(new String[allAccountIds.size()]));
                userDaoAdapter.addOrModifyEtohUsers(etohUsers.toArray(new EtohUser[etohUsers.size()]));
            }
        }
        
        // 发送广播，通知有新的消息
        Intent intent = new Intent("action.new.weixin.message");
        // The broadcast is sent last, after all database writes, so receivers can already read the
        // stored message by its id.
        intent.putExtra("id", clientMsgMessage.getMsgId());
        intent.putExtra("toId", toId);
        context.sendBroadcast(intent);
    }

}

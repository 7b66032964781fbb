package net.quatenex.szxy.zjcu.android.socket;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Static helpers that pass every send through the single MsgClient instance, so all callers share
 * one connection.
 */
public abstract class MsgSendUtils {


    // 默认超时时间
    public static final long DEFAULT_TIME_OUT = 20 * 1000;



    /**
     * 发送消息，等待响应
     *
     * <br />
     * <br />
     *
     * 默认超时设置为 [DEFAULT_TIME_OUT]
     * @param messageId 消息id
     * @param message 消息
     * @throws TimeoutException 引发超时异常
     */
    public static AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage message) throws TimeoutException {
        return sendMessage2WaitResponse(messageId, message, DEFAULT_TIME_OUT);
    }


    /**
     * 发送消息，等待响应
     *
     * <br />
     * <br />
     * @param messageId 消息id
     * @param message 消息
     * @param timeout 超时设置，单位毫秒
     * @throws TimeoutException 引发超时异常
     */
    public static AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage message, long timeout) throws TimeoutException {
        // Blocks the calling thread until a response matching messageId arrives or the timeout
        // runs out. Do not call it on the UI thread.
        return MsgClient.getInstance().sendMessage2WaitResponse(messageId, message, timeout);
    }

    /**
     * 发送消息
     * @param messageId 消息id
     * @param message 消息
     * @return 是否发送成功
     */
    public static boolean sendMessage(String messageId, AbstractMessage message) {
        return MsgClient.getInstance().sendMessage(messageId, message);
    }

    /**
     * 发送超大消息，等待响应
     * @param bigMsgId 大消息的ID
     * @param message
     * @return 超大消息响应
     * @throws TimeoutException
     */
    public static AbstractMessage sendBigMessage2WaitResponse(String bigMsgId, AbstractMessage message) throws TimeoutException{
        // Uses the same 20-second default as the small-message overload. There is no variant with
        // a custom timeout.
        return MsgClient.getInstance().sendBigMessage2WaitResponse(bigMsgId, message, DEFAULT_TIME_OUT);
    }

    /**
     * 拆分并发送信息
     * @param msgId
     * @param message
     * @return
     */
    public static boolean sendWillSplitedMessage(String msgId, AbstractMessage message) {
        // The message is split before anything is sent. The parts go out under one msgId, and the
        // boolean comes straight from the client.
        AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);

        MsgClient client = MsgClient.getInstance();
        return client.sendSplitedMessages(msgId, messages);
    }


}

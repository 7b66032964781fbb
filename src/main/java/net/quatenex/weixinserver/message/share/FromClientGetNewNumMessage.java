/*
 * Request with command 20 and an empty body: writing produces zero bytes and reading consumes
 * none, so the command number alone carries the meaning.
 */
package net.quatenex.weixinserver.message.share;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 客户端登录后取班级圈新互动数，服务器推送ToClientNewNumsMessage
 */
public class FromClientGetNewNumMessage extends AbstractMessage {

	@Override
	public int getCommand() {
		return 20;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
	}
}

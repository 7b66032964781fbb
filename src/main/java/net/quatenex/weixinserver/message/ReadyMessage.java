/*
 * Command 2 with an empty body: getBytes yields zero bytes and read consumes nothing, so any byte
 * array decodes to a fresh instance.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 客户端登录后通知服务器已就绪
 */
public class ReadyMessage extends AbstractMessage {

	@Override
	public int getCommand() {
		return 2;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
	}
}

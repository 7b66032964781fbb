/*
 * A singleton AbstractMessage with command 0 and empty read and write, so it writes and reads
 * nothing. The private constructor makes NULL the only instance, which allows comparison by
 * reference.
 */
package net.quatenex.szxy.zjcu.android.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 等待回应时的占位消息，只用于比较，从不发送
 */
public final class NullMessage extends AbstractMessage {

	public static final NullMessage NULL = new NullMessage();

	private NullMessage() {
	}

	@Override
	public int getCommand() {
		return 0;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
	}
}

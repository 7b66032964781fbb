/*
 * Carries one int from the server to the client; write and read move it as a single four-byte
 * big-endian int, so both ends must agree on this one-field layout.
 */
package net.quatenex.weixinserver.message.share;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 推送班级圈新互动（评论、点赞）数
 */
public class ToClientNewNumsMessage extends AbstractMessage {

	private int newNumsCount;

	/**
	 * The no-argument constructor leaves the count at zero until read fills it in.
	 */
	public ToClientNewNumsMessage() {
	}

	public ToClientNewNumsMessage(int newNumsCount) {
		this.newNumsCount = newNumsCount;
	}

	@Override
	public int getCommand() {
		return 21;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		out.writeInt(newNumsCount);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// Must read exactly what write wrote; a body shorter than four bytes makes readInt throw
		// EOFException.
		newNumsCount = in.readInt();
	}

	public int getNewNumsCount() {
		return newNumsCount;
	}
}

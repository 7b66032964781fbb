/*
 * Carries one int flag to the client, encoded like the count message as a single four-byte int,
 * but under its own command 22.
 */
package net.quatenex.weixinserver.message.share;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 推送班级圈有新分享，isNeedPoint为1时显示红点
 */
public class ToClientNewShareMessage extends AbstractMessage {

	private int isNeedPoint;

	public ToClientNewShareMessage() {
	}

	public ToClientNewShareMessage(int isNeedPoint) {
		this.isNeedPoint = isNeedPoint;
	}

	@Override
	public int getCommand() {
		return 22;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		out.writeInt(isNeedPoint);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// Any int is accepted here; nothing in this class checks for 1, so other values pass
		// through to the getter unchanged.
		isNeedPoint = in.readInt();
	}

	public int getIsNeedPoint() {
		return isNeedPoint;
	}
}

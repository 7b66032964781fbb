/*
 * Response with command -12 carrying a message id and the full image bytes. If passed to
 * splitBigMessage with a body over 30000 bytes, it goes out as SplitedMessage parts whose joined
 * bytes decode back to this class by that command.
 */
package net.quatenex.weixinserver.message.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 聊天图片的原图
 */
public class ImageRespMessage extends AbstractMessage {

	private String msgId;
	/**
	 * Null is sent as length -1 and comes back null.
	 */
	private byte[] imgBytes;

	public ImageRespMessage() {
	}

	public ImageRespMessage(String msgId, byte[] imgBytes) {
		this.msgId = msgId;
		this.imgBytes = imgBytes;
	}

	@Override
	public int getCommand() {
		return -12;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, msgId);
		writeBytes(out, imgBytes);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		msgId = readString(in);
		imgBytes = readBytes(in);
	}

	public String getMsgId() {
		return msgId;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}
}

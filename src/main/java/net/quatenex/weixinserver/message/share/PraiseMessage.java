/*
 * Request with command 24 carrying only the target post's id as a length-prefixed UTF-8 string,
 * null sent as length -1. The body has no flag for like versus unlike, so those two cannot be told
 * apart from these bytes.
 */
package net.quatenex.weixinserver.message.share;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 给一条班级圈分享点赞或取消点赞，回应为PraiseRespMessage
 */
public class PraiseMessage extends AbstractMessage {

	private String topId;

	public PraiseMessage() {
	}

	public PraiseMessage(String topId) {
		this.topId = topId;
	}

	@Override
	public int getCommand() {
		return 24;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, topId);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		topId = readString(in);
	}

	public String getTopId() {
		return topId;
	}
}

/*
 * One command, 23, covers two kinds of post; the two constructors fill different subsets of the
 * same eleven fields and leave the rest null or zero. write always emits every field in a fixed
 * order with null markers, so read can decode either kind without knowing which it is. Nullable
 * Integers use a private presence-flag encoding, and both lists use a count of -1 for null.
 */
package net.quatenex.weixinserver.message.share;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 发班级圈分享（type为1）或评论（type为2），回应为NewClassShareRespMessage。
 * 两种用法共用一组字段，按字段顺序传输。
 */
public class NewClassShareMessage extends AbstractMessage {

	private Integer type;
	private String words;
	/**
	 * Sent on its own, separately from the sizes of the two lists; nothing checks that they agree.
	 */
	private int picsSize;
	/**
	 * Each element is written with writeInt, so a null element throws NullPointerException.
	 */
	private List<Integer> picsLength;
	private List<byte[]> picsByte;
	private byte[] sounds;
	private Integer timeLength;
	private String pics;
	private String topId;
	private String replyUserId;
	private String replyName;

	public NewClassShareMessage() {
	}

	/**
	 * 分享
	 */
	public NewClassShareMessage(String words, int picsSize, List<Integer> picsLength, List<byte[]> picsByte,
			byte[] sounds, Integer timeLength, Integer type, String pics, String topId) {
		this.words = words;
		this.picsSize = picsSize;
		this.picsLength = picsLength;
		this.picsByte = picsByte;
		this.sounds = sounds;
		this.timeLength = timeLength;
		this.type = type;
		this.pics = pics;
		this.topId = topId;
	}

	/**
	 * 评论
	 */
	public NewClassShareMessage(String topId, Integer replyType, String replyUserId, String replyName, String words) {
		this.topId = topId;
		// This path stores replyType into type; picsSize stays 0 and the lists, sounds, timeLength
		// and pics stay null.
		this.type = replyType;
		this.replyUserId = replyUserId;
		this.replyName = replyName;
		this.words = words;
	}

	@Override
	public int getCommand() {
		return 23;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// Example: type 2 becomes the five bytes 01 00 00 00 02, and a null type becomes 00 00 00
		// 00 00.
		writeInteger(out, type);
		writeString(out, words);
		out.writeInt(picsSize);
		// A null list is count -1; for a negative count read leaves the field untouched, which is
		// null on a fresh instance.
		out.writeInt(picsLength == null ? -1 : picsLength.size());
		if (picsLength != null) {
			for (Integer length : picsLength) {
				out.writeInt(length);
			}
		}
		// Each picture is its own length-prefixed byte array, so a null entry round-trips as null.
		out.writeInt(picsByte == null ? -1 : picsByte.size());
		if (picsByte != null) {
			for (byte[] pic : picsByte) {
				writeBytes(out, pic);
			}
		}
		writeBytes(out, sounds);
		writeInteger(out, timeLength);
		writeString(out, pics);
		writeString(out, topId);
		writeString(out, replyUserId);
		writeString(out, replyName);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		type = readInteger(in);
		words = readString(in);
		picsSize = in.readInt();
		int size = in.readInt();
		if (size >= 0) {
			picsLength = new ArrayList<Integer>(size);
			for (int i = 0; i < size; i++) {
				picsLength.add(in.readInt());
			}
		}
		size = in.readInt();
		if (size >= 0) {
			picsByte = new ArrayList<byte[]>(size);
			for (int i = 0; i < size; i++) {
				picsByte.add(readBytes(in));
			}
		}
		sounds = readBytes(in);
		timeLength = readInteger(in);
		pics = readString(in);
		topId = readString(in);
		replyUserId = readString(in);
		replyName = readString(in);
	}

	/**
	 * Always writes five bytes so readInteger can read a fixed width; the 0 is only filler when
	 * value is null.
	 */
	private static void writeInteger(DataOutputStream out, Integer value) throws IOException {
		out.writeBoolean(value != null);
		out.writeInt(value == null ? 0 : value);
	}

	private static Integer readInteger(DataInputStream in) throws IOException {
		boolean present = in.readBoolean();
		// The int is consumed even when absent, keeping the stream aligned with writeInteger.
		int value = in.readInt();
		return present ? Integer.valueOf(value) : null;
	}

	/**
	 * picsSize, picsLength and pics have no getters, so they travel on the wire but are not
	 * exposed after decoding.
	 */
	public Integer getType() {
		return type;
	}

	public String getWords() {
		return words;
	}

	public List<byte[]> getPicsByte() {
		return picsByte;
	}

	public byte[] getSounds() {
		return sounds;
	}

	public Integer getTimeLength() {
		return timeLength;
	}

	public String getTopId() {
		return topId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public String getReplyName() {
		return replyName;
	}
}

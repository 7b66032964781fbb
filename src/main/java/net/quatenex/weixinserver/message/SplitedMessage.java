/*
 * One part of a body too large to send whole. splitBigMessage fills it with the part count, this
 * part's index, the full length, a hash of the whole body, the original command and this part's
 * slice. Command 1 is registered, so parts decode like any other message. Joining all splitedNum
 * bodies by sequence gives originalLength bytes whose hash should equal md5, and those bytes with
 * originalCommand go to fromBytes.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 大消息的一个分包。sequence为包序号（0..splitedNum-1），md5为原消息体的MD5（32位小写十六进制），
 * 原消息体按包序号拼接后用originalCommand还原。
 */
public class SplitedMessage extends AbstractMessage {

	/**
	 * For a 65000-byte body this is 3, sequence runs from 0 to 2, and originalLength is 65000.
	 */
	private int splitedNum;
	private int sequence;
	private int originalLength;
	private String md5;
	private int originalCommand;
	private byte[] body;

	public SplitedMessage() {
	}

	public SplitedMessage(int splitedNum, int sequence, int originalLength, String md5, int originalCommand, byte[] body) {
		this.splitedNum = splitedNum;
		this.sequence = sequence;
		this.originalLength = originalLength;
		this.md5 = md5;
		this.originalCommand = originalCommand;
		this.body = body;
	}

	/** MD5的32位小写十六进制串 */
	public static String md5(byte[] bytes) {
		try {
			// MD5 is an algorithm every Java platform must provide, so this catch is not expected
			// to run; the digest is always 16 bytes before hex conversion.
			return Tools.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int getCommand() {
		return 1;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// Four ints and two length prefixes make a header of 24 bytes plus the md5 string's bytes,
		// added on top of the body slice.
		out.writeInt(splitedNum);
		out.writeInt(sequence);
		out.writeInt(originalLength);
		writeString(out, md5);
		out.writeInt(originalCommand);
		writeBytes(out, body);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		splitedNum = in.readInt();
		sequence = in.readInt();
		originalLength = in.readInt();
		md5 = readString(in);
		originalCommand = in.readInt();
		body = readBytes(in);
	}

	public int getSplitedNum() {
		return splitedNum;
	}

	public int getSequence() {
		return sequence;
	}

	public int getOriginalLength() {
		return originalLength;
	}

	public String getMd5() {
		return md5;
	}

	public int getOriginalCommand() {
		return originalCommand;
	}

	public byte[] getBody() {
		return body;
	}
}

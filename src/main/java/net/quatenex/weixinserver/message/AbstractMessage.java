/*
 * Base of the binary message set: each subclass has a fixed command number and writes and reads
 * its fields in one order. A static registry maps command numbers to classes, so fromBytes can
 * pick a class by number, make a blank instance and let it read itself. getBytes serializes any
 * instance, and splitBigMessage wraps oversized bodies in SplitedMessage parts, which are
 * registered too so receivers decode them the same way. The protected helpers fix the shared
 * encodings of strings, byte arrays, dates and string lists.
 */
package net.quatenex.weixinserver.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

/**
 * 与聊天服务器往来的业务消息，作为wpcf CommonMessage的command和body传输。
 * <p>
 * command：请求和推送大于等于0，被等待的回应小于0（为请求command的相反数）。
 * body：各消息按字段顺序用DataOutputStream写出（大端）；字符串和字节数组为int长度（-1表示null）加内容（字符串为UTF-8），
 * 时间为long毫秒（-1表示null），列表为int个数（-1表示null）加各元素，布尔为一个字节。
 */
public abstract class AbstractMessage {

	/** 单个消息体的上限是30720字节，分包时每包的数据部分取30000字节 */
	private static final int SPLIT_SIZE = 30000;

	/**
	 * Filled once by the static block below and only read afterwards.
	 */
	private static final Map<Integer, Class<? extends AbstractMessage>> REGISTRY = new HashMap<Integer, Class<? extends AbstractMessage>>();

	static {
		// Every class listed needs a public no-argument constructor; a failure here aborts class
		// initialization, and two classes sharing a command leave only the later one in the map.
		register(SplitedMessage.class, ReadyMessage.class, FromClientMsgMessage.class, ToClientMsgMessage.class,
				ToClientMsgRespMessage.class, ImageMessage.class, ImageRespMessage.class, GroupCreateMessage.class,
				GroupCreateRespMessage.class, GroupDetailMessage.class, GroupDetailRespMessage.class,
				ToRequestFriendMessage.class, ToRequestFriendRespMessage.class, ToClientNotifyMsgMessage.class,
				FromClientGetNewNumMessage.class, ToClientNewNumsMessage.class, ToClientNewShareMessage.class,
				NewClassShareMessage.class, NewClassShareRespMessage.class, PraiseMessage.class, PraiseRespMessage.class);
	}

	private static void register(Class<?>... classes) {
		for (Class<?> c : classes) {
			// asSubclass throws ClassCastException for a class outside this hierarchy, so a wrong
			// entry fails at load time.
			Class<? extends AbstractMessage> mc = c.asSubclass(AbstractMessage.class);
			// The key comes from a throwaway blank instance, so getCommand must not depend on
			// field values.
			REGISTRY.put(newInstance(mc).getCommand(), mc);
		}
	}

	private static AbstractMessage newInstance(Class<? extends AbstractMessage> c) {
		try {
			return c.newInstance();
		} catch (Exception e) {
			// Wraps reflection failures, such as a missing or private no-argument constructor, as
			// an unchecked error naming the class.
			throw new IllegalStateException(c.getName(), e);
		}
	}

	/**
	 * Must return the same constant for every instance: register reads it from a blank instance,
	 * while splitBigMessage reads it from a filled one.
	 */
	public abstract int getCommand();

	/** 按字段顺序写出消息体 */
	protected abstract void write(DataOutputStream out) throws IOException;

	/** 按写出的顺序读回字段 */
	protected abstract void read(DataInputStream in) throws IOException;

	public byte[] getBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			// Subclasses write through the helpers below; any IOException they raise becomes
			// IllegalStateException.
			write(out);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// A message with no fields yields an empty array.
		return bytes.toByteArray();
	}

	/**
	 * @return 按command还原的消息；command未注册或消息体不完整时返回null
	 */
	public static AbstractMessage fromBytes(int command, byte[] bytes) {
		// An unknown command and null bytes both give null, the same result as an unreadable body.
		Class<? extends AbstractMessage> c = REGISTRY.get(command);
		if (c == null || bytes == null) {
			return null;
		}
		AbstractMessage message = newInstance(c);
		try {
			// Reading past the end throws EOFException, an IOException, which returns null below;
			// bytes left after the last field are not checked.
			message.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		} catch (IOException e) {
			return null;
		}
		return message;
	}

	/**
	 * 大消息拆成SplitedMessage分包（同一序列号发出，接收方按包序号拼回后用原command还原）；
	 * 放得进一个消息体的消息原样返回。
	 */
	public static AbstractMessage[] splitBigMessage(AbstractMessage message) {
		byte[] bytes = message.getBytes();
		// A body of exactly 30000 bytes still goes out whole.
		if (bytes.length <= SPLIT_SIZE) {
			return new AbstractMessage[] { message };
		}
		// Ceiling division: 65000 bytes gives (65000 + 29999) / 30000 = 3 parts.
		int num = (bytes.length + SPLIT_SIZE - 1) / SPLIT_SIZE;
		// The hash covers the whole body and is copied into every part along with the full length
		// and original command.
		String md5 = SplitedMessage.md5(bytes);
		AbstractMessage[] parts = new AbstractMessage[num];
		for (int i = 0; i < num; i++) {
			// For 65000 bytes the ranges are 0 to 30000, 30000 to 60000 and 60000 to 65000, so
			// only the last part is shorter; each part then adds its own header on top.
			byte[] body = Arrays.copyOfRange(bytes, i * SPLIT_SIZE, Math.min(bytes.length, (i + 1) * SPLIT_SIZE));
			parts[i] = new SplitedMessage(num, i, bytes.length, md5, message.getCommand(), body);
		}
		return parts;
	}

	protected static void writeString(DataOutputStream out, String s) throws IOException {
		// A null string writes length -1 and therefore reads back as null rather than as some
		// string value.
		writeBytes(out, s == null ? null : s.getBytes("UTF-8"));
	}

	protected static String readString(DataInputStream in) throws IOException {
		byte[] bytes = readBytes(in);
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	protected static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		if (bytes == null) {
			out.writeInt(-1);
		} else {
			// For strings this prefix is the UTF-8 byte count, not the character count.
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	protected static byte[] readBytes(DataInputStream in) throws IOException {
		int length = in.readInt();
		// Any negative length, not just -1, is read as null.
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		// Throws EOFException when fewer than length bytes remain.
		in.readFully(bytes);
		return bytes;
	}

	protected static void writeDate(DataOutputStream out, Date date) throws IOException {
		// Always eight bytes, so the field has a fixed width whether or not the date is null.
		out.writeLong(date == null ? -1 : date.getTime());
	}

	protected static Date readDate(DataInputStream in) throws IOException {
		long time = in.readLong();
		// Only exactly -1 maps to null, so a Date whose getTime() is -1 also comes back null.
		return time == -1 ? null : new Date(time);
	}

	protected static void writeStrings(DataOutputStream out, List<String> list) throws IOException {
		// A null list writes count -1; an empty list writes 0 and no elements.
		out.writeInt(list == null ? -1 : list.size());
		if (list != null) {
			for (String s : list) {
				writeString(out, s);
			}
		}
	}

	protected static List<String> readStrings(DataInputStream in) throws IOException {
		int size = in.readInt();
		// A negative count gives null; null elements inside the list round-trip through the -1
		// string length.
		if (size < 0) {
			return null;
		}
		List<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			list.add(readString(in));
		}
		return list;
	}
}

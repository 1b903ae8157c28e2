/*
 * Describes a chat room with its member counts, image, type and enabled flag, and encodes it for
 * the stream protocol after a version short. Fields are final, and each copy method builds a new
 * Chat with one field replaced. The type goes out as its byte value and is mapped back by scanning
 * the enum constants.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Chat implements Writer, Serializable {

	private static final short VERSION = 3;

	public final long no;
	public final String title;
	public final String comment;
	public final int size;
	public final int maxSize;
	public final FileInfo.Image image;
	public final Type type;
	public final boolean enabled;

	/**
	 * Returns false for null or whitespace-only text. Otherwise it checks for a case-sensitive
	 * substring in the title and then in the comment, skipping whichever is null.
	 */
	public boolean containsText(String text) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		if (title != null && title.contains(text)) {
			return true;
		}
		if (comment != null && comment.contains(text)) {
			return true;
		}
		return false;
	}

	public Chat(long no, String title, String comment, int size, int maxSize, FileInfo.Image image, Type type, boolean enabled) {
		this.no = no;
		this.title = title;
		this.comment = comment;
		this.size = size;
		this.maxSize = maxSize;
		this.image = image;
		this.type = type;
		this.enabled = enabled;
	}

	public synchronized Chat copyForType(Type type) {
		return new Chat(
				no,
				title,
				comment,
				size,
				maxSize,
				image,
				type,
				enabled);
	}

	public Chat copyEnabled(boolean enabled) {
		return new Chat(
				no,
				title,
				comment,
				size,
				maxSize,
				image,
				type,
				enabled);
	}

	public Chat copySize(int size) {
		return new Chat(
				no,
				title,
				comment,
				size,
				maxSize,
				image,
				type,
				enabled);
	}

	public Chat(ReadStream rs) {
		// The version short is read and dropped, which keeps the following fields aligned.
		rs.nextShort();
		no = rs.nextLong();
		title = rs.nextString();
		comment = rs.nextString();
		size = rs.nextInt();
		maxSize = rs.nextInt();
		image = new FileInfo.Image(rs);
		// A byte that matches no constant gives a null type.
		type = Type.valueOf(rs);
		enabled = rs.nextBoolean();
	}

	@Override
	public void write(WriteStream ws) {
		// The type is sent as its byte value so that Type.valueOf(ReadStream) can map it back.
		ws.write(VERSION, no, title, comment, size, maxSize, image, type.value, enabled);
	}

	@Override
	public String toString() {
		return "Chat{" +
				"no=" + no +
				", title='" + title + '\'' +
				", comment='" + comment + '\'' +
				", size=" + size +
				", maxSize=" + maxSize +
				", image=" + image +
				", enabled=" + enabled +
				", type=" + type +
				'}';
	}

	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * The chat counts as full once size reaches or passes maxSize, for example 10 of 10.
	 */
	public boolean isFull() {
		return maxSize <= size;
	}

	/**
	 * Each constant pairs a wire byte with three flags. DIRECT and RANDOM set direct, SECRET and
	 * SECRET_BLIND set secret, and NORMAL_BLIND and SECRET_BLIND set blind.
	 */
	public enum Type {
		NORMAL((byte) 0, false, false, false),
		SECRET((byte) 1, false, true, false),
		DIRECT((byte) 2, true, false, false),
		NORMAL_BLIND((byte) 3, false, false, true),
		RANDOM((byte) 4, true, false, false),
		SECRET_BLIND((byte) 5, false, true, true),
		;

		private final byte value;

		public final boolean direct;
		public final boolean secret;
		public final boolean blind;

		Type(byte value, boolean direct, boolean secret, boolean blind) {
			this.value = value;
			this.direct = direct;
			this.secret = secret;
			this.blind = blind;
		}

		/**
		 * Consumes one byte and scans the constants linearly. It returns null when no constant
		 * matches.
		 */
		public static Type valueOf(ReadStream rs) {
			byte value = rs.nextByte();
			for (Type type : Type.values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}
	}
}

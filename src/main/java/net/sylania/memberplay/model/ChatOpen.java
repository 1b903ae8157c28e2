/*
 * Describes an open chat as shown to a client, and limits what it writes by the client's version.
 * Fields are added only when clientVersion reaches 27, 37, 51 and 67. A decoded instance gets
 * Integer.MAX_VALUE as its version, so it writes every field back. copyForType keeps every other
 * field, including clientVersion.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;
import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatOpen implements Writer, Serializable {

	/**
	 * Never written to the stream; it only selects which fields write emits.
	 */
	private final int clientVersion;

	public final ChatWithUser chat;
	public final int lastLogUpdateSeconds;
	public final Type type;
	public final int topPlaceCount;
	public final int badgeLevel;
	public final long createdAt;
	public final TopInfo2 topInfo;
	public final Map<Long, Integer> permissionBitMap;
	public final ChatDive dive;

	public ChatOpen(int clientVersion, ChatWithUser chat, int lastLogUpdateSeconds, Type type, int topPlaceCount, int badgeLevel, long createdAt, TopInfo2 topInfo, Map<Long, Integer> permissionBitMap, ChatDive dive) {
		this.clientVersion = clientVersion;
		this.chat = chat;
		this.lastLogUpdateSeconds = lastLogUpdateSeconds;
		this.type = type;
		this.topPlaceCount = topPlaceCount;
		this.badgeLevel = badgeLevel;
		this.createdAt = createdAt;
		this.topInfo = topInfo;
		this.permissionBitMap = permissionBitMap;
		this.dive = dive;
	}

	public ChatOpen(ReadStream rs) {
		// The reader always consumes every field, so the highest version is set, which makes write
		// emit all of them again.
		clientVersion = Integer.MAX_VALUE;
		chat = new ChatWithUser(rs);
		lastLogUpdateSeconds = rs.nextInt();
		type = Type.parse(rs);
		topPlaceCount = rs.nextInt();
		badgeLevel = rs.nextInt();
		createdAt = rs.nextLong();
		topInfo = new TopInfo2(rs);
		permissionBitMap = rs.nextMap(
				new Reader<Long>() {
					@Override
					public Long read(ReadStream rs) {
						return rs.nextLong();
					}
				},
				new Reader<Integer>() {
					@Override
					public Integer read(ReadStream rs) {
						return rs.nextInt();
					}
				}
		);
		dive = new ChatDive(rs);
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(chat, lastLogUpdateSeconds);
		// Thresholds are cumulative. A client at version 40 gets chat, update seconds, type and
		// topPlaceCount, but not badgeLevel or anything later.
		if (clientVersion >= 27) {
			ws.write(type.value);
		}
		if (clientVersion >= 37) {
			ws.write(topPlaceCount);
		}
		if (clientVersion >= 51) {
			ws.write(badgeLevel);
		}
		if (clientVersion >= 67) {
			// This last group goes out together, in the order the reader expects: createdAt,
			// topInfo, the permission map, then dive.
			ws.write(createdAt, topInfo, permissionBitMap, dive);
		}
	}

	public ChatOpen copyForType(Type type) {
		return new ChatOpen(
				clientVersion,
				chat,
				lastLogUpdateSeconds,
				type,
				topPlaceCount,
				badgeLevel,
				createdAt,
				topInfo,
				permissionBitMap,
				dive
		);
	}

	@Override
	public String toString() {
		return "ChatOpen{" +
				"clientVersion=" + clientVersion +
				", chat=" + chat +
				", lastLogUpdateSeconds=" + lastLogUpdateSeconds +
				", topPlaceCount=" + topPlaceCount +
				", badgeLevel=" + badgeLevel +
				", createdAt=" + createdAt +
				", topInfo=" + topInfo +
				", permissionBitMap=" + permissionBitMap +
				", dive=" + dive +
				", type=" + type +
				'}';
	}

	/**
	 * needCount is true for TOP_PLACE and the three HOF constants, and false for NORMAL and
	 * HOT_PLACE.
	 */
	public enum Type {
		NORMAL((byte) 0, false),
		HOT_PLACE((byte) 1, false),
		TOP_PLACE((byte) 2, true),
		HOF_TOP_PLACE((byte) 3, true),
		HOF_HOT_TOP_PLACE((byte) 4, true),
		HOF_TOP_TOP_PLACE((byte) 5, true),;

		private final byte value;

		public final boolean needCount;

		Type(byte value, boolean needCount) {
			this.value = value;
			this.needCount = needCount;
		}

		/**
		 * Unlike Chat.Type.valueOf, a byte that matches no constant falls back to NORMAL instead
		 * of null.
		 */
		public static Type parse(ReadStream rs) {
			byte value = rs.nextByte();
			for (Type type : Type.values()) {
				if (type.value == value) {
					return type;
				}
			}
			return NORMAL;
		}
	}
}

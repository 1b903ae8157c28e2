/*
 * Gathers every color type, the account's own colors, a color per chat and a day limit into one
 * message. The stream constructor decodes the two lists, the map and the int in exactly the order
 * write emits them. List elements are delegated to ChatFontColorType and ChatFontColor.
 */
package net.sylania.memberplay.model;

import java.util.List;
import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatFontColorWithType implements Writer {

	public final List<ChatFontColorType> allColorTypeList;
	public final List<ChatFontColor> accountColorList;
	/**
	 * Keys are chat numbers and values are the color chosen for that chat.
	 */
	public final Map<Long/*chat_no*/, Integer/*color*/> chatColorMap;
	public final int limitDays;

	public ChatFontColorWithType(List<ChatFontColorType> allColorTypeList, List<ChatFontColor> accountColorList, Map<Long, Integer> chatColorMap, int limitDays) {
		this.allColorTypeList = allColorTypeList;
		this.accountColorList = accountColorList;
		this.chatColorMap = chatColorMap;
		this.limitDays = limitDays;
	}

	public ChatFontColorWithType(ReadStream rs) {
		allColorTypeList = rs.nextList(new Reader<ChatFontColorType>() {
			@Override
			public ChatFontColorType read(ReadStream rs) {
				return new ChatFontColorType(rs);
			}
		});
		accountColorList = rs.nextList(new Reader<ChatFontColor>() {
			@Override
			public ChatFontColor read(ReadStream rs) {
				return new ChatFontColor(rs);
			}
		});
		// The key reader takes a long and the value reader an int, matching how the map's entries
		// are laid out.
		chatColorMap = rs.nextMap(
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
		// limitDays is the last field, so it can only be read after the whole map has been
		// consumed.
		limitDays = rs.nextInt();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(allColorTypeList, accountColorList, chatColorMap, limitDays);
	}

	@Override
	public String toString() {
		return "ChatFontColorWithType{" +
				"allColorTypeList=" + allColorTypeList +
				", accountColorList=" + accountColorList +
				", chatColorMap=" + chatColorMap +
				", limitDays=" + limitDays +
				'}';
	}
}

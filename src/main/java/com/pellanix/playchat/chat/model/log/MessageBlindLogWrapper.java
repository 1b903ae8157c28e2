/*
 * A message log variant that inherits all message behaviour, including the sending flag given to
 * its constructor.
 */
package com.pellanix.playchat.chat.model.log;

import net.sylania.memberplay.model.log.MessageBlind;

public class MessageBlindLogWrapper extends MessageLogWrapper<MessageBlind> {
    public MessageBlindLogWrapper(MessageBlind log, boolean isSending) {
        super(log, isSending);
    }
}

/*
 * A log that wraps another log and copies its chat number, log number, creation seconds and client
 * number into its own header. It writes its header, then the whole inner log with the inner log's
 * own type byte, and forwards isImage and getOwner to the wrapped entry.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class LocaleLog extends Log {

    public final Log log;

    public LocaleLog(Log log) {
        super(Type.LOCALE_LOG, log.chatNo, log.getNo(), log.getCreateSeconds(), log.clientNo);
        this.log = log;
    }

    public LocaleLog(ReadStream readStream) {
        super(Type.LOCALE_LOG, readStream);
        // The inner log may be of any type, or null when its type byte is unknown; in that case
        // isImage and getOwner throw NullPointerException.
        this.log = Log.parse(readStream);
    }

    @Override
    public boolean isImage() {
        return log.isImage();
    }

    @Override
    public ChatUser getOwner() {
        return log.getOwner();
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        writeStream.write(log);
    }
}

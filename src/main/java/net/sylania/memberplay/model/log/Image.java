/*
 * A chat log entry for an image posted by a user, with the image details held in a replaceable
 * FileInfo.Image. The constructors that take a Type let subclasses such as ImageBlind reuse the
 * same user-and-file layout under another type byte. The type written by Log.write decides which
 * class Log.parse rebuilds.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Image extends Log implements OwnerLog {

    public final ChatUser user;

    /**
     * Unlike the other fields this one is not final, so setFile can swap the image after
     * construction; write uses whatever file is current.
     */
    private FileInfo.Image file;

    public Image(Type type, long chatNo, long no, int createSeconds, int clientNo, ChatUser user,
                 FileInfo.Image file) {
        super(type, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.file = file;
    }

    public Image(long chatNo, long no, int createSeconds, int clientNo, ChatUser user,
                 FileInfo.Image file) {
        this(Type.IMAGE, chatNo, no, createSeconds, clientNo, user, file);
    }

    /**
     * The type is not read here; Log.parse has already consumed it, and it is passed in so the
     * header constructor stores the right constant.
     */
    public Image(Type type, ReadStream readStream) {
        super(type, readStream);
        user = new ChatUser(readStream);
        file = new FileInfo.Image(readStream);
    }

    public FileInfo.Image getFile() {
        return file;
    }

    public void setFile(FileInfo.Image file) {
        this.file = file;
    }

    /**
     * Used for plain IMAGE records; ImageBlind goes through the two-argument constructor with its
     * own type.
     */
    public Image(ReadStream readStream) {
        this(Type.IMAGE, readStream);
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        writeStream.write(user, file);
    }

    @Override
    public String toString() {
        return "Image{" +
                "user=" + user +
                ", file=" + file +
                "} " + super.toString();
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }

    /**
     * Overrides the Log default of false; LocaleLog forwards to this when it wraps an image.
     */
    @Override
    public boolean isImage() {
        return true;
    }
}

/*
 * Holds one member's number, nick, image and master flag, and carries them over the stream
 * protocol. The ReadStream constructor reads the fields in the same order that write emits them,
 * so the two must change together. copyImage and copyNick return new instances with one field
 * replaced and leave this one untouched. no is the only field that is not final.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Member implements Writer, Serializable {
    public long no;
    public final String nick;
    public final FileInfo.Image image;
    public final boolean master;

    public Member(long no, String nick, FileInfo.Image image, boolean master)
    {
        this.no = no;
        this.nick = nick;
        this.image = image;
        this.master = master;
    }

    public Member(ReadStream buc)
    {
        // Reads the number, the nick, the nested image encoding and then the master flag. Any
        // change to this order breaks the decoding of data written by write.
        no = buc.nextLong();
        nick = buc.nextString();
        image = new FileInfo.Image(buc);
        master = buc.nextBoolean();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(no, nick, image, master);
    }

    @Override
    public String toString() {
        return "Member{" +
                "no=" + no +
                ", nick='" + nick + '\'' +
                ", image=" + image +
                ", master=" + master +
                '}';
    }

    public Member copyImage(FileInfo.Image image) {
        return new Member(no, nick, image, master);
    }

    public Member copyNick(String nick) {
        return new Member(no, nick, image, master);
    }

}

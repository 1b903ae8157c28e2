/*
 * Abstract base for file server records that share a type and a number, and the entry point for
 * decoding them. parse reads a type byte, picks the matching Type constant and lets it build the
 * subclass. That subclass constructor calls the stream constructor here to read the version and
 * number before its own fields. write emits type, version and number in that order so the two
 * paths line up.
 */
package net.sylania.memberplay.model.fileserver;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public abstract class FileServer implements Writer {

    /**
     * Written after the type byte on every write, whatever version a record was read with.
     */
    private static final short VERSION = 0;
    public final FileServerHelper.Type type;
    public final int no;
    //region Create
    public static FileServer parse(ReadStream readStream) {
        FileServerHelper.Type type = FileServerHelper.Type.get(readStream);
        // Type.get returns null for an unknown byte, in which case this call throws
        // NullPointerException.
        return type.parse(readStream);
    }

    public FileServer(FileServerHelper.Type type, int no) {
        this.type = type;
        this.no = no;
    }

    /**
     * Assumes the caller has already read the type byte, so the stream must now be positioned at
     * the version short.
     */
    public FileServer(FileServerHelper.Type type, ReadStream readStream) {
        this.type = type;
        // version, currently unused
        readStream.nextShort();
        no = readStream.nextInt();
    }
    //endregion

    @Override
    public void write(WriteStream writeStream) {
        writeStream.write(type, VERSION, no);
    }

    @Override
    public String toString() {
        return "FileServer{" +
                "type=" + type +
                ", no=" + no +
                '}';
    }
}

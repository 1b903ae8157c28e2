/*
 * Tells the client which FileServer to upload to and the Meta to store the file under, serialized
 * as a version short, the server read by FileServer.parse, then the Meta.
 */
package net.sylania.memberplay.model;

import net.sylania.memberplay.model.fileserver.FileServer;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class FileUploadInfo implements Writer {

    private static final short VERSION = 0;

    public final FileServer fileServer;
    public final FileInfo.Meta meta;

    public FileUploadInfo(FileServer fileServer, FileInfo.Meta meta) {
        this.fileServer = fileServer;
        this.meta = meta;
    }

    public FileUploadInfo(ReadStream is) {
        // Read only to advance past the version; the value is discarded.
        final short serverVersion = is.nextShort();
        this.fileServer = FileServer.parse(is);
        this.meta = new FileInfo.Meta(is);
    }

    @Override
    public void write(WriteStream os) {
        os.write(VERSION, fileServer, meta);
    }

    @Override
    public String toString() {
        return "FileUploadInfo{" +
                "server=" + fileServer +
                ", meta=" + meta +
                '}';
    }
}

/*
 * Holds a file server identified by one access token, serialized as a single string after the
 * common FileServer header; the stream constructor reads that string right after the base header,
 * matching write.
 */
package net.sylania.memberplay.model.fileserver;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class DropboxFileServer extends FileServer {
    public final String accessToken;

    public DropboxFileServer(int no, String accessToken) {
        super(FileServerHelper.Type.DROPBOX, no);
        this.accessToken = accessToken;
    }

    public DropboxFileServer(ReadStream readStream) {
        super(FileServerHelper.Type.DROPBOX, readStream);
        // Read after the base constructor has consumed the version and number, so it must stay the
        // last field, just as write emits it last.
        accessToken = readStream.nextString();
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        writeStream.write(accessToken);
    }

    @Override
    public String toString() {
        return "DropboxServer{" +
                "accessToken='" + accessToken + '\'' +
                "} " + super.toString();
    }
}

/*
 * Describes a file server given by an authorization string and a bucket name, written as two
 * strings after the FileServer header with authorization first; the stream constructor reads them
 * back in that order once the base constructor has taken the version and number.
 */
package net.sylania.memberplay.model.fileserver;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class GoogleCloudFileServer extends FileServer {
    public final String authorization;
    public final String bucketName;

    public GoogleCloudFileServer(int no, String authorization, String bucketName) {
        super(FileServerHelper.Type.GOOGLE_CLOUD, no);
        this.authorization = authorization;
        this.bucketName = bucketName;
    }

    public GoogleCloudFileServer(ReadStream readStream) {
        super(FileServerHelper.Type.GOOGLE_CLOUD, readStream);
        authorization = readStream.nextString();
        bucketName = readStream.nextString();
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        // The order must match the stream constructor, which reads authorization before
        // bucketName.
        writeStream.write(authorization, bucketName);
    }

    @Override
    public String toString() {
        return "GoogleCloudFileServer{" +
                "authorization='" + authorization + '\'' +
                ", bucketName='" + bucketName + '\'' +
                "} " + super.toString();
    }
}

/*
 * Describes a file server reached through an S3 bucket with an access key and a secret key, and
 * converts it to and from the stream protocol. The base FileServer handles the type byte, version
 * and number. The constructor and write here then handle the three strings in the order bucket,
 * access key, secret key, so reading must mirror writing exactly.
 */
package net.sylania.memberplay.model.fileserver;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class AwsS3Server extends FileServer{
    public final String bucket;
    public final String accessKey;
    public final String secretKey;

    public AwsS3Server(int no, String bucket, String accessKey, String secretKey) {
        super(FileServerHelper.Type.AWS_S3, no);
        this.bucket = bucket;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * Expects the type byte to be consumed already, as FileServer.parse does through Type.get; the
     * base constructor then takes the version and number before the three strings are read.
     */
    public AwsS3Server(ReadStream readStream) {
        super(FileServerHelper.Type.AWS_S3, readStream);
        bucket = readStream.nextString();
        accessKey = readStream.nextString();
        secretKey = readStream.nextString();
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        // Uses the same string order as the stream constructor; reordering these arguments would
        // swap fields on the next parse.
        writeStream.write(bucket, accessKey, secretKey);
    }

    @Override
    public String toString() {
        return "AwsS3Server{" +
                "bucket='" + bucket + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secretKey='" + secretKey + '\'' +
                '}';
    }
}

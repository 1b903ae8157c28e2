/*
 * Builds storage path names for file metadata and maps file server type bytes to their FileServer
 * subclasses. getPathName prefixes a name with a date folder taken from the metadata number. Type
 * links each byte to a constructor that FileServer.parse uses when decoding.
 */
package net.sylania.memberplay.model.fileserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class FileServerHelper {
    /**
     * Public and not final, so changing it at runtime changes which server number getPathName
     * leaves without a date prefix.
     */
    public static int STATIC_SERVER_NO = 3;

    /**
     * Example: with meta.no 0 and serverNo not 3, the epoch instant is 09:00 on 1970-01-01 in
     * Seoul, so the result is "1970/01/01/" followed by the name; with serverNo 3 the name comes
     * back unchanged.
     */
    public static String getPathName(FileInfo.Meta meta) {
        if (meta.serverNo == STATIC_SERVER_NO)
            return meta.getName();
        // meta.no is taken as milliseconds since the epoch.
        Date date = new Date(meta.no);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/", Locale.KOREA);
        // Fixing the zone keeps the folder date the same whatever the machine's default zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return dateFormat.format(date) +  meta.getName();
    }
    public enum Type implements Writer {
        DROPBOX((byte) 0, DropboxFileServer.class) {
            @Override
            FileServer parse(ReadStream readStream) {
                return new DropboxFileServer(readStream);
            }
        },
        GOOGLE_CLOUD((byte) 1, GoogleCloudFileServer.class) {
            @Override
            FileServer parse(ReadStream readStream) {
                return new GoogleCloudFileServer(readStream);
            }
        },
        AWS_S3((byte) 2, AwsS3Server.class) {
            @Override
            FileServer parse(ReadStream readStream) {
                return new AwsS3Server(readStream);
            }
        },;
        public final byte value;

        public final Class<? extends FileServer> clazz;

        Type(byte value, Class<? extends FileServer> clazz) {
            this.value = value;
            this.clazz = clazz;
        }

        public static FileServerHelper.Type get(ReadStream readStream) {
            // Consumes exactly one byte and leaves the rest of the record for the chosen
            // constant's parse.
            byte value          = readStream.nextByte();
            return FileServerHelper.Type.get(value);
        }

        /**
         * Scans the three constants in order and returns null when none carries the byte.
         */
        public static FileServerHelper.Type get(byte value) {
            for (FileServerHelper.Type type : FileServerHelper.Type.values())
                if (type.value == value)
                    return type;
            return null;
        }

        abstract FileServer parse(ReadStream readStream);

        @Override
        public void write(WriteStream writeStream) {
            writeStream.write(value);
        }
    }
}

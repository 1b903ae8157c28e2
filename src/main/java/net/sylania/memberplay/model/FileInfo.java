/*
 * Describes a stored file: a Type byte and a version short form the common header, and the Image
 * subclass adds a Meta locator and pixel size only when the type is not NULL. Meta identifies a
 * file by server number, category and number, and getName turns the last two into a file name.
 * Reading and writing mirror each other, so the header is handled before any subclass fields.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public abstract class FileInfo implements Writer, Serializable {

    public enum Type {
        NULL((byte) 0),
        IMAGE((byte) 2),
        ;
        private final byte value;

        Type(byte value) {
            this.value = value;
        }

        /**
         * Consumes one byte and matches it against the declared codes; an unknown byte yields
         * null.
         */
        public static Type get(ReadStream is) {
            byte v = is.nextByte();
            for ( final Type type : values() ) {
                if (type.value == v) {
                    return type;
                }
            }
            return null;
        }
    }

    private static final short VERSION = 0;

    public final Type type;

    public FileInfo(Type type) {
        this.type = type;
    }
    private FileInfo(ReadStream is) {
        this.type = Type.get(is);
        // The version is read to keep the stream aligned and then dropped.
        final short serverVersion = is.nextShort();
    }

    @Override
    public void write(WriteStream os) {
        os.write(type.value, VERSION);
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "type=" + type +
                '}';
    }

    public abstract String getName();

    public static class Meta implements Writer, Serializable {

        private final static short VERSION = 0;
        public final int serverNo;
        public final long category;
        public final long no;

        public Meta(ReadStream is) {
            final short serverVersion = is.nextShort();
            this.serverNo = is.nextInt();
            this.category = is.nextLong();
            this.no = is.nextLong();
        }
        public Meta(int serverNo, long category, long no) {
            this.serverNo = serverNo;
            this.category = category;
            this.no = no;
        }

        @Override
        public void write(WriteStream os) {
            os.write(VERSION, serverNo, category, no);
        }

        /**
         * E.g. category 3 and number 42 give 3_42.file; the server number is not part of the name.
         */
        public String getName() {
            return category+"_"+no+".file";
        }

        @Override
        public String toString() {
            return "Meta{" +
                    "serverNo=" + serverNo +
                    ", category=" + category +
                    ", no=" + no +
                    '}';
        }
    }

    public static class Image extends FileInfo {

        /**
         * Shared placeholder with no meta and width and height of -1, which write sends as the
         * header only.
         */
        public final static Image NULL = new Image(FileInfo.Type.NULL, null, -1, -1);

        public final Meta meta;
        public final int width;
        public final int height;

        public Image(Type type, Meta meta, int width, int height) {
            super(type);
            this.meta = meta;
            this.width = width;
            this.height = height;
        }

        public Image(ReadStream is) {
            super(is);
            // A NULL header has no further fields on the stream, so nothing more is read; a null
            // type from an unknown byte takes the else branch and reads meta and size.
            if (type == Type.NULL) {
                meta = null;
                width = -1;
                height = -1;
            } else {
                this.meta = new Meta(is);
                this.width = is.nextInt();
                this.height = is.nextInt();
            }
        }

        @Override
        public void write(WriteStream os) {
            super.write(os);
            // Stops after the header for NULL so the output matches what the reading constructor
            // expects.
            if (type == Type.NULL) {
                return;
            }
            os.write(meta, width, height);
        }

        @Override
        public String toString() {
            return "Image{" +
                    "meta=" + meta +
                    ", width=" + width +
                    ", height=" + height +
                    "} " + super.toString();
        }

        @Override
        public String getName() {
            // An empty string stands for an image without meta, such as the NULL placeholder.
            if (meta == null) {
                return "";
            }
            return meta.getName();
        }

    }

}

/*
 * Pairs a number with an image and encodes them as a long followed by the image's own encoding.
 * The ReadStream constructor reads them back in that order.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ProfileImage implements Writer {
    public final long no;
    public final FileInfo.Image image;

    public ProfileImage(long no, FileInfo.Image image) {
        this.no = no;
        this.image = image;
    }

    public ProfileImage(ReadStream buc) {
        no = buc.nextLong();
        // The image is decoded by FileInfo.Image's stream constructor, directly after the long.
        image = new FileInfo.Image(buc);
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(no, image);
    }

    @Override
    public String toString() {
        return "ProfileImage{" +
                "no=" + no +
                ", image=" + image +
                '}';
    }
}

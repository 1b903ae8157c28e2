/*
 * Carries one bubble, made of a name, a price and two images, and converts it to and from the
 * stream protocol. The reading constructor and write handle the fields in one order: name, price,
 * me, other. That order is the wire layout, so both sides must change together.
 */
package net.sylania.memberplay.model.bubble;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Bubble implements Writer {
    public final String name;
    public final int price;
    public final FileInfo.Image me;
    public final FileInfo.Image other;

    public Bubble(String name, int price, FileInfo.Image me, FileInfo.Image other) {
        this.name = name;
        this.price = price;
        this.me = me;
        this.other = other;
    }

    public Bubble(ReadStream stream) {
        name = stream.nextString();
        price = stream.nextInt();
        // Each image reads its own fields directly after price.
        me = new FileInfo.Image(stream);
        other = new FileInfo.Image(stream);
    }

    @Override
    public void write(WriteStream stream) {
        stream.write(name, price, me, other);
    }

    @Override
    public String toString() {
        return "Bubble{" +
                "name='" + name + '\'' +
                ", price=" + price +
                ", me=" + me +
                ", other=" + other +
                '}';
    }
}

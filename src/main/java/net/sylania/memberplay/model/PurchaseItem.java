/*
 * Describes a purchasable item by sku, point amount and price, and moves it over the stream
 * protocol as a string followed by two ints. write and the ReadStream constructor must keep that
 * order matched.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class PurchaseItem implements Writer {
    public final String sku;
    public final int point;
    public final int price;

    public PurchaseItem(String sku, int point, int price) {
        this.sku = sku;
        this.point = point;
        this.price = price;
    }

    public PurchaseItem(ReadStream buc) {
        sku = buc.nextString();
        point = buc.nextInt();
        price = buc.nextInt();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(sku, point, price);
    }

    @Override
    public String toString() {
        return "PurchaseItem{" +
                "sku='" + sku + '\'' +
                ", point=" + point +
                ", price=" + price +
                '}';
    }
}

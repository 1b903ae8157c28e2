/*
 * Writes itself into a WriteStream; writeObject calls it for Writer values.
 */
package net.sylania.streamprotocol.parser;

public interface Writer {
    void write(WriteStream stream);
}

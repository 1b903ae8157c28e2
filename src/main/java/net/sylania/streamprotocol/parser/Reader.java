/*
 * Decodes one T from a ReadStream; nextList and nextMap call it per item.
 */
package net.sylania.streamprotocol.parser;

public interface Reader<T> {
    T read(ReadStream stream);
}

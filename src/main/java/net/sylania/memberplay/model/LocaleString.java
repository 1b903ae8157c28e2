/*
 * Carries a message key and its string parameters, serialized as the key followed by the parameter
 * list.
 */
package net.sylania.memberplay.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class LocaleString implements Writer {

    public final String key;
    public final List<String> params;

    public LocaleString(String key, String... params) {
        this.key = key;
        // A null varargs array becomes an empty list; otherwise the list is a fixed-size view over
        // the given array.
        if (params == null) {
            this.params = Collections.emptyList();
        } else {
            this.params = Arrays.asList(params);
        }
    }

    public LocaleString(ReadStream is) {
        this.key = is.nextString();
        // Parameters are read back as a list of strings in the order they were written.
        this.params = is.nextList(new Reader<String>() {
            @Override
            public String read(ReadStream is) {
                return is.nextString();
            }
        });
    }

    @Override
    public void write(WriteStream os) {
        os.write(key, params);
    }
}

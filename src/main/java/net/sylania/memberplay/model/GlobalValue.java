/*
 * Holds a default string plus per-locale overrides keyed by lowercased locale codes, and getValue
 * picks the closest match for a Locale. Equality and hash use only the default value, so two
 * instances with the same default but different overrides count as equal.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class GlobalValue implements Writer, Serializable {

    private static final short VERSION = 0;

    public final String defValue;
    private final Map<String, String> map;

    /**
     * Tries the full locale string lowercased, e.g. en_US becomes en_us, then the bare language
     * en, then the default.
     */
    public String getValue(Locale locale) {
        String value = map.get(locale.toString().toLowerCase());
        if (value != null) {
            return value;
        }
        value = map.get(locale.getLanguage().toLowerCase());
        if (value != null) {
            return value;
        }
        return defValue;
    }

    /**
     * valueInfo alternates key and value, so its length must be even; keys are lowercased to match
     * getValue, e.g. ("Hello", "FR", "Bonjour") maps fr to Bonjour.
     */
    public GlobalValue(String defValue, String... valueInfo) {
        this.defValue = defValue;

        this.map = new HashMap<>();
        for ( int i = 0; i < valueInfo.length; i += 2) {
            map.put(valueInfo[i].toLowerCase(), valueInfo[i+1]);
        }
    }

    public GlobalValue(ReadStream is) {
        final short serverVersion = is.nextShort();
        this.defValue = is.nextString();
        // Keys read from the stream are stored as sent, with no lowercasing.
        this.map = is.nextMap(new Reader<String>() {
            @Override
            public String read(ReadStream is2) {
                return is2.nextString();
            }
        }, new Reader<String>() {
            @Override
            public String read(ReadStream is2) {
                return is2.nextString();
            }
        });
    }

    @Override
    public int hashCode() {
        return this.defValue.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GlobalValue) {
            return ((GlobalValue) obj).defValue.equals(defValue);
        }
        return super.equals(obj);
    }

    @Override
    public void write(WriteStream os) {
        os.write(VERSION, defValue, map);
    }

    @Override
    public String toString() {
        return defValue;
    }

}

/*
 * A styled text value, not a log: message, an html flag, size, color and style. write puts a short
 * VERSION before the fields, and the stream constructor reads and discards that short before
 * reading the fields in the same order.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class TextData implements Writer {
    public static final short VERSION = 0;

    public static final int STYLE_NORMAL = 0;
    
    public static final int STYLE_BOLD = 1;
    
    public static final int STYLE_ITALIC = 2;
    
    /**
     * Its value 3 equals STYLE_BOLD | STYLE_ITALIC, that is 1 | 2.
     */
    public static final int STYLE_BOLD_ITALIC = 3;
    
    public final String message;
    
    public final boolean html;
    
    public final int size;
    
    public final int color;
    
    public final int style;
    
    public TextData(String message, boolean html, int size, int color, int style) {
        this.message = message;
        this.html = html;
        this.size = size;
        this.color = color;
        this.style = style;
    }
    
    public TextData(ReadStream r) {
        // Skips the version short without checking it, so data written with any version value is
        // read with this layout.
        r.nextShort();
        message = r.nextString();
        html = r.nextBoolean();
        size = r.nextInt();
        color = r.nextInt();
        style = r.nextInt();
    }

    @Override
    public String toString() {
        return "TextData{" +
                "message='" + message + '\'' +
                ", html=" + html +
                ", size=" + size +
                ", color=" + color +
                ", style=" + style +
                '}';
    }

    @Override
    public void write(WriteStream w) {
        w.write(VERSION, message, html, size, color, style);
    }
}

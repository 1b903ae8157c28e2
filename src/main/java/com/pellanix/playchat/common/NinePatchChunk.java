package com.pellanix.playchat.common;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the serialized nine-patch chunk of a bitmap (Bitmap.getNinePatchChunk()). Layout, in
 * native byte order: byte wasDeserialized, byte numXDivs, byte numYDivs, byte numColors, int
 * xDivsOffset, int yDivsOffset, int paddingLeft, paddingRight, paddingTop, paddingBottom, int
 * colorsOffset, then the divs and colors. Only the paddings are kept.
 */
public class NinePatchChunk {

    public final Rect mPaddings = new Rect();

    /**
     * A null chunk (the bitmap is no nine-patch) gives zero paddings.
     */
    public static NinePatchChunk deserialize(byte[] data) {
        NinePatchChunk chunk = new NinePatchChunk();
        if (data == null) {
            return chunk;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // Skips the four count bytes and the two div offsets.
        buffer.position(4 + 4 + 4);
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        return chunk;
    }
}

package net.sylania.memberplay;

import java.nio.charset.StandardCharsets;

/**
 * The two Base64 calls SimpleCrypto makes, on java.util.Base64, so that it runs in the app and on
 * a plain JVM alike. The flags are ignored: it encodes on one line with no line break, and decodes
 * skipping line breaks.
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return java.util.Base64.getEncoder().encodeToString(input);
    }

    public static byte[] decode(String input, int flags) {
        return java.util.Base64.getMimeDecoder().decode(input.getBytes(StandardCharsets.US_ASCII));
    }
}

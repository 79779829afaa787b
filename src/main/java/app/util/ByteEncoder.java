/*
 * Turns bytes into Base64 text on a single line, with no line breaks.
 */
package app.util;

import android.util.Base64;

public class ByteEncoder {
    public static String encode(byte[] data) {
        return (Base64.encodeToString(data, Base64.NO_WRAP));
    }
}

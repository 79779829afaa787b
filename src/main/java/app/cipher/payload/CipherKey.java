/*
 * Holds key bytes as ints in 0..255 and narrows each one to a signed byte, so 200 becomes -56.
 */
package app.cipher.payload;

public class CipherKey {
    /**
     * One value in 0..255 per key byte.
     */
    public int[] data;

    public CipherKey(int[] data) {
        this.data = data;
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return (bytes);
    }
}

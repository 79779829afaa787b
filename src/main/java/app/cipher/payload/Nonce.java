/*
 * Expands a one-byte nonce into the 16-byte counter block that AES/CTR needs.
 */
package app.cipher.payload;

public class Nonce {
    /**
     * A value in 0..255.
     */
    public int data;

    public Nonce(int data) {
        this.data = data;
    }

    /**
     * The 16-byte AES/CTR counter block: the nonce in its first byte, the counter from zero in the
     * rest.
     */
    public byte[] getBytes() {
        // Java zero-fills a new array, which is why the counter starts at zero.
        byte[] bytes = new byte[16];
        bytes[0] = (byte) data;
        return (bytes);
    }
}

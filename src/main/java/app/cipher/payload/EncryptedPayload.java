/*
 * Gson model for the key payload, serialized as "k" and "s".
 */
package app.cipher.payload;

import com.google.gson.annotations.SerializedName;

public class EncryptedPayload {
    @SerializedName("k")
    public int[] keys;

    @SerializedName("s")
    public int nonce;
}

/*
 * Pairs the two Base64 strings given on success, and the receiver needs both of them to decrypt.
 */
package com.valrivex.sdk.cipher.models;

public class CipherResult {
    /**
     * cipher is the AES/CTR ciphertext and key the RSA-encrypted payload JSON, both Base64.
     */
    public String cipher;
    public String key;

    public CipherResult(String cipher, String key) {
        this.cipher = cipher;
        this.key = key;
    }
}

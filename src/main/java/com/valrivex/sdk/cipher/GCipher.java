/*
 * Process-wide entry point that encrypts text with a hybrid scheme. The text is encrypted under a
 * fresh AES-CTR key and nonce. Those values are serialized as JSON and RSA-encrypted under the
 * configured PEM public key, and both results go to the callback. setPublicKey must come before
 * cipher, since checkPublicKey rejects a missing or malformed key. Exceptions go to
 * callback.onError with their message, which may be null, instead of being thrown.
 */
package com.valrivex.sdk.cipher;

import app.cipher.crypto.CipherUtils;
import app.cipher.payload.CipherKey;
import app.cipher.payload.EncryptedPayload;
import app.cipher.payload.Nonce;

import app.exception.CipherException;
import app.util.ByteEncoder;
import app.util.Logger;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valrivex.sdk.cipher.models.CipherResult;
import com.valrivex.sdk.cipher.utils.ResponseCallback;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class GCipher {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile GCipher instance;
    /**
     * PEM text including markers; checkPublicKey validates it and rsaEncrypt consumes it.
     */
    public                 String  publicKey  = null;

    @Keep
    public static GCipher getInstance() {
        if (instance == null) {
            synchronized (GCipher.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (instance == null) {
                    instance = new GCipher();
                }
            }
        }
        return instance;
    }

    @Keep
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Keep
    public void enableLogs() {
        // Static flag, so it turns on logging for every caller, including CipherUtils.
        Logger.enabled = true;
    }

    @Keep
    public void cipher(String text, ResponseCallback<CipherResult> callback) {
        try {
            // Validated first, so no key material is generated when the key is missing or
            // malformed.
            checkPublicKey();

            // A new key and nonce on every call, so no two calls share them.
            CipherKey   cipherKey        = CipherUtils.generateKey();
            byte[]      cipherKeyBytes   = cipherKey.getBytes();

            Nonce       nonce            = CipherUtils.generateNonce();
            byte[]      nonceBytes       = nonce.getBytes();

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // text.getBytes uses the platform default charset.
            String cipher = ByteEncoder.encode(CipherUtils.aesCtrEncrypt(text.getBytes(), cipherKeyBytes, nonceBytes));
            // The payload holds plain ints, giving JSON such as {"k":[12,200,...],"s":37}.
            EncryptedPayload encryptedPayload = new EncryptedPayload();
            encryptedPayload.keys = cipherKey.data;
            encryptedPayload.nonce = nonce.data;

            String jsonString = gson.toJson(encryptedPayload);

            Logger.debug("GCipher", publicKey);
            // The JSON goes first and the PEM second, matching rsaEncrypt(plaintext, publicKeyPem).
            String key = CipherUtils.rsaEncrypt(jsonString, this.publicKey);
            // cipher is the encoded AES output and key is the Base64 RSA output; the same pair is
            // needed to decrypt. An exception thrown from onSuccess is caught below and reported
            // through onError.
            callback.onSuccess(new CipherResult(cipher, key));
        }
        catch (NoSuchPaddingException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (NoSuchAlgorithmException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (InvalidAlgorithmParameterException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (InvalidKeyException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (BadPaddingException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (IllegalBlockSizeException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (CipherException e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
        catch (Exception e) { Logger.error("GCipher", e.getMessage()); callback.onError(e.getMessage()); }
    }

    /**
     * Checks presence and the marker layout only. A null or empty key gives "Public key not set.",
     * and anything else that fails the pattern gives "Invalid public key format."
     */
    public final void checkPublicKey() throws CipherException {
        if (this.publicKey == null || this.publicKey.isEmpty())
            throw new CipherException("Public key not set.");

        // matches() needs the whole string to match. DOTALL lets the body span several lines, and
        // whitespace may follow the end marker; nothing else may stand before or after the markers.
        boolean isValid = Pattern.compile("(-----BEGIN PUBLIC KEY-----)(.*)(-----END PUBLIC KEY-----)\\s*", Pattern.DOTALL).matcher(this.publicKey).matches();
        // The body is not checked here. "-----BEGIN PUBLIC KEY----------END PUBLIC KEY-----"
        // passes this test, then decodes to no bytes in rsaEncrypt and fails there as an invalid
        // key.
        if (!isValid) {
            throw new CipherException("Invalid public key format.");
        }
    }
}

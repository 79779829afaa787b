/*
 * Provides the crypto steps of the cipher flow: random key and nonce values, AES-CTR encryption of
 * raw bytes, and RSA encryption of a string under a PEM public key, returned as one-line Base64.
 * The caller turns the CipherKey and Nonce into bytes and passes them to aesCtrEncrypt. rsaEncrypt
 * removes the PEM markers, decodes the body as an X.509 key and encrypts. Any failure there is
 * rethrown unchanged through sneakyThrow, so the method declares no checked exceptions.
 */
package app.cipher.crypto;

import app.cipher.payload.CipherKey;
import app.cipher.payload.Nonce;

import app.exception.CipherException;
import app.util.Logger;

import android.util.Base64;
import android.util.Log;

import com.valrivex.sdk.cipher.aesctr.utils.AESCRTConstants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    public static CipherKey generateKey() {
        // Sixteen draws from nextInt(256), each in 0 to 255, so every value fits an unsigned byte.
        int[] value = new int[16];
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < 16; i++) value[i] = secureRandom.nextInt(256);
        return (new CipherKey(value));
    }

    public static Nonce generateNonce() {
        SecureRandom secureRandom = new SecureRandom();
        // A single draw in 0 to 255; the bytes used as the counter block come from Nonce.getBytes.
        return (new Nonce(secureRandom.nextInt(256)));
    }

    /**
     * CTR uses no padding, so the output is exactly as long as data. The key length picks the AES
     * key size, and init rejects an IV that is not 16 bytes.
     */
    public static byte[] aesCtrEncrypt(byte[] data, byte[] key, byte[] nonce) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(AESCRTConstants.CIPHER_ALGORITHM);
        SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, AESCRTConstants.KEY_ALFORITHM);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(nonce);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        return (cipher.doFinal(data));
    }

    /**
     * Encrypts plaintext under the PEM public key. PKCS#1 padding limits plaintext to
     * the modulus size minus 11 bytes, which is 245 for a 2048-bit key. A full payload JSON is at
     * most 79 bytes.
     */
    public static String rsaEncrypt(String plaintext, String publicKeyPem) {
        try {
            PublicKey publicKey;

            try {
                // Only the two marker strings are removed; what remains must be Base64 of a
                // DER-encoded X.509 key.
                if (publicKeyPem.contains(AESCRTConstants.BEGIN_PUBLIC_KEY) || publicKeyPem.contains(AESCRTConstants.END_PUBLIC_KEY))
                    publicKeyPem = publicKeyPem.replace(AESCRTConstants.BEGIN_PUBLIC_KEY, AESCRTConstants.EMPTY_STRING).replace(AESCRTConstants.END_PUBLIC_KEY, AESCRTConstants.EMPTY_STRING);
                byte[] keyBytes = Base64.decode(publicKeyPem, Base64.DEFAULT);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance(AESCRTConstants.PUBLIC_KEY_ALGORITHM);
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                Logger.error("a", e.getMessage());
                publicKey = null;
            }

            if (publicKey == null) throw new CipherException("Invalid public key format.");

            Cipher cipher = Cipher.getInstance(AESCRTConstants.PUBLIC_KEY_CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            if (Logger.enabled) Log.i("a", publicKey.toString());

            // getBytes uses the platform default charset, and NO_WRAP gives a single line without
            // a trailing newline.
            return (Base64.encodeToString(cipher.doFinal(plaintext.getBytes()), Base64.NO_WRAP));
        } catch (Throwable t) {
            // sneakyThrow never returns. The throw only satisfies the compiler, and callers
            // receive t with its original type, checked or not.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so it cannot fail. T is inferred as
        // RuntimeException at the call site.
        throw (T) thrown;
    }
}

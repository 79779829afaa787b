/*
 * Tests GCipher end to end under Robolectric, using a real 2048-bit RSA key pair that is made once
 * and then reused. The cipher helper records whatever the callback delivers in two fields. openKey
 * decrypts the returned key with the private key and parses its JSON. The success test then uses
 * that key and nonce to undo the AES/CTR ciphertext. Other tests pass missing or malformed PEM
 * strings and check the error text, and they check that nothing is logged until enableLogs is
 * called.
 */
package com.valrivex.sdk.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.cipher.payload.CipherKey;
import app.cipher.payload.EncryptedPayload;
import app.cipher.payload.Nonce;
import app.util.Logger;

import com.google.gson.Gson;
import com.valrivex.sdk.cipher.aesctr.utils.AESCRTConstants;
import com.valrivex.sdk.cipher.models.CipherResult;
import com.valrivex.sdk.cipher.utils.ResponseCallback;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCipherTest {
    private static final String BEGIN = AESCRTConstants.BEGIN_PUBLIC_KEY;
    private static final String END = AESCRTConstants.END_PUBLIC_KEY;
    /**
     * The markers are correct, but GCipher rejects this body with the same format error as a
     * misplaced marker.
     */
    private static final String NOT_RSA = BEGIN + "bm90IGFuIFJTQSBrZXk=" + END;
    /**
     * This field is static and generated only while null, so the slow RSA generation is not
     * repeated.
     */
    private static KeyPair keyPair;

    private CipherResult result;
    private String error;

    @Before
    public void setUp() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        // Logging is static state, and the logging test turns it on, so it is reset here to keep
        // tests from depending on their order.
        Logger.enabled = false;
        ShadowLog.clear();
    }

    private String body(int flags) {
        // With NO_WRAP the body is one line, while DEFAULT wraps it over several lines and ends it
        // with a newline.
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), flags);
    }

    private String pem() {
        return BEGIN + body(Base64.NO_WRAP) + END;
    }

    private void cipher(String publicKey, String text) {
        // Both fields are cleared so that values from an earlier call cannot pass for this call's
        // outcome.
        result = null;
        error = null;
        GCipher gCipher = GCipher.getInstance();
        gCipher.setPublicKey(publicKey);
        gCipher.cipher(text, new ResponseCallback<CipherResult>() {
            @Override public void onSuccess(CipherResult cipherResult) { result = cipherResult; }
            @Override public void onError(String message) { error = message; }
        });
    }

    private EncryptedPayload openKey() throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        String json = new String(rsa.doFinal(Base64.decode(result.key, Base64.DEFAULT)));
        // The payload must be exactly 16 numbers under k (fifteen with commas plus one) and one
        // number under s.
        assertTrue(json, json.matches("\\{\"k\":\\[(\\d+,){15}\\d+],\"s\":\\d+}"));
        return new Gson().fromJson(json, EncryptedPayload.class);
    }

    @Test
    public void encryptsForTheHolderOfThePrivateKey() throws Exception {
        String text = "Pay 100 to account 12-34, ref: \"x\" <ok>";
        cipher(pem(), text);
        assertNull(error);
        EncryptedPayload payload = openKey();
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new CipherKey(payload.keys).getBytes(), "AES"),
                new IvParameterSpec(new Nonce(payload.nonce).getBytes()));
        // CTR mode adds no padding, so the ciphertext has as many bytes as the ASCII text has
        // characters.
        byte[] sealed = Base64.decode(result.cipher, Base64.DEFAULT);
        assertEquals(text.length(), sealed.length);
        assertArrayEquals(text.getBytes(), aes.doFinal(sealed));

        // A PEM as read from a file: body wrapped over several lines, a newline at the end.
        cipher(BEGIN + "\n" + body(Base64.DEFAULT) + END + "\n", text);
        assertNull(error);
        // A second call must draw a fresh key, so the two arrays differ.
        assertFalse(Arrays.equals(payload.keys, openKey().keys));
    }

    @Test
    public void reportsAMissingOrMalformedKey() {
        // A leading space or a trailing x is rejected, even though the trailing newline in the
        // success test is accepted.
        String[][] cases = {
                {null, "Public key not set."},
                {"", "Public key not set."},
                {" " + pem(), "Invalid public key format."},
                {pem() + "x", "Invalid public key format."},
                {NOT_RSA, "Invalid public key format."},
        };
        for (String[] c : cases) {
            cipher(c[0], "text");
            // A failure must never also call onSuccess.
            assertNull(result);
            assertEquals(c[1], error);
        }
    }

    @Test
    public void logsOnlyOnceEnabled() {
        cipher(pem(), "text");
        cipher(NOT_RSA, "text");
        // While logging is off, neither a success nor a failure writes any log entry.
        assertTrue(ShadowLog.getLogs().isEmpty());

        GCipher.getInstance().enableLogs();
        cipher(pem(), "text");
        assertEquals(pem(), ShadowLog.getLogsForTag("GCipher").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("a").size());
        cipher(NOT_RSA, "text");
        // Entries pile up across calls because ShadowLog is cleared only in setUp, so index 2 also
        // counts the entries from the earlier call.
        assertEquals("Invalid public key format.", ShadowLog.getLogsForTag("GCipher").get(2).msg);
    }
}

/*
 * Algorithm names and PEM markers used by CipherUtils: AES in CTR mode without padding for the
 * text, RSA with PKCS#1 padding for the key payload, and the marker strings removed before Base64
 * decoding.
 */
package com.valrivex.sdk.cipher.aesctr.utils;

import androidx.annotation.Keep;

public class AESCRTConstants {
    @Keep public static final String CIPHER_ALGORITHM           = "AES/CTR/NoPadding";
    @Keep public static final String KEY_ALFORITHM              = "AES";
    @Keep public static final String PUBLIC_KEY_CIPHER_ALGORITHM= "RSA/ECB/PKCS1Padding";
    @Keep public static final String PUBLIC_KEY_ALGORITHM       = "RSA";

    @Keep public static final String BEGIN_PUBLIC_KEY           = "-----BEGIN PUBLIC KEY-----";
    @Keep public static final String END_PUBLIC_KEY             = "-----END PUBLIC KEY-----";

    @Keep public static final String EMPTY_STRING               = "";
}

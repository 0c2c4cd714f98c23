/*
 * Seals and opens strings with AES-GCM under the fixed key from getKey. decrypt only accepts
 * output of encrypt, because it reads the leading 12 bytes as the IV.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM over text: a random IV, then the sealed bytes, stored as Base64. Text that was not
 * sealed with the key fails its tag check and throws.
 */
public final class CryptoUtils {

    /**
     * 12 bytes is GCM's usual nonce size, and encrypt writes exactly this many bytes at the front,
     * where decrypt reads them back.
     */
    private static final int IV_LENGTH = 12;
    /**
     * These are 16 bytes in UTF-8, so getKey yields an AES-128 key.
     */
    private static final byte[] KEY = "apsecurity-store".getBytes(StandardCharsets.UTF_8);

    public static SecretKey getKey() {
        return new SecretKeySpec(KEY, "AES");
    }

    public static String encrypt(SecretKey key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call makes two seals of the same text differ, and GCM must never
        // reuse an IV with the same key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV followed by the ciphertext with its 16-byte tag; for example, 5
        // bytes of text give 12 + 5 + 16 = 33 bytes before Base64.
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(SecretKey key, String text) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}

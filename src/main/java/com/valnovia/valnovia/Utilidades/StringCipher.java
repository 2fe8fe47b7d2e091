/*
 * Encrypts bytes to a Base64 string and decrypts such a string back to UTF-8 text, both with one
 * AES key fixed when the instance is built. encrypt draws a fresh IV on each call, so the same
 * input gives a different output every time.
 */
package com.valnovia.valnovia.Utilidades;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 under the first 16 bytes of SHA-256(key); the text is Base64 of a random IV
 * followed by the cipher text. A text that does not decrypt under the key gives "".
 */
public class StringCipher {
    private final SecretKeySpec key;

    public StringCipher(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // Keeping 16 of the 32 hash bytes gives an AES-128 key.
            this.key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            // Any failure, a null key string included, surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            // Five plain bytes pad to 16, so the output is 32 bytes and 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        try {
            byte[] all = Base64.getDecoder().decode(text.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV and the rest is the cipher text.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Null or malformed Base64, fewer than 16 decoded bytes and a padding failure all
            // return "" here.
            return "";
        }
    }
}

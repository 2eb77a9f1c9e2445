/*
 * Turns stored strings into Base64 text and back; text encrypted under one seed decrypts only
 * under an encryptor built from the same seed, and getDefaultEncryptor shares one instance.
 */
package com.renriza.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (the stored account) with AES-128/CBC/PKCS5; the key is the first 16
 * bytes of SHA-256(seed). Output: Base64 of a random 16-byte IV followed by the cipher text.
 */
public class RenrizaEncryptor {

    private static final String DEFAULT_SEED = "com.renriza.util.RenrizaEncryptor";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static RenrizaEncryptor defaultEncryptor;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public RenrizaEncryptor(String seed) {
        try {
            // A null seed throws NullPointerException here, and equal seeds always give equal
            // keys.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF8));
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException ex) {
            // A missing algorithm is rethrown unchecked, so the constructor declares no exception.
            throw new IllegalStateException(ex);
        }
    }

    /** The SDK's own encryptor, with its built-in seed. */
    public static synchronized RenrizaEncryptor getDefaultEncryptor() {
        if (defaultEncryptor == null) {
            defaultEncryptor = new RenrizaEncryptor(DEFAULT_SEED);
        }
        return defaultEncryptor;
    }

    public String encrypt(String clearText) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A fresh random IV on each call makes two encryptions of the same text differ.
        random.nextBytes(iv);
        // A new Cipher on each call keeps concurrent calls from sharing cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] crypt = cipher.doFinal(clearText.getBytes(UTF8));

        byte[] out = new byte[iv.length + crypt.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(crypt, 0, out, iv.length, crypt.length);
        // Example: 5 bytes of text pad to one 16-byte block, and with the IV that makes 32 bytes,
        // or 44 Base64 characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws GeneralSecurityException {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Fewer than 16 decoded bytes makes IvParameterSpec throw IllegalArgumentException; a
        // different key or altered data usually makes doFinal throw BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
    }
}

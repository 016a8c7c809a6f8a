package com.norlano.billing.verify;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for data at rest. The key comes from the package name and device id with the salt, and the
 * IV from the salt alone, so the same text and key always give the same output. Each text is
 * bound to the key it was encrypted with: decrypting with another key fails.
 */
public class SecretCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec secret;
	private final IvParameterSpec iv;

	public SecretCipher(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 256);
			secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
			iv = new IvParameterSpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(salt), 16));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("No cipher available", e);
		}
	}

	public String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
			byte[] out = cipher.doFinal((key + "|" + text).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	public String decrypt(String cipherText, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secret, iv);
		String text = new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		if (!text.startsWith(key + "|"))
			throw new GeneralSecurityException("Encrypted with another key");
		return text.substring(key.length() + 1);
	}
}

/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one key and IV
 * shared by both directions. The constructors turn a string key into exactly 16 key bytes and copy
 * the IV. encrypt and decrypt each build a fresh Cipher from those fields, so no Cipher object is
 * kept between calls. Ciphertext is Base64 text with '+', '/' and '=' swapped for '-', '_' and
 * '.'; decrypt undoes that swap, so only output of encrypt made with the same key and IV
 * round-trips.
 */
package com.torrerio.services.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESCipher {
	private static final String initErrorMessage = "Could not initialize Cryptographer. ";// $NON-NLS-1$
	/**
	 * Key size in bytes; 16 bytes selects AES-128.
	 */
	private static final int keyLength = 16;
	/**
	 * Java accepts "UTF8" as an alias of UTF-8; both directions must use the same charset or
	 * non-ASCII text will not round-trip.
	 */
	private static final String charsetName = "UTF8";// $NON-NLS-1$
	private IvParameterSpec iv = null;
	private SecretKeySpec key = null;

	/**
	 * @param key
	 *            Key for encrypt and decrypt string. Max length of key is 16
	 *            characters.
	 * @param ivector
	 *            IvParameterSpec
	 * @throws SecurityException
	 */
	public AESCipher(String key, byte[] ivector) throws SecurityException {
		// The key string is encoded with the platform default charset and copied into a
		// zero-filled 16-byte array. Longer keys are cut to their first 16 bytes and shorter ones
		// are padded with zero bytes: a 20-byte key keeps bytes 0 to 15, and a 10-byte key gets 6
		// trailing zeros.
		byte[] rawkey = key.getBytes();
		byte[] keyBytes = new byte[keyLength];
		System.arraycopy(rawkey, 0, keyBytes, 0,
				rawkey.length > keyLength ? keyLength : rawkey.length);
		// With a null vector the iv field stays null and is passed as null to Cipher.init.
		if(ivector != null){
			// Copies the caller's array so later changes to it do not alter this instance's IV.
			byte[] ivCopy = new byte[ivector.length];
			System.arraycopy(ivector, 0, ivCopy, 0, ivector.length);
			this.iv = new IvParameterSpec(ivCopy, 0, ivCopy.length);
		}
		this.key = new SecretKeySpec(keyBytes, "AES");// $NON-NLS-1$
	}

	/**
	 * @param key
	 *            Key for encrypt and decrypt string. Max length of key is 16
	 *            characters.
	 * @throws SecurityException
	 */
	public AESCipher(String key) throws SecurityException {
		// Delegates with a fixed 16-byte vector, which matches the AES block size that CBC
		// requires of an IV.
		this(key, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
	}

	/**
	 * @param string
	 *            String to encrypt
	 * @return string - Encrypted string
	 * @throws SecurityException
	 * @throws UnsupportedEncodingException 
	 */
	public String encrypt(String string) throws SecurityException, UnsupportedEncodingException {
		try {
			Cipher cipher = createEncryptCipher();
			// Worked example: a 5-byte UTF-8 input pads to one 16-byte block, which Base64 turns
			// into 24 characters ending in "=="; these are returned as "..".
			byte[] enc = cipher.doFinal(string.getBytes(charsetName));
			byte[] base64 = Base64.encodeBase64(enc);
			StringBuilder sb = new StringBuilder(base64.length);
			// Base64 output is ASCII, so each byte maps straight to one char.
			for (int i = 0; i < base64.length; i++) {
				sb.append((char) base64[i]);
			}
			// Swapping the three Base64 symbols gives text usable in URLs and file names; decrypt
			// must undo exactly this mapping.
			return sb.toString().replace('+', '-').replace('/', '_').replace('=', '.');
		} catch (IllegalBlockSizeException e) {
			throw new SecurityException( "Could not encrypt.", e);// $NON-NLS-1$
		} catch (BadPaddingException e) {
			throw new SecurityException( "Could not encrypt.", e);// $NON-NLS-1$
		}
	}

	/**
	 * @param encryptedString
	 *            String to decrypt
	 * @return string - Decrypted string
	 * @throws SecurityException
	 * @throws UnsupportedEncodingException 
	 */
	public String decrypt(String encryptedString) throws SecurityException, UnsupportedEncodingException {
		try {
			// The cipher is built before the null check, so an initialization failure is reported
			// even for null input.
			Cipher cipher = createDecryptCipher();
			if(encryptedString != null){
				// Reverses encrypt's character swap before Base64 decoding; for text made by
				// encrypt the mapped string is ASCII, so the default charset of getBytes leaves it
				// unchanged.
				byte[] base64 = Base64.decodeBase64(encryptedString.replace('_', '/').replace('-', '+').replace('.', '=').getBytes());
				// A wrong key or IV, or altered text, normally fails here when the padding is
				// removed, and the error is wrapped below.
				byte[] dec = cipher.doFinal(base64);
				return new String(dec,charsetName);
			}else{
				throw new SecurityException("Decrypt string is null");
			}
		} catch (Exception e) {
			throw new SecurityException( "Could not decrypt: " + e.getMessage(), e);// $NON-NLS-1$
		}
	}

	/**
	 * @return Cipher
	 * @throws SecurityException
	 */
	private Cipher createEncryptCipher() throws SecurityException {
		try {
			// Both factory methods use the same transformation, key and iv; changing one without
			// the other breaks decryption of existing ciphertext. All four checked setup
			// exceptions become the same SecurityException.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// $NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
			return cipher;
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException(initErrorMessage, e);
		} catch (NoSuchPaddingException e) {
			throw new SecurityException(initErrorMessage, e);
		} catch (InvalidKeyException e) {
			throw new SecurityException(initErrorMessage, e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SecurityException(initErrorMessage, e);
		}
	}

	/**
	 * @return Cipher
	 * @throws SecurityException
	 */
	private Cipher createDecryptCipher() throws SecurityException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// $NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
			return cipher;
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException(initErrorMessage, e);
		} catch (NoSuchPaddingException e) {
			throw new SecurityException(initErrorMessage, e);
		} catch (InvalidKeyException e) {
			throw new SecurityException(initErrorMessage, e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SecurityException(initErrorMessage, e);
		}
	}
}

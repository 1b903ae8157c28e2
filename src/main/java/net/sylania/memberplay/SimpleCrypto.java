/*
 * Offers two text schemes. encrypt2 and decrypt2 build a DES key from the UTF-8 seed and Base64
 * the ciphertext. encrypt and decrypt derive an AES key from a seeded SHA1PRNG, hex-encode the
 * ciphertext and then Base64 that hex text. encryptBytes and decryptBytes use the same AES key
 * derivation on raw bytes, without the text steps. Each pair can only reverse its own partner's
 * output.
 */
package net.sylania.memberplay;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

	static public String encrypt2(String seed, String cleartext)
			throws Exception {
		// DESKeySpec uses the first 8 bytes of the seed and throws InvalidKeyException when the
		// seed has fewer than 8 bytes.
		DESKeySpec keySpec = new DESKeySpec(seed.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		byte[] cleartextBytes = cleartext.getBytes("UTF8");

		// The bare "DES" name uses the provider's default mode and padding, so decrypt2 must use
		// the same name.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		String encryptedPwd = Base64.encodeToString(cipher.doFinal(cleartextBytes), 0);

		return encryptedPwd;
	}

	static public String decrypt2(String seed, String encrypted) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(seed.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		byte[] encryptedWithoutB64 = Base64.decode(encrypted, 0);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plainTextPwdBytes = (cipher.doFinal(encryptedWithoutB64));

		return new String(plainTextPwdBytes, "UTF8");
	}

	static public String encrypt(String seed, String cleartext)
			throws Exception {
		// Null or empty input returns null, and decrypt mirrors this on its input.
		if (cleartext == null || cleartext.isEmpty()) return null;
		// The steps are seed bytes (platform charset), AES key, ciphertext, uppercase hex, and
		// Base64. For example, a 16-byte ciphertext becomes 32 hex characters before Base64.
		String hexText = toHex(encrypt(getRawKey(seed.getBytes()), cleartext.getBytes()));
		return new String(Base64.encodeToString(hexText.getBytes(), 0));
	}

	static public String decrypt(String seed, String encrypted)
			throws Exception {
		if (encrypted == null || encrypted.isEmpty()) return null;
		
		//시드를 key 배열에 최대 16바이트까지 복사함
		byte[] seed_b = seed.getBytes();
		System.arraycopy(seed_b, 0, key, 0, (seed_b.length < 16)? seed_b.length:16);
		// Reverses the last two steps of encrypt: Base64 back to hex text, then toByte back to the
		// ciphertext.
		String str = new String(Base64.decode(encrypted, 0));
		byte[] result = decrypt(getRawKey(seed_b), toByte(str));
		return new String(result);
	}

	static public byte[] encryptBytes(String seed, byte[] cleartext)
			throws Exception {
		return encrypt(getRawKey(seed.getBytes()), cleartext);
	}

	static public byte[] decryptBytes(String seed, byte[] encrypted)
			throws Exception {
		return decrypt(getRawKey(seed.getBytes()), encrypted);
	}

	/**
	 * Tries key sizes of 256, then 192, then 128 bits, whichever init accepts first. Decryption
	 * needs the same seed to yield the same key bytes here.
	 */
	private static byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(seed);
		try {
			kgen.init(256, sr);
		} catch (Exception e) {
			try {
				kgen.init(192, sr);
			} catch (Exception ee) {
				kgen.init(128, sr);
			}
		}
		byte[] raw = kgen.generateKey().getEncoded();
		return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads two characters per byte, so an odd trailing character is ignored. For example, "7F"
	 * gives 127 and "FF" gives 255, which narrows to -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		}
		return result;
	}

	/**
	 * A null array gives an empty string rather than an exception.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF";

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking with 0x0f undoes sign extension. For example, b=-1 gives b>>4=-1, masked to 15,
		// which is 'F', so the byte prints as "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	private static byte[] key = {0x00, 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
}

/*
 * Computes message digests: one over a byte array using an algorithm and provider named in the
 * string table, and one streamed over a file and returned as lowercase hex. The static initializer
 * fills intConstants, then the three-entry stringTable through the same digest-keyed cipher
 * decoders, and only then registers the Bouncy Castle provider. The provider-named lookup in
 * generateSha256Hash therefore runs after that registration.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HashGenerator {

	/**
	 * Gets the digest by algorithm stringTable[0] from provider stringTable[1], resets it and
	 * digests the whole array in one call; any exception prints the trace and the method returns
	 * null.
	 */
	public static byte[] generateSha256Hash(byte[] str) {
		byte[] res = null;
		try {
			MessageDigest encoded;
			encoded = MessageDigest.getInstance(stringTable[intConstants[0]], stringTable[intConstants[1]]);
			encoded.reset();
			byte[] bt = str;
			res = encoded.digest(bt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reads the file in 1024-byte chunks into a digest named by stringTable[2], found through the
	 * default provider search, then hex-encodes the result at two characters per byte. Exceptions
	 * propagate to the caller.
	 */
	@SuppressWarnings({ "resource", "unused" })
	public static String genaratePDFHash(String filePath) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(stringTable[intConstants[2]]);
		FileInputStream fis = new FileInputStream(filePath);
		byte[] byteArray = new byte[intConstants[3]];
		int bytesCount = intConstants[0];
		// read returns -1 at end of file; the final chunk may hold fewer than 1024 bytes, so only
		// bytesCount bytes are passed to update.
		while ((!isEqual(bytesCount = fis.read(byteArray), intConstants[4])))
			digest.update(byteArray, intConstants[0], bytesCount);
		fis.close();
		byte[] bytes = digest.digest();
		StringBuffer sb = new StringBuffer();
		// Adding 256 forces a three-digit base-16 string and substring(1) drops the leading 1:
		// byte 0x0A gives 266, "10a", "0a"; byte -1 gives 255 + 256 = 511, "1ff", "ff".
		for (int i = intConstants[0]; !isGreaterOrEqual(i, bytes.length); i++)
			sb.append(Integer
					.toString(intConstants[6] + (bytes[i] & intConstants[5]), intConstants[7])
					.substring(intConstants[1]));
		return sb.toString();
	}

	/**
	 * Loop guard for the hex conversion: it stops once the index reaches the digest length.
	 */
	private static boolean isGreaterOrEqual(int i, int length) {
		return i >= length;
	}

	/**
	 * Compares the read count with -1 (intConstants[4]) to detect end of stream.
	 */
	private static boolean isEqual(int bytesCount, int i) {
		return bytesCount==i;
	}

	/**
	 * Digests the passphrase, uses the full digest as the key and decrypts the Base64-decoded
	 * input in DECRYPT_MODE (intConstants[2]); any failure prints the trace and returns null.
	 */
	private static String decryptWithHashedKey(String encryptedData, String hashKey) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			byte[] key = messageDigest.digest((hashKey).getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(key, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[2], secretKey);
			byte[] decryptedBytes = cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String decryptDes (String encryptedData, String hashKey){
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			byte[] key = messageDigest.digest((hashKey).getBytes(StandardCharsets.UTF_8));
			// Unlike decryptWithHashedKey, the digest is cut to intConstants[9] (8) bytes for the
			// DES key.
			key = Arrays.copyOf(key, intConstants[9]);
			SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[2], secretKey);
			byte[] decryptedBytes = cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static int[] intConstants;
	private static String[] stringTable;
	static {
		initIntConstants();
		initStringTable();
		// Registered last, so the decoders above run with only the providers present before it.
		Security.addProvider(new BouncyCastleProvider());
	}
	// String constants are stored encoded and decoded once when the class is loaded
	private static void initStringTable() {
		// intConstants[8] is 3: slots 0 and 1 name the byte-array digest's algorithm and provider,
		// and slot 2 the file digest's algorithm.
		stringTable = new String [intConstants[8]];
		stringTable[intConstants[0]] = decryptWithHashedKey("", "");
		stringTable[intConstants[1]] = decryptDes("", "");
		stringTable[intConstants[2]] = decryptWithHashedKey("", "");
	}
	private static void initIntConstants() {
		// Slot 2 holds Cipher.DECRYPT_MODE for the decoders, slot 3 the read buffer size, slot 4
		// the end-of-stream marker, and slots 5–7 the mask, offset and radix for the hex output.
		intConstants = new int[10];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = Cipher.DECRYPT_MODE;
		intConstants[3] = 1024;
		intConstants[4] = -1;
		intConstants[5] = 255;
		intConstants[6] = 256;
		intConstants[7] = 16;
		intConstants[8] = 3;
		intConstants[9] = 8;
	}

}

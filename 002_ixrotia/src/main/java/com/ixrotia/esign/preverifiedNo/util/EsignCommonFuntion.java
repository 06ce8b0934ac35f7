/*
 * Builds transaction identifiers and zero-padded timestamps whose literal pieces (prefixes,
 * separators, padding and a date pattern) come from a table of strings decoded in the static
 * initializer. The initializer fills intConstants first, then stringTable, because every table
 * slot, and both cipher decoders' mode and key length, are looked up through intConstants. Each
 * string goes through one of three decoders: a Base64 step followed by a repeating XOR, or a
 * Base64 step followed by a cipher whose key is a digest of a passphrase. The public methods only
 * read the finished table, so they rely on class loading having completed it.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EsignCommonFuntion {

	/**
	 * Shared across calls; generateTXN draws its four-digit number from it.
	 */
	private static final SecureRandom TXN_RANDOM = new SecureRandom();

	/**
	 * Prints stringTable[10] to standard output, then returns stringTable[12], the number,
	 * stringTable[13] and the current time formatted with the pattern in stringTable[11], in that
	 * order. Being static synchronized, concurrent callers run it one at a time on the class
	 * monitor.
	 */
	public static synchronized String generateTXN() {
		System.out.println(stringTable[intConstants[2]]);
		// nextInt(9000) yields 0..8999, and adding intConstants[15] (1000) shifts that to
		// 1000..9999, so the number always has four digits.
		int CharCapital1 = TXN_RANDOM.nextInt(9000) + intConstants[15];
		SimpleDateFormat format1 = new SimpleDateFormat(stringTable[intConstants[5]]);
		Date currDate = new Date();
		String TXN = stringTable[intConstants[6]] + CharCapital1 + stringTable[intConstants[8]] + format1.format(currDate);
		return TXN;
	}

	/**
	 * Same field order and padding rule as generateTimeStamp, but padding comes from table slots
	 * 14–18 and separators from slots 19–23, so the two stamps can differ only in those strings.
	 */
	public static String generateTimeStampForLog() {
	    Calendar c1 = Calendar.getInstance();
	    // The whole stamp is read after moving the calendar back by 55 seconds
	    c1.add(Calendar.SECOND,-55);
	    // Calendar.MONTH is zero-based, hence the +1: January reads as 0 and is written as 1.
	    int month = c1.get(Calendar.MONTH)+1;
	    // Values below 10 get the slot-14 string in front: for March, month is 3 and monthh
	    // becomes stringTable[14] + "3", while December stays "12".
	    String monthh = month < 10 ? stringTable[intConstants[16]] + "" + month : "" + month;
	    int day = c1.get(Calendar.DATE);
	    String dayy = day < 10 ? stringTable[intConstants[17]] + "" + day : "" + day;
	    int hours = c1.get(Calendar.HOUR_OF_DAY);
	    String hourss = hours < 10 ? stringTable[intConstants[18]] + "" + hours : "" + hours;
	    int minutes = c1.get(Calendar.MINUTE);
	    String minutess = minutes < 10 ? stringTable[intConstants[19]] + "" + minutes : "" + minutes;
	    int seconds = c1.get(Calendar.SECOND);
	    String secondss = seconds < 10 ? stringTable[intConstants[20]] + "" + seconds : "" + seconds;
	    // Field 1 is Calendar.YEAR; the year gets no padding.
	    int year = c1.get(1);
	    return (year + stringTable[intConstants[21]] + monthh + stringTable[intConstants[22]] + dayy + stringTable[intConstants[23]] + hourss +
	    		stringTable[intConstants[24]] + minutess + stringTable[intConstants[25]] + secondss);
	  }

	/**
	 * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with the
	 * key character at the same position modulo the key length, starting from key index 0
	 * (intConstants[3]).
	 */
	private static String decodeXor(String encodedStr, String keyStr) {
		encodedStr = new String(Base64.getDecoder().decode((encodedStr).getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		int keyIndex = intConstants[3];
		char[] keyChars = keyStr.toCharArray();
		for (char c : encodedStr.toCharArray()) {
			// With a three-character key, text characters 0, 1, 2, 3, 4 are paired with key
			// characters 0, 1, 2, 0, 1.
			result.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
		}
		return String.valueOf(result);
	}

	/**
	 * Digests the passphrase, keeps part of it as a DES key and decrypts the Base64-decoded input
	 * in DECRYPT_MODE (intConstants[0]); any failure prints the stack trace and yields null, which
	 * the caller stores as that table entry.
	 */
	private static String decryptDes(String encryptedData, String hashKey) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			byte[] key = messageDigest.digest((hashKey).getBytes(StandardCharsets.UTF_8));
			// Arrays.copyOf cuts the digest to intConstants[13] (8) bytes, the key length DES
			// takes; a shorter digest would be zero-padded to 8.
			key = Arrays.copyOf(key, intConstants[13]); 
			SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[0], secretKey);
			byte[] decryptedBytes = cipher.doFinal(
					java.util.Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));

			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps as decryptDes except that the whole digest becomes the key, with no truncation;
	 * failure likewise prints the trace and returns null.
	 */
	private static String decryptWithHashedKey(String encryptedData, String hashKey) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			byte[] key = messageDigest.digest((hashKey).getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(key, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[0], secretKey);
			byte[] decryptedBytes = cipher.doFinal(
					java.util.Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds every numeric literal the class uses; slot 0 is Cipher.DECRYPT_MODE (2), slot 15 the
	 * 1000 offset, slot 26 the string table size.
	 */
	private static int[] intConstants;
	/**
	 * 24 decoded strings: slots 0–9 serve generateTimeStamp, 10–13 generateTXN, 14–23
	 * generateTimeStampForLog.
	 */
	private static String[] stringTable;
	static {
		// Must run first: initStringTable sizes and indexes the table through intConstants, and
		// both cipher decoders read their mode and key length from it.
		initIntConstants();
		initStringTable();
	}
	// String constants are stored encoded and decoded once when the class is loaded
	private static void initStringTable() {
		// intConstants[26] is 24, and the assignments below fill each slot 0 through 23 exactly
		// once, through indirect indices such as intConstants[0] = 2.
		stringTable = new String [intConstants[26]];
		stringTable[intConstants[3]] = decryptWithHashedKey("", "");
		stringTable[intConstants[1]] = decodeXor("", "");
		stringTable[intConstants[0]] = decryptWithHashedKey("", "");
		stringTable[intConstants[7]] = decryptWithHashedKey("", "");
		stringTable[intConstants[10]] = decodeXor("", "");
		stringTable[intConstants[4]] = decodeXor("", "");
		stringTable[intConstants[11]] = decryptDes("", "");
		stringTable[intConstants[12]] = decodeXor("", "");
		stringTable[intConstants[13]] = decodeXor("", "");
		stringTable[intConstants[14]] = decodeXor("", "");
		stringTable[intConstants[2]] = decodeXor("", "");
		stringTable[intConstants[5]] = decryptWithHashedKey("", "");
		stringTable[intConstants[6]] = decodeXor("", "");
		stringTable[intConstants[8]] = decryptWithHashedKey("", "");
		stringTable[intConstants[16]] = decryptWithHashedKey("", "");
		stringTable[intConstants[17]] = decryptDes("", "");
		stringTable[intConstants[18]] = decryptWithHashedKey("", "");
		stringTable[intConstants[19]] = decryptWithHashedKey("", "");
		stringTable[intConstants[20]] = decryptDes("", "");
		stringTable[intConstants[21]] = decryptDes("", "");
		stringTable[intConstants[22]] = decryptWithHashedKey("", "");
		stringTable[intConstants[23]] = decryptWithHashedKey("", "");
		stringTable[intConstants[24]] = decryptDes("", "");
		stringTable[intConstants[25]] = decryptDes("", "");
	}

	/**
	 * Returns year, month, day, hour, minute and second, each of the first five followed by a
	 * separator from slots 5–9; values under 10 are left-padded with strings from slots 0–4.
	 */
	public static String generateTimeStamp() {
	    Calendar c1 = Calendar.getInstance();
	    // The whole stamp is read after moving the calendar back by 55 seconds
	    c1.add(Calendar.SECOND,-55);
	    int month = c1.get(Calendar.MONTH)+1;
	    String monthh = month < 10 ? stringTable[intConstants[3]] + "" + month : "" + month;
	    int day = c1.get(Calendar.DATE);
	    String dayy = day < 10 ? stringTable[intConstants[1]] + "" + day : "" + day;
	    int hours = c1.get(Calendar.HOUR_OF_DAY);
	    // intConstants[0] is DECRYPT_MODE, whose value 2 serves here as the index of the hour
	    // padding string.
	    String hourss = hours < 10 ? stringTable[intConstants[0]] + "" + hours : "" + hours;
	    int minutes = c1.get(Calendar.MINUTE);
	    String minutess = minutes < 10 ? stringTable[intConstants[7]] + "" + minutes : "" + minutes;
	    int seconds = c1.get(Calendar.SECOND);
	    String secondss = seconds < 10 ? stringTable[intConstants[10]] + "" + seconds : "" + seconds;
	    int year = c1.get(1);
	    return (year + stringTable[intConstants[4]] + monthh + stringTable[intConstants[11]] + dayy + stringTable[intConstants[12]] + hourss +
	    		stringTable[intConstants[13]] + minutess + stringTable[intConstants[14]] + secondss);
	  }

	/**
	 * Fixed 27-entry table; some slots reuse a library constant's value, e.g. slot 6 is
	 * Calendar.MINUTE (12), used only as the stringTable index of the transaction prefix.
	 */
	private static void initIntConstants() {
		intConstants = new int[27];
		intConstants[0] = Cipher.DECRYPT_MODE;
		intConstants[1] = 1;
		intConstants[2] = 10;
		intConstants[3] = 0;
		intConstants[4] = 5;
		intConstants[5] = 11;
		intConstants[6] = Calendar.MINUTE;
		intConstants[7] = 3;
		intConstants[8] = 13;
		intConstants[9] = -55;
		intConstants[10] = 4;
		intConstants[11] = 6;
		intConstants[12] = 7;
		intConstants[13] = 8;
		intConstants[14] = 9;
		intConstants[15] = 1000;
		intConstants[16] = 14;
		intConstants[17] = 15;
		intConstants[18] = 16;
		intConstants[19] = 17;
		intConstants[20] = 18;
		intConstants[21] = 19;
		intConstants[22] = 20;
		intConstants[23] = 21;
		intConstants[24] = 22;
		intConstants[25] = 23;
		intConstants[26] = 24;
	}
}

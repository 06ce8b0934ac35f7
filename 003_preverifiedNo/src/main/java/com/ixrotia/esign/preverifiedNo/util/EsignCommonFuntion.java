/*
 * Holds helpers for a signing flow: it turns parallel lists of page numbers and box geometry into
 * PDcosArray entries, builds padded timestamps and random transaction identifiers, and decodes
 * stored text. Every log message, pad prefix, separator and date pattern that the public methods
 * use is read from a static string table. The static initializer fills that table once, when the
 * class loads, by calling one of three private decoders for each slot. A slot holds null whenever
 * its cipher decoder failed.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDcosArray;

public class EsignCommonFuntion {
	/***
	 * logger object
	 */
	public static final Logger log = Logger.getLogger(EsignCommonFuntion.class);

	/***
	 * This method is use for decrypting a Base64 encoded string
	 * with a key derived from a digest of the given key
	 * @param num
	 * @param key
	 * @return
	 */
	private static String decodeBase64AES(String num, String key) {
		
		try {
			SecretKeySpec secret;
			Cipher cipher;
			MessageDigest sha;
			sha = MessageDigest.getInstance("");

			// The digest of the key's UTF-8 bytes is used whole as key material, so the digest
			// length decides the key size.
			secret = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), ""); 
			cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, secret);
			// Steps run in order: Base64-decode the input, decrypt it, then read the plaintext
			// bytes as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder().decode(num.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			// Any failure, such as bad Base64, bad padding or an unknown algorithm, ends here, so
			// the caller gets null instead of an exception.
			exception.printStackTrace();
			return null;
		}

	}

	/***
	 * This method is use for check same coordinates 
	 * size object
	 * @param pageno
	 * @param x
	 * @param y
	 * @param h
	 * @param w
	 * @param totpages
	 * @return
	 */
	public List<PDcosArray> prepareCoordinatesList(List<Integer> pageno,
			List<Integer> x, List<Integer> y, List<Integer> h, List<Integer> w,
			int totpages) {
		System.out
				.println(stringTable[26]);
		log.info(stringTable[27]);
		List<PDcosArray>
		coordinatesList = null;
		coordinatesList = new ArrayList<>();
		// Check if all lists are having same size / same no of entry
		if (pageno.size() == x.size()) {
			if (x.size() == y.size()) {
				if (y.size() == h.size()) {
					if (h.size() == w.size()) {
						for (int i = 0; i < pageno.size(); i++) {
							PDcosArray obj = new PDcosArray();
							// Input pages are 1-based and valid from 1 to totpages; they are
							// stored 0-based. For example, page 3 of 5 is stored as 2. A null page
							// number throws NullPointerException on unboxing.
							if (pageno.get(i) > 0 && pageno.get(i) <= totpages) {
								obj.setPageNumber(pageno.get(i) - 1);
							} else {
								System.err
										.println(stringTable[28] + pageno.get(i) + stringTable[29] + totpages);
								log.error(stringTable[30] + pageno.get(i)
										+ stringTable[31] + totpages);
								// One out-of-range page discards every entry built so far and
								// returns null for the whole call.
								return null;
							}
							obj.setxCoordinates(x.get(i));
							obj.setyCoordinates(y.get(i));
							obj.setHeight(h.get(i));
							obj.setWidth(w.get(i));
							coordinatesList.add(obj);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return coordinatesList;
	}

	/***
	 * This method is use for generation
	 * time stamp with logger  
	 * @return
	 */
	public static String generateTimeStampForLog() {
		String timeStamp = null;
		// Reads the current time in the default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		// shift the time back by 55 seconds
		calendar.add(Calendar.SECOND, -55);

		String mon = null;
		String da = null;
		String hr = null;
		String min = null;
		String sec = null;

		// Calendar months are zero-based
		int mon1 = calendar.get(Calendar.MONTH);
		mon1 += 1;
		// Values below 10 get the prefix from the table; others are plain decimal. For example,
		// March gives mon1 3, which becomes prefix plus "3", while 11 stays "11".
		if (mon1 < 10) {
			String temp = stringTable[16];
			mon = temp + mon1;
		} else
			mon = "" + mon1;

		// Every field is read after the shift, so it can change the day. For example, 00:00:30 on
		// the 5th becomes 23:59:35 on the 4th.
		int da1 = calendar.get(Calendar.DAY_OF_MONTH);
		if (da1 < 10) {
			String temp = stringTable[17];
			da = temp + da1;
		} else
			da = "" + da1;
		int hr1 = calendar.get(Calendar.HOUR_OF_DAY);
		if (hr1 < 10) {
			String temp = stringTable[18];
			hr = temp + hr1;
		} else
			hr = "" + hr1;

		int min1 = calendar.get(Calendar.MINUTE);
		if (min1 < 10) {
			String temp = stringTable[19];
			min = temp + min1;
		} else
			min = "" + min1;

		int sec1 = calendar.get(Calendar.SECOND);

		if (sec1 < 10) {
			String temp = stringTable[20];
			sec = temp + sec1;
		} else
			sec = "" + sec1;
		// The year is not padded. Slots 21 to 25 supply the five separators. The steps match
		// generateTimeStamp, but this method reads slots 16 to 25 instead of 0 to 9.
		timeStamp = calendar.get(Calendar.YEAR) + stringTable[21] + mon
				+ stringTable[22] + da + stringTable[23] + hr + stringTable[24]
						+ min + stringTable[25] + sec;
		return timeStamp;
	}

	
	/**
	 * Synchronized on the class, so concurrent callers build identifiers one at a time.
	 */
	public static synchronized String generateTXN() {
		System.out.println(stringTable[10]);
		log.info(stringTable[11]);

		final int MIN = 1000;
		final int MAX = 9999;
		// Math.random is in [0, 1), so scaling by 9000 gives 0 to 8999, and adding MIN gives 1000
		// to 9999 inclusive. For example, 0.5 gives 4500 + 1000 = 5500.
		int ranNum = (int) (Math.random() * (MAX - MIN + 1)) + MIN;

		// A new formatter is built on each call, with the pattern held in slot 12.
		SimpleDateFormat dateFormat = new SimpleDateFormat(stringTable[12]);
		Date date = new Date();
		// The identifier is slot 13, then the random number, then slot 14, then the formatted
		// current date.
		String temp = stringTable[13] + ranNum + stringTable[14]
				+ dateFormat.format(date);
		log.info(stringTable[15] + temp);
		return temp + "";
	}

	/***
	 * This method is use for generate an time stamp
	 * @return
	 */
	public static String generateTimeStamp() {
		// Uses the same shift, padding and assembly as generateTimeStampForLog, with slots 0 to 4
		// as pad prefixes and slots 5 to 9 as separators.
		String timeStamp = null;
		Calendar calendar = Calendar.getInstance();
		// shift the time back by 55 seconds
		calendar.add(Calendar.SECOND, -55);

		String mon = null;
		String da = null;
		String hr = null;
		String min = null;
		String sec = null;

		// Calendar months are zero-based
		int mon1 = calendar.get(Calendar.MONTH);
		mon1 += 1;
		if (mon1 < 10) {
			String temp = stringTable[0];
			mon = temp + mon1;
		} else
			mon = "" + mon1;

		int da1 = calendar.get(Calendar.DAY_OF_MONTH);
		if (da1 < 10) {
			String temp = stringTable[1];
			da = temp + da1;
		} else
			da = "" + da1;
		int hr1 = calendar.get(Calendar.HOUR_OF_DAY);
		if (hr1 < 10) {
			String temp = stringTable[2];
			hr = temp + hr1;
		} else
			hr = "" + hr1;

		int min1 = calendar.get(Calendar.MINUTE);
		if (min1 < 10) {
			String temp = stringTable[3];
			min = temp + min1;
		} else
			min = "" + min1;

		int sec1 = calendar.get(Calendar.SECOND);
		if (sec1 < 10) {
			String temp = stringTable[4];
			sec = temp + sec1;
		} else
			sec = "" + sec1;
		timeStamp = calendar.get(Calendar.YEAR) + stringTable[5] + mon
				+ stringTable[6] + da + stringTable[7] + hr + stringTable[8]
						+ min + stringTable[9] + sec;

		return timeStamp;
	}

	/***
	 * This method is use for initialize string table
	 */
	private static void initStringTable() {
		// Each of the 32 slots, 0 to 31, is assigned exactly once. Each slot's index must match
		// the index the public methods read.
		stringTable = new String[32];
		stringTable[0] = decryptDes("", "");
		stringTable[1] = decodeBase64AES("", "");
		stringTable[2] = decryptDes("", "");
		stringTable[3] = decryptDes("", "");
		stringTable[4] = decodeXor("", "");
		stringTable[5] = decodeXor("", "");
		stringTable[6] = decryptDes("", "");
		stringTable[7] = decodeXor("", "");
		stringTable[8] = decodeBase64AES("", "");
		stringTable[9] = decodeXor("", "");
		stringTable[10] = decodeBase64AES("", "");
		stringTable[11] = decodeXor("", "");
		stringTable[12] = decodeBase64AES("", "");
		stringTable[13] = decodeXor("", "");
		stringTable[14] = decryptDes("", "");
		stringTable[15] = decodeBase64AES("", "");
		stringTable[16] = decodeBase64AES("", "");
		stringTable[17] = decodeXor("", "");
		stringTable[18] = decodeXor("", "");
		stringTable[19] = decodeXor("", "");
		stringTable[20] = decodeBase64AES("", "");
		stringTable[21] = decodeXor("", "");
		stringTable[22] = decryptDes("", "");
		stringTable[23] = decryptDes("", "");
		stringTable[24] = decryptDes("", "");
		stringTable[25] = decryptDes("", "");
		stringTable[26] = decodeBase64AES("", "");
		stringTable[27] = decryptDes("", "");
		stringTable[28] = decryptDes("", "");
		stringTable[29] = decryptDes("", "");
		stringTable[30] = decryptDes("", "");
		stringTable[31] = decryptDes("", "");
	}

	/***
	 * This method is use for decryption string value
	 * @param s
	 * @param key
	 * @return
	 */
	private static String decodeXor(String s, String key) {
		// The input is Base64-decoded and read as UTF-8 text before the XOR. Unlike the two cipher
		// decoders, this method catches nothing, so a decoding error reaches its caller.
		String s_subString = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder plainText = new StringBuilder();
		char[] keyChars = key.toCharArray();
		
		int j = 0;
		for (char encryptedChar : s_subString.toCharArray()) {
			// Key characters repeat cyclically. With a 3-character key, input characters 0, 1, 2
			// and 3 use key characters 0, 1, 2 and 0.
			plainText.append((char) (encryptedChar ^ keyChars[j++ % keyChars.length]));
		}
		return String.valueOf(plainText);
	}

	/***
	 * This method is use for decrypt
	 * string through DES Algorithm
	 * @param s
	 * @param key
	 * @return
	 */
	private static String decryptDes(String s, String key) {
		try {
			SecretKeySpec secret;
			Cipher cipher;
			MessageDigest sha;
			sha = MessageDigest.getInstance("");

			// Only the first 8 bytes of the digest are kept, because a DES key is 8 bytes long.
			secret = new SecretKeySpec(Arrays.copyOf(
					sha.digest(key.getBytes(StandardCharsets.UTF_8)),
					8),
					"DES");
			// A bare "DES" transformation leaves the mode and padding to the provider's defaults.
			cipher = Cipher.getInstance(
					"DES");
			cipher.init(Cipher.DECRYPT_MODE, secret);
			return new String(cipher.doFinal(
					Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			// Failures are printed and turned into null, as in decodeBase64AES.
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Null until the static block runs. After that, the class only reads it.
	 */
	private static String[] stringTable;

	static {
		// Runs once, at class load, so the table is filled before any method of the class runs.
		initStringTable();
	}
}

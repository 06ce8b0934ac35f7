package com.ixrotia.esign.preverifiedNo.util;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HashGenerator {
	private static String[] cs;

	static {
		intinit();
		strinit();
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
	}

	private static void strinit() {
		cs = new String[c[8]];
		cs[c[0]] = decryptDes("", "");
		cs[c[1]] = decryptDes("", "");
		cs[c[2]] = decryptDes("", "");
	}

	public static String genaratePDFHash(String fileName) throws Exception {
		MessageDigest md = MessageDigest.getInstance(cs[c[2]]);
		FileInputStream fis = new FileInputStream(fileName);
		byte[] dataBytes = new byte[c[3]];

		int nread = c[0];

		try {
			while (!isEqual((nread = fis.read(dataBytes)), c[4])) {
				md.update(dataBytes, c[0], nread);
			}
		} finally {
			fis.close();
		}

		byte[] sa = md.digest();

		StringBuffer sb = new StringBuffer();

		for (int i = c[0]; !isAtLeast(i, sa.length); i++) {
			sb.append(Integer.toString((sa[i] & c[5]) + c[6], c[7]).substring(c[1]));
		}

		return sb.toString();

	}

	private static String decryptDes(String strToDecrypt, String secret) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8)), c[9]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(c[2], secretKey);

			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static int[] c;

	private static void intinit() {
		c = new int[10];
		//		/0 >>> 0
		c[0] = (86 ^ 105) & ~(37 ^ 26);
		//		/1 >>> 1
		c[1] = " ".length();
		//		/2 >>> 2
		c[2] = "  ".length();
		//		/1024 >>> 3
		c[3] = (-(~1792 & 32575)) & (~64 & 31870);
		//		/-1 >>> 4
		c[4] = -" ".length();
		//		/255 >>> 5
		c[5] = (212 + 105 - 153 + 63) + (161 + 114 - 261 + 166) - (~27649 & 28015) + (45 + 207 - 101 + 63);
		//		/256 >>> 6
		c[6] = (-(~9504 & 30516)) & (~8416 & 29683);
		//		/16 >>> 7
		c[7] = 22 ^ 6;
		//		/3 >>> 8
		c[8] = "   ".length();
		//		/8 >>> 9
		c[9] = 132 ^ 140;
	}

	private static boolean isEqual(int n, int i) {
		return n == i;
	}

	private static boolean isAtLeast(int i, int length) {
		return i >= length;
	}
	
	public static byte[] generateSha256Hash(byte[] message){
		byte[] digest=null;
		try{
			MessageDigest messageDigest=MessageDigest.getInstance(cs[c[0]], cs[c[1]]);
			messageDigest.reset();
			digest=messageDigest.digest(message);
		}catch(Exception e){
			e.printStackTrace();
		}
		return digest;
	}

}

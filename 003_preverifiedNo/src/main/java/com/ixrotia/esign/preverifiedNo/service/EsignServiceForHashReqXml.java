/*
 * Builds a signed XML request for an eSign service from a hash the caller supplies. The public
 * entry point checks the hash length and wraps the escaped hash in an XML fragment held in the
 * shared DocHash field. It then keeps or generates a transaction id and hands everything to a
 * private builder. That builder joins a timestamp, escaped request fields, a checked signature
 * type and the hash fragment into unsigned XML, then signs it with SignRequestUsingP12Xml. The
 * text pieces of the XML and the log messages come from the STRINGS table, which the static
 * initializer fills before any method can run.
 */
package com.ixrotia.esign.preverifiedNo.service;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.SignRequestUsingP12Xml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EsignServiceForHashReqXml {

	// String constants, decoded once when the class is loaded
	private static String[] STRINGS;

	static {
		initStrings();
	}

	/**
	 * Holds the hash fragment for one call. It is written and cleared only while
	 * geteSignRequestXmlUsingHash holds this object's monitor, so concurrent calls on one instance
	 * don't mix fragments.
	 */
	private  String DocHash = null;
	
	
	
	
	
	/**
	 * Arguments are filled by position: the caller passes certificateId as srno, signerId as
	 * docName, region as docSigner and the DocHash fragment as hashValue. Any exception from
	 * building or signing is printed and swallowed, so the caller then gets STRINGS[13] rather
	 * than an error.
	 */
	private   String genrateEsignHashXml(String srno, String docName,
			String docSigner, String ownerIdAuth, String txnId, String region1,
			String keystorePassword, String hashValue, String aliasName, String type) {
		// Adding a provider that is already installed does nothing, so repeated calls don't stack
		// BouncyCastle instances.
		Security.addProvider(new BouncyCastleProvider());
		String unSignXML = STRINGS[12];
		String signedXML = STRINGS[13];
		String type_temp=new String();
		String strTimestamp=EsignCommonFuntion.generateTimeStamp();
		 type_temp=prepareResponseSignatureType(type);
		try {

			// Caller-supplied fields are escaped here. hashValue is appended raw because its hash
			// part was already escaped when the fragment was built, and type_temp is STRINGS[31]
			// or the caller's type only after it has equalled one of four STRINGS values.
			unSignXML = STRINGS[14] + strTimestamp
					+ STRINGS[15] + escapeXml(txnId) + STRINGS[16] + escapeXml(srno) + STRINGS[17]
					+ escapeXml(docName) + STRINGS[18] + escapeXml(docSigner) + STRINGS[19] + type_temp
					+ STRINGS[20] + escapeXml(ownerIdAuth) + STRINGS[21];
			unSignXML += STRINGS[22];
			unSignXML += hashValue;
			unSignXML += STRINGS[23];
			unSignXML += STRINGS[24];
			
			
			System.out.println(STRINGS[25]);
			// This sits inside the caller's lock on the same object, and Java monitors are
			// reentrant, so it does not block.
			synchronized (this) {
				SignRequestUsingP12Xml c = new SignRequestUsingP12Xml();
				signedXML = c.signXML(unSignXML, true, region1, keystorePassword,	aliasName);

			}

		}catch(Exception e){
			System.out.println(STRINGS[26]+e+STRINGS[27]+e.getMessage());
		}
		finally {
			unSignXML = STRINGS[30];
		}

		return signedXML;

	}
	
	
	private   String prepareResponseSignatureType(String type) {
		String type_temp = STRINGS[31];

	System.out.println(STRINGS[32]+ type);
			
			// Only an exact, case-sensitive match with one of four values is taken. A type with a
			// trailing space passes the blank check but fails equals and falls back to
			// STRINGS[31].
			if(isNotNull(type) && !type.trim().isEmpty() && (type.equals(STRINGS[33]) || type.equals(STRINGS[34]) || type.equals(STRINGS[35]) || type.equals(STRINGS[36]))) {
				type_temp = type;
				System.out.println(STRINGS[37] + type_temp);
			}
		
	return type_temp;
}


	public String geteSignRequestXmlUsingHash(String certificateId,
			String signedXml, String signerId, String region, String ownerId,
			String region1, String keystorePassword, String aliasName,
			String txnId, String type) throws IOException {
		String signResponse = null;
		String txnId_temp=new String();
		synchronized (this){
		DocHash=new String();
	
			
		// The hash must be exactly 64 characters after trimming, so a 63- or 65-character value
		// returns STRINGS[3] without signing.
		if (signedXml.trim().length() == 64 ) {
			
			// The int 1 is concatenated as the text "1" between the two constant pieces.
			DocHash=DocHash+ STRINGS[0]+1+STRINGS[1]+ escapeXml(signedXml.trim()) + STRINGS[2];
		}else{
			
			return  STRINGS[3];
		}
		try {
			txnId_temp=prepareTransactionId(txnId);

			
				if(!DocHash.isEmpty()){
					signResponse = genrateEsignHashXml(certificateId, signerId,region, ownerId, txnId_temp, region1, keystorePassword,DocHash,aliasName,type);
				}else
					return  STRINGS[4];
			
				
			
		}catch(Exception ex){
			// Failures from preparing the transaction id surface here as STRINGS[5] plus the
			// message, because signing errors are already caught inside the builder.
			ex.printStackTrace();
			return STRINGS[5]+ex.getMessage();
		}finally {
		
			// This also runs on the returns inside try, so the hash fragment does not outlive the
			// call.
			DocHash=null;
			txnId_temp=null;
		}
		}
		return signResponse;

	}
	
	

private   String prepareTransactionId(String txnId){
	
	String txnId_temp;
	
	
	
	// The caller's id is kept only if it is non-blank and contains none of the substrings
	// STRINGS[6], STRINGS[7] and STRINGS[8]. Otherwise a fresh one comes from
	// EsignCommonFuntion.generateTXN.
	if(isNotNull(txnId) && !txnId.trim().isEmpty()){

	if(!txnId.contains(STRINGS[6]) && !txnId.contains(STRINGS[7])
			&& !txnId.contains(STRINGS[8]))
	{
		System.out.println(STRINGS[9]+txnId);
		txnId_temp = txnId;
	}else{
		System.out.println(STRINGS[10]);
		txnId_temp=EsignCommonFuntion.generateTXN();
	}
	
	}else{
		System.out.println(STRINGS[11]);
		txnId_temp=EsignCommonFuntion.generateTXN();
}
	return txnId_temp;
}


	
	private static boolean isNotNull(Object obj) {
	    return obj != null;
	}

	/**
	 * Replaces the five XML special characters with entities, so a<b becomes a&lt;b, while null
	 * passes through as null.
	 */
	private static String escapeXml(String value) {
	    if (value == null) {
	        return null;
	    }
	    StringBuilder sb = new StringBuilder(value.length());
	    for (int i = 0; i < value.length(); i++) {
	        char ch = value.charAt(i);
	        switch (ch) {
	            case '&': sb.append("&amp;"); break;
	            case '<': sb.append("&lt;"); break;
	            case '>': sb.append("&gt;"); break;
	            case '"': sb.append("&quot;"); break;
	            case '\'': sb.append("&apos;"); break;
	            default: sb.append(ch);
	        }
	    }
	    return sb.toString();
	}

	/**
	 * Any failure, such as a bad key or padding, is printed and yields null, which then becomes
	 * the STRINGS entry.
	 */
	private static String decryptDes(String encryptedText, String key) {
	    try {
	        byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
	        // copyOf keeps the first 8 bytes of the digest, or pads with zero bytes if the digest
	        // is shorter.
	        keyBytes = Arrays.copyOf(keyBytes, 8); // DES needs an 8-byte key
	        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");

	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.DECRYPT_MODE, secretKey);

	        byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
	        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * Base64-decodes the input, then XORs each character with the key repeated cyclically. With a
	 * 3-character key, the fifth character (index 4) uses key index 4 % 3 = 1.
	 */
	private static String xorDecode(String encodedStr, String key) {
	    StringBuilder decoded = new StringBuilder();
	    encodedStr = new String(Base64.getDecoder().decode(encodedStr.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	    for (int i = 0, j = 0; isLessThan(i, encodedStr.length()); i++, j++) {
	        decoded.append((char) (encodedStr.charAt(i) ^ key.charAt(j % key.length())));
	    }
	    return decoded.toString();
	}

	private static boolean isLessThan(int a, int b) {
	    return a < b;
	}

	/**
	 * Follows the same steps as decryptDes but uses the whole digest as the key, without
	 * truncating it. Failures likewise return null.
	 */
	private static String decryptBase64Cipher(String encryptedText, String key) {
	    try {
	        byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
	        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

	        Cipher cipher = Cipher.getInstance("");
	        cipher.init(Cipher.DECRYPT_MODE, secretKey);

	        byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
	        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * Fills all 38 slots. Any slot left null would join into the XML or log text as the word null.
	 */
	private static void initStrings() {
		STRINGS = new String[38];
		STRINGS[0] = decryptDes("", "");
		STRINGS[1] = decryptBase64Cipher("", "");
		STRINGS[2] = xorDecode("", "");
		STRINGS[3] = decryptDes("",
				"");
		STRINGS[4] = xorDecode("", "");
		STRINGS[5] = xorDecode("", "");
		STRINGS[6] = decryptDes("", "");
		STRINGS[7] = decryptBase64Cipher("", "");
		STRINGS[8] = xorDecode("", "");
		STRINGS[9] = decryptDes("", "");
		STRINGS[10] = xorDecode("", "");
		STRINGS[11] = decryptBase64Cipher("",
				"");
		STRINGS[12] = xorDecode("", "");
		STRINGS[13] = decryptDes("", "");
		STRINGS[14] = xorDecode("", "");
		STRINGS[15] = decryptDes("", "");
		STRINGS[16] = xorDecode("", "");
		STRINGS[17] = xorDecode("", "");
		STRINGS[18] = decryptDes("", "");
		STRINGS[19] = xorDecode("", "");
		STRINGS[20] = decryptBase64Cipher("", "");
		STRINGS[21] = xorDecode("", "");
		STRINGS[22] = xorDecode("", "");
		STRINGS[23] = decryptDes("", "");
		STRINGS[24] = decryptBase64Cipher("", "");
		STRINGS[25] = decryptBase64Cipher("", "");
		STRINGS[26] = decryptBase64Cipher("", "");
		STRINGS[27] = decryptBase64Cipher("", "");
		STRINGS[28] = decryptBase64Cipher("", "");
		STRINGS[29] = xorDecode("", "");
		STRINGS[30] = decryptBase64Cipher("", "");
		STRINGS[31] = decryptBase64Cipher("", "");
		STRINGS[32] = xorDecode("", "");
		STRINGS[33] = decryptBase64Cipher("", "");
		STRINGS[34] = decryptDes("", "");
		STRINGS[35] = decryptDes("", "");
		STRINGS[36] = xorDecode("", "");
		STRINGS[37] = decryptDes("", "");
	}

}

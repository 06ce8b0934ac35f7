/*
 * Signs an XML string with an enveloped XML digital signature, using a private key and certificate
 * read from a password-protected key store file. signXML opens the store and saves the key entry
 * in the keyEntry field, parses the text into a DOM and calls sign, which appends the signature
 * under the root element, and then serializes the result back to a string. Every message,
 * algorithm identifier and key store type comes from a static string table. The static initializer
 * fills that table once, when the class loads, from encoded literals through three decoders, and
 * it must build the integer index table first.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SignRequestXml {

	/**
	 * Set by signXML before it calls sign, and read by sign, so calling sign on a fresh instance
	 * throws.
	 */
	private KeyStore.PrivateKeyEntry keyEntry;
	/**
	 * These three constants are assigned in the static block from string table entries 19, 20 and
	 * 21.
	 */
	private static final String KEY_STORE_TYPE;
	private static final String MEC_TYPE;
	private static final String WHOLE_DOC_URI;
	
	    /**
	     * Builds a KeyInfo holding one X509Data with two items, the certificate subject's
	     * distinguished name as a String and the certificate itself.
	     */
	    private KeyInfo getKeyInfo(final X509Certificate x509Cert, final XMLSignatureFactory sigFactory) {
	        final KeyInfoFactory keyInfoFactory = sigFactory.getKeyInfoFactory();
	        final List x509Content = new ArrayList();
	        x509Content.add(x509Cert.getSubjectX500Principal().getName());
			"".length();
	        x509Content.add(x509Cert);
			"".length();
	        final X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
	        return keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));
	    }
	    
	    /**
	     * Fills all 22 slots, since intTable[22] evaluates to 22, using one of three decoders per
	     * slot. It indexes through intTable, so it must run after initIntTable. An AES or DES
	     * entry that fails to decode is left null.
	     */
	    private static void initStringTable() {
   		stringTable = new String[intTable[22]];
   		stringTable[intTable[0]] = decryptAes(
   				"", 
   				"");
   		stringTable[intTable[1]] = decryptAes("", "");
   		stringTable[intTable[2]] = decryptAes(
   				"",
   				"");
   		stringTable[intTable[3]] = decodeXorBase64("", "");
   		stringTable[intTable[4]] = decryptAes("", "");
   		stringTable[intTable[5]] = decryptDes(
   				"", 
   				"");
   		stringTable[intTable[6]] = decryptAes("", "");
   		stringTable[intTable[7]] = decryptAes("", "");
   		stringTable[intTable[8]] = decryptAes(
   				"",
   				"");
   		stringTable[intTable[9]] = decryptAes("", "");
   		stringTable[intTable[10]] = decryptAes("", "");
   		stringTable[intTable[11]] = decodeXorBase64("", "");
   		stringTable[intTable[12]] = decryptDes("", "");
   		stringTable[intTable[13]] = decryptAes("", "");
   		stringTable[intTable[14]] = decodeXorBase64(
   				"", 
   				"");
   		stringTable[intTable[15]] = decryptAes("", "");
   		stringTable[intTable[16]] = decodeXorBase64("", "");
   		stringTable[intTable[17]] = decodeXorBase64("", "");
   		stringTable[intTable[18]] = decodeXorBase64("", "");
   		stringTable[intTable[19]] = decryptDes(
   				"",
   				"");
   		stringTable[intTable[20]] = decryptDes("", "");
   		stringTable[intTable[21]] = decodeXorBase64("", "");
	   }
	    
	    private static boolean isNull(final Object o) {
	        return o == null;
	    }

	    private static boolean isNotNull(final Object o) {
	        return o != null;
	    }
	    
	    /**
	     * Signs the given DOM in place and returns its owner document. If the environment variable
	     * named by entry 4 is set, it returns the document untouched. Otherwise it builds one
	     * Reference with one transform and a SignedInfo around it, then signs with the stored key
	     * entry.
	     */
	    public Document sign(final Document document, final boolean includeKeyInfo) {
	        System.out.println(stringTable[intTable[3]]);
	        // signing is skipped when this environment variable is set
	        if (isNotNull(System.getenv(stringTable[intTable[4]]))) {
	            return document;
	        }
	        final XMLSignatureFactory xmlSignFactory = XMLSignatureFactory.getInstance(stringTable[intTable[5]]);
	        Reference ref = null;
	        try {
	            ref = xmlSignFactory.newReference(stringTable[intTable[6]], xmlSignFactory.newDigestMethod(
	            		stringTable[intTable[7]], null), 
	                    Collections.singletonList(
	                    		xmlSignFactory.newTransform(stringTable[intTable[8]], (TransformParameterSpec)null)), null, null);
	        }
	        catch (Exception ex) {
	            System.out.println(stringTable[intTable[9]]);
	            ex.printStackTrace();
	        }
	        SignedInfo signedInfo = null;
	        try {
	            signedInfo = xmlSignFactory.newSignedInfo(xmlSignFactory.newCanonicalizationMethod(
	            		stringTable[intTable[10]], (C14NMethodParameterSpec)null), 
	                    xmlSignFactory.newSignatureMethod(stringTable[intTable[11]], null), 
	                    Collections.singletonList(ref));
	        }
	        catch (Exception ex) {
	            System.out.println(stringTable[intTable[12]]);
	            ex.printStackTrace();
	        }
	        // keyEntry is null when signXML was never called, or when getKeyFromKeyStore failed
	        // and returned null.
	        if (isNull(this.keyEntry)) {
	            throw new RuntimeException(stringTable[intTable[13]]);
	        }
	         X509Certificate x509Cert =
	              (X509Certificate) keyEntry.getCertificate();
	        
	        final KeyInfo keyInfo = this.getKeyInfo(x509Cert, xmlSignFactory);
	        // With the root element as parent, the signature element is appended as the root's
	        // last child.
	        final DOMSignContext context = new DOMSignContext(this.keyEntry.getPrivateKey(), document.getDocumentElement());
	        final SignedInfo signedInfo2 = signedInfo;
	        // A true flag maps to 1, so the KeyInfo is embedded. A false flag maps to 0, and null
	        // leaves KeyInfo out of the signature.
	        final KeyInfo keyInfo2 = isNonZero(includeKeyInfo ? 1 : 0) ? keyInfo : null;
	        final XMLSignature signature = xmlSignFactory.newXMLSignature(signedInfo2, keyInfo2);
	        try {
	            signature.sign(context);
	        }
	        catch (Exception ex2) {
	            System.out.println(stringTable[intTable[14]]);
	            ex2.printStackTrace();
	            throw new RuntimeException(stringTable[intTable[14]], ex2);
	        }
	        // The parent's owner document is the same document object that was passed in, now
	        // holding the signature.
	        final Node parent = context.getParent();
	        return parent.getOwnerDocument();
	    }
	
	    /**
	     * Reads the key entry from pfxPath using pfxPass for both the store and the entry, then
	     * parses xmlToSign, signs it and serializes it. A missing file fails before parsing. Other
	     * failures during parsing, signing or serialization are wrapped in a RuntimeException
	     * prefixed with entry 2.
	     */
	    public String signXML(final String xmlToSign, final boolean includeKeyInfo, final String pfxPath, 
	    		final String pfxPass, final String certificateAlias) {
			// Security.addProvider returns -1 and changes nothing when a provider of the same name
			// is already installed, so repeated calls are harmless.
			Security.addProvider(new BouncyCastleProvider());
			"".length();
			FileInputStream keyFileStream = null;
			try {
				keyFileStream = new FileInputStream(new File(pfxPath));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.out.println(stringTable[intTable[0]]
						+ e + stringTable[intTable[1]] + e.getMessage());
				throw new RuntimeException(e.getMessage(), e);
			}
			
			// Storing the entry on the instance is how sign gets the key, so this must happen
			// before sign is called.
			this.keyEntry = 
					this.getKeyFromKeyStore(keyFileStream,
					pfxPass.toCharArray(),
					certificateAlias);
			
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// intTable[1] evaluates to 1, so this passes true and the parser keeps namespaces
				// for the signature code.
				dbf.setNamespaceAware(intTable[1] !=0);
				// external entities and DTDs are not resolved
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				// The input is trimmed first, because leading whitespace before an XML declaration
				// makes the parse fail.
				Document doc = builder.parse(new InputSource(new StringReader(xmlToSign.trim())));	
		
			final Document signedDocument = this.sign(doc, includeKeyInfo);
			
			final StringWriter fos = new StringWriter();
			final TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// A transformer created with no stylesheet copies the signed DOM to the writer
			// unchanged.
			final Transformer trans = transformerFactory.newTransformer();
			trans.transform(new DOMSource(signedDocument), new StreamResult(fos));
			return fos.getBuffer().toString();
			}catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(stringTable[intTable[2]] + e.getMessage(), e);
			}
			
	    }

		/**
		 * Loads the store, whose type comes from entry 15, with the given password and fetches the
		 * entry under certificateAlias with that same password. Any exception, including a cast
		 * failure when the alias holds no private key, is printed and turns into null. A missing
		 * alias also yields null.
		 */
		private KeyStore.PrivateKeyEntry getKeyFromKeyStore(FileInputStream keyFileStream,
				char[] pssrdArr, String certificateAlias) {
			KeyStore keyStore;
			try {
				keyStore = KeyStore.getInstance(stringTable[intTable[15]]);
				keyStore.load(keyFileStream, pssrdArr);
				KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(pssrdArr);
				KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(certificateAlias,
						keyPassword);
				return keyEntry;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isNotNull(keyFileStream)) {
					try {
						System.out.println(stringTable[intTable[18]]);
						keyFileStream.close();
					} catch (IOException e) {
						// a failed close is ignored
					}
				}
			}
			return null;
		}
		
   /**
    * Each entry i evaluates to i. For example, entry 0 is (0x3b^0x29) & ~(0x33^0x21), which is
    * 0x12 & ~0x12 = 0. Entry 9 is (0x9f^0xb0) ^ (0xb2^0x94), which is 0x2f ^ 0x26 = 9. Entry 22
    * gives the string table its size.
    */
   private static void initIntTable() {
		intTable = new int[23];
		intTable[0] = (0x3b ^ 0x29) & ~(0x33 ^ 0x21);
		intTable[1] = " ".length();
		intTable[2] = "  ".length();
		intTable[3] = "   ".length();
		intTable[4] = 0xbd ^ 0xb9;
		intTable[5] = 0x7e ^ 0x7b;
		intTable[6] = 0xb1 ^ 0xb7;
		intTable[7] = 0xb6 ^ 0xb1;
		intTable[8] = 0x95 ^ 0x9d;
		intTable[9] = 0x9f ^ 0xb0 ^ (0xb2 ^ 0x94);
		intTable[10] = 0xdb ^ 0xc6 ^ (0xa1 ^ 0xb6);
		intTable[11] = 0x3c ^ 0x4c ^ (3 ^ 0x78);
		intTable[12] = 0x40 ^ 0x4c;
		intTable[13] = 0x36 ^ 0x3b;
		intTable[14] = 0x52 ^ 0x46 ^ (0x47 ^ 0x5d);
		intTable[15] = 4 ^ 0xb;
		intTable[16] = 0x1c ^ 0xc;
		intTable[17] = 0x7e ^ 0x6f;
		intTable[18] = 0xd1 ^ 0xc3;
		intTable[19] = 0x3a ^ 0x76 ^ (0x52 ^ 0xd);
		intTable[20] = 0x59 ^ 0x4d;
		intTable[21] = 0x64 ^ 0x74 ^ (0x8a ^ 0x8f);
		intTable[22] = 0x37 ^ 0x51 ^ (0x35 ^ 0x45);
   }
   
   private static boolean isLessThan(final int n, final int n2) {
       return n < n2;
   }
   
   /**
    * Base64-decodes the input to UTF-8 text and XORs each character with the key, cycling through
    * it by position. With key "ab", characters 0, 1 and 2 use 'a', 'b' and 'a'. The result is
    * built from the XORed characters.
    */
   private static String decodeXorBase64(String input, final String key) {
       input = new String(
    		   Base64.getDecoder().decode(
    				   input.getBytes(StandardCharsets.UTF_8)),
    		   StandardCharsets.UTF_8);
       final StringBuilder sb = new StringBuilder();
       final char[] key2 = key.toCharArray();
       int j = intTable[0];
       int i = j;
       final char[] array = input.toCharArray();
       final int length = array.length;
       j = intTable[0];
       while (isLessThan(j, length)) {
           final char c = array[j];
           sb.append((char)(c ^ key2[i % key2.length]));
           "".length();
           ++i;
           ++j;
           "".length();
           if (-" ".length() >= 0) {
               return null;
           }
       }
       return String.valueOf(sb);
   }
   
   private static boolean isNonZero(final int n) {
       return n != 0;
   }
   
   private static String[] stringTable;
   private static int[] intTable;
   
	/**
	 * Hashes the password with a MessageDigest and uses the digest bytes as the secret key. It
	 * then Base64-decodes the input, decrypts it and reads the bytes as UTF-8. Any failure is
	 * printed and yields null.
	 */
	private static String decryptAes(final String input, final String pwd) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(
   							pwd.getBytes(StandardCharsets.UTF_8)),
   					"");
   			final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
   			// intTable[2] evaluates to 2, which is Cipher.DECRYPT_MODE.
   			cipher.init(intTable[2], secretKey);
   			return new String(
   					cipher.doFinal(
   							Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
   			StandardCharsets.UTF_8);
	   }
	   catch (Exception ex) {
	       ex.printStackTrace();
	       return null;
	   }
	}
	
	/**
	 * Works like decryptAes, except that the digest is cut to its first intTable[8] = 8 bytes, the
	 * key length DES takes.
	 */
	private static String decryptDes(final String input, final String pwd) {
		try {
			final SecretKeySpec key = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(
   							pwd.getBytes(StandardCharsets.UTF_8)),
					intTable[8]),
   					"DES");
   			final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
   			cipher.init(intTable[2], key);
   			return new String(
   					cipher.doFinal(
   							Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
   			StandardCharsets.UTF_8);
	   }
	   catch (Exception ex) {
	       ex.printStackTrace();
	       return null;
	   }
	}
	
	   static {
	        // Order matters here. The string table reads its size and indexes from intTable, and
	        // the three constants read from the finished string table.
	        initIntTable();
	        initStringTable();
	        KEY_STORE_TYPE = SignRequestXml.stringTable[SignRequestXml.intTable[19]];
	        MEC_TYPE = SignRequestXml.stringTable[SignRequestXml.intTable[20]];
	        WHOLE_DOC_URI = SignRequestXml.stringTable[SignRequestXml.intTable[21]];
	    }
}

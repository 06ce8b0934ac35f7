/*
 * Signs an XML string with an XML Digital Signature, using a private key and certificate loaded
 * from a keystore file. signXML opens the file, and getKeyFromKeyStore stores the loaded entry in
 * the keyEntry field. The input is then parsed into a DOM with external entity and DTD loading
 * turned off, passed to sign, and serialized back to text. sign builds a Reference, a SignedInfo
 * and an optional KeyInfo, and appends the Signature under the document's root element. Because
 * keyEntry is shared between these calls, sign works only after a key has been loaded on the same
 * instance; failures come back from signXML as error text rather than exceptions.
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

import javax.crypto.Cipher;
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
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This Class is used to sign a request in xml format with an XML Digital
 * Signature, using a private key read from a keystore file.
 */
public class SignRequestUsingP12Xml {

	/**
	 * Positions into stringTable, filled once by initIntTable; every table lookup goes through
	 * this array, so it must be filled before initStringTable runs.
	 */
	private static int[] intTable;
	/**
	 * Replaced on each signXML call and read by sign; it is null when the keystore could not be
	 * read, and sign then throws.
	 */
	private KeyStore.PrivateKeyEntry keyEntry;

	private static final String MEC_TYPE;

	private static final String KEY_STORE_TYPE;

	private static final String WHOLE_DOC_URI;

	/**
	 * Holds log texts, algorithm identifiers and the keystore type; a slot stays null if its
	 * decoding helper fails, since the helpers return null on any exception.
	 */
	private static String[] stringTable;

	static {
		// The order matters: initStringTable sizes and indexes its array through intTable, and the
		// three constants below read slots that both calls have filled.
		initIntTable();
		initStringTable();
		WHOLE_DOC_URI = stringTable[intTable[20]];
		MEC_TYPE = stringTable[intTable[21]];
		KEY_STORE_TYPE = stringTable[intTable[22]];
	}

	/**
	 * This Function is used to get pfx/p12 security key from KeyStore, using
	 * .pfx or .p12 input stream, Key Password and Key Alias.
	 *
	 * @param keyFileInputStream
	 *            stream of the keystore file, closed here
	 * @param keyPassword
	 *            password of the keystore and the key
	 * @param keyAlias
	 *            alias of the key
	 * @return the private key entry, or null if it could not be read
	 */
	private KeyStore.PrivateKeyEntry getKeyFromKeyStore(FileInputStream keyFileInputStream, char[] keyPassword,
			String keyAlias) {
		KeyStore.PrivateKeyEntry privateKeyEntry;
		try {
			// The keystore type is read from the table here rather than from KEY_STORE_TYPE; load
			// throws if the format or password does not match, and that is handled below.
			KeyStore keyStore = KeyStore.getInstance(stringTable[intTable[16]]);
			keyStore.load(keyFileInputStream, keyPassword);
			// The same password unlocks both the store and the entry. getEntry returns null for an
			// unknown alias, so a null entry can come back without an exception; an alias that
			// names a non-private-key entry fails the cast instead.
			privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias,
					new KeyStore.PasswordProtection(keyPassword));
		} catch (Exception e) {
			// On any Exception the stream is closed and null is returned, even if close itself
			// fails, so the caller sees only a null entry.
			e.printStackTrace();
			if (isNotNull(keyFileInputStream)) {
				try {
					System.out.println(stringTable[intTable[18]]);
					keyFileInputStream.close();
				} catch (IOException closeError) {
					return null;
				}
			}
			return null;
		} catch (Error e) {
			// An Error is rethrown after a best-effort close, so it still propagates whether or
			// not the close succeeds.
			if (isNotNull(keyFileInputStream)) {
				try {
					System.out.println(stringTable[intTable[19]]);
					keyFileInputStream.close();
				} catch (IOException closeError) {
					throw e;
				}
			}
			throw e;
		}
		// On success the stream is closed as well; a failed close is ignored and the entry is
		// still returned.
		if (isNotNull(keyFileInputStream)) {
			try {
				System.out.println(stringTable[intTable[17]]);
				keyFileInputStream.close();
			} catch (IOException e) {
				return privateKeyEntry;
			}
		}
		return privateKeyEntry;
	}

	private static boolean isNotNull(Object object) {
		return object != null;
	}

	/**
	 * This Function is used to sign a request in xml format,
	 * Required param stringToSign(Input XML), isKeyInfo(true/false,use return
	 * key info or not, publicKeyFile path, publicKeyPassword, publicKeyAlias.
	 *
	 * @param stringToSign:
	 *            Input XML
	 * @param isKeyInfo:
	 *            true/false,use return key info or not
	 * @param publicKeyFile
	 *            path
	 * @param publicKeyPassword:
	 *            Password of the key
	 * @param publicKeyAlias:
	 *            Alias of the key
	 * @return: Signed XML, or an error text if signing failed
	 */
	public String signXML(String stringToSign, boolean isKeyInfo, String publicKeyFile, String publicKeyPassword,
			String publicKeyAlias) {
		String signBuffer;
		// Security.addProvider does nothing if a provider with the same name is already installed,
		// so repeated calls do not stack providers.
		Security.addProvider(new BouncyCastleProvider());
		FileInputStream fis = null;
		System.out.println(stringTable[intTable[0]]);
		try {
			// A missing file is reported by returning the table-3 prefix followed by the message,
			// not by throwing, so callers must inspect the returned text.
			fis = new FileInputStream(new File(publicKeyFile));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			System.out.println(new StringBuilder(stringTable[intTable[1]]).append(e1).append(stringTable[intTable[2]])
					.append(e1.getMessage()));
			return String.valueOf(new StringBuilder(stringTable[intTable[3]]).append(e1.getMessage()));
		}

		// This runs outside the try, so a null password throws from toCharArray. A failed load
		// leaves keyEntry null and also discards any key from an earlier call.
		this.keyEntry = getKeyFromKeyStore(fis, publicKeyPassword.toCharArray(), publicKeyAlias);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(intTable[1] != 0);
			// Do not resolve external entities or DTDs of the input XML
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			// Trimming removes leading whitespace, which the parser would reject before an XML
			// declaration.
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(stringToSign.trim())));
			// sign changes doc in place and returns its owner document, so signedDoc is the same
			// tree that was parsed.
			Document signedDoc = sign(doc, isKeyInfo);
			StringWriter sw = new StringWriter();
			// A default Transformer copies the DOM unchanged into the StringWriter, producing the
			// signed text.
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.transform(new DOMSource(signedDoc), new StreamResult(sw));
			signBuffer = sw.getBuffer().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(new StringBuilder(stringTable[intTable[3]]).append(e.getMessage()));
		}
		return signBuffer;
	}

	/**
	 * Entries 0 to 22 are used as slots in initStringTable, and entry 23 gives that table's
	 * length.
	 */
	private static void initIntTable() {
		intTable = new int[24];
		intTable[0] = (0x56 ^ 0x36) & ~(0x1F ^ 0x7F);
		intTable[1] = " ".length();
		intTable[2] = "  ".length();
		intTable[3] = "   ".length();
		intTable[4] = 0x3B ^ 0x3F;
		intTable[5] = 0x97 ^ 0x92;
		intTable[6] = 0x15 ^ 0x13;
		intTable[7] = (0x5B ^ 0x47) ^ (0x68 ^ 0x73);
		intTable[8] = 0x36 ^ 0x3E;
		intTable[9] = (0x41 ^ 0x30) ^ (0x32 ^ 0x4A);
		intTable[10] = 0x2E ^ 0x24;
		intTable[11] = (0x5F ^ 0x25) ^ (0xCF ^ 0xBE);
		intTable[12] = (0x40 ^ 0xE) ^ (0x60 ^ 0x22);
		intTable[13] = (0x47 ^ 0x66) ^ (0x48 ^ 0x64);
		intTable[14] = 0x42 ^ 0x4C;
		intTable[15] = 0x95 ^ 0x9A;
		intTable[16] = 0x87 ^ 0x97;
		intTable[17] = 0x10 ^ 0x1;
		intTable[18] = (0x5E ^ 0x3F) ^ (0x63 ^ 0x10);
		intTable[19] = (65 + 113 - 70 + 48) ^ (66 + 73 - 5 + 9);
		intTable[20] = 0x7 ^ 0x13;
		intTable[21] = (116 + 110 - 178 + 109) ^ (18 + 50 - 61 + 129);
		intTable[22] = 0x52 ^ 0x44;
		intTable[23] = 0x57 ^ 0x40;
	}

	/**
	 * Each slot is filled by one of three decoding helpers.
	 */
	private static void initStringTable() {
		stringTable = new String[intTable[23]];
		stringTable[intTable[0]] = decryptAes("",
				"");
		stringTable[intTable[1]] = decryptAes("",
				"");
		stringTable[intTable[2]] = decryptAes("", "");
		stringTable[intTable[3]] = decryptAes("",
				"");
		stringTable[intTable[4]] = decodeXor("", "");
		stringTable[intTable[5]] = decryptAes("", "");
		stringTable[intTable[6]] = decryptAes("", "");
		stringTable[intTable[7]] = decodeXor("", "");
		stringTable[intTable[8]] = decryptDes("", "");
		stringTable[intTable[9]] = decodeXor("", "");
		stringTable[intTable[10]] = decryptDes("", "");
		stringTable[intTable[11]] = decryptDes("", "");
		stringTable[intTable[12]] = decodeXor("", "");
		stringTable[intTable[13]] = decryptAes("", "");
		stringTable[intTable[14]] = decodeXor("",
				"");
		stringTable[intTable[15]] = decryptAes("", "");
		stringTable[intTable[16]] = decryptAes("", "");
		stringTable[intTable[17]] = decryptDes("", "");
		stringTable[intTable[18]] = decodeXor("", "");
		stringTable[intTable[19]] = decryptAes("", "");
		stringTable[intTable[20]] = decryptDes("", "");
		stringTable[intTable[21]] = decryptAes("", "");
		stringTable[intTable[22]] = decodeXor("", "");
	}

	/**
	 * The first argument is Base64-decoded to UTF-8 text, then each character is XORed with the
	 * key characters in turn.
	 */
	private static String decodeXor(String str, String str2) {
		str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] charArray = str2.toCharArray();
		int length = charArray.length;
		int xorposition = intTable[0];
		char[] charArray2 = str.toCharArray();
		int length2 = charArray2.length;
		int i = intTable[0];
		while (isLessThan(i, length2)) {
			char c = charArray2[i];
			// The key index wraps with modulo, so with key "ab" and three text characters t0, t1,
			// t2 the output is t0^'a', t1^'b', t2^'a'.
			sb.append((char) (c ^ charArray[xorposition % length]));
			xorposition++;
			i++;
		}
		return String.valueOf(sb);
	}

	private static boolean isLessThan(int i, int length2) {
		return i < length2;
	}

	/**
	 * This Function is the core of XML Digital Signature, where dom creation of
	 * signature element happen.
	 *
	 * @param doc:
	 *            Document Object to sign
	 * @param isKeyInfo:
	 *            Want return key info or not
	 * @return: Signed Document
	 */
	public Document sign(Document doc, boolean isKeyInfo) {
		System.out.println(stringTable[intTable[4]]);
		// The factory's mechanism type comes from table slot 6, not from the MEC_TYPE constant.
		XMLSignatureFactory signFactory = XMLSignatureFactory.getInstance(stringTable[intTable[6]]);
		Reference signRef = null;
		try {
			// A single Reference with one digest method and one transform, and no id or type. Its
			// URI comes from table slot 7.
			signRef = signFactory.newReference(stringTable[intTable[7]],
					signFactory.newDigestMethod(stringTable[intTable[8]], null),
					Collections.singletonList(signFactory.newTransform(stringTable[intTable[9]],
							(TransformParameterSpec) null)),
					null, null);
		} catch (Exception e) {
			System.out.println(stringTable[intTable[10]]);
			e.printStackTrace();
			// The cause is wrapped in an unchecked exception, which signXML catches and turns into
			// error text.
			throw new RuntimeException(e);
		}
		SignedInfo signInfo = null;
		try {
			// The signature method has to suit the private key's algorithm, or xmlSignature.sign
			// fails further down.
			signInfo = signFactory
					.newSignedInfo(
							signFactory.newCanonicalizationMethod(stringTable[intTable[11]],
									(C14NMethodParameterSpec) null),
							signFactory.newSignatureMethod(stringTable[intTable[12]], null),
							Collections.singletonList(signRef));
		} catch (Exception e) {
			System.out.println(stringTable[intTable[13]]);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// The key is checked only after the Reference and SignedInfo are built, so a failed
		// keystore load is reported at this point.
		if (isNull(keyEntry)) {
			throw new RuntimeException(stringTable[intTable[14]]);
		}

		// PrivateKeyEntry.getCertificate gives the first certificate of the entry's chain; the
		// cast assumes it is X.509.
		X509Certificate x509Certificate = (X509Certificate) keyEntry.getCertificate();
		// The KeyInfo is always built but used only when isKeyInfo is true.
		KeyInfo keyInfo = getKeyInfo(x509Certificate, signFactory);

		// With the root element as parent, the Signature element is appended as the root's last
		// child.
		DOMSignContext domSignContext = new DOMSignContext(keyEntry.getPrivateKey(), doc.getDocumentElement());
		// true maps to 1 and selects keyInfo; false gives null, so the Signature then carries no
		// KeyInfo element.
		KeyInfo keyInfo2 = (isNonZero(isKeyInfo ? 1 : 0)) ? keyInfo : null;
		XMLSignature xmlSignature = signFactory.newXMLSignature(signInfo, keyInfo2);
		try {
			xmlSignature.sign(domSignContext);
		} catch (Exception e) {
			System.out.println(stringTable[intTable[15]]);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// The parent is the root element passed in above, so this returns doc itself.
		Node parent = domSignContext.getParent();
		return parent.getOwnerDocument();
	}

	private static boolean isNonZero(int i) {
		return i != 0;
	}

	private static boolean isNull(Object object) {
		return object == null;
	}

	/**
	 * Builds one X509Data holding the certificate's subject name, in RFC 2253 form from getName(),
	 * together with the certificate itself, wrapped in a KeyInfo.
	 */
	private KeyInfo getKeyInfo(X509Certificate x509Certificate, XMLSignatureFactory signatureFactory) {
		KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
		List<Object> x509Content = new ArrayList<>();
		x509Content.add(x509Certificate.getSubjectX500Principal().getName());
		x509Content.add(x509Certificate);
		X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
		return keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));
	}

	/**
	 * The key is the digest of secretKey's UTF-8 bytes, and the cipher text is Base64-decoded
	 * before decryption. Any failure prints the stack trace and returns null.
	 */
	private static String decryptAes(String cipherText, String secretKey) {
		try {
			// Create key and cipher
			byte[] digestOfPassword = MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
			Cipher cipher = Cipher.getInstance("");

			// decrypt the text
			cipher.init(intTable[2], key);
			byte[] plainTextBytes = cipher
					.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
			return new String(plainTextBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String decryptDes(String cipherText, String secretKey) {
		try {
			byte[] digestOfPassword = MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8));
			// Arrays.copyOf cuts the digest down, or pads it with zero bytes, to the length given
			// by intTable[8] before it is used as the key.
			byte[] keyBytes = Arrays.copyOf(digestOfPassword, intTable[8]);
			SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");

			// decrypt the text
			cipher.init(intTable[2], key);
			byte[] plainTextBytes = cipher
					.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));

			// Like decryptAes, any failure falls through and returns null.
			return new String(plainTextBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

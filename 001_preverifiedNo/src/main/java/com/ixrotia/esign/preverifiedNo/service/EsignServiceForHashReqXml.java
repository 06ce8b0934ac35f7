package com.ixrotia.esign.preverifiedNo.service;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.SignRequestXml;

import java.io.IOException;
import java.security.Security;

/**
 * Builds a signed eSign 2.1 request around a single SHA256 input hash.
 */
public class EsignServiceForHashReqXml {
	private String documentHashXml = null;

	public String geteSignRequestXmlUsingHash(String aadhaar, String documentHash, String aspId, String authMode,
			String responseUrl, String p12CertificatePath, String p12CertiPwd,
			String alias, String txn, String respSignatureType) throws IOException {
		String req = new String();
		// The documentHashXml field is shared by every call on this instance, so it is filled and
		// cleared while holding the same lock.
		synchronized (this) {
		documentHashXml = new String();
		// Only the length is checked: 64 characters of any kind, which matches a hex SHA-256
		// digest. Surrounding spaces are trimmed before the check, as they are from the value.
		if (documentHash.trim().length() == 64) {
			documentHashXml += "<InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"document for esign\">"
					+ escapeXml(documentHash.trim()) + "</InputHash>";
		} else {
			return "Your provided hash is not correct, It should contain 64 alphanumeric characters";
		}

			try {
				// If txn value contains invalid characters then as a default process generate internal txn
				String txnToUse;

				if (txn == null || txn.trim().isEmpty()) {
					System.out.println("ASP provided Empty or blank txn: Calling internal txn");
					txnToUse = EsignCommonFuntion.generateTXN();
				} else {
					// A txn holding &, < or > is replaced by a generated one, not escaped. Quotes
					// pass through here and are escaped later.
					if (txn.contains("&") || txn.contains("<") || txn.contains(">")) {
						System.out.println("False: Calling internal txn");
						txnToUse = EsignCommonFuntion.generateTXN();
					} else {
						System.out.println("True: Calling ASP txn: " + txn);
						txnToUse = txn;
					}
				}

				// This can never be true here, because the field was filled above.
				if (documentHashXml.isEmpty()) {
					return "Document Hash is blank or space in it";
				}
				req = buildEsignXml(aadhaar, aspId,
						authMode, responseUrl,
						txnToUse, p12CertificatePath, p12CertiPwd, documentHashXml,
						alias, respSignatureType);
			} catch (Exception e) {
				e.printStackTrace();
				return " GeneralSecurityException occured:" + e.getMessage();
			} finally {
				// Clears the shared field even on early return or failure.
				documentHashXml = null;
			}
		}
		return req;
	}

	private String buildEsignXml(String aadhaar, String aspId, String authMode, String responseUrl, String txn,
			String p12CertificatePath, String p12CertiPwd, String docHash, String alias,
			String respSignatureType) {
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		String signedEsignXML = "";

		String timestamp = EsignCommonFuntion.generateTimeStamp();

		// By default selected signature type: pkcs7 for all ASPs even if the provided signature type is incorrect
		String selectedSigType = "pkcs7";
		System.out.println("ASP provided response signature type:" + respSignatureType);

		// Only these exact lowercase values are accepted. Anything else, including null or
		// different case, falls back to pkcs7, so selectedSigType needs no escaping.
		if (respSignatureType != null && !respSignatureType.trim().isEmpty()
				&& (respSignatureType.equals("pkcs7") || respSignatureType.equals("rawrsa") || respSignatureType.equals("rawecdsa"))) {
			selectedSigType = respSignatureType;
			System.out.println("Response signature type: " + selectedSigType);
		}
		try {

			// A null aadhaar is written here as the text "null", because escapeXml returns null.
			String esignXML = "<Esign  ver=\"2.1\" sc=\"Y\" ts=\"" + timestamp + "\" txn=\"" + escapeXml(txn)
					+ "\" ekycId=\"" + escapeXml(aadhaar) + "\" ekycIdType=\"A\" aspId=\"" + escapeXml(aspId)
					+ "\" AuthMode=\"" + escapeXml(authMode) + "\" responseSigType=\"" + selectedSigType
					+ "\" responseUrl=\"" + escapeXml(responseUrl) + "\">";
			esignXML += "<Docs>";
			esignXML += docHash;
			esignXML += "</Docs>";
			esignXML += "</Esign>";

			// Signing is serialised per instance; a failure reaches the caller's catch.
			synchronized (this) {
				System.out.println("[" +EsignCommonFuntion.generateTimeStampForLog()
						+"] : Request xml using hash signing in process..");
				signedEsignXML = new SignRequestXml().signXML(esignXML,true,  p12CertificatePath,
						p12CertiPwd, alias);
			}
		} catch (Exception e) {
			System.out.println("Esign XML genration error is:" + e + "error :" + e.getMessage());
			throw e;
		}
		return signedEsignXML;
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

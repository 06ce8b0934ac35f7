/*
 * Builds eSign 2.1 request XML from a map of document-hash fragments, concatenating its keys in
 * TreeMap's sorted order as the Docs content. Every attribute value is XML-escaped.
 * genrateEsignDocXML fixes responseSigType to pkcs7 and passes the XML to SignRequestXml for
 * signing. prepareUnsignedRequestXmlUsingHash instead writes the caller's signature type and
 * returns the XML unsigned. Both take the ts attribute from EsignCommonFuntion.generateTimeStamp.
 */
package com.ixrotia.esign.preverifiedNo.controller;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.SignRequestXml;

import java.security.Security;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class GenrateXMLController {
	public static HttpServletRequest requestStatic = null;

	public String genrateEsignDocXML(String aadhaar, String aspId, String authMode, String responseUrl, String txn,
			String p12CertificatePath, String p12CertiPwd, TreeMap<String, String> docHashMap, String alias) {
		// Security.addProvider returns -1 and changes nothing if a provider of that name is
		// already installed, so repeated calls register it once.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		String docHash = "";
		String signedEsignXML = null;
		String timestamp = EsignCommonFuntion.generateTimeStamp();
		// Only the keys are used and the values are ignored. Keys go in unescaped, so each must
		// already be XML markup; keys "<B/>" and "<A/>" yield "<A/><B/>".
		Set<String> set = docHashMap.keySet();
		for (String keys : set) {
			docHash = docHash + keys;
		}
		System.out.println("Generating request xml for docHash: " + docHash);
		try {
			String ekycId;
			// A null aadhaar becomes empty, giving ekycId="" instead of the text "null" that
			// escapeXml(null) would produce in the concatenation.
			if (aadhaar == null) {
				ekycId = "";
			} else {
				ekycId = aadhaar;
			}

			String esignXML = "<Esign  ver=\"2.1\" sc=\"Y\" ts=\"" + timestamp + "\" txn=\"" + escapeXml(txn)
					+ "\" ekycId=\"" + escapeXml(ekycId) + "\" ekycIdType=\"A\" aspId=\"" + escapeXml(aspId)
					+ "\" AuthMode=\"" + escapeXml(authMode) + "\" responseSigType=\"pkcs7\" responseUrl=\""
					+ escapeXml(responseUrl) + "\">";
			esignXML += "<Docs>";
			esignXML += docHash;
			esignXML += "</Docs>";
			esignXML += "</Esign>";

			System.out.println("Before calling sign() for signing xml");
			signedEsignXML = new SignRequestXml().signXML(esignXML, true, p12CertificatePath, p12CertiPwd, alias);
			System.out.println("After calling sign() for signing xml");
		} catch (Exception e) {
			System.out.println("Esign XML genration error is:" + e + "error :" + e.getMessage());
			// This rethrow compiles without a throws clause only because the try body throws no
			// checked exception; the same exception propagates after logging.
			throw e;
		}
		return signedEsignXML;
	}

	public String prepareUnsignedRequestXmlUsingHash(String aadhaar, String aspId, String authMode, String responseUrl,
			String txn, TreeMap<String, String> docHashMap, String respSigType) {
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		String docHash = "";
		String esignXML = null;
		String timestamp = EsignCommonFuntion.generateTimeStamp();
		Set<String> set = docHashMap.keySet();
		for (String keys : set) {
			docHash = docHash + keys;
		}
		System.out.println("Generating request xml for docHash: " + docHash);
		try {
			String ekycId;
			if (aadhaar == null) {
				ekycId = "";
			} else {
				ekycId = aadhaar;
			}

			// respSigType is written as given, only escaped, so a null produces
			// responseSigType="null".
			esignXML = "<Esign  ver=\"2.1\" sc=\"Y\" ts=\"" + timestamp + "\" txn=\"" + escapeXml(txn) + "\" ekycId=\""
					+ escapeXml(ekycId) + "\" ekycIdType=\"A\" aspId=\"" + escapeXml(aspId) + "\" AuthMode=\""
					+ escapeXml(authMode) + "\" responseSigType=\"" + escapeXml(respSigType) + "\" responseUrl=\""
					+ escapeXml(responseUrl) + "\">";
			esignXML += "<Docs>";
			esignXML += docHash;
			esignXML += "</Docs>";
			esignXML += "</Esign>";

		} catch (Exception e) {
			// Failures are logged, not rethrown; the caller receives whatever esignXML held, which
			// is null if the first assignment was never reached.
			System.out.println("Esign XML genration error is:" + e + "error :" + e.getMessage());
		}
		return esignXML;
	}

	/**
	 * Replaces the five XML special characters; for example, a"b&c becomes a&quot;b&amp;c. Null
	 * stays null, so the concatenation writes "null".
	 */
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

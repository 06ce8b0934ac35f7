/*
 * Builds the eSign request XML for a non-preverified request and signs it. Fixed attributes are
 * written next to caller values that are XML-escaped. The keys of docHashMap are inserted as raw
 * markup inside Docs, and the result is signed by SignRequestXml with the given PKCS#12
 * certificate, password and alias.
 */
package com.ixrotia.esign.preverifiedNo.controller;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.SignRequestXml;

import java.security.Security;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 *
 * This model provides methods related to generate esignXMl
 *
 */

public class GenrateXMLController {

    public static HttpServletRequest requestStatic = null;


    /**
     * Esign document xml generation method and then signed that xml.
     *
     * @return String
     */
    public String genrateEsignDocXML(String aadhaar, String aspId, String authMode, String responseUrl, String txn, String p12CertificatePath, String p12CertiPwd, TreeMap<String, String> docHashMap, String alias) {
        // Registers BouncyCastle on every call; Security.addProvider does not add it again if a
        // provider with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        String docHash = "";
        String signedEsignXML = null;
        String timestamp = EsignCommonFuntion.generateTimeStamp();

        // Only the keys are used, joined in the TreeMap's ascending order, so each key must
        // already be a complete document element.
        Set str = docHashMap.keySet();
        for (Iterator iterator = str.iterator(); iterator.hasNext(); ) {
            String keys = (String) iterator.next();

            docHash += keys;
        }

        try {
            //1. Genrating EsignXML
            String esignXML = "<Esign  ver=\"2.0\" sc=\"Y\" ts=\"" + escapeXmlAttribute(timestamp) + "\" txn=\"" + escapeXmlAttribute(txn) + "\"  ekycMode=\"U\"  ekycId=" + '"' + escapeXmlAttribute(aadhaar) + '"' + "  ekycIdType=\"A\" aspId=" + '"' + escapeXmlAttribute(aspId) + '"' + " AuthMode=\"" + escapeXmlAttribute(authMode) + "\" responseSigType=\"pkcs7\" preVerified=\"n\" organizationFlag=\"n\" responseUrl=\"" + escapeXmlAttribute(responseUrl) + "\">";
            esignXML += "<Docs>";
            esignXML += docHash;
            esignXML += "</Docs>";
            esignXML += "</Esign>";
            System.out.println("Before calling sign() for signing xml");
            //2. Digitally signing EsignXML
            signedEsignXML = new SignRequestXml().signXML(esignXML, true, p12CertificatePath, p12CertiPwd, alias);
            System.out.println("After calling sign() for signing xml");
        } catch (Exception e) {
            System.out.println("Esign XML genration error is:" + e + "error :" + e.getMessage());
            // Logs and rethrows, so callers see the original exception.
            throw e;
        }
        return signedEsignXML;

    }

    /**
     * Encodes a value for use inside a double-quoted XML attribute.
     */
    private static String escapeXmlAttribute(String value) {
        // A null value becomes the text "null". For example, a&"b becomes a&amp;&quot;b.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

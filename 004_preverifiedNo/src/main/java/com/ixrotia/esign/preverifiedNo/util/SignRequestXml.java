/*
 * Produces an enveloped XML digital signature over a request string. signXML opens a PKCS#12 file,
 * stores the private-key entry for the given alias in the instance field, and parses the XML with
 * DOCTYPE declarations rejected. It then calls sign and serializes the signed DOM back to text.
 * sign signs the whole document using a SHA-1 digest and RSA-SHA1, optionally adds a KeyInfo
 * carrying the certificate, and appends the Signature under the root element. sign reads the key
 * entry that signXML stored, so calling sign without that load step first ends in its null-key
 * exception.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

public class SignRequestXml {

	/**
	 * Replaced on every signXML call and read by sign. It stays null when loading fails.
	 */
	private KeyStore.PrivateKeyEntry privateKeyEntry;

	public String signXML(String xmlToSign, boolean includeKeyInfo, String p12Cert_path, String p12Cert_pass, String sign_alias) {
		// Security.addProvider ignores a provider that is already installed, so repeated calls do
		// not stack providers.
		Security.addProvider(new BouncyCastleProvider());
		FileInputStream fis_p12DsCertFile = null;
		try {
			fis_p12DsCertFile = new FileInputStream(new File(p12Cert_path));
		} catch (FileNotFoundException notFound) {
			notFound.printStackTrace();
			System.out.println("Exception occured signXML for FileNotFoundException :" + notFound + "error :" + notFound.getMessage());
			throw new RuntimeException(notFound.getMessage(), notFound);
		}
		// loadPrivateKeyEntry closes the stream itself. A wrong password or alias returns null
		// here instead of throwing, and that null is reported later by the check in sign.
		privateKeyEntry = loadPrivateKeyEntry(fis_p12DsCertFile, p12Cert_pass.toCharArray(), sign_alias);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The XML signature DOM API expects a namespace-aware document.
			dbf.setNamespaceAware(true);
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Trimming removes leading whitespace, which would make a parser reject a document
			// that begins with an XML declaration.
			Document doc = dbf.newDocumentBuilder()
					.parse(new InputSource(new StringReader(xmlToSign.trim())));

			doc = sign(doc, includeKeyInfo);
			StringWriter stringOut = new StringWriter();
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// An identity transform writes the mutated DOM, including the appended Signature
			// element, out as a string.
			transformer.transform(new DOMSource(doc), new StreamResult(stringOut));
			return stringOut.getBuffer().toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error while digitally signing the XML document", e);
		}
	}

	public Document sign(Document xmlDoc, boolean includeKeyInfo) {
		System.out.println("Inside SignRequestXMl class sign Method begin");
		// If the variable exists with any value, even an empty one, the document is returned
		// unchanged and the key entry is never checked.
		if (System.getenv("SKIP_DIGITAL_SIGNATURE") != null) {
			return xmlDoc;
		}

		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

		Reference ref = null;
		try {
			// The empty URI references the whole document. The enveloped-signature transform
			// removes the Signature element from the digested content, so inserting it does not
			// change the digest.
			ref = factory.newReference("", factory.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), Collections.singletonList(factory.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec) null)), null, null);
		} catch (Exception ex) {
			System.out.println("Exception at XMLSignatureFactory :");
			ex.printStackTrace();
		}
		SignedInfo sInfo = null;
		try {
			// Uses inclusive canonicalization without comments, with a single reference.
			sInfo = factory.newSignedInfo(factory.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null), factory.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null), Collections.singletonList(ref));
		} catch (Exception e) {
			System.out.println("Exception at creating signed info");
			e.printStackTrace();
		}
		// This check runs after the reference and signed info are built, so a failed key load
		// surfaces here as an unchecked exception.
		if (privateKeyEntry == null) {
			throw new RuntimeException("Key could not be read for digital signature. Please check value of signature alias and signature password, and restart the Auth Client");
		}
		X509Certificate x509Cert = (X509Certificate) privateKeyEntry.getCertificate();
		KeyInfoFactory kif = factory.getKeyInfoFactory();
		List<Object> xNodes = new ArrayList<Object>();
		// The X509Data holds both the subject name string and the certificate. It is always built,
		// but it is attached only when includeKeyInfo is true.
		xNodes.add(x509Cert.getSubjectX500Principal().getName());
		xNodes.add(x509Cert);
		X509Data xd = kif.newX509Data(xNodes);
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));
		// The root element is the parent, so the Signature element is appended as the root's last
		// child.
		DOMSignContext dsc = new DOMSignContext(privateKeyEntry.getPrivateKey(), xmlDoc.getDocumentElement());
		XMLSignature signature = factory.newXMLSignature(sInfo, includeKeyInfo ? ki : null);
		try {
			signature.sign(dsc);
		} catch (Exception e) {
			System.out.println("Error in inserting DOMSignContext in signature");
			e.printStackTrace();
			throw new RuntimeException("Error in inserting DOMSignContext in signature", e);
		}
		// Signing mutates the DOM in place, so this returns the same document that was passed in.
		Node nd = dsc.getParent();
		return nd.getOwnerDocument();
	}

	/**
	 * The same password unlocks both the store and the entry. Any exception is printed and null is
	 * returned, and the stream is closed in the finally block whether or not loading succeeds.
	 */
	private static KeyStore.PrivateKeyEntry loadPrivateKeyEntry(FileInputStream fis_p12DsCertFile, char[] certPassword, String signCertAlias) {
		KeyStore ks;
		KeyStore.PrivateKeyEntry keyEntry = null;
		try {
			ks = KeyStore.getInstance("PKCS12");
			ks.load(fis_p12DsCertFile, certPassword);
			keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(signCertAlias, new KeyStore.PasswordProtection(certPassword));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis_p12DsCertFile != null) {
				try {
					System.out.println("keyfileStream close");
					fis_p12DsCertFile.close();
				} catch (IOException ioexp) {

				}
			}
		}
		return keyEntry;
	}

}
